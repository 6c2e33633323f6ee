/*
 * Walks a node tree, alone or in step with a second tree, and sets or clears the concept flag on
 * the nodes that qualify: when extend is true it clears it, otherwise it sets it. bResult ORs
 * together what each set or clear call returns. Both constructors store the flag and then call
 * start, so the whole walk runs during construction.
 */
package Sav.Processor;

import java.io.IOException;

class ExtendClass extends NodeRecursion
{
boolean bResult,extend;

//Расширение понятия. Только для ass0.
ExtendClass (boolean b,Node n0)throws IOException
{
super(n0, PN.INSTANCE, 0);
extend=b;
start();
}

//Расширение понятия. Для ass0 и ass.
ExtendClass (boolean b,Node n0,Node n,int category, int sense)throws IOException
{
super(n0, n, category, sense, 0);
extend=b;
start();
}

/**
 * Single mode is used when there is no second node or it is the same node. The paired walk runs
 * only when category is below PN.INSTANCE and the nodes correlate; otherwise nothing runs and
 * bResult stays false.
 */
void start()throws IOException
{
//Только ass0.
if (n==null|| n==n0)run0(n0);
else if (category<PN.INSTANCE && n0.correlates(n))run(n0,n);
}

void run0(Node n)throws IOException
{
if (n.deploy()!=0) new Cycle0(n);
}

void run(Node nn,Node n)throws IOException
{
if (nn.deploy()!=0 && n.deploy()!=0) new Cycle(nn,n);
}

//ass0.
class Cycle0 extends NodeCycle0
{
Cycle0 (Node n0)throws IOException{super(); this.n0=n0; start();}

//Только для ass0.
boolean init () throws IOException
{
// In single mode only nodes that carry the PN.INSTANCE mark are changed.
if (n0.hasMark(PN.INSTANCE)) if (extend)bResult|=n0.clearConcept(); else bResult|=n0.setConcept();
return true;
}
}

class Cycle extends NodeCycle
{
Cycle (Node n0,Node n)throws IOException{super(); this.n0=n0; this.n=n; start();}

//Только для ass0 и ass.
boolean init () throws IOException
{
if (n0.hasConcept() && n0.hasCriterion(n,category, sense, resolution))
	if (extend)bResult|=n0.clearConcept(); else bResult|=n0.setConcept();
return true;
}
}
}
