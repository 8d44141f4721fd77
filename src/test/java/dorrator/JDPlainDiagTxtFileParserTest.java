/*
 * Writes a sample decoder as a text array and two diagnostic lines of time, decoder file and hex
 * bytes. It then runs the parser on the folder and checks both the HTML table and the
 * decoded_diag.txt text it writes.
 */
package dorrator;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.JDDecoderBytes;

/** dir/jazzDiag.txt and the decoder beside it give dir/diag1.html, a row per line. */
public class JDPlainDiagTxtFileParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void diagTxtGivesHtml() throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "dec.cpp").toPath(),
                new JDDecoderBytes().raw(JDDecoderBytes.sample()).asTxtArray().getBytes());
        // Each line names dec.cpp, which the parser loads from the same folder.
        Files.write(new File(dir, "jazzDiag.txt").toPath(),
                "12.345 dec.cpp 01 05 34 12\n12.400 dec.cpp 03 01\n".getBytes());

        JDPlainDiagTxtFileParser.main(dir.getPath());

        String html = new String(Files.readAllBytes(new File(dir, "diag1.html").toPath()), "UTF-8");
        assertTrue(html.contains("<th>Time</th><th>Node</th><th>Data</th>"));
        // The time 12.345 appears as 12345, and the bytes 34 12, low byte first, give the count
        // 0x1234 = 4660.
        assertTrue(html.contains("<td>\n12345\n</td>"));
        assertTrue(html.contains("<B>state:</B>on\n    <B>count:</B>4660"));
        assertTrue(html.contains("<td>\n12400\n</td>"));
        assertTrue(html.contains("<B>mode:</B>manual"));

        // the same lines as text in decoded_diag.txt
        String txt = new String(Files.readAllBytes(new File(dir, "decoded_diag.txt").toPath()), "UTF-8");
        assertTrue(txt, txt.contains("    state:on\n    count:4660\n"));
        assertTrue(txt, txt.contains("    mode:manual\n"));
    }
}
