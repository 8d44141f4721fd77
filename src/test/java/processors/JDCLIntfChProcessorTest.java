/*
 * Feeds the packets of one CL interface channel through JDCLIntfChProcessor and reads the SQLite
 * packet database it writes (cl_1.pdb in the temporary folder) back with JDBC. Every test builds
 * the processor from a packet-decoder description unmarshalled with JAXB and sets one
 * JDCurrentTime from a time packet. It then sends packets and calls close() before reading
 * dataDecoders, ecTable, valueTable and dbInfo. EXEC_COUNT packets open execution cycles (ECs) and
 * data packets are stored under the open EC; overflow packets and dataLost() close an EC with
 * recFlag 1.
 */
package processors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import garronix.JDCurrentTime;
import jdbase.JDBuff;
import jddiagdb4simpledecoder.JDPacketDecoderDesc;

/**
 * CL interface channel packets to the packet database (prefix_1.pdb), read back with JDBC.
 */
public class JDCLIntfChProcessorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // 2024-03-15 10:00:00.250 GMT at hw time 1000000
    static final long T0 = 1710496800250L;

    JDCurrentTime time() throws Exception {
        // Every packet of a test shares this clock. An EXEC_COUNT hardware time converts to wall
        // time against it: 1000000 gives T0, and each further 1000 units add one millisecond.
        JDCurrentTime t = new JDCurrentTime(1);
        // hwTime1, hwTime2, us in the hour (250 ms), hour, day, month, year-2000
        t.processTime(buff(0x40, 0x42, 0x0F, 0, 0, 0, 0, 0, 0x90, 0xD0, 0x03, 0, 10, 15, 3, 24), "GMT");
        return t;
    }

    // a packet as JDRecordHandlerData hands it on: read from the stream into its 256-byte buffer
    static JDBuff buff(int... b) throws Exception {
        byte[] d = new byte[b.length];
        for (int i = 0; i < b.length; i++)
            d[i] = (byte) b[i];
        // Cleared first, then filled with exactly d.length bytes from the stream, leaving the rest
        // of the 256-byte capacity unused.
        JDBuff buf = new JDBuff(256);
        buf.clear();
        JDBuff.getBuffFromStream(new ByteArrayInputStream(d), buf, d.length);
        return buf;
    }

    static JDBuff execCount(long hw) throws Exception {
        // Marker 0xFE 0xFF, then the hardware time as uint32 little-endian: 3000000 is 0x002DC6C0
        // and goes out as C0 C6 2D 00.
        return buff(0xFE, 0xFF, (int) hw & 0xFF, (int) (hw >> 8) & 0xFF, (int) (hw >> 16) & 0xFF, (int) (hw >> 24) & 0xFF);
    }

    JDCLIntfChProcessor processor(boolean chIdNotUsed) throws Exception {
        File xml = tmp.newFile("desc.xml");
        // Item 257 is always present and 258 only when chIdNotUsed is false, so the single-id test
        // has one description entry. Each pcktDescData reaches dataDecoders as the byte array the
        // first test asserts.
        String items = "<pcktItem><id>257</id><pcktDescFile>motor.xml</pcktDescFile><pcktDescData>AQID</pcktDescData></pcktItem>";
        if (!chIdNotUsed)
            items += "<pcktItem><id>258</id><pcktDescFile>door.xml</pcktDescFile><pcktDescData>BAU=</pcktDescData></pcktItem>";
        Files.write(xml.toPath(), ("<packetDecoder><decoderName>clDec</decoderName><chIdNotUsed>" + chIdNotUsed
                + "</chIdNotUsed>" + items + "</packetDecoder>").getBytes(StandardCharsets.UTF_8));
        JDPacketDecoderDesc desc = JAXB.unmarshal(xml, JDPacketDecoderDesc.class);
        return new JDCLIntfChProcessor(desc, tmp.getRoot().getPath(), "cl");
    }

    List<List<Object>> rows(String sql) throws Exception {
        List<List<Object>> res = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(tmp.getRoot(), "cl_1.pdb"));
                ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                // SQLite hands small integers back as Integer. Widening them to Long, as row()
                // does with its arguments, lets List.equals compare read rows with expected ones.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.add(rs.getObject(i) instanceof Integer ? (Object) (long) rs.getInt(i) : rs.getObject(i));
                res.add(row);
            }
        }
        return res;
    }

    static List<Object> row(Object... v) {
        List<Object> r = new ArrayList<>();
        for (Object o : v)
            r.add(o instanceof Integer ? (long) (Integer) o : o);
        return r;
    }

    @Test
    public void testJobTaggedStreamToPdb() throws Exception {
        JDCLIntfChProcessor p = processor(false);
        JDCurrentTime t = time();
        // Data packet layout, as the asserts bear it out: a two-byte little-endian record id (0x01
        // 0x01 is 257), a payload length, the packet id, then that many payload bytes. valueTable
        // keeps everything from the length byte on.
        p.process(1, 5, buff(0x01, 0x01, 2, 9, 0xAA, 0xBB), t); // before the first EXEC_COUNT: dropped
        p.process(1, 5, execCount(3000000), t); // +2000 ms
        p.process(1, 5, buff(0x01, 0x01, 3, 7, 0x11, 0x22, 0x33), t);
        p.process(1, 5, buff(0x02, 0x01, 1, 8, 0x44), t);
        p.process(1, 5, buff(0x02, 0x01, 0, 8), t); // empty record: nothing
        p.process(1, 5, execCount(5500000), t); // +4500 ms
        p.process(1, 5, buff(0x02, 0x01, 1, 9, 0x55), t);
        p.close();

        // dataDecoders holds the channel decoder first (type 1, its name, the description XML),
        // then one type-0 row per pcktItem with its file name and data.
        List<List<Object>> dec = rows("SELECT type,name,data FROM dataDecoders ORDER BY id");
        assertEquals(3, dec.size());
        assertEquals(row(1, "clDec"), dec.get(0).subList(0, 2));
        assertTrue(new String((byte[]) dec.get(0).get(2), StandardCharsets.UTF_8).contains("<pcktDescFile>door.xml</pcktDescFile>"));
        assertEquals(row(0, "motor.xml"), dec.get(1).subList(0, 2));
        assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) dec.get(1).get(2));
        assertArrayEquals(new byte[] { 4, 5 }, (byte[]) dec.get(2).get(2));

        // realTime is whole seconds and realTime_ms the remainder: T0 + 2000 ms ends in 250 ms,
        // and T0 + 4500 ms ends in 750 ms.
        assertEquals(List.of(row(0, (T0 + 2000) / 1000, 250, 0), row(1, (T0 + 4500) / 1000, 750, 0)),
                rows("SELECT ec,realTime,realTime_ms,recFlag FROM ecTable ORDER BY ec"));
        List<List<Object>> val = rows("SELECT ec,recId,pcktId,data FROM valueTable ORDER BY id");
        assertEquals(3, val.size());
        assertEquals(row(0, 257, 7), val.get(0).subList(0, 3));
        assertArrayEquals(new byte[] { 3, 7, 0x11, 0x22, 0x33 }, (byte[]) val.get(0).get(3));
        assertEquals(row(0, 258, 8), val.get(1).subList(0, 3));
        assertEquals(row(1, 258, 9), val.get(2).subList(0, 3));
        assertArrayEquals(new byte[] { 1, 9, 0x55 }, (byte[]) val.get(2).get(3));
        assertEquals(List.of(row("EC_COUNT", "2", 1)), rows("SELECT key,value,hidden FROM dbInfo"));
    }

    @Test
    public void testOverflowDataLossAndUnknownId() throws Exception {
        JDCLIntfChProcessor p = processor(false);
        JDCurrentTime t = time();
        p.process(1, 5, buff(0xFD, 0xFF), t); // overflow outside an EC: an empty EC with flag 1
        p.process(1, 5, execCount(1000000), t);
        p.process(1, 5, buff(0x03, 0x01, 1, 1, 0x66), t); // id 259 is not in the description
        p.process(1, 5, buff(0x01, 0x01, 1, 2, 0x77), t);
        p.process(1, 5, buff(0xFD, 0xFF), t); // overflow closes EC 1 with flag 1
        p.process(1, 5, buff(0x01, 0x01, 1, 3, 0x78), t); // dropped until the next EXEC_COUNT
        p.process(1, 5, execCount(2000000), t);
        p.dataLost(); // closes EC 2 with flag 1
        p.dataLost(); // outside an EC: an empty EC with flag 1
        p.close();

        // All four ECs carry flag 1. The two opened by an overflow or dataLost() outside an EC
        // have realTime 0 and no values. EC 1 at T0 holds only id 257, since 259 has no
        // description and 0x78 came after the overflow closed it.
        assertEquals(List.of(row(0, 0, 1), row(1, T0 / 1000, 1), row(2, (T0 + 1000) / 1000, 1), row(3, 0, 1)),
                rows("SELECT ec,realTime,recFlag FROM ecTable ORDER BY ec"));
        assertEquals(List.of(row(1, 257, 2)), rows("SELECT ec,recId,pcktId FROM valueTable"));
        assertEquals(List.of(row("4")), rows("SELECT value FROM dbInfo WHERE key='EC_COUNT'"));
    }

    @Test
    public void testSinglePacketsCarryTheirDate() throws Exception {
        JDCLIntfChProcessor p = processor(true);
        JDCurrentTime t = time();
        p.process(1, 5, buff(0xA0, 0, 0, 24, 3, 15, 10, 0, 0, 0x31), t);
        p.process(1, 5, buff(0xA0, 0, 0, 24, 3, 15, 10, 0, 5, 0x32), t);
        p.close();

        // With chIdNotUsed, each 0xA0 packet forms an EC of its own, timed from bytes inside the
        // packet rather than from the hardware clock. The two packets differ in one byte by 5 and
        // their realTime by 5 seconds, while realTime_ms stays 0.
        assertEquals(List.of(row(0, 1710496800L, 0, 0), row(1, 1710496805L, 0, 0)),
                rows("SELECT ec,realTime,realTime_ms,recFlag FROM ecTable ORDER BY ec"));
        List<List<Object>> val = rows("SELECT ec,recId,pcktId,data FROM valueTable ORDER BY id");
        // recId and pcktId are both 257, the only description id, and the data is the whole packet
        // including its first byte.
        assertEquals(row(1, 257, 257), val.get(1).subList(0, 3));
        assertArrayEquals(new byte[] { (byte) 0xA0, 0, 0, 24, 3, 15, 10, 0, 5, 0x32 }, (byte[]) val.get(1).get(3));
        assertEquals(List.of(row("2")), rows("SELECT value FROM dbInfo WHERE key='EC_COUNT'"));
    }
}
