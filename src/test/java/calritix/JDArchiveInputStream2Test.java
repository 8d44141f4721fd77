/*
 * Builds v2 archive files with JDV2ArchiveWriter and reads them through JDArchiveInputStream2.
 * JDObneNorProcessor2 hands the packets to a Collector registered only for node 300, channel 7.
 * The cases check which packets arrive, their times, the data-loss count and log lines. They also
 * cover how clusters are ordered when the file was overrun or renumbered.
 */
package calritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elnovio.JDObneNorProcessor2;
import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;
import jdbase.JDBuff;
import jdbase.JDLogWriterStdOut;
import jdbase.JDLogger;
import obnenor.ArchiveCluster;

/**
 * A v2 archive file through JDArchiveInputStream2 and JDObneNorProcessor2.processStream, with
 * a processor added for one node and channel.
 */
public class JDArchiveInputStream2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final int NODE = 300;

	/** Keeps "channel:payload@time" of each packet and counts data losses. */
	static class Collector implements JDIChannellDataProcessor {
		final List<String> packets = new ArrayList<String>();
		int lost;

		public boolean process(int node, int ch, JDBuff buff, JDCurrentTime time) {
			byte[] p = Arrays.copyOfRange(buff.getData(), buff.getHead(), buff.getTail());
			// Payloads over 20 bytes are kept as their length, e.g. "len300", so long packets
			// compare as short strings.
			packets.add(ch + ":" + (p.length > 20 ? "len" + p.length : new String(p)) + "@" + time.getTimeInMillis());
			return true;
		}

		public void dataLost() {
			lost++;
		}

		public void close() {
		}

		public String getProcessorName() {
			return "TEST";
		}
	}

	/** Runs processStream until it returns false; the stream must end by itself. */
	static Collector process(File archive) throws Exception {
		JDObneNorProcessor2 proc = new JDObneNorProcessor2();
		Collector c = new Collector();
		proc.addProcessor(NODE, 7, c);
		JDArchiveInputStream2 in = new JDArchiveInputStream2(archive.getPath());
		int calls = 0;
		while (proc.processStream(in)) assertTrue("stream does not end", ++calls < 200);
		in.close();
		return c;
	}

	@Test
	public void v2ArchiveReachesTheProcessorWithDecodedTime() throws Exception {
		// time record: hw times, 754321000 us in the hour (12:34.321), 10 h, 15.6.2024
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		JDV2ArchiveWriter.put(t, 1000, 4);
		JDV2ArchiveWriter.put(t, 0, 4);
		JDV2ArchiveWriter.put(t, 754321000L, 4);
		t.writeBytes(new byte[] { 10, 15, 6, 24 });
		byte[] big = new byte[300];
		Arrays.fill(big, (byte) 0x33);
		JDV2ArchiveWriter w = new JDV2ArchiveWriter();
		w.record(0, 1, new byte[] { 2, 0x78, 0x56, 0x34, 0x12, 0, 0 });
		w.record(64, 1 ^ 64, JDV2ArchiveWriter.dataBody(NODE, 243, t.toByteArray(), 21));
		w.data(NODE, 7, "abc");
		w.record(64, 0x99, JDV2ArchiveWriter.dataBody(NODE, 7, "bad".getBytes(), 8));
		w.longData(NODE, 7, big).data(NODE, 8, "other").data(3, 7, "node3").data(NODE, 7, "end");
		File f = w.write(tmp.newFile("archive.dat"), 256, new int[] { 0, 1, 0 }, new int[] { 1, 1, 0 });

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is swapped for a buffer so the log lines can be checked, and it is restored
		// in finally even when processing throws.
		System.setOut(new PrintStream(out, true));
		Collector c;
		try {
			JDLogger.addLogDev(new JDLogWriterStdOut());
			c = process(f);
		} finally {
			System.setOut(old);
		}
		// Calendar months count from 0, so 5 is June; clear() drops the current time, leaving only
		// the fields set here.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00"));
		cal.clear();
		cal.set(2024, 5, 15, 10, 12, 34);
		cal.set(Calendar.MILLISECOND, 321);
		long time = cal.getTimeInMillis();
		// One time record precedes all three packets, so they share its time. The record with a
		// failed CRC, channel 8 and node 3 reach no processor.
		assertEquals(Arrays.asList("7:abc@" + time, "7:len300@" + time, "7:end@" + time), c.packets);
		// The dropped CRC record is not reported to the processor as lost data.
		assertEquals(0, c.lost);
		String log = out.toString();
		// The bytes 0x78 0x56 0x34 0x12 of the first record are logged little-endian as the hash
		// 0x12345678.
		assertTrue(log, log.contains("Diag Stream Version:2 Hash:0x12345678"));
		assertTrue(log, log.contains("datagram crc check failed"));
		assertTrue(log, log.contains("end of archive"));
	}

	@Test
	public void clusterListOfCutUnusedAndRenumberedFiles() throws Exception {
		JDV2ArchiveWriter w = new JDV2ArchiveWriter();
		w.data(NODE, 7, "abc");
		File f = w.write(tmp.newFile("cut.dat"), 64, new int[] { 0, 1 }, new int[] { 1, 1 });
		byte[] b = Files.readAllBytes(f.toPath());
		Files.write(f.toPath(), Arrays.copyOf(b, b.length - 56)); // the file ends inside the second cluster head
		try {
			new JDArchiveInputStream2(f.getPath());
			fail();
		} catch (Exception e) {
			// A file that stops inside a cluster head is refused already by the constructor.
			assertEquals("read error", e.getMessage());
		}
		int start = JDV2ArchiveWriter.header(2, 1, 64, 40).length;
		JDReadArchiveFile2 r = new JDReadArchiveFile2(w.write(tmp.newFile("unused.dat"), 64, new int[] { 0 }, new int[] { 0 }).getPath(), 64, start);
		r.readArchiveOverrun(-1);
		// A single cluster written with 0 in both lists yields no cluster.
		assertTrue(r.getClusters().isEmpty());
		// clusters numbered on from 4: seq 5 is the oldest
		r = new JDReadArchiveFile2(w.write(tmp.newFile("from5.dat"), 64, new int[] { 7, 5, 6 }, new int[] { 2, 1, 1 }).getPath(), 64, start);
		r.readArchiveOverrun(4);
		List<Long> seq = new ArrayList<Long>();
		for (ArchiveCluster c : r.getClusters()) seq.add(c.getSeq());
		// Clusters come back oldest first, whatever their order in the file.
		assertEquals(Arrays.asList(5L, 6L, 7L), seq);
	}

	@Test
	public void overrunArchiveIsReadFromItsOldestCluster() throws Exception {
		JDV2ArchiveWriter w = new JDV2ArchiveWriter();
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			w.data(NODE, 7, "r" + i);
			expected.add("7:r" + i + "@0");
		}
		// ring of three clusters: the first one was written again (seq 3), seq 1 is the oldest
		File f = w.write(tmp.newFile("overrun.dat"), 64, new int[] { 3, 1, 2 }, new int[] { 2, 1, 1 });
		// All ten packets arrive in write order, each at time 0 because no time record came before
		// them.
		assertEquals(expected, process(f).packets);
	}

	@Test
	public void footNotMatchingTheSizeIsInvalidLengthAndStreamGoesOn() throws Exception {
		JDV2ArchiveWriter w = new JDV2ArchiveWriter();
		w.data(NODE, 7, "one");
		w.record(64, 1 ^ 64, JDV2ArchiveWriter.dataBody(NODE, 7, "two".getBytes(), 3));
		w.data(NODE, 7, "three");
		Collector c = process(w.write(tmp.newFile("foot.dat"), 128, new int[] { 0 }, new int[] { 1 }));
		// The record whose foot does not match is dropped and counted once as lost, and the packet
		// after it still arrives.
		assertEquals(Arrays.asList("7:one@0", "7:three@0"), c.packets);
		assertEquals(1, c.lost);
	}
}
