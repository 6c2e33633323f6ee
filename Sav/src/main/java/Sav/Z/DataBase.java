/*
 * Keeps one Association as the session's base and answers the select, insert and delete requests
 * of statements on names, classes, relations, identities and attribute tables. The base is shared
 * by every method, so each chain of con calls is followed by regain before the method moves on,
 * and new lookups need the same pairing. Changes go through base.set and setConnect, and removals
 * through clear and clearConnect. A null path gives a base built without a file at construction.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.PList;
import Sav.Processor.PN;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * A base of the session: the .ass file behind an Association, with the
 * selections and descriptions the statements make on it.
 * A name n is the concept n; a:b is b as an instance of a (a 57 b);
 * a relation of x is the value v under the connect 59 of x (x 59 v);
 * x = y is the connect 61 (x 61 y). The results are new Associations
 * holding the whole paths of the concepts found.
 */
class DataBase implements Lexis {

    /**
     * Fixed concepts of the bookkeeping classes: $Content and $Attribute hold registered table
     * attributes, and $User and $Password hold the accounts that login checks.
     */
    static final Concept CONTENT = new Concept("$Content"), ATTRIBUTE = new Concept("$Attribute"),
            USER = new Concept("$User"), PASSWORD = new Concept("$Password");

    String path;
    boolean modify, held;
    Association base, def;

    /**
     * With a null path the base exists at once and open does nothing; with a path it is made only
     * when open runs.
     */
    DataBase(String path, boolean modify) {
        this.path = path;
        this.modify = modify;
        if (path == null) {
            base = new Association();
        }
    }

    void open() throws IOException {
        if (base == null) {
            base = new Association(path, modify);
        }
    }

    void close() throws IOException {
        // A base without a path is never closed or dropped here, so its contents survive a close
        // and reopen.
        if (base != null && path != null) {
            base.close();
            base = null;
        }
    }

    void delete() throws IOException {
        // A base without a path is replaced by an empty one; a file base is removed from disk and
        // left null until open runs.
        close();
        if (path == null) {
            base = new Association();
        } else {
            new File(path).delete();
        }
    }

    boolean isModifiable() {
        return modify;
    }

    Association getBase() {
        return base;
    }

    void store() throws IOException {
        // The base must be open; for a closed file base it is null.
        base.store();
    }

    //paths
    static Concept path(Concept a, Concept b) {
        // A null class means the top level, so path(null, b) is b; otherwise it is a 57 b, e.g.
        // path(USER, u) is $User:u.
        return a == null ? b : new Concept(a, 57, b);
    }

    static Concept[] concepts(Association a) throws IOException {
        // Every concept under connect 57 of a, in iteration order; an empty association gives an
        // empty array.
        Vector v = new Vector();
        for (Concept c = a.getFirst(57); c != null; c = a.getNext(57)) {
            v.add(c);
        }
        return (Concept[]) v.toArray(new Concept[0]);
    }

    //the classes a request stands for; null is the top of the base
    static Concept[] contexts(Association request) throws IOException {
        // Both null and PN.aNull mean the top; returning one null entry rather than none makes
        // callers loop once at top level.
        if (request == null || request == PN.aNull) {
            return new Concept[] {null};
        }
        return concepts(request);
    }

