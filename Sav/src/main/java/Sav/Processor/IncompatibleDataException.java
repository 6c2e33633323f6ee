/*
 * A message-less IOException, so callers can catch this data mismatch apart from other I/O errors.
 */
package Sav.Processor;

import java.io.IOException;

// .assのヘッダではない
public class IncompatibleDataException extends IOException {
	public IncompatibleDataException() {
	}
}
