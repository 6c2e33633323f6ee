package Sav.Processor;

import java.io.IOException;
import java.util.Hashtable;

public class Binder {

  final static Hashtable bindings = new Hashtable();
  static int openCount;

  //ファイルをオープンする
  static void open( AssFile af ) throws IOException {

    if( af.isTemporary ) af.bind = new Bind();
    else {
      Bind bind;
      synchronized( bindings ) {
        ++openCount;
        String path = af.getAbsolutePath();
        bind = ( Bind ) bindings.get( path );
        if( bind == null ) {
          bind = new Bind();
          bindings.put( path, bind );
        }
      }
      bind.open( af );
      af.bind = bind;
    }
  }

  //ファイルをクローズする
  static void close( AssFile af ) throws IOException {

    if( af.isTemporary ) af.bind = null;
    else {
      af.bind.close( af );
      af.bind = null;
      synchronized( bindings ) {
        if( --openCount == 0 ) {
          String path = af.getAbsolutePath();
          bindings.remove( path );
        }
      }
    }
  }


}
