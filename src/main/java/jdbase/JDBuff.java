package jdbase;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Byte buffer: data array, head (first valid byte), tail (end of the valid bytes, exclusive) and
 * a current read position. Multi-byte readers are little-endian unless their name says otherwise.
 */
public class JDBuff {
	private byte[] data;
	private int head;
	/**
	 * The valid bytes are data[head..tail); the setters do not check these bounds.
	 */
	private int tail;
	private int currentPos;
	// when set, a read past the tail throws an Error; otherwise missing bytes read as 0
	private boolean throwExceptionOnOverrun = false;

	/** Empty buffer able to hold size bytes. */
	public JDBuff(int size) {
		// Head, tail and position start at 0, so no byte is valid yet.
		data = new byte[size];
	}

	/** Buffer holding all of the given bytes (the array is used, not copied). */
	public JDBuff(byte[] data) {
		this.data = data;
		// Head and position stay 0, so reading starts at the array start.
		tail = data.length;
	}

	public JDBuff(Vector<Byte> v) {
		// Each Byte is unboxed; a null element throws NullPointerException.
		this(new byte[v.size()]);
		for (int i = 0; i < data.length; i++) {
			data[i] = v.get(i);
		}
	}

	/** Buffer from hex digits, two per byte, e.g. "4B009b". */
	public JDBuff(String hex) {
		// An odd last digit is dropped, e.g. "4B0" gives one byte; a non-hex pair throws
		// NumberFormatException.
		this(new byte[hex.length() / 2]);
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
	}

	public byte[] getData() {
		return data;
	}

	public int getHead() {
		return head;
	}

	public void setHead(int head) {
		this.head = head;
	}

	public int getTail() {
		return tail;
	}

	public void setTail(int tail) {
		this.tail = tail;
	}

	/** Count of the valid bytes. */
	public int getLength() {
		return tail - head;
	}

	/** Room from the head to the end of the array: the readers write a record from the head. */
	public int getFreeSize() {
		// Counted from the head, not the tail; getBuffFromStream checks the room after the tail
		// itself.
		return data.length - head;
	}

	public void clear() {
		head = 0;
		tail = 0;
		currentPos = 0;
	}

	public void resetCurrentPosition() {
		// Back to the head, not to index 0.
		currentPos = head;
	}

	public int getCurrentPosition() {
		return currentPos;
	}

	public void skipBytes(int count) {
		checkOverrun(currentPos, count);
		advance(count);
	}

	public void setThrowExceptionOnOverrun(boolean throwExceptionOnOverrun) {
		this.throwExceptionOnOverrun = throwExceptionOnOverrun;
	}

	/**
	 * A read of count bytes at pos past the tail throws an Error when the overrun flag is set,
	 * otherwise it is logged.
	 */
	private void checkOverrun(int pos, int count) {
		// A position before the head counts as an overrun too.
		if (pos < head || pos + count > tail) {
			String msg = "JDBuff overrun: pos:" + pos + " count:" + count + " head:" + head + " tail:" + tail;
			if (throwExceptionOnOverrun) {
				throw new Error(msg);
			}
			// Without the flag the read goes on, and the bytes outside the valid part come as 0.
			JDLogger.MsgE(msg);
		}
	}

	/** Byte at the absolute index as unsigned; bytes outside the valid part read as 0. */
	private int byteAt(int idx) {
		if (idx < head || idx >= tail) {
			return 0;
		}
		return data[idx] & 0xFF;
	}

	/** Unsigned little-endian value of count bytes at the current position, which moves on. */
	private long readLE(int count) {
		checkOverrun(currentPos, count);
		long res = 0;
		for (int i = count - 1; i >= 0; i--) {
			// Walks from the highest byte down so the first byte ends lowest, e.g. bytes 34 12
			// give 0x1234.
			res = (res << 8) | byteAt(currentPos + i);
		}
		advance(count);
		return res;
	}

	/** Moves the current position on, no further than the tail after an overrun. */
	private void advance(int count) {
		// E.g. tail 10, position 8, count 4: the position stops at 10, not 12; a position already
		// past the tail stays put.
		currentPos = Math.min(currentPos + count, Math.max(tail, currentPos));
	}

	public int getUI_8_onCurrentPos() {
		return (int) readLE(1);
	}

	public int getSI_8_onCurrentPos() {
		// The byte cast sign-extends, e.g. 0xFF gives -1.
		return (byte) readLE(1);
	}

	public int getUI_16_littleEndian_onCurrentPos() {
		return (int) readLE(2);
	}

	public int getSI_16_littleEndian_onCurrentPos() {
		// The short cast sign-extends, e.g. 0xFFFE gives -2.
		return (short) readLE(2);
	}

	/** Big-endian 16-bit value. */
	public int getUI_16_onCurrentPos() {
		int v = (int) readLE(2);
		// Swaps the two bytes: bytes 12 34 read as 0x3412 and come out as 0x1234.
		return ((v & 0xFF) << 8) | (v >> 8);
	}

