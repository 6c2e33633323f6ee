/*
 * Counts how often the criterion matches while recursing from n0, starting from the power value
 * that n0 has stored. start() either keeps that stored value or clears it and recounts. With a
 * distinct n it recounts only when n0 correlates with n. Without one it keeps the stored value for
 * instance-level categories at resolution 0. Each matching visit in Cycle0 or Cycle adds one to
 * lResult.
 */
package Sav.Processor;

import java.io.IOException;

class GetPower extends NodeRecursion {
long lResult;
 GetPower(Node n0, int category, int resolution) throws IOException {
 super(n0, category, resolution);
 start();
}
 GetPower(Node n0, Node n, int category, int sense, int resolution) throws IOException {
 super(n0, n, category, sense, resolution);
 start();
}
/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
*/
void start() throws IOException {
 lResult = n0.restorePower();
 // A stored power of zero ends the query with result zero before any recursion.
 if (lResult == 0) return;
 if (n != null && n != n0) { 
   if (n0.correlates(n)) {
   lResult = 0;
   run(n0, n);
   }
   return; 
  }
 if (category >= PN.INSTANCE && resolution == 0) return;
 lResult = 0;
 run0(n0); 
}
//+++++++++++++++++++++++++++++++++++++++++++
void run0(Node n0) throws IOException {
 if (n0.deploy() == 0) return;
 new Cycle0(n0);
}
/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
void run(Node n0, Node n) throws IOException {
 if (n0.deploy() == 0 || n.deploy() == 0) return;
 new Cycle(n0, n);
}
//++++++++++++++++++++++++++++++++++++++++++++++++++
//------------------------
class Cycle0 extends NodeCycle0 {
 Cycle0(Node n0) throws IOException {
 this.n0 = n0;
 start();
}
/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
*/
boolean init() throws IOException {
 if (n0.hasCriterion(category, resolution)) lResult++;
 return true;
} 
}
/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
*/
class Cycle extends NodeCycle {
 Cycle(Node n0, Node n) throws IOException {
 this.n0 = n0;
 this.n = n;
 start();
}
//++++++++++++++++++++++++++++++++++++++++++++++++++
boolean init() throws IOException {
 if (n0.hasConcept() && n0.hasCriterion(n, category, sense, resolution)) lResult++;
 return true; 
}
/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
*/
void resume()  throws IOException {
 // When the marked part of sense is PN.INSTANCE the recursion stops here. Instead, the stored
 // power of n0's instance index is added when n has the category and the remaining conditions
 // hold.
 if ((sense & PN.MARK) != PN.INSTANCE) {
  super.resume();
 } else if (n.hasConcept(category) && n0.hasConnect(PN.INSTANCE) && (category < PN.INSTANCE || !n.hasConnect(PN.INSTANCE))) 
 lResult += n0.getIndex(PN.INSTANCE).restorePower();
}
}
}
