/*
 * Walks the children of one node, or of the smaller of two nodes, over an index range limited by
 * the category, and spills memory when needed. The constructors build the whole NodeTrace chain at
 * once in equip. trace is the head entry and step is the cursor, so hasNext and nextNode only
 * follow links. Before each step, nextNode calls controlMemory. Once Memory reports full, it
 * stores the node state at the current child position, along with node0 and the attendant.
 */
package Sav.Processor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.NoSuchElementException;

class NodeIterator {

	Node node0, node;
	Long1 oMem=Memory.init();
	NodeTrace trace=new NodeTrace(), step=trace;
	NodeIteratorAttendant att;

	NodeIterator() {}

	NodeIterator(Node n, int category) {
		node=n;
		if(n.first<=category) equip(category);
	}

	NodeIterator(Node n0, Node n1, int category) {
		// The node with fewer children is iterated and the other is kept as node0; on a tie n1 is
		// iterated.
		if(n0.count<n1.count) {node=n0; node0=n1;}
		else {node0=n0; node=n1;}

		if(node.first<=category && node0.first<=category) equip(category);
	}

	void equip(int category) {
		int first, last;

		if(node.count==1) {
			trace.next=new NodeTrace(node.descendant);
			return;
		}

		if(node.nextType==0) {
			first=node.first; last=node.last;
		} else {
			// For typed nodes an index is the low five bits (INDEX is 31), and when node.last
			// exceeds the category, last is cut to it: category 40 gives last 40&31=8.
			first=node.first&Sav.Processor.PN.INDEX;
			if(node.last<=category) last=node.last&Sav.Processor.PN.INDEX;
			else last=category&Sav.Processor.PN.INDEX;
		}

		for(int i=first; i<=last; i++)
			if(node.posterity[i]!=null) {
				step.next=new NodeTrace(node.posterity[i]);
				step=step.next;
			}

		// Rewinds the cursor to the head, so the first nextNode returns the entry with the lowest
		// index.
		step=trace;
	}

	public boolean hasNext() {
		return step.next!=null;
	}

	public Object next() {
		try {return nextNode();} catch(IOException e) {throw new UncheckedIOException(e);}
	}

	public void remove() {}

	public void removeAll() {
		trace.next=null;
		step=trace;
	}

	public Node nextNode() throws IOException {
		if(step.next==null)
			throw new NoSuchElementException();

		controlMemory(oMem);

		return (step=step.next).node;
	}

	void setAttendant(NodeIteratorAttendant att) {
		this.att=att;
	}

	NodeIteratorAttendant getAttendant(NodeIteratorAttendant att) {
		return this.att;
	}

	void controlMemory(Long1 oMem) throws IOException {
		if(step.node==null || !Memory.filled(oMem)) return;

		int first=node.first&Sav.Processor.PN.INDEX, mark=step.node.mark&Sav.Processor.PN.INDEX;
		node.store(first, mark);
		if(node0!=null) node0.store(first, mark);
		if(att!=null) att.store();
		Memory.optimize(oMem);
	}

}
