/*
 * Gives each AssFile the Bind for its absolute path, creating it on first use and dropping it when
 * openCount reaches zero. Temporary files get their own Bind and skip the map.
 */
package Sav.Processor;

import java.io.IOException;
import java.util.Hashtable;

public class Binder {

  final static Hashtable bindings = new Hashtable();

  //ファイルをオープンする
  static void open( AssFile af ) throws IOException {

    if( af.isTemporary ) af.bind = new Bind();
    else {
      Bind bind;
      synchronized( bindings ) {
        String path = af.getAbsolutePath();
        bind = ( Bind ) bindings.get( path );
        if( bind == null ) {
          bind = new Bind();
          bindings.put( path, bind );
        }
        ++bind.openCount;
      }
      // The wait for the lock happens outside the bindings monitor, so opens on other paths are
      // not held up.
      bind.open( af );
      af.bind = bind;
    }
  }

  //ファイルをクローズする
  static void close( AssFile af ) throws IOException {

    if( af.isTemporary ) af.bind = null;
    else {
      Bind bind = af.bind;
      bind.close( af );
      af.bind = null;
      synchronized( bindings ) {
        if( --bind.openCount == 0 ) {
          String path = af.getAbsolutePath();
          bindings.remove( path );
        }
      }
    }
  }


}
