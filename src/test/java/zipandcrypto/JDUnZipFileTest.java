/*
 * Checks JDigestInputStream's digest and JDUnZipFile's entry extraction on data made in the test:
 * the digest must match for equal bytes and differ for one flipped bit, and unzipping must fail,
 * without writing a file, for a name that is only a prefix of an entry.
 */
package zipandcrypto;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jdbase.JDDigest;

public class JDUnZipFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static JDDigest digestOf(byte[] data) throws Exception {
        JDigestInputStream is = new JDigestInputStream(new ByteArrayInputStream(data));
        // Reading the stream to its end is what feeds every byte into the digest before getDigest.
        is.readAllBytes();
        return is.getDigest();
    }

    @Test
    public void digestDiffersForOneChangedByte() throws Exception {
        byte[] a = "<archiveInfo version=\"1.0\"/>".getBytes("UTF-8");
        byte[] b = a.clone();
        b[b.length - 3] ^= 1;
        assertTrue(digestOf(a).isSameAs(digestOf(a.clone())));
        assertFalse(digestOf(a).isSameAs(digestOf(b)));
    }

    @Test
    public void unzipOfAbsentEntryIsFalse() throws Exception {
        File f = tmp.newFile("pack.dga");
        // Try-with-resources closes the stream, which writes the zip's central directory before
        // JDUnZipFile opens the file.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            zos.putNextEntry(new ZipEntry("archive.bin.001"));
            zos.write(new byte[]{1, 2, 3});
        }
        JDUnZipFile zip = new JDUnZipFile(f.getPath());
        File out = tmp.newFolder("out");
        assertFalse(zip.unzipEntity2File("archive.bin", out.getPath()));
        assertFalse(new File(out, "archive.bin").exists());
        assertNull(zip.getZippedEntityAsByteArray("archive.bin"));
        assertTrue(zip.unzipEntity2File("archive.bin.001", out.getPath(), "archive.001"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(out, "archive.001").toPath()));
    }
}
