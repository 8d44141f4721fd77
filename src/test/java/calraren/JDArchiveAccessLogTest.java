/*
 * Writes a two-entry access log, loads it by path and then from a stream, and checks the text each
 * gives in a fresh JDDoc. The first entry has action code AD, the second has no action element.
 */
package calraren;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jdbase.JDTimeDate;
import jddocgen.JDDoc;

/**
 * An access log XML loaded and added to a document as the caption and the access table.
 */
public class JDArchiveAccessLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void accessLogBecomesCaptionAndTable() throws Exception {
        File f = tmp.newFile("archiveAccess.xml");
        Files.write(f.toPath(), ("<accessLog version=\"1.0\">"
                + "<accessInfo><accessTime>1400000000000</accessTime><userID>Fero</userID><action>AD</action></accessInfo>"
                + "<accessInfo><accessTime>1500000000000</accessTime><userID>Jano</userID></accessInfo>"
                + "</accessLog>").getBytes(StandardCharsets.UTF_8));

        JDArchiveAccessLog log = JDArchiveAccessLog.loadObjectTree(f.getPath());
        JDDoc doc = new JDDoc();
        log.addAccessLog2Doc(doc);
        String text = doc.toString();

        // The document is new, so the caption added for the log is numbered 1.
        assertTrue(text, text.startsWith("1 Archive access"));
        // The " +" allows for the padding JDTable adds to reach each column's width.
        assertTrue(text, text.matches("(?s).*Id +\\| Time +\\| Action +\\| User.*"));
        // The expected times come from the same formatter, so the check holds in any default time
        // zone.
        String t1 = JDTimeDate.getTimeDateString4StaticTimeZone(1400000000000L);
        String t2 = JDTimeDate.getTimeDateString4StaticTimeZone(1500000000000L);
        // Ids follow the entries' order; code AD reads as "Archive Deleting", and the entry
        // without an action shows "N/A".
        assertTrue(text, text.matches("(?s).*1 +\\| " + t1 + " +\\| Archive Deleting +\\| Fero.*"));
        assertTrue(text, text.matches("(?s).*2 +\\| " + t2 + " +\\| N/A +\\| Jano.*"));

        JDDoc doc2 = new JDDoc();
        try (InputStream is = new FileInputStream(f)) {
            JDArchiveAccessLog.loadObjectTreeFromStream(is).addAccessLog2Doc(doc2);
        }
        // Loading from a stream must give exactly the same document as loading by path.
        assertEquals(text, doc2.toString());
    }
}
