/*
 * Maps string keys to Association objects, each holding a multi-value entry, and sends the storage
 * calls (save, store, regain, open, close) to every entry in turn. set replaces an entry's values,
 * creating the entry on first use. get copies them out into a String array in the association's
 * own order. restore keeps only keys that the given PromptAssociation still holds and deletes the
 * rest.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.PN;
import Sav.Processor.PromptAssociation;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class MulHash implements Lexis
	{Hashtable h;
	MulHash()
		{h = new Hashtable();}

	void save()
		throws IOException
		{Enumeration en = h.elements();
		while(en.hasMoreElements())
		((Association)en.nextElement()).save();}

	void store()
		throws IOException
		{Enumeration en = h.elements();
		while(en.hasMoreElements())
		((Association)en.nextElement()).store();}

	void restore(PromptAssociation ro)
		throws IOException
		{if(h.isEmpty())
		return;
		// ro is repositioned through these three con calls before each key is tested with has.
		ro.con(PN.INSTANCE);
		ro.con(new Concept(-MULTITUDE));
		ro.con(PN.INSTANCE);
		String name;
		for(Enumeration en = h.keys(); en.hasMoreElements();)
		if(!ro.has(name = (String)en.nextElement()))
		{((Association)h.get(name)).delete();
		h.remove(name);}}

	void regain()
		{Enumeration en = h.elements();
		while(en.hasMoreElements())
		((Association)en.nextElement()).regain();}

	void clear()
		throws IOException
		{Enumeration en = h.elements();
		while(en.hasMoreElements())
		((Association)en.nextElement()).delete();
		h.clear();}

	void open()
		throws IOException
		{Enumeration en = h.elements();
		while(en.hasMoreElements())
		((Association)en.nextElement()).open();}

	void close()
		throws IOException
		{Enumeration en = h.elements();
		while(en.hasMoreElements())
		((Association)en.nextElement()).close();}

	void set(String key, String value)
		throws IOException
		{Association ro = (Association)h.get(key);
		if(ro == null)
		{ro = new Association();
		h.put(key, ro);}
		else
		ro.clear();
		ro.set(value);}

	void set(String key, String values[])
		throws IOException
		{Association ro = (Association)h.get(key);
		if(ro == null)
		{ro = new Association();
		h.put(key, ro);}
		else
		ro.clear();
		for(int i = 0; i < values.length; i++)
		ro.set(values[i]);}

	String[] get(String key)
		throws IOException
		{Association ro = (Association)h.get(key);
		if(ro == null)
		return null;
		// The count comes from power(PN.INSTANCE), and the loop walks exactly that many values
		// with getFirst and getNext.
		int count = (int)ro.power(PN.INSTANCE);
		String a[] = new String[count];
		Concept zo = ro.getFirst(PN.INSTANCE);
		for(int i = 0; i < count; i++)
		{a[i] = zo.toString();
		zo = ro.getNext(PN.INSTANCE);}
		return a;}

	/**
	 * Clearing empties the entry but leaves its key in the table, unlike clear().
	 */
	void clear(String key)
		throws IOException
		{Association ro = (Association)h.get(key);
		if(ro == null)
		return;
		else
		ro.clear();}

	/**
	 * A missing key reads as size 0, whereas get returns null for it.
	 */
	int size(String key)
		throws IOException
		{Association ro = (Association)h.get(key);
		if(ro == null)
		return 0;
		else
		return (int)ro.power();}
	}
