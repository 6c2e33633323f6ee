/*
 * Keeps one node of a lazily loaded tree whose children sit under marks: the 0x20 bit of a mark
 * picks one of two halves and its low five bits pick one of 32 slots. A node keeps its direct
 * descendants in the half given by nextType, and reaches marks of the other half through the child
 * stored under its notation. Descendants stay packed as bytes until deploy decodes them; the mark,
 * trace and footing methods then read and edit the object tree, and mutators such as clearMark and
 * setConcept call setChange so that the path to the root gets repacked. Saving runs pack first,
 * which sizes each node and decides which descendants get a page of their own; save1, save2 and
 * save3 then write headers, sized entries and page addresses. A power count is kept up the tree by
 * upperPower and lowerPower and packed as a chain under slot 0 of the upper half.
 */
package Sav.Processor;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A Hub tree node holding a single notation. Descendants are kept as objects while deployed
 * and packed into byte blocks (and pages of the hub file) when saved.
 */
class Node implements Cloneable {

    /**
     * parent node, nearer to the root
     */
    Node ancestor;

    /**
     * the notation this node belongs to, taken over from the ancestor for low marks
     */
    int notation;

    /**
     * the index of this node within its ancestor
     */
    int mark;

    /**
     * number of descendants, -1 while they still have to be read from the block
     */
    int count = 0;

    /**
     * the 0x20 bit shared by the indices of the descendants
     */
    int nextType;

    /**
     * valueIndex of the lowest direct entry
     */
    int first;

    /**
     * valueIndex of the highest direct entry
     */
    int last;

    /**
     * If there is one descendant, it is here
     */
    Node descendant;

    /**
     * descendants by index when there is more than one
     */
    Node[] posterity;

    /**
     * contains a value change
     */
    boolean changed;

    /**
     * the hub this node belongs to
     */
    Hub hub;

    /**
     * packed form of this node: position and length within block
     */
    int onset;
    /**
     * Set by pack to the byte count of the packed form, header included; 0 marks packed bytes as
     * stale, which setChange sets and the chain writer in save1 relies on.
     */
    int size;

    /**
     * Either a slice of a page that was read, decoded from onset, or after pack only the header
     * bytes starting at 0; save1 then points it at the page it was written into.
     */
    byte[] block;

    /**
     * page address when the node is stored on its own page, 0 to request a new page,
     * -1 when it is packed into its ancestor's block.
     */
    int address = -1;

    /**
     * count of entries above 57 beneath this node, packed into powerNode when saved
     */
    long power;
    /**
     * Packed node kept in slot 0 of the upper half that carries power as a chain of 5-bit marks;
     * upperPower and lowerPower drop it after restorePower has folded it back into power.
     */
    Node powerNode;


    /**
     * The placeholder mark is overwritten by propagate once the node is attached through setIndex.
     */
    Node() {
        mark = 39;
    }


    /**
     * Marks of 31 or below leave notation at 0 because propagate gives low marks the notation of
     * their ancestor; only higher marks are their own notation.
     */
    Node(int newNotation) {
        mark = newNotation;
        if (newNotation > 31) notation = newNotation;
    }

    /**
     * Root of a hub: mark and notation are both 39, the notation that propagate also gives to
     * marks of 56 and up.
     */
    Node(Hub hub) {
        this.hub = hub;
        notation = 39;
        mark = 39;
    }

    Node(Hub hub, int newMark) {
        this.hub = hub;
        mark = newMark;
        if (newMark > 31) notation = newMark;
    }

    /**
     * Keeps the content packed in newCode from newOnset; count -1 makes the first deploy decode
     * it. A zero size gives an empty node with no block, so deploy returns 0 without reading
     * anything.
     */
    Node(byte[] newCode, int newOnset, int newSize) {
        if (newSize == 0) {
            count = 0;
        } else {
            count = -1;
            size = newSize;
            onset = newOnset;
            block = newCode;
        }
    }

    /* ************************** Tree Management ***************************** */

