/*
 * Copies the structure of node n into n0, creating an empty child in n0 wherever n has one that n0
 * lacks. It marks concepts in n0 where n meets the criterion for the category and resolution. The
 * constructor runs the whole walk. run sends a pair to Cycle0 when n0 deploys nothing and to Cycle
 * otherwise. bResult ends true when any setConcept along the walk returned true.
 */
package Sav.Processor;

import java.io.IOException;

class Set extends NodeRecursion {

	boolean bResult;
	Hub hub;

	Set(Node n0, Node n, int category, int resolution) throws IOException {
		super(n0, n, category, PN.OWN, resolution);
		hub=n0.hub;
		start();
	}

	void start() throws IOException {
		// Overrides the base start, so the correlates check is skipped and the pair is marked as
		// correlating first.
		n0.setCorrelating(n);
		run(n0, n);
	}

	void run0(Node n) throws IOException {}

	void run0(Node n0, Node n) throws IOException {

		if(n.deploy()==0) {
			bResult=false;
			return;
		}

		new Cycle0(n0, n);
	}

	void run(Node n0, Node n) throws IOException {

		if(n.deploy()==0) {
			bResult=false;
			return;
		} else if(n0.deploy()==0) {
			new Cycle0(n0, n);
			return;
		}

		new Cycle(n0, n);
	}

	class Cycle0 extends NodeRecursion.NodeCycle0 {

		Node n, nn; boolean b;

		Cycle0(Node n0, Node n) throws IOException {
			this.n0=n0; this.n=n;
			start();
		}

		void start() throws IOException {

			// A single child at n0's own notation is passed through, with n0 kept as the target.
			if(n.count==1 && n.first==n0.notation) {
				n=n.getIndex(n.first);
				run0(n0, n);

				return;
			}

			ni=new NodeIterator(n, category);
			// Setting node0 makes controlMemory store n0 along with n.
			ni.node0=n0;

			while(ni.hasNext()) {
				nn=ni.nextNode();
				if(!follow()) break;
			}

			resume();
		}

		boolean follow() throws IOException {
			// Saving bResult and restoring it when the child reports false makes it an OR over all
			// children.
			b=bResult; bResult=false;
			nn0=new Node(hub, n0.notation);

			n0.setIndex(nn.mark, nn0);
			run0(nn0, nn);

			if(!bResult) bResult=b;

			return true;
		}

		void resume() throws IOException {
			if(n.hasCriterion(category, resolution))
				bResult|=n0.setConcept();
		}

	}

	class Cycle extends NodeRecursion.NodeCycle {

		boolean b;

		Cycle(Node n0, Node n) throws IOException {
			this.n0=n0; this.n=n;
			start();
		}

		void start() throws IOException {

			if(n.count==1 && n.first==n0.notation) {
				n=n.getIndex(n.first);
				run(n0, n);

				return;
			}

			// A lower nextType in n0 is raised by infix. A higher one descends into n0's child at
			// n's notation, created if missing, and retries.
			if(n0.nextType<n.nextType) n0.infix(n0.notation);
			else if(n0.nextType>n.nextType) {
				if((nn0=n0.getIndex(n.notation))==null)
					n0.setIndex(n.notation, nn0=new Node(hub, n0.notation));
				n0=nn0; run(n0, n);

				return;
			}

			if(n0.mark==PN.NUMBER) {
				int deg0=n0.getDegree(), deg=n.getDegree();

				// Degrees are matched by adding footing to n0 when its degree is lower, or by
				// descending through setFooting when it is higher.
				if(deg0<deg) n0.infixFooting(deg-deg0);
				else if(deg0>deg) {
					run(n0=n0.setFooting(deg0-deg), n);
					return;
				}
			}

			ni=new NodeIterator(n, category);
			ni.node0=n0;

			while(ni.hasNext()) {
				nn=ni.nextNode();
				if(!follow()) break;
			}

			resume();
		}

		boolean follow() throws IOException {
			b=bResult; bResult=false;
			if((nn0=n0.getIndex(nn.mark))==null) {
				n0.setIndex(nn.mark, nn0=new Node(hub, n0.notation));
				run(nn0, nn);
			} else run(nn0, nn);

			if(!bResult) bResult=b;

			return true;
		}

		void resume() throws IOException {
			if(n.hasCriterion(category, resolution))
				bResult|=n0.setConcept();
		}

	}

}
