/*
 * IOException whose message is the path that could not be written.
 */
package Sav.Processor;

import java.io.IOException;

// ファイルに書き込めない
public class NonWritableFileException extends IOException {
	public NonWritableFileException( String path ) {
		super(path);
	}
}
