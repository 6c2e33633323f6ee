/*
 * Annotates a node from another: runs Set on n0 and n, then SetCConnection with sense PN.OWN and
 * the association list; bResult is true if either pass reports a change.
 */
package Sav.Processor;

import java.io.IOException;

// 他方への注釈付け: 他方の概念をコピーし、その概念に連結を付ける
class SetConnection {
	boolean bResult;
	//------------------------------------------------------------------------------------
	SetConnection (Node n0, Node n, int cat, int res, PList lAss) throws IOException {
		bResult = new Set (n0, n, cat, res).bResult;
		bResult |= new SetCConnection (n0, n, cat, PN.OWN, res, lAss).bResult;
	} // constructor
	//------------------------------------------------------------------------------------
} // SetConnection
