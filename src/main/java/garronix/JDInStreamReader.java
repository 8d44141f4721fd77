/*
 * Static helpers that read unsigned little-endian integers and fixed-length blocks from an
 * InputStream, throwing a plain Exception when the stream ends before the needed bytes arrive.
 */
package garronix;

import java.io.InputStream;

import jdbase.JDAssert;
import jdbase.JDBuff;

public class JDInStreamReader {

	/**
	 * The first byte is the low one; e.g. bytes 0x01 0x02 give 0x0201 = 513.
	 */
	public static int getUI_16_littleEndian(InputStream _in) throws Exception {
		int res = 0;
		int b1 = _in.read();
		int b2 = _in.read();
		
		if ((b1 != -1) && (b2 != -1)) {
			res = b2*256 + b1;
		} else {
			throw new Exception("End of stream");
		}
		return res;
	}
	
	public static int getUI_8(InputStream _in) throws Exception {
		int i = _in.read();
		if (i == -1) 
			throw new Exception("End of stream");
		return i;
	}

	/**
	 * Assembles four bytes low first, so 01 02 03 04 gives 0x04030201; a long keeps values above
	 * 0x7FFFFFFF positive.
	 */
	public static long getUI_32_littleEndian(InputStream _in) throws Exception {
		long res = 0;
		long b1 = getUI_8(_in);
		long b2 = getUI_8(_in);
		long b3 = getUI_8(_in);
		long b4 = getUI_8(_in);
		res = (b4 << 24) + (b3 << 16) + (b2 << 8) + b1;
		return res;
	}
	
	
	/**
	 * 
	 * @param _in
	 * @param buff
	 * @param length
	 * @throws Exception if reach unexpected EOF.
	 */
	public static void getBuffFromStream(InputStream _in, JDBuff buff, int length) throws Exception {
		int readLength = 0;
		JDAssert.REQUIRE(buff.getFreeSize() > length, "oops: freesize:" + buff.getFreeSize()
				+ " length=" + length);

		// read may return fewer bytes than asked, so the loop repeats until length bytes are in,
		// writing each chunk after the previous one at head + readLength.
		while (readLength != length) {
			int res = _in.read(buff.getData(), buff.getHead() + readLength, length - readLength);
			if (res == -1) {
				throw new Exception("End of stream");
			}
			readLength += res;
			// Tail is advanced after every chunk, so if the stream ends partway the buffer still
			// marks the bytes already read.
			buff.setTail(buff.getHead() + readLength);
		}
	}

	
}
