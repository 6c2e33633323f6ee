/*
 * Linked cell pairing a Node with the next cell; both constructors leave next null.
 */
package Sav.Processor;

// ノードの単方向リスト 先頭はヘッダ（node = null）
class NodeTrace {
	Node node;
	NodeTrace next;
	
	NodeTrace() {
	}
	NodeTrace( Node node ) {
		this.node = node;
	}
}