    /**
     * Deep copy of this node, attached to the given ancestor.
     */
    public Object clone(final Node newAncestor) {
        // Object.clone makes a shallow copy, so block, powerNode and hub stay shared with the
        // source; only descendant and posterity are replaced by copies. A node with count -1
        // copies nothing below, its packed bytes being shared.
        Node newNode = null;
        try {
            newNode = (Node) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (count == 1) {
            newNode.descendant = (Node) descendant.clone(newNode);
        } else if (count > 1) {
            // Slots are copied from first to last by their low five bits; the new array always has
            // 32 slots, like the ones deploy and setIndex create.
            int end = last & 31;
            newNode.posterity = new Node[32];
            for (int i = first & 31; i <= end; i++)
                if (posterity[i] != null) newNode.posterity[i] = (Node) posterity[i].clone(newNode);
        }
        newNode.ancestor = newAncestor;
        return newNode;
    }

    /**
     * Reads the descendants out of the packed block and returns their count.
     */
    int deploy() throws IOException {
        // Returns at once when already decoded; otherwise count is -1. Each branch below sets
        // count, first, last and nextType, with first and last carrying the 0x20 bit, and leaves
        // the new descendants themselves packed.
        int indexSet;
        if (count >= 0) return count;
        Int1 read = new Int1(0);
        int point = onset;
        if (block == null) {
            count = 0;
            return count;
        }
        // The type byte selects the form: 192 and up a page address, 128 and up a slot set, 64 and
        // up a chain, below 64 a single mark.
        int next = block[point++] & 255; // type byte

        // the block only holds the address of a page
        if (next >= 192) {
            // The address is read from onset, not from point, so the type byte is part of the
            // encoded address. When the page file is not yet bound it is opened first; the page
            // then replaces block, and its leading size field gives size and onset for the
            // content.
            point = PN.readAddress(block, onset, read);
            address = read.value;
            if (address == 0 && hub.af.bind == null) hub.af.open();
            block = hub.af.read(address);
            // A page that cannot be read leaves the node empty and without a page address.
            if (block == null) {
                count = 0;
                address = -1;
                return count;
            }
            point = PN.readSize(block, 0, read);
            size = read.value;
            onset = point;
            next = block[point++] & 255; // get content
        }
        nextType = next & 32;

        // Slot-set form: the low four bits of the type byte flag which bytes of a 32-bit slot set
        // follow, byte i holding slots 8i to 8i+7. Example: type byte 0xA5 followed by 0x01 and
        // 0x04 sets slots 0 and 18, with nextType 0x20.
        if (next >= 128) {
            indexSet = 0; // bit set of the used indices
            first = 3;
            for (int i = 0; i < 4; i++)
                if ((next & 1 << i) != 0) {
                    indexSet |= (block[point++] & 255) << (i << 3);
                    if (first > i) first = i;
                    last = i;
                }
            // So far first and last name bytes; these loops narrow them to the lowest and highest
            // set slot. In the example last starts at 23 and steps down to 18, while slot 0 is set
            // so first stays 0.
            last = (last << 3) + 7;
            int b = 1 << last;
            while ((indexSet & b) == 0) {
                b >>>= 1;
                last--;
            }
            first <<= 3;
            b = 1 << first;
            while ((indexSet & b) == 0) {
                b <<= 1;
                first++;
            }

            // In the upper half slot 0 holds the packed power node, whose sized entry comes first.
            // It is not counted as a descendant, and when only one real slot remains the node
            // takes the single-descendant form: in the example slot 18 becomes the descendant
            // under mark 50.
            if (nextType > 0 && first == 0) {
                point = PN.readSize(block, point, read);
                int innerSize = read.value;
                powerNode = new Node(block, point, innerSize);
                point += innerSize;
                first++;
                b <<= 1;
                while ((indexSet & b) == 0) {
                    b <<= 1;
                    first++;
                }
                if (first == last) {
                    count = 1;
                    point = PN.readSize(block, point, read);
                    descendant = new Node(block, point, read.value);
                    propagate(nextType | first, descendant);
                    first |= nextType;
                    last |= nextType;
                    return count;
                }
            }
            // Each set slot has a size-prefixed entry, in slot order; the entries stay packed and
            // point jumps past each one.
            count = 0;
            posterity = new Node[32];
            for (int i = first; i <= last; i++, b <<= 1) if ((indexSet & b) != 0) {
                count++;
                point = PN.readSize(block, point, read);
                int subSize = read.value;
                posterity[i] = new Node(block, point, subSize);
                point += subSize;
                propagate(nextType | i, posterity[i]);
            }
            first |= nextType;
            last |= nextType;
            return count;
        }

        indexSet = 0;
        int newIndex = point;
        Node newNode = this;
        int i;
        Node leafNode;
        // Chain form: the low five bits of the type byte hold the chain length minus one, and the
        // marks follow at five bits each, least significant first. With length 3 the first byte
        // yields the first mark and leaves three bits, so a second byte is shifted in at bit 3 for
        // the second and third marks.
        if (next >= 64) {
            // a chain of single descendants, their marks packed 5 bits each
            int distN = next & 31;
            int b = block[point++] & 255;
            int nL = 8;
            while (true) {
                i = nextType | (b & 31);
                b >>= 5;
                nL -= 5;
                // On the last mark, the bytes that remain (size minus the type byte minus the mark
                // bytes read) become the leaf's packed content.
                if (distN-- == 0) {
                    // the rest of the block belongs to the last node of the chain
                    leafNode = new Node(block, point, size - 1 - (point - newIndex));
                    break;
                }
                // Every earlier mark gets a decoded intermediate node with exactly one descendant,
                // linked under the mark just read; the loop then goes on from that node.
                Node subN = new Node();
                newNode.count = 1;
                newNode.nextType = nextType;
                newNode.first = i;
                newNode.last = i;
                newNode.descendant = subN;
                newNode.propagate(i, subN);
                newNode = subN;
                // fewer than 5 bits left, read another byte
                if (nL < 5) {
                    b |= (block[point++] & 255) << nL;
                    nL += 8;
                }
            }
        } else {
            // Single
            i = nextType | (next & 31);
            // Single form: the type byte is the descendant's mark itself, and every byte after it
            // is the descendant's content, with no size prefix.
            leafNode = new Node(block, point, size - 1);
        }
        // In either form newNode is now the last node of the chain (this node itself in the single
        // form) and takes the leaf as its only descendant.
        newNode.count = 1;
        newNode.nextType = nextType;
        newNode.first = i;
        newNode.last = i;
        newNode.descendant = leafNode;

        newNode.propagate(i, leafNode);
        return 1;
    }


    /**
     * attaches a descendant under the given mark
     */
    void propagate(int newMark, Node subNode) {
        // Besides linking, sets the notation from the mark: marks of 56 and up get 39, marks 32 to
        // 55 are their own notation, and marks up to 31 inherit this node's notation.
        subNode.ancestor = this;
        subNode.hub = hub;
        subNode.mark = newMark;
        if (newMark >= 56) subNode.notation = 39;
        else if (newMark > 31) subNode.notation = newMark;
        else subNode.notation = notation;
    }

    /**
     * moves all current descendants into a new node placed under the given mark
     */
    void infix(int newMark) {
        // The new node takes over every descendant together with the packed bytes and the change
        // flag; this node is then emptied and gets the new node as its only descendant under
        // newMark. setMark and setTrace use this to push the existing descendants below the
        // notation mark, and infixFooting uses it with mark 0.
        Node infixNode = new Node();
        infixNode.count = count;
        infixNode.nextType = nextType;
        infixNode.first = first;
        infixNode.last = last;
        infixNode.descendant = descendant;
        infixNode.posterity = posterity;
        infixNode.changed = changed;
        infixNode.onset = onset;
        infixNode.size = size;
        infixNode.block = block;
        // The page address moves down with the content, except for a root whose address is still
        // 0: the root keeps it and the new node will be packed inline.
        if (address == 0 && ancestor == null) infixNode.address = -1;
        else {
            infixNode.address = address;
            address = -1;
        }
        // Each moved descendant must name the new node as ancestor, or setChange and the other
        // upward walks would skip it.
        if (count == 1) descendant.ancestor = infixNode;
        else {
            int oldFirst = first & 31;
            int oldLast = last & 31;
            for (int i = oldFirst; i <= oldLast; i++) {
                Node targetNode = posterity[i];
                if (targetNode != null) targetNode.ancestor = infixNode;
            }
            posterity = null;
        }

        // count 0 makes setIndex treat this node as empty, so it takes nextType from newMark.
        count = 0;
        setIndex(newMark, infixNode);
    }

    /**
     * returns the sub-node
     */
    Node getIndex(int search) {
        // Expects a decoded node. With one descendant the whole mark, 0x20 bit included, must
        // equal first; with several only the low five bits pick the slot, so the caller must pass
        // a mark of this node's half.
        if (count == 0) return null;
        if (count == 1) if (search == first) return descendant;
        else return null;
        return posterity[search & 31];
    }

    /* sub NODE Management **************************************************/

    boolean hasIndex(int search) throws IOException {
        // Does not deploy. last is compared whole, so a single descendant matches only its full
        // mark; with several descendants the slot is checked by its low five bits.
        if (count == 0) return false;
        if (last == search) return true;
        if (count == 1) return false;
        return posterity[search & 31] != null;
    }

    /**
     * Three cases by count. An empty node takes the mark as its only descendant and takes its
     * half; a single descendant is replaced in place or moved into a new 32-slot array; in the
     * array an occupied slot is replaced without changing count. Once descendants exist the caller
     * must keep newMark in this node's half.
     */
    void setIndex(int search, Node subNode) {
        int oldFirst = first & 31;
        int oldLast = last & 31;
        int newIndex = search & 31;
        if (count == 0) {
            // power is raised only when the node gets its first entry above 57.
            if (search > 57) upperPower();
            count = 1;
            nextType = search & 32;
            first = search;
            last = search;
            descendant = subNode;
            propagate(search, subNode);
            return;
        }
        if (count == 1) {
            if (oldFirst == newIndex) {
                descendant = subNode;
                propagate(search, subNode);
                return;
            }
            posterity = new Node[32];
            posterity[oldFirst] = descendant;
            descendant = null;
        }
        if (posterity[newIndex] != null) {
            posterity[newIndex] = subNode;
            propagate(search, subNode);
            return;
        }
        // writing a new node
        if (search > 57 && last <= 57) upperPower();
        count++;
        // first and last keep this node's 0x20 bit; a slot between them needs no update.
        if (newIndex < oldFirst) first = nextType | newIndex;
        else if (newIndex > oldLast) last = nextType | newIndex;
        posterity[newIndex] = subNode;
        propagate(search, subNode);
    }


    /* *************************** MARK MANAGEMENT ********************** */

    /**
     * fetches the Node by absolute key, or null
     */
    Node getMark(int newMark) throws IOException {
        // Resolves an absolute mark across the halves. When the descendants are lower and the mark
        // is upper, the mark can only be this node's own notation; when the descendants are upper
        // and the mark is lower, the search goes on in the child under the notation.
        if (deploy() == 0) return null;
        if (nextType < (newMark & 32)) {
            // we have reached current split and its not ours
            if (notation == newMark) return this;
            return null;
        }
        if (nextType > (newMark & 32)) {
            Node notationNode = getIndex(notation);
            if (notationNode == null) return null;
            return notationNode.getMark(newMark);
        }
        return getIndex(newMark);
    }

    /**
     * checks if the node has any descendants
     */
    boolean hasMark() throws IOException {
        return deploy() != 0;
    }

    /**
     * checks if a node is found by notation
     */
    boolean hasMark(int newMark) throws IOException {
        // Same half rules as getMark, answering without building a result: a lower-half node whose
        // notation equals the mark counts as having it.
        if (deploy() == 0) return false;
        if (nextType < (newMark & 32)) {
            // we have reached current split and its not ours
            return notation == newMark;
        }
        if (nextType > (newMark & 32)) {
            Node notationNode = getIndex(notation);
            if (notationNode == null) return false;
            return notationNode.hasMark(newMark);
        }
        return hasIndex(newMark);
    }

    /**
     * puts a new Node onto a mark, returns false if one is already there
     */
    boolean setMark(int newMark) throws IOException {
        // Refused when getMark already finds the mark; the new node is empty.
        return setMark(newMark, new Node());
    }

    boolean setMark(int newMark, Node newNode) throws IOException {
        if (getMark(newMark) != null) return false;
        // Same half, or an empty node: a direct slot. A lower mark on an upper node: a new node is
        // placed under the notation mark and takes the lower mark. An upper mark on a lower node:
        // infix first moves the lower descendants under the notation, which makes this node upper
        // so the mark fits.
        if (count == 0 || (newMark & 32) == nextType) setIndex(newMark, newNode);
        else if ((newMark & 32) < nextType) {
            Node notationNode = new Node();
            setIndex(notation, notationNode);
            notationNode.setIndex(newMark, newNode);
        } else {
            infix(notation);
            setIndex(newMark, newNode);
        }
        return true;
    }

    /**
     * Empties the whole subtree and marks the path to the root changed; returns false when there
     * was nothing to clear.
     */
    boolean clearMark() throws IOException {
        if (deploy() == 0) return false;
        clearMark1();
        setChange();
        return true;
    }

    void clearMark1() throws IOException {
        // Depth first: each descendant is emptied before its own page, if any, goes back to the
        // page file, so no page stays allocated under a removed subtree. power is lowered once
        // here when the highest mark is above 57.
        if (deploy() == 0) return;
        if (last > 57) lowerPower();
        if (count == 1) {
            Node subNode = descendant;
            subNode.clearMark1();
            if (subNode.address >= 0) {
                hub.af.free(subNode.address);
                subNode.address = -1;
            }
            count = 0;
            descendant = null;
            return;
        } else {
            int end = last & 31;
            for (int i = first & 31; i <= end; i++) {
                Node subNode = posterity[i];
                if (subNode != null) {
                    subNode.clearMark1();
                    if (subNode.address >= 0) {
                        hub.af.free(subNode.address);
                        subNode.address = -1;
                    }
                }
            }
            count = 0;
            posterity = null;
        }
    }

    /**
     * Finds the node by absolute mark and empties it, then removes its slot when it lies in this
     * node's half; for a mark reached through the notation child, that child's slot is dropped
     * once the child is empty.
     */
    boolean clearMark(int newMark) throws IOException {
        Node newNode = getMark(newMark);
        if (newNode == null) return false;
        newNode.clearMark();

        if ((newMark & 32) == nextType) {
            clearIndex(newMark);
        } else if ((newMark & 32) < nextType && getIndex(notation).count == 0) {
            clearIndex(notation);
        }
        setChange();
        return true;
    }

    /**
     * Returns false for a slot that is not in use. Going from two descendants to one turns the
     * array back into the single-descendant form, which the other methods expect whenever count is
     * 1.
     */
    boolean clearIndex(int search) throws IOException {
        if (count == 0) return false;
        if (count == 1)
            if (first == search) {
                if (search > 57) lowerPower();
                count = 0;
                descendant = null;
                return true;
            } else return false;
        int oldFirst = first & 31;
        int oldLast = last & 31;
        int index = search & 31;
        if (posterity[index] == null) return false;
        count--;
        if (count == 1) {
            // With two slots left, the removed one was either first or last, so the survivor is
            // the other end. Example: slots 3 and 9 with 3 removed give first = last = slot 9.
            if (index == oldFirst) first = last;
            else last = first;
            descendant = posterity[first & 31];
            posterity = null;
        } else {
            posterity[index] = null;
            // When an end slot is removed the scan moves inward to the next used slot; at least
            // two slots stay used here, so the scan always finds one.
            if (index == oldFirst) {
                int nextIndex = oldFirst + 1;
                while (posterity[nextIndex] == null) nextIndex++;
                first = nextType | nextIndex;
            } else if (index == oldLast) {
                int nextIndex = oldLast - 1;
                while (posterity[nextIndex] == null) nextIndex--;
                last = nextType | nextIndex;
            }
        }
        if (search > 57 && last < 57) lowerPower();
        return true;
    }

    /* *************************** RELATED MARK-MANAGEMENT *****************************/

    /**
     * redefine power using subNode powers
     */
    void definePower() {
        // Gathers the power of the descendants into this node and zeroes theirs, returning early
        // when even the lowest mark is above 57; with one descendant its power is taken over.
        if (first > 57) return;
        if (last > 57) power = 1;
        if (count == 1) {
            power = descendant.power;
            if (last < 57) descendant.power = 0;
            return;
        }
        int oldFirst = first & 31;
        int oldLast;
        int i;
        if (last < 57) oldLast = last & 31;
        else {
            oldLast = 25;
            Node subNode = posterity[oldLast--];
            if (subNode != null) power = subNode.power;
        }
        for (i = oldFirst; i <= oldLast; i++) {
            Node subNode = posterity[i];
            if (subNode != null) {
                power += subNode.power;
                subNode.power = 0;
            }
        }
    }


    /* *************** Footing Structures ******************* */

    /**
     * counts the levels below a mark 36 node that have no 0x20 index, or -1 for other marks
     */
    int getDegree() throws IOException {
        // Only a node of mark PN.NUMBER has a degree. Each lower-half level adds one while
        // following the first descendant, until a node is empty or holds upper marks: NUMBER, then
        // 0, then 0, then upper entries gives 2.
        int newDegree = 0;
        if (mark != PN.NUMBER) return -1;
        Node newNode = this;
        while (newNode.deploy() > 0 && newNode.nextType == 0) {
            newDegree++;
            newNode = newNode.getIndex(newNode.first);
        }
        return newDegree;
    }

    /**
     * walk down index 0 and return the node if there are no holes
     */
    Node getFooting(int spaces) {
        // Returns null when a level has no slot 0; spaces 0 returns this. Does not deploy, so the
        // levels must already be decoded.
        Node newNode = this;
        for (int i = 0; i < spaces; i++) {
            newNode = newNode.getIndex(0);
            if (newNode == null) return null;
        }
        return newNode;
    }

    /**
     * inserts the given number of index 0 levels above the current descendants
     */
    void infixFooting(int spaces) {
        // Each infix(0) puts a new slot 0 level between this node and the content, so after two
        // calls the original descendants lie two levels down. getFooting(spaces - 1) then reaches
        // the node just above them, and setChange marks it and every ancestor changed.
        if (spaces <= 0) return;
        for (int i = 0; i < spaces; i++)
            infix(0);
        Node newNode = getFooting(spaces - 1);
        newNode.setChange();
    }

    /**
     * walks down index 0, inserting nodes as needed
     */
    Node setFooting(int spaces) {
        // Like getFooting, but creates any missing slot 0 child, so it never returns null; returns
        // the node spaces levels down.
        if (spaces == 0) return this;
        Node newNode = getIndex(0);
        if (newNode == null) {
            newNode = new Node();
            setIndex(0, newNode);
            return newNode.setFooting(spaces - 1);
        }
        return newNode.setFooting(spaces - 1);
    }

    /* *************** TRACE INTERNALS ********************************* */

    Node getTrace(Trace newTrace) throws IOException {
        // 62 lets every mark up to 62 through; callers pass a category to stop at lower marks.
        return getTrace(newTrace, 62);
    }

    /**
     * follows the trace down from this node, return node or null
     */
    Node getTrace(Trace newTrace, int intersect) throws IOException {
        // Walks the steps after the trace head, decoding each node and resolving the step with
        // getMark, so the other-half rule applies. A step above intersect or a missing node ends
        // the walk with null.
        Node newNode = this;
        int oldDegree;
        int newDegree;
        for (Trace step = newTrace.next; step != null; step = step.next) {
            if (newNode.deploy() == 0) return null;
            if (step.mark > intersect) return null;
            newNode = newNode.getMark(step.mark);

            if (newNode == null) return null;
            // match the footing depth of the node and the trace
            if (step.mark == PN.NUMBER
                    && step.next != null) {
                // After a NUMBER step, node and trace may differ in the number of leading
                // lower-half levels. With node degree 1 and trace degree 3 the trace skips two
                // steps, which must be mark 0; with node degree 3 and trace degree 1 the node goes
                // down two slot 0 levels.
                oldDegree = newNode.getDegree();
                newDegree = getTraceDegree(step);
                if (oldDegree < newDegree) {
                    step = getTraceFooting(step, newDegree - oldDegree);
                    if (step == null) return null;
                } else if (oldDegree > newDegree) {
                    newNode = newNode.getFooting(oldDegree - newDegree);
                    if (newNode == null) return null;
                }
            }
        }
        return newNode;
    }

    /**
     * counts the trace elements up to the first mark above 31
     */
    int getTraceDegree(Trace newTrace) {
        // From a NUMBER step followed by 0, 5 and 40 the count is 2, because 40 is the first mark
        // above 31.
        int degrees = 0;
        for (Trace step = newTrace.next; step != null; step = step.next) {
            if (step.mark > 31) return degrees;
            degrees++;
        }
        return degrees;
    }

    /**
     * skips the given number of 0 marks in the trace, or null if they are not there
     */
    Trace getTraceFooting(Trace newTrace, int spaces) {
        // Returns the last skipped step, so the caller's loop continues with the step after it.
        Trace step = newTrace;
        for (int i = 0; i < spaces; i++) {
            step = step.next;
            if (step == null) return null;
            if (step.mark != 0) return null;
        }
        return step;
    }

    /**
     * returns bottom-most node on insert trace
     */
    Node setTrace(Trace newTrace) throws IOException {
        // Creates each missing step and returns the node of the last one. A step equal to this
        // node's notation is consumed without going down a level.
        Node newNode;
        Trace step = newTrace.next;
        if (step == null) return this;
        if (notation == step.mark) return setTrace(step);
        int oldDegree;
        int newDegree;
        // An empty node just takes the step's mark as its only descendant.
        if (deploy() == 0) {
            newNode = new Node();
            setIndex(step.mark, newNode);
            return newNode.setTrace(step);
        }
        int oldX;
        int newX = step.mark & 32;
        // An upper mark on a lower node first moves the existing descendants under the notation,
        // which makes this node upper.
        if (nextType < newX) infix(notation);
        // A lower mark on an upper node goes through the notation child; step goes back to
        // newTrace so that child meets the same step again.
        if (nextType > newX) {
            oldX = notation;
            step = newTrace;
        } else {
            oldX = step.mark;
        }
        // it is either the old notation or the current step mark
        newNode = getIndex(oldX);
        if (newNode == null) {
            newNode = new Node();
            setIndex(oldX, newNode);
            return newNode.setTrace(step);
        }
        // For NUMBER nodes the slot 0 depth is matched to the trace: infixFooting adds the missing
        // levels above the existing content, while setFooting walks down the extra levels,
        // creating them where needed.
        if (oldX == PN.NUMBER) {
            oldDegree = newNode.getDegree();
            newDegree = getTraceDegree(step);
            if (oldDegree < newDegree) newNode.infixFooting(newDegree - oldDegree);
            else if (oldDegree > newDegree) newNode = newNode.setFooting(oldDegree - newDegree);
        }
        return newNode.setTrace(step);
    }

    /**
     * Removes the path bottom up: the deeper call runs first, then a child left empty gets its
     * page freed and its mark cleared here, so no empty level remains. Returns this when it
     * removed the child, otherwise whatever the deeper call returned.
     */
    Node clearTrace(Trace newTrace) throws IOException {
        Node newNode;
        Trace step = newTrace.next;
        if (deploy() == 0) return this;
        if (step == null) return this;
        int newX;
        Node result;
        // Same half rules as getMark: a step equal to this node's notation is consumed here, and
        // any other upper step on a lower node has nothing to clear.
        if (nextType < (step.mark & 32)) {
            if (notation != step.mark) return this;
            else return this.clearTrace(step);
        }
        if (nextType > (step.mark & 32)) {
            newX = notation;
            step = newTrace;
        } else {
            newX = step.mark;
        }
        newNode = getIndex(newX);
        if (newNode == null) return this; // nothing to clear
        if (step.mark == PN.NUMBER) {
            int oldDegree = newNode.getDegree();
            int newDegree = getTraceDegree(step);
            if (oldDegree < newDegree) {
                step = getTraceFooting(step, newDegree - oldDegree);
                if (step == null) return this;
            } else if (oldDegree > newDegree) {
                newNode = newNode.getFooting(oldDegree - newDegree);
                if (newNode == null) return this;
            }
        }
        Node clearNode = this; // returned node is needed if this series gets eliminated
        result = newNode.clearTrace(step);

        // was the last element erased from the remaining series?
        if (newNode.count != 0) return result;
        // cascade: delete the notation
        if (newNode.address >= 0) {
            hub.af.free(newNode.address);
            newNode.address = -1;
        }
        clearMark(newX);
        return clearNode;
    }

    /* ******************************* Processor ***************************/

    void setChange() {
        // Marks each node from here to the root changed and drops its packed bytes so pack
        // rebuilds them. Stops at a node already changed with size 0, since an earlier call
        // invalidated everything above it; a changed node that was packed since then has a size
        // and is reset again.
        Node newNode = this;
        while (newNode != null) {
            if (newNode.changed && newNode.size == 0) return;
            newNode.changed = true;
            newNode.onset = 0;
            newNode.size = 0;
            newNode.block = null;
            newNode = newNode.ancestor;
        }
    }

    /**
     * Packs the descendants into blocks and computes the packed size,
     * moving descendants that do not fit onto pages of their own.
     */
    void pack() throws IOException {
        // Computes size bottom up and builds only the header in block; save1 writes the entries
        // later. A node that already has a size is left as it is, so setChange must have cleared
        // it first. When there is power, a lower-half node first moves its descendants under the
        // notation so that the power node can take slot 0 of the upper half.
        Node subNode;
        int i, bits, dXSize, dist;
        int newX;
        int oldNL;
        int smallestX, smallestSize, nextSize;
        int oldX, end;
        if (count <= 0) return;
        if (this.size > 0) return;
        if (power > 0 && powerNode == null) packPower();
        if (powerNode != null && nextType == 0) infix(notation);
        if (count == 1 && powerNode == null) {
            subNode = descendant;
            dist = 1;
            // Only lower-half nodes form chains. The walk follows single descendants that are
            // lower and not on a page of their own, folding a node whose only child sits under its
            // own notation through jam. It stops after 32 marks, so the length minus one fits five
            // bits.
            if (nextType == 0) {
                while (subNode.count == 1) {
                    if (subNode.first == subNode.notation) subNode.jam(subNode.descendant);
                    if (subNode.nextType != 0 || subNode.address >= 0) break;
                    subNode = subNode.descendant;
                    dist++;
                    if (dist > 31) break;
                }
                // A chain of two would take a type byte plus two mark bytes, one more than two
                // nested single-form bytes, so it falls back to the single form.
                if (dist == 2) {
                    subNode = descendant;
                    dist = 1;
                }
            }

            // the one-tail depth is still 1, so we will point directly to the new node
            if (dist == 1) {
                // Single form: a single byte, the mark itself.
                size = 1;
                block = new byte[size];
                block[0] = (byte) subNode.mark;
            } else {
                // Chain form: a type byte plus five bits per mark, rounded up to whole bytes; 8
                // marks take 1 + 5 = 6 bytes instead of 8.
                size = (int) Math.ceil((double) dist * 5 / 8);
                size++;
                block = new byte[size];
                block[0] = (byte) (64 | nextType | (dist - 1));
                newX = 1;
                oldNL = 0;
                bits = 0;
                subNode = descendant;
                while (true) {
                    // Marks are packed least significant first, the order deploy unpacks them in;
                    // a byte is written whenever eight or more bits are pending.
                    bits |= (subNode.mark & 31) << oldNL;
                    oldNL += 5;
                    if (oldNL > 7) {
                        block[newX++] = (byte) bits;
                        bits >>= 8;
                        oldNL -= 8;
                    }
                    dist--;
                    if (dist == 0) {
                        if (oldNL > 0) block[newX++] = (byte) bits;
                        break;
                    }
                    // Intermediate chain nodes get no bytes of their own; setting them changed
                    // with size 0 lets save1 recognise and skip them.
                    if (!subNode.changed) {
                        subNode.changed = true;
                        subNode.size = 0;
                        subNode.block = null;
                        subNode.onset = 0;
                    }
                    subNode = subNode.descendant;
                }
            }
            // The leaf is packed and then placed. A leaf on its own page that fits comes back
            // inline, its page either taken over by this node or freed; otherwise 4 address bytes
            // are counted. An inline leaf that overflows is moved to a page: this node's page when
            // this node has one and is not the root, else a new one requested with address 0.
            subNode.pack();
            if (subNode.address >= 0) {
                if (size + subNode.size <= PN.maxPartition) {
                    if (address < 0) address = subNode.address;
                    else hub.af.free(subNode.address);
                    subNode.address = -1;
                    size += subNode.size;
                } else {
                    size += 4;
                }
            } else if (size + subNode.size > PN.maxPartition) {
                if (address >= 0 && ancestor != null) {
                    subNode.address = address;
                    address = -1;
                } else {
                    subNode.address = 0;
                }
                subNode.changed = true;
                size += 4;
            } else size += subNode.size;
            return;
        }

        bits = 0;
        smallestSize = PN.maxPartition;
        smallestX = -1;
        dXSize = 0;
        i = first & 31;
        end = last & 31;
        // The power node takes slot 0 (bit value 1) and is counted with its size prefix, one byte
        // up to 127 and two above, the same rule as for every entry.
        if (powerNode != null) {
            bits = 1;
            nextSize = powerNode.size;
            if (nextSize > 127) size = nextSize + 2;
            else size = nextSize + 1;
        }
        // With one descendant beside the power node, a paged descendant no larger than
        // minPartition is pulled back inline.
        if (count == 1) {
            subNode = descendant;
            bits |= 1 << (subNode.mark & 31);
            subNode.pack();
            if (subNode.address >= 0) {
                if (subNode.size <= PN.minPartition) {
                    nextSize = subNode.size;
                    if (address < 0) address = subNode.address;
                    else hub.af.free(subNode.address);
                    subNode.address = -1;
                } else {
                    nextSize = 4;
                }
            } else nextSize = subNode.size;
            if (nextSize > 127) size += nextSize + 2;
            else size += nextSize + 1;
        } else for (i = first & 31; i <= end; i++) {
            subNode = posterity[i];
            if (subNode != null) {
                bits |= 1 << i;
                subNode.pack();
                if (subNode.address >= 0) {
                    if (subNode.size <= PN.minPartition) if (subNode.size < smallestSize) {
                        smallestX = i;
                        smallestSize = subNode.size;
                    }
                    nextSize = 4;
                } else nextSize = subNode.size;
                if (nextSize > 127) size += nextSize + 2;
                else size += nextSize + 1; // code-pairs with size-of-size write
            }
        }

        // header byte flags which of the four index bytes follow
        dXSize = 1;
        // Header: 128 plus nextType plus a flag for each non-zero byte of the slot set, followed
        // by those bytes. Slots 0 and 18 give bytes 0x01 and 0x04, flags 1 and 4, header 0xA5 and
        // dXSize 3.
        newX = 128 | nextType;
        oldX = 255;
        for (i = 0; i < 4; i++, oldX <<= 8) if ((bits & oldX) != 0) {
            dXSize++;
            newX |= 1 << i;
        }

        size += dXSize;
        block = new byte[dXSize];
        block[0] = (byte) newX;
        newX = 1;
        for (i = 0; i < 4; i++, bits >>>= 8) {
            oldX = bits & 255;
            if (oldX != 0) block[newX++] = (byte) oldX;
        }
        // descendants on their own pages are taken back in while they fit
        while (smallestX >= 0 && size - 2 + smallestSize <= PN.maxPartition) {
            subNode = posterity[smallestX];
            size -= 4;
            if (address < 0) address = subNode.address;
            else hub.af.free(subNode.address);
            subNode.address = -1;
            size += smallestSize;
            if (smallestSize > 127) size++;
            // reset, and bypass if it isn't smaller than anything else
            smallestX = -1;
            smallestSize = PN.maxPartition;
            if (size <= PN.minPartition) for (i = first & 31; i <= end; i++) {
                subNode = posterity[i];
                if (subNode != null && subNode.address >= 0 && subNode.size < PN.minPartition) if (subNode.size < smallestSize) {
                    smallestSize = subNode.size;
                    smallestX = i;
                }
            }
        }

        // While the node is still too large, the largest inline non-empty entry is moved to a
        // page, its bytes replaced by 4 address bytes. As in the single path, it takes this node's
        // page when this node has one and is not the root.
        while (size > PN.maxPartition) {
            // outcasting loop, something needs to get removed
            dXSize = 0;
            if (count == 1) {
                subNode = descendant;
                dXSize = subNode.size;
            } else {
                for (i = first & 31; i <= end; i++) {
                    subNode = posterity[i];
                    if (subNode != null && subNode.count != 0 && subNode.address < 0) if (subNode.size > dXSize) {
                        dXSize = subNode.size;
                        oldX = i;
                    }
                }
                subNode = posterity[oldX];
            }
            size -= dXSize;
            if (dXSize > 127) size--;
            if (address >= 0 && ancestor != null) {
                subNode.address = address;
                address = -1;
            } else {
                subNode.address = 0;
            }
            subNode.changed = true;
            size += 4; // code up
        }
    }

    /**
     * Lays power out as a trace under a new PN.POWER node and packs it; restorePower reads such a
     * chain back five bits per level. An IOException is only printed, and powerNode stays set.
     */
    void packPower() {
        powerNode = new Node(PN.POWER);
        powerNode.hub = hub;
        Trace newTrace = new Trace(power, 31, 5);
        try {
            powerNode.setTrace(newTrace);
            powerNode.pack();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * brings the content of a descendant up into the current node.
     */
    void jam(Node newNode) throws IOException {
        // Takes over newNode's content, recursing while newNode's only child sits under its own
        // notation, so such pass-through levels vanish. Pages merge: this node keeps its own and
        // frees newNode's, or adopts newNode's when it had none. Packed bytes are taken only from
        // an unchanged node, whose bytes are still current.
        newNode.deploy();
        if (newNode.address >= 0) {
            if (address >= 0) {
                hub.af.free(newNode.address);
                newNode.address = -1;
            } else address = newNode.address;
        }
        if (newNode.count == 1 && newNode.first == newNode.notation) {
            jam(newNode.descendant);
            return;
        }
        if (!newNode.changed) {
            size = newNode.size;
            onset = newNode.onset;
            block = newNode.block;
        }
        count = newNode.count;
        changed = newNode.changed;
        nextType = newNode.nextType;
        first = newNode.first;
        last = newNode.last;
        descendant = newNode.descendant;
        posterity = newNode.posterity;
        // Adopted descendants must name this node as their ancestor.
        if (count == 1) descendant.ancestor = this;
        else {
            int oldFirst = first & 31;
            int oldLast = last & 31;
            for (int i = oldFirst; i <= oldLast; i++)
                if (posterity[i] != null) posterity[i].ancestor = this;
        }
    }

    /**
     * Root save: opens the file when unbound, wraps the write in startSaving and stopSaving,
     * allocates the root page if needed, then packs the tree and writes it; paged descendants are
     * written through save3 along the way.
     */
    void save() throws IOException {
        if (!changed) return;
        if (hub.af.bind == null) hub.open();
        hub.af.startSaving();
        if (address < 0) address = hub.af.alloc();
        pack();
        int point;
        byte[] page = new byte[PN.blockLength];
        point = PN.writeSize(size, page, 0);
        save1(page, point);
        // For page 0, the address PN.RN is written right after the content when there is room for
        // it.
        if (address == 0) {
            Int1 oSize = new Int1(0);
            point = PN.readSize(page, 0, oSize);
            point = oSize.value + point;
            if (point + 3 < PN.blockLength) PN.writeAddress(PN.RN, page, point);
        }
        hub.af.write(page, address);

        hub.af.stopSaving();
    }

    /**
     * Writes the packed node and its descendants into the given block at point.
     */
    void save1(byte[] page, int point) throws IOException {
        // A node with onset above 0 still holds its bytes from a page read, so they are copied
        // unchanged; otherwise the header from pack is copied and the entries follow. Either way
        // block then points into page at onset, so ploy can later rebuild the node from it.
        if (count == 0) return;
        if (onset > 0) {
            System.arraycopy(block, onset, page, point, size);
            block = page;
            onset = point;
            return;
        }
        System.arraycopy(block, 0, page, point, block.length);
        onset = point;
        point += block.length;
        block = page;
        Node subNode;
        if (count == 1 && powerNode == null) {
            // skip the chain already written into the header
            subNode = descendant;
            // Chain nodes reset by pack have size 0; the leaf is the first node with bytes. A
            // paged leaf writes only its address after the header, and an inline leaf follows it
            // directly without a size prefix.
            while (subNode.count == 1 && subNode.size == 0) {
                subNode.changed = false;
                subNode = subNode.descendant;
            }
            if (subNode.address >= 0) {
                subNode.save3();
                PN.writeAddress(subNode.address, page, point);
            } else {
                subNode.save1(page, point);
            }
            changed = false;
            return;
        }

        // Slot-set form entries follow in header order: the power node first, as slot 0, then each
        // used slot from first to last, all as sized entries.
        if (powerNode != null) point = powerNode.save2(page, point);
        if (count == 1) {
            descendant.save2(page, point);
        } else {
            int oldFirst = first & 31;
            int oldLast = last & 31;
            for (int i = oldFirst; i <= oldLast; i++) {
                subNode = posterity[i];
                if (subNode != null) point = subNode.save2(page, point);
            }
        }
        changed = false;
    }

    /**
     * writes this node as a sized entry of its ancestor's block and returns the next offset.
     */
    int save2(byte[] page, int point) throws IOException {
        // A paged node becomes a 4-byte entry holding its address, after its own page has been
        // saved; an inline node becomes its size prefix followed by its bytes, and the returned
        // offset lies past them.
        if (address >= 0) {
            point = PN.writeSize(4, page, point);
            save3();
            point = PN.writeAddress(address, page, point);
        } else {
            point = PN.writeSize(size, page, point);
            save1(page, point);
            point+=size;
        }
        return point;
    }

    void save3() throws IOException {
        // Writes a changed paged node to its page, allocating one when address is 0; an unchanged
        // page is not rewritten.
        if (!changed) return;
        if (address == 0) address = hub.af.alloc();
        byte[] page = new byte[PN.blockLength];
        int point = PN.writeSize(size, page, 0);
        save1(page, point);
        hub.af.write(page, address);
    }



    /* ************************** Loading and Saving ************************ */

    /**
     * drops the descendant objects so they are read again from the block
     */
    void ploy() {
        // With count -1 the next deploy rebuilds the descendants from block, so block must hold
        // the current bytes, as it does after save1 and for an unchanged node.
        count = -1;
        descendant = null;
        posterity = null;
    }

    /**
     * Stores child nodes of the current Node in these blocks, and then removes them
     * to save memory space. Returns false if there is nothing to store.
     */
    boolean store() throws IOException {
        // The root saves the whole tree and then drops its descendants' objects, which deploy
        // rebuilds from the written bytes on demand. Other nodes go to store with their full slot
        // range.
        if (count <= 0) return false;
        int oldFirst = first & 31;
        int oldLast = last & 31;
        if (this != hub.node) return store(oldFirst, oldLast);
        save();
        if (count == 1) {
            descendant.ploy();
        } else {
            for (int i = oldFirst; i <= oldLast; i++)
                if (posterity[i] != null) posterity[i].ploy();
        }
        return true;
    }

    boolean store(int oldFirst, int oldLast) throws IOException {
        // A range outside the used slots stores nothing. With nothing changed the descendants only
        // drop their objects, their bytes being current.
        if (count <= 0 || oldFirst > (last & 31) || oldLast < (first & 31)) return false;
        if (!changed) {
            if (count == 1) {
                descendant.store1();
            } else {
                for (int i = oldFirst; i <= oldLast; i++)
                    if (posterity[i] != null) posterity[i].store1();
            }
            return true;
        }
        // Packs this node and then lets each descendant in the range write itself through store1;
        // the root page is allocated first if it has none.
        if (hub.af.bind == null) hub.open();
        hub.af.startSaving();
        if (hub.node.address < 0) hub.node.address = hub.af.alloc();
        pack();
        if (count == 1) {
            descendant.store1();
        } else {
            for (int i = oldFirst; i <= oldLast; i++)
                if (posterity[i] != null) posterity[i].store1();
        }
        hub.af.stopSaving();
        return true;
    }

    void store1() throws IOException {
        // A changed paged node is written to its page; a changed inline node is written into a
        // private array of size + 2 bytes, room for the size prefix, so that ploy can later
        // rebuild it from there. Its objects are dropped in both cases.
        if (changed) {
            byte[] page;
            int point;
            if (address >= 0) {
                if (address == 0) address = hub.af.alloc();
                page = new byte[PN.blockLength];
            } else {
                page = new byte[size + 2];
            }
            point = PN.writeSize(size, page, 0);
            save1(page, point);
            if (address >= 0) hub.af.write(page, address);
        }
        ploy();
    }

    /**
     * drops the changes of a node stored on its own page, pointing back to that page
     */
    boolean restore() throws IOException {
        // Only a changed node with a page can return to its stored state. Its objects are dropped
        // and block becomes the encoded page address, which deploy reads to load the page again;
        // address -1 means the node no longer writes that page itself.
        byte[] addressBlock;
        if (!changed) return false;
        if (address < 0) return false;
        changed = false;
        ploy();
        addressBlock = new byte[4];
        onset = 0;
        size = PN.writeAddress(address, addressBlock, 0);
        block = addressBlock;
        address = -1;
        return true;
    }


    /**
     * Permanently empties this node
     */
    boolean delete() throws IOException {
        // Leaves an empty, unchanged node with no bytes and no page address, without calling the
        // page file.
        ploy();
        count = 0;
        block = null;
        onset = 0;
        size = 0;
        address = -1;
        changed = false;
        return true;
    }


    /* ************* sister and daughter Search methods ****************  */

    /**
     * Descend the current node to the most inward Trace
     */
    Node getNextNode(int category, int resolution, Node stopNode, Trace newTrace) throws IOException {
        // Follows the trace as far as it exists, using the half rules of getMark, and hands over
        // to nextNode at the deepest node that matches. An empty node here throws
        // IndexOutOfBoundsException.
        Node newNode;
        if (deploy() == 0) throw new IndexOutOfBoundsException("Unexpected empty node. System error, please direct to TechCenter");

        if (newTrace.next == null) return nextNode(category, resolution, stopNode);
        if (nextType < (newTrace.next.mark & 32)) {
            if (notation != newTrace.next.mark) return nextNode(category, resolution, stopNode);
            else return getNextNode(category, resolution, stopNode, newTrace.next);
        }
        if (nextType > (newTrace.next.mark & 32)) {
            // the node was split in a weird spot, but the series continues
            newNode = getIndex(notation);

        } else {
            newNode = getIndex(newTrace.next.mark);
        }
        if (newNode == null) return nextNode(category, resolution, stopNode);
        return newNode.getNextNode(category, resolution, stopNode, newTrace.next);
    }

    /**
     * Finds the next node meeting the criterion, first below this node and then among the
     * following siblings while walking up the tree, stopping at the infector node.
     */
    Node nextNode(int category, int resolution, Node stopNode) throws IOException {
        Node newNode;
        int i, end;
        // Depth-first search in slot order, limited to marks up to category. It first tries the
        // lowest descendant: when that has content it is returned if it meets hasCriterion, else
        // the search continues inside it. Otherwise it climbs toward stopNode, and at each
        // ancestor with several descendants the first used slot after the one it came from
        // decides: returned if it matches, otherwise searched. Reaching stopNode gives null.
        if (this.first <= category) {
            if (count == 1) newNode = descendant;
            else newNode = posterity[this.first & 31];
            if (newNode.deploy() != 0) {
                if (newNode.hasCriterion(category, resolution)) return newNode;
                return newNode.nextNode(category, resolution, stopNode);
            }
        } else {
            newNode = this;
        }
        while (newNode != stopNode) {
            i = newNode.mark & 31;
            newNode = newNode.ancestor;
            if (newNode.count > 1) {
                // When the ancestor holds marks above category, the sibling scan ends at
                // category's slot.
                if (newNode.last > category) end = category & 31;
                else end = newNode.last & 31;
                while (++i <= end) {
                    if (newNode.posterity[i] == null) continue;
                    Node siblingNode = newNode.posterity[i];
                    siblingNode.deploy();
                    if (siblingNode.hasCriterion(category, resolution)) return siblingNode;
                    return siblingNode.nextNode(category, resolution, stopNode);
                }
            }
        }
        return null;
    }

    /**
     * last node below max along the highest indices. presumes the first is occupied.
     */
    Node lastNode(int max) throws IOException {
        Node newNode;
        // Goes down through the highest slot not above max, returning the first node whose lowest
        // mark exceeds max, or null when a reached node is empty.
        if (first > max) return this;
        int i = first & 31;
        // presume there is one
        if (last > max) {
            newNode = null;
            for (int x = max & 31; x >= i; x--) {
                newNode = posterity[x];
                if (newNode != null) break;
            }
        } else {
            if (count == 1) newNode = descendant;
            else newNode = posterity[last & 31];
        }
        if (newNode.deploy() == 0) return null;
        return newNode.lastNode(max);
    }

    /**
     * removes empty nodes upward and returns the first ancestor that is not empty
     */
    Node freeAncestors() throws IOException {
        Node newNode = this;
        // Climbs while the node is empty and not the root, freeing its page and clearing its mark
        // in the ancestor, which also marks the ancestor changed. Returns the first non-empty
        // node, or the root.
        while (newNode.count == 0 && newNode.ancestor != null) {
            if (newNode.address >= 0) {
                hub.af.free(newNode.address);
                newNode.address = -1;
            }
            int oldMark = newNode.mark;
            newNode = newNode.ancestor;
            newNode.clearMark(oldMark);
        }
        return newNode;
    }

    /**
     * Returns true if the current (parent) Node has the given key to find the pattern.
     */
    boolean hasNotation(int mark) throws IOException {
        // Decodes first, then compares the lowest mark held.
        if (deploy() == 0) return false;
        return (first <= mark);
    }

    /* *************************** CONCEPT MANAGEMENT ********************** */

    boolean setConcept() throws IOException {
        // Adds an empty node under PN.CONCEPTION through setMark, so the half rules apply, and
        // marks the path to the root changed.
        if (hasConcept()) return false;
        Node newNode = new Node();
        setMark(PN.CONCEPTION, newNode);
        setChange();
        return true;
    }

    boolean clearConcept() throws IOException {
        if (!hasConcept()) return false;
        // The concept node's subtree is emptied and its page freed before the slot is removed, so
        // no page stays allocated for it.
        Node newNode = getIndex(PN.CONCEPTION);
        if (newNode.deploy() != 0) {
            newNode.clearMark();
            if (newNode.address >= 0) {
                hub.af.free(newNode.address);
                newNode.address = -1;
            }
        }
        clearIndex(PN.CONCEPTION);
        setChange();
        return true;
    }

    boolean hasConcept() throws IOException {
        return hasMark(PN.CONCEPTION);
    }

    boolean hasConcept(int keyNotation) throws IOException {
        if (deploy() == 0) return false;
        // Any mark above keyNotation counts; the concept mark itself counts only when keyNotation
        // is PN.CONCEPTION.
        return last > keyNotation || keyNotation == PN.CONCEPTION && hasMark(PN.CONCEPTION);
    }

    public boolean hasDenotation() throws IOException {
        if (deploy() == 0) return false;
        // A lower-half node answers from its notation compared with PN.DESIGNATION. An upper node
        // with several descendants scans the fixed slots 5 to 24, while a single descendant counts
        // once the bounds checks pass.
        if (nextType == 0) return notation > PN.DESIGNATION;
        if (first >= 57) return false;
        if (last <= PN.DESIGNATION) return false;
        if (count == 1) return true;
        int oldFirst = 5;
        int end = 24;
        for (int i = oldFirst; i <= end; i++) {
            if (posterity[i] != null) return true;
        }
        return false;
    }

    public boolean hasDesignation() throws IOException {
        if (deploy() == 0) return false;
        // Mirror of hasDenotation on the other side of PN.DESIGNATION, scanning the fixed slots 1
        // to 4.
        if (nextType == 0) return notation <= PN.DESIGNATION;
        if (first > PN.DESIGNATION) return false;
        if (last < 32) return false;
        if (count == 1) return true;
        int oldFirst = 1;
        int end = 4;
        for (int i = oldFirst; i <= end; i++) {
            if (posterity[i] != null) return true;
        }
        return false;
    }

    /* ************* RELATED CONNECTOR NODES ****************  */

    /**
     * clears all connects (marks 56 and up), keeping the concept index
     */
    boolean clearConnect() throws IOException {
        // Removes each descendant from slot 24 up (mark 56 in the upper half), except slot 27,
        // whose content is cleared but whose slot stays under mark PN.CONCEPTION. last is set to 0
        // as a marker and rebuilt after the loop.
        Node newNode;
        int oldFirst;
        int end;
        boolean change = false;
        if (deploy() == 0) return false;
        if (last < 56) return false;
        if (count == 1) {
            newNode = getIndex(last);
            change = newNode.clearMark();
            if (newNode.address >= 0) {
                hub.af.free(newNode.address);
                newNode.address = -1;
            }
            if (last != PN.CONCEPTION) return clearMark(last);
            else return change;
        }
        // With descendants below 56 the scan starts at slot 24; otherwise everything goes, and
        // first is set to 0 as a marker for the repair below.
        if (first < 56) oldFirst = 24;
        else {
            first = 0;
            oldFirst = first & 31;
        }
        end = last & 31;
        final int stopCONCEPT = 27;
        last = 0;
        for (int i = oldFirst; i <= end; i++) {
            newNode = posterity[i];
            if (newNode != null) {
                change |= newNode.clearMark();
                if (newNode.address >= 0) {
                    hub.af.free(newNode.address);
                    newNode.address = -1;
                }
                if (i == stopCONCEPT) {
                    last = PN.CONCEPTION;
                } else {
                    count--;
                    posterity[i] = null;
                    change = true;
                }
            }
        }
        // Repair: no descendants leaves an empty node. One leaves the single-descendant form,
        // which is the kept concept when first was reset to 0 and the lowest remaining slot
        // otherwise. Several without the concept get last from a downward scan starting below slot
        // 24.
        if (count == 0) {
            posterity = null;
        } else if (count == 1) {
            if (first == 0) {
                first = last;
            } else {
                last = first;
            }
            descendant = posterity[last & 31];
            posterity = null;
        } else if (last == 0) {
            int index = oldFirst - 1;
            while (posterity[index] == null) index--;
            last = 32 | index;
        }
        return change;
    }

    /**
     * removes a connect attached directly to this node
     */
    boolean clearConnect(int utilNotation) throws IOException {
        // Empties the connect node and frees its page; for any mark but PN.CONCEPTION the slot is
        // then removed, while the concept slot stays, empty.
        Node newNode = getConnect(utilNotation);
        if (newNode == null) return false;
        newNode.clearMark();
        if (newNode.address >= 0) {
            hub.af.free(newNode.address);
            newNode.address = -1;
        }
        if (utilNotation != PN.CONCEPTION) {
            return clearMark(utilNotation);
        }
        return true;
    }

    boolean clearConnect(int utilNotation, Trace trace, Node filterNode, int category, int sense, int resolution) throws IOException {
        // Clears the matching part under the connect node and removes its mark once nothing is
        // left, again keeping the concept slot.
        Node newNode = getConnect(utilNotation);
        if (newNode == null) return false;
        newNode.clear(trace, filterNode, category, sense, resolution);
        if (newNode.count == 0) {
            if (utilNotation != PN.CONCEPTION) clearMark(utilNotation);
        }
        return true;
    }

    boolean hasConnect(int keyNotation) throws IOException {
        // A connect counts only when its node decodes to at least one descendant.
        if (deploy() == 0) return false;
        if (last < keyNotation) return false;
        Node newNode = getIndex(keyNotation);
        if (newNode == null || newNode.deploy() == 0) return false;
        return true;
    }

    /**
     * true if any connect from 56 to 62 has content
     */
    boolean hasConnect() throws IOException {
        // Scans the slots of PN.LOWER_CONNECTION to PN.UPPER_CONNECTION by their low bits; a
        // single descendant is itself at 56 or above and is checked directly.
        Node newNode;
        if (deploy() == 0) return false;
        if (last < 56) return false;
        if (count > 1) {
            for (int i = PN.LOWER_CONNECTION; i <= PN.UPPER_CONNECTION; i++) {
                newNode = posterity[i & 31];
                if (newNode != null && newNode.deploy() != 0) return true;
            }
            return false;
        } else {
            return descendant.deploy() != 0;
        }
    }

    boolean hasConnect(int utilNotation, Trace trace, Node filterNode, int category, int sense0, int sense, int resolution) throws IOException {
        Node newNode = getConnect(utilNotation);
        if (newNode == null) return false;
        return newNode.has(trace, filterNode, category, sense0, sense, resolution);
    }

    boolean setConnect(int utilNotation, Trace trace, Node filterNode, int category, int resolution) throws IOException {
        // Creates the connect node when missing, then sets the trace and the filter inside it.
        Node newNode = getMark(utilNotation);
        if (newNode == null) {
            newNode = new Node();
            setMark(utilNotation, newNode);
        }
        return newNode.set(trace, filterNode, category, resolution);
    }

    Node getConnect(int newMark) throws IOException {
        if (!hasConnect(newMark)) return null;
        return getIndex(newMark);
    }

    Node getConnect(int newMark, Trace trace, Node filterNode, int category, int sense0, int sense, int resolution0, int resolution) throws IOException {
        Node newNode = getConnect(newMark);
        if (newNode == null) return null;
        return newNode.get(trace, filterNode, category, sense0, sense, resolution0, resolution);
    }

    /**
     * walks down single descendants to the first node having the concept or several descendants
     */
    Node seekKeyNode(int keyNotation) throws IOException {
        // Follows single descendants down until a node has a concept beyond keyNotation or several
        // descendants, and returns that node; an empty node on the way gives null.
        if (!hasConcept(keyNotation) && count <= 1) {
            if (count == 0) return null;
            return descendant.seekKeyNode(keyNotation);
        }
        return this;
    }

    void upperPower() {
        // The count is kept by the nearest node whose mark is 57 or above, or by the root. Its
        // power is first restored from powerNode so the packed value is not lost, then the stale
        // powerNode is dropped and the count raised. Nodes whose mark is at most 57 pass the call
        // up, so a node of mark exactly 57 both counts and passes it on.
        if (mark >= 57 || ancestor == null) {
            restorePower();
            powerNode = null;
            power++;
        }
        if (mark <= 57 && ancestor != null) ancestor.upperPower();
    }

    void lowerPower() {
        // Mirror of upperPower, lowering the count instead.
        if (mark >= 57 || ancestor == null) {
            restorePower();
            powerNode = null;
            power--;
        }
        if (mark <= 57 && ancestor != null) ancestor.lowerPower();
    }

    long restorePower() {
        // A non-zero power is current. Otherwise the value is rebuilt from powerNode's
        // single-descendant chain, five bits per mark, most significant first: marks 1 then 3 give
        // 1 << 5 | 3 = 35. An IOException yields -1.
        if (power > 0) return power;
        if (this.powerNode == null) return 0;
        Node newNode = this.powerNode;
        try {
            while (newNode.deploy() != 0) {
                newNode = newNode.descendant;
                power = power << 5 | newNode.mark;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return power;
    }

    /* ************************** LOG-ONLY METHODS ***************************/


    void print() throws IOException {
        PrintWriter print = new PrintWriter(System.out);
        print(print);
    }

    void print(final PrintWriter stream) throws IOException {
        // Writes the marks from the root down to this node, then the subtree below it.
        stream.print("Node=");

        printAncestor(stream);
        stream.println();
        printDescendants(stream, 0, 1000);
        stream.println();
        stream.flush();
    }

    void printAncestor(PrintWriter stream) throws IOException {
        if (ancestor != null) {
            ancestor.printAncestor(stream);
            stream.print(':');
        }
        stream.print(mark);
    }

    /**
     * Writes one branch per line: each mark is followed by a colon, the first child goes on the
     * same line, and later siblings start a new line indented to the current column. oldDefDepth
     * is that column and colsRemaining a shared budget; output stops at column 80 or when the
     * budget runs out, and the updated budget is returned. The starting node's own mark is
     * skipped, since printAncestor already wrote it.
     */
    int printDescendants(PrintWriter stream, int oldDefDepth, int colsRemaining) throws IOException {
        int end;
        int i = first & 31;
        end = last & 31;
        if (oldDefDepth > 80 || colsRemaining <= 0) return colsRemaining;
        String newDescription = String.valueOf(mark);
        if (oldDefDepth != 0) {
            stream.print(newDescription);
            oldDefDepth += newDescription.length();
            colsRemaining -= newDescription.length();
        }
        if (this.deploy() <= 0) return colsRemaining;
        stream.print(':');
        oldDefDepth++;
        colsRemaining--;
        boolean nothing = true;
        if (descendant != null) colsRemaining = descendant.printDescendants(stream, oldDefDepth, colsRemaining);
        else {
            for (i = first & 31, end = last & 31; i <= end; i++)
                if (posterity[i] != null) {
                    if (nothing) {
                        nothing = false;
                    } else {
                        colsRemaining = printLineSpace(stream, oldDefDepth, colsRemaining);
                    }
                    colsRemaining = posterity[i].printDescendants(stream, oldDefDepth, colsRemaining);
                }
        }
        return colsRemaining;
    }

    int printLineSpace(PrintWriter stream, int oldDefDepth, int colsRemaining) throws IOException {
        stream.println();
        // Indentation is charged against the budget too.
        colsRemaining -= oldDefDepth;
        for (int i = 0; i < oldDefDepth; i++) stream.print(' ');
        return colsRemaining;
    }

    /**
     * returns the nearest node along single descendants that has a concept above 57, or null
     */
    Node seekClassDefnNode() throws IOException {
        // Follows single descendants until a node has a concept above 57. Failing that, the lowest
        // node on the path holding mark 57 is returned; a node with several descendants ends the
        // search with null.
        if (hasConcept(57)) return this;
        if (count == 1) {
            Node newClassNode = descendant.seekClassDefnNode();
            if (newClassNode == null && hasIndex(57)) return this;
            return newClassNode;
        } else {
            return null;
        }
    }

    /**
     * -1 = unrelated, 0 = equal, 1 or 2 = one definition trace continues beyond the other
     */
    int depends(Node secondNode) {
        // Nodes of different hubs are compared only when both hubs have the same non-empty
        // absolute path. Both definition traces are normalised by Concept.normal and compared by
        // Trace.equals, which fills the two remainder traces: identical remainders give 0, a
        // remainder in newRem gives 1, and otherwise 2.
        if (this == secondNode) return 0;
        if (hub != secondNode.hub) {
            String oldDir = hub.getAbsolutePath();
            String newDir = secondNode.hub.getAbsolutePath();
            if (oldDir.length() == 0 || newDir.length() == 0) return -1;
            if (!oldDir.equals(newDir)) return -1;
        }
        Trace oldA = defTrace();
        Trace secondA = secondNode.defTrace();
        Concept.normal(oldA);
        Concept.normal(secondA);

        Trace oldRem = new Trace();
        Trace newRem = new Trace();
        if (oldA.equals(secondA, oldRem, newRem) == false) return -1;
        if (oldRem.next == newRem.next) return 0;
        if (newRem.next != null) return 1;
        return 2;
    }



    /* ************************* Consolidation ****************************** */

    Trace defTrace() {
        return defTrace(null);
    }

    /**
     * builds the trace of marks from the given ancestor down to this node
     */
    Trace defTrace(Node ancestorNode) {
        // Builds the trace by prepending: each node's mark goes into the current head and a new
        // empty head is put in front. The result starts with a markless head followed by the marks
        // from the top down, matching the walkers that begin at newTrace.next. Example: root 39,
        // then 40, then 3 gives head, 39, 40, 3.
        Node newNode = this;
        Trace trace = new Trace();
        while (newNode != ancestorNode) {
            trace.mark = newNode.mark;
            newNode = newNode.ancestor;
            Trace rest = trace;
            trace = new Trace();
            trace.next = rest;
        }
        // a trace starting with a low mark is preceded by the notation it belongs to
        if (trace.next != null && trace.next.mark <= 31) {
            trace.mark = newNode.notation;
            Trace rest = trace;
            trace = new Trace();
            trace.next = rest;
        }

        return trace;
    }


    /* ******************* filter method logic ************************************/

    Node get(int category, int resolution) throws IOException {
        // Each filter operation is an object whose constructor runs it; its result field is read
        // straight away.
        return new Get(this, category, resolution).nResult;
    }

    Node get(Node filterNode, int category, int sense0, int sense, int resolution0, int resolution) throws IOException {
        return new Get(this, filterNode, category, sense0, sense, resolution0, resolution).nResult;
    }

    boolean has(Node filterNode, int category, int sense0, int sense, int resolution) throws IOException {
        return new Has(this, filterNode, category, sense0, sense, resolution).bResult;
    }

    boolean set(Node filterNode, int category, int resolution) throws IOException {
        return new Set(this, filterNode, category, resolution).bResult;
    }

    boolean clear(int category, int resolution) throws IOException {
        return new Clear(this, category, resolution).bResult;
    }

    boolean clear(Node filterNode, int category, int sense, int resolution) throws IOException {
        return new Clear(this, filterNode, category, sense, resolution).bResult;
    }


    /* Connection methods */


    Node getConnection(int category, int resolution, PList motifList) throws IOException {
        return new GetConnection(this, category, resolution, motifList).nResult;
    }

    Node getConnection(Node filterNode, int category, int sense, int resolution, PList motifList) throws IOException {
        GetConnection get = new GetConnection(this, filterNode, category, sense, resolution, motifList);
        // An empty result node is reported as null.
        if (get.nResult.count == 0) return null;
        return get.nResult;
    }

    PList getConnectionList(int category, int resolution, PList motifList) throws IOException {
        return new GetConnectionList(this, category, resolution, motifList).lResult;
    }

    PList getConnectionList(Node filterNode, int category, int sense, int resolution, PList motifList) throws IOException {
        return new GetConnectionList(this, filterNode, category, sense, resolution, motifList).lResult;
    }

    boolean hasConnection(int category, int resolution, PList motifList) throws IOException {
        return new HasConnection(this, category, resolution, motifList).bResult;
    }

    boolean hasConnection(Node filterNode, int category, int sense, int resolution, PList motifList) throws IOException {
        return new HasConnection(this, filterNode, category, sense, resolution, motifList).bResult;
    }

    boolean setCConnection(int category, int resolution, PList motifList) throws IOException {
        return new SetCConnection(this, category, resolution, motifList).bResult;
    }

    boolean setCConnection(Node filterNode, int category, int sense, int resolution, PList motifList) throws IOException {
        return new SetCConnection(this, filterNode, category, sense, resolution, motifList).bResult;
    }

    boolean setConnection(Node filterNode, int category, int resolution, PList motifList) throws IOException {
        return new SetConnection(this, filterNode, category, resolution, motifList).bResult;
    }

    boolean clearConnection(int category, int resolution, PList motifList) throws IOException {
        return new ClearConnection(this, category, resolution, motifList).bResult;
    }

    boolean clearConnection(Node filterNode, int category, int sense, int resolution, PList motifList) throws IOException {
        return new ClearConnection(this, filterNode, category, sense, resolution, motifList).bResult;
    }


    Node getBy(int category, int resolution, PList motifList) throws IOException {
        return new GetBy(this, category, resolution, motifList).nResult;
    }

    Node getBy(Node filterNode, int category, int sense, int resolution, PList motifList) throws IOException {
        return new GetBy(this, filterNode, category, sense, resolution, motifList).nResult;
    }

    long power(int category, int resolution) throws IOException {
        return new GetPower(this, category, resolution).lResult;
    }

    long power(Node filterNode, int category, int sense, int resolution) throws IOException {
        return new GetPower(this, filterNode, category, sense, resolution).lResult;
    }

    boolean extendClass(boolean set) throws IOException {
        return new ExtendClass(set, this).bResult;
    }

    boolean extendClass(boolean set, Node filterNode, int category, int sense) throws IOException {
        return new ExtendClass(set, this, filterNode, category, sense).bResult;
    }


    /* CRITERIA ****************************** */

    boolean hasCriterion(Node test, int category, int sense, int resolution) throws IOException {
        // Both nodes must pass the basic criterion before the sense test runs.
        if (hasCriterion(category, resolution) == false) return false;
        if (test.hasCriterion(category, resolution) == false) return false;
        return hasCriterion1(test, category, sense, resolution);
    }

    boolean hasCriterion(int category, int resolution) throws IOException {
        // Requires hasConcept(56). resolution -1 accepts at that point; otherwise
        // hasConcept(category) must hold, after which resolution 0 or category 56 accept. Any
        // other case rejects a node that has a PN.INSTANCE connect.
        if (hasConcept(56) == false) return false;
        if (resolution == -1) return true;
        if (hasConcept(category) == false) return false;
        if (resolution == 0) return true;
        if (category == 56) return true;
        if (hasConnect(PN.INSTANCE)) return false;
        return true;
    }

    boolean hasCriterion1(Node test, int category, int sense, int resolution) throws IOException {
        // Category 56, bit 64 of sense or resolution -1 accept; otherwise test must have a
        // PN.INSTANCE connect.
        if (category == 56) return true;
        if ((sense & 64) != 0) return true;
        if (resolution == -1) return true;
        return hasCriterion1(test, sense);
    }

    public boolean hasCriterion1(Node test, int sense) throws IOException {
        if(test.hasConnect(PN.INSTANCE)) return true;
        if ((sense & 64) != 0) return true;
        return false;
    }

    boolean hasGetCriterion(Node test, int category, int sense0, int sense, int resolution0, int resolution) throws IOException {
        // Both nodes must first pass hasCriterion. A sense whose PN.MARK part equals PN.INSTANCE
        // makes its side's check required, sense from this node toward test and sense0 from test
        // toward this node; when neither does, either direction is enough.
        if (test.hasCriterion(category, resolution) == false) return false;
        if (hasCriterion(category, resolution0) == false) return false;
        if ((sense & PN.MARK) == PN.INSTANCE && (sense0 & PN.MARK) == PN.INSTANCE) {
            return hasCriterion1(test, category, sense, resolution) && test.hasCriterion1(this, category, sense0, resolution0);
        } else if ((sense & PN.MARK) == PN.INSTANCE) {
            return hasCriterion1(test, category, sense, resolution);
        } else if ((sense0 & PN.MARK) == PN.INSTANCE) {
            return test.hasCriterion1(this, category, sense0, resolution0);
        } else {
            return (hasCriterion1(test, category, sense, resolution) || test.hasCriterion1(this, category, sense0, resolution0));
        }
    }

    /* *************************** CORRELATION *****************************/

    boolean correlates(Node compareNode) throws IOException {
        // Empty nodes correlate with anything; two lower-half nodes must share their notation.
        if(deploy() ==0)return true;
        if(compareNode.deploy() ==0)return true;
        if(nextType==0 && compareNode.nextType==0)if(notation != compareNode.notation)return false;
        return true;
    }

    Node setCorrelating(Node here) throws IOException{
        // On a mismatch a new node is placed under here's notation and returned, so the caller
        // continues below it.
        if (correlates(here)) return this;
        Node notationNode = new Node();
        setIndex(here.notation, notationNode);
        return notationNode;
    }


    /**
     * get the object from the down Trace path, else this mark, or null
     */
    Node get(Trace trace, Node filterNode, int category, int sense0, int sense, int resolution0, int resolution) throws IOException {
        // A trace with steps first narrows the start through getTrace, which stops at marks above
        // category; then the plain or filtered Get runs on that node.
        if (hasMark() == false) return null;
        Node node;
        if (trace != null && trace.next != null) {
            node = getTrace(trace, category);
            if (node == null) return null;
        } else node = this;
        if (filterNode == null) return node.get(category, resolution);
        return node.get(filterNode, category, sense0, sense, resolution0, resolution);
    }


    /**
     * follows the trace; true if it exists and, given a node, that node matches
     */
    boolean has(Trace trace, Node filterNode, int category, int sense0, int sense, int resolution) throws IOException {
        // Without a filter node, reaching the end of the trace is enough.
        if (hasMark() == false) return false;
        Node newNode;
        if (trace != null && trace.next != null) {
            newNode = getTrace(trace, category);
            if (newNode == null) return false;
        } else newNode = this;
        if (filterNode == null) return true;
        return newNode.has(filterNode, category, sense0, sense, resolution);
    }

    /**
     * sets the Trace, then the concept or the given node
     */
    boolean set(Trace trace, Node filterNode, int category, int resolution) throws IOException {
        // Unlike get, missing trace steps are created by setTrace; without a filter node the
        // target only gets a concept.
        Node node;
        deploy();
        if (trace != null && trace.next != null) {
            node = setTrace(trace);
        } else node = this;
        if (filterNode == null) {
            return node.setConcept();
        }
        return node.set(filterNode, category, resolution);
    }

    boolean clear(Trace trace, Node filterNode, int category, int sense, int resolution) throws IOException {
        Node node;
        // An emptied target afterwards removes its trace path through clearTrace, and this node
        // releases its page if it has become empty.
        if (hasMark() == false) return false;
        if (trace != null && trace.next != null) {
            node = getTrace(trace);
            if (node == null) return false;
        } else node = this;
        boolean change;
        if (filterNode == null) {
            change = node.clear(category, resolution);
        } else change = node.clear(filterNode, category, sense, resolution);

        if (node.count == 0 && trace != null) clearTrace(trace);
        if (count == 0 && address >= 0) {
            hub.af.free(address);
            address = -1;
        }
        return change;
    }

    /**
     * follows the trace as far as it exists and returns the deepest node reached
     */
    Node seekTrace(Trace newTrace) throws IOException {
        // Same walk as getTrace without the intersect limit, but returns the deepest node reached
        // instead of null; the only null comes from a node that needs more slot 0 levels than it
        // has.
        Node newNode = this;
        for (Trace step = newTrace.next; step != null; step = step.next) {
            if (newNode.deploy() == 0) return newNode;
            Node markNode = newNode.getMark(step.mark);
            if (markNode == null) return newNode;
            newNode = markNode;
            if (step.mark == PN.NUMBER && step.next != null) {
                int oldDegree = newNode.getDegree();
                int newDegree = getTraceDegree(step);
                if (oldDegree < newDegree) {
                    step = getTraceFooting(step, newDegree - oldDegree);
                    if (step == null) return newNode;
                } else if (oldDegree > newDegree) {
                    Node footNode = newNode.getFooting(oldDegree - newDegree);
                    if (footNode == null) return null;
                    newNode = footNode;
                }
            }
        }
        return newNode;
    }
}
