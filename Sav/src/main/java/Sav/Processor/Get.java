/*
 * Builds a new result tree from one node, or from two nodes walked together. In single mode run0
 * copies the node into the hub's node at the given category and resolution. In paired mode each
 * level gets a fresh n1. follow recurses into each child pair and hangs the child's nResult under
 * that child's mark. resume then decides whether n1 gets the concept and INSTANCE links. nResult
 * passes a finished level up to the parent cycle.
 */
package Sav.Processor;

import java.io.IOException;

//Ассоциация.
class Get extends NodeRecursion
{
int sense0,resolution0;
Hub hub=new Hub();
Node nResult;
//Конструктор для ass0.
Get (Node n0,int category,int resolution)throws IOException {super(n0,category,resolution); start();}

//Конструктор для ass0 и ass.
Get (Node n0,Node n,int category,int sense0,int sense,int resolution0,int resolution) throws IOException
{
super(n0,n,category,sense,resolution); this.sense0=sense0; this.resolution0=resolution0; start();
}

//Присоединение атрибута при завершении итератора.
class Attendant extends NodeIteratorAttendant
{
Node n;
Attendant (Node nn){n=nn;}
/**
 * Runs when the iterator finishes: it stores the node, flags it changed and resets its size to
 * zero.
 */
void store()throws IOException
{
n.store(); n.changed=true; n.size=0;
}
}

//Только ass0
void run0(Node n)throws IOException
{
nResult=hub.node; nResult.set(n,category,resolution);
}

//ass0 и ass.
void run (Node nn,Node n)throws IOException
{
if (nn.deploy()!=0 && n.deploy()!=0) new Cycle(nn,n);
}
class Cycle extends NodeCycle
{
Node n1;
Cycle (Node n0,Node n)throws IOException
{
super();
this.n0=n0;
this.n=n;
start();
}

boolean init () throws IOException
{
n1=new Node(hub,n0.notation);
n1.changed=true;
ni.setAttendant(new Attendant(n1));
return true;
}

boolean follow () throws IOException
{
Get.this.run(nn0,nn);
// nResult is cleared after it is attached, so a child that yields nothing cannot reuse the
// previous child's result.
if (nResult!=null){n1.setIndex(nn0.mark,nResult); nResult=null;}

return true;
}

//Конец кольца.
void resume()throws IOException
{
if (n0.hasGetCriterion(n,category,sense0,sense,resolution0,resolution)) n1.setConcept();

// Copies the INSTANCE link into n1 at resolution0 when sense selects INSTANCE, n has the concept
// and only n0 carries that link; the next block does the mirror case from n at resolution.
if ((sense&PN.MARK)==PN.INSTANCE && n.hasConcept(category) && n0.hasConnect(PN.INSTANCE) && !n.hasConnect(PN.INSTANCE))
	{
	nn0=n0.getIndex(PN.INSTANCE);
	if (nn0!=null)
		{
		Node m=new Node();
		n1.setIndex(PN.INSTANCE,m);
		m.set(nn0,PN.INSTANCE,resolution0);
		}
	}
if ((sense0&PN.MARK)==PN.INSTANCE && n0.hasConcept() && n.hasConnect(PN.INSTANCE) && !n0.hasConnect(PN.INSTANCE))
	{
	nn=n.getIndex(PN.INSTANCE);
	if (nn!=null)
		{
		Node m=new Node();
		n1.setIndex(PN.INSTANCE,m);
		m.set(nn,PN.INSTANCE,resolution);
		}
	}

Memory.control(ni.oMem,n0,n,n1);
// An empty n1 leaves nResult null, so the parent attaches nothing for this pair.
if (n1.count==0) return;
// A lone child whose notation equals first replaces n1 and is detached from its ancestor;
// otherwise n1 keeps its children and its power is recomputed.
if (n1.count==1 && n1.notation==n1.first){n1=n1.descendant; n1.ancestor=null;}
else {n1.definePower();}
nResult=n1;
}
}
}
