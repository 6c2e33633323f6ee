/*
 * Gathers the nodes matched by a list of associations into a single shared result node instead of
 * building a tree per level. nResult is created once in each constructor from a new Hub. Both
 * modes register the same Attendant, which on completion stores nResult and the associations'
 * conNodes. At a cycle's init, when the node has the list's commonType concept and the criterion
 * holds, init1 adds into nResult what each association finds through the node's connections.
 */
package Sav.Processor;

import java.io.IOException;

//Коннекция.
class GetConnection extends NodeRecursion
{
PList lAss;
Node nResult;
Attendant att;

//Конструктор для ass0.
GetConnection (Node n0,int category, int resolution, PList ll)throws IOException
{
super(n0,category,resolution);
lAss=ll;
nResult=new Hub().node;
att=new Attendant(ll,nResult);
start();
}

//Конструктор для ass0 и ass.
GetConnection (Node n0,Node n,int category,int sense,int resolution, PList ll) throws IOException
{
super(n0,n,category,sense,resolution);
lAss=ll;
nResult=new Hub().node;
att=new Attendant(ll,nResult);
start();
}

//Присоединение атрибута при завершении итератора.
class Attendant extends NodeIteratorAttendant
{
Node n;
PList ln=new PList();
Attendant (PList ll, Node nn)
{
n=nn;
Association a=(Association)ll.getFirst();
while (ll.hasCurrent())
	{
	if (a!=null && a.conNode!=null) ln.add(a.conNode);
	a=(Association)ll.getNext();
	}
}
void store()throws IOException
{
n.store();
Node nn=(Node)ln.getFirst();
while(ln.hasCurrent()){nn.store(); nn=(Node)ln.getNext();}
}
}

//Только ass0.
void run0(Node n)throws IOException
{
if (n.deploy()!=0) new Cycle0(n);
}
class Cycle0 extends NodeCycle0
{
Cycle0 (Node n0)throws IOException
{
super();
this.n0=n0;
start();
}
boolean init () throws IOException
{
ni.setAttendant(att);
if (n0.hasConcept(lAss.commonType) && n0.hasCriterion(category,resolution))init1(ni,n0);

return true;
}
}

//ass0 и ass.
void run (Node nn,Node n)throws IOException
{
if (nn.deploy()!=0 && n.deploy()!=0) new Cycle(nn,n);
}
class Cycle extends NodeCycle
{
Cycle (Node n0,Node n)throws IOException
{
super();
this.n0=n0;
this.n=n;
start();
}
boolean init () throws IOException
{
ni.setAttendant(att);
// In paired mode nothing is collected when the list's commonType is below 57, n has mark 57 and
// category is above 56.
if (lAss.commonType<57 && n.hasMark(57) && category>56) return true;
if (n0.hasConcept(lAss.commonType) && n0.hasCriterion(n,category,sense,resolution))init1(ni,n0);
return true;
}
}

//Отбор типов.
//(внутреняя итерация) ПО ПРЕВОСХОДНОМУ ТИПУ.
void init1(NodeIterator ni,Node n) throws IOException
{
Association a=(Association)lAss.getFirst();
while(lAss.hasCurrent())
	{
	Trace t; Node m;
	// Every type in the association's trace is tried, so one association can add several nodes.
	for (t=lAss.getTypes(); t!=null; t=t.next)
		{
		if ((m=n.getConnect(t.mark))!=null)
			{
			// A null association adds the connected node under 57 with resolution 0. An
			// association with nothing to match adds it at its own category and resolution.
			// Otherwise only what m.get finds is added under 57, and nothing is added when that is
			// null.
			if (a==null) nResult.set(m,57,0);
			else if (!a.has()) nResult.set(m,a.category,a.resolution);
			else if ((m=m.get(a.seeTrace,a.seeNode,a.category,121,a.sense,0,a.resolution))!=null) nResult.set(m,57,0);
// Called after each matched type with the iterator memory, the node, nResult and the nodes the
// Attendant will store.
Memory.control(ni.oMem,n,nResult,((Attendant)ni.att).ln);
			}
		}
	a=(Association)lAss.getNext();
	}
}
}
