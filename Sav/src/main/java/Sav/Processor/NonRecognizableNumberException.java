/*
 * Unchecked exception with a message; methods that throw it need no throws clause.
 */
package Sav.Processor;

// 番号が範囲外
public class NonRecognizableNumberException extends RuntimeException {
	public NonRecognizableNumberException( String s ) {
		super(s);
	}
}
