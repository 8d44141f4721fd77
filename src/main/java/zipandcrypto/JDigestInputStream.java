package zipandcrypto;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import jdbase.JDDigest;

/**
 * An InputStream that takes the SHA-1 digest of every byte read through it.
 */
public class JDigestInputStream extends DigestInputStream {

    public JDigestInputStream(InputStream is) {
        // Each stream gets its own SHA-1 instance, so digests of different entries never mix.
        super(is, sha1());
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-1, so this is not expected to be reached.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Digest of the bytes read so far; the digest starts again after this call.
     */
    public JDDigest getDigest() {
        // digest() resets the state. The text is lowercase hex, 40 characters for SHA-1.
        return new JDDigest(HexFormat.of().formatHex(getMessageDigest().digest()));
    }
}
