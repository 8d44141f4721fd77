/*
 * Reads a plain diagnostic text file one line at a time and turns each line into a
 * JDPlainDiagParsedLine. open must be called once before getLine, which returns null at end of
 * file, and close ends the reading. main runs the whole path for one directory. Each line's
 * decoder is registered through JDAvailableDecodersTable and the line's number becomes the fake
 * current time. The payload then goes to an HTML processor and to a text processor that writes
 * decoded_diag.txt in the same directory.
 */
package dorrator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Locale;

import garronix.JDCurrentTimeFake;
import garronix.JDDiagStreamException;
import garronix.JDIChannellDataProcessor;

import jdbase.JDAssert;
import jdbase.JDBuff;
import jdbase.JDFilePath;
import jdbase.JDLogWriterStdOut;
import jdbase.JDLogger;

import processors.JDHtmlOutput;
import processors.JDJazzChProcessor2Html2;
import processors.JDJazzChProcessor2Html2Cfg;
import processors.JDJazzChProcessor2Txt;

import saver.JDDiagDb1SaverCreator;

import welsavel.JDRealDiagTable;

/**
 *
 * Jazz Diagnostic txt File contains line by line in format
 * xxx.yyy decoder.cpp PP PP PP
 * or
 * xxx.yyy decoder.dec PP PP PP
 * > PP is one byte in HEX e.g 4B,00,9b,10
 */


public class JDPlainDiagTxtFileParser {
    private String diagFile;
    private String diagFolder;
    private int lineCounter=0;
    private InputStream fis;
    private InputStreamReader isr;
    private BufferedReader br;

    public JDPlainDiagTxtFileParser(String diagFile)
    {
        this.diagFile = diagFile;
    }

    public void open() throws FileNotFoundException {
        // fis is never reset, so a parser instance can be opened only once, even after close.
        JDAssert.REQUIRE(fis==null,"!(fis==null)"); // AlreadyOpened
        fis=new FileInputStream(diagFile);
        isr = new InputStreamReader(fis, Charset.forName("UTF-8"));
        br = new BufferedReader(isr);
        File f=new File(diagFile);
        // Decoder names in the file are resolved against this folder.
        diagFolder = f.getParent();
    }

    public JDPlainDiagParsedLine getLine() throws IOException {
        JDAssert.REQUIRE(fis!=null,"!(fis!=null)"); //NotOpened
        String line;
        if ((line = br.readLine()) != null) {
            lineCounter++;
            // The limit of 3 keeps every payload byte in the third part, however many spaces
            // separate them; a line with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            String [] split = line.split(" ",3);
            // The dot is removed, not treated as a decimal point: "12.345" becomes 12345, and
            // Long.parseLong then throws NumberFormatException on text that is not an integer.
            String ecStr=split[0].replace(".", "");

            String dec=JDFilePath.getPathToFile(diagFolder, split[1]);

            // Example: "4B 00 9b" becomes "4B009b" before it is given to JDBuff.
            String dataStr=split[2].replace(" ", "");
            long ec = Long.parseLong(ecStr);
            return new JDPlainDiagParsedLine(ec,dec,new JDBuff(dataStr));
        }
        return null;

    }

    public void close() throws IOException {
        // Closing the BufferedReader also closes the wrapped reader and the file stream.
        br.close();
    }


    public static void main(String dir) throws IOException, JDDiagStreamException {
        Locale.setDefault(Locale.ENGLISH);

        JDLogger.addLogDev(new JDLogWriterStdOut());
        JDLogger.setAll(true);

        // create dummy diagTable
        JDRealDiagTable dtable = new JDRealDiagTable(new JDDiagDb1SaverCreator(), JDFilePath.getPathToDirWithEndSlash(""), 0, "Tst", "Tst");
        JDAvailableDecodersTable decTable = new JDAvailableDecodersTable(dtable);

        // open diagFile
        String pathToFile = JDFilePath.getPathToFile(dir, "jazzDiag.txt");
        JDPlainDiagTxtFileParser diagTxt = new JDPlainDiagTxtFileParser(pathToFile);


        // set "human" output

        String destinationDir = dir;
        diagTxt.open();
        if (true) {
            PrintStream out = new PrintStream(new File(JDFilePath.getPathToDirWithEndSlash(destinationDir) + "decoded_diag.txt"), "UTF-8");
            JDJazzChProcessor2Html2Cfg cfg = new JDJazzChProcessor2Html2Cfg();
            cfg.setTimeInMillisPlain(true);
            cfg.setShowChannel(false);
            cfg.setShowNodeId(true);
            JDIChannellDataProcessor chProcessor = new JDJazzChProcessor2Html2(dtable, new JDHtmlOutput(destinationDir, "diag", "html", cfg), false, cfg);
            JDIChannellDataProcessor txtProcessor = new JDJazzChProcessor2Txt(dtable, out);

            JDCurrentTimeFake time = new JDCurrentTimeFake(0);
            boolean done = false;
            while (!done) {
                JDPlainDiagParsedLine line = diagTxt.getLine();
                if (line == null) {
                    done = true;
                    System.out.println("done");
                    continue;
                }
                int decoderId = decTable.addDecoder(line.getDecoder());
                System.out.println("line = " + line);

                // The line's number is used directly as the current time for this record.
                time.setTime(line.getEc());
                // Both processors get the same id as channel and node, matching how addDecoder
                // registers it; only the HTML processor's result decides whether reading stops.
                boolean processed = chProcessor.process(decoderId, decoderId, line.getData(), time);
                txtProcessor.process(decoderId, decoderId, line.getData(), time);
                if (!processed) {
                    JDLogger.MsgE("processing failed");
                    // Stops reading; the closes below still run.
                    break;
                }
            }

            chProcessor.close();
            out.close();
            diagTxt.close();
        }
    }
}
