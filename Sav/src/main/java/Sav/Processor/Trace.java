/*
 * Singly linked list of int marks behind a header cell; toInteger and increase read it as digits,
 * most significant first, and stop at a mark above mask.
 */
package Sav.Processor;

// マークの単方向リスト 先頭はヘッダ（mark = クラスレベル、-1 は未計算）
public class Trace implements Cloneable {
	int mark;
	Trace next;
	
	// ヘッダ
	Trace() {
		mark = -1;
	}
	Trace( int mark ) {
		this.mark = mark;
	}
	// ヘッダ + valueをshiftビットずつ上位の桁から（最低1桁）
	Trace( long value, int mask, int shift ) {
		// Digits are pushed in front, so 43 with mask 15 and shift 4 gives 2, 11, and 0 still
		// gives one digit.
		this();
		do {
			Trace t = new Trace( (int)(value & mask) );
			t.next = next;
			next = t;
			value >>>= shift;
		} while ( value != 0 );
	}
	
	// t.next以降のコピーをこの後に挿入し、コピーの最後を返す
	Trace insert( Trace t ) {
		Trace copy = new Trace(), end = copy;
		for ( t = t.next; t != null; t = t.next ) {
			end.next = new Trace(t.mark);
			end = end.next;
		}
		// Nothing was copied, so this is returned and the caller's tail pointer stays put.
		if ( end == copy ) return this;
		end.next = next;
		next = copy.next;
		return end;
	}
	
	// 前方一致 一致すれば残りをrest1.next, rest2.nextに設定
	boolean equals( Trace t, Trace rest1, Trace rest2 ) {
		Trace t1 = next, t2 = t.next;
		while ( t1 != null && t2 != null ) {
			if ( t1.mark != t2.mark ) return false;
			t1 = t1.next;
			t2 = t2.next;
		}
		rest1.next = t1;
		rest2.next = t2;
		return true;
	}
	// ヘッダを除くマークの一致
	boolean equals( Trace t ) {
		Trace rest1 = new Trace(), rest2 = new Trace();
		return equals(t, rest1, rest2) && rest1.next == null && rest2.next == null;
	}
	
	// この後のmask以下の桁を数値に
	int toInteger( int mask, int shift ) {
		int value = 0;
		for ( Trace t = next; t != null && t.mark <= mask; t = t.next ) value = value << shift | t.mark;
		return value;
	}
	// この後のmask以下の桁に1を加える（桁上げあり）
	void increase( int mask ) {
		// low ends at the last digit below mask, and the digits after it are at mask and roll
		// over: with mask 15, 3, 15, 15 becomes 4, 0, 0, and 15, 15 becomes 1, 0, 0.
		Trace low = this;
		for ( Trace t = next; t != null && t.mark <= mask; t = t.next ) {
			if ( t.mark < mask ) low = t;
		}
		// 全桁が最大: 新しい上位桁
		if ( low == this ) {
			low = new Trace(0);
			low.next = next;
			next = low;
		}
		low.mark++;
		for ( Trace t = low.next; t != null && t.mark <= mask; t = t.next ) t.mark = 0;
	}
	
	// ヘッダを含む全体のコピー
	public Object clone() {
		Trace t = new Trace(mark);
		t.insert(this);
		return t;
	}
}
