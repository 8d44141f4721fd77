/*
 * Drives the JAZZ channel processors with packets given as hex strings and checks the text they
 * write: the HTML file writers, the HTML row, text and console printers, and the hex dump. All of
 * them run over a JDRealDiagTable holding one channel, node 1 channel 5. The decoder comes either
 * from the JDDecoderBytes sample or from an XML object tree. A packet is a record id byte followed
 * by that record's values in order. Console output is caught by swapping System.out and restoring
 * it in finally.
 */
package processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import garronix.JDCurrentTimeFake;
import garronix.JDIChannellDataProcessor;
import jdbase.JDBuff;
import saver.JDDiagDb1SaverCreator;
import testsupport.JDDecoderBytes;
import welsavel.JDRealDiagTable;
import welsavel.JDSimpleChannellDescriptor;
import welsavel.JDWelsaVel;

/** The JAZZ channel processors on a table built from a decoder. */
public class JDJazzReportsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final JDCurrentTimeFake TIME = new JDCurrentTimeFake(1);
    // Status on 4660, Outer 7 holding Status off 0
    static final String NESTED = "01053412" + "0207" + "090000";

    /**
     * The table holds just this one channel, so every processor is called with node 1 and channel
     * 5 to match it.
     */
    static JDRealDiagTable table(JDWelsaVel decoder) {
        JDRealDiagTable t = new JDRealDiagTable(new JDDiagDb1SaverCreator(), "./", 0, "dev", "1");
        JDSimpleChannellDescriptor d = new JDSimpleChannellDescriptor();
        d.setNodeId(1);
        d.setChannellId(5);
        // The node description is what the HTML rows print in their Node column.
        d.setNodeDesc("node1");
        t.addChannell(d, decoder);
        return t;
    }

    static JDRealDiagTable table() {
        JDDecoderProcessor p = new JDDecoderProcessor();
        p.process(0, 0, new JDBuff(JDDecoderBytes.sample()));
        return table(p.getDecoder());
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void htmlFilesWithHeaderAndRollover() throws Exception {
        File dir = tmp.newFolder();
        JDJazzChProcessor2Html p = new JDJazzChProcessor2Html(table(), dir.getPath(), "rep", "html");
        // The second packet sets Status to 6, which the enum lacks, then gives record id 0x63 =
        // 99, which no record has. The HTML writer still returns true and writes both as messages.
        assertTrue(p.process(1, 5, new JDBuff(NESTED), TIME));
        assertTrue(p.process(1, 5, new JDBuff("01060000" + "63"), TIME));
        // Ten thousand empty packets push the output past its first file, so rep2.html is opened
        // with a table header of its own.
        for (int i = 0; i < 10000; i++) {
            p.process(1, 5, new JDBuff(0), TIME);
        }
        p.close();
        String r1 = read(new File(dir, "rep1.html"));
        assertTrue(r1.contains("<th>Time</th><th>Node</th><th>Channel</th><th>Data</th>"));
        assertTrue(r1.contains("  <B>Outer</B>\n    <B>delta:</B>7\n          <B>Status</B>\n        <B>state:</B>off"));
        assertTrue(r1.contains("<B>state:</B>unknown enum value:6"));
        assertTrue(r1.contains("unknown recId in stream node:1 chID:5 recId:99"));
        // close() writes the footer that ends the table and the document.
        assertTrue(r1.endsWith("</table></body></html>\n"));
        assertTrue(read(new File(dir, "rep2.html")).contains("<th>Data</th>"));
    }

    @Test
    public void rowsConsoleTextAndHex() throws Exception {
        JDRealDiagTable t = table();
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        JDJazzChProcessor2Html1 h1 = new JDJazzChProcessor2Html1(t, new PrintStream(rows, true, "UTF-8"));
        h1.process(1, 5, new JDBuff(NESTED), TIME);
        // dataLost() writes its marker row into the same stream.
        h1.dataLost();
        String s = rows.toString("UTF-8");
        assertTrue(s.contains("<td>\nnode1\n</td>"));
        assertTrue(s.contains("          <B>Status</B>\n        <B>state:</B>off"));
        assertTrue(s.contains("~~~DATA_LOST~~~"));

        ByteArrayOutputStream txt = new ByteArrayOutputStream();
        new JDJazzChProcessor2Txt(t, new PrintStream(txt, true)).process(1, 5, new JDBuff(NESTED + "0306"), TIME);
        s = txt.toString();
        assertTrue(s.contains("  REC:Outer\n    delta:7\n    --[SubRecord]------------\n      REC:Status\n        state:off"));
        // Record 3, Mode, with value 6 prints the value name straight before the message, with no
        // separator.
        assertTrue(s.contains("modeunknown enum value:6"));

        PrintStream out = System.out;
        ByteArrayOutputStream con = new ByteArrayOutputStream();
        System.setOut(new PrintStream(con, true));
        try {
            JDJazzChProcessor c = new JDJazzChProcessor(t);
            // 01 05 3412 is Status on with its count 34 12 read little-endian, 0x1234 = 4660; 03
            // 01 is Mode manual.
            assertTrue(c.process(1, 5, new JDBuff("01053412" + "0301"), TIME));
            // Unlike the HTML writer, the console processor returns false on the unknown record id
            // 99.
            assertFalse(c.process(1, 5, new JDBuff("63"), TIME));
        } finally {
            System.setOut(out);
        }
        assertTrue(con.toString().contains("REC:Status\nEnum:state value:on\nNmbr:count:4660\nREC:Mode\nEnum:mode value:manual"));

        File hex = tmp.newFile("hex.txt");
        JDHexChProcessor h = new JDHexChProcessor(hex.getPath());
        h.process(1, 5, new JDBuff("0301"), TIME);
        h.dataLost();
        h.close();
        s = read(hex);
        assertTrue(s.contains("Node:1 chId:5 Time:"));
        // Each byte is written in two-digit hex after a four-digit offset, and the DATA_LOST
        // marker is the last thing in the file after close().
        assertTrue(s.contains("0000: 03 01"));
        assertTrue(s.endsWith("!!!--[DATA_LOST]--!!!"));

        ByteArrayOutputStream sup = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(sup, true);
        JDJazzChProcessor2HTMLSupport.addHeader2HtmlReport(ps);
        JDJazzChProcessor2HTMLSupport.addFoot2HtmlReport(ps);
        // Header and footer alone make a complete, empty table.
        assertTrue(sup.toString().contains("<th>Time</th><th>Node</th><th>Channel</th><th>Data</th></tr>\n</table></body></html>"));
    }

    /** An ignored record, enum value or number still takes its bytes; the rest stays in step. */
    @Test
    public void ignoredRecordsAndValuesConsumeTheirBytes() throws Exception {
        File xml = tmp.newFile("ign.xml");
        Files.write(xml.toPath(), ("<decoder><recObject><recName>Hidden</recName><recId>1</recId><ignore>true</ignore>"
                + "<enum><objName>e</objName></enum><number><name>n</name><unsigned>true</unsigned><size>2</size></number>"
                + "</recObject><recObject><recName>Shown</recName><recId>2</recId><enum><objName>st</objName>"
                + "<value><valueName>quiet</valueName><valueId>1</valueId><ignore>true</ignore></value></enum>"
                + "<number><name>skip</name><ignore>true</ignore><unsigned>true</unsigned><size>1</size></number>"
                + "<number><name>v</name><unsigned>true</unsigned><size>1</size></number></recObject></decoder>").getBytes());
        JDRealDiagTable t = table(JDWelsaVel.loadObjectTree(xml.getPath()));
        File dir = tmp.newFolder();
        JDJazzChProcessor2Html p1 = new JDJazzChProcessor2Html(t, dir.getPath(), "a", "html");
        JDJazzChProcessor2Html2 p2 = new JDJazzChProcessor2Html2(t, new JDHtmlOutput(dir.getPath(), "b", "html"), false);
        for (JDIChannellDataProcessor p : new JDIChannellDataProcessor[] { p1, p2 }) {
            // Record 1 is ignored, yet its enum byte and 2-byte number still take 09 34 12. The
            // second packet then reaches record 2, where 01 is the ignored value quiet, 09 goes to
            // the ignored number skip, and 07 is left for v. If ignored parts took no bytes, the
            // leftover bytes would be read as record ids and printed as unknown.
            p.process(1, 5, new JDBuff("01093412"), TIME);
            p.process(1, 5, new JDBuff("01093412" + "02010907"), TIME);
        }
        p1.close();
        p2.close();
        for (String f : new String[] { "a1.html", "b1.html" }) {
            String s = read(new File(dir, f));
            // Shown appears once, because the first packet holds only the hidden record.
            assertEquals(f, 1, s.split("<B>Shown</B>", -1).length - 1);
            assertTrue(f, s.contains("<B>v:</B>7"));
            assertFalse(f, s.contains("Hidden") || s.contains("quiet") || s.contains("skip") || s.contains("unknown"));
        }
    }

    /** A signed number takes its bytes and prints negative; a record with no values may end the buffer. */
    @Test
    public void signedNumbersAndEmptyRecords() throws Exception {
        File xml = tmp.newFile("signed.xml");
        Files.write(xml.toPath(), ("<decoder><recObject><recName>Temp</recName><recId>1</recId>"
                + "<number><name>t</name><unsigned>false</unsigned><size>1</size></number>"
                + "<number><name>u</name><unsigned>true</unsigned><size>1</size></number></recObject>"
                + "<recObject><recName>Ping</recName><recId>4</recId></recObject></decoder>").getBytes());
        JDRealDiagTable t = table(JDWelsaVel.loadObjectTree(xml.getPath()));
        // C8 read as a signed byte is 200 - 256 = -56, and 07 unsigned is 7. 04 is Ping, which has
        // no values, so the buffer ends right after its id.
        String in = "01C807" + "04";
        PrintStream out = System.out;
        ByteArrayOutputStream con = new ByteArrayOutputStream();
        System.setOut(new PrintStream(con, true));
        try {
            assertTrue(new JDJazzChProcessor(t).process(1, 5, new JDBuff(in), TIME));
        } finally {
            System.setOut(out);
        }
        assertTrue(con.toString().contains("Nmbr:t:-56\nNmbr:u:7\nREC:Ping\nprocessing end"));

        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        new JDJazzChProcessor2Html1(t, new PrintStream(rows, true, "UTF-8")).process(1, 5, new JDBuff(in), TIME);
        File dir = tmp.newFolder();
        JDJazzChProcessor2Html p = new JDJazzChProcessor2Html(t, dir.getPath(), "s", "html");
        p.process(1, 5, new JDBuff(in), TIME);
        p.close();
        // The HTML row printer and the HTML file writer must print the same lines.
        for (String s : new String[] { rows.toString("UTF-8"), read(new File(dir, "s1.html")) }) {
            assertTrue(s, s.contains("<B>t:</B>-56\n    <B>u:</B>7\n  <B>Ping</B>"));
        }
    }

    /** An output that cannot be opened: no NullPointerException later, the hex dump refuses at once. */
    @Test
    public void outputFilesThatCannotBeOpened() throws Exception {
        String missing = new File(tmp.getRoot(), "missing").getPath();
        // The folder named missing is never created, so the HTML output cannot open its file, yet
        // adding a record must not throw. The hex processor's constructor instead fails at once
        // with a RuntimeException around the FileNotFoundException.
        new JDHtmlOutput(missing, "o", "html").addRecord2HtmlTable(0, "n", "t", new ByteArrayOutputStream(), 1, 5);
        try {
            new JDHexChProcessor(new File(missing, "hex").getPath());
            fail("built on a file that cannot be opened");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
        }
    }
}
