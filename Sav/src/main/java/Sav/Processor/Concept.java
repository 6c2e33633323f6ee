/*
 * Holds a concept as a linked Trace chain of marks, with a head Trace whose mark stores the class
 * level. Marks above 31 are notations or connectors (56 space, 57 colon), and marks 0..31 carry
 * 5-bit character or number data. Constructors build the chain from a Trace, a number, a text
 * string or two joined concepts. normal tidies a chain and counts its colons. toString decodes the
 * marks back to text and caches the result in string. analyse splits a class concept at its first
 * and last colon to give name, value, definition and meaning, which the getters compute lazily.
 */
package Sav.Processor;

public class Concept implements Cloneable {

	String string;
	int type;
	/**
	 * -1 means "not a number"; equip and toNumber test number >= 0.
	 */
	int number = -1;

	Trace identifier;

	Trace classDefn; // definition for class
	Trace classMean; // meaning for object
	Trace className; // abstract name of class
	Trace classValue; // value for using in definition
	int classLevel; // 0 for objects, 1 and more for classes

	public Concept () {
		identifier = new Trace (0);
	} // for empty

	public Concept (Trace t) {
		// countClassLevel rewrites the chain it gets (head mark, dropped or inserted marks), so it
		// works on the clone rather than on t.
		identifier = (Trace) t.clone (); // very important!!!
		classLevel = countClassLevel (identifier);
	} // Trace

	public Concept (int init_number) {
		// A negative number throws.
		if (init_number > Integer.MAX_VALUE || init_number < 0) throw new NonRecognizableNumberException ("Need: #0 <= number <= 2147483647");
		number = init_number;
		identifier = new Trace (0);
		identifier.next = new Trace (number, PN.INDEX, PN.GRADE);
		// toString decodes the marks after a 36 five bits at a time as one decimal value.
		identifier.next.mark = 36;
	} // number

	public Concept (String init_string) {
		// Null or empty text gives an empty concept: head mark 0, no marks, string left null.
		if (init_string == null || init_string.equals ("")) {
			identifier = new Trace (0);
			return;
		} // if
		string = init_string;
		char c = init_string.charAt (0);
		int length = init_string.length ();
		if (c == '#') {
			// An invalid number such as "#4a" leaves number at -1 and type 0, so equip tokenizes
			// it as ordinary text.
			number = stringToNumber (init_string);
			if (number >= 0) type = PN.NUMBER;
		} else if (c == '"') {
			if (length > 1) { // add the end quote for all string concept
				// Display text gets a closing quote when missing ("\"abc" shows as "\"abc\"").
				// When the quote is present it is stripped before tokenizing, so both forms encode
				// "\"abc".
				if (init_string.charAt (length - 1) != '"')
					string = init_string + '"';
				else
					init_string = init_string.substring (0, length - 1);
			} // if
			type = PN.STRING;
		} else if (c == '\'') {
			if (length > 1) { // add the end quote for all string concept
				if (init_string.charAt (length - 1) != '\'')
					string = init_string + '\'';
				else
					init_string = init_string.substring (0, length - 1);
			} // if
		} else if (c == '$') {
			int i;
			for (i = 1; i < length; i++) {
				c = init_string.charAt (i);
				// Only ASCII letters may follow '$': "$ab" becomes SPECIFIC, "$a1" keeps type 0,
				// and a lone "$" also passes because the loop ends with i == length.
				if (c < 'A' || (c > 'Z' && c < 'a') || c > 'z') break;
			} // for
			if (i == length) type = PN.SPECIFIC;
		} // if
		equip (init_string);
		classLevel = countClassLevel (identifier);
	} // string
    
