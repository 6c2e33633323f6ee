/*
 * Mutable int holder, letting a method hand a value back through its argument.
 */
package Sav.Processor;

// int の受け渡し
class Int1 {
	int value;
	
	Int1( int value ) {
		this.value = value;
	}
}
