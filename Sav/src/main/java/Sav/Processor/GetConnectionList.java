/*
 * For each association in lAss, builds a result node holding the nodes n0 reaches through that
 * association's types during a node recursion. The constructors make lResult a list parallel to
 * lAss holding only nulls, wrap both lists in an Attendant, then start the recursion. Cycle0 or
 * Cycle calls init1 whenever the visited node matches the list's common type and the criterion.
 * init1 walks lAss and lResult in step and creates a result node only when an association first
 * yields a connection.
 */
package Sav.Processor;

import java.io.IOException;

class GetConnectionList extends NodeRecursion {
PList lAss;
PList lResult;
Attendant att;
 GetConnectionList(Node n0, int category, int resolution, PList lAss) throws IOException {
 super(n0, category, resolution);
 this.lAss = lAss;
 // One null slot per association, tagged with its types, so init1 can step both lists together and
 // fill slots on demand.
 lResult = createNullList(lAss);
 att = new Attendant(lAss, lResult);
 start();
}
 GetConnectionList(Node n0, Node n, int category, int sense, int resolution, PList lAss) throws IOException {
 super(n0, n, category, sense, resolution);
 this.lAss = lAss;
 lResult = createNullList(lAss);
 att = new Attendant(lAss, lResult);
 start();
}
//------------------------
PList createNullList(PList lAss) {
 PList lResult = new PList();
 lAss.getFirst();
 while (lAss.hasCurrent()) {
  lResult.add(lAss.getTypes(), null);
  lAss.getNext();
 }
 return lResult;
}
//------------------------
class Attendant extends NodeIteratorAttendant {
PList ln;
/**
 * Gathers the nodes that store() writes out: the non-null connection nodes of the associations,
 * plus any non-null entries lResult holds at this moment.
 */
Attendant(PList lAss, PList lResult) {
 ln = new PList();
 Association ass = (Association)lAss.getFirst();
  while (lAss.hasCurrent()) {
 if (ass != null && ass.conNode != null) ln.add(ass.conNode); 
  ass = (Association)lAss.getNext();
}
 Node cn = (Node)lResult.getFirst();
 while (lResult.hasCurrent()) {
 if (cn != null) ln.add(cn);
  cn = (Node)lResult.getNext();
}
}
//------------------------
void store() throws IOException {
 Node n = (Node)ln.getFirst();
 while (ln.hasCurrent()) {
  n.store();
  n = (Node)ln.getNext();
} 
}
}
//===============================================
void run0(Node n0) throws IOException {
 // A node that does not deploy starts no cycle, so the result slots stay as they are.
 if (n0.deploy() == 0) return;
 new Cycle0(n0);
}
//---------------------------------------------------
void run(Node n0, Node n) throws IOException {
 if (n0.deploy() == 0 || n.deploy() == 0) return;
 new Cycle(n0, n);
}
//---------------------------------------------------
class Cycle0 extends NodeCycle0 {
 Cycle0(Node n0) throws IOException {
 this.n0 = n0;
 start();
} 
//++++++++++++++++++++++++++++++++++++++++++++++++++
boolean init() throws IOException {
ni.setAttendant(att);
if (n0.hasConcept(lAss.commonType) && n0.hasCriterion(category, resolution)) init1(ni, n0);
 return true;
}
}
//===============================================================
class Cycle extends NodeCycle {
 Cycle(Node n0, Node n) throws IOException {
 this.n0 = n0;
 this.n = n;
 start();
} 
//++++++++++++++++++++++++++++++++++++++++++++++++++
boolean init() throws IOException {
 ni.setAttendant(att);
 // Returns true without matching when the common type is below 57, n carries mark 57 and the
 // category is above 56, so this node adds nothing.
 if (lAss.commonType < 57 && n.hasMark(57) && category > 56) return true;
 if (n0.hasConcept(lAss.commonType) && n0.hasCriterion(n, category, sense, resolution)) init1(ni, n0);
 return true;
} 
//++++++++++++++++++++++++++++++++++++++++++++++++++
}
//================================================
void init1(NodeIterator ni, Node n0) throws IOException {
lResult.init();
Association ass = (Association)lAss.getFirst(); 
while (lAss.hasCurrent()) {
// Takes the result slot that belongs to the current association; a null slot means nothing has
// been collected for it yet.
Node n1 = (Node)lResult.getNext();
for (Trace tmpTrace = lAss.getTypes(); tmpTrace != null; tmpTrace = tmpTrace.next) {
int tmpType = tmpTrace.mark;
Node n = n0.getConnect(tmpType);
if (n != null) {
 // a restricted association narrows the connection; skip the type when nothing matches
 if (ass == null || !ass.has() ||
	 (n = n.get(ass.seeTrace, ass.seeNode, ass.category, 121, ass.sense, 0, ass.resolution)) != null) {
  // The result node is created on first need and written into the current slot of lResult.
  if (n1 == null) {
   n1 = new Hub().node;
   lResult.update(n1);
  } 
  // n is stored under category 57 with resolution 0 when there is no association or when it was
  // restricted; an unrestricted association passes its own category and resolution.
  if (ass == null) n1.set(n, 57, 0);
   else if (!ass.has()) n1.set(n, ass.category, ass.resolution);
   else n1.set(n, 57, 0); 
  // If memory has filled, this writes out n0, the attendant's nodes and every result node before
  // collecting garbage.
  Memory.control(ni.oMem, n0, ((Attendant)ni.att).ln, lResult);
  } else continue;
 }
}
ass = (Association)lAss.getNext();
}
}
}