    void equip (String init_string) {
        identifier = new Trace (0);
        if (number >= 0) {
            identifier.next = new Trace (number, PN.INDEX, PN.GRADE);
            identifier.next.mark = 36;
        } else {
            Trace t0 = identifier;
            // Each token adds one notation mark of the tokenizer's type, followed by that token's
            // character marks.
            NameTokenizer tokenizer = new NameTokenizer (init_string, type);
            while (tokenizer.hasMoreElements ()) {
                int e = tokenizer.nextType ();
                t0.next = new Trace (e);
                t0 = t0.next;
                int from = tokenizer.tokenBegin; char t;
                switch (e) {
                    case 37: 
                    case 38: 
                    case 39: // one 5-bit mark for each char
                        while (from < tokenizer.tokenEnd) {
                            t = init_string.charAt (from++);
                            // Keeps the low 5 bits, e.g. 'a' (0x61) under 39 gives mark 1, which
                            // toString restores as 0x60|1.
                            t0.next = new Trace (t & 31);
                            t0 = t0.next;
                        } // while chars
                        break;
                    case 44: 
                    case 45: { // chars stored as offset from 0xc0 or 0xe0
                        int nBit;
                        if (e == 45) nBit = 0xe0;
                        else nBit = 0xc0;
                        while (from < tokenizer.tokenEnd) {
                            t = init_string.charAt (from++);
                            // E.g. 0xE9 under 45 is stored as 9.
                            int bit = t - nBit;
                            t0.next = new Trace (bit);
                            t0 = t0.next;
                        } // while chars
                    } break;
                    case 40: 
                    case 41:
                    case 42: 
                    case 43: // chars split into several 5-bit marks
                        while (from < tokenizer.tokenEnd) {
                            t = init_string.charAt (from++);
                            switch (e) {
                                // Cases fall through on purpose: 43 emits four marks, 42 three, 41
                                // two and 40 one, high bits first. E.g. 0x3A9 under 41 gives 29
                                // then 9.
                                case 43:
                                    t0.next = new Trace ((t >> 15) & 31);
                                    t0 = t0.next;
                                case 42:
                                    t0.next = new Trace ((t >> 10) & 31);
                                    t0 = t0.next;
                                case 41:
                                    t0.next = new Trace ((t >> 5) & 31);
                                    t0 = t0.next;
                                case 40: 
                                    t0.next = new Trace (t & 31);
                                    t0 = t0.next;
                            } // switch
                        } // while chars
                        break;
                    // Other token types add no character marks.
                    default: 
                } // switch
            } // while
        } // if
    } // equip

	public String toString () {
		return toString (identifier);
	} // toString ()

	String toString (Trace identifier) {
		if (string != null) return string;
        // An empty chain caches "" so later calls return at once.
        if (identifier.next == null) return string = "";
		// The first pass sizes the buffer: a number takes room for MAX_NUMBER_LENGTH digits plus
		// '#', and every other mark takes one slot. A 35 or 37 takes an extra slot for a closing
		// quote.
		int length = 0; // recompute length of concept (!)
		Trace t = identifier.next;
		while (t != null) { // for each mark
			if (t.mark == PN.NUMBER) { // number
				while (t.next != null && t.next.mark <= 31) t = t.next; // skip the number
				length += PN.MAX_NUMBER_LENGTH + 1; // 1 - for #
			} else {
				length++;
				if (t.mark == 35 || t.mark == 37) length++; // " or ' instead of any mark
			} // if
			t = t.next;
		} // while
		char[] result = new char [length];
		length = 0; // return on remembering real length of concept
		// Data marks with no notation before them decode as in notation 39.
		int lastBit = 39;
		boolean quoteString = false;
		boolean quoteName = false;
		t = identifier.next;
		while (t != null) { // for each mark
			if (t.mark > 31) { // not bit
				int mark = t.mark;
				if (mark >= 56) { // conection or clarification mark
					// A connector ends any open quote before writing ':' or ' ' and resets
					// decoding to notation 39.
					if (quoteString) {
						result [length++] = '"';
						quoteString = false;
					} else if (quoteName) {
						result [length++] = '\'';
						quoteName = false;
					} // if
					if (mark == 57) { // mark for clarification
						result [length++] = ':'; 
					} else if (mark == 56) {
						result [length++] = ' '; 
					} // if
					lastBit = 39;
				} else { // notation mark
					if (mark == PN.STRING) {
						result [length++] = '"';
						quoteString = true;
					} else if (mark == PN.NUMBER) {
						result [length++] = '#';
                    } else if (mark == PN.SPECIFIC) {
                        result [length++] = '$';
					} // if
					lastBit = mark;
				} // if
			} else { // bit (mark <= 31)
				switch (lastBit) {
					case 36: { // number: 5 bits per mark
						// Joins all following data marks, e.g. marks 1,10 give (1<<5)|10 = 42.
						int value = t.mark;
						while (t.next != null && t.next.mark <= 31) {
							t = t.next;
							value = value << 5 | t.mark;
						} // while
						String s = Integer.toString (value);
						int digits = s.length ();
						s.getChars (0, digits, result, length);
						length += digits;
					} break;
					// Mark 7 gives '\'' (0x27). Outside a quoted string this opens a name quote,
					// which a later connector or the end closes.
					case 37: result [length] = (char) (0x20 | t.mark); if (result [length++] == '\'' && !quoteString) quoteName = true; break;
					case 38: result [length++] = (char) (0x40 | t.mark); break;
					case 39: result [length++] = (char) (0x60 | t.mark); break;
					case 44: result [length++] = (char) (t.mark + 0xc0); break;
					case 45: result [length++] = (char) (t.mark + 0xe0); break;
					// Falls through, ORing each further mark into the same char, which starts at
					// zero in the new array; t advances so the inner marks are consumed here.
					case 43: result [length] |= (char) (t.mark << 15); t = t.next; 
					case 42: result [length] |= (char) (t.mark << 10); t = t.next; 
					case 41: result [length] |= (char) (t.mark << 5); t = t.next; 
					case 40: 
                        result [length] |= (char) t.mark; length++;
				} // switch
			} // if
			t = t.next;
		} // while
		// A quote still open at the end of the chain is closed.
		if (quoteString) {
			result [length++] = '"';
		} else if (quoteName) {
			result [length++] = '\'';
		} // if
		string = String.valueOf (result, 0, length);
		return string;
	} // toString ()
    
