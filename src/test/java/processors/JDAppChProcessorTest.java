package processors;

import static evrania.Main1Test.ec;
import static evrania.Main1Test.rows;
import static evrania.Main1Test.val;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import evrania.Main1Test;
import garronix.JDCurrentTime;
import jdbase.JDBuff;
import saver.JDDiagDb1SaverCreator;
import testsupport.JDDecoderBytes;
import welsavel.JDRealDiagTable;

/**
 * The rules of APP packets through JDRealDiagTable into the .jdb files of JDDiagDb1Saver. Objects:
 * DOOR (objId 0; stateId closed 1, open 2), LAMP (objId 1; off 3, on 4). A stored value flag is 1
 * for a new value, an EC flag 0 delta, 1 overflow, 2 full, 3 restart.
 */
public class JDAppChProcessorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JDRealDiagTable table;
	private JDAppChProcessor proc;
	private final JDCurrentTime time = new JDCurrentTime(5);

	private void open(int maxRecInOutputFile) throws Exception {
		table = new JDRealDiagTable(new JDDiagDb1SaverCreator(), "", maxRecInOutputFile, "", "");
		String prefix = new File(tmp.getRoot(), "app").getPath();
		table.addChannell(Main1Test.channel(5, 2, "APP", "app.xml", prefix), Main1Test.appDecoder());
		proc = new JDAppChProcessor(table);
	}

	private void process(JDDecoderBytes b) {
		proc.process(5, 2, new JDBuff(b.bytes()), time);
	}

	/** ecTable (ec:recFlag, delta ECs left out) and masterDiagTable (ec:objId:stateId:flag) of file n. */
	private String[] db(int n) throws Exception {
		// Files are found by name: exactly one must start with app_<n>_ and end with .jdb.
		File[] f = tmp.getRoot().listFiles((d, name) -> name.startsWith("app_" + n + "_") && name.endsWith(".jdb"));
		assertEquals(1, f.length);
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f[0].getPath());
				Statement st = c.createStatement()) {
			// Delta ECs from ec 2 on are left out so the 1000-EC run stays short; the third query
			// still counts every row.
			return new String[] {rows(st, "SELECT ec,recFlag FROM ecTable WHERE recFlag<>0 OR ec<2 ORDER BY ec"),
					rows(st, "SELECT ec,objId,stateId,flag FROM masterDiagTable ORDER BY id"),
					rows(st, "SELECT count(*) FROM ecTable")};
		}
	}

	@Test
	public void overflowInvalidatesValuesAndEvery1000thEcIsFull() throws Exception {
		open(100000);
		// ec 0 sets DOOR open and LAMP on, and both are stored as new (flag 1).
		JDDecoderBytes b = val(val(ec(new JDDecoderBytes(), 1000000), 1, 1), 2, 1);
		// ec 1 overflows; LAMP=on before the next EC is dropped, in ec 2 it is valid again but not new
		b = val(ec(b, 2000000).u16(0xFFFD), 2, 1);
		val(ec(b, 3000000), 2, 1);
		process(b);
		// Each packet holds one EC. Hw time rises 1000000 per EC, keeping ec n at (n + 1) *
		// 1000000 as above.
		for (long ec = 3; ec <= 1001; ec++)
			process(ec(new JDDecoderBytes(), (ec + 1) * 1000000));
		table.close();
		String[] db = db(1);
		// the full record of ec 1000 holds LAMP, not repeated, and no DOOR: it is invalid since ec 1
		assertEquals("0:2;1:1;1000:2;", db[0]);
		assertEquals("0:0:2:1;0:1:4:1;1000:1:4:0;", db[1]);
		assertEquals("1001;", db[2]);
	}

	@Test
	public void valueSetTwiceFileRolledOverAndRestartStoredAs3() throws Exception {
		// Each output file holds two ECs.
		open(2);
		JDDecoderBytes b = val(ec(new JDDecoderBytes(), 1000000), 1, 1);
		val(val(ec(b, 2000000), 1, 0), 1, 1); // closed then open in ec 1
		ec(b, 3000000); // the third EC opens the second file
		process(b);
		proc.dataLost();
		process(ec(new JDDecoderBytes(), 4000000));
		proc.close();
		table.close();
		assertArrayEquals(new String[] {"0:2;1:0;", "0:0:2:1;1:0:2:1;", "2;"}, db(1));
		// a new file starts with a full record; the restart flag 4 takes its place and is stored as 3
		assertArrayEquals(new String[] {"0:3;1:0;", "0:0:2:0;", "2;"}, db(2));
	}
}
