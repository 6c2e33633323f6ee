/*
 * Gives a navigable, editable view onto a hierarchical store held by a shared Hub, addressed by
 * three chained Trace paths: a fixed path from the hub root, a connection path below it, and a
 * focus (see) path below that. accession resolves these lazily into fixNode, conNode and seeNode
 * and caches them; update drops the cache whenever the hub notifies its observers. con and uncon
 * push and pop the connection and focus paths on two stacks, while getFirst, getNext and getLast
 * move a cursor (curTrace and curNode) over the entries under the focus. Mutators check the hub's
 * modify flag, create the missing path through accessSet, and then call noteSet or noteClear. Most
 * query methods are depth-first walks built from these calls, and pairwise operations are handed
 * to Domain.
 */
package Sav.Processor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

/**
 * Implements Observer so that a hub change can reset the cached nodes, and Cloneable so that a
 * copy gets its own fixed and connection chains while sharing the hub.
 */
public class Association implements Cloneable, Observer {
	/**
	 * Shared with clones and with Associations built from the same Hub; hub.observation counts
	 * those users, and finalize decrements it again.
	 */
	Hub hub;
	/**
	 * Cached nodes for the fixed, connection and focus paths and for the cursor; null means not
	 * yet resolved, and accession resolves them in that order.
	 */
	Node fixNode, conNode, seeNode, curNode;
	/**
	 * Each path is a head Trace whose next chain holds the steps, so an empty path is a head with
	 * next == null; curTrace is the cursor set by get, getFirst, getNext and uncon.
	 */
	Trace fixTrace = new Trace(), conTrace = new Trace(), seeTrace = new Trace(), curTrace;
	/**
	 * Tail pointers of the fixed and connection chains, so steps can be appended in place;
	 * conTraceEnd == conTrace means the connection path is empty.
	 */
	Trace fixTraceEnd = fixTrace, conTraceEnd = conTrace;
	/**
	 * Each con step pushes the previous connection tail and the previous focus path, and uncon
	 * pops both, so every con must be matched by exactly one uncon.
	 */
	Stack conRoute =new Stack(), seeRoute = new Stack();
	/**
	 * Last hub.state seen by accession; -1 differs from any hub state it is compared with and so
	 * forces the next accession to resolve the nodes again.
	 */
	long state = -1;
	
	// パラメタ
	int category = 57;
	/**
	 * Default category, sense and resolution that the short overloads pass on to Domain and to the
	 * criterion checks.
	 */
	int sense = PN.OWN;
	int resolution = 0;
	
	// インスタンスの生成
	public Association () {
		// A Hub made with no file path; this Association counts as one of its users.
		hub = new Hub();
		hub.observation++;
	}
	/**
	 * Goes through the (String, boolean) constructor, which splits the path at its last '/'.
	 */
	public Association (String fName ) throws IOException {
		this(fName, true);
	}
	public Association ( String parentPath, String fName ) throws IOException {
		equip( parentPath, fName, true );
	}
	/**
	 * Adds the ".ass" suffix only when the name has no dot at all, so "data" becomes "data.ass"
	 * while "a.b" is kept. On a system whose separator is a backslash, forward slashes in the
	 * parent are converted, so "dir/sub" becomes "dir\sub" before the name is joined on.
	 */
	void equip ( String parentPath, String fName, boolean open ) throws IOException {
		// .assで終わる名前に変更
		if ( fName.indexOf('.') < 0 ) fName += ".ass";
		// パスの取得
		String filePath;
		// With no parent path the bare file name is used, and the Hub resolves it relative to the
		// working directory.
		if ( parentPath == null ) filePath = fName;
		else {
			// ファイル・セパレータの変換
			if ( File.separatorChar == '\\' ) parentPath = parentPath.replace('/','\\');
			filePath = parentPath + File.separator + fName;
		}
		// ハブの生成
		hub = new Hub(filePath, open);
		hub.observation++;
	}
	
	// ハブの共有情報の更新
	public void update( Observable o, Object arg ) {
		// Called when the hub notifies its observers; resetting state and dropping the cached
		// nodes makes the next accession resolve everything again from the root.
		state = -1;
		// fixNode is the first node to be resolved, so if it is null the other cached nodes are
		// not in use either.
		if ( fixNode != null ) {
			fixNode = conNode = seeNode = curNode = null;
		}
	}
	
	// ファイルのアクセス
	boolean accession() throws IOException {
		
		// すでに使用中
		if ( seeNode != null ) {
			// Fast path: once the focus node is resolved, only its deploy() result decides
			// success, and 0 counts as failure. When the focus node is not resolved and state
			// already equals hub.state, an earlier attempt failed on the same hub state, so the
			// method returns false without retrying.
			if ( seeNode.deploy() == 0 ) return false;
			return true;
		}
		// 不要アクセス
		if( state == hub.state ) return false;
		// state is recorded before resolving, so a failed resolution is remembered until the hub
		// changes or some navigation call sets state back to -1.
		state = hub.state;
		
		// 固定位置だけ設定されていない場合
		if ( fixNode == null ) {
			// Lookup through getTrace, so a missing path yields null here; the setTrace path in
			// accessSet is used only by writers. The observer is registered once the fixed node
			// exists, and java.util.Observable ignores a repeated registration of the same
			// observer.
			fixNode = hub.node.getTrace(fixTrace);
			if ( fixNode == null ) return false;
			// オブザーバの追加
			hub.addObserver(this);
		}
		// 連結位置だけ設定されていない場合
		if ( conNode == null ) {
			// Each level is resolved from the one above it, so the first null stops the chain and
			// leaves the deeper nodes null.
			conNode = fixNode.getTrace(conTrace);
			if ( conNode == null) return false;
			if ( conNode.deploy() == 0 ) return false;
		}
		// 着目位置が設定されていない場合
		if ( seeNode == null ) {
			seeNode = conNode.getTrace(seeTrace);
			if ( seeNode == null ) return false;
			if ( seeNode.deploy() == 0 ) return false;
		}
		
		// 正常終息
		return true;
	}
	// セットのためのアクセス（必要に応じてファイル追加）
	void accessSet () throws IOException {
		// Tries a plain accession first; if the focus node resolves, no nodes need creating.
		// Otherwise the fixed and connection nodes are obtained with setTrace where missing, and
		// the focus is set to the connection node only when the focus path is empty. Callers that
		// write below a non-empty focus go through conNode.setTrace themselves.
		accession();
		
		// 変更のために必要ない
		if ( seeNode != null ) return;
		
		// 固定位置・連結位置の設定
		if ( fixNode == null ) fixNode = hub.node.setTrace(fixTrace);
		if ( conNode == null ) conNode = fixNode.setTrace(conTrace);
		// 変更用に着目点はハブ内の連結位置に設定
		if ( seeTrace.next == null ) seeNode = conNode;
	}
	
	// 連想処理
	public Association get( Association a ) throws IOException {
		// This instance's sense is passed as sen1 and a's sense as sen2, with a's category and
		// both resolutions.
		return get(a, a.category, sense, a.sense, resolution, a.resolution);
	}
	public Association get( Association a, int c, int sen1, int sen2, int res1, int res2 ) throws IOException {
		return new Domain(this, a).get(c, sen1, sen2, res1, res2);
	}
	public Association set( Association a ) throws IOException { return set( a, a.category, (a.resolution) ); }
	/**
	 * Copies a's focused content under this connection node. Empty a, or a at the very same
	 * position (depends returns 0), leaves this unchanged. When a lies below this position (1), a
	 * is first copied into a fresh Association with get(), so the read no longer comes from inside
	 * the region being written.
	 */
	public Association set( Association a, int c, int res ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// 0要素の場合
		if( !a.has() ) return this;
		// 従属性の確認
		int dependence;
		if ( (dependence = depends(a)) == 0 ) return this;
		if ( dependence > 0 ) a = a.get();
		
		// 必要に応じて格納ファイルの追加
		accessSet();
		// With an empty focus in a, the target is conNode itself; otherwise a's focus path is
		// created under conNode and a's focus node is stored there with category c and resolution
		// res. noteSet runs only when set reports a change.
		if( ((a.seeTrace.next == null) ? conNode : conNode.setTrace(a.seeTrace) ).
				set(a.seeNode, c, res) ) noteSet();
		return this;
	}
	void noteSet () {
		// state moves on by one only when hub.setUp() returns true; accession compares this
		// counter with hub.state.
		if ( hub.setUp() ) state ++;
	}
	// 従属関係
	// -1:独立  0:相等  1:従属  2:逆従属
	int depends( Association a ) {
		// Different hubs count as the same store only when both absolute paths are non-empty and
		// equal; otherwise -1.
		if ( hub != a.hub ) {
			// ハブの属するファイルの直接的比較
			String p1 = getAbsolutePath(), p2 = a.getAbsolutePath();
			if ( p1.length() == 0 || p2.length() == 0 ) return -1;
			if ( !p1.equals(p2) ) return -1;
		}
		
		// 固定位置・連結位置の意味的比較
		Trace t1 = new Trace(), t2 = new Trace();
		// Fixed and connection paths are joined into one normalized path for each side, and equals
		// splits off the remainders r1 (this) and r2 (a). Example: this at A and a at A/B give r1
		// empty and r2 = B, so 1; the reverse gives 2; neither having a remainder gives 0.
		t1.insert(fixTrace).insert(conTrace);
		t2.insert(a.fixTrace).insert(a.conTrace);
		Concept.normal(t1); Concept.normal(t2);
		Trace r1 = new Trace(), r2 = new Trace();
		if ( !t1.equals(t2, r1, r2) ) return -1;
		if ( r1.next == r2.next ) return 0;
		if ( r2.next != null  ) return 1;
		return 2;
	}
	// 同レベルクリア
	public Association clear( Association s ) throws IOException { return clear(s, s.category, s.sense, s.resolution); }
	/**
	 * Modification needs a writable hub; the clearing itself is done by Domain over this view and
	 * s.
	 */
	public Association clear( Association s, int c, int sen, int res ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		new Domain(this, s).clear(c, sen, res);
		return this;
	}
	
	// イントラクタブル処理
	public Association get() throws IOException {
		// Snapshot: copies everything under this view, filtered by the current category, into a
		// new file-less Association.
		Association a = new Association();
		a.set(this, category);
		return a;
	}
	// あるか ?
	public boolean has () throws IOException {
		return accession();
	}
	/**
	 * If the focus already starts with a step, that step's mark must equal mark; the check is then
	 * made on the connection node.
	 */
	public boolean has ( int mark ) throws IOException {
		// 着目対象がクラスレベルより浅い or その着目対象がマーク
		if ( seeTrace.next != null && seeTrace.next.mark != mark ) return false;
		if ( !accession() ) return false;
		// 着目対象に注釈を含む
		return conNode.hasMark(mark);
	}
	public boolean has ( String cName ) throws IOException {
		return has(new Concept(cName));
	}
	public boolean has ( String cName, int c ) throws IOException {
		return has( new Concept(cName), c );
	}
	public boolean has ( Concept concept ) throws IOException {
		return has(concept, category);
	}
	/**
	 * Goes through get, so it also moves the cursor to the concept, or leaves curNode null.
	 */
	public boolean has ( Concept concept, int c ) throws IOException {
		return get(concept, c) != null;
	}
	
