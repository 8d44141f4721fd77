/*
 * Checks the version-2 archive header reader in three ways. First, its main runs in a child JVM
 * over arch_new/archive.header in a temporary folder. Second, the static version probe reads a
 * version-2 file, a version-1 file and a non-header file. Third, the labelled info rows are
 * listed, and that list follows the static archive type at the moment getInfo is called.
 */
package calritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import evrania.JDEvraNiaLogSettings;
import testsupport.JDChildJvm;
import velretra.JDReadArchiveHeaderVersion;
import welsavel.JDDbInfoItem;

/**
 * JDReadArchiveHeader2 main reads arch_new/archive.header in its working folder; the header
 * version and the labelled info rows.
 */
public class JDReadArchiveHeader2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainPrintsHeaderVersionIsAnsweredAndInfoRowsForArchType1() throws Exception {
		File dir = tmp.newFolder();
		File header = new File(dir, "arch_new/archive.header");
		header.getParentFile().mkdir();
		// The header size is 31 fixed bytes plus the 40 topo bytes, so main must print
		// headerSize:71.
		Files.write(header.toPath(), JDV2ArchiveWriter.header(2, 8, 4096, 40));
		String out = JDChildJvm.run(dir, 0, JDReadArchiveHeader2.class.getName());
		// Appending the line separator makes each check match a whole line, so version:2 could not
		// pass on version:20; 0x11223344 prints in decimal as 287454020.
		for (String line : new String[] { "version:2", "clusterCount:8", "clusterSize:4096", "headerSize:71",
				"streamVersion:2", "topoHash:" + 0x11223344, "topoCache loaded" })
			assertTrue(out, out.contains(line + System.lineSeparator()));

		File v1 = tmp.newFile("A");
		Files.write(v1.toPath(), JDV2ArchiveWriter.header(1, 8, 4096, 1));
		File other = tmp.newFile("other");
		Files.write(other.toPath(), "this is not an archive header file".getBytes());
		assertEquals(2, JDReadArchiveHeaderVersion.readArchiveHeader(header.getPath()));
		assertEquals(1, JDReadArchiveHeaderVersion.readArchiveHeader(v1.getPath()));
		// The probe gives the header's version word, or -1 for a file that does not begin as an
		// archive header.
		assertEquals(-1, JDReadArchiveHeaderVersion.readArchiveHeader(other.getPath()));

		JDReadArchiveHeader2 head = new JDReadArchiveHeader2();
		head.readArchiveHeader(header.getPath());
		// archType is a static shared by the whole JVM, so it is restored in finally even when an
		// assertion fails.
		int type = JDEvraNiaLogSettings.archType;
		try {
			JDEvraNiaLogSettings.archType = 1;
			List<String> keys = new ArrayList<String>();
			for (JDDbInfoItem item : head.getInfo()) keys.add(item.getKey());
			assertEquals("[Application, Software version, Configuration, DIL, DIL serial number, UIC, "
					+ "Previous reader, Read date, Reader, Formatted by, Format date]", keys.toString());
			JDEvraNiaLogSettings.archType = 0;
			assertTrue(head.getInfo().isEmpty());
		} finally {
			JDEvraNiaLogSettings.archType = type;
		}
	}
}
