package jdbase;

import java.util.Arrays;

/**
 * A message digest value (e.g. SHA-1), given as bytes or as hex text.
 */
public class JDDigest {
	private final byte[] digest;

	public JDDigest(byte[] digest) {
		// The clone keeps later changes to the caller's array out of this value.
		this.digest = digest.clone();
	}

	/**
	 * @param hex hex digits, two per byte, surrounding white space ignored
	 * @throws NumberFormatException when the text is not hex pairs
	 */
	public JDDigest(String hex) {
		String h = hex.trim();
		if (h.length() % 2 != 0) {
			throw new NumberFormatException("odd count of hex digits: " + h);
		}
		digest = new byte[h.length() / 2];
		for (int i = 0; i < digest.length; i++) {
			// A non-hex pair throws NumberFormatException.
			digest[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
	}

	public boolean isSameAs(JDDigest other) {
		// Compares the bytes, so hex case never matters; null gives false.
		return other != null && Arrays.equals(digest, other.digest);
	}

	/** Lower-case hex, two digits a byte. */
	public String getDigestAsString() {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
