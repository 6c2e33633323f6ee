/*
 * Doubly linked list with a movable cursor, where each element holds an object and a chain of
 * integer types (Trace). current is the cursor, and initiate marks the position before the first
 * element, so getNext then returns first. add appends without moving the cursor, and insert places
 * an element before the cursor, or at the head when there is none. update, remove and the type
 * accessors act on the cursor element. size is kept by hand in every mutator and is relied on by
 * toArray.
 */
package Sav.Processor;

public class PList {

	class Element {

		Element back, next;
		Object object;
		Trace types;

		Element(int type, Object object) {
			this.object=object; types=new Trace(type);
		}

		Element(Trace types, Object object) {
			this.object=object; this.types=types;
		}

	}

	Element current, first, last;

	boolean initiate;

	int commonType;
	int size;

	public PList() {

	}

//	INSERT

	public PList add(Object object) {
		return add(0, object);
	}

	public PList add(int type, Object object) {
		Element element=new Element(type, object);

		if(last==null) first=element;
		else {
			element.back=last;
			last.next=element;
		}

		last=element;
		size++;

		return this;
	}

	public PList add(Trace types, Object object) {
		Element element=new Element(types, object);

		if(last==null) first=element;
		else {
			element.back=last;
			last.next=element;
		}

		last=element;
		size++;

		return this;
	}

	public PList insert(Object object) {
		return insert(0, object);
	}

	public PList insert(int type, Object object) {
		Element element=new Element(type, object);

		// Neither branch moves the cursor: with no cursor the element becomes the head, otherwise
		// it is linked just before the cursor.
		if(current==null) {
			element.next=first;
			if(first!=null) first.back=element;
			else last=element;
			first=element;
			size++;
		} else {
			if(current==first) first=element;
			else {
				element.back=current.back;
				element.back.next=element;
			}
			element.next=current;
			current.back=element;
			size++;
		}

		return this;
	}

	public PList insert(Trace types, Object object) {
		Element element=new Element(types, object);

		if(current==null) {
			element.next=first;
			if(first!=null) first.back=element;
			else last=element;
			first=element;
			size++;
		} else {
			if(current==first) first=element;
			else {
				element.back=current.back;
				element.back.next=element;
			}
			element.next=current;
			current.back=element;
			size++;
		}

		return this;
	}

	public PList update(Object object) {
		if(current!=null) current.object=object;
		return this;
	}

	public PList update(int type, Object object) {
		if(current!=null) {
			current.object=object;
			current.types=new Trace(type);
		}
		return this;
	}

	public PList update(Trace types, Object object) {
		if(current!=null) {
			current.object=object;
			current.types=types;
		}
		return this;
	}

	public PList remove() {
		if(current==null) return this;

		// Removal moves the cursor to the previous element, but removing the head leaves no cursor
		// and sets initiate. For A B C with the cursor at B, the cursor ends at A; with the cursor
		// at A, getNext next yields B.
		if(first==last) {
			current=last=first=null;
		} else if(current==first) {
			if((first=current.next)!=null) first.back=null;
			current=null;
			initiate=true;
		} else if(current==last) {
			current=last.back;
			current.next=null;
			last=current;
		} else {
			current.back.next=current.next;
			current.next.back=current.back;
			current=current.back;
		}

		size--;
		return this;
	}

// QUERY

	public boolean hasNext() {
		// True when the cursor has a successor, or when positioned before a non-empty list.
		return (current!=null && current.next!=null) || (initiate && first!=null);
	}

	public boolean hasBack() {
		return (current!=null && current.back!=null);
	}

	public boolean hasCurrent() {
		return (current!=null);
	}

// DETAIL

	public Object getFirst() {
		initiate=false;
		current=first;
		if(current==null) return null;
		return current.object;
	}

	public Object getLast() {
		initiate=false;
		current=last;
		if(current==null) return null;
		return current.object;
	}

	public Object getNext() {
		if(current!=null) current=current.next;
		else if(initiate) {
			current=first;
			initiate=false;
		}

		if(current==null) return null;
		return current.object;
	}

	/**
	 * Stepping back from the head leaves no cursor and sets initiate, so getNext returns the head
	 * again.
	 */
	public Object getBack() {
		if(current!=null) {
			if((current=current.back)!=null) return current.object;
			initiate=true;
		}

		return null;
	}

	public Object getCurrent() {
		if(current==null) return null;
		return current.object;
	}

