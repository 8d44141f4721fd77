/*
 * Tests the growable FIFO queue, the loader of C-style byte array text, and a SHA-1 file digest
 * with its text comparison.
 */
package jdbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDBaseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void queueKeepsOrderAndGrows() {
		// Starting at capacity 2 and then taking five more items forces growth while the order
		// stays first in, first out; get on an empty queue gives null.
		JDLinkedList<Integer> q = new JDLinkedList<Integer>(2);
		q.put(1);
		q.put(2);
		assertEquals(Integer.valueOf(1), q.get());
		for (int i = 3; i <= 7; i++) {
			q.put(i);
		}
		for (int i = 2; i <= 7; i++) {
			assertEquals(Integer.valueOf(i), q.get());
		}
		assertNull(q.get());
		q.put(8);
		q.clear();
		assertNull(q.get());
	}

	private int load(String text, Vector<Byte> out) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return JDTxtArrayLoader.loadArray(out, f.getPath());
	}

	@Test
	public void textArrayLoader() throws Exception {
		Vector<Byte> v = new Vector<Byte>();
		// Line and block comments are skipped along with the numbers inside them, the size in d[4]
		// is not read, a trailing comma is allowed, and 0xFF is stored as byte -1.
		assertEquals(4, load("// 4 bytes {9}\nconst unsigned char d[4] = { 0x03, 12 /* x, 7 */, 0xFF,\n 0 , };\n", v));
		assertEquals("[3, 12, -1, 0]", v.toString());
		v.clear();
		assertEquals(2, load("0x10,255", v));
		assertEquals("[16, -1]", v.toString());
		// A token that is not a number, or a missing file, makes the loader return -1.
		assertEquals(-1, load("{ 0x10, zz }", new Vector<Byte>()));
		assertEquals(-1, JDTxtArrayLoader.loadArray(new Vector<Byte>(), new File(tmp.getRoot(), "none").getPath()));
	}

	@Test
	public void digestTextRoundTrip() throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
		JDDigest d = new JDDigestFile("SHA-1").sumAsJDDigest(f);
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", d.getDigestAsString());
		// The comparison ignores hex case and the trailing newline.
		assertTrue(d.isSameAs(new JDDigest("A9993E364706816ABA3E25717850C26C9CD0D89D\n")));
		assertFalse(d.isSameAs(new JDDigest("a9993e364706816aba3e25717850c26c9cd0d89e")));
	}
}
