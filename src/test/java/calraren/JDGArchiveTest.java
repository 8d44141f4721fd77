/*
 * Each case builds a pack on disk and checks only the localized message JDGArchive throws. The
 * expected texts are read from the same calraren bundle, so the assertions do not depend on the
 * language.
 */
package calraren;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An archive pack is refused with a localized message; the embedded key is withheld, so
 * even a pack signed with a proper key pair does not verify.
 */
public class JDGArchiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("calraren/Bundle");

    /**
     * Returns the refusal message; an accepted file fails the test.
     */
    private String refusal(String file) {
        try {
            new JDGArchive(file);
        } catch (JDGArchiveException ex) {
            return ex.getMessage();
        }
        fail("archive accepted: " + file);
        // Never reached, since fail throws an AssertionError; the compiler still needs a return.
        return null;
    }

    /**
     * entries and data are parallel arrays of equal length; the entries are written in that order
     * into a zip under the temporary folder.
     */
    private String zip(String name, String[] entries, byte[][] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < entries.length; i++) {
                zos.putNextEntry(new ZipEntry(entries[i]));
                zos.write(data[i]);
            }
        }
        return f.getPath();
    }

    @Test
    public void unreadablePackIsAMissingArchive() throws Exception {
        String missing = BUNDLE.getString("JDGArchive._txtMissingArchive");
        // Both a file that does not exist and one that is not a zip give the same missing-archive
        // text.
        assertEquals(missing, refusal(new File(tmp.getRoot(), "none.dga").getPath()));
        File notZip = tmp.newFile("text.dga");
        Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.US_ASCII));
        assertEquals(missing, refusal(notZip.getPath()));
    }

    @Test
    public void packWithoutVerifiedInfoIsRefused() throws Exception {
        String missingInfo = BUNDLE.getString("JDGArchive._txtMissingInfo");
        byte[] access = "<accessLog version=\"1.0\"/>".getBytes(StandardCharsets.UTF_8);
        // A valid zip without archiveInfo.xml is refused with the missing-info text.
        assertEquals(missingInfo, refusal(zip("noinfo.dga", new String[]{"archiveAccess.xml"}, new byte[][]{access})));

        byte[] info = "<archiveInfo version=\"1.0\"><dilInfo><diagUnitName>DGB</diagUnitName></dilInfo></archiveInfo>"
                .getBytes(StandardCharsets.UTF_8);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        // Signed the same way as in JDGASigFileTest: the hex SHA-1 of the info, encrypted with the
        // public key.
        byte[] sig = c.doFinal(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(info))
                .getBytes(StandardCharsets.US_ASCII));
        String signed = zip("signed.dga", new String[]{"archiveInfo.xml", "archiveInfo.xml.sig", "archiveAccess.xml"},
                new byte[][]{info, sig, access});
        // With info, signature and access log all present, the refusal is still the missing-info
        // text, so a failed check is reported as a missing info.
        assertEquals(missingInfo, refusal(signed));
    }
}
