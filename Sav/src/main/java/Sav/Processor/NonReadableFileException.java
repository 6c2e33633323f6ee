/*
 * IOException whose message is the path that could not be read.
 */
package Sav.Processor;

import java.io.IOException;

// ファイルを読めない
public class NonReadableFileException extends IOException {
	public NonReadableFileException( String path ) {
		super(path);
	}
}
