/*
 * Runs the main of each model class in a child JVM, loads the XML file that main wrote with the
 * class's loadObjectTree, writes it back with saveObjectTree beside the first and compares the two
 * texts. Some tests then check values that the main's data should hold.
 */
package welsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import calraren.JDArchiveAccessLog;
import calraren.JDArchiveInfo;
import dbproject.JDDbProject;
import testsupport.JDChildJvm;

/**
 * Each main writes its XML file in its working folder; the class's own load reads it back and
 * saving what was loaded gives the same file again.
 */
public class JDXmlModelFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs cls's main in a folder of its own, loads outFile and checks that saving it again gives the same text. */
	private <T> T runLoadSave(Class<?> cls, String outFile, Function<String, T> load, BiConsumer<T, String> save) throws Exception {
		// A fresh folder per call keeps one main's output from being mistaken for another's.
		File dir = tmp.newFolder();
		JDChildJvm.run(dir, 0, cls.getName());
		File f = new File(dir, outFile);
		assertTrue(outFile + " written", f.isFile());
		T loaded = load.apply(f.getPath());
		// Saving to outFile plus .2 leaves the original untouched for the comparison; any field
		// the load drops or the save adds makes the texts differ.
		save.accept(loaded, f.getPath() + ".2");
		assertEquals(Files.readString(f.toPath()), Files.readString(new File(f.getPath() + ".2").toPath()));
		return loaded;
	}

	@Test
	public void decoderFile() throws Exception {
		JDWelsaVel dec = runLoadSave(JDWelsaVel.class, "appdec_tcr_tst.xml", JDWelsaVel::loadObjectTree, JDWelsaVel::saveObjectTree);
		// Both counts are 63, so every object in this file counts as a real app object.
		assertEquals(63, dec.getObjects().size());
		assertEquals(63, dec.getRealAppObjectCount());
	}

	@Test
	public void diagDescriptionFile() throws Exception {
		runLoadSave(JDSimpleDiagDescription.class, "diagstream_tst.xml", JDSimpleDiagDescription::loadObjectTree, JDSimpleDiagDescription::saveObjectTree);
	}

	@Test
	public void presetFile() throws Exception {
		runLoadSave(JDObjGraphPreset.class, "preset_1.xml", JDObjGraphPreset::loadObjectTree, JDObjGraphPreset::saveObjectTree);
	}

	@Test
	public void projectFile() throws Exception {
		runLoadSave(JDDbProject.class, "prj.xml", JDDbProject::loadObjectTree, JDDbProject::saveObjectTree);
	}

	@Test
	public void accessLogFile() throws Exception {
		JDArchiveAccessLog log = runLoadSave(JDArchiveAccessLog.class, "access.xml", JDArchiveAccessLog::loadObjectTree, JDArchiveAccessLog::saveObjectTree);
		assertEquals(3, log.getAccessList().size());
		assertTrue(log.isVersionOK());
	}

	@Test
	public void archiveInfoFile() throws Exception {
		JDArchiveInfo info = runLoadSave(JDArchiveInfo.class, "archiveinfo2.xml", JDArchiveInfo::loadObjectTree, JDArchiveInfo::saveObjectTree);
		// The specific values keep their written order: index 0 carries the value 456789, index 1
		// the key myHiddenVal.
		assertEquals("456789", info.getAppInfo().getSpecificValues().get(0).getValue());
		assertEquals("myHiddenVal", info.getAppInfo().getSpecificValues().get(1).getKey());
	}
}
