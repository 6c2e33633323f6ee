/*
 * Association kept wholly in memory: close, open and save do nothing. store snapshots a clone of
 * the hub's root node, restore puts back a clone of that snapshot, and delete empties the root.
 */
package Sav.Processor;

public class PromptAssociation extends Association {

	long specChange=-1;

	Node storeNode;

	public PromptAssociation() {
		hub=new Hub(); hub.observation++;
	}

	public void close() {}

	public void open() {}

	public void save() {}

	public boolean delete() {

		hub.reset();

		storeNode=null;
		if(hub.node.count>0) {
			hub.node.descendant=null;
			hub.node.posterity=null;
		}
		hub.node.count=0;
		hub.node.changed=false;

		return true;
	}

	public void store() {
		// Acts only when hub.state has moved past the state last stored or restored, so repeated
		// calls without changes do nothing.
		if(specChange<hub.state) {
			hub.reset();
			storeNode=(Node)hub.node.clone(null);
			specChange=hub.state;
		}
	}

	public void restore() {
		if(storeNode==null) return;
		if(specChange<hub.state) {
			hub.reset();
			hub.node=(Node)storeNode.clone(null);
			specChange=hub.state;
		}
	}

	void noteSet() {
		// Resetting specChange to -1 makes the next store or restore act whenever hub.state is
		// zero or more.
		if(hub.setUp()) state++;
		else specChange=-1;
	}

}
