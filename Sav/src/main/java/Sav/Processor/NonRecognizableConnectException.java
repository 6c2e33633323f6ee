/*
 * Unchecked exception, built with or without a message, so methods that throw it need no throws
 * clause.
 */
package Sav.Processor;

// 連結マークが56から62の範囲外
public class NonRecognizableConnectException extends RuntimeException {
	public NonRecognizableConnectException() {
	}
	public NonRecognizableConnectException( String s ) {
		super(s);
	}
}
