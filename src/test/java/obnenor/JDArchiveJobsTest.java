/*
 * Builds one archive in the @Before step and runs the archive programs on it in a child JVM,
 * checking their output and the decoder XML files Main writes. Other tests write their own
 * archives: one ending at a file boundary, one that overran its ring, an empty archive file, and
 * one used to call the zero-count check of the input stream directly.
 */
package obnenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.JDChildJvm;
import testsupport.JDDecoderBytes;

/**
 * The programs run in a working folder holding 131211/A and 131211/archive.00x.
 */
public class JDArchiveJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Working folder for the child JVMs; the archive itself sits in its 131211 subfolder.
	 */
	private File work;

	@Before
	public void writeArchive() throws Exception {
		work = tmp.newFolder("work");
		byte[] dec = JDDecoderBytes.v3("KBT", 1, 1).denseEnum(1, "STATE", 0, "OFF", "ON")
				.rec(10, "Door", 2).enumItem(1, 1, "door").item(2, 2, "speed").bytes();
		JDTestArchiveWriter w = new JDTestArchiveWriter(128);
		w.add(0, new byte[] {1});
		// two channel descriptions and two decoders: the handlers reuse their buffers
		w.add(0x16, new JDDecoderBytes().u8(0).u8(2).u8(5).u8(0).u8(9).raw("doorState".getBytes()).bytes());
		w.add(0x16, new JDDecoderBytes().u8(0).u8(3).u8(6).u8(0).u8(4).raw("lamp".getBytes()).bytes());
		// Decoder records (id 7) for both channels, so Main writes one XML per channel.
		w.add(7, JDTestArchiveWriter.decoder(0, 2, 5, dec));
		w.add(7, JDTestArchiveWriter.decoder(0, 3, 6, dec));
		// One time packet on channel 0xF3, which Main counts as chId:243.
		w.add(0x40, JDTestArchiveWriter.data(0, 2, 0xF3, JDTestArchiveWriter.time(1000, 0, 0, 10, 11, 12, 2013)));
		for (int i = 0; i < 40; i++)
			w.add(0x40, JDTestArchiveWriter.data(0, 2, 5, new byte[] {(byte) i, 2, 3}));
		// Two files of eight clusters each.
		w.write(new File(work, "131211"), 2, 8);
	}

	private String run(String cls) throws Exception {
		String res = JDChildJvm.run(work, 0, cls);
		// Any exception in the output fails the test, with the output as the message.
		assertFalse(res, res.contains("Exception"));
		return res;
	}

	@Test
	public void mainSavesDecoderAndLogsChannels() throws Exception {
		String out = run("evrania.Main");
		assertTrue(out, out.contains("end of archive"));
		assertTrue(out, out.contains("nodeId:2 chID:5 Name:doorState") && out.contains("nodeId:3 chID:6 Name:lamp"));
		// Decoders are saved as N_<node>_CH_<channel>_.xml in the working folder.
		assertTrue(new File(work, "N_3_CH_6_.xml").exists());
		File xml = new File(work, "N_2_CH_5_.xml");
		assertTrue(xml.exists());
		String dec = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(dec, dec.contains("<decoderName>KBT</decoderName>") && dec.contains("<recName>Door</recName>")
				&& dec.contains("<valueName>ON</valueName>"));
		// every data record is counted
		assertTrue(out, out.contains("Node:2 chId:5 pcktCounter:40") && out.contains("Node:2 chId:243 pcktCounter:1"));

		out = run("obnenor.Evrania");
		assertTrue(out, out.contains("end of archive"));
	}

	@Test
	public void archiveReaderStreamsToTheEnd() throws Exception {
		String out = run("obnenor.JDArchiveReader");
		assertTrue(out, out.contains("archive end"));
	}

	@Test
	public void archiveEndingAtAFileBoundaryIsReadToTheEnd() throws Exception {
		// the end marker opens archive.002
		JDTestArchiveWriter w = new JDTestArchiveWriter(128);
		w.add(0, new byte[] {1}).endCluster().add(0x40, JDTestArchiveWriter.data(0, 2, 5, new byte[] {1}));
		w.write(new File(work, "131211"), 2, 2);
		String out = run("evrania.Main");
		assertTrue(out, out.contains("end of archive") && out.contains("Node:2 chId:5 pcktCounter:1"));
		// overrun: clusters 4 and 5 overwrote archive.001, the oldest is the first of archive.002
		w = new JDTestArchiveWriter(128);
		for (int i = 0; i < 6; i++) {
			w.add(0x40, JDTestArchiveWriter.data(0, 2, 5, new byte[] {(byte) i}));
			if (i < 5)
				w.endCluster();
		}
		w.write(new File(work, "131211"), 2, 2);
		out = run("evrania.Main");
		// Six clusters on four slots lose values 0 and 1, so four packets remain.
		assertTrue(out, out.contains("end of archive") && out.contains("Node:2 chId:5 pcktCounter:4"));
	}

	@Test
	public void emptyArchiveFileIsAnErrorForTheCaller() throws Exception {
		new File(work, "131211/archive.001").delete();
		new File(work, "131211/archive.001").createNewFile();
		// Called without run, because its no-Exception check would fail on this expected error.
		String out = JDChildJvm.run(work, 0, "obnenor.JDArchiveReader");
		assertTrue(out, out.contains("java.lang.Exception: read error"));
	}

	@Test
	public void nullCountLooksBackFromTheEndOfACluster() throws Exception {
		JDTestArchiveWriter w = new JDTestArchiveWriter(128);
		// One file of three clusters holding a single small record, so the rest of the clusters is
		// zero.
		File header = w.add(0, new byte[] {1}).endCluster().write(new File(work, "zeros"), 1, 3);
		JDArchiveReader reader = new JDArchiveReader(header.getPath());
		reader.analyzeArchive();
		JDArchiveInputStream is = reader.getInputStream();
		for (int i = 0; i < 111; i++)
			is.read();
		// the 100 bytes before and the one byte left in the cluster are zero
		assertEquals(101, is.check4NullFromCurrentPosition(100, 512));
		is.close();
	}
}
