package zipandcrypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Read access to the entries of one zip file (an archive pack).
 */
public class JDUnZipFile {

    private ZipFile zip;

    /**
     * @throws IOException when the file is missing or is not a zip
     */
    public JDUnZipFile(String zipFile) throws IOException {
        zip = new ZipFile(zipFile);
    }

    public boolean isThereZippedEntity(String name) {
        return zip.getEntry(name) != null;
    }

    /**
     * @return the entry's bytes, null when there is no such entry
     */
    public byte[] getZippedEntityAsByteArray(String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        try (InputStream is = zip.getInputStream(entry)) {
            // The whole entry is held in memory.
            return is.readAllBytes();
        }
    }

    /**
     * @return a stream of the entry that digests what is read through it, null when absent
     */
    public JDigestInputStream getZippedDigestInputStream(String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        // The caller closes the stream and must read it to its end before getDigest gives the
        // digest of the whole entry.
        return new JDigestInputStream(zip.getInputStream(entry));
    }

    public boolean unzipEntity2File(String name, String dir) {
        // The file in dir gets the entry's own name.
        return unzipEntity2File(name, dir, name);
    }

    /**
     * Writes the entry into dir under newName.
     * @return true when the file was written
     */
    public boolean unzipEntity2File(String name, String dir, String newName) {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return false;
        }
        try (InputStream is = zip.getInputStream(entry)) {
            // An existing file of that name is replaced.
            Files.copy(is, new File(dir, newName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            // Any I/O failure, a missing dir included, gives false with no message.
            return false;
        }
    }
}
