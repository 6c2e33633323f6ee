/*
 * Decides whether any matching node exists and stops the recursion at the first hit. Cycle.init
 * sets bResult on a match and returns its negation so the walk halts, and follow() recurses into
 * the next pair in the same way.
 */
package Sav.Processor;

import java.io.IOException;

class Has extends NodeRecursion {
int sense0;
boolean bResult;
 Has(Node n0, Node n, int category, int sense0, int sense, int resolution) throws IOException {
 super(n0, n, category, sense, resolution);
 this.sense0 = sense0;
 // For an instance-kind sense0, the given resolution is kept in resolution1 and the recursion runs
 // at resolution 1.
 if ((sense0 & PN.MARK) == PN.INSTANCE) {
  this.resolution1 = resolution;
  this.resolution = 1;
 }
 start();
}
//===============================================
void run0(Node n0) throws IOException {
  // Without a second node, the answer is simply whether n0 deploys.
  if (n0.deploy() != 0) bResult = true;
  else bResult = false;
 }
//----------------------------------------------
void run(Node n0, Node n) throws IOException {
 if (n0.deploy() == 0 || n.deploy() == 0) return;
 new Cycle(n0, n);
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
if (n0.hasConcept() && n0.hasCriterion(n, category, sense, resolution)) bResult = true;
 return !bResult; 
}
//++++++++++++++++++++++++++++++++++++++++++++++++++
boolean follow()  throws IOException {
 run(nn0, nn);
 if (bResult) return false;
return true;
}
}
}
