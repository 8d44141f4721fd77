/*
 * Decodes the archive at ./A channel by channel. It loads the stream description from
 * ./sysdesc/diagstream1.xml. For each described channel it loads that channel's decoder, creates a
 * separate diag table, picks a processor by decoder type and registers it with the stream
 * processor under the channel's node and channel id. The stream is then processed until
 * processStream returns false. The finally block closes processors, then tables, then the text
 * output.
 */
package evrania;

import obnenor.JDArchiveInputStream;
import obnenor.JDArchiveReader;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import garronix.JDIChannellDataProcessor;
import garronix.JDObneNorProcessor;

import jdbase.JDLogWriterStdOut;
import jdbase.JDLogger;

import processors.JDAppChProcessor;
import processors.JDHexChProcessor;
import processors.JDJazzChProcessor2Txt;

import saver.JDDiagDb1SaverCreator;

import welsavel.JDRealDiagTable;
import welsavel.JDSimpleChannellDescriptor;
import welsavel.JDWelsaVel;
import welsavel.JDSimpleDiagDescription;

/**
 * Utility class to decode an archive data stream using the channel descriptions in ./sysdesc/. JAZZ channels are
 * written into data.txt, channels of unknown decoder type into "data_node_xxx_ch_xx" hex files.
 */
public class Main1 {

    public static void main(String[] args) {

        JDEvraNiaLogSettings.saveChDecodersAsXml = false;
        JDEvraNiaLogSettings.logChDecoderRec = false;

        JDLogger.addLogDev(new JDLogWriterStdOut());
        JDLogger.setAll(true);
        JDLogger.setDbgMsgs(false);

        // Declared outside the try so that finally can close whatever was created before a
        // failure; ps stays null if data.txt could not be opened.
        PrintStream ps = null;
        List<JDRealDiagTable> dtables = new ArrayList<JDRealDiagTable>();
        List<JDIChannellDataProcessor> chProcessors = new ArrayList<JDIChannellDataProcessor>();
        JDArchiveReader reader = new JDArchiveReader("./A");
        try {
            ps = new PrintStream(new File("data.txt"));
            reader.analyzeArchive();
            JDArchiveInputStream is = reader.getInputStream();
            JDObneNorProcessor sp = new JDObneNorProcessor();

            String sysDescDir = "./sysdesc/";
            JDSimpleDiagDescription diagDesc = JDSimpleDiagDescription.loadObjectTree(sysDescDir + "diagstream1.xml");
            List<JDSimpleChannellDescriptor> chDescList = diagDesc.getChannels();

            for (JDSimpleChannellDescriptor jDSimpleChannellDescriptor : chDescList) {
                // The descriptor's decoder name is resolved as a path relative to the sysdesc
                // directory.
                String decoderFile = sysDescDir+jDSimpleChannellDescriptor.getDecoder();
                JDWelsaVel dec = JDWelsaVel.loadObjectTree(decoderFile);

                // Each channel gets its own table holding only that channel and its decoder; the
                // table is put into dtables at once, so finally closes it even if a later step
                // throws.
                JDRealDiagTable dtable = new JDRealDiagTable(new JDDiagDb1SaverCreator(), "", 100000, "", "");
                dtables.add(dtable);
                dtable.addChannell(jDSimpleChannellDescriptor, dec);
                JDIChannellDataProcessor chProcessor;

                // The type match is case-sensitive. "APP" gets an app processor, and "JAZZ" writes
                // into the shared data.txt stream. Any other value falls back to a hex file named
                // from node and channel id, e.g. node 3, channel 7 gives data_node_3_ch_7.
                if (jDSimpleChannellDescriptor.getDecoderType().equals("APP")) {
                    chProcessor = new JDAppChProcessor(dtable);
                } else if (jDSimpleChannellDescriptor.getDecoderType().equals("JAZZ")) {
                    chProcessor = new JDJazzChProcessor2Txt(dtable, ps);
                } else {
                    chProcessor = new JDHexChProcessor("data_node_" + jDSimpleChannellDescriptor.getNodeId() + "_ch_" + jDSimpleChannellDescriptor.getChannellId());
                }

                chProcessors.add(chProcessor);
                sp.addProcessor(jDSimpleChannellDescriptor.getNodeId(), jDSimpleChannellDescriptor.getChannellId(), chProcessor);
            }

            boolean notEnd = true;
            // The loop ends when processStream returns false; an exception leaves it and still
            // reaches the finally block.
            while (notEnd) {
                notEnd = sp.processStream(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The processors finish what is still open (e.g. the last APP EC) before the tables close.
            for (JDIChannellDataProcessor chProcessor : chProcessors) {
                chProcessor.close();
            }

            // These closes run also when an earlier step throws.
            for (JDRealDiagTable jDRealDiagTable : dtables) {
                jDRealDiagTable.close();
            }

            if (ps != null) {
                ps.close();
            }
        }

    }
}
