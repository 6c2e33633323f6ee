/*
 * Mutable long holder, letting a method hand a value back through its argument.
 */
package Sav.Processor;

// long の受け渡し
public class Long1 {
	long value;
	
	Long1( long value ) {
		this.value = value;
	}
}
