/*
 * Prepares podpisanesubory/ with an info file, its signature and a private key. It then runs
 * JDGASigFile in a child JVM from the parent folder and checks the printed digest, key bytes and
 * decrypted signature.
 */
package calraren;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.JDChildJvm;

/**
 * JDGASigFile main, run as its users run it, in a working folder holding podpisanesubory/.
 */
public class JDGASigFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainPrintsSumKeyAndDecryptedSignature() throws Exception {
        File dir = tmp.newFolder("podpisanesubory");
        byte[] info = "<archiveInfo version=\"1.0\"/>\n".getBytes(StandardCharsets.UTF_8);
        // The "signature" is this lowercase hex SHA-1 of the info bytes, taken as ASCII and
        // encrypted with the public key.
        String sum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(info));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        Files.write(new File(dir, "archiveInfo.xml").toPath(), info);
        Files.write(new File(dir, "archiveInfo.xml.sig").toPath(), c.doFinal(sum.getBytes(StandardCharsets.US_ASCII)));
        // An RSA private key from KeyPairGenerator encodes as PKCS#8 DER, the form JDRsaDecrypt
        // reads.
        byte[] key = kp.getPrivate().getEncoded();
        Files.write(new File(dir, "private_key.der").toPath(), key);

        String out = JDChildJvm.run(tmp.getRoot(), 0, "calraren.JDGASigFile");
        // The digest of archiveInfo.xml as printed must equal the one computed here over the same
        // bytes.
        assertTrue(out, out.contains("sum:" + sum));
        // a PKCS#8 DER key starts with the bytes 0x30 0x82
        assertTrue(out, out.contains("pkeyAsString = 48, -126, "));
        // The decrypted signature printed equals the digest, so the key file read from disk
        // decrypted it.
        assertTrue(out, out.contains("str = " + sum));
    }
}
