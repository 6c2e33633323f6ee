/*
 * Framework for recursive walks over one node or a matched pair of nodes. Subclasses supply run0
 * for a single node and run for a pair, and start picks one of them. The inner cycles iterate
 * children with NodeIterator and call back into run0 or run through follow. The fields category,
 * sense and resolution are shared with every cycle. init can cancel a cycle before iteration,
 * follow returning false stops it early, and resume runs after the loop.
 */
package Sav.Processor;

import java.io.IOException;

abstract class NodeRecursion {

	int category, sense, resolution, resolution1;
	Node n0, n;

	NodeRecursion(Node n, int category, int resolution) {
		n0=n; this.category=category; this.resolution=resolution;
	}

	NodeRecursion(Node n0, Node n, int category, int sense, int resolution) {
		this.n0=n0; this.n=n; this.category=category; this.sense=sense; this.resolution=resolution;

		resolution1=resolution;
	}

	void start() throws IOException {
		// A null or identical second node means a single-node walk; a pair is walked only when n0
		// correlates with n.
		if(n==null || n==n0) run0(n0);
		else {
			if(!n0.correlates(n)) return;
			run(n0, n);
		}
	}

	abstract void run0(Node n) throws IOException;
	abstract void run(Node n0, Node n) throws IOException;

	abstract class NodeCycle0 {

		Node n0, nn0; NodeIterator ni;

		void start() throws IOException {
			ni=new NodeIterator(n0, category);

			if(!init()) return;

			while(ni.hasNext()) {
				nn0=ni.nextNode();
				if(!follow()) break;
			}

			resume();
		}

		boolean init() throws IOException {return true;}
		boolean follow() throws IOException {run0(nn0); return true;}
		void resume() throws IOException {}

	}

	abstract class NodeCycle {

		Node n0, n, nn0, nn; NodeIterator ni;

		void start() throws IOException {
			int deg, deg0;
			
			// Brings both nodes to the same nextType by replacing the higher one with its child at
			// the other's notation; a missing or empty child aborts.
			if(n0.nextType<n.nextType) {
				if((n=n.getIndex(n0.notation))==null) return;
				if(n.deploy()==0) return;
			} else if(n0.nextType>n.nextType) {
				if((n0=n0.getIndex(n.notation))==null) return;
				if(n0.deploy()==0) return;
			}

			if(n0.mark==PN.NUMBER) {
				deg0=n0.getDegree(); deg=n.getDegree();

				// For number nodes the higher degree is footed down by the difference, e.g.
				// degrees 2 and 5 give n.getFooting(3).
				if(deg0<deg) {
					if((n=n.getFooting(deg-deg0))==null) return;
				} else if(deg0>deg) {
					if((n0=n0.getFooting(deg0-deg))==null) return;
				}
			}

			ni=new NodeIterator(n0, n, category);

			if(!init()) return;

			// The iterator runs over the node with fewer children, so this branch matches it and
			// looks up the partner child by mark, skipping marks the other node lacks.
			if(n0.count<n.count) {
				while(ni.hasNext()) {
					nn0=ni.nextNode();
					if((nn=n.getIndex(nn0.mark))==null) continue;
					if(!follow()) break;
				}
			} else {
				while(ni.hasNext()) {
					nn=ni.nextNode();
					if((nn0=n0.getIndex(nn.mark))==null) continue;
					if(!follow()) break;
				}
			}

			resume();
		}

		boolean init() throws IOException {return true;}
		boolean follow() throws IOException {run(nn0, nn); return true;}
		void resume() throws IOException {
			if(n.hasConcept(category) && (sense&PN.MARK)==PN.INSTANCE &&
			n0.hasConnect(PN.INSTANCE) &&
			(category<PN.INSTANCE || !n.hasConnect(PN.INSTANCE))) {
				nn0=n0.getIndex(PN.INSTANCE);

				// category is switched to INSTANCE only for this run0 call and set back
				// afterwards.
				int part=category;
				category=PN.INSTANCE;
				run0(nn0);
				category=part;
			}
		}

	}

}
