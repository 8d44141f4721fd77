/*
 * Runs the archive at ./131211/A through the stream processor with decoder-record logging,
 * node-description logging and XML saving of decoders switched on. It then prints the found
 * channels and closes a diag table.
 */
package evrania;

import obnenor.JDArchiveInputStream;
import obnenor.JDArchiveReader;

import garronix.JDObneNorProcessor;

import elnovio.JDRecordHandler2;

import jdbase.JDLogWriterStdOut;
import jdbase.JDLogger;

import saver.JDDiagDb1SaverCreator;

import welsavel.JDRealDiagTable;

/**
 * Utility class that reads the archive in ./131211/A and runs its stream through the diagnostic stream processor.
 */
public class Main {

    public static void main(String[] args) {

    	// Set before the archive is opened, so these flags are already in force for every later
    	// step.
    	JDEvraNiaLogSettings.saveChDecodersAsXml = true;
    	JDEvraNiaLogSettings.logChDecoderRec = true;
    	JDEvraNiaLogSettings.logNodeDescRec = true;

        JDLogger.addLogDev(new JDLogWriterStdOut());
        JDLogger.setAll(true);
        JDLogger.setDbgMsgs(false);

        JDArchiveReader reader = new JDArchiveReader("./131211/A");
        try {
            reader.analyzeArchive();
            JDArchiveInputStream is = reader.getInputStream();
            JDObneNorProcessor sp = new JDObneNorProcessor();

            JDRealDiagTable dtable = new JDRealDiagTable(new JDDiagDb1SaverCreator(), "", 100000, "", "");

            boolean notEnd = true;
            // The loop repeats until processStream returns false; an exception from it skips both
            // the channel print and the table close.
            while (notEnd) {
                notEnd = sp.processStream(is);
            }
            if (JDEvraNiaLogSettings.logExisitngChannells) {
                JDRecordHandler2.getChFinder().printChTable2Log();
            }
            dtable.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
