package Sav.Processor;

import java.io.IOException;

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
if (!n00.correlates(nn)) return;

Trace st0=new Trace(); Trace st=new Trace();

if (!t00.equals(t,st0,st)) return;

if (st0.next!=null) {t0=t00; n0=n00; n=nn.getTrace(st0);}
else if(st.next!=null){t0=t; n0=n00.getTrace(st); n=nn;}
else {t0=new Trace();n0=n00; n=nn;}

if (n0==null || n==null) {n0=n=null; t0=null;return;}

d=n0.depends(n);
if (d==0) n=null;
}

//Определение ассоциаций, исходя из конструктора.
Association get(int incl,int cat, int s,int sl, int c)throws IOException
{
//Включения нет.
if (n0==null) return new Association();
//Только ass0.
if (n==null) return createAss(n0.get(incl,sl));
else return  createAss(n0.get(n, incl,cat,s,sl,c));
}

//Создание новой ассоциации.
Association createAss(Node n) throws IOException
{
if (n==null) return new Association();
Association a=new Association(n.hub);
Node  nn0=n.hub.node;
if (t0.next==null){nn0.hub.node=n; n.address=nn0.address; return a;}

nn0=nn0.setTrace(t0);
int m=nn0.mark;
Node na=nn0.ancestor;
na.setIndex(m,n);
na.setChange();
na=n.ancestor;

while (na!=null) {na.definePower(); na=na.ancestor;}

return a;
}

//Есть ли.
boolean has(int incl,int cat, int s,int sl)throws IOException
{
//Включения нет.
if (n0==null) return false;
//Только ass0.
if (n==null) return true;
return n0.has(n, incl,cat,s,sl);
}

//Удаление ассоциации, исходя из конструктора. Только для Association ass0.
boolean clear(int incl,int cat) throws IOException
{
if (n0==null) return false;
if (!n0.clear(incl,cat)) return false;
if (n0.count==0 && t0.next!=null)ass0.conNode.clearTrace(t0);
ass0.noteClear();
return true;
}

//Удаление ассоциации, исходя из конструктора(Association ass0 и ass).
boolean clear(int incl, int cat, int c)throws IOException
{
if (n==null) return clear(incl, c);

if (d>0){Node m=new Hub().node; m.set(n, incl, c); n=m;}
if (!n0.clear(n, incl, cat,c)) return false;
if (n0.count==0 && t0.next!=null)ass0.conNode.clearTrace(t0);
ass0.noteClear();
return true;
}

// **** Коннекции
//Возвращает связь, исходя из конструктора. Только для Association ass0.
Association getConnection(int incl,int cat,PList types)throws IOException
{
//Включения нет.
if (n0==null) return new  Association();
Node n=n0.getConnection(incl, cat, types);
 Association a;
//Создание ассоциации.
if (n==null) a=new Association();
else a=new Association(n.hub);
return a;
}

//Возвращает связь, исходя из конструктора(Association ass0 и ass).
Association getConnection(int incl, int cat, int sl, PList types) throws IOException
{
if (n==null) return getConnection(incl,sl,types);

Node nc=n0.getConnection(n, incl,cat,sl,types);

Association a;
//Создание ассоциации.
if (nc==null) a=new Association();
else a=new Association(nc.hub);
return a;
}

//Возвращает список коннекций, исходя из конструктора. Только для Association ass0.
PList getConnectionList(int incl,int cat,PList types)throws IOException
{
if (n0==null) return createList0(types);
return createList(n0.getConnectionList(incl,cat,types),types);
}

//Возвращает список коннекций(Association ass0 и ass).
PList getConnectionList(int incl, int cat, int sl, PList types) throws IOException
{
if (n==null) return getConnectionList(incl,sl,types);
return createList(n0.getConnectionList(n, incl,cat,sl,types),types);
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
boolean hasConnection(int incl,int cat,PList types)throws IOException
{
//Включения нет.
if (n0==null) return false;
return n0.hasConnection(incl,cat,types);
}

//Коннект исходя из конструктора(Association ass0 и ass).
boolean hasConnection(int incl, int cat, int sl, PList types) throws IOException
{
if (n==null) return hasConnection(incl,sl,types);
return  n0.hasConnection(n, incl,cat,sl,types);
}

//Установка коннекций, исходя из конструктора. Только для Association ass0.
boolean setCConnection(int cat,int incl,PList types)throws IOException
{
//Включения нет.
if (n0==null) return false;
if (!n0.setCConnection(cat,incl,types)) return false;
ass0.noteSet();
return true;
}

//Установка коннекций, исходя из конструктора(Association ass0 и ass).
boolean setCConnection(int cat,int incl,int sl,PList types)throws IOException
{
//Диаграммы не совпадают.
if (n==null) return setCConnection(cat,sl,types);

if (!n0.setCConnection(n,cat,incl,sl,types)) return false;
ass0.noteSet();
return true;
}

//Удаление коннекций, исходя из конструктора. Только для Association ass0.
boolean clearConnection(int cat,int incl,PList types)throws IOException
{
//Включения нет.
if (n0==null) return false;
if (!n0.clearConnection(cat,incl,types)) return false;
ass0.noteClear();
return true;
}

//Удаление коннекций, исходя из конструктора(Association ass0 и ass).
boolean clearConnection(int cat,int incl,int sl,PList types)throws IOException
{
//Диаграммы не совпадают.
if (n==null) return clearConnection(cat,sl,types);

if (!n0.clearConnection(n,cat,incl,sl,types)) return false;
ass0.noteClear();
return true;
}

//**** Join.
//Ассоциации, исходя из конструктора. Только для Association ass0.
Association getBy(int cat,int incl, PList lAss) throws IOException
{
//Включения нет.
if (n0==null) return new Association();
return createAss(n0.getBy(cat, incl, lAss));
}

//Ассоциации, исходя из конструктора(Association ass0 и ass).
Association getBy(int cat,int incl, int sl, PList lAss) throws IOException
{
//Диаграммы не совпадают.
if (n==null) return getBy(cat, sl, lAss);
return createAss(n0.getBy(n,cat,incl,sl,lAss));
}

//Мощность. Только для Association ass0.
long power (int cat, int incl)throws IOException
{
if (n0==null) return 0;
return n0.power(cat, incl);
}

//Мощность. (Association ass0 и ass).
long power (int cat, int incl, int sl)throws IOException
{
if (n==null) return power(cat, sl);
return n0.power(n, cat, incl, sl);
}

//*** Классы.
//Расширение понятия. Только для Association ass0.
boolean extendClass(boolean b)throws IOException
{
if (n0==null) return false;
if (!n0.extendClass(b)) return false;
if (b) ass0.noteClear(); else ass0.noteSet();
return true;
}

//Расширение понятия. (Association ass0 и ass).
boolean extendClass(boolean b, int cat, int sl) throws IOException
{
if (n==null) return extendClass(b);
if (!n0.extendClass(b, n, cat, sl)) return false;
if (b) ass0.noteClear(); else ass0.noteSet();
return true;
}
}
