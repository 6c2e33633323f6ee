/*
 * Callback: a processor subclasses it so that store() writes out the nodes it keeps.
 */
package Sav.Processor;

import java.io.IOException;

// メモリ不足時にイテレータが呼ぶ 処理側の保持ノードを格納
abstract class NodeIteratorAttendant {
	abstract void store() throws IOException;
}
