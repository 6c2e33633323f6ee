/*
 * Walks a net with the NodeRecursion cycles and, on each node that meets the criterion, sets one
 * connect per type mark of every lAss entry, ORing the results into bResult. The constructors
 * create att before start, because each cycle gives it to its iterator and init1 casts it back to
 * Attendant. run0 and run stop early when a deploy returns 0.
 */
package Sav.Processor;

import java.io.IOException;

// カレントネットへの注釈付け
class SetCConnection extends NodeRecursion {
	PList lAss;
	/**
	 * Becomes true once any setConnect in init1 returns true; SetConnection reads it after
	 * construction.
	 */
	boolean bResult;
	//------------------------------------------------------------------------------------
	Attendant att;
	class Attendant extends NodeIteratorAttendant {
		PList ln = new PList ();
		Attendant (PList lAss) {
			Association ass = (Association) lAss.getFirst ();
			while (lAss.hasCurrent ()) {
				// Null entries and entries without a conNode are skipped.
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
			// init returns true whether or not the node qualified, so a node that fails the
			// criterion simply gets no connects.
			if (n0.hasCriterion (category, resolution)) init1 (ni, n0);
			return (true);
		} // init ()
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
			// Unlike Cycle0, the node must also have a concept and meet the criterion with respect
			// to n and the sense.
			if (n0.hasConcept () && n0.hasCriterion (n, category, sense, resolution)) init1 (ni, n0);
			return (true);
		} // init ()
	} // Cycle
	//------------------------------------------------------------------------------------
	void run0 (Node n0) throws IOException {
		if (n0.deploy () == 0) return;
		new Cycle0 (n0);
	} // run0
	void run (Node n0, Node n1) throws IOException {
		if (n0.deploy () == 0 || n1.deploy () == 0) return;
		new Cycle (n0, n1);
	} // run
	//------------------------------------------------------------------------------------
	SetCConnection (Node n, int cat, int res, PList lAss) throws IOException {
		super (n, cat, res);
		this.lAss = lAss;
		att = new Attendant (lAss);
		start ();
	} // constructor
	SetCConnection (Node n, Node nCon, int cat, int sen, int res, PList lAss) throws IOException {
		super (n, nCon, cat, sen, res);
		this.lAss = lAss;
		att = new Attendant (lAss);
		start ();
	} // constructor
	//------------------------------------------------------------------------------------
	// 各連結マークに連想要素（nullなら空の概念）を付ける
	void init1 (NodeIterator ni, Node n0) throws IOException {
		// Nested loop: every association gets every mark of the list's type trace, so 2
		// associations and 3 marks make 6 setConnect calls.
		Trace t;
		Association ass = (Association) lAss.getFirst ();
		while (lAss.hasCurrent ()) {
			for (t = lAss.getTypes (); t != null; t = t.next) {
				int mark = t.mark;
				//--------------------------------------
				if (ass == null)
					bResult |= n0.setConnect (mark, null, null, 0, 0);
				else
					bResult |= n0.setConnect (mark, ass.seeTrace, ass.seeNode, ass.category, ass.resolution);
				// Runs after each single connect rather than once per association, and passes the
				// attendant's node list.
				Memory.control (ni.oMem, n0, ((Attendant) ni.att).ln);
			} // for each type
			ass = (Association) lAss.getNext ();
		} // for each association
	} // init1 ()
	//------------------------------------------------------------------------------------
} // SetCConnection