	// 取り出し
	public Concept get( String cName ) throws IOException {
		return get( new Concept(cName) );
	}
	public Concept get( String cName, int c ) throws IOException {
		return get( new Concept(cName), c );
	}
	public Concept get( Concept concept ) throws IOException {
		return get(concept, category);
	}
	/**
	 * The cursor trace is set to the concept even when null is returned, so getNext can carry on
	 * from where the concept would sit. The concept must lie inside the focus: with focus A,
	 * concept A/B is accepted, while with focus A/B, concept A leaves the remainder B and is
	 * rejected.
	 */
	public Concept get( Concept concept, int c ) throws IOException {
		curTrace = concept.identifier;
		curNode = null;
		// Associationの範囲内
		Trace rest1 = new Trace(), rest2 = new Trace();
		if ( !seeTrace.equals(concept.identifier, rest1, rest2) ) return null;
		if ( rest1.next != null            ) return null;
		
		if ( accession() ) {
			// Looked up below the connection node with category c, then dropped unless it meets
			// the criterion for c at this resolution.
			curNode = conNode.getTrace(concept.identifier, c);
			if ( curNode != null && !curNode.hasCriterion(c, resolution) ) curNode = null;
		}
		if ( curNode == null ) return null;
		return new Concept(curTrace);
	}
	
	public Association set( String cName ) throws IOException {
		return set( new Concept(cName) );
	}
	/**
	 * Creates the concept's path below the connection node and marks it as a concept; noteSet runs
	 * only when setConcept reports a change.
	 */
	public Association set( Concept concept ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		accessSet();
		if( conNode.setTrace( concept.identifier ).setConcept() ) noteSet();
		return this;
	}
	
	// 同レベルクリア
	public Association clear( String cName ) throws IOException {
		return clear( new Concept(cName) );
	}
	/**
	 * Lookup uses category 57 whatever this view's category is. When the node holds no more
	 * entries after the concept is cleared (count 0), its whole trace is removed from the
	 * connection node.
	 */
	public Association clear( Concept concept ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		if ( accession() ) {
			Node node = conNode.getTrace(concept.identifier, 57);
			if ( node != null && node.clearConcept() ) {
				// コンセプトが登録されていなければトレースを消去
				if ( node.count == 0 ) conNode.clearTrace(concept.identifier);
				noteClear();
			}
		}
		return this;
	}
	// 連結位置を固定位置に確定
	public void fix () {
		// Appends the connection chain onto the fixed chain and empties the connection path.
		// Example: fixed [A] and connection [B, C] become fixed [A, B, C] and connection [].
		// fixNode takes over conNode, and both route stacks are renewed, so uncon can no longer
		// climb above the new fixed point. The focus is left as it was, and nothing happens when
		// the connection path is already empty.
		if ( conTraceEnd != conTrace ) {
			fixTraceEnd.next = conTrace.next;
			fixTraceEnd = conTraceEnd;
			conTrace.next = null;
			conTraceEnd = conTrace;
			fixNode = conNode;
			conRoute = new Stack();
			seeRoute = new Stack();
		}
	}
	// 取り戻す
	public void regain () {
		// Drops the connection path, the focus, the cursor and their nodes, and keeps only the
		// fixed path and fixNode; state -1 forces fresh resolution.
		conRoute = new Stack();
		seeRoute = new Stack();
		state = -1;
		conTrace.next = null;
		conTraceEnd = conTrace;
		conNode = null;
		seeTrace = new Trace();
		seeNode = null;
		curTrace = null;
		curNode = null;
	}
	
	// 連結操作昇降
	// 連結操作昇段
	public Association con( Concept concept ){
		// A null concept is a no-op. When the concept carries the very Trace object held as the
		// cursor, con() is used, which reuses the already resolved curNode.
		if( concept == null ) return this;
		if( concept.identifier == curTrace ) {
			return this.con();
		}
		con( concept.identifier );
		return this;
	}
	/**
	 * Pushes the route first, so the step is pushed even for an empty t, and uncon must still be
	 * called once. insert returns the new tail of the connection chain.
	 */
	void con( Trace t ){
		Trace rest1 = new Trace(), rest2 = new Trace();
		// 新足跡
		conRoute.push(conTraceEnd);
		seeRoute.push(seeTrace);
		// 連結点をtにセット: MEMO 固定トレース-連結トレース間に対して
		conTraceEnd = conTraceEnd.insert(t);
		curTrace = null;
		curNode = null;
		// Tに中身がなければ ここまで
		if ( t.next == null  ) return;
		// 着目点の基点にTが含まれる
		if ( seeTrace.equals(t, rest1, rest2) && rest1.next != null ) {
			// ただし着目点が連結点と等しい場合には何も含まない
			seeTrace=new Trace();
			// The focus keeps only the part beyond t. Example: focus A/B after connecting to A
			// becomes B; focus A after connecting to A has no remainder and is replaced by new
			// Trace(0), as is any focus that does not start with t.
			seeTrace.next = rest1.next;
			// Memo 最適ではない
			Concept.normal(seeTrace);
		}
		// 着目点が連結点の属性である
		else seeTrace = new Trace(0);
		// The connection moved, so the cached nodes are dropped and the next accession resolves
		// them again from fixNode.
		conNode = seeNode = null;
		state = -1;
	}
	// 連結操作降段
	public Association con( int c ) {
		testConnect(c);
		Trace rest = new Trace();
		// 足跡
		conRoute.push(conTraceEnd);
		seeRoute.push(seeTrace);
		// マークの設定
		conTraceEnd.next = new Trace(c);
		conTraceEnd = conTraceEnd.next;
		// この母体は着目概念を含む
		if ( (c <= 57) && (seeTrace.next != null) && seeTrace.next.mark == c ) {
			rest.next = seeTrace.next.next;
			seeTrace = new Trace();
			seeTrace.next = rest.next;
			Concept.normal(seeTrace);
		}
		else seeTrace = new Trace(0);
		conNode = seeNode = null;
		state = -1;
		curTrace = null;
		curNode = null;
		return this;
	}
	public Association con( String cName ) {
		return con(new Concept(cName));
	}
	
	//着目操作
	// 範囲 set（上書き）
	public Association see( Concept concept ) {
		if ( concept == null ) return this;
		if ( Concept.countClassLevel(concept.identifier) > 0 ) {
			throw new IndexOutOfBoundsException("\nconcept = "+concept+"\nCannot: CLASS connect");
		}
		seeTrace = concept.identifier;
		seeNode =  null;
		state = -1;
		curNode =  null;
		return this;
	}
	/**
	 * testNotation limits mark to 31 to 56; the focus becomes that single mark step, normalized.
	 */
	public Association see( int mark ) {
		testNotation(mark);
		seeTrace =  new Trace();
		seeTrace.next = new Trace(mark);
		Concept.normal(seeTrace);
		seeNode =  null;
		state = -1;
		curNode =  null;
		return this;
	}
	public Association see( String cName ) {
		return see( new Concept(cName) );
	}
	
	// クローン 新しいConNode, SeeNodeを作成しない
	public Object clone() {
		// super.clone shares the hub, the cached nodes, the focus and the cursor. The fixed and
		// connection chains are rebuilt from new heads with insert, so appending or cutting steps
		// on the copy leaves the original chains alone.
		Association asso = null;
		try {
			asso = (Association) super.clone();
		} catch ( CloneNotSupportedException e ) {
			e.printStackTrace();
		};
		// セットの別コピーを作成
		asso.fixTrace = new Trace();
		asso.fixTraceEnd = asso.fixTrace.insert(fixTrace);
		asso.conTrace = new Trace();
		asso.conTraceEnd = asso.conTrace.insert(conTrace);
		// Each copy gets its own Stack objects, so pushes and pops on one do not change the
		// other's depth.
		asso.conRoute = (Stack)conRoute.clone();
		asso.seeRoute = (Stack)seeRoute.clone();
		// 上位アクセスがある場合だけオブザーバに加える
		if ( asso.fixNode != null ) hub.addObserver(asso);
		hub.observation++;
		return asso;
	}
	
	// 解釈統計コンセプトの取り出し
	public Concept getFirst() throws IOException {
		return getFirst ( category );
	}
	public Concept getFirst( int c ) throws IOException {
		// Starts a fresh iteration: the focus node itself is the first hit when it meets the
		// criterion, otherwise its next matching node is used. The cursor trace is rebuilt
		// relative to the connection node.
		curTrace =  null;
		curNode =  null;
		if ( accession() ) {
			if ( seeNode.hasCriterion(c,resolution) ) curNode = seeNode;
			else curNode =  seeNode.nextNode(c, resolution,seeNode);
			if ( curNode != null ) curTrace = curNode.defTrace(conNode);
		}
		if ( curNode == null ) return null;
		return new Concept (curTrace);
	}
	//解釈統計コンセプトの取り出し
	public Concept getNext() throws IOException {
		return getNext( category );
	}
	public Concept getNext( int c ) throws IOException {
		// Without a cursor there is nothing to continue from.
		if(curTrace == null) return null;
		
		Trace rest1 = new Trace(), rest2 = new Trace();
		// The cursor must still lie inside the focus, under the same prefix rule as get; otherwise
		// it is cleared and the iteration ends.
		if( !seeTrace.equals(curTrace,rest1,rest2) || rest1.next != null ) {
			curTrace = null;
			curNode = null;
			return null;
		}
		if ( accession() ) {
			// After con()/uncon(), uncon has rebuilt the cursor trace and set curNode to the node
			// it left. If curNode is still missing, it is looked up by trace.
			if ( curNode == null) curNode = conNode.getTrace(curTrace, c );
			// curTrace が動的に変化してしまった
			if ( curNode == null ) {
				// The cursor node no longer exists, for example after a deletion; when the cursor
				// reaches beyond the focus, its remainder rest2 lets getNextNode find the next
				// entry after where it stood.
				if ( rest2.next != null ) curNode = seeNode.getNextNode(c, resolution, seeNode, rest2);
			}
			else {
				// deploy is called before the successor is taken.
				curNode.deploy();
				curNode = curNode.nextNode(c, resolution, seeNode);
			}
			if ( curNode != null ) curTrace = curNode.defTrace(conNode);
		}
		if ( curNode == null ){
			// At the end the cursor is cleared, so further getNext calls return null until
			// getFirst, getLast or get sets it again.
			curTrace = null;
			return null;
		}
		return new Concept(curTrace);
	}
	//解釈統計コンセプトの取り出し
	public Concept getLast() throws IOException {
		return getLast( category );
	}
	public Concept getLast( int c ) throws IOException {
		// Places the cursor on the last node matching category c under the focus; an unresolved
		// path or no match gives null.
		curTrace =  null;
		curNode =  null;
		if ( accession() ) {
			curNode =  seeNode.lastNode(c);
			if ( curNode != null ) curTrace = curNode.defTrace(conNode);
		}
		if ( curNode == null ) return null;
		return new Concept (curTrace);
	}
	// アクセス打ち切り
	public void save() throws IOException {
		// save and store are handed to the hub unchanged.
		hub.save();
	}
	public void store() throws IOException {
		hub.store();
	}
	// クリア成功後の状態修復作業
	void noteClear() throws IOException {
		// Runs after a successful removal. The connection node's ancestors are freed and the
		// cursor node is dropped. When the connection node has become empty, the connection and
		// focus nodes are dropped, and the fixed node too if it is empty as well. Otherwise an
		// emptied focus node below a non-empty focus path is dropped. hub.reset() is called only
		// when more than one observer is registered on the hub.
		conNode.freeAncestors();
		curNode = null;
		// 連結ノードの属性が消えた
		if ( conNode.count == 0 ) {
			conNode = seeNode = null;
			if ( fixNode.count == 0 ) {
				fixNode = null;
			}
		}
		// 着目位置が消えた
		else if ( seeTrace.next != null && seeNode.count == 0 ) {
			seeNode = null;
		}
		// リセット
		if ( hub.countObservers() > 1 ) hub.reset();
	}
	
