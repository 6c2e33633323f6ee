/*
 * Checks whether every association in lAss is matched by connections reachable from n0 during a
 * node recursion, and sets bResult once none remain. Each Cycle0 or Cycle init whose node matches
 * the list's common type and the criterion replaces its own lAss with the associations init1 still
 * finds unmatched. An empty list ends the walk through the negated return values of init, follow
 * and resume. The Attendant hands the associations' connection nodes to the iterator for storing.
 */
package Sav.Processor;

import java.io.IOException;

class HasConnection extends NodeRecursion {
PList lAss;
boolean bResult;
Attendant att;
 HasConnection(Node n0, int category, int resolution, PList lAss) {
 super(n0, category, resolution);
 this.lAss = lAss;
 att = new Attendant(lAss);
}
 HasConnection(Node n0, Node n, int category, int sense, int resolution, PList lAss) throws IOException {
 super(n0, n, category, sense, resolution);
 this.lAss = lAss;
  att = new Attendant(lAss);
 start();
}
//------------------------
class Attendant extends NodeIteratorAttendant {
PList ln;
Attendant(PList lAss) {
 ln = new PList();
 Association ass = (Association)lAss.getFirst();
  while (lAss.hasCurrent()) {
 if (ass != null && ass.conNode != null) ln.add(ass.conNode);
  ass = (Association)lAss.getNext();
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
 if (n0.deploy() == 0) return;
 new Cycle0(n0, lAss);
}
//---------------------------------------------------
void run(Node n0, Node n) throws IOException {
 if (n0.deploy() == 0 || n.deploy() == 0) return;
 new Cycle(n0, n, lAss);
}
//---------------------------------------------------
//------------------------
class Cycle0 extends NodeCycle0 {
PList lAss;
 Cycle0(Node n0, PList lAss) throws IOException {
 this.n0 = n0;
 this.lAss = lAss;
 start();
} 
//++++++++++++++++++++++++++++++++++++++++++++++++++
boolean init() throws IOException {
ni.setAttendant(att);
if (n0.hasConcept(lAss.commonType) && n0.hasCriterion(category, resolution)) {
 lAss = init1(ni, n0, lAss); 
  // An empty remainder means every association was satisfied, which stops further cycles.
  if (lAss.isEmpty()) bResult = true; 
}
 return !bResult;
}
//++++++++++++++++++++++++++++++++++++++++++++++++++
boolean follow()  throws IOException {
 run0(nn0);
 return !bResult;
}
}
//------------------------
class Cycle extends NodeCycle {
PList lAss;
 Cycle(Node n0, Node n, PList lAss) throws IOException {
 this.n0 = n0;
 this.n = n;
 this.lAss = lAss;
 start();
} 
//++++++++++++++++++++++++++++++++++++++++++++++++++
boolean init() throws IOException {
 ni.setAttendant(att);
 if (n0.hasConcept(lAss.commonType) && n0.hasCriterion(n, category, sense, resolution)) {
 lAss = init1(ni, n0, lAss);
 if (lAss.isEmpty()) bResult = true; 
 } 
 return !bResult;
}
//++++++++++++++++++++++++++++++++++++++++++++++++++
boolean follow()  throws IOException {
 run(nn0, nn);
 return !bResult;
}
//++++++++++++++++++++++++++++++++++++++++++++++++++
void resume()  throws IOException {
 // Once a match has been found, the remaining resumption is skipped.
 if (bResult) return;
 super.resume();
}
}
//================================================
// returns the associations still unmatched at this node
PList init1(NodeIterator ni, Node n0, PList lAss) throws IOException {
 PList lResult = new PList();
 lResult.commonType = 61;
 Association ass = (Association)lAss.getFirst();
 while (lAss.hasCurrent()) {
  Trace types = lAss.getTypes();
  Trace tmpTrace;
    for (tmpTrace = types; tmpTrace != null; tmpTrace = tmpTrace.next) {
    int tmpType = tmpTrace.mark;
 // A null association is satisfied when n0 itself carries one of the type marks. Otherwise a
 // connected node of that type must exist and, if the association is restricted, must own a match
 // for its trace, node, category, sense and resolution.
 if (ass == null) {
  if (n0.hasMark(tmpType)) break;
 } else {
 Node n = n0.getConnect(tmpType);
  if (n != null && (!ass.has() || n.has(ass.seeTrace, ass.seeNode, ass.category, PN.OWN, ass.sense, ass.resolution))) break; 
 } 
 }
 // The inner loop ran out without a break, so no type satisfied the association and it is kept for
 // later nodes.
 if (tmpTrace == null) { 
  lResult.add(types, ass);
 for (tmpTrace = types; tmpTrace != null; tmpTrace = tmpTrace.next) {
 int tmpType = tmpTrace.mark;
  // Lowers commonType below each kept type mark. Starting at 61, types 58 and 60 give 57, so the
  // result is the smaller of 61 and one less than the smallest kept mark.
  if (lResult.commonType >=  tmpType) lResult.commonType = tmpType - 1;
 } 
 }
 // If memory has filled, this writes out n0 and the attendant's nodes.
 Memory.control(ni.oMem, n0, ((Attendant)ni.att).ln);
  ass = (Association)lAss.getNext();
}
return lResult;
}
}
