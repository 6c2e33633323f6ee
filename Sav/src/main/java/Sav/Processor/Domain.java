package Sav.Processor;

import java.io.IOException;

/**
 * Holds the nodes that operations act on for one or two associations. If n0 stays null, every
 * method returns an empty Association, false or 0. If n stays null, each two-association method
 * falls back to its ass0-only form.
 */
class Domain
{
Association ass0;
Association ass;
Trace t0;
Node n0;
Node n;
int d;

//Конструктор для Association ass0.
Domain (Association a0) throws IOException
{
ass0=a0;
// An empty ass0 leaves n0 null.
if (!a0.has()) return;
t0=a0.seeTrace;
n0=a0.seeNode;
}

//Конструктор для Association ass0 и ass.
Domain (Association a0,Association a) throws IOException
{
ass0=a0;
ass=a;
if (!a0.has()||!a.has()) return;

Trace t00=a0.seeTrace;
Node n00=a0.seeNode;
Trace t=a.seeTrace;
Node nn=a.seeNode;
//Если концепты совпадают.
if (n00==nn) {t0=t00;n0=n00;return;}
// Nodes that do not correlate leave n0 null, so the domain is empty.
if (!n00.correlates(nn)) return;

Trace st0=new Trace(); Trace st=new Trace();

// A failed trace comparison leaves n0 null. Otherwise a non-empty st0 or st is applied to the
// other side's node, so both nodes stand at the same trace. t0 records where results are written
// back under ass0.
if (!t00.equals(t,st0,st)) return;

if (st0.next!=null) {t0=t00; n0=n00; n=nn.getTrace(st0);}
else if(st.next!=null){t0=t; n0=n00.getTrace(st); n=nn;}
else {t0=new Trace();n0=n00; n=nn;}

// If the descent along the trace finds no node, all three fields are cleared together.
if (n0==null || n==null) {n0=n=null; t0=null;return;}

d=n0.depends(n);
// A zero dependency drops n, so later calls use n0 alone. clear(category,sense,resolution) also
// reads d.
if (d==0) n=null;
}

//Определение ассоциаций, исходя из конструктора.
Association get(int category,int sense0, int sense,int resolution0, int resolution)throws IOException
{
//Включения нет.
if (n0==null) return new Association();
//Только ass0.
if (n==null) return createAss(n0.get(category,resolution0));
else return  createAss(n0.get(n, category,sense0,sense,resolution0,resolution));
}

//Создание новой ассоциации.
Association createAss(Node n) throws IOException
{
if (n==null) return new Association();
Association a=new Association(n.hub);
Node  nn0=n.hub.node;
// With an empty trace, n replaces its hub's root node and reuses that root's address.
if (t0.next==null){nn0.hub.node=n; n.address=nn0.address; return a;}

// Otherwise n is grafted into the parent's slot for the mark found at t0, and the parent is
// flagged changed.
nn0=nn0.setTrace(t0);
int m=nn0.mark;
Node na=nn0.ancestor;
na.setIndex(m,n);
na.setChange();
na=n.ancestor;

// Powers are recomputed from n's ancestor up to the root, because the graft changes every
// enclosing node.
while (na!=null) {na.definePower(); na=na.ancestor;}

return a;
}

//Есть ли.
boolean has(int category,int sense0, int sense,int resolution)throws IOException
{
//Включения нет.
if (n0==null) return false;
//Только ass0.
if (n==null) return true;
return n0.has(n, category,sense0,sense,resolution);
}

//Удаление ассоциации, исходя из конструктора. Только для Association ass0.
boolean clear(int category,int resolution) throws IOException
{
if (n0==null) return false;
if (!n0.clear(category,resolution)) return false;
// When n0 is emptied and is not the root, its trace is removed from ass0's node.
if (n0.count==0 && t0.next!=null)ass0.conNode.clearTrace(t0);
ass0.noteClear();
return true;
}

//Удаление ассоциации, исходя из конструктора(Association ass0 и ass).
boolean clear(int category, int sense, int resolution)throws IOException
{
if (n==null) return clear(category, resolution);

// For d>0 the clear works on a new hub node built from n. The field n keeps that wrapper
// afterwards, so a second call wraps it again.
if (d>0){Node m=new Hub().node; m.set(n, category, resolution); n=m;}
if (!n0.clear(n, category, sense,resolution)) return false;
if (n0.count==0 && t0.next!=null)ass0.conNode.clearTrace(t0);
ass0.noteClear();
return true;
}

// **** Коннекции
//Возвращает связь, исходя из конструктора. Только для Association ass0.
Association getConnection(int category,int resolution,PList types)throws IOException
{
//Включения нет.
if (n0==null) return new  Association();
Node n=n0.getConnection(category, resolution, types);
 Association a;
//Создание ассоциации.
if (n==null) a=new Association();
else a=new Association(n.hub);
return a;
}

//Возвращает связь, исходя из конструктора(Association ass0 и ass).
Association getConnection(int category, int sense, int resolution, PList types) throws IOException
{
if (n==null) return getConnection(category,resolution,types);

Node nc=n0.getConnection(n, category,sense,resolution,types);

Association a;
//Создание ассоциации.
if (nc==null) a=new Association();
else a=new Association(nc.hub);
return a;
}

//Возвращает список коннекций, исходя из конструктора. Только для Association ass0.
PList getConnectionList(int category,int resolution,PList types)throws IOException
{
// An empty domain still returns one empty Association per entry of types, so the list length
// matches types.
if (n0==null) return createList0(types);
return createList(n0.getConnectionList(category,resolution,types),types);
}

//Возвращает список коннекций(Association ass0 и ass).
PList getConnectionList(int category, int sense, int resolution, PList types) throws IOException
{
if (n==null) return getConnectionList(category,resolution,types);
return createList(n0.getConnectionList(n, category,sense,resolution,types),types);
}

//Создание списка ассоциаций.
PList createList0(PList types)
{
PList ll=new PList();
Association a=(Association)types.getFirst();
while (types.hasCurrent())
	{
	ll.add(types.getTypes(), new Association());
	a=(Association)types.getNext();
	}
return ll;
}

//Создание списка ассоциаций.
PList createList(PList ln, PList types)
{
// One entry per node in ln, keeping ln's types. A null node yields an empty Association.
PList ll=new PList();
Node nn=(Node)ln.getFirst();
Association a=(Association)types.getFirst();
Association aa;
while (ln.hasCurrent())
	{
	//Создание ассоциации.
	if (nn==null) aa=new Association();
	else aa=new Association(nn.hub);

	if (nn==null) ll.add(ln.getTypes(), aa);
	else ll.add(ln.getTypes(), aa);
	nn=(Node)ln.getNext();
	a=(Association)types.getNext();
	}
return ll;
}

//Коннект исходя из конструктора. Только для Association ass0.
boolean hasConnection(int category,int resolution,PList types)throws IOException
{
//Включения нет.
if (n0==null) return false;
return n0.hasConnection(category,resolution,types);
}

//Коннект исходя из конструктора(Association ass0 и ass).
boolean hasConnection(int category, int sense, int resolution, PList types) throws IOException
{
if (n==null) return hasConnection(category,resolution,types);
return  n0.hasConnection(n, category,sense,resolution,types);
}

//Установка коннекций, исходя из конструктора. Только для Association ass0.
boolean setCConnection(int category,int resolution,PList types)throws IOException
{
//Включения нет.
if (n0==null) return false;
if (!n0.setCConnection(category,resolution,types)) return false;
ass0.noteSet();
return true;
}

//Установка коннекций, исходя из конструктора(Association ass0 и ass).
boolean setCConnection(int category,int sense,int resolution,PList types)throws IOException
{
//Диаграммы не совпадают.
if (n==null) return setCConnection(category,resolution,types);

if (!n0.setCConnection(n,category,sense,resolution,types)) return false;
ass0.noteSet();
return true;
}

//Удаление коннекций, исходя из конструктора. Только для Association ass0.
boolean clearConnection(int category,int resolution,PList types)throws IOException
{
//Включения нет.
if (n0==null) return false;
if (!n0.clearConnection(category,resolution,types)) return false;
ass0.noteClear();
return true;
}

//Удаление коннекций, исходя из конструктора(Association ass0 и ass).
boolean clearConnection(int category,int sense,int resolution,PList types)throws IOException
{
//Диаграммы не совпадают.
if (n==null) return clearConnection(category,resolution,types);

if (!n0.clearConnection(n,category,sense,resolution,types)) return false;
ass0.noteClear();
return true;
}

//**** Join.
//Ассоциации, исходя из конструктора. Только для Association ass0.
Association getBy(int category,int resolution, PList lAss) throws IOException
{
//Включения нет.
if (n0==null) return new Association();
return createAss(n0.getBy(category, resolution, lAss));
}

//Ассоциации, исходя из конструктора(Association ass0 и ass).
Association getBy(int category,int sense, int resolution, PList lAss) throws IOException
{
//Диаграммы не совпадают.
if (n==null) return getBy(category, resolution, lAss);
return createAss(n0.getBy(n,category,sense,resolution,lAss));
}

//Мощность. Только для Association ass0.
long power (int category, int resolution)throws IOException
{
if (n0==null) return 0;
return n0.power(category, resolution);
}

//Мощность. (Association ass0 и ass).
long power (int category, int sense, int resolution)throws IOException
{
if (n==null) return power(category, resolution);
return n0.power(n, category, sense, resolution);
}

//*** Классы.
//Расширение понятия. Только для Association ass0.
boolean extendClass(boolean extend)throws IOException
{
if (n0==null) return false;
if (!n0.extendClass(extend)) return false;
// Extending clears concepts and narrowing sets them, so the matching note follows only a
// successful change.
if (extend) ass0.noteClear(); else ass0.noteSet();
return true;
}

//Расширение понятия. (Association ass0 и ass).
boolean extendClass(boolean extend, int category, int sense) throws IOException
{
if (n==null) return extendClass(extend);
if (!n0.extendClass(extend, n, category, sense)) return false;
if (extend) ass0.noteClear(); else ass0.noteSet();
return true;
}
}
