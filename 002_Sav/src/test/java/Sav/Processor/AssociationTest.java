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
		return new File(tmp.getRoot(), name).getPath();
	}
	// getFirst/getNextで列挙
	static String list( Association a ) throws IOException {
		StringBuilder sb = new StringBuilder();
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
		a.uncon().uncon();
		a.save();
		a.close();
		
		Association b = new Association(p);
		assertTrue(b.has("Ann"));
		assertTrue(b.has("carl"));
		assertFalse(b.has("dan"));
		assertEquals("Ann,bob,carl,", list(b));
		assertEquals(3, b.power());
		b.con("bob").con(59);
		assertEquals("dog,", list(b));
		b.uncon().uncon();
		b.close();
	}
	
	// 変更不可で開いたベースと.assでないファイルは拒否される
	@Test
	public void readOnlyBaseAndForeignFileAreRefused() throws IOException {
		String p = path("base.ass");
		Association a = new Association(p);
		a.set("Ann");
		a.close();
		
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
		Files.write(x.toPath(), "plain text, and no Sav Processor header here at all\n".getBytes());
		try {
			new Association(x.getPath());
			fail("text file accepted");
		} catch ( IncompatibleDataException e ) {
		}
	}
	
	// 名前と番号（#40などの桁合わせを含む）が書いたとおりに戻る
	@Test
	public void namesAndNumbersComeBackAsWritten() throws IOException {
		String p = path("names.ass");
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
		assertFalse(a.has(d));
		a.save();
		a.close();
		
		Association b = new Association(p);
		java.util.Set<String> ids = new java.util.HashSet<String>();
		ids.add(n1.toIdString());
		ids.add(n2.toIdString());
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
			a.set(new Concept(i * 7919));
		}
		a.save();
		a.close();
		assertTrue(new File(p).length() > 32 + 2 * 8192);
		
		Association b = new Association(p);
		assertEquals(2 * n, b.power());
		for ( int i = 0; i < n; i++ ) {
			assertTrue(b.has("w" + i));
			assertTrue(b.has(new Concept(i * 7919)));
		}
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
				try { s.run(); } catch ( IOException e ) { throw new RuntimeException(e); }
			}
		};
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
		w2.close();
		Thread t = start(new Step() { public void run() throws IOException { new Association(p).close(); } });
		t.join(300);
		assertTrue("a second writer entered", t.isAlive());
		w1.close();
		t.join(5000);
		assertFalse(t.isAlive());
		
		Association r = new Association(p, false);
		t = start(new Step() { public void run() throws IOException {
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
}
