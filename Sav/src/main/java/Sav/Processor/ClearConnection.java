/*
 * Removes connections from a node, or from a node toward a given second node, for each type mark
 * of an association list, and walks related nodes through the inherited NodeRecursion machinery.
 * The constructor collects each association's conNode into a shared Attendant and then calls
 * start(). The per-step logic is in Cycle0 (one node) and Cycle (node pair). Each cycle's init
 * clears the node's connections through init1, and its follow recurses through run0 or run. A node
 * whose count falls to zero gets its storage address freed and its mark cleared. bResult ORs
 * together every clearConnect result.
 */
package Sav.Processor;

import java.io.IOException;

class ClearConnection extends NodeRecursion {
	/**
	 * Associations driving the clearing; a null entry means clearing each type mark without
	 * association details.
	 */
	PList lAss;
	/**
	 * Becomes true once any clearConnect call returns true and then stays true.
	 */
	boolean bResult;
	//------------------------------------------------------------------------------------
	Attendant att;
	/**
	 * Shared by every iterator of the recursion; store() writes back each collected conNode
	 * through Node.store.
	 */
	class Attendant extends NodeIteratorAttendant {
		PList ln = new PList ();
		Attendant (PList lAss) {
			Association ass = (Association) lAss.getFirst ();
			while (lAss.hasCurrent ()) {
				// Null associations and those without a conNode add nothing to the list.
				if (ass != null && ass.conNode != null) ln.add (ass.conNode);
				ass = (Association) lAss.getNext ();
			} // while
		} // constructor
		void store () throws IOException {
			Node n = (Node) ln.getFirst ();
			while (ln.hasCurrent ()) {
				n.store ();
				n = (Node) ln.getNext ();
			} // while
		} // store ()
	} // Attendant
	//------------------------------------------------------------------------------------
	class Cycle0 extends NodeRecursion.NodeCycle0 {
		Cycle0 (Node n0) throws IOException {
			this.n0 = n0; 
			start ();
		} // constructor
		boolean init () throws IOException {
			ni.setAttendant (att);
			// Connections are cleared only on nodes that carry the list's common type and match
			// the criterion; init returns true either way, so the cycle continues.
			if (n0.hasConcept (lAss.commonType) && n0.hasCriterion (category, resolution)) init1 (ni, n0);
			return (true);
		} // init ()
		boolean follow () throws IOException {
			run0 (nn0);
			// A node left with count zero releases its storage slot; resetting address to -1 keeps
			// the guard from freeing that slot a second time.
			if (nn0.count == 0) {
				if (nn0.address >= 0) /* why for concept necessary? */ {
					nn0.hub.af.free (nn0.address);
					nn0.address = -1;
				} // if
				n0.clearMark (nn0.mark);
			} // if
			return (true);
		} // follow ()
	} // Cycle0
	//------------------------------------------------------------------------------------
	class Cycle extends NodeRecursion.NodeCycle {
		Cycle (Node n0, Node n) throws IOException {
			this.n0 = n0;
			this.n = n;
			start ();
		} // constructor
		boolean init () throws IOException {
			ni.setAttendant (att);
			// Same filter as Cycle0, but the criterion is also checked against the partner node n
			// and the sense.
			if (n0.hasConcept (lAss.commonType) && n0.hasCriterion (n, category, sense, resolution)) init1 (ni, n0);
			return (true);
		} // init ()
		boolean follow () throws IOException {
			run (nn0, nn);
			if (nn0.count == 0) {
				if (nn0.address >= 0) /* why for concept necessary? */ {
					nn0.hub.af.free (nn0.address);
					nn0.address = -1;
				} // if
				n0.clearMark (nn0.mark);
			} // if
			return (true);
		} // follow ()
	} // Cycle
	//------------------------------------------------------------------------------------
	void run0 (Node n0) throws IOException {
		if (n0.deploy () == 0) return; /* if we wonder isolated node and node is new */
		new Cycle0 (n0); 
	} // run0
	void run (Node n0, Node n1) throws IOException {
		if (n0.deploy () == 0 || n1.deploy () == 0) return; /* if we wonder non-exist connection and one node is new */
		new Cycle (n0, n1);
	} // run
	//------------------------------------------------------------------------------------
	ClearConnection (Node n, int cat, int res, PList lAss) throws IOException {
		super (n, cat, res);
		this.lAss = lAss;
		// The Attendant must exist before start(), because each cycle's init hands it to its
		// iterator.
		att = new Attendant (lAss);
		start ();
	} // constructor
	ClearConnection (Node n, Node nCon, int cat, int sen, int res, PList lAss) throws IOException {
		super (n, nCon, cat, sen, res);
		this.lAss = lAss;
		att = new Attendant (lAss);
		start ();
	} // constructor
	//------------------------------------------------------------------------------------
	void init1 (NodeIterator ni, Node n0) throws IOException {
		Trace t;
		Association ass = (Association) lAss.getFirst ();
		while (lAss.hasCurrent ()) {
			for (t = lAss.getTypes (); t != null; t = t.next) { 
				int mark = t.mark;
				//--------------------------------------
				if (ass == null)
					bResult |= n0.clearConnect (mark);
				else
					bResult |= n0.clearConnect (mark, ass.seeTrace, ass.seeNode, ass.category, ass.sense, ass.resolution);
				// Once the node has no count left, nothing remains to clear on it; follow then
				// frees it.
				if (n0.count == 0) return;
				Memory.control (ni.oMem, n0, ((Attendant) ni.att).ln);
			} // for each type
			ass = (Association) lAss.getNext ();
		} // for each association
	} // init1 ()
	//------------------------------------------------------------------------------------
} // ClearConnection
