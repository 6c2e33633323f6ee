/*
 * Holds one int connect mark as an object, so it can sit in a list.
 */
package Sav.Processor;

// 連結マーク（defConのリスト要素）
public class Connecter {
	int mark;
	
	Connecter( int mark ) {
		this.mark = mark;
	}
}