    //the names in the classes, or at the top for null
    Concept[] names(Concept[] classes) throws IOException {
        // For each class, lists the 56 concepts under its 57 connect, prefixed by the class; for
        // example, class a holding x and y yields a:x and a:y. regain runs for every class, null
        // included.
        Vector v = new Vector();
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] != null) {
                base.con(classes[i]).con(57);
            }
            for (Concept n = base.getFirst(56); n != null; n = base.getNext(56)) {
                v.add(path(classes[i], n));
            }
            base.regain();
        }
        return (Concept[]) v.toArray(new Concept[0]);
    }

    //the concepts themselves, or their instances for the sense 57
    Concept[] candidates(Association subject) throws IOException {
        Concept[] s = concepts(subject);
        // Sense1 57 asks for the instances of the subject's concepts instead of the concepts
        // themselves.
        return subject.getSense1() == 57 ? names(s) : s;
    }

    //c is a name or a class
    boolean exists(Concept c) throws IOException {
        base.con(c);
        boolean b = base.hasConcept(56);
        base.regain();
        return b;
    }

    //c has the value under its connect; null: any value
    boolean has(Concept c, int mark, Concept value) throws IOException {
        base.con(c).con(mark);
        // A null value only asks whether anything is under the connect.
        boolean b = value == null ? base.has() : base.con(value).hasConcept(56);
        base.regain();
        return b;
    }

    //s has the relation a (null: any); a:, the instances of a; a() :, s among the relations of a
    boolean related(Concept s, Association a) throws IOException {
        if (a == null) {
            return has(s, 59, null);
        }
        Concept[] v = concepts(a);
        for (int i = 0; i < v.length; i++) {
            // Sense 121 reverses the test, asking whether the value v relates to s; sense1 57 asks
            // whether s's value v has instances; otherwise s must relate to v. One match is
            // enough.
            if (a.getSense() == 121 ? has(v[i], 59, s)
                    : a.getSense1() == 57 ? hasInstances(s, v[i]) : has(s, 59, v[i])) {
                return true;
            }
        }
        return false;
    }

    boolean hasInstances(Concept s, Concept v) throws IOException {
        // Follows s, its 59 connect and the value v, then checks for a 57 connect there.
        base.con(s).con(59).con(v);
        boolean b = base.hasConnect(57);
        base.regain();
        return b;
    }

    Concept newNumber(Concept c) throws IOException {
        if (c != null) {
            // Inside the class (or at the top for null), the last concept after see(PN.NUMBER)
            // plus one gives the new number, so 7 gives 8; when none is found, numbering starts at
            // 1.
            base.con(c).con(57);
        }
        base.see(PN.NUMBER);
        Concept last = base.getLast(56);
        base.regain();
        return path(c, new Concept(last == null ? 1 : last.toNumber() + 1));
    }

    static Concept unquote(Concept c) {
        // Drops the first and last characters whenever the first is a quote, so "bob" gives bob; a
        // null concept is read as an empty string.
        String s = c == null ? "" : c.toString();
        if (s.length() > 1 && s.charAt(0) == '"') {
            s = s.substring(1, s.length() - 1);
        }
        return new Concept(s);
    }

    //login: a base without accounts lets everybody in
    int login(Concept service, Concept password, Concept user) throws IOException {
        if (!exists(USER)) {
            return 1;
        }
        // An account is $User:name related by 59 to $Password:password, both unquoted first; -1
        // means rejected.
        Concept u = path(USER, unquote(user));
        if (exists(u) && has(u, 59, path(PASSWORD, unquote(password)))) {
            return 1;
        }
        return -1;
    }

    //the concepts r:v for r in the request and v given, found or made
    Association paths(Association request, Concept[] v, boolean insert) throws IOException {
        Association a = new Association();
        Concept[] r = contexts(request);
        for (int i = 0; i < r.length; i++) {
            for (int j = 0; j < v.length; j++) {
                // Crosses every class with every value, so classes a and b with value x give a:x
                // and b:x.
                Concept p = path(r[i], v[j]);
                // Insert creates each path; select keeps only paths already present, so its result
                // may be empty.
                if (insert) {
                    base.set(p);
                } else if (!exists(p)) {
                    continue;
                }
                a.set(p);
            }
        }
        return a;
    }

    //names
    Association selectName(Association request, Concept c) throws IOException {
        return paths(request, new Concept[] {c}, false);
    }

    Association insertName(Association request, Concept c) throws IOException {
        return paths(request, new Concept[] {c}, true);
    }

    //a compound name, or the names beginning with it before '*'
    Association selectName(Association request, PList list) throws IOException {
        Concept c = null;
        // Parts are joined with connect 56; at an ELLIPSIS entry, the names whose leaf starts with
        // the text built so far are returned, and any later parts are ignored.
        for (Expression e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext()) {
            if (e.index == ELLIPSIS) {
                String prefix = c == null ? "" : c.toString();
                Association a = new Association();
                Concept[] n = names(contexts(request));
                for (int i = 0; i < n.length; i++) {
                    // leaf drops the class prefix, so the prefix is matched against the bare name.
                    if (leaf(n[i]).startsWith(prefix)) {
                        a.set(n[i]);
                    }
                }
                return a;
            }
            c = c == null ? e.cnc : new Concept(c, 56, e.cnc);
        }
        return selectName(request, c);
    }

    Association insertName(Association request, PList list) throws IOException {
        Concept c = null;
        for (Expression e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext()) {
            c = c == null ? e.cnc : new Concept(c, 56, e.cnc);
        }
        return insertName(request, c);
    }

    Association selectNames(Association request) throws IOException {
        Association a = new Association();
        // All names directly in the request's classes, or at the top level.
        Concept[] n = names(contexts(request));
        for (int i = 0; i < n.length; i++) {
            a.set(n[i]);
        }
        return a;
    }

    //*: the classes, :* the instances, :*: the instances that are classes
    Association selectNames(Association a, Association b) throws IOException {
        Association names = new Association();
        Concept[] n = names(contexts(null));
        // PN.aNull for a goes one level down, taking the top names as classes; a non-null b keeps
        // only names with something under connect 57.
        if (a == PN.aNull) {
            n = names(n);
        }
        for (int i = 0; i < n.length; i++) {
            if (b == null || has(n[i], 57, null)) {
                names.set(n[i]);
            }
        }
        return names;
    }

    //designations: #n and "string"; no concept stands for every number, or a new one
    Association selectDesignation(Association request, Concept c, boolean lead) throws IOException {
        if (c != null) {
            return selectName(request, c);
        }
        // With no concept given, returns every name in the classes whose leaf is a number.
        Association a = new Association();
        Concept[] n = names(contexts(request));
        for (int i = 0; i < n.length; i++) {
            if (Concept.isNumber(leaf(n[i]))) {
                a.set(n[i]);
            }
        }
        return a;
    }

    Association insertDesignation(Association request, Concept c, boolean lead) throws IOException {
        if (c != null) {
            return insertName(request, c);
        }
        // With no concept given, each class gets a newly numbered name, created in the base.
        Association a = new Association();
        Concept[] r = contexts(request);
        for (int i = 0; i < r.length; i++) {
            Concept p = newNumber(r[i]);
            base.set(p);
            a.set(p);
        }
        return a;
    }

    Association insertDesignation(Association request, PList key) throws IOException {
        // Only the first key expression is used.
        return insertDesignation(request, ((Expression) key.getFirst()).cnc, false);
    }

    //classes
    Association selectClass(Association request, Association values) throws IOException {
        return paths(request, concepts(values), false);
    }

    Association insertClass(Association request, Association values) throws IOException {
        return paths(request, concepts(values), true);
    }

    void deleteClass(Association classes) throws IOException {
        Concept[] c = concepts(classes);
        for (int i = 0; i < c.length; i++) {
            base.con(c[i]);
            base.clear();
            base.regain();
        }
    }

    void deleteClass(Association classes, Association instances) throws IOException {
        Concept[] c = concepts(classes), v = concepts(instances);
        for (int i = 0; i < c.length; i++) {
            for (int j = 0; j < v.length; j++) {
                // Clears the class:instance concept of every pair, so 2 classes and 3 instances
                // clear 6 concepts.
                base.con(path(c[i], v[j]));
                base.clear();
                base.regain();
            }
        }
    }

    Association selectInstance(Association classes) throws IOException {
        Association a = base.getValue(classes);
        base.regain();
        return a;
    }

    //the names of the request between two bounds
    Association selectInterval(Association request, Association from, Association to) throws IOException {
        Association a = new Association();
        // Bounds are inclusive, and a missing bound leaves that side open, so from 3 to 5 keeps 3,
        // 4 and 5.
        String low = bound(from), high = bound(to);
        Concept[] n = names(contexts(request));
        for (int i = 0; i < n.length; i++) {
            String s = leaf(n[i]);
            if ((low == null || compare(s, low) >= 0) && (high == null || compare(s, high) <= 0)) {
                a.set(n[i]);
            }
        }
        return a;
    }

    static String bound(Association a) throws IOException {
        // The leaf of the first 57 concept, or null when there is no association or no concept.
        Concept c = a == null ? null : a.getFirst(57);
        return c == null ? null : leaf(c);
    }

    static String leaf(Concept c) {
        // Text after the last colon, or all of it when there is none, so a:b:c gives c.
        String s = c.toString();
        return s.substring(s.lastIndexOf(':') + 1);
    }

    static int compare(String s1, String s2) {
        // Two numbers compare by the value after their first character, so 9 precedes 10; other
        // strings compare as text, where 10 precedes 9.
        if (Concept.isNumber(s1) && Concept.isNumber(s2)) {
            return Long.compare(Long.parseLong(s1.substring(1)), Long.parseLong(s2.substring(1)));
        }
        return s1.compareTo(s2);
    }

    //relations
    PList selectSchema(Association subject, PList cl, PList failed) throws IOException {
        // Removes from failed the entries whose part some candidate satisfies, skipping null
        // parts; returns null when there are no candidates, else cl itself.
        Concept[] s = candidates(subject);
        // Puts failed's cursor on its first entry so it can advance along with cl.
        failed.getFirst();
        for (Association a = (Association) cl.getFirst(); cl.hasCurrent(); a = (Association) cl.getNext()) {
            if (a == null) {
                continue;
            }
            boolean found = false;
            for (int i = 0; i < s.length && !found; i++) {
                found = related(s[i], a);
            }
            if (found) {
                failed.remove();
            }
            failed.getNext();
        }
        return s.length == 0 ? null : cl;
    }

    Association selectRelation(Association subject, PList schema) throws IOException {
        Association r = new Association();
        Concept[] s = candidates(subject);
        for (int i = 0; i < s.length; i++) {
            boolean all = true;
            // A candidate is kept only if it is related to every part, and the check stops at the
            // first miss; a null part just asks for some relation.
            for (Association a = (Association) schema.getFirst(); schema.hasCurrent() && all;
                    a = (Association) schema.getNext()) {
                all = related(s[i], a);
            }
            if (all) {
                r.set(s[i]);
            }
        }
        return r;
    }

    PList insertSchema(Association subject, PList cl, PList failed) throws IOException {
        // Returns null for an empty subject; otherwise returns the parts that hold concepts, each
        // as a 59 entry and each removed from failed.
        if (!subject.has()) {
            return null;
        }
        PList schema = new PList();
        Expression e = (Expression) failed.getFirst();
        for (Association a = (Association) cl.getFirst(); cl.hasCurrent(); a = (Association) cl.getNext()) {
            if (a == null && (e == null || e.index != NONE)) {
                //an empty schema part described without a value
                continue;
            }
            if (a != null && a.has()) {
                schema.add(59, a);
                failed.remove();
            }
            e = (Expression) failed.getNext();
        }
        return schema;
    }

    //the attributes of the relations, registered as $Content:class($Attribute:attribute)
    void insertContent0(Association subject, PList schema) throws IOException {
        Concept[] s = concepts(subject);
        for (int i = 0; i < s.length; i++) {
            // The pair registered is s's getDefn with the value's getName; a null getDefn on
            // either side skips it.
            if (s[i].getDefn() == null) {
                continue;
            }
            for (Association a = (Association) schema.getFirst(); schema.hasCurrent(); a = (Association) schema.getNext()) {
                Concept[] v = a == null ? new Concept[0] : concepts(a);
                for (int j = 0; j < v.length; j++) {
                    if (v[j].getDefn() != null) {
                        insertContent(s[i].getDefn(), v[j].getName());
                    }
                }
            }
        }
    }

    void insertContent(Concept key, Concept attribute) throws IOException {
        // Makes $Content:key and $Attribute:attribute if needed and links the first to the second
        // by 59; key Book with attribute title gives $Content:Book 59 $Attribute:title.
        Association attr = insertName(insertName(null, ATTRIBUTE), attribute);
        PList l = new PList();
        l.add(59, attr);
        insertRelation(insertName(insertName(null, CONTENT), key), l);
    }

    void insertRelation(Association subject, PList schema) throws IOException {
        Concept[] s = concepts(subject);
        for (int i = 0; i < s.length; i++) {
            for (Association a = (Association) schema.getFirst(); schema.hasCurrent(); a = (Association) schema.getNext()) {
                // Null parts are skipped; each other part is linked to every subject concept by
                // 59.
                if (a != null) {
                    base.con(s[i]);
                    base.setConnect(59, a);
                    base.regain();
                }
            }
        }
    }

    void deleteRelation(Association subject) throws IOException {
        Concept[] s = concepts(subject);
        for (int i = 0; i < s.length; i++) {
            base.con(s[i]);
            // Drops all 59 relations of each subject concept.
            base.clearConnect(59);
            base.regain();
        }
    }

    void deleteRelation(Association subject, PList schema) throws IOException {
        Concept[] s = concepts(subject);
        for (int i = 0; i < s.length; i++) {
            for (Association a = (Association) schema.getFirst(); schema.hasCurrent(); a = (Association) schema.getNext()) {
                // Only parts that hold concepts are removed; null and empty parts are skipped.
                if (a != null && a.has()) {
                    base.con(s[i]);
                    base.clearConnect(59, a);
                    base.regain();
                }
            }
        }
    }

    //the properties of the subject among the attributes asked: its relations, or its table's attributes
    PList selectPropertySchema(Association subject, PList attributes, PList failed) throws IOException {
        PList schema = new PList();
        Concept[] s = concepts(subject);
        failed.getFirst();
        for (Association a = (Association) attributes.getFirst(); attributes.hasCurrent(); a = (Association) attributes.getNext()) {
            Association p = new Association();
            Concept[] v = a == null ? new Concept[0] : concepts(a);
            for (int i = 0; i < s.length; i++) {
                for (int j = 0; j < v.length; j++) {
                    // A value counts if the subject relates to it or if $Content:subject relates
                    // to $Attribute:value; one entry per attribute part, possibly empty, keeps the
                    // result aligned with attributes.
                    if (has(s[i], 59, v[j]) || has(path(CONTENT, s[i]), 59, path(ATTRIBUTE, v[j]))) {
                        p.set(v[j]);
                    }
                }
            }
            schema.add(59, p);
            if (p.has()) {
                failed.remove();
            }
            failed.getNext();
        }
        return schema;
    }

    //identity: x = y
    PList selectSchema(Association a, Association b) throws IOException {
        // Returns a single 61 entry as soon as any concept of a already has that identity, else
        // null.
        Concept[] x = concepts(a);
        for (int i = 0; i < x.length; i++) {
            base.con(x[i]);
            boolean known = base.hasConnect(61, b);
            base.regain();
            if (known) {
                PList l = new PList();
                l.add(61, b);
                return l;
            }
        }
        return null;
    }

    //null when a concept would be its own identity, empty when all is there
    PList insertSchema(Association a, Association b) throws IOException {
        PList l = new PList();
        Concept[] x = concepts(a), y = concepts(b);
        for (int i = 0; i < x.length; i++) {
            for (int j = 0; j < y.length; j++) {
                // A concept present on both sides would be its own identity, so the whole request
                // yields null.
                if (x[i].equals(y[j])) {
                    return null;
                }
            }
            base.con(x[i]);
            if (!base.hasConnect(61, b)) {
                // Adds one entry per concept still lacking the link, so 3 concepts with 1 already
                // linked give 2 entries.
                l.add(61, b);
            }
            base.regain();
        }
        return l;
    }

    void insertIdentity(Association a, Association b) throws IOException {
        Concept[] x = concepts(a);
        for (int i = 0; i < x.length; i++) {
            base.con(x[i]);
            base.setConnect(61, b);
            base.regain();
        }
    }

    void deleteIdentity(Association a, Association b) throws IOException {
        Concept[] x = concepts(a);
        for (int i = 0; i < x.length; i++) {
            base.con(x[i]);
            base.clearConnect(61, b);
            base.regain();
        }
    }

    //the class of x gets the attributes of the class of y
    void insertContentByIdentity(Association a, Association b) throws IOException {
        Concept[] x = concepts(a), y = concepts(b);
        for (int i = 0; i < x.length; i++) {
            for (int j = 0; j < y.length; j++) {
                if (x[i].getDefn() == null || y[j].getDefn() == null) {
                    continue;
                }
                Vector n = new Vector();
                // The attributes under $Content:y's getDefn are gathered into n and the base is
                // regained first, because insertContent itself calls con and regain on the same
                // base.
                base.con(path(CONTENT, y[j].getDefn())).con(59).con(ATTRIBUTE).con(57);
                for (Concept c = base.getFirst(56); c != null; c = base.getNext(56)) {
                    n.add(c);
                }
                base.regain();
                for (int k = 0; k < n.size(); k++) {
                    insertContent(x[i].getDefn(), (Concept) n.get(k));
                }
            }
        }
    }
}
