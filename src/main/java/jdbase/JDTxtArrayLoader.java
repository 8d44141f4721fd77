package jdbase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * Loads a byte array written as source text, e.g. "const unsigned char d[] = { 0x03, 12, 0xFF };":
 * the comma-separated byte literals (0x.. hex or decimal) between the braces, or the whole text
 * when it has no braces. Comments are skipped.
 */
public class JDTxtArrayLoader {

	/**
	 * Adds the bytes to out.
	 * @return the count of bytes loaded, -1 when the file cannot be read or holds a bad literal
	 */
	public static int loadArray(Vector<Byte> out, String file) {
		String txt;
		try {
			// ISO-8859-1 maps every byte to one char, so any file decodes.
			txt = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			JDLogger.MsgE("loadArray: cannot read " + file + ": " + e.getMessage());
			return -1;
		}
		// Comments become a space so the tokens on either side stay apart.
		txt = txt.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\\n]*", " ");
		int open = txt.indexOf('{');
		if (open >= 0) {
			// Only the first brace pair is read; text after it is ignored.
			int close = txt.indexOf('}', open);
			if (close < 0) {
				return -1;
			}
			txt = txt.substring(open + 1, close);
		}
		int count = 0;
		for (String item : txt.split(",")) {
			String lit = item.trim();
			// Empty items are skipped, so a trailing comma as in "1, 2," gives 2 bytes.
			if (lit.isEmpty()) {
				continue;
			}
			int v;
			try {
				if (lit.startsWith("0x") || lit.startsWith("0X")) {
					v = Integer.parseInt(lit.substring(2), 16);
				} else {
					v = Integer.parseInt(lit);
				}
			} catch (NumberFormatException e) {
				JDLogger.MsgE("loadArray: bad byte literal '" + lit + "' in " + file);
				return -1;
			}
			// Both signed and unsigned literals are accepted, e.g. 200 and -56 store the same
			// byte.
			if (v < -128 || v > 255) {
				JDLogger.MsgE("loadArray: byte out of range '" + lit + "' in " + file);
				return -1;
			}
			// Bytes added before a bad literal stay in out even when -1 is returned.
			out.add((byte) v);
			count++;
		}
		return count;
	}
}
