package Sav.Processor;

import java.io.IOException;

/**
 * Tracks heap use against a movable baseline held in a Long1. When use grows past it, the given
 * nodes or associations are written out through store() and garbage collection is requested. init
 * records the current used heap, totalMemory minus freeMemory, as the baseline. filled compares
 * use with the baseline plus PN.OUT_EXTENSION. optimize raises the baseline when collection did
 * not free enough, so later checks do not trigger on every call. Every control overload follows
 * the same order: test filled, store its arguments, then optimize.
 */
public class Memory {
public static Long1 init() {
Runtime tmpRuntime =  Runtime.getRuntime();
long usedMemory = tmpRuntime.totalMemory();
usedMemory -= tmpRuntime.freeMemory();
return new Long1(usedMemory);
}
//-------------------------------------------
public static boolean filled(Long1 oMemory) {
Runtime tmpRuntime =  Runtime.getRuntime();
long usedMemory = tmpRuntime.totalMemory();
usedMemory -= tmpRuntime.freeMemory();
// With baseline B, use above B + OUT_EXTENSION counts as filled. Use below B - IN_EXTENSION lowers
// B by one IN_EXTENSION step per call, so the baseline follows shrinking use gradually.
if (usedMemory > oMemory.value + PN.OUT_EXTENSION) return true;
if (usedMemory < oMemory.value - PN.IN_EXTENSION) oMemory.value -= PN.IN_EXTENSION;
return false;
}
//-------------------------------------------
public static void optimize(Long1 oMemory) {
Runtime tmpRuntime =  Runtime.getRuntime();
// The baseline rises by IN_EXTENSION only when use after collection still exceeds B +
// OUT_EXTENSION - IN_EXTENSION, that is, when collection could not bring use back to at least
// IN_EXTENSION below the filled threshold.
Runtime.getRuntime().gc();
if (tmpRuntime.totalMemory() - tmpRuntime.freeMemory() > (oMemory.value + PN.OUT_EXTENSION - PN.IN_EXTENSION)) oMemory.value += PN.IN_EXTENSION;
}
//-------------------------------------------
//-------------------------------------------
public static void control(Long1 oMemory) throws IOException {
 // With nothing to store, memory pressure is met by collection alone.
 if (!filled(oMemory)) return;
 optimize(oMemory);
}
//-------------------------------------------
public static void control(Long1 oMemory, Node n0) throws IOException {
 if (!filled(oMemory)) return;
 // n0 is stored without a null check, so it must be non-null whenever memory is filled; the later
 // node arguments may be null.
 n0.store();
 optimize(oMemory);
}
//-------------------------------------------
//-------------------------------------------
public static void control(Long1 oMemory, Node n0, Node n) throws IOException {
 if (!filled(oMemory)) return;
 n0.store();
if (n != null) n.store();
 optimize(oMemory);
}
//-------------------------------------------
public static void control(Long1 oMemory, Node n0, Node n, Node n1) throws IOException {
 if (!filled(oMemory)) return;
 n0.store();
 if (n != null) n.store();
 if (n1 != null) n1.store();
 optimize(oMemory);
}
//-------------------------------------------
public static void control(Long1 oMemory, Node n0, PList lNode) throws IOException {
 if (!filled(oMemory)) return;
 n0.store();
 // Walks a clone rather than lNode itself, since callers such as GetConnectionList.init1 call this
 // while stepping through the same list with getFirst and getNext.
 lNode = (PList)lNode.clone();
 Node n = (Node)lNode.getFirst();
 while (lNode.hasCurrent()) {
 // Null entries, such as result slots not yet filled, are skipped.
 if (n != null) n.store();
 n = (Node)lNode.getNext();
 }
 optimize(oMemory);
}
//-------------------------------------------
public static void control(Long1 oMemory, Node n0, PList lNode, PList lNode1) throws IOException {
 if (!filled(oMemory)) return;
 n0.store();
 lNode = (PList)lNode.clone();
 Node n = (Node)lNode.getFirst();
 while (lNode.hasCurrent()) {
 if (n != null) n.store();
 n = (Node)lNode.getNext();
 }
 lNode1 = (PList)lNode1.clone();
 n = (Node)lNode1.getFirst();
 while (lNode1.hasCurrent()) {
 if (n != null) n.store();
 n = (Node)lNode1.getNext();
 }
 optimize(oMemory);
}
//-------------------------------------------
public static void control(Long1 oMemory, Node n0, Node n, PList lNode) throws IOException {
 if (!filled(oMemory)) return;
 n0.store();
 if (n != null) n.store();
 lNode = (PList)lNode.clone();
 Node n1 = (Node)lNode.getFirst();
 while (lNode.hasCurrent()) {
 if (n1 != null) n1.store();
 n1 = (Node)lNode.getNext();
 }
 optimize(oMemory);
}
//-------------------------------------------
//-------------------------------------------
public static void control(Long1 oMemory, Association ass0) throws IOException {
 if (!filled(oMemory)) return;
 // The association overloads mirror the node ones: ass0 is stored without a null check, further
 // associations only when non-null, and list entries by walking a clone.
 ass0.store();
 optimize(oMemory);
}
//-------------------------------------------
public static void control(Long1 oMemory, Association ass0, Association ass) throws IOException {
 if (!filled(oMemory)) return;
 ass0.store();
 if (ass != null) ass.store();
 optimize(oMemory);
}
//-------------------------------------------
public static void control(Long1 oMemory, Association ass0, Association ass, Association ass1) throws IOException {
 if (!filled(oMemory)) return;
 ass0.store();
 if (ass != null) ass.store();
 if (ass1 != null) ass1.store();
 optimize(oMemory);
}
//-------------------------------------------
public static void control(Long1 oMemory, Association ass0, Association ass, Association ass1, Association ass2) throws IOException {
 if (!filled(oMemory)) return;
 ass0.store();
 if (ass != null) ass.store();
 if (ass1 != null) ass1.store();
 if (ass2 != null) ass2.store();
 optimize(oMemory);
}
//-------------------------------------------
public static void control(Long1 oMemory, Association ass0, PList lAss) throws IOException {
 if (!filled(oMemory)) return;
 ass0.store();
 lAss = (PList)lAss.clone();
 Association ass = (Association)lAss.getFirst();
 while (lAss.hasCurrent()) {
 if (ass != null) ass.store();
 ass = (Association)lAss.getNext();
 }
 optimize(oMemory);
}
//-------------------------------------------
//-------------------------------------------
public static void control(Long1 oMemory, Association ass0, Association ass, PList lAss) throws IOException {
 if (!filled(oMemory)) return;
 ass0.store();
 if (ass != null) ass.store();
 lAss = (PList)lAss.clone();
 Association ass1 = (Association)lAss.getFirst();
 while (lAss.hasCurrent()) {
 if (ass1 != null) ass1.store();
 ass1 = (Association)lAss.getNext();
 }
 optimize(oMemory);
}

//-------------------------------------------
public static void control(Long1 oMemory, Association ass0, Association ass, Association ass1, PList lAss) throws IOException {
 if (!filled(oMemory)) return;
 ass0.store();
 if (ass != null) ass.store();
 if (ass1 != null) ass1.store();
 lAss = (PList)lAss.clone();
 Association ass2 = (Association)lAss.getFirst();
 while (lAss.hasCurrent()) {
 if (ass2 != null) ass2.store();
 ass2 = (Association)lAss.getNext();
}
 optimize(oMemory);
}
}
