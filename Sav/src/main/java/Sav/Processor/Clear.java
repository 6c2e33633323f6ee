/*
 * Recursive clear driven by NodeRecursion, where each constructor starts the walk at once. Each
 * cycle clears the concept of a visited node that meets the category and resolution criterion, and
 * sets bResult if any clearConcept call returns true. After recursing into nn0, if its count has
 * dropped to zero, its block is freed through nn0.hub.af and its mark is cleared.
 */
package Sav.Processor;

import java.io.IOException;

class Clear extends NodeRecursion {

  boolean bResult;


  //全て解除する
  Clear( Node n0, int category, int resolution ) throws IOException {
    super( n0, category, resolution );
    start();
  }

  Clear( Node n0, Node n, int category, int sense, int resolution ) throws IOException {
    super( n0, n, category, sense, resolution );
    start();
  }

  class Cycle0 extends NodeRecursion.NodeCycle0 {

    Cycle0( Node n0 ) throws IOException {
      this.n0 = n0;
      start();
    }

    boolean init() throws IOException {

      if( n0.hasCriterion( category, resolution ) )
        bResult |= n0.clearConcept();

      return true;
    }

    boolean follow() throws IOException {

      run0( nn0 );

      if( nn0.count == 0 ) {
        // Setting address to -1 stops the block from being freed a second time.
        if( nn0.address >= 0 ) {
          nn0.hub.af.free( nn0.address );
          nn0.address = -1;
        }
        n0.clearMark( nn0.mark );
      }

      return true;
    }
  }

  class Cycle extends NodeRecursion.NodeCycle {

    Node nb0;

    Cycle( Node n0, Node n ) throws IOException {
      this.n0 = n0;
      this.n = n;
      nb0 = n0;
      start();
    }

    boolean init() throws IOException {

      if( n0.hasConcept() && n0.hasCriterion( n, category, sense, resolution ) )
        bResult |= n0.clearConcept();

      return true;
    }

    boolean follow() throws IOException {

      run( nn0, nn );

      if( nn0.count == 0 ) {
        if( nn0.address >= 0 ) {
          nn0.hub.af.free( nn0.address );
          nn0.address = -1;
        }
        n0.clearMark( nn0.mark );

        // When n0 is no longer the starting node nb0, the trace joining them is removed as well.
        if( nb0 != n0 ) {
          Trace h = n0.defTrace( nb0 );
          nb0.clearTrace( h );
        }
      }

      return true;
    }

    void resume() throws IOException {

      if( !n.hasConcept( category ) )
        return;

      // For INSTANCE sense, the instance index is cleared with category set to INSTANCE and
      // resolution set to resolution1. Both are restored afterwards so the outer cycle keeps its
      // own criterion.
      if( ( ( sense & PN.MARK ) == PN.INSTANCE ) && n0.hasConnect( PN.INSTANCE )
      && ( ( category < PN.INSTANCE ) || !n.hasConnect( PN.INSTANCE ) ) ) {

        nn0 = n0.getIndex( PN.INSTANCE );
        int tempCategory = category;
        category = PN.INSTANCE;
        int tempResolution = resolution;
        resolution = resolution1;

        run0( nn0 );

        category = tempCategory;
        resolution = tempResolution;

        if( nn0.count == 0 ) {
          if( nn0.address >= 0 ) {
            nn0.hub.af.free( nn0.address );
            nn0.address = -1;
          }
          n0.clearMark( nn0.mark );
        }

        if( nb0 != n0 ) {
          Trace h = n0.defTrace( nb0 );
          nb0.clearTrace( h );
        }
      }
    }
  }

  void run0( Node n0 ) throws IOException {
    // A cycle is created only when deploy() returns non-zero.
    if( n0.deploy() != 0 ) new Cycle0 ( n0 );
  }

  void run( Node n0, Node n ) throws IOException {
    if( ( n0.deploy() != 0 ) && ( n.deploy() != 0 ) )
      new Cycle( n0, n );
  }


}
