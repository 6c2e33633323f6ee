/*
 * IOException carrying the rejected file header text as its message.
 */
package Sav.Processor;

import java.io.IOException;

// 4.2より古い版のファイル
public class OldVersionException extends IOException {
	public OldVersionException( String header ) {
		super(header);
	}
}
