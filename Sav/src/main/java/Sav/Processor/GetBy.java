/*
 * Builds a result tree like a get, but filtered by a list of associations, lAss, and it walks
 * child levels in single mode as well. At each level init creates n1 and registers an Attendant
 * that stores n1 together with the associations' conNodes. When the node has the list's commonType
 * concept, init narrows lAss to lAss1 with init1. lAss1 replaces lAss only while the walk is under
 * children marked 57, and in the paired resume; the original list is restored afterward. resume1
 * then turns n1 into nResult or drops it.
 */
package Sav.Processor;

import java.io.IOException;

//Ассоциация.
class GetBy extends NodeRecursion
{
PList lAss;
Hub hub=new Hub();
Node nResult;
//Конструктор для ass0.
GetBy (Node n0,int category, int resolution, PList ll)throws IOException {super(n0,category,resolution); lAss=ll; start();}

//Конструктор для ass0 и ass.
GetBy (Node n0,Node n,int category,int sense,int resolution, PList ll) throws IOException
{super(n0,n,category,sense,resolution); lAss=ll; start();}

//Присоединение атрибута при завершении итератора.
class Attendant extends NodeIteratorAttendant
{
Node n;
PList ln=new PList();
/**
 * Gathers the conNode of each non-null association so that these nodes are stored together with n
 * when the iterator ends.
 */
Attendant (Node nn,PList ll)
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
n.changed=true;
n.size=0;
Node nn=(Node)ln.getFirst();
while(ln.hasCurrent()){nn.store(); nn=(Node)ln.getNext();}
}
}

//Только ass0
void run0(Node n)throws IOException
{
if (n.deploy()!=0) new Cycle0(n); 
}
class Cycle0 extends NodeCycle0
{
Node n1; PList lAss1;
Cycle0 (Node n0)throws IOException
{
super();
this.n0=n0;
start();
}
boolean init () throws IOException
{
n1=new Node(hub,n0.notation);
n1.changed=true;
ni.setAttendant(new Attendant(n1,lAss));
if (n0.hasConcept(lAss.commonType)) lAss1=init1(ni,n0,lAss); else lAss1=lAss;

// The concept is set only when the node has concept 56, the narrowed list is empty and the
// criterion holds.
if (n0.hasConcept(56) && lAss1.isEmpty() && n0.hasCriterion(category,resolution))n1.setConcept();

return true;
}

boolean follow () throws IOException
{
// Under a child marked 57 the narrowed list is swapped in for the recursion and then put back, so
// later siblings see the full list.
if (nn0.mark==57){PList ll=lAss; lAss=lAss1; run0(nn0); lAss=ll;}
else run0(nn0);
if (nResult!=null){n1.setIndex(nn0.mark,nResult); nResult=null;}
return true;
}

//Конец кольца.
void resume()throws IOException {resume1(n1);}
}

//ass0 и ass.
void run (Node nn,Node n)throws IOException
{
if (nn.deploy()!=0 && n.deploy()!=0) new Cycle(nn,n);
}
class Cycle extends NodeCycle
{
Node n1; PList lAss1;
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
ni.setAttendant(new Attendant(n1,lAss));
if (n0.hasConcept(lAss.commonType)) lAss1=init1(ni,n0,lAss); else lAss1=lAss;

if (n.hasConcept(56) && lAss1.isEmpty() && n0.hasCriterion(n,category,sense,resolution))n1.setConcept();
return true;
}

boolean follow () throws IOException
{
if (nn0.mark==57){PList ll=lAss; lAss=lAss1; run(nn0,nn); lAss=ll;}
else run(nn0,nn);
if (nResult!=null){n1.setIndex(nn0.mark,nResult); nResult=null;}
return true;
}

//Конец кольца.
void resume()throws IOException
{
// The base resume runs with lAss1 in place; any result it yields is attached under mark 57 before
// the level is finished.
PList ll=lAss; lAss=lAss1; super.resume(); lAss=ll;
if (nResult!=null){n1.setIndex(57,nResult); nResult=null;}
resume1(n1);
}
}

//Отбор типов.
//(внутреняя итерация) ПО ПРЕВОСХОДНОМУ ТИПУ.
PList init1(NodeIterator ni,Node n,PList lA) throws IOException
{
// An empty list is returned unchanged, keeping its own commonType.
if (lA.isEmpty()) return lA;
PList lAss=new PList();
lAss.commonType=61;
Association a=(Association)lA.getFirst();
while(lA.hasCurrent())
	{
	Trace types=lA.getTypes(); Trace t=types; Node m;
	// The loop stops at the first type the node already satisfies: the node has that mark, or a
	// connection at that mark that passes the association's check. Only associations with no
	// satisfied type are kept below.
	for (; t!=null; t=t.next)
		if (a==null){if (n.hasMark(t.mark)) break;}
		else if ((m=n.getConnect(t.mark))!=null && (!a.has() || m.has(a.seeTrace,a.seeNode, a.category,PN.OWN, a.sense,a.resolution))) break;

	if (t==null)
		{
		lAss.add(types,a);       // Попадание в Diagram.
		for (t=types; t!=null;t=t.next)
			{
			int m1=t.mark;
			// commonType starts at 61 and ends one below the smallest kept mark; for example, kept
			// marks 60 and 58 give 61 → 59 → 57.
			if (lAss.commonType>=m1) lAss.commonType=m1-1;
			}
		}
	Memory.control(ni.oMem,n,((Attendant)ni.att).ln);
	a=(Association)lA.getNext();
	}
return lAss;
}

//Формирование результата кольца.
void resume1(Node n)throws IOException
{
if (n.count==0) return;
// A lone child whose notation equals first replaces the node, is detached and gets mark 59;
// otherwise power is recomputed and the node is flagged changed.
if (n.count==1 && n.notation==n.first){n=n.descendant; n.ancestor=null; n.mark=59;}
else {n.definePower();n.changed=true;}
nResult=n;
}
}
