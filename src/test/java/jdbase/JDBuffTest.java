/*
 * Checks JDBuff's readers: fixed-width integers in both byte orders and signed, strings and
 * sub-buffers, and the head and tail window. It also checks reads past the tail with and without
 * the overrun flag, and filling a buffer from a stream.
 */
package jdbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class JDBuffTest {

	@Test
	public void readsLittleEndianBigEndianAndSigned() {
		// The fields sit at byte offsets 0-1, 2-3, 4-6, 7-10, 11, 12-13, 14-17, 18 and 19-22, and
		// each _onCurrentPos read moves the position past what it read.
		JDBuff b = new JDBuff("0102" + "0102" + "010203" + "01020304" + "FF" + "FEFF" + "FFFFFFFF" + "F0" + "04030201");
		assertEquals(0x0201, b.getUI_16_littleEndian_onCurrentPos());
		assertEquals(0x0102, b.getUI_16_onCurrentPos());
		assertEquals(0x030201, b.getUI_24_littleEndian_onCurrentPos());
		assertEquals(0x04030201L, b.getUI_32_littleEndian_onCurrentPos());
		assertEquals(-1, b.getSI_8_onCurrentPos());
		// FE FF read low byte first is 0xFFFE, which as a signed 16-bit value is -2.
		assertEquals(-2, b.getSI_16_littleEndian_onCurrentPos());
		assertEquals(-1, b.getSI_32_littleEndian_onCurrentPos());
		assertEquals(0xF0, b.getUI_8_onCurrentPos());
		// the unsigned 32-bit reader keeps values above 0x7FFFFFFF
		assertEquals(0x01020304L, b.getUI_32_littleEndian_onCurrentPos());
		assertEquals(b.getTail(), b.getCurrentPosition());
		b.resetCurrentPosition();
		assertEquals(0x02, b.getUI_8(1));
		// Indexed reads count from the head and leave the position alone; offset 14 holds FF FF FF
		// FF, which is kept as 0xFFFFFFFF.
		assertEquals(0xFFFFFFFFL, b.getUI_32_littleEndian(14));
		// The first argument is the low byte.
		assertEquals(0x0403, JDBuff.getUI16FromInt(0x03, 0x04));
	}

	@Test
	public void readsStringsAndSubBuffers() {
		JDBuff b = new JDBuff("41524348495645" + "00" + "03616263" + "0A0B0C" + "58");
		assertEquals("ARCHIVE\0", b.getStringOnCurrentPosition(8));
		assertEquals("abc", b.getStringWithLengthUI_8_onCurrentPos());
		JDBuff sub = b.getSubBuffCopyOnCurrentPos(3);
		assertEquals("0A0B0C", sub.getDataAsPlainHexString());
		assertEquals('X', b.getUI_8_onCurrentPos());
		// getString takes an index and a length and ignores the current position.
		assertEquals("RCH", b.getString(1, 3));
		assertEquals("0x41,0x52", new JDBuff("4152").getDataAsHexString());
	}

	@Test
	public void headTailAndFreeSize() {
		JDBuff b = new JDBuff(8);
		assertEquals(8, b.getFreeSize());
		assertEquals(0, b.getLength());
		b.getData()[2] = 7;
		b.getData()[3] = 9;
		b.setHead(2);
		b.setTail(4);
		assertEquals(2, b.getLength());
		// Free size is capacity minus length, 8 - 2, not capacity minus the tail.
		assertEquals(6, b.getFreeSize());
		b.resetCurrentPosition();
		// Resetting puts the position at the head.
		assertEquals(2, b.getCurrentPosition());
		assertEquals(7, b.getUI_8_onCurrentPos());
		assertEquals(9, b.getUI_8(1));
		assertEquals("0709", b.getDataAsPlainHexString());
		b.skipBytes(1);
		assertEquals(4, b.getCurrentPosition());
		b.clear();
		assertEquals(8, b.getFreeSize());
		assertEquals(0, b.getCurrentPosition());
	}

	@Test
	public void readPastTail() {
		JDBuff b = new JDBuff(4);
		b.getData()[0] = 5;
		b.getData()[1] = 6;
		b.getData()[2] = 0x77; // past the tail
		b.setTail(2);
		// without the flag the missing bytes read as 0 and the position stops at the tail
		assertEquals(0x0605, b.getUI_32_littleEndian_onCurrentPos());
		assertEquals(2, b.getCurrentPosition());
		assertEquals(0, b.getUI_8_onCurrentPos());
		b.resetCurrentPosition();
		// With the flag set, a read that would pass the tail throws an Error instead.
		b.setThrowExceptionOnOverrun(true);
		b.getUI_16_littleEndian_onCurrentPos();
		try {
			b.getUI_8_onCurrentPos();
			fail("read past the tail must throw");
		} catch (Error expected) {
		}
		try {
			b.getStringOnCurrentPosition(1);
			fail("read past the tail must throw");
		} catch (Error expected) {
		}
	}

	@Test
	public void getBuffFromStream() throws Exception {
		// exact fit: the whole array is read and the tail moves to its end
		JDBuff b = new JDBuff(3);
		// Exactly count bytes are read; the fourth byte stays in the stream.
		JDBuff.getBuffFromStream(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }), b, 3);
		assertEquals("010203", b.getDataAsPlainHexString());
		try {
			JDBuff.getBuffFromStream(new ByteArrayInputStream(new byte[] { 1, 2 }), new JDBuff(3), 3);
			fail("a stream that ends early must throw");
		} catch (Exception expected) {
		}
	}
}