	// 変数のアクセス等
	// 範囲 カテゴリ
	static void testConnect(int c) {
		// The range is inclusive at both ends; a value outside it throws
		// NonRecognizableConnectException.
		if      ( c < PN.LOWER_CONNECTION ) throw new NonRecognizableConnectException("connect < PN.LOWER_CONNECTION (See Sav.PN)");
		else if ( c > PN.UPPER_CONNECTION ) throw new NonRecognizableConnectException("connect > PN.UPPER_CONNECTION (See Sav.PN)");
	}
	
	/**
	 * Setting or resetting the default category used by the short overloads; without an argument
	 * it goes back to 57.
	 */
	public void setCategory( int con) { category = con; }
	public void setCategory( ) { category = 57; }
	public int getCategory() { return category; }
	//解釈統計コンセプトを代替するAssociation頻度情報
	public int getSense() { return sense; }
	public void setSense( int s ) { sense = s; }
	/**
	 * The PN.MARK bits of sense; setSense1 clears those bits and then ORs sense1 in exactly as
	 * given.
	 */
	public int getSense1() { return sense&PN.MARK; }
	public void setSense1( int sense1 ) { sense = ( sense & ~PN.MARK ) | sense1; }
	/**
	 * The PN.OWN bits of sense; setSense0 sets them without touching the others, and setSense()
	 * resets sense to PN.OWN alone.
	 */
	public int getSense0() { return sense&PN.OWN; }
	public void setSense0() { sense |= PN.OWN; }
	public void setSense( int cat, int sense ) { category = cat; this.sense = sense; }
	public void setSense() { sense = PN.OWN; }
	
	// 新規概念の追加
	// 新しいコンセプトの作成 AssociationのカレントをSeeにする
	public Concept defineNewConcept() throws IOException {
		// 戻りをカレントにする
		Trace curTrace_ = curTrace;
		// The cursor and the focus are saved because see(PN.INTERNAL) and getLast below overwrite
		// them; they are restored before the result is built. The connection node and state are
		// not saved, since see resets state and accession resolves again.
		Node curNode_ = curNode;
		Trace seeTrace_ = seeTrace;
		Node seeNode_ = seeNode;
		
		see(PN.INTERNAL);
		// The last category-56 entry under the PN.INTERNAL focus is the starting point; when there
		// is none, the seed [PN.INTERNAL, -1] is used, which the first increment moves on from.
		Concept last = getLast(56);
		Trace lastNumber;
		if ( last == null ) {
			lastNumber = new Trace();
			lastNumber.next = new Trace(PN.INTERNAL);
			lastNumber.next.next = new Trace(-1);
		}
		else lastNumber = last.identifier;
		
		Trace newTrace = lastNumber;
		// Clones and increments until no category-56 node exists at the candidate path, so the
		// result is never an entry already stored; with nothing resolvable a single increment is
		// used.
		if ( accession() ) {
			do {
				newTrace = (Trace) newTrace.clone();
				newTrace.next.increase(PN.INDEX);
			}
			while ( conNode.getTrace(newTrace, 56) != null );
		}
		else {
			newTrace = (Trace) newTrace.clone();
			newTrace.next.increase(PN.INDEX);
		}
		
		// カレントを戻す
		curTrace = curTrace_;
		curNode = curNode_;
		seeTrace = seeTrace_;
		seeNode = seeNode_;
		// 
		Trace trace = new Trace(seeTrace.mark);
		trace.insert(seeTrace).insert(newTrace);
		
		return new Concept(trace);
	}
	// 新しいコンセプトの作成 AssociationのカレントをSeeにする,自動的に概念が追加される
	public Concept createNewConcept() throws IOException {
		// 戻りをカレントにする
		Trace curTrace_ = curTrace;
		Node curNode_ = curNode;
		Trace seeTrace_ = seeTrace;
		Node seeNode_ = seeNode;
		
		see(PN.INTERNAL);
		Concept last = getLast(56);
		Trace lastNumber;
		if ( last == null ) {
			lastNumber = new Trace();
			lastNumber.next = new Trace(PN.INTERNAL);
			lastNumber.next.next = new Trace(-1);
		}
		else lastNumber = last.identifier;
		
		Trace newTrace = lastNumber;
		// Unlike defineNewConcept, this writes: accessSet makes sure the connection node exists,
		// the free candidate is searched below it, and the new path is created and marked as a
		// concept before the cursor and focus are restored.
		accessSet();
		do {
			newTrace = (Trace) newTrace.clone();
			newTrace.next.increase(PN.INDEX);
		}
		while ( conNode.getTrace(newTrace, 56) != null );
		if( conNode.setTrace(newTrace).setConcept() ) noteSet();
		
		// カレントを戻す
		curTrace = curTrace_;
		curNode = curNode_;
		seeTrace = seeTrace_;
		seeNode = seeNode_;
		// 
		Trace trace = new Trace(seeTrace.mark);
		trace.insert(seeTrace).insert(newTrace);
		
		return new Concept(trace);
	}
	
