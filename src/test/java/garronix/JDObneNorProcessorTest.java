/*
 * Feeds hand-built archives through the stream processor to a collecting channel processor on node
 * 1 channel 5, then checks what reaches it and what the problem log records. The cases cover
 * damaged and unknown records, records of another net, a processor that fails, an archive whose
 * clusters wrapped round the ring of files, and a time packet that sets the node time. Each test
 * builds the archive, lets process read it to its end, and then inspects the collector and, where
 * given, the log file.
 */
package garronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jdbase.JDBuff;
import obnenor.JDArchiveReader;
import obnenor.JDTestArchiveWriter;

public class JDObneNorProcessorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Keeps the first payload byte and the node time of every packet it gets. */
	static class Collector implements JDIChannellDataProcessor, JDIChannellDataProcessorStats {
		final List<Integer> values = new ArrayList<>();
		final List<Long> times = new ArrayList<>();

		public boolean process(int node, int ch, JDBuff buff, JDCurrentTime time) {
			values.add(buff.getUI_8(0));
			times.add(time.getTimeInMillis());
			return true;
		}

		public void dataLost() {
		}

		public void close() {
		}

		public String getProcessorName() {
			return "COLLECTOR";
		}

		public String getStatistics() {
			return "collected:" + values.size();
		}

		public int getAddedRecsCount() {
			return values.size();
		}
	}

	/**
	 * Builds a DATA_RECORD body for node 1 channel 5 with a one-byte payload; net is the first
	 * argument.
	 */
	private static byte[] data(int net, int value) {
		return JDTestArchiveWriter.data(net, 1, 5, new byte[] {(byte) value});
	}

	/** Streams the archive through the processor; true when it ended on "end of archive". */
	private boolean process(JDTestArchiveWriter w, JDObneNorProcessor sp, int files, int clustersPerFile) throws Exception {
		// analyzeArchive runs before getInputStream, and processStream is called again until it
		// returns false.
		File header = w.write(tmp.newFolder(), files, clustersPerFile);
		JDArchiveReader reader = new JDArchiveReader(header.getPath());
		reader.analyzeArchive();
		obnenor.JDArchiveInputStream is = reader.getInputStream();
		while (sp.processStream(is))
			;
		return is.isLastSequenceInArch();
	}

	@Test
	public void damagedRecordsGoToProblemLogAndStreamGoesOn() throws Exception {
		File logFile = new File(tmp.getRoot(), "problems.log");
		JDObneNorProblemLog log = new JDObneNorProblemLog(logFile.getPath());
		// The processor is built for net 1, so the net-2 packet 0x20 is read but not passed on.
		JDObneNorProcessor sp = new JDObneNorProcessor(log, 1);
		Collector c = new Collector();
		sp.addProcessor(1, 5, c);
		JDTestArchiveWriter w = new JDTestArchiveWriter(128);
		w.add(0, new byte[] {1}).add(0x40, data(1, 0x10)).add(0x40, data(2, 0x20));
		// A head whose check byte is 1 XOR 0x50 passes the XOR test but names no known record.
		w.raw(1, 1 ^ 0x50, 0x50); // unknown id
		w.add(0x40, data(1, 0x11));
		// The check byte 0x77 is not 1 XOR 0x40 = 0x41, so reading jumps to the next cluster and
		// 0x99 is never seen.
		w.raw(1, 0x77, 0x40).add(0x40, data(1, 0x99)).endCluster(); // bad crc: the rest of the cluster is lost
		w.add(0x40, data(1, 0x12)).endCluster().add(0x40, data(1, 0x13));
		assertTrue(process(w, sp, 1, 4));
		assertEquals(Arrays.asList(0x10, 0x11, 0x12, 0x13), c.values);

		sp.addHandlerStatisticsToLog();
		sp.addProcessorsStatisticsToLog();
		log.close();
		String text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
		// DATA_RECORD processed:5 counts 0x10, 0x20, 0x11, 0x12 and 0x13, while the collector got
		// only the four of net 1.
		for (String s : new String[] {"cause:UNKNOWN_RECORD_ID", "cause:INVALID_HAED_RECORD_XOR", "UNKNOWN_RECORD_ID:1",
				"INVALID_HAED_RECORD_XOR:1", "SKIPPED_TO_NEW_POS:1", "Count:3", "Records in archive:8",
				"DATA_RECORD processed:5 failed:0", "COLLECTOR_1_5 ok:4 fail:0", "--[Node:1 CH:5 P:COLLECTOR ]", "collected:4"})
			assertTrue(s + " in\n" + text, text.contains(s));
	}

	/** Body of an LDATA_RECORD (id 0x41) for node 1 channel 5: net, node, channel, uint16 size, payload. */
	private static byte[] longData(int net, int value) {
		// The size field is the bytes 1, 0, read low byte first as 1.
		return new byte[] {(byte) net, 1, 5, 1, 0, (byte) value};
	}

	@Test
	public void longDataOfOtherNetIsSkippedAndProcessorErrorIsLoggedAndStreamGoesOn() throws Exception {
		File logFile = new File(tmp.getRoot(), "problems.log");
		JDObneNorProblemLog log = new JDObneNorProblemLog(logFile.getPath());
		JDObneNorProcessor sp = new JDObneNorProcessor(log, 1);
		// The AssertionError for 0xEE is caught by the processor: the record is logged as failed,
		// and 0x32 and 0x33 still arrive.
		Collector c = new Collector() {
			public boolean process(int node, int ch, JDBuff buff, JDCurrentTime time) {
				if (buff.getUI_8(0) == 0xEE)
					throw new AssertionError("processor failed");
				return super.process(node, ch, buff, time);
			}
		};
		sp.addProcessor(1, 5, c);
		JDTestArchiveWriter w = new JDTestArchiveWriter(128);
		w.add(0x41, longData(2, 0x30)).add(0x41, longData(1, 0x31)).add(0x41, longData(1, 0xEE)).endCluster();
		w.add(0x41, longData(1, 0x32)).endCluster().add(0x41, longData(1, 0x33));
		process(w, sp, 1, 4);
		assertEquals(Arrays.asList(0x31, 0x32, 0x33), c.values);
		sp.addHandlerStatisticsToLog();
		log.close();
		String text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("cause:INVALID_RECORD_LENGTH") && text.contains("LDATA_RECORD processed:4 failed:1"));
	}

	@Test
	public void overrunArchiveStartsAfterEndClusterAndWrapsRound() throws Exception {
		JDObneNorProcessor sp = new JDObneNorProcessor();
		Collector c = new Collector();
		sp.addProcessor(1, 5, c);
		JDTestArchiveWriter w = new JDTestArchiveWriter(64);
		// 8 clusters on a ring of 2 files x 3 clusters: 6 and 7 overwrite the first two of archive.001
		for (int i = 0; i < 8; i++) {
			w.add(0x40, data(0, i));
			if (i < 7)
				w.endCluster();
		}
		// Eight clusters on six slots leave the oldest two overwritten, so reading starts at value
		// 2.
		assertTrue(process(w, sp, 2, 3));
		assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7), c.values);
	}

	@Test
	public void timeChannelSetsNodeTime() throws Exception {
		JDObneNorProcessor sp = new JDObneNorProcessor();
		Collector c = new Collector();
		sp.addProcessor(1, 5, c);
		JDTestArchiveWriter w = new JDTestArchiveWriter(128);
		// Channel 0xF3 carries time. The third argument counts microseconds past the hour, so
		// 754321000 is 12 min 34.321 s, giving 10:12:34.321 on 11 Dec 2013 at UTC+1.
		w.add(0x40, JDTestArchiveWriter.data(0, 1, 0xF3, JDTestArchiveWriter.time(5000, 0, 754321000L, 10, 11, 12, 2013)));
		w.add(0x40, data(0, 1));
		process(w, sp, 1, 2);
		long expected = ZonedDateTime.of(2013, 12, 11, 10, 12, 34, 321000000, ZoneOffset.ofHours(1)).toInstant().toEpochMilli();
		// The data packet after the time packet carries exactly that time.
		assertEquals(Arrays.asList(expected), c.times);
	}
}
