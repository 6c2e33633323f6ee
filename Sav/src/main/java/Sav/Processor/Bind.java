/*
 * Reentrant read/write lock for one file, shared by the AssFiles that Binder opens on the same
 * path. holders counts nested holds per thread, and af is the AssFile holding write access.
 * useNumber counts readers, and modifyNumber counts writers that hold or wait.
 */
package Sav.Processor;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class Bind {

  AssFile af;
  Hashtable holders = new Hashtable();
  int useNumber, modifyNumber, openCount;

  synchronized void open( AssFile af ) throws IOException {

    Thread th = Thread.currentThread();
    Int1 holderNum = ( Int1 ) holders.get( th );

    if( af.modify ) {
      modifyNumber++;
      if( holderNum == null ) {
        // A new writer waits until no writer or reader is left. A thread that already holds the
        // lock waits while other threads are still reading.
        while( ( this.af != null ) || ( useNumber > 0 ) )
          try {
            wait();
          }
          catch( InterruptedException e ) {
          }
        holders.put( th, new Int1( 1 ) );
      }
      else {
        while( ( this.af == null ) && ( useNumber > holderNum.value ) )
          try {
            wait();
          }
          catch( InterruptedException e ) {
          }
        ++holderNum.value;
      }
      if( this.af == null ) this.af = af;
    }
    else {
      ++useNumber;
      if( holderNum == null ) {
        // A reader waits only while a writer holds the file.
        while( this.af != null )
          try {
            wait();
          }
          catch( InterruptedException e ) {
          }
        holders.put( th, new Int1( 1 ) );
      }
      else ++holderNum.value;
    }
  }

  synchronized void close( AssFile af ) throws IOException {

    Thread th = Thread.currentThread();
    Int1 holderNum = ( Int1 ) holders.get( th );

    // A thread with no entry triggers removal of entries for threads that have died.
    if( holderNum == null ) {
      Enumeration e = holders.keys();
      while( e.hasMoreElements() ) {
        th = ( Thread ) e.nextElement();
        if( !th.isAlive() ) holders.remove( th );
      }
    }
    else if( --holderNum.value == 0 ) holders.remove( th );

    if( af.modify ) {
      --modifyNumber;
      if( this.af == af ) this.af = null;
      // Giving up write access wakes every waiter when readers are pending, and otherwise one
      // writer.
      if( useNumber > 0 )
        notifyAll();
      else if( modifyNumber > 0 )
        notify();
    }
    else {
      --useNumber;
      if( modifyNumber > 0 )
        notifyAll();
    }
  }

}
