/*
 * Tests the base layer of Sav.Processor: saving and reopening Association files, refusing
 * read-only and foreign files, round-tripping names and numbers, automatic numbering, multi-page
 * bases, block allocation, lists, locking between writers and readers across threads, several
 * class and focus operations, and PromptAssociation's store and restore. Each test builds its
 * bases in the temporary folder the rule provides. The start helper runs blocking steps on daemon
 * threads, so timed joins can check whether a thread is still waiting.
 */
package Sav.Processor;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssociationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	String path( String name ) {
		// Paths fall in the rule's fresh folder, so each test begins without bases left by
		// another.
		return new File(tmp.getRoot(), name).getPath();
	}
	// getFirst/getNextで列挙
	static String list( Association a ) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Each concept is followed by a comma, so "" means nothing was listed and "Ann," means one
		// concept.
		for ( Concept c = a.getFirst(); c != null; c = a.getNext() ) sb.append(c).append(',');
		return sb.toString();
	}
	
	// 書いて閉じて開き直すと同じ内容が読める
	@Test
	public void savedBaseReopensWithConceptsAndRelation() throws IOException {
		String p = path("base.ass");
		Association a = new Association(p);
		a.set("Ann"); a.set("bob"); a.set("carl");
		a.con("bob").con(59).set("dog");
		// Two uncon calls undo the two con calls, returning to the top level before saving.
		a.uncon().uncon();
		a.save();
		a.close();
		
		Association b = new Association(p);
		assertTrue(b.has("Ann"));
		assertTrue(b.has("carl"));
		assertFalse(b.has("dan"));
		assertEquals("Ann,bob,carl,", list(b));
		// The connection set on bob does not add to the count at the top level; only the three
		// names count.
		assertEquals(3, b.power());
		b.con("bob").con(59);
		assertEquals("dog,", list(b));
		b.uncon().uncon();
		b.close();
	}
	
	// 変更不可で開いたベースと.assでないファイルは拒否される
	@Test
	public void readOnlyBaseAndForeignFileAreRefused() throws Exception {
		String p = path("base.ass");
		Association a = new Association(p);
		a.set("Ann");
		a.close();
		
		// The second argument false opens the base without the right to modify it.
		Association ro = new Association(p, false);
		try {
			ro.set("bob");
			fail("set on a read-only base");
		} catch ( SecurityException e ) {
			assertTrue(e.getMessage().startsWith("Non-modifiable file "));
		}
		assertEquals("Ann,", list(ro));
		ro.close();
		
		File x = new File(path("x.ass"));
		// The file has an .ass name but not the expected contents, and opening it must throw
		// IncompatibleDataException.
		Files.write(x.toPath(), "plain text, and no Sav Processor header here at all\n".getBytes());
		try {
			new Association(x.getPath());
			fail("text file accepted");
		} catch ( IncompatibleDataException e ) {
		}
		// 拒否したファイルは保持されず、ほかのスレッドも開こうとして拒否される
		final String xp = x.getPath();
		// Another thread opens the refused file; if the first refusal had left it held, the thread
		// would still be blocked after the join.
		Thread t = start(new Step() { public void run() throws IOException {
			try {
				new Association(xp);
			} catch ( IncompatibleDataException e ) {
			}
		} });
		t.join(5000);
		assertFalse("a refused file is still held", t.isAlive());
	}
	
	// 名前と番号（#40などの桁合わせを含む）が書いたとおりに戻る
	@Test
	public void namesAndNumbersComeBackAsWritten() throws IOException {
		String p = path("names.ass");
		// The names cover spaces, a colon, '$', quotes and numbers up to 2147483647,
		// Integer.MAX_VALUE.
		String[] names = { "Ann", "Hello World", "dog:animal", "$spec", "\"a string\"", "#0", "#40", "#1024", "#2147483647" };
		Association a = new Association(p);
		for ( String s : names ) a.set(s);
		a.set(new Concept(3));
		a.save();
		a.close();
		
		Association b = new Association(p);
		for ( String s : names ) {
			Concept c = b.get(s);
			assertNotNull(s, c);
			assertEquals(s, c.toString());
			assertTrue(s, c.equals(new Concept(s)));
		}
		assertEquals("#3", b.get(new Concept(3)).toString());
		assertEquals(40, b.get("#40").toNumber());
		b.see(36);
		// With see(36) the numbers list in ascending order, so #3, which was set last, comes
		// second.
		assertEquals("#0,#3,#40,#1024,#2147483647,", list(b));
		b.close();
	}
	
	// 自動番号は開き直した後も、桁上げの後も重ならない
	@Test
	public void autoNumbersStayDistinctAfterReopen() throws IOException {
		String p = path("auto.ass");
		Association a = new Association(p);
		Concept n1 = a.createNewConcept(), n2 = a.createNewConcept();
		Concept d = a.defineNewConcept();
		assertEquals("33:0", n1.toIdString());
		assertEquals("33:1", n2.toIdString());
		assertEquals("33:2", d.toIdString());
		// defineNewConcept takes the next number, 33:2, without adding the concept to the base.
		assertFalse(a.has(d));
		a.save();
		a.close();
		
		Association b = new Association(p);
		java.util.Set<String> ids = new java.util.HashSet<String>();
		ids.add(n1.toIdString());
		ids.add(n2.toIdString());
		// HashSet.add returns false on a duplicate, so each of the 40 new ids must differ from n1
		// and n2.
		for ( int i = 0; i < 40; i++ ) assertTrue(ids.add(b.createNewConcept().toIdString()));
		b.save();
		b.close();
		
		Association c = new Association(p);
		c.see(33);
		int count = 0;
		for ( Concept k = c.getFirst(); k != null; k = c.getNext() ) {
			assertTrue(k.toIdString(), ids.contains(k.toIdString()));
			count++;
		}
		// Two concepts from the first session plus 40 from the second; d was never stored.
		assertEquals(42, count);
		c.close();
	}
	
	// ページが分かれる大きさのベース
	@Test
	public void largeBaseSpansPagesAndReopens() throws IOException {
		String p = path("big.ass");
		int n = 3000;
		Association a = new Association(p);
		for ( int i = 0; i < n; i++ ) {
			a.set("w" + i);
			// 3000 names and 3000 multiples of 7919 give 6000 concepts.
			a.set(new Concept(i * 7919));
		}
		a.save();
		a.close();
		// The saved file must exceed 32 + 2 * 8192 = 16416 bytes.
		assertTrue(new File(p).length() > 32 + 2 * 8192);
		
		Association b = new Association(p);
		assertEquals(2 * n, b.power());
		for ( int i = 0; i < n; i++ ) {
			assertTrue(b.has("w" + i));
			assertTrue(b.has(new Concept(i * 7919)));
		}
		// Focusing with see(36) lists only the numbers, so there are n of them, each divisible by
		// 7919.
		b.see(36);
		int count = 0;
		for ( Concept k = b.getFirst(); k != null; k = b.getNext() ) {
			assertEquals(0, k.toNumber() % 7919);
			count++;
		}
		assertEquals(n, count);
		b.close();
	}
	
	// 空きブロックは間に返しても昇順のまま全部使われる
	@Test
	public void freedBlocksAreAllocatedInOrder() throws IOException {
		AssFile af = new AssFile(null);
		// Blocks freed out of order, 10 then 30 then 20, come back from alloc as 10, 20, 30.
		af.free(10);
		af.free(30);
		af.free(20);
		assertEquals(10, af.alloc());
		assertEquals(20, af.alloc());
		assertEquals(30, af.alloc());
	}
	
	// 空のリストに挿入した要素の後に追加できる
	@Test
	public void listKeepsWhatIsInsertedWhenEmpty() {
		PList l = new PList().insert("a").add("b");
		assertEquals("a", l.getFirst());
		assertEquals("b", l.getNext());
		// The same holds when the insert is given a Trace.
		l = new PList().insert(new Trace(1), "c").add("d");
		assertEquals("c", l.getFirst());
		assertEquals("d", l.getLast());
	}
	
	interface Step {
		void run() throws IOException;
	}
	static Thread start( final Step s ) {
		Thread t = new Thread() {
			public void run() {
				// An IOException becomes a RuntimeException, which ends only that thread.
				try { s.run(); } catch ( IOException e ) { throw new RuntimeException(e); }
			}
		};
		// Daemon threads keep a thread that is still blocked from holding up the test run.
		t.setDaemon(true);
		t.start();
		return t;
	}
	
	// 書き手は、同じスレッドで二重に開いた書き手とほかの読み手が皆閉じるまで待つ
	@Test
	public void writerWaitsForEveryHolder() throws Exception {
		final String p = path("lock.ass");
		Association a = new Association(p);
		a.set("Ann");
		a.close();
		
		Association w1 = new Association(p), w2 = new Association(p);
		// w1 is still open, so the other thread's writer has to wait until w1.close below.
		w2.close();
		Thread t = start(new Step() { public void run() throws IOException { new Association(p).close(); } });
		t.join(300);
		assertTrue("a second writer entered", t.isAlive());
		w1.close();
		t.join(5000);
		assertFalse(t.isAlive());
		
		Association r = new Association(p, false);
		t = start(new Step() { public void run() throws IOException {
			// The thread holds its own reader r1 and then asks for a writer, which must wait until
			// r closes.
			Association r1 = new Association(p, false), w = new Association(p);
			w.close();
			r1.close();
		} });
		t.join(300);
		assertTrue("a reader became writer beside another reader", t.isAlive());
		r.close();
		t.join(5000);
		assertFalse(t.isAlive());
	}
	
	// 無いベースを開いた読み手は、閉じても後始末されても、その間に書き手が作ったベースを消さない
	@Test
	public void readerOfAbsentBaseLeavesWritersBase() throws IOException {
		String p = path("late.ass");
		Association r = new Association(p, false), w = new Association(p);
		w.set("Ann");
		w.close();
		r.close();
		// finalize is called directly to check that cleanup after close does not remove the base.
		r.finalize();
		Association b = new Association(p, false);
		assertEquals("Ann,", list(b));
		b.close();
	}
	
	// 頭文字を聞いても、ベースから読んだ概念の文字列は切り詰められない
	@Test
	public void firstChar() throws IOException {
		Association a = new Association(path("first.ass"));
		a.set("Hello");
		Concept c = a.getFirst();
		assertEquals('H', c.getFirstChar());
		// Asking for the first character must leave the stored string whole.
		assertEquals("Hello", c.toString());
		// 複数の印に分けて書く文字（Ж, ā）の頭文字
		assertEquals('\u0416', new Concept("\u0416").getFirstChar());
		assertEquals('\u0101', new Concept("\u0101").getFirstChar());
		a.close();
		a = new Association(path("split.ass"));
		a.set("\u0416\u0443\u043a");
		assertEquals('\u0416', a.getFirst().getFirstChar());
		a.close();
	}
	
	// ':'で結んだ概念の定義は左側、意味は右側
	@Test
	public void joinedClassDefinitionIsLeftPart() {
		Concept c = new Concept(new Concept("dog"), 57, new Concept("animal"));
		assertEquals("dog", c.getDefn().toString());
		assertEquals("animal", c.getMean().toString());
	}
	
	// 二つのベースでの拡張は、カテゴリが56未満でも共通の概念を外す
	@Test
	public void extendClassWithOtherBaseBelowCategory56() throws IOException {
		Association a = new Association(path("a.ass"));
		a.set("ann"); a.set("bob"); a.set("carl");
		Association b = new Association(path("b.ass"));
		b.set("bob"); b.set("carl"); b.set("dan");
		// extendClass returns true and removes bob and carl, which both bases share, leaving only
		// ann.
		assertTrue(a.extendClass(b, 55));
		assertEquals("ann,", list(a));
		a.close();
		b.close();
	}
	
	// 自動番号（33）と名前だけのベースから表示系を取り出す
	@Test
	public void denotationBesideAutoNumbers() throws IOException {
		Association a = new Association(path("denot.ass"));
		a.set("abc"); a.set("Zed");
		a.createNewConcept();
		// The auto-numbered concept is left out; only the two names are listed, "Zed" before
		// "abc".
		assertEquals("Zed,abc,", list(a.getDenotation()));
		a.close();
	}
	
	// キーノードのないクラス化はnull
	@Test
	public void generalizeWithoutKeyNodeGivesNull() throws IOException {
		Association a = new Association(path("gen.ass"));
		a.set("abc");
		assertNull(a.generalize(61));
		assertEquals("abc", a.generalize(57).toString());
		a.close();
	}
	
	// 連想要素のない項目を含むリストで連結
	@Test
	public void setConnectListWithEntryWithoutAssociation() throws IOException {
		Association a = new Association(path("list.ass"));
		a.set("bob");
		a.con("bob");
		PList l = new PList();
		// An entry whose association is null must still produce connection 59.
		l.add(59, null);
		a.setConnect(l);
		assertTrue(a.hasConnect(59));
		a.close();
	}
	
	// クラスレベルの着目は拒否し、その後の着目は受け付ける
	@Test
	public void seeRefusesClassConceptOnly() throws IOException {
		Association a = new Association(path("see.ass"));
		Concept dogAnimal = new Concept(new Concept("dog"), 57, new Concept("animal"));
		a.set("abc"); a.set(dogAnimal);
		try {
			a.see(dogAnimal);
			fail("class-level focus accepted");
		} catch ( IndexOutOfBoundsException e ) {
		}
		a.see("abc");
		assertEquals("abc,", list(a));
		a.close();
	}
	
	// 保存した状態へは何度でも戻せる
	@Test
	public void promptRestoresStoredStateEveryTime() throws IOException {
		PromptAssociation p = new PromptAssociation();
		p.set("abc");
		p.store();
		p.set("x1");
		p.restore();
		assertEquals("abc,", list(p));
		p.set("x2");
		// A second restore gives the same result, so restoring does not use up the stored state.
		p.restore();
		assertEquals("abc,", list(p));
	}
}