	// あらたなコンストラクタ等
	public Association( String filePath, boolean open ) throws IOException {
		// Splits only at the last '/'. "dir/sub/x" gives parent "dir/sub" and name "x", while "x"
		// gives a null parent; equip then adds ".ass" if the name has no dot.
		String parentPath;  String fName;
		int i;
		if ( (i = filePath.lastIndexOf('/')) >= 0 ) {
			parentPath = filePath.substring(0,i);
			fName = filePath.substring(i+1);
		} else {
			parentPath = null;
			fName = filePath;
		}
		equip ( parentPath, fName, open);
	}
	public Association ( String parentPath, String fName, boolean open ) throws IOException {
		equip( parentPath, fName, open );
	}
	public Association ( Hub hub ) {
		// Joins an existing Hub and counts as one more of its users.
		this.hub = hub;
		hub.observation++;
	}
	public Association( File f ) throws IOException {
		this(f, true );
	}
	public Association( File f, boolean open ) throws IOException{
		// Unlike the String constructors, the path is passed to the Hub as it is, with no ".ass"
		// suffix added and no separator conversion.
		hub = new Hub(f.getPath(), open); hub.observation++;
	}
	// 連結操作昇段
	public Association con() {
		// Descends into the cursor entry. Without a cursor it returns before pushing anything, so
		// in the walking loops con() is called only after getFirst or getNext returned a concept.
		if( curTrace == null   ) return this;
		Trace rest1 = new Trace(), rest2 = new Trace();
		
		// 足跡
		conRoute.push(conTraceEnd);
		seeRoute.push(seeTrace);
		
		conTraceEnd = conTraceEnd.insert(curTrace);
		// The cursor's node becomes the connection node directly, so no lookup is needed; state is
		// not reset here.
		conNode =  curNode;
		
		// 着目点の基点にTが含まれる
		if ( seeTrace.equals(curTrace, rest1, rest2) &&  rest1.next != null ) {
			seeTrace=new Trace();
			// Same focus trimming as con(Trace). When the focus does not extend into the cursor,
			// the focus becomes the new connection node itself.
			seeTrace.next = rest1.next;
			// Memo 最適ではない
			Concept.normal(seeTrace);
		}
		// 着目点が連結点の属性である
		else {
			seeTrace = new Trace(0);
			seeNode =  conNode;
		}
		curTrace =  null;
		curNode =  null;
		return this;
	}
	// 連結操作降段
	public Association uncon() {
		// Empty route stacks make this a no-op. Popping restores the previous connection tail, and
		// the cut-off suffix becomes the cursor again, so getNext continues after the entry just
		// left. Example: connection [A], getFirst returns B, con() gives [A, B]; uncon returns to
		// [A] with cursor [B]. A suffix that starts with a mark above 57 leaves no cursor.
		if(  conRoute.empty()  ) return this;
		// 足跡
		conTraceEnd = (Trace)conRoute.pop();
		if( conTraceEnd.next != null && conTraceEnd.next.mark > 57 ) {
			curTrace = null;
			curNode = null;
		}
		else {
			curTrace = new Trace();
			curTrace.next = conTraceEnd.next;
			curNode = conNode;
		}
		// Cutting the chain here is what actually shortens the connection path; the cached nodes
		// are dropped because they belonged to the longer path.
		conTraceEnd.next = null;
		conNode =  seeNode =  null;
		
		seeTrace = (Trace)seeRoute.pop();
		seeNode = null;
		
		state = -1;
		return this;
	}
	// 連結コンセプトの定義
	public PList defCon() {
		// Splits only the connection chain, not the fixed one, at every step whose mark is above
		// 57. Example: steps [a, b, 60, c] give Concept[a, b], Connecter(60), Concept[c]. The list
		// always ends with a Concept, which is empty when the last step was a connector.
		PList conList = new PList();
		Trace trace = conTrace;
		Trace temp = new Trace();
		Trace tempEnd = temp;
		while(trace.next != null ) {
			trace = trace.next;
			if(trace.mark > 57) {
				conList.add(new Concept(temp));
				conList.add(new Connecter(trace.mark));
				temp = new Trace();
				tempEnd = temp;
			}
			else {
				tempEnd.next = new Trace(trace.mark);
				tempEnd = tempEnd.next;
			}
		}
		conList.add(new Concept(temp));
		return conList;
	}
	// 連結トレースの所得
	public Trace getConTrace() {
		// Returns the live head of the connection chain, so changes made through it change this
		// view's path.
		return conTrace;
	}
	// 着目操作
	public Association see() {
		// Empties the focus path so the focus is the connection node itself; the cursor node is
		// dropped and state is reset.
		seeTrace =  new Trace();
		seeNode =  conNode;
		state = -1;
		curNode =  null;
		return this;
	}
	// 階層アクセスを開始した位置を定義
	public Concept defSee() {
		// The concept is built on the live focus trace object.
		return new Concept( seeTrace );
	}
	// 削除
	public Association clear() throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// Removes the mark links across the whole focused element, then repairs the cached nodes
		// through noteClear.
		if ( accession() ) {
			// 対象要素全体にわたる属性の連結を消去
			seeNode.clearMark();
			// 前提消去後の準備
			noteClear();
		}
		return this;
	}
	//カレントの定義
	public Concept getCurrent() {
		// The concept is built on the live cursor trace.
		if ( curTrace != null ) return new Concept(curTrace);
		else return null;
	}
	
	// マークのアクセス
	// 唯一なら
	public Concept getIfOne() throws IOException {
		return getIfOne(category);
	}
	/**
	 * A result is given only when the key node for c exists, meets the criterion and carries no
	 * notation for c; print uses this to leave out braces.
	 */
	public Concept getIfOne(int c) throws IOException {
		Trace traceIfOne = null;
		if ( accession() ) {
			Node oneNode = seeNode.seekKeyNode(c);
			if ( oneNode != null && oneNode.hasCriterion(c, resolution) && !oneNode.hasNotation(c) ) {
				traceIfOne = oneNode.defTrace(conNode);
			}
		}
		if ( traceIfOne == null ) return null;
		return new Concept( traceIfOne );
	}
	
	// ASSリングの定義
	// 命題評価
	public boolean appendClassMean ( Concept concept ) throws IOException {
		return appendClassMean ( resolution, concept, false, false, null );
	}
	public boolean appendClassMean ( Concept concept, boolean effection ) throws IOException {
		return appendClassMean ( resolution, concept, effection, false, null );
	}
	public boolean appendClassMean ( Concept concept, boolean effection, boolean contains ) throws IOException {
		return appendClassMean ( resolution, concept, effection, contains, null );
	}
	public boolean appendClassMean ( Concept concept, boolean effection, boolean contains, Association reasonUp ) throws IOException {
		return appendClassMean ( resolution, concept, effection, contains, reasonUp );
	}
	/**
	 * For each category-56 entry, skipping the concept itself when contains is set, descends into
	 * it and continues in appendClassMean1. reasonUp, when given, follows the same path so it can
	 * be marked at the matching positions. success is true if any branch added the concept.
	 */
	public boolean appendClassMean ( int res, Concept concept, boolean effection, boolean contains, Association reasonUp ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		boolean success = false;
		// Memory.control runs once per visited entry with the loop counter and the Associations in
		// use.
		Long1 loop = Memory.init();
		// 全体クラスに対し
		Concept cls = getFirst(56);
		while ( cls != null ) {
			if( !contains || !cls.equals(concept) ){
				con();
				if ( reasonUp != null ) reasonUp.con(cls);
				success |= appendClassMean1(res, concept, effection, contains, reasonUp);

				uncon();
				if ( reasonUp != null ) reasonUp.uncon();
				Memory.control(loop, this, reasonUp);
				
			}
			cls = getNext(56);
		}
		return success;
	}
	//命題評価
	boolean appendClassMean1 ( int res, Concept concept, boolean effection, boolean contains, Association reasonUp ) throws IOException {
		// Walks nested mark-57 levels. When contains is set and an entry equals the concept, equal
		// records that it is already present. The concept is attached under mark 57 at a position
		// that has no mark-57 link, or when res is 0 and a concept is present there, or whenever
		// res is -1.
		boolean equal = false;
		boolean success = false;
		Long1 loop = Memory.init();
		// hasConnect(57) is asked again after the walk below, since the walk has moved the cursor
		// and emptied the cached nodes.
		if ( hasConnect(57) ) {
			con(57);
			
			Concept cls = getFirst(56);
			while ( cls != null ) {
				if ( contains && cls.equals(concept) ) {
					equal |= true;
					if ( reasonUp != null ) reasonUp.setConcept();
				}
				else {
					con();
					if ( reasonUp != null ) reasonUp.con(57).con( cls );
					success |= appendClassMean1(res, concept, effection, contains, reasonUp);
	
					uncon();
					if ( reasonUp != null ) reasonUp.uncon().uncon();
				}
				Memory.control(loop, this, reasonUp);
				cls = getNext(56);
			}
			
			uncon();
		}
		// 帰納条件
		if ( !hasConnect(57) || ( (res == 0 && hasConcept()) || res == -1 ) ) {
			// Not attached again where it was already found below; with effection the concept mark
			// at this position is cleared afterwards in either case.
			if ( !equal ) {
				setConnect(57, concept);
				if ( reasonUp != null ) reasonUp.setConcept();
				success |= true;
			}
			if ( effection ) {
				clearConcept();
			}
		}
		return success;
	}
	
	// 従属の定義
	// .ass-> defenition(Class)
	public Association getDefnOf( Concept concept ) throws IOException {
		// Builds a new Association whose paths mirror the routes from each top entry, other than
		// the concept itself, down through nested mark-57 levels to the places where the concept
		// appears.
		Association defnOf = new Association();
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept cls = getFirst(56);
		while (cls != null) {
			if( !cls.equals(concept) ) {
				con();
				if ( hasConnect(57) ) {
					defnOf.con(cls);
					getClassDefnOf1(concept, defnOf);
					defnOf.uncon();
				}
				uncon();
				Memory.control(loop, this, defnOf);
				
			}
			cls = getNext(56);
		}
		return defnOf;
	}
	void getClassDefnOf1(Concept concept, Association defn) throws IOException {
		// The caller must stand on an entry with a mark-57 link, since this steps into it with
		// con(57) and leaves again with the final uncon. The mirror defn is marked wherever the
		// concept is met, and it steps in with con(57).con(cls) for every deeper level.
		Long1 loop = Memory.init();
		con(57);
		// 自身の引数の従属関係
		Concept cls = getFirst(56);
		while (cls != null) {
			// 自身の中に含まれていたか ?
			if( cls.equals(concept) ) {
				defn.setConcept();
			}
			// 一般 クラス内の（第２階論理式）
			else {
				con();
				if (hasConnect(57)) {
					defn.con(57).con(cls);
					getClassDefnOf1(concept, defn);
					defn.uncon().uncon();
				}
				uncon();
				Memory.control(loop, this, defn);
			}
			cls = getNext(56);
		}
		uncon();
		return;
	}
	
	// オントロジ
	// 語彙定義
	public Association getNames( ) throws IOException {
		Association names = new Association();
		getNames(names);
		return names;
	}
	// 語彙定義
	public void getNames( Association names ) throws IOException {
		// The target names must be writable; only top entries with a mark-57 link are visited,
		// each mirrored in names by its literal.
		if ( !names.hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept literal = getFirst(56);
		while (literal != null) {
			con();
			if (hasConnect(57)) {
				con(57);
				names.con(literal);
				getNames1 ( names );
				uncon();
				names.uncon();
			}
			uncon();
			Memory.control(loop, this, names);
			literal = getNext(56);
		}
	}
	//get naming
	void getNames1( Association names ) throws IOException {
		// A position is marked in names when any of its entries meets the criterion for category
		// 57. Deeper levels are mirrored in names with con(57).con(name1) and left with two uncon
		// calls, so both sides stay at the same depth.
		boolean name = false;
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept name1 = getFirst(56);
		while (name1 != null) {
			con();
			if (hasConnect(57)) {
				names.con(57).con(name1);
				con(57);
				getNames1( names );
				uncon();
				names.uncon().uncon();
			}
			if (hasCriterion(57)) name = true;
			uncon();
			Memory.control(loop, this, names);
			name1 = getNext(56);
		}
		if (name) names.setConcept();
	}
	// 全下位定義
	public Association getValues( ) throws IOException {
		Association values = new Association();
		getValues(values);
		return values;
	}
	// value Items
	public void getValues( Association values) throws IOException {
		// Collects every entry at any depth that meets the category-57 criterion into one flat
		// set: values.set(cls) adds the entry without its path.
		if ( !values.hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept cls = this.getFirst(56);
		while (cls != null) {
			con();
			if ( hasConnect(57) ) {
				con(57);
				getValues(values);
				uncon();
			}
			if (hasCriterion(57)) {
				values.set(cls);
			}
			uncon();
			Memory.control(loop, this, values);
			cls = getNext(56);
		}
	}
	// 定義基準の取得
	public Association getMean( ) throws IOException {
		Association mean = new Association();
		getMean(mean);
		return mean;
	}
	// value Items
	public void getMean( Association mean) throws IOException {
		// Collects the leaves, that is, the entries with no mark-57 link, at every depth into one
		// flat set.
		if ( !mean.hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept cls = getFirst(56);
		while (cls != null) {
			con();
			if ( hasConnect(57) ) {
				con(57);
				getMean(mean);
				uncon();
			}
			else mean.set(cls);
			uncon();
			Memory.control(loop, this, mean);
			cls = getNext(56);
		}
	}
	// 定義説
	public Association getDefn( ) throws IOException {
		Association defn = new Association();
		getDefn( false, false, defn );
		return defn;
	}
	public Association getDefn( boolean value ) throws IOException {
		Association defn = new Association();
		getDefn( value, false, defn );
		return defn;
	}
	public Association getDefn( boolean value, boolean refined ) throws IOException {
		Association defn = new Association();
		getDefn( value, refined, defn );
		return defn;
	}
	// それぞれのクラスが（現実値を持つと）して記述している一般定義を求める
	// 関係はANDによるガードコンディションである
	// @value : 現実値はクラスが関係するものでなければならない -> AND関係が反映しない
	// @refined : 現実値のバリエーションが重なる場合にはそれぞれにオントロジを書き割く
	public void getDefn( boolean value, boolean refined, Association defn ) throws IOException {
		if ( !defn.hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// Mirrors each top entry with a mark-57 link into defn, and getDefn1 marks the mirrored
		// position. With value set, a leaf entry holding a concept is added to defn directly.
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept cls = getFirst(56);
		while ( cls != null ) {
			con();
			if ( hasConnect(57) ) {
				con(57);
				defn.con(cls);
				getDefn1(refined, defn);
				uncon();
				defn.uncon();
			}
			// 導出されたクラスをそのまま登録
			else if ( value && hasConcept() ) defn.set(cls);
			uncon();
			Memory.control(loop, this, defn);
			cls = getNext(56);
		}
	}
	void getDefn1( boolean refined, Association defn ) throws IOException {
		// The mirrored position is marked when refined is set or when any entry at this level is a
		// leaf holding a concept; nested levels are mirrored with con(57).con(cls).
		boolean allowed = false;
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept cls = getFirst(56);
		while (cls != null) {
			con();
			if (hasConnect(57)) {
				defn.con(57).con(cls);
				con(57);
				getDefn1(refined, defn);
				uncon();
				defn.uncon().uncon();
			}
			else if ( hasConcept() ) allowed = true;
			uncon();
			Memory.control(loop, this, defn);
			cls = getNext(56);
		}
		// 現実値の定義を行う
		if ( refined || allowed ) defn.setConcept();
	}
	public Association getDefn( int value ) throws IOException {
		Association defn = new Association();
		getDefn( value, false, defn );
		return defn;
	}
	public Association getDefn( int value, boolean refined ) throws IOException {
		Association defn = new Association();
		getDefn( value, refined, defn );
		return defn;
	}
	public void getDefn( int value, boolean refined, Association defn ) throws IOException {
		if ( !defn.hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// Same walk as the boolean form, but the int argument limits the depth. Example: value 1
		// calls getDefn1 with 0 for each top entry, which marks the mirrored entry at once without
		// going deeper.
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept cls = getFirst(56);
		while ( cls != null ) {
			con();
			if ( hasConnect(57) ) {
				con(57);
				defn.con(cls);
				getDefn1(value - 1, defn);
				uncon();
				defn.uncon();
			}
			// 導出されたクラスをそのまま登録
			else if ( refined && hasConcept() ) defn.set(cls);
			uncon();
			Memory.control(loop, this, defn);
			cls = getNext(56);
		}
	}
	void getDefn1( int value, Association defn ) throws IOException {
		// A depth of 0 marks the current mirrored position and stops.
		if ( value == 0 ) {
			defn.setConcept();
			return;
		}
		boolean allowed = false;
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept cls = getFirst(56);
		while (cls != null) {
			con();
			if (hasConnect(57)) {
				defn.con(57).con(cls);
				con(57);
				getDefn1(value, defn);
				uncon();
				defn.uncon().uncon();
			}
			else if ( hasConcept() ) allowed = true;
			uncon();
			Memory.control(loop, this, defn);
			cls = getNext(56);
		}
		// 現実値の定義を行う
		if ( allowed ) defn.setConcept();
	}
	// 例-> クラスに規定された名前
	public Association getName( ) throws IOException {
		Association name = new Association();
		getName ( name );
		return name;
	}
	public void getName( Association name ) throws IOException {
		// One level only: top entries that have a mark-57 link or hold a concept are added to
		// name.
		Long1 loop = Memory.init();
		// 深さ優先探索
		Concept cls = getFirst(56);
		while ( cls != null ) {
			con();
			if ( hasConnect(57) || hasConcept() ) name.set(cls);
			uncon();
			Memory.control(loop, this, name);
			cls = getNext(56);
		}
	}
	// 下位クラスの具現例を求める
	public Association getValue( Association identity ) throws IOException {
		Association value = new Association();
		// For each category-57 entry of identity, this view steps to the same concept, and when it
		// has a mark-57 link below it, everything under that link is copied into value.
		Long1 loop = Memory.init();
		Concept def = identity.getFirst(57);
		while (def != null) {
			con(def);
			if (hasConnect(57)) {
				con(57);
				value.set( this );
				uncon();
			}
			uncon();
			Memory.control(loop, this, value);
			def = identity.getNext(57);
		}
		return value;
	}
	//キーバリューの取得
	public Association getValue( ) throws IOException {
		Association value = new Association();
		getValue ( false, value );
		return value;
	}
	public Association getValue( boolean refined ) throws IOException {
		Association value = new Association();
		getValue( refined, value );
		return value;
	}
	public void getValue( boolean refined, Association value ) throws IOException {
		// Entries with a mark-57 link are walked through getValue1; with refined set, top leaves
		// that hold a concept are added too.
		if ( !value.hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		Long1 loop = Memory.init();
		// 深さ優先
		Concept literal = getFirst(56);
		while ( literal != null ) {
			con();
			if ( hasConnect(57) ) {
				con(57);
				getValue1( refined, value );
				uncon();
			} else if ( refined && hasConcept() ) value.set(literal);
			uncon();
			Memory.control(loop, this, value);
			literal = getNext(56);
		}
	}
	public void getValue1( boolean refined, Association value ) throws IOException {
		// Mirrors each nested entry in value with con(literal).con(57) before going deeper, and
		// adds leaves holding a concept when refined is set.
		Long1 loop = Memory.init();
		// 深さ優先
		Concept literal = getFirst(56);
		while ( literal != null ) {
			con();
			if ( hasConnect(57) ) {
				con(57);
				value.con(literal).con(57);
				getValue1( refined, value );
				uncon();
				value.uncon().uncon();
			}else if ( refined && hasConcept() ) value.set(literal);
			uncon();
			Memory.control(loop, this, value);
			literal = getNext(56);
		}
	}
	// 下位クラスの具現例を求める
	public Association getValue( int value ) throws IOException {
		Association identity = new Association();
		getValue ( value, false, identity );
		return identity;
	}
	public Association getValue( int value, boolean refined ) throws IOException {
		Association identity = new Association();
		getValue(value, refined, identity);
		return identity;
	}
	public void getValue( int val, boolean refined, Association identity ) throws IOException {
		if ( !identity.hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// val counts the levels still to descend; at 1 the walk continues as getValue(refined,
		// identity). Example: val 3 passes two nested mark-57 levels before collecting from there.
		// Leaves met on the way are added only when refined is set.
		if ( val == 1 ) {
			getValue ( refined, identity );
			return;
		}
		Long1 loop = Memory.init();
		//	深さ優先
		Concept cls = getFirst(56);
		while ( cls!= null ) {
			con();
			if( hasConnect(57) ) {
				con(57);
				getValue(val - 1, refined, identity);
				uncon();
			}
			else if ( refined && hasConcept() ) identity.set(cls);

			uncon();
			Memory.control( loop, this, identity );
			cls = getNext(56);
		}
	}
	//概念定義列の断片を取得する
	public Concept defClass() throws IOException {
		// Finds the class definition node from the focus node and returns its trace relative to
		// the connection node, or null.
		Trace te =  null;
		// このクラス定義トレースの取得
		if ( accession() ) {
			Node classDefnNode = seeNode.seekClassDefnNode();
			if ( classDefnNode != null ) te = classDefnNode.defTrace(conNode);
		}
		if ( te == null ) return null;
		return new Concept ( te );
	}
	//概念トレースのクラス化(メモリ強化型)
	public Concept generalize( int mark ) throws IOException {
		// トレースの取得
		Trace tr =  null;
		// Classにインタフェースが取れないものには強力に定義
		boolean usedAsClass = false;
		// Finds the key node for mark under the focus. With mark 57 and a key node that holds no
		// concept for 57, the definition of that class concept is returned in place of the concept
		// itself.
		if ( accession() ) {
			Node keyNode =  seeNode.seekKeyNode( mark );
			if ( keyNode == null ) return null;
			tr =  keyNode.defTrace(conNode);
			// クラスとして使用される具体事物のフラッグを立てる
			if (  mark == 57 && keyNode.hasConcept( mark ) != true ) usedAsClass =  true;
		}
		if ( tr == null ) return null;
		Concept classCon = new Concept ( tr );
		if ( usedAsClass == true ) return classCon.getDefn();
		return classCon;
	}
	//保存して閉じる
	public void restore() throws IOException {
		hub.restore();
	}
	// デリート
	public boolean delete() throws IOException {
		return hub.delete();
	}
	//オープン
	public void open() throws IOException {
		hub.open();
	}
	// リード・オンリーオプション
	public void open(boolean modifiable) throws IOException {
		hub.open(modifiable);
	}
	
	//クローズ
	public void close() throws IOException {
		hub.close();
	}
	// オートクローズ
	public void unclone() {
		hub.reset();
	}
	protected void finalize() throws IOException {
		// Runs when the garbage collector finalizes the object. Only the last user of the hub
		// acts: a non-empty path not starting with '$' is closed, while an empty path or one
		// starting with '$', such as "$tmp", is deleted.
		if ( --hub.observation == 0 ) {
			if ( getPath().length() != 0 && getPath().charAt(0) != '$' ) {
				// 保存してクローズ
				hub.close();
			} else {
				// 無用のファイル
				hub.delete();
			}
		}
	}
	
	//
	// 環境適応メソッド
	//
	
	// デバグ
	public Hub getHub() { return hub; }

	//String 化
	public String toString( ){
		try {
			// An IOException while printing is reported on the error stream and an empty string is
			// returned.
			return toString( category );
		} catch ( IOException e ) {
			e.printStackTrace();
			return "";
		}
	}
	public String toString( int classLocate ) throws IOException {
		// Prints into a StringWriter with the brace format and no line breaks.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		print ( pw, classLocate, 0, false, true );
		return sw.toString();
	}
	
	//プリント
	public void print ( PrintWriter pw ) throws IOException {
		print ( pw, category, 0, false, true );
		pw.flush();
	}
	// 一行
	public void println (PrintWriter pw) throws IOException {
		print ( pw, category, 0, false, true );
		pw.println();
		pw.flush();
	}
	// 詳細情報のプリント
	public void print ( PrintWriter pw, int proCon, int len, boolean wide, boolean braces) throws IOException {
		// 最初の概念
		boolean first = true;
		// 初期インデント
		int baseLen = len;
		// Braces are left out when the level holds exactly one entry. Example without wide:
		// entries a, which links under mark 57 to b and c, and d print as "{ a:{ b, c }, d }" when
		// proCon is 57. The nested print is indented by the entry's length plus two.
		Concept ifOne = getIfOne(56);
		// 開始巻き括弧
		if ( braces && ifOne == null ) {
			pw.print( "{ ");
			len += 2;
			}
		// 最初の概念
		Long1 loop = Memory.init();
		Concept elem = getFirst(56);
		while ( elem != null ) {
			con();
			if ( first ) first = false;
			// コンマ
			else {
				pw.print( "," );
				printLineSpace( pw, len, wide );
			}
			String s = elem.toString();
			pw.print( s );
			// クラスコネクタの記述
			if (  proCon == 57 && hasConnect(57) ) {
				con(57);
				pw.print( ":" );
				print( pw, proCon, len + s.length() + 2, wide, true );
				uncon();
			}
			uncon();
			// The two-argument Memory.control form is used here, since no second Association is
			// involved.
			Memory.control(loop, this);
			elem = getNext(56);
		}
		if ( braces && ifOne == null ) {
			len -= 2;
			printLineSpace( pw, len, wide );
			pw.print ( "}" );
			}
		// In wide mode only the outermost call ends with a newline.
		if ( wide && baseLen == 0 ) pw.println();
	}
	void printLineSpace(PrintWriter pw, int len, boolean wide) throws IOException{
		// wide puts each entry on its own line, indented by len spaces; otherwise a single space
		// separates them.
		if ( wide ) {
			pw.println();
			for (int i = 0; i < len; i++) pw.print(' ');
		}
		else pw.print(' ');
	}
	
	// 名前の集合（クラス以下の全階層記述）の取得
	public Association getAllName( ) throws IOException {
		Association names = new Association();
		getAllName( names );
		return names;
	}
	// 語彙定義
	public void getAllName( Association names ) throws IOException {
		// Adds every entry at every depth to names as one flat set, descending through mark-57
		// links.
		Long1 loop = Memory.init();
		Concept concept = getFirst(56);
		while ( concept != null ) {
			names.set(concept);
			con();
			if ( hasConnect(57) ) {
				con(57);
				getAllName(names);
				uncon();
			}
			uncon();
			Memory.control(loop, this, names);
			concept = getNext(56);
		}
	}
	
	// 記述機能
	//==============================
	// 要素へのアクセス
	//==============================
	
	// 範囲 検索・注釈付け机能
	// 範囲について注釈を持つか ? ( Classのみディフォールトでインプシット)
	public boolean hasNotation () throws IOException {
		return hasNotation(category);
	}
	/**
	 * Rejected when the first focus step has a mark above mark; the notation is checked on the
	 * connection node.
	 */
	public boolean hasNotation (int mark) throws IOException {
		// 着目対象のマークがmarkより深い場合 false
		if ( seeTrace.next != null && seeTrace.next.mark > mark ) return false;
		if ( !accession() ) return false;
		// 着目対象に注釈を含む
		return conNode.hasNotation(mark);
	}
	// 範囲はコンセプトだけを持つか(マークは含まない)
	public boolean hasConcept () throws IOException {
		// 着目対象がマークを含む または その着目対象がマークの場合 false
		if ( seeTrace.next != null ) return false;
		// These checks ask the connection node, so any non-empty focus makes them false before the
		// store is touched.
		if ( !accession() ) return false;
		// 着目対象に注釈を含む
		return conNode.hasConcept();
	}
	public boolean hasConcept (int mark) throws IOException {
	// 着目対象がマークを含む または その着目対象がマークの場合 false
		if ( seeTrace.next != null ) return false;
		if ( !accession() ) return false;
		// 着目対象に注釈を含む
		return conNode.hasConcept(mark);
	}
	// 範囲に対して注釈付けを行う
	public boolean setConcept() throws IOException{
		// accessSet creates the connection node where needed, so the concept mark can be placed
		// even on a path that did not exist yet; noteSet runs only when something changed.
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		accessSet();
		// 前提アクセス
		if( conNode.setConcept() ) {
			// 改変処理
			noteSet();
			return true;
		}
		else return false;
	}
	// 範囲内の注釈消去
	public boolean clearConcept() throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// noteClear runs only when the path resolves and something was actually cleared.
		if ( accession() && conNode.clearConcept() ) {
			noteClear();
			return true;
		} else return false;
	}
	
	// マークにアクセス
	// 単独連結コネクタのコンセプトゲッタ
	public Association getConnect(int mark) throws IOException {
		// Takes a snapshot of everything under the mark step, then returns to the previous
		// connection.
		testConnect(mark);
		
		con(mark);
		Association connect = get();
		uncon();
		return connect;
	}
	public Association getConnect(int mark, Association domain) throws IOException {
		return getConnect(mark, domain, domain.category, domain.sense, domain.resolution);
	}
	public Association getConnect(int mark, Association domain, int c) throws IOException {
		return getConnect(mark, domain, c, domain.sense, domain.resolution);
	}
	public Association getConnect(int mark, Association domain, int c, int sen) throws IOException {
		return getConnect(mark, domain, c, sen, domain.resolution);
	}
	/**
	 * Filters the content under the mark step through domain with the given category, senses and
	 * resolutions.
	 */
	public Association getConnect(int mark, Association domain, int c, int sen, int res) throws IOException {
		testConnect(mark);
		
		con(mark);
		Association connect = get(domain, c, sen, domain.sense, res, domain.resolution);
		uncon();
		return connect;
	}
	
	// 注釈付けされているか
	// このレベルの注釈
	public boolean hasConnect () throws IOException {
		// Only the connection node's links count, and only when the focus is empty.
		if ( seeTrace.next != null ) return false;
		if ( !accession() ) return false;
		// 着目対象に注釈を含む
		return conNode.hasConnect();
	}
	// 範囲に対して注釈を持つか ?
	public boolean hasConnect (int mark) throws IOException {
		testConnect(mark);
		if ( seeTrace.next != null ) return false;
		if ( !accession() ) return false;
		// 着目対象に注釈を含む
		return conNode.hasConnect(mark);
	}
	public boolean hasConnect (int mark, Association s) throws IOException {
		return hasConnect (mark, s, s.category, s.sense, s.resolution);
	}
	public boolean hasConnect (int mark, Association s, int c) throws IOException {
		return hasConnect (mark, s, c, s.sense, s.resolution);
	}
	public boolean hasConnect (int mark, Association s, int c, int sen) throws IOException {
		return hasConnect (mark, s, c, sen, s.resolution);
	}
	/**
	 * This view's own sense goes into has as sen1 and sen as sen2, evaluated one mark step below.
	 */
	public boolean hasConnect (int mark, Association s, int c, int sen, int res) throws IOException {
		testConnect(mark);
		
		con(mark);
		
		boolean has = has(s, c, sense, sen, res);
		uncon();
		return has;
	}
	
	// 値を代入
	// Concept との注釈付け
	public boolean setConnect( int mark, String cName ) throws IOException {
		return setConnect(mark, new Concept(cName) );
	}
	/**
	 * Links a plain concept identifier, with no node, category or resolution.
	 */
	public boolean setConnect( int mark, Concept c ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testConnect(mark);
		accessSet();
		
		if( conNode.setConnect(mark, c.identifier, null, 0, 0) ) {
			// 改変処理
			noteSet();
			return true;
		}
		else return false;
		
	}
	//
	public boolean setConnect (int mark, Association s) throws IOException {
		return setConnect(mark, s, s.category, s.resolution);
	}
	public boolean setConnect (int mark, Association s, int c) throws IOException {
		return setConnect(mark, s, c, s.resolution);
	}
	/**
	 * Empty s gives false. A source that is at this position or below it (depends 0 or 1) is
	 * copied with get() before linking, so the read no longer comes from the path being written.
	 */
	public boolean setConnect (int mark, Association s, int c, int res) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testConnect(mark);
		if ( !s.has() ) return false;
		if ( depends(s) >= 0 ) s = s.get();
		accessSet();
		
		if ( conNode.setConnect(mark, s.seeTrace, s.seeNode, c, res) ) {
			// 改変処理
			noteSet();
			return true;
		}
		else return false;
		
	}
	
	// マークを近くから除外 範囲及び世界一般からの消去
	public boolean clearConnect() throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// Removes all links from the connection node; noteClear then fixes up the cached nodes.
		if ( accession() && conNode.clearConnect() ) {
			noteClear();
			return true;
		}
		else return false;
	}
	// マークを近くから除外 範囲及び世界一般からの消去
	public boolean clearConnect(int mark) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testConnect(mark);
		
		// Removes only the links of the given mark.
		if ( accession() && conNode.clearConnect(mark) ) {
			noteClear();
			return true;
		}
		else return false;
	}
	// マークとコンセプトの関係を削除
	public boolean clearConnect(int mark, String cName) throws IOException {
		return clearConnect( mark, new Concept(cName) );
	}
	public boolean clearConnect(int mark, Concept c) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testConnect(mark);
		
		// Removes one concept from the mark's links, passing no node and zeros for the other
		// criteria.
		if ( accession() && conNode.clearConnect(mark, c.identifier, null, 0, 0, 0) ) {
			noteClear();
			return true;
		}
		else return false;
	}
	//
	public boolean clearConnect (int mark, Association as) throws IOException {
		return clearConnect(mark, as, as.category, as.sense, as.resolution);
	}
	public boolean clearConnect (int mark, Association as, int c) throws IOException {
		return clearConnect(mark, as, c, as.sense, as.resolution);
	}
	public boolean clearConnect (int mark, Association as, int c, int sen) throws IOException {
		return clearConnect(mark, as, c, sen, as.resolution);
	}
	/**
	 * Same source handling as setConnect(int, Association, ...), then removes the matching links
	 * with the given category, sense and resolution.
	 */
	public boolean clearConnect (int mark, Association as, int c, int sen, int res) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testConnect(mark);
		if ( !as.has() ) return false;
		if ( depends(as) >= 0 ) as = as.get();
		
		if ( accession() && conNode.clearConnect(mark, as.seeTrace, as.seeNode, c, sen, res) ) {
			noteClear();
			return true;
		}
		else return false;
	}
	

	// リストの連結マークを検査する
	void testConnect( PList list ) throws IOException {
		// commonType starts at 62 and ends one below the smallest mark seen. Example: marks 60 and
		// 58 give 62, then 59, then 57. Each mark is range-checked, and each value's has() result
		// is discarded; the call only runs accession.
		list.commonType = 62;
		Association value = (Association) list.getFirst();
		while ( list.hasCurrent() ) {
			// コネクタが登録されているか ?
			Trace types = list.getTypes();
			while ( types != null ){
				int mark = types.mark;
				testConnect(mark);
				if ( list.commonType >= mark ) list.commonType = mark - 1;
				types = types.next;
			}
			if (value != null) {
				value.has();
			}
			value = (Association) list.getNext();
		}
	}
	void testDependence( PList list ) throws IOException {
		// Same check as testConnect(PList). In addition, each value that lies at or below this
		// view is replaced in the list by a snapshot keeping its sense.
		list.commonType = 62;
		// initiate list.commonType
		Association value = (Association) list.getFirst();
		Association use;
		// すべての連想項目を洗い出す
		while ( list.hasCurrent() ) {
			// コネクタが登録されているか ?
			Trace types = list.getTypes();
			while ( types != null ){
				int mark = types.mark;
				testConnect(mark);
				if ( list.commonType >= mark ) list.commonType = mark - 1;
				types = types.next;
			}
			// 解決対象のアセムブル化
			if (value != null) {
				value.has();
				// リスト化対象は独立した要素でなければならない
				if ( depends(value) >= 0 ) {
					use = value.get();
					use.setSense( value.getSense() );
					list.update(list.getType(), use);
				}
			}
			value = (Association) list.getNext();
		}
	}
	void testDependence( Association as, PList list ) throws IOException {
		// Values depending on either this view or as are replaced by snapshots.
		list.commonType = 62;
		// initiate list.commonType
		Association value = (Association) list.getFirst();
		Association use;
		// すべての連想項目を洗い出す
		while ( list.hasCurrent() ) {
			// コネクタが登録されているか ?
			Trace types = list.getTypes();
			while ( types != null ){
				int mark = types.mark;
				testConnect(mark);
				if ( list.commonType >= mark ) list.commonType = mark - 1;
				types = types.next;
			}
			// 解決対象のアセムブル化
			if (value != null) {
				value.has();
				// リスト化対象は独立した要素でなければならない
				if ( depends(value) >= 0 || as.depends(value) >= 0 ) {
					use = value.get();
					use.setSense( value.getSense() );
					list.update(list.getType(), use);
				}
			}
			value = (Association) list.getNext();
		}
	}
	
	// レベルセットの連結を得る
	public Association getConnect( PList list ) throws IOException {
		// With no content, an empty Association is returned. For each list element and each of its
		// marks that this view links, the first hit creates the result and later hits are merged
		// into it. A null element means that mark's content is taken unfiltered.
		Association connection = null;
		// 対象なし
		if (!has()) {
			return new Association();
		}
		// 連想する前にリストの問題を解決
		testConnect(list);
		Long1 loop = Memory.init();
		// 終了がぬるになるまで繰り返す
		for (Association superior = (Association) list.getFirst(); list.hasCurrent();) {
			// 構成項目が一つなら、つまり連想する
			for (Trace types = list.getTypes(); types != null; types = types.next) {
				int mark = types.mark;
				if ( hasConnect(mark) ) {
					// 初めて連想
					if (connection == null) {
						// スーパーの存在は1に等しい
						if (superior == null) {
							connection = getConnect(mark);
						} else {
							connection = getConnect(mark, superior);
						}
					} else if (superior == null) {
						con(mark);
						connection.set(this, 57);
						uncon();
					} else {
						connection.set (getConnect(mark, superior) );
					}
					// トレースの切断
					Memory.control(loop, this, list);
				}
			}
			superior = (Association) list.getNext();
		}
		if (connection == null) {
			connection = new Association();
		}
		// 終了処理
		return connection;
	}

	// レベルセットの連結を得る
	public PList getConnectList( PList list ) throws IOException {
		// 対象なし
		if (!has()) {
			// An empty view still yields one empty Association per list element, so the result
			// always matches the list in length and types.
			return createAssList(list);
		}
		// 連想する前にリストの問題を解決
		testConnect(list);
		// Unlike getConnect(PList), every list element gets its own result, stored with that
		// element's types; elements with no hit get an empty Association.
		PList clist = new PList();
		Long1 loop = Memory.init();
		// 終了がnullになるまで繰り返す
		for (Association superior = (Association) list.getFirst(); list.hasCurrent();) {
			// 接続情報
			Association connection = null;
			// 構成項目が一つなら、つまり連想する
			for (Trace types = list.getTypes(); types !=  null; types = types.next) {
				int mark = types.mark;
				if ( hasConnect(mark) ) {
					// 初めて連想
					if ( connection == null ) {
						// スーパーの存在は1に等しい
						if (superior == null) {
							connection = getConnect(mark);
						} else {
							connection = getConnect(mark, superior);
						}
					} else if (superior == null) {
						con(mark);
						connection.set(this, 57);
						uncon();
					} else connection.set( getConnect(mark, superior) );
				}
			}
			// 連想項目が一つもなければ空の要素を追加
			if (connection == null) {
				connection = new Association();
			}
			clist.add(list.getTypes(), connection);
			// トレースの切断
			Memory.control(loop, this, list);
			superior = (Association) list.getNext();
		}
		return clist;
	}
	
	// 自身と同数の空の連想要素を求める
	PList createAssList(PList list) {
		// Walks the list and adds one new Association per element, keeping its types.
		PList clist = new PList();
		list.getFirst();
		while( list.hasCurrent() ) {
			clist.add(list.getTypes(), new Association());
			list.getNext();
		}
		return clist;
	}
	
	// TRUE ( Association )
	public boolean hasConnect ( PList list ) throws IOException {
		// 対象要素がない
		if ( !has() ) return false;
		// 連想する前にリストの問題を解決
		testConnect(list);
		// 終了がnullになるまで繰り返す
		Long1 loop =  Memory.init();
		// Every list element needs at least one of its marks linked, and when the element is not
		// null, the link must also hold that element; the first element that fails gives false. An
		// empty list gives true.
		for (Association superior = (Association) list.getFirst(); list.hasCurrent();) {
			// 構成項目が一つなら、つまり連想する
			Trace table;
			for (table = list.getTypes(); table != null; table = table.next) {
				int mark = table.mark;
				// 連結の有無
				if ( hasConnect(mark) ) {
					// 特殊
					if ( superior == null || hasConnect(mark, superior) ) break;
					}
			}
			if ( table == null ) {
				return false;
			} else {
				// トレースの切断
				Memory.control( loop, this, superior, list);
			}
			superior = (Association) list.getNext();
		}
		return true;
	}
	
	public void setConnect( PList list ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// A null list element links an empty Concept under each of its marks; other elements are
		// linked through setConnect(int, Association).
		testDependence(list);
		Long1 loop =  Memory.init();
		for ( Association superior = (Association) list.getFirst();
		list.hasCurrent();superior = (Association) list.getNext() ) {
			
			for ( Trace types = list.getTypes(); types != null; types = types.next ) {
				if ( superior == null ) setConnect( types.mark, new Concept() );
				else setConnect( types.mark, superior);
			Memory.control( loop, this, superior, list);
			}
		}
	}
	public void clearConnect( PList list ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// An empty view has nothing to clear; a null element clears all links of each of its
		// marks.
		if ( !has() ) return;
		testDependence(list);
		Long1 loop =  Memory.init();
		for ( Association superior = (Association) list.getFirst();
		list.hasCurrent();superior = (Association) list.getNext() ) {
			// 構成項目が一つなら、つまり連想する
			for ( Trace types = list.getTypes(); types != null; types = types.next ) {
				
				int mark = types.mark;
				if ( superior == null ) clearConnect( mark );
				else clearConnect( mark, superior );
				Memory.control( loop, this, superior, list);
			}
		}
	}
	
	// 空間全体の比較
	// TRUE ( Association ) ?
	public boolean has ( Association as ) throws IOException {
		// Compares this whole space with as through Domain, using this view's sense as sen1.
		return has ( as, as.category, sense, as.sense, as.resolution );
	}
	public boolean has ( Association as, int c ) throws IOException {
		return has ( as, c, sense, as.sense, as.resolution );
	}
	public boolean has( Association as, int cat, int sen1, int sen2 ) throws IOException {
		return new Domain(this, as).has( cat, sen1, sen2, as.resolution);
	}
	public boolean has( Association as, int cat, int sen1, int sen2, int res2 ) throws IOException {
		return new Domain(this, as).has( cat, sen1, sen2, res2);
	}
	
	// 他方同階注釈のすべての取り出し
	public Association get( int c ) throws IOException {
		// Snapshot of this view's content filtered by category c.
		Association as =  new Association () ;
		as.set( this, c );
		return as;
	}
	// 対話同階注釈のすべての取り出し
	public Association get( Association dialog, int c ) throws IOException {
		return get ( dialog, c, sense, dialog.sense, resolution, dialog.resolution );
	}
	public Association get( Association dialog, int c, int sen ) throws IOException {
		return get ( dialog, c, sense, sen, resolution, dialog.resolution );
	}
	public Association get ( Association as, int c, int sen1, int sen2 ) throws IOException {
		return get ( as, c, sen1, sen2, resolution, as.resolution );
	}
	public Association get ( Association as, int c, int sen1, int sen2, int res1 ) throws IOException {
		return get ( as, c, sen1, sen2, res1, as.resolution );
	}
	//全要素のセット
	public Association set( Association as, int c ) throws IOException {
		return set( as, c, as.resolution );
	}
	//全要素のクリア
	public Association clear( int c ) throws IOException {
		return clear( c, resolution );
	}
	// 同レベルクリア
	public Association clear( int c, int res ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// Clears entries of category c at resolution res within this view only.
		new Domain(this).clear(c, res);
		return this;
	}

	// 同レベルクリア(component == ASSの場合)
	public Association clear( Association dialog, int c ) throws IOException {
		return clear( dialog, c, dialog.sense, dialog.resolution );
	}
	public Association clear( Association dialog, int c, int sen ) throws IOException {
		return clear( dialog, c, sen, dialog.resolution );
	}

	// 連結比較
	// PListの連想を行う
	public Association getConnection( PList list ) throws IOException {
		return getConnection( category, resolution, list );
	}
	public Association getConnection( int con, PList list ) throws IOException {
		return getConnection( con, resolution, list );
	}
	/**
	 * The read-only list operations only range-check the list with testConnect before Domain does
	 * the work; the writing ones below also replace dependent values through testDependence.
	 */
	public Association getConnection( int con, int res, PList list ) throws IOException {
		testConnect(list);
		return new Domain(this).getConnection( con, res, list );
	}

	public Association getConnection( Association as1, PList list ) throws IOException {
		return getConnection( as1, as1.category, as1.sense, as1.resolution, list );
	}
	public Association getConnection( Association as1, int con, PList list ) throws IOException {
		return getConnection( as1, con, as1.sense, as1.resolution, list );
	}
	public Association getConnection( Association as1, int con, int sense, PList list ) throws IOException {
		return getConnection( as1, con, sense, as1.resolution, list );
	}
	public Association getConnection( Association as1, int con, int sense, int res, PList list ) throws IOException {
		testConnect(list);
		return new Domain(this, as1).getConnection( con, sense, res, list );
	}

	// 他方同階注釈のすべての取り出し
	public PList getConnectionList( PList list ) throws IOException {
		return getConnectionList( category, resolution, list );
	}
	public PList getConnectionList( int con, PList list ) throws IOException {
		return getConnectionList( con, resolution, list );
	}
	public PList getConnectionList( int con, int res, PList list ) throws IOException {
		testConnect(list);
		return new Domain(this).getConnectionList( con, res, list );
	}

	public PList getConnectionList( Association as1, PList list ) throws IOException {
		return getConnectionList( as1, as1.category, as1.sense, as1.resolution, list );
	}
	public PList getConnectionList( Association as1, int con, PList list ) throws IOException {
		return getConnectionList( as1, con, as1.sense, as1.resolution, list );
	}
	public PList getConnectionList( Association as1, int con, int sense, PList list ) throws IOException {
		return getConnectionList( as1, con, sense, as1.resolution, list );
	}
	public PList getConnectionList( Association as1, int con, int sense, int res, PList list ) throws IOException {
		testConnect(list);
		return new Domain(this, as1).getConnectionList( con, sense, res, list );
	}

	// ヴェンの直行の２集合の成立を判定するメソッド
	public boolean hasConnection( PList list ) throws IOException {
		return hasConnection( category, resolution, list );
	}
	public boolean hasConnection( int con, PList list ) throws IOException {
		return hasConnection( con, resolution, list );
	}
	public boolean hasConnection( int con, int res, PList list ) throws IOException {
		testConnect(list);
		return new Domain(this).hasConnection( con, res, list );
	}

	public boolean hasConnection( Association as1, PList list ) throws IOException {
		return hasConnection( as1, as1.category, as1.sense, as1.resolution, list );
	}
	public boolean hasConnection( Association as1, int con, PList list ) throws IOException {
		return hasConnection( as1, con, as1.sense, as1.resolution, list );
	}
	public boolean hasConnection( Association as1, int con, int sense, PList list ) throws IOException {
		return hasConnection( as1, con, sense, as1.resolution, list );
	}
	public boolean hasConnection( Association as1, int con, int sense, int res, PList list ) throws IOException {
		testConnect(list);
		return new Domain(this, as1).hasConnection( con, sense, res, list );
	}

	//カレントネットへの注釈付け
	public boolean setCConnection( PList list ) throws IOException {
		return setCConnection( category, resolution, list );
	}
	public boolean setCConnection( int con, PList list ) throws IOException {
		return setCConnection( con, resolution, list );
	}
	/**
	 * Write on this view's own content; testDependence makes sure no list value is read from
	 * inside the region being written.
	 */
	public boolean setCConnection( int con, int res, PList list ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testDependence(list);
		return new Domain(this).setCConnection( con, res, list );
	}

	public boolean setCConnection( Association as1, PList list ) throws IOException {
		return setCConnection( as1, as1.category, as1.sense, as1.resolution, list );
	}
	public boolean setCConnection( Association as1, int con, PList list ) throws IOException {
		return setCConnection( as1, con, as1.sense, as1.resolution, list );
	}
	public boolean setCConnection( Association as1, int con, int sense, PList list ) throws IOException {
		return setCConnection( as1, con, sense, as1.resolution, list );
	}
	public boolean setCConnection( Association as1, int con, int sense, int res, PList list ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testDependence( as1, list );
		return new Domain(this, as1).setCConnection( con, sense, res, list );
	}

	// 他方への注釈付け
	public boolean setConnection( Association as1, PList list ) throws IOException {
		return setConnection( as1, as1.category, as1.sense, as1.resolution, list );
	}
	public boolean setConnection( Association as1, int con, PList list ) throws IOException {
		return setConnection( as1, con, as1.sense, as1.resolution, list );
	}
	public boolean setConnection( Association as1, int con, int sense, PList list ) throws IOException {
		return setConnection( as1, con, sense, as1.resolution, list );
	}
	/**
	 * An as1 at this very position (depends 0) is handled by setCConnection on this view. As with
	 * set, an as1 below this position is copied first, and the connection is then written at as1's
	 * focus path under the connection node.
	 */
	public boolean setConnection( Association as1, int con, int sense, int res2, PList list ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testDependence( as1, list );
		if( !as1.has() ) return false;
		//as1 が自身に含まれているかを判定
		int depends = depends(as1);
		if ( depends == 0 ) {
			// このアソシエイションがリストに含まれる
			// その要素は自身の範囲内にある
			return setCConnection( as1, con, sense, res2, list );
		}
		if ( depends > 0 ) as1 = as1.get();
		// 必要に応じて格納ファイルの追加
		accessSet();
		// 前提アクセス
		Node conDialog = as1.seeTrace.next == null ? conNode: conNode.setTrace(as1.seeTrace);
		if( conDialog.setConnection(as1.seeNode, con, res2, list) ) noteSet();
		else return false;
		return true;
	}

	// クリア
	public boolean clearConnection( PList list ) throws IOException {
		return clearConnection( category, resolution, list );
	}
	public boolean clearConnection( int c, PList list ) throws IOException {
		return clearConnection( c, resolution, list );
	}
	/**
	 * Clearing is handed to Domain once the list values have been made independent.
	 */
	public boolean clearConnection(int con, int res, PList list ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testDependence(list);
		return new Domain(this).clearConnection(con, res, list);
	}

	public boolean clearConnection( Association as1, PList list ) throws IOException {
		return clearConnection( as1, as1.category, as1.sense, as1.resolution, list );
	}
	public boolean clearConnection( Association as1, int con, PList list ) throws IOException {
		return clearConnection( as1, con, as1.sense, as1.resolution, list );
	}
	public boolean clearConnection( Association as1, int con, int sense, PList list ) throws IOException {
		return clearConnection( as1, con, sense, as1.resolution, list );
	}
	public boolean clearConnection( Association as1, int con, int sense, int res2, PList list ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		testDependence( as1, list );
		return new Domain(this, as1).clearConnection(con, sense, res2, list);
	}

	// リスト条件を満たす概念の集合
	public Association getBy( PList list ) throws IOException {
		return getBy( category, resolution, list );
	}
	public Association getBy( int con, PList list ) throws IOException {
		return getBy( con, resolution, list );
	}
	/**
	 * Selects through Domain the concepts that meet the list's conditions.
	 */
	public Association getBy( int con, int res, PList list ) throws IOException {
		testConnect(list);
		return new Domain(this).getBy( con, res, list );
	}

	public Association getBy( Association as1, PList list ) throws IOException {
		return getBy( as1, as1.category, as1.sense, as1.resolution, list );
	}
	public Association getBy( Association as1, int con, PList list ) throws IOException {
		return getBy( as1, con, as1.sense, as1.resolution, list );
	}
	public Association getBy( Association as1, int con, int sense, PList list ) throws IOException {
		return getBy( as1, con, sense, as1.resolution, list );
	}
	public Association getBy( Association as1, int con, int sense, int res2, PList list ) throws IOException {
		testConnect(list);
		return new Domain(this, as1).getBy( con, sense, res2, list );
	}

	// 状態空間を求める
	public long power() throws IOException {
		return power(category,resolution );
	}
	public long power( int con) throws IOException {
		return power(con, resolution );
	}
	public long power( int con, int res2) throws IOException {
		// Size of the space as computed by Domain for the given category and resolution.
		return new Domain(this).power( con, res2 );
	}

	public long power( Association as ) throws IOException {
		return power( as, as.category, as.sense, as.resolution );
	}
	public long power( Association as, int con) throws IOException {
		return power( as, con, as.sense, as.resolution );
	}
	public long power( Association as, int con, int sense) throws IOException {
		return power( as, con, sense, as.resolution );
	}
	public long power( Association as, int con, int sen1, int sen2) throws IOException {
		return new Domain(this, as).power( con, sen1, sen2 );
	}

	// 拡張適用の上書き
	// 注釈対象への加算
	public boolean extendClass( ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// extendClass and detailClass are the same Domain call with true and false.
		return new Domain(this).extendClass(true);
	}
	public boolean extendClass( Association as) throws IOException {
		return extendClass( as, as.category, as.sense );
	}
	public boolean extendClass( Association as1, int con) throws IOException {
		return extendClass( as1, con, as1.sense );
	}
	public boolean extendClass( Association as1, int con, int sense) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		return new Domain(this, as1).extendClass( true, con, sense );
	}

	// 注釈対象への加算
	public boolean detailClass( ) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		return new Domain(this).extendClass(false);
	}
	public boolean detailClass( Association as) throws IOException {
		return detailClass( as, as.category, as.sense );
	}
	public boolean detailClass( Association as1, int con) throws IOException {
		return detailClass( as1, con, as1.sense );
	}
	public boolean detailClass( Association as1, int con, int sense) throws IOException {
		if ( !hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		return new Domain(this, as1).extendClass( false, con, sense );
	}

	// パラメタ
	// 個体解像度を設定
	public void setResolution( int res ) {
		// Resolution used as the default res by the criterion checks and the Domain overloads.
		resolution = res;
	}
	public int getResolution() {
		return resolution;
	}
	// 露骨下位クラス系列
	// 要素の下位項目を求める
	public Association getObjects( ) throws IOException {
		return getObjects( resolution );
	}
	public Association getObjects( int res ) throws IOException {
		Association names = new Association();
		getObjects(res, names);
		return names;
	}
	// 語彙定義
	public void getObjects( int res, Association names ) throws IOException {
		// Collects, at every depth, each entry meeting the category-57 criterion at resolution
		// res, as one flat set.
		if ( !names.hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept literal = getFirst(56);
		while (literal != null) {
			con();
			if ( hasCriterion(57, res)) names.set( literal );
			if (hasConnect(57)) {
				con(57);
				getObjects( res, names );
				uncon();
			}
			uncon();
			Memory.control(loop, this, names);
			literal = getNext(56);
		}
		
	}
	// 下位項目に属する基礎要素を求める
	public Association getObjects( Association as ) throws IOException {
		return getObjects( as, as.sense, as.resolution );
	}
	public Association getObjects( Association as, int sen ) throws IOException {
		return getObjects( as, sen, as.resolution );
	}
	public Association getObjects( Association as1, int sen, int res2 ) throws IOException {
		Association names = new Association();
		getObjects( as1, sen, res2,  names );
		return names;
	}
	// 語彙定義
	public void getObjects( Association as1, int sen, int res2, Association names ) throws IOException {
		if ( !names.hub.af.modify ) {
			throw new SecurityException("Non-modifiable file "+getPath());
		}
		// With sen equal to 57 the deeper levels use resolution 1; otherwise the given res2 is
		// kept.
		int res1 = res2;
		if ( sen == 57 ) res1 = 1;
		Long1 loop = Memory.init();
		// 深さ優先検索
		Concept literal = as1.getFirst(56);
		while (literal != null) {
			con(literal);
			if ( !hasConcept(56) ) {
				uncon();
				literal = as1.getNext(56);
				continue;
			}
			as1.con();
			// A match needs both views to meet the criterion, checked through hasCriterion with
			// as1 as dialog.
			if ( hasCriterion( as1, 57, sen, res1)) names.set( literal );
			// Both views descend together while as1 has a deeper level. When only this view has
			// one, its whole subtree is collected with res2, and only if the PN.MARK bits of sen
			// equal PN.INSTANCE.
			if (as1.hasConnect(57)) {
				con(57);
				as1.con(57);
				getObjects( as1, sen, res1, names );
				uncon();
				as1.uncon();
			} else if (hasConnect(57)) {
				if ( ( sen & PN.MARK ) == PN.INSTANCE ) {
					con(57);
					getObjects(res2, names);
					uncon();
				}
			}
			uncon();
			as1.uncon();
			Memory.control(loop, this, names);
			literal = as1.getNext(56);
		}
		
	}
	// 含まれるか
	public boolean hasCriterion( Association dialog, int con, int sense, int res2 )  throws IOException {
		// Both this view and dialog must meet the single-view criterion before the pairwise check.
		if ( !hasCriterion( con, res2 ) ) return false;
		if ( !dialog.hasCriterion( con, res2 ) ) return false;
		return  hasCriterion1( dialog, con, sense, res2);
	}
	// 含まれるか
	public boolean hasCriterion()  throws IOException {
		return hasCriterion( category, resolution );
	}
	// 含まれるか
	public boolean hasCriterion( int con )  throws IOException {
		return hasCriterion( con, resolution );
	}
	// 着目対象内のcategoryに即した概念の有無
	public boolean hasCriterion( int con, int res2 )  throws IOException {
		// categoryを下地とするコンセプトを含むか
		if ( !hasConcept(56) ) return false;
		// A ladder of checks. Example: res2 -1 only needs a category-56 concept; res2 0 also needs
		// a concept for con. Any other res2 is then true for con 56, and for other categories only
		// when the position has no mark-57 link.
		if ( res2 == -1 ) return true;
		// 概念の包摂がない場合
		if ( !hasConcept(con) ) return false;
		// 個体化がない場合 == 概念で十分
		if ( res2 == 0 ) return true;
		// 抽象概念である
		if (  con == 56  ) return true;
		// 他能力のための個体の条件
		if (  hasConnect(57)==true  ) return false;
		return true;
	}
	// 含まれるか
	public boolean hasCriterion1( Association dialog, int con, int sense, int res2 ) throws IOException {
		// マークレベル
		if ( (con) == 56 ) return true;
		// ソース情報に対する交換情報の比較(回りにある)
		if( ( sense&0x40 )!=0 ) return true;
		// 解像度がとけている、辞書
		if ( res2 == -1 ) return true;
		// 個体化連結による互換性の確認
		else return hasCriterion1( dialog, sense );
	}
	// 含まれるか
	public boolean hasCriterion1(Association dialog, int sense) throws IOException {
		// 個体化連結による互換性の確認
		if (dialog.hasConnect (57) ) return true;
		// ソース情報に対する交換情報の比較(回りにある)
		else if( ( sense&0x40 )!=0 ) return true;
		// Neither dialog's mark-57 link nor bit 0x40 of sense is present.
		return false;
	}


	// DEBUG MEHOD -----------------------------------------
	public void printConNode() {
		try {
			// Prints the connection node when the view resolves, otherwise "null"; an IOException
			// is swallowed.
			if ( has() ) conNode.print();
			else System.out.println( "null" );
		} catch ( IOException e ) {
		};
	}
	
	void testNotation( int notation ) {
		// Accepts only 31 to 56, both included, and throws IndexOutOfBoundsException outside that
		// range.
		if ( notation > 56 || notation < 31 ) {
			throw new IndexOutOfBoundsException("notation = "+notation+"Need: PN.NATURAL, PN.CAPITAL, PN.SIGN, ... (see PN class)");
		}
	}
	public void seek(Concept c) throws IOException {
		curNode = null;
		
		// Looks the identifier up from the hub root, not from this view's fixed path; only curNode
		// is set, and the cursor trace is left as it was.
		if(hub == null || hub.node == null || c.identifier == null) return;
		else curNode = hub.node.seekTrace(c.identifier);
	}
	// DEBUG
	public void printBlock(int pos, int len) {
		if(curNode == null) return;
		else {
			// Prints len entries of curNode.block starting at pos, separated by spaces.
			for(int i = 0; i < len; i++) {
				System.out.print(curNode.block[pos+i]);
				System.out.print(" ");
			}
		}
	}
	
	/**
	 * Path queries are answered by the hub.
	 */
	public File getFile() { return hub.getFile(); }
	public String getPath() { return hub.getPath(); }
	public String getAbsolutePath() { return hub.getAbsolutePath(); }
	// デバグ用にファイル変更可能性を公開
	public boolean isModifiable() { return hub.af.modify; }
	
	// 解釈系コンセプトか
	public boolean hasDenotation() throws IOException {
		// With an empty focus, the connection node answers; otherwise the first focus step's mark
		// is compared with PN.DESIGNATION. hasDesignation uses the opposite side of the same
		// comparison, so for a non-empty focus exactly one of the two is true.
		if( !accession() ) return false;
		// この要素が表示スパンを含む
		if ( seeTrace.next == null ) return conNode.hasDenotation();
		// 元素が代入で、かつ値を表す言意
		return seeTrace.next.mark > PN.DESIGNATION;
	}
	// 記述系コンセプトか
	public boolean hasDesignation() throws IOException {
		if( !accession() ) return false;
		// この要素が表示スパンを含む
		if ( seeTrace.next == null ) return conNode.hasDesignation();
		// 元素が
		return seeTrace.next.mark <= PN.DESIGNATION;
	}
	
	// 表示系コンセプトからの多値実装の取得
	public Association getDenotation() throws IOException {
		Association inters;
		// A view that is not a designation is copied as it is. Otherwise the first kind present
		// among PN.NUMBER, PN.STRING, PN.SPECIFIC and PN.INTERNAL is focused, and its last entry
		// is found. The focus is then reset and the cursor placed on that entry, so getNext yields
		// only the entries after it.
		if ( !hasDesignation() )  inters = get();
		else {
			inters = new Association();
			if ( !hasDenotation() ) return inters;
			// 中間による代替
			int inter = 0;
			if ( has( PN.NUMBER ) ) inter = PN.NUMBER;
			else if ( has( PN.STRING ) ) inter = PN.STRING;
			else if ( has( PN.SPECIFIC ) ) inter = PN.SPECIFIC;
			else if ( has( PN.INTERNAL ) ) inter = PN.INTERNAL;
			
			// 提示事項の中で最後の属性を取得
			see(inter);
			Concept last = getLast();
			see(); get(last);
			Concept lit = getNext();
			while ( lit != null ) {
				inters.set(lit);
				lit = getNext();
				}
			}
		// パラメタ
		inters.setCategory( category );
		// The copy takes over this view's category, sense and resolution.
		inters.setSense( sense );
		inters.setResolution( resolution );
		return inters;
	}
	
	// 値系コンセプトからの多値実装の取得
	public Association getDesignation() throws IOException {
		Association inters;
		// A view that is not a denotation is copied as it is. Otherwise only entries that are
		// numbers, strings or specifics are kept; without a designation the result is empty.
		if ( !hasDenotation() )  inters = this.get();
		else {
			inters = new Association();
			if ( !hasDesignation() ) return inters;
			Concept val = getFirst();
			while ( val != null ) {
				if ( val.isNumber() || val.isString() || val.isSpecific() ) {
					inters.set(val);
				}
				val = getNext();
			}
			}
		// パラメタ
		inters.setCategory( category );
		inters.setSense( sense );
		inters.setResolution( resolution );
		return inters;
	}
}