	public int getUI_24_littleEndian_onCurrentPos() {
		return (int) readLE(3);
	}

	public long getUI_32_littleEndian_onCurrentPos() {
		return readLE(4);
	}

	public int getSI_32_littleEndian_onCurrentPos() {
		// The int cast reads bit 31 as the sign, e.g. 0xFFFFFFFF gives -1.
		return (int) readLE(4);
	}

	public String getStringOnCurrentPosition(int length) {
		checkOverrun(currentPos, length);
		String res = stringAt(currentPos, length);
		advance(length);
		return res;
	}

	/** One length byte, then that many bytes of text. */
	public String getStringWithLengthUI_8_onCurrentPos() {
		// The length is 0..255.
		int length = getUI_8_onCurrentPos();
		return getStringOnCurrentPosition(length);
	}

	/** Copy of the next length bytes as a new buffer; the current position moves past them. */
	public JDBuff getSubBuffCopyOnCurrentPos(int length) {
		checkOverrun(currentPos, length);
		byte[] sub = new byte[length];
		for (int i = 0; i < length; i++) {
			// The copy is always length bytes; bytes past the tail come as 0.
			sub[i] = (byte) byteAt(currentPos + i);
		}
		advance(length);
		return new JDBuff(sub);
	}

	/** Unsigned byte at index pos counted from the head. */
	public int getUI_8(int pos) {
		// The index is counted from the head, and the current position does not move.
		checkOverrun(head + pos, 1);
		return byteAt(head + pos);
	}

	public long getUI_32_littleEndian(int pos) {
		checkOverrun(head + pos, 4);
		long res = 0;
		for (int i = 3; i >= 0; i--) {
			res = (res << 8) | byteAt(head + pos + i);
		}
		return res;
	}

	/** Text of length bytes from index pos counted from the head (UTF-8). */
	public String getString(int pos, int length) {
		checkOverrun(head + pos, length);
		return stringAt(head + pos, length);
	}

	private String stringAt(int idx, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) byteAt(idx + i);
		}
		// Malformed UTF-8 sequences become replacement characters, not an exception.
		return new String(b, StandardCharsets.UTF_8);
	}

	/** Valid bytes as hex pairs, 16 a line, each line with its offset and the printable text. */
	public String getDataAsString() {
		StringBuilder sb = new StringBuilder();
		for (int line = head; line < tail; line += 16) {
			// Offsets are counted from the head, not from the array start.
			sb.append(String.format("%04X: ", line - head));
			StringBuilder txt = new StringBuilder();
			for (int i = line; i < line + 16; i++) {
				if (i < tail) {
					int b = data[i] & 0xFF;
					sb.append(String.format("%02X ", b));
					txt.append((b >= 0x20 && b < 0x7F) ? (char) b : '.');
				} else {
					sb.append("   ");
				}
			}
			sb.append(' ').append(txt).append('\n');
		}
		return sb.toString();
	}

	/** Valid bytes as "0x4B,0x00,..." */
	public String getDataAsHexString() {
		StringBuilder sb = new StringBuilder();
		for (int i = head; i < tail; i++) {
			if (i > head) {
				sb.append(',');
			}
			sb.append(String.format("0x%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	/** Valid bytes as hex digits only, e.g. "4B009B", the form the hex constructor reads. */
	public String getDataAsPlainHexString() {
		StringBuilder sb = new StringBuilder();
		for (int i = head; i < tail; i++) {
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "JDBuff size:" + data.length + " head:" + head + " tail:" + tail + " currentPos:" + currentPos
				+ " data:" + getDataAsPlainHexString();
	}

	/**
	 * Reads exactly length bytes from the stream after the tail of buff.
	 * @throws Exception when the stream ends first or buff has no room for length bytes
	 */
	public static void getBuffFromStream(InputStream is, JDBuff buff, int length) throws Exception {
		// this reader appends, so the room that counts is the one after the tail
		if (buff.data.length - buff.tail < length) {
			throw new Exception("no room in buffer after the tail: " + (buff.data.length - buff.tail) + " length=" + length);
		}
		int readLength = 0;
		// A read may return fewer bytes than asked, so this loops until all have come.
		while (readLength < length) {
			int res = is.read(buff.data, buff.tail, length - readLength);
			if (res == -1) {
				throw new Exception("read error: end of stream after " + readLength + " of " + length + " bytes");
			}
			readLength += res;
			// The tail grows with every partial read, so the bytes read before an end-of-stream
			// failure stay in the buffer.
			buff.tail += res;
		}
	}

	/** 16-bit value of two bytes read as ints, low byte first. */
	public static int getUI16FromInt(int lo, int hi) {
		// Masking lets sign-extended bytes be passed, e.g. lo 0x34, hi 0x12 give 0x1234, and lo -1
		// counts as 0xFF.
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}
}
