/*
 * Block-addressed file store with a list of free blocks. open takes the lock for the path through
 * Binder and checks the header. startSaving creates the file, a numbered temporary one when no
 * path is set, and loads the saved free list. alloc, free, read and write then work on blocks at
 * (address << PN.shiftAddress) + PN.dataBegin, and stopSaving writes the free list back before
 * close releases the lock. The free list is a chain of Trace nodes behind a sentinel head:
 * space.next is the next address to hand out, and spaceEnd is the tail.
 */
package Sav.Processor;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class AssFile {

  static int spaceMax = 8181;

  File file;
  boolean modify;
  boolean isTemporary;
  int number;

  RandomAccessFile raf;
  int endAddress = 0;

  /**
   * Block holding the saved free list. It is -1 before startSaving and 0 when no such block is
   * held.
   */
  int spaceAddress = -1;
  Trace space, spaceEnd;
  /**
   * Address of the next chained free-list block on disk, or 0 when there is none.
   */
  int spaceContinue;

  Bind bind;
  Hub hub;
  boolean changed;

  /**
   * A temporary store gets its own Bind at once, so open() does nothing and no file exists until
   * startSaving.
   */
  AssFile( Hub hub ) {
    this.hub = hub;
    isTemporary = true;
    modify = true;
    bind = new Bind();
    bind.af = this;
    space = new Trace();
    spaceEnd = space;
  }

  AssFile( Hub hub, String path, boolean modify ) throws IOException {

    this.hub = hub;
    file = new File( path );
    this.modify = modify;

    if( file.exists() )
      if( modify ) {
        if( !file.canWrite() )
          throw new NonWritableFileException( path );
      }
      else {
        if( !file.canRead() )
          throw new NonReadableFileException( path );
      }

    open();
  }

  void open() throws IOException {

    // A non-null bind means the store is already open, so the lock is not taken twice.
    if( bind != null )
      return;

    Binder.open( this );

    space = new Trace();
    spaceEnd = space;

    if( ( file == null ) || !file.exists() )
      return;

    endAddress = ( int ) ( ( file.length() - PN.dataBegin ) >> PN.shiftAddress );

    if( !modify )
      raf = new RandomAccessFile( file, "r" );
    else {
      raf = new RandomAccessFile( file, "rw" );

      if( endAddress <= 1 )
        spaceAddress = 0;
    }

    byte[] bs = new byte[PN.dataBegin];
    int k;

    raf.seek( 0 );
    // On any header failure, close() runs first so the lock taken by Binder.open is released.
    if( ( k = raf.read( bs ) ) < PN.dataBegin ) {
      close();
      throw new EOFException( "" );
    }

    if( !new String( bs, 0, 13 ).equals( PN.PN ) ) {
      close();
      throw new IncompatibleDataException();
    }

    k = 14;

    if( ( new String( bs, k, 3 ) ).compareTo( PN.VN0 ) < 0 ) {
      close();
      throw new OldVersionException( new String( bs, 0, k + 3 ) );
    }
  }

  void open( boolean modify ) throws IOException {

    // Changing mode means releasing the current lock and checking permissions again.
    if( this.modify != modify ) {
      close();
      this.modify = modify;

      if( file != null && file.exists() )
        if( modify ) {
          if( !file.canWrite() )
            throw new NonWritableFileException( file.getPath() );
        }
        else {
          if( !file.canRead() )
            throw new NonReadableFileException( file.getPath() );
        }
    }

    open();
  }

  void close() throws IOException {

    if( bind == null )
      return;

    if( raf != null ) {
      raf.close();
      raf = null;

      spaceAddress = -1;
      endAddress = 0;

      spaceContinue = 0;
      spaceEnd = space = null;
    }

    Binder.close( this );

    changed = false;
  }

  boolean delete() throws IOException {

    // Only the file this AssFile has open, or its temporary file, is deleted, before the lock is released
    try {
      if( raf != null )
        raf.close();
      else if( !isTemporary )
        return true;

      if( ( file == null ) || !file.exists() )
        return true;

      if( !file.delete() )
        return false;
    }
    finally {
      close();
    }

    // The temporary number goes back to the pool. The highest number lowers the counter, and any
    // other number is pushed onto PN.tempAssHold.
    if( isTemporary )
      synchronized( PN.tempAssHold ) {
        if( number == PN.tempAssNum )
          PN.tempAssNum--;
        else {
          Trace h = new Trace( number );
          h.next = PN.tempAssHold.next;
          PN.tempAssHold.next = h;
        }
        number = 0;
      }

    return true;
  }

  byte[] read( int address ) throws IOException {

    if( raf == null )
      return null;

    byte bs[] = new byte[PN.blockLength];
    int k = PN.blockLength;

    // Block 0 is read only if the file starts with "Sav", as the header written by startSaving
    // does.
    if( address == 0 ) {
      byte[] header = new byte[3];
      raf.seek( 0 );
      if( ( k = raf.read( header ) ) < 3 )
        throw new EOFException( "address == " + address );

      k = 0;

      if( ( header[k++] != 'S' ) || ( header[k++] != 'a' ) || ( header[k] != 'v' ) )
        throw new IOException();
    }

    raf.seek( ( ( long ) address << PN.shiftAddress ) + PN.dataBegin );

    if( ( k = raf.read( bs ) ) < PN.blockLength )
      throw new EOFException( "address == " + address );

    return bs;
  }

  // Adds a block address to the free-space list, kept in ascending order
  void free( int address ) {

    Trace t1 = null;
    Trace t2 = space;
    Trace h;
    // Stops at the last node whose mark is at most address. If that node is the sentinel, the
    // sentinel takes the address and a new sentinel goes in front, so freeing 3 into [5, 9] gives
    // [3, 5, 9].
    while( t2.next != null && t2.next.mark <= address ) {
      t1 = t2;
      t2 = t2.next;
    }
    h = new Trace();

    if( t2 == space ) {
      t2.mark = address;
      h.next = t2;
      space = h;
    }
    else if( t2.next == null ) {
      h.mark = address;
      t2.next = h;
      spaceEnd = h;
    }
    else {
      h.mark = address;
      h.next = t2.next;
      t2.next = h;
    }
    changed = true;
  }

  void startSaving() throws IOException {

    if( spaceAddress >= 0 )
      return;

    // Takes a number from PN.tempAssHold or a new one, and tries again until "~N.ass" does not
    // exist or could be deleted.
    if( file == null )
      synchronized( PN.tempAssHold ) {
        Trace h;

        do {
          if( PN.tempAssHold.next != null ) {
            h = PN.tempAssHold.next;
            PN.tempAssHold.next = h.next;
            number = h.mark;
          }
          else
            number = ++PN.tempAssNum;

          String tempPath = System.getProperty( "java.io.tmpdir" );
          if( tempPath == null )
            tempPath = "Temp";
          File f = new File( tempPath );
          f.mkdirs();
          file = new File( f, new StringBuffer( "~" ).append( number ).append( ".ass" ).toString() );
        } while( file.exists() && !file.delete() );
      }

    if( raf == null ) {
      if( !file.exists() ) {
        char sep = File.separatorChar;
        String path;
        // Separators from the other platform are converted to the native one before the parent
        // directories are made.
        if( ( path = file.getPath() ).lastIndexOf( sep == '/' ? '\\' : '/' ) >= 0 ) {
          file = new File( path.replace( sep == '/' ? '\\' : '/', sep ) );
        }
        path = file.getParent();
        if( path != null )
          new File( path ).mkdirs();
      }

      raf = new RandomAccessFile( file, "rw" );
      if( file.length() == 0 ) {
        raf.writeBytes( "Sav Processor 4.2, " );
        raf.seek( 28 );
        raf.writeInt( PN.RN );
      }
    }

    openSpace();
  }

  void openSpace() throws IOException {

    spaceAddress = 0;

    if( endAddress <= 1 )
      return;

    openSpace( endAddress - 1 );
  }

  void openSpace( int address ) throws IOException {

    Int1 i1;

    raf.seek( ( ( long ) address << PN.shiftAddress ) + PN.dataBegin );

    byte bs[] = new byte[PN.blockLength];
    int k;

    if( ( k = raf.read( bs ) ) < PN.blockLength )
      throw new EOFException( "address == " + address );

    // Block layout: a size at offset 0 gives the byte length of the address list that starts at
    // offset 2, followed by the next chained block address. An oversized length, or a zero byte
    // after the list, loads nothing.
    k = PN.readSize( bs, 0, i1 = new Int1( 0 ) );
    int limit = 2 + i1.value;
    if( ( limit >= PN.blockLength ) || ( bs[limit] == 0 ) )
      return;

    k = 2;
    i1 = new Int1( 0 );

    while( k < limit ) {
      k = PN.readAddress( bs, k, i1 );
      spaceEnd.next = new Trace( i1.value );
      spaceEnd = spaceEnd.next;
    }

    k = PN.readAddress( bs, k, i1 );
    spaceContinue = i1.value;

    k = PN.readAddress( bs, k, i1 );
  }

  void stopSaving() throws IOException {

    if( !changed )
      return;

    // With no free-list block held, a new one is added at the end of the file.
    if( spaceAddress == 0 )
      spaceAddress = endAddress++;

    closeSpace();

    changed = false;
  }

  void closeSpace() throws IOException {

    Trace h = space,
          h0 = null;

    // The first block takes the addresses that fit. The rest are written into the blocks they
    // name, each block linking to the next, and spaceContinue points at the first of them.
    // Resetting space to h and cutting h0.next keeps in memory only the addresses held in the
    // first block.
    closeSpace( spaceAddress );

    if( space.next == null ) {
      space = h;
      return;
    }

    h0 = space;
    int finalSpace = space.next.mark;

    while( space.next != null ) {
      space = space.next;
      closeSpace( space.mark );
    }

    spaceContinue = finalSpace;

    space = h;
    h0.next = null;
  }

  void closeSpace( int address ) throws IOException {

    byte bs[] = new byte[PN.blockLength];

    int k = 2;

    // Advancing space uses up each entry as it is written. The link written after the list is the
    // next remaining entry, or spaceContinue after the last chunk.
    while( ( k < spaceMax ) && ( space.next != null ) ) {
      space = space.next;
      k = PN.writeAddress( space.mark, bs, k );
    }

    PN.writeSize( k - 2, bs, 0 );

    if( space.next != null )
      k = PN.writeAddress( space.next.mark, bs, k );
    else
      k = PN.writeAddress( spaceContinue, bs, k );

    bs[k++] = -47;
    bs[k++] = -32;
    bs[k] = -30;

    raf.seek( ( ( long ) address << PN.shiftAddress ) + PN.dataBegin );
    raf.write( bs );
  }

  int alloc() throws IOException {

    int address;

    // Making the taken node the new sentinel removes its address from the list.
    if( space.next != null ) {
      address = space.next.mark;
      space = space.next;

      changed = true;
      return address;
    }

    if( spaceAddress == 0 )
      return endAddress++;

    // Once its list is used up and nothing is chained after it, the free-list block itself is
    // handed out.
    if( spaceContinue == 0 ) {
      address = spaceAddress;
      spaceAddress = 0;
      return address;
    }

    // The chained block's addresses are loaded into the list, and that block itself is returned.
    address = spaceContinue;
    openSpace( address );

    return address;
  }

  void write( byte[] block, int address ) throws IOException {
    raf.seek( ( ( long ) address << PN.shiftAddress ) + PN.dataBegin );
    raf.write( block );
  }

  /**
   * Temporary stores report no file and an empty path.
   */
  File getFile() {
    return isTemporary ? null : file;
  }
  String getPath() {
    return isTemporary ? "" : file.getPath();
  }
  String getAbsolutePath() {
    return isTemporary ? "" : file.getAbsolutePath();
  }

}
