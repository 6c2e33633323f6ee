package Sav.Processor;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

/**
 * Owns the root Node of an association file together with its AssFile, and notifies observers
 * whenever the node's in-memory state is reset. The path constructor reads block 0 and parses a
 * size header to set the root's onset and size. open, save, store, restore and close then delegate
 * to the node and the file. close either deletes an empty store or saves it and shrinks the node
 * to a small block holding only its address.
 */
public class Hub extends Observable {
Node node;
AssFile af;
long state = 0;
int observation = 0;
//----------------------------------------------------
Hub() {
 af = new AssFile(this);
 node = new Node(this);
}
//----------------------------------------------------
Hub(String path, boolean modify) throws IOException {
af = new AssFile(this, path, modify);
node = new Node(this);
// Without a random-access file, the root node stays as freshly constructed.
if (af.raf == null) return;
node.count = -1;
node.block = af.read(0);
Int1 iBack = new Int1(0);
node.onset = PN.readSize(node.block, 0, iBack);
node.size = iBack.value;
node.address = 0;
}
//----------------------------------------------------
void reset() {
 setChanged();
 notifyObservers();
 // Observers are told once and then dropped, so each must register again after a reset.
 deleteObservers();
 state = 0;
}
//----------------------------------------------------
boolean setUp() {
 // state only counts up from zero here, so false is returned only when the counter wraps past
 // Long.MAX_VALUE, which then resets it.
 if (++state > 0) return true;
 reset();
return false;
}

//----------------------------------------------------
void open() throws IOException {
af.open();
node.deploy();
}
//----------------------------------------------------
void open(boolean modify) throws IOException {
af.open(modify);
node.deploy();
}
//----------------------------------------------------
void close() throws IOException {
 
 // A node with count zero has nothing to keep, so the file is deleted instead of saved.
 if (node.count == 0) {
  delete();
  return;
 }
 node.save();
 af.close();
  if (node.address < 0) return;
 node.ploy();
 // After the file is closed, the node keeps only a four-byte block with its address written at
 // offset 0, and address becomes -1.
 node.block = new byte[4];
 node.onset = 0;
 node.size =  PN.writeAddress(node.address, node.block, 0);
 node.address = -1;
 reset();
}
//----------------------------------------------------
boolean delete() throws IOException {
 if (!af.delete()) return false;
node.delete();
reset();
return true;
}

//----------------------------------------------------
void save() throws IOException {
node.save();
}
//----------------------------------------------------
void store() throws IOException {
 if (node.store()) reset();
}
//----------------------------------------------------
void restore() throws IOException {
 if (node.restore()) reset();
}
//----------------------------------------------------
File getFile() {
 return af.getFile();
}
//----------------------------------------------------
String getPath() {
 return af.getPath();
}
//----------------------------------------------------
String getAbsolutePath() {
 return af.getAbsolutePath();
}
//----------------------------------------------------
}
