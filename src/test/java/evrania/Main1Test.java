/*
 * Builds a system description with a JAZZ, an APP and a HEX channel, saves their decoders to
 * sysdesc, writes a one-file archive of time, JAZZ, APP and HEX packets, and runs Main1 in a child
 * JVM. It then checks three outputs: the decoded JAZZ record in data.txt, the HEX channel's own
 * file, and an SQLite database for the APP channel holding EC times, object value changes and the
 * object and state name tables. The static helpers build channels, the APP decoder and APP packet
 * bytes, and rows flattens a query result so it can be compared as one string.
 */
package evrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obnenor.JDTestArchiveWriter;
import testsupport.JDChildJvm;
import testsupport.JDDecoderBytes;
import welsavel.JDAppObject;
import welsavel.JDRecObject;
import welsavel.JDSimpleChannellDescriptor;
import welsavel.JDSimpleDiagDescription;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagEnumValue;
import welsavel.JDSimpleDiagNumber;
import welsavel.JDWelsaVel;

/**
 * evrania.Main1 in a working folder holding A, archive.001.. and sysdesc/ with a JAZZ, an APP
 * and a HEX channel.
 */
public class Main1Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds one channel entry; prefix names its output file and may include a folder, as db/app
	 * does.
	 */
	public static JDSimpleChannellDescriptor channel(int node, int ch, String type, String decoder, String prefix) {
		JDSimpleChannellDescriptor d = new JDSimpleChannellDescriptor();
		d.setNodeId(node);
		d.setChannellId(ch);
		d.setDecoderType(type);
		d.setDecoder(decoder);
		d.setNodeDesc("node" + node);
		d.setOutputFilePrefix(prefix);
		return d;
	}

	/** App decoder: DOOR (id 1) closed/open, LAMP (id 2) off/on. */
	public static JDWelsaVel appDecoder() {
		// Object ids start at 1, and each object has two states with values 0 and 1.
		JDWelsaVel dec = new JDWelsaVel();
		dec.setName("APPDEC");
		String[][] objs = {{"DOOR", "closed", "open"}, {"LAMP", "off", "on"}};
		for (int i = 0; i < objs.length; i++) {
			JDAppObject o = new JDAppObject(objs[i][0], i + 1);
			o.addValue(new JDSimpleDiagEnumValue(objs[i][1], 0));
			o.addValue(new JDSimpleDiagEnumValue(objs[i][2], 1));
			dec.addObject(o);
		}
		return dec;
	}

	/** APP packet records: EXEC_COUNT, overflow, app object values. */
	public static JDDecoderBytes ec(JDDecoderBytes b, long hw) {
		return b.u16(0xFFFE).u32(hw);
	}

	/**
	 * Appends one object value: a 16-bit object id and an 8-bit state.
	 */
	public static JDDecoderBytes val(JDDecoderBytes b, int id, int value) {
		return b.u16(id).u8(value);
	}

	@Test
	public void main1WritesTextJdbAndHexFiles() throws Exception {
		File work = tmp.newFolder("work");
		File sys = new File(work, "sysdesc");
		sys.mkdirs();
		new File(work, "db").mkdirs();
		JDWelsaVel jazz = new JDWelsaVel();
		jazz.setName("JAZZDEC");
		JDRecObject rec = new JDRecObject("STATUS", 1);
		JDSimpleDiagEnum mode = new JDSimpleDiagEnum("mode");
		mode.addValue(new JDSimpleDiagEnumValue("idle", 0));
		mode.addValue(new JDSimpleDiagEnumValue("run", 1));
		rec.addValue(mode);
		rec.addValue(new JDSimpleDiagNumber("speed", true, 2));
		rec.addValue(new JDSimpleDiagNumber("temp", false, 1));
		jazz.addObject(rec);
		JDWelsaVel hex = new JDWelsaVel();
		hex.setName("HEXDEC");
		JDWelsaVel.saveObjectTree(jazz, new File(sys, "jazz.xml").getPath());
		JDWelsaVel.saveObjectTree(appDecoder(), new File(sys, "app.xml").getPath());
		JDWelsaVel.saveObjectTree(hex, new File(sys, "hex.xml").getPath());
		JDSimpleDiagDescription desc = new JDSimpleDiagDescription();
		desc.setSystemName("TST");
		desc.addChannell(channel(3, 1, "JAZZ", "jazz.xml", "jazz"));
		desc.addChannell(channel(5, 2, "APP", "app.xml", "db/app"));
		desc.addChannell(channel(7, 4, "HEX", "hex.xml", "hex"));
		JDSimpleDiagDescription.saveObjectTree(desc, new File(sys, "diagstream1.xml").getPath());

		JDTestArchiveWriter w = new JDTestArchiveWriter(256);
		// node 5: hw 0 is 2024-03-15 09:00:01.000 UTC (10:00 in GMT+1)
		w.add(0x40, JDTestArchiveWriter.data(0, 5, 0xF3, JDTestArchiveWriter.time(0, 0, 1000000, 10, 15, 3, 2024)));
		// Record id 1 is STATUS: mode 1 is run, 0x34 0x12 read low byte first is speed 4660, and
		// 0xC8 as a signed byte is 200 - 256 = -56.
		w.add(0x40, JDTestArchiveWriter.data(0, 3, 1, new byte[] {1, 1, 0x34, 0x12, (byte) 0xC8}));
		JDDecoderBytes app = val(new JDDecoderBytes(), 1, 1); // before any EC: dropped
		app = val(val(ec(app, 1000000), 1, 1), 2, 1); // ec 0 at +1 s: open, on
		val(val(ec(app, 2000000), 1, 0), 1, 1); // ec 1 at +2 s: set twice, open is kept
		w.add(0x40, JDTestArchiveWriter.data(0, 5, 2, app.bytes()));
		// ec 2: closed; then an unknown id ends the packet, LAMP=off is not read
		app = val(val(ec(new JDDecoderBytes(), 3000000), 1, 0), 9, 0);
		w.add(0x40, JDTestArchiveWriter.data(0, 5, 2, val(app, 2, 0).bytes()));
		// ec 3 at +4 s: open; still open when the stream ends
		w.add(0x40, JDTestArchiveWriter.data(0, 5, 2, val(ec(new JDDecoderBytes(), 4000000), 1, 1).bytes()));
		w.add(0x40, JDTestArchiveWriter.data(0, 7, 4, new byte[] {(byte) 0xAB, 0x01}));
		// Writes one archive file of four clusters.
		w.write(work, 1, 4);

		// UTC fixes the times that appear in the database file name.
		String log = JDChildJvm.run(work, 0, "-Duser.timezone=UTC", "evrania.Main1");
		assertTrue(log, log.contains("end of archive"));
		assertFalse(log, log.contains("Exception"));

		String txt = new String(Files.readAllBytes(new File(work, "data.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(txt, txt.contains("  Node:3 chId:1 name:JAZZDEC;\n--[RECORDS]"));
		assertTrue(txt, txt.contains("  REC:STATUS\n    mode:run\n    speed:4660\n    temp:-56\n"));

		String hexTxt = new String(Files.readAllBytes(new File(work, "data_node_7_ch_4").toPath()), StandardCharsets.UTF_8);
		assertTrue(hexTxt, hexTxt.contains("Node:7 chId:4"));

		// named from the first to the last EC, in the prefix's folder; the last EC, open at the end,
		// is written by close()
		File jdb = new File(work, "db/app_1_20240315_090002__20240315_090005.jdb");
		// On failure the message lists the files found in db.
		assertTrue(String.join(",", jdb.getParentFile().list()), jdb.isFile());
		// Reads the .jdb through the SQLite JDBC driver; try-with-resources closes the statement
		// and connection even when an assertion fails.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + jdb.getPath());
				Statement st = c.createStatement()) {
			// EC 0 at hw 1000000 is 09:00:02 UTC, epoch second 1710493202, and each later EC adds
			// one second.
			assertEquals("0:1710493202:0:2;1:1710493203:0:0;2:1710493204:0:0;3:1710493205:0:0;",
					rows(st, "SELECT ec,realTime,realTime_ms,recFlag FROM ecTable ORDER BY ec"));
			// ec, objId, stateId (DOOR closed 1, open 2; LAMP off 3, on 4), flag 1 = new value
			assertEquals("0:0:2:1;0:1:4:1;1:0:2:1;2:0:1:1;3:0:2:1;",
					rows(st, "SELECT ec,objId,stateId,flag FROM masterDiagTable ORDER BY id"));
			// objId is the object's 0-based index, not the id 1 or 2 given in appDecoder.
			assertEquals("0:DOOR;1:LAMP;", rows(st, "SELECT objId,objName FROM appObjects ORDER BY objId"));
			// stateIds run across all objects in order, while objStateId is the value within its
			// own object.
			assertEquals("1:0:closed:0;2:0:open:1;3:1:off:0;4:1:on:1;",
					rows(st, "SELECT stateId,objId,stateName,objStateId FROM appObjectsStateNames ORDER BY stateId"));
		}
	}

	/**
	 * Joins every column of every row, with colons between columns and a semicolon after each row;
	 * with no rows it returns an empty string.
	 */
	public static String rows(Statement st, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = st.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= n; i++)
					sb.append(rs.getString(i)).append(i < n ? ":" : ";");
			}
		}
		return sb.toString();
	}
}
