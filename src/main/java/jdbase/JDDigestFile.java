/*
 * Computes a digest of a whole file by streaming it through a MessageDigest in 8 KB blocks, then
 * wraps the result as a JDDigest; the algorithm name is fixed per instance.
 */
package jdbase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of a file's content with a given algorithm (e.g. "SHA-1").
 */
public class JDDigestFile {
	private final String algorithm;

	public JDDigestFile(String algorithm) {
		this.algorithm = algorithm;
	}

	public JDDigest sumAsJDDigest(File file) throws IOException, NoSuchAlgorithmException {
		// An unknown algorithm name fails here, before the file is opened.
		MessageDigest md = MessageDigest.getInstance(algorithm);
		InputStream is = new FileInputStream(file);
		try {
			byte[] b = new byte[8192];
			int n;
			while ((n = is.read(b)) != -1) {
				md.update(b, 0, n);
			}
		} finally {
			is.close();
		}
		return new JDDigest(md.digest());
	}
}
