/*
 * Decrypts one RSA block with PKCS#1 v1.5 padding, given the key as PKCS#8 bytes or as a file read
 * by JDKeyPairTools.readKey.
 */
package zipandcrypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA decryption with a private key in PKCS#8 DER form.
 */
public class JDRsaDecrypt {

    /**
     * Throws GeneralSecurityException when the key is not a PKCS#8 RSA key or the padding does not
     * check; the input is one block, e.g. 256 bytes for a 2048-bit key.
     */
    public static byte[] decrypt(byte[] cipherText, byte[] key) throws GeneralSecurityException {
        PrivateKey pk = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pk);
        return cipher.doFinal(cipherText);
    }

    public static byte[] decrypt(byte[] cipherText, String keyFile) throws GeneralSecurityException, IOException {
        return decrypt(cipherText, JDKeyPairTools.readKey(keyFile));
    }
}