    /**
     * Returns the level that normal leaves in the head mark.
     */
    static int countClassLevel (Trace identifier) {
        normal (identifier);
        return identifier.mark;
    } // countClassLevel ()
    
    static void normal (Trace it) {
        int level = 0;
        // A non-negative head mark counts as an already computed level and is left unchanged.
        if (it.mark >= 0) return;
        Trace op = it;
        Trace n = op.next;
		int lastMark = -1;
		while (n != null) {
			// lastMark holds only the notation in force, so a notation that repeats it is dropped
			// even after data marks: 39,1,39,2 becomes 39,1,2.
			if (n.mark == lastMark) { // two equal marks
                op.next = n.next;
			} else {
                op = n;
                if (n.mark > 31) { // not bit marks
                    if (n.mark < 56) {
                        lastMark = n.mark;
                    } else { // [56,60) connection or clarification mark
                        // Each colon raises the level. A connector at the end stops the walk, and
                        // the level is still written.
                        if (n.mark == 57) level++; // else - action not need
                        if (n.next == null) break; // last clarification
                        // Data marks right after a connector get an explicit 39 first: 39,1,57,2
                        // becomes 39,1,57,39,2 at level 1.
                        if (n.next.mark <= 31) { // bits follow directly: insert notation mark
                            Trace tn = n.next;
                            lastMark = 39;
                            op.next = new Trace (lastMark);
                            op = op.next;
                            op.next = tn;
                        } else {
                            // Resetting lastMark means the next notation is always kept.
                            lastMark = -1;
                        } // if next.mark
                    } // if - connection or clarification?
                } // if
			} // if
			n = op.next;
		} // while
		it.mark = level;
    } // normal ()
    
	public boolean equals (Concept kon) {
		return identifier.equals (kon.identifier);
	} // equals

	public int toNumber () {
		if (number >= 0) return number;
		Trace t = identifier.next;
		// Only a chain starting with PN.NUMBER is read as an integer; anything else gives -1.
		if (t != null && t.mark == PN.NUMBER) return t.toInteger (PN.INDEX, PN.GRADE);
		return -1;
	} // toNumber

	public boolean isNumber () {
		return (identifier.next != null && identifier.next.mark == PN.NUMBER);
	} // isNumber

	public boolean isString () {
		return (identifier.next != null && identifier.next.mark == PN.STRING);
	} // isString

	public boolean isQuote () {
		Trace tFirst = identifier.next;
		if (tFirst == null) return (false);
		// True only when the first two marks are 37 then 39.
		if (tFirst.mark != 37) return (false);
		tFirst = tFirst.next;
		if (tFirst == null) return (false);
		if (tFirst.mark != 39) return (false);
		return (true);
	} // isQuote
    
