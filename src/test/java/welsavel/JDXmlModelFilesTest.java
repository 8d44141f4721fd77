package welsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import calraren.JDArchiveAccessLog;
import calraren.JDArchiveInfo;
import dbproject.JDDbProject;
import testsupport.JDChildJvm;

/**
 * J16: each main writes its XML file in its working folder; the class's own load reads it back and
 * saving what was loaded gives the same file again.
 */
public class JDXmlModelFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File runMain(Class<?> cls, String outFile) throws Exception {
		File dir = tmp.newFolder();
		JDChildJvm.run(dir, 0, cls.getName());
		File out = new File(dir, outFile);
		assertTrue(out.getName() + " written", out.isFile());
		return out;
	}

	private void assertSameText(File a, String b) throws Exception {
		assertEquals(Files.readString(a.toPath()), Files.readString(new File(b).toPath()));
	}

	@Test
	public void decoderFile() throws Exception {
		File f = runMain(JDWelsaVel.class, "appdec_tcr_tst.xml");
		JDWelsaVel dec = JDWelsaVel.loadObjectTree(f.getPath());
		assertEquals(63, dec.getObjects().size());
		assertEquals(63, dec.getRealAppObjectCount());
		JDWelsaVel.saveObjectTree(dec, f.getPath() + ".2");
		assertSameText(f, f.getPath() + ".2");
	}

	@Test
	public void diagDescriptionFile() throws Exception {
		File f = runMain(JDSimpleDiagDescription.class, "diagstream_tst.xml");
		JDSimpleDiagDescription d = JDSimpleDiagDescription.loadObjectTree(f.getPath());
		assertNotNull(d);
		JDSimpleDiagDescription.saveObjectTree(d, f.getPath() + ".2");
		assertSameText(f, f.getPath() + ".2");
	}

	@Test
	public void presetFile() throws Exception {
		File f = runMain(JDObjGraphPreset.class, "preset_1.xml");
		JDObjGraphPreset p = JDObjGraphPreset.loadObjectTree(f.getPath());
		JDObjGraphPreset.saveObjectTree(p, f.getPath() + ".2");
		assertSameText(f, f.getPath() + ".2");
	}

	@Test
	public void projectFile() throws Exception {
		File f = runMain(JDDbProject.class, "prj.xml");
		JDDbProject p = JDDbProject.loadObjectTree(f.getPath());
		JDDbProject.saveObjectTree(p, f.getPath() + ".2");
		assertSameText(f, f.getPath() + ".2");
	}

	@Test
	public void accessLogFile() throws Exception {
		File f = runMain(JDArchiveAccessLog.class, "access.xml");
		JDArchiveAccessLog log = JDArchiveAccessLog.loadObjectTree(f.getPath());
		assertEquals(3, log.getAccessList().size());
		assertTrue(log.isVersionOK());
		JDArchiveAccessLog.saveObjectTree(log, f.getPath() + ".2");
		assertSameText(f, f.getPath() + ".2");
	}

	@Test
	public void archiveInfoFile() throws Exception {
		File f = runMain(JDArchiveInfo.class, "archiveinfo2.xml");
		JDArchiveInfo info = JDArchiveInfo.loadObjectTree(f.getPath());
		assertEquals("456789", info.getAppInfo().getSpecificValues().get(0).getValue());
		assertEquals("myHiddenVal", info.getAppInfo().getSpecificValues().get(1).getKey());
		JDArchiveInfo.saveObjectTree(info, f.getPath() + ".2");
		assertSameText(f, f.getPath() + ".2");
	}
}