	/**
	 * Overwrites this list's elements from its cursor on with the other list's, pair by pair,
	 * advancing both cursors until either runs out.
	 */
	public PList update(PList list) {

		while(hasCurrent() && list.hasCurrent()) {
			update(list.getTypes(),list.getCurrent()); getNext(); list.getNext();
		}

		return this;
	}

	/**
	 * Each element goes before this list's cursor, so order is kept (A then B before C gives A B
	 * C). With no cursor, each goes to the head and they end up reversed. The source cursor is
	 * left past its end.
	 */
	public PList insert(PList list) {
		if(!list.hasCurrent()) return this;

		while(list.hasCurrent()) {
			insert(list.getTypes(),list.getCurrent()); list.getNext();
		}

		return this;
	}

	public PList addList(PList list) {

		while(list.hasCurrent()) {
			add(list.getTypes(),list.getCurrent()); list.getNext();
		}

		return this;
	}

	public PList removeAll() {
		current=first=last=null;
		size=0;
		return this;
	}

	/**
	 * With initiate set, the whole list counts as after the cursor and is dropped; otherwise the
	 * elements after the cursor are cut off and size is lowered by their count.
	 */
	public PList removeNextAll() {

		if(initiate) {
			first=last=null;
			size=0;
			return this;
		}

		if(current==null) return this;

		size-=sizeNext();

		current.next=null;
		last=current;

		return this;
	}

	public PList removeBackAll() {

		if(current==null) return this;

		size-=sizeBack();

		current.back=null;
		first=current;

		return this;
	}

// FUNCTION

	public boolean isEmpty() {
		if(first==null) return true;
		return false;
	}

	public boolean has() {
		return !isEmpty();
	}

	public boolean hasOne() {
		if(first==null) return false;
		if(first==last) return true;
		return false;
	}

	public void init() {
		current=null;
		initiate=true;
	}

	/**
	 * Copies the chain with cloned type traces but the same objects, and puts the clone's cursor
	 * on the element at the same position.
	 */
	public Object clone() {
		Element element;
		PList clone=new PList();

		clone.initiate=initiate;

		if(current!=null) {
			element=first;
			while(element!=current) {
				clone.add((Trace)element.types.clone(), element.object);
				element=element.next;
			}
			clone.add((Trace)element.types.clone(), element.object);
			clone.current=clone.last;
		} else {
			if(first==null) return clone;
			element=first;
			clone.add((Trace)element.types.clone(), element.object);
		}

		element=element.next;
		while(element!=null) {
			clone.add((Trace)element.types.clone(), element.object);
			element=element.next;
		}

		return clone;
	}

	/**
	 * Copies only the elements after the cursor, or all of them when positioned before the first;
	 * unlike clone it shares the Trace instances.
	 */
	public PList cloneNext() {
		Element element;
		PList clone=new PList();

		clone.initiate=initiate;

		if(!(current!=null || initiate)) return clone;
		if(current!=null) element=current.next;
		else element=first;

		while(element!=null) {
			clone.add(element.types, element.object);
			element=element.next;
		}

		return clone;
	}

// PROPERTY

	public int getType() {
		if(current==null) return 0;
		return current.types.mark;
	}

	public void setType(int type) {
		if(current==null) return;
		current.types.mark=type;
	}

	public Trace getTypes() {
		if(current==null) return null;
		return current.types;
	}

	public void setTypes(Trace types) {
		if(current==null) return;
		current.types=types;
	}

	public int getType(int index) {
		if(current==null || index<0) return 0;
		Trace type=current.types;
		// Follows index links down the type chain of the cursor element; index 0 is the first
		// type.
		for(int i=0; i<index && type!=null; type=type.next, i++);
		return type.mark;
	}

	public void setType(int index, int value) {
		if(current==null || index<0) return;
		Trace type=current.types;
		for(int i=0; i<index && type!=null; type=type.next, i++);
		type.mark=value;
	}

	public int size() {
		return size;
	}

	public int sizeNext() {
		int k=0;

		if(current==null) return k;
		Element element=current.next;

		while(element!=null) {k++; element=element.next;}

		return k;
	}

	public int sizeBack() {
		int k=0;

		if(current==null) return k;
		Element element=current.back;
		while(element!=null) {k++; element=element.back;}

		return k;
	}

	public Object[] toArray() {
		// Fills from first by following next size times, so size must match the chain length.
		Object[]array=new Object[size];
		if(size==0) return array;
		Element element=first;

		for(int i=0; i<size; i++) {
			array[i]=element.object;
			element=element.next;
		}

		return array;
	}

}