	public boolean isSpecific () {
		return (identifier.next != null && identifier.next.mark == PN.SPECIFIC);
	} // isSpecific

	public boolean isNone () {
		return (identifier.next == null);
	} // isNone
    
    //-----------------------------------------------------------------------
    
    public Concept getName () {
        // A concept with no colon level is its own name and meaning and has no value or
        // definition; the others are computed once by analyse, then wrapped.
        if (classLevel == 0) return (this); // concept clear class
        if (className == null) analyse ();
        return (new Concept (className));
    } // getName
    
    public Concept getValue () {
        if (classLevel == 0) return (null); // not a class
        if (classValue == null) analyse ();
        return (new Concept (classValue));
    } // getValue
    
    public Concept getMean () {
        if (classLevel == 0) return (this); // concept clear class
        if (classMean == null) analyse ();
        return (new Concept (classMean));
    } // getMean

    public Concept getDefn () {
        if (classLevel == 0) return (null); // not a class
        if (classDefn == null) analyse ();
        return (new Concept (classDefn));
    } // getDefn

    void analyse () {
        if (classLevel == 0) {
            classMean = identifier; 
            className = identifier;
            return;
        } // concept clear class
        int level = 0;
        Trace t1 = identifier;
        while (t1.next != null) { // for all concept
            // For "a:b:c" (marks 39,1,57,39,2,57,39,3, classLevel 2): at the first colon className
            // becomes "a" and classValue becomes the rest from that colon on.
            if (t1.next.mark == 57) { // find clarification mark from attributes
                level++;
                if (level == 1) { // find first :
                    Trace t2 = t1.next;
                    // The chain is cut for the insert and relinked right after, so identifier ends
                    // up whole.
                    t1.next = null;
                    className = new Trace (0);
                    className.insert (identifier);
                    classValue = new Trace ();
                    classValue.insert (t2);
                    t1.next = t2;
                } // if
                // Stops at the classLevel-th colon, leaving t1 just before it.
                if (level == classLevel) break; // looking for final
            } // if
            t1 = t1.next;            
        } // while attributes

        Trace t2 = t1.next;
        t1.next = null;
        // For "a:b:c" the definition is "a:b" with head mark one level lower, and the meaning is
        // "c", whose marks are linked to the identifier's rather than inserted.
        classDefn = new Trace (identifier.mark - 1);
        classDefn.insert (identifier);
        t1.next = t2;
        t1 = t1.next;
        classMean = new Trace (0);
        classMean.next = t1.next;
    } // analyse

	public Concept (Concept k1, int sym, Concept k2) {
        String connect = null;
        switch (sym) {
            case 57: connect = ":"; break;
            case 56: connect = " "; break;
            // Only a space (56) or colon (57) joins two concepts.
            default: throw new NonRecognizableConnectException ();
        } // switch
		// Text is cached only when both parts have cached text; otherwise toString decodes it
		// later.
		if (k1.string != null && k2.string != null) string = String.valueOf (new StringBuffer (k1.string).append (connect).append (k2.string));
		// Chain layout: head with the sum of both levels, then k1's marks, the connector, then
		// k2's marks.
		identifier = new Trace (k1.identifier.mark + k2.identifier.mark); // prepare common :-)
		classLevel = k1.classLevel + k2.classLevel; // class can contain class
		Trace t = identifier.insert (k1.identifier);
		t.next = new Trace (sym);
		t.next.insert (k2.identifier);
        if (sym != 57) return; // return clear concept (do not analys classing :-)
        //=============================================
        identifier.mark++; // +1 for level of class
        classLevel++;
        // The name/value split is cached here only when the raised head mark is 0; otherwise
        // analyse computes it on demand.
        if (identifier.mark == 0) { // first level of analyse
            className = identifier;
            classValue = k2.identifier;
        } // if
        // When k2 is plain, k2 is the meaning and k1 the definition, e.g. "a" ":" "b" gives
        // meaning "b" and definition "a".
        if (k2.identifier.mark == 0) { // first level  of analyse
            classMean = k2.identifier;
            classDefn = k1.identifier;
        } // if
	} // constructor with concepts
    
