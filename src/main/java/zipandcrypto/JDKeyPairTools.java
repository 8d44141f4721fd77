package zipandcrypto;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Key file helpers.
 */
public class JDKeyPairTools {

    /**
     * @return the bytes of a key file (DER)
     */
    public static byte[] readKey(String file) throws IOException {
        return Files.readAllBytes(Paths.get(file));
    }

    /**
     * The bytes as signed decimals separated by ", ", to be put between the braces of a
     * Java byte array initializer.
     */
    public static String printKeyAsJavaArrayString(byte[] key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < key.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Java bytes are signed, so 0x82 prints as -126. An empty key gives an empty string.
            sb.append(key[i]);
        }
        return sb.toString();
    }
}