    /**
     * Return notation of concept.
     *  
     * @return notation of concept (mark > 31) or -1
     */
    public int getNotation () {
        return (getNotation (0));
    } // getNotation
    
    /**
     * Return notation on i-position of concept.
     *  
     * @param position position of the mark in the concept
     *  
     * @return notation of concept on position (mark > 31) or -1
     */
    public int getNotation (int position) {
        int notation = -1;
        int j = 0;
        Trace tj = identifier.next;
        while (tj != null) {
            // Keeps the last notation seen up to position, e.g. marks 39,1,2 at position 2 give
            // 39; a position past the end gives -1.
            if (tj.mark > 31) notation = tj.mark;
            if (j++ == position) return (notation);
            tj = tj.next;
        } // while
        return (-1);
    } // getNotation
    
    public char getFirstChar () {
        Trace t0 = identifier.next;
        if (t0 == null) return (0);
        int notation = t0.mark;
        if (notation == PN.SPECIFIC) return ('$');
        if (notation == PN.STRING) return ('"');
        if (notation == PN.NUMBER) return ('#');
        if (notation == 57) return (':');
        // Builds a chain of the notation plus one character's data marks: four for 43, three for
        // 42, two for 41, and one otherwise. Decoding it yields the first character when no text
        // is cached.
        Trace stem = new Trace (0);
        Trace t = stem;
        t.next = new Trace (notation);
        t = t.next;
        t0 = t0.next;
        t.next = new Trace (t0.mark);
        t = t.next;
        switch (notation) {
            case 43:
                t0 = t0.next;
                t.next = new Trace (t0.mark);
                t = t.next;
            case 42:
                t0 = t0.next;
                t.next = new Trace (t0.mark);
                t = t.next;
            case 41:
                t0 = t0.next;
                t.next = new Trace (t0.mark);
                t = t.next;
            case 40: 
                break;               
        } // switch
        if (string == null) return (new Concept (stem).toString ().charAt (0));
        return (string.charAt (0));        
    } // getFirstChar

	//------------------------------------------------------- tools
	public static int stringToNumber (String s) {
		int num = s.length ();
        if (num == 0) return (-1);
        // Accepts '#' followed only by digits, e.g. "#42" gives 42; "#", "#4a", too many digits or
        // values above Integer.MAX_VALUE give -1.
        if (s.charAt (0) != '#' || num <= 1) return (-1);
        for (int i = 1; i < num; i++) {
            char t = s.charAt (i);
            if (t < '0' || t > '9') return (-1); 
        } // for
        if (num > PN.MAX_NUMBER_LENGTH + 1) return (-1); 
        long value = Long.parseLong (s.substring (1));
        if (value > Integer.MAX_VALUE) return (-1); 
		return ((int) value);
	} // stringToNumber

	public static boolean isNumber (String s) {
        int num = s.length ();
        if (num == 0) return (false);
        // Applies the same checks as stringToNumber but returns a boolean.
        if (s.charAt (0) != '#' || num <= 1) return (false);
        for (int i = 1; i < num; i++) {
            char t = s.charAt (i);
            if (t < '0' || t > '9') return (false); 
        } // for
        if (num > PN.MAX_NUMBER_LENGTH + 1) return (false); 
        long value = Long.parseLong (s.substring (1));
        if (value > Integer.MAX_VALUE) return (false); 
		return (true);
	} // isNumber

	public static boolean isSpecific (String s) {
        int num = s.length ();
        if (num == 0) return (false);
        // Needs '$' plus at least one character, and every character after it must be an ASCII
        // letter.
        if (s.charAt (0) != '$' || num == 1) return (false);
        for (int i = 1; i < num; i++) {
            char t = s.charAt (i);
            if (t < 'A' || (t > 'Z' && t < 'a') || t > 'z') return (false); 
        } // for
		return (true);
	} // isSpecific

	public String toIdString () {
		StringBuffer sb = new StringBuffer ();
		Trace t = identifier.next;
		while (t != null) {
			// Lists the raw marks after the head, e.g. "39:1:2".
			sb.append (t.mark);
			if (t.next != null) sb.append (":");
			t = t.next;
		} // while
		return (sb.toString ());
	} // toIdString

} // Concept
