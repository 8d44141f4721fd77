/*
 * Decodes channel packets into HTML like the first report, but buffers each packet's text in
 * memory. That text goes to a JDHtmlOutput as one table row only when something visible was
 * printed or decoding failed. process sets the row time, loops over 8-bit record ids and calls
 * processRecord. processRecord prints record and value lines into the temporary stream, recurses
 * for referenced records and sets the shared writingNeeded flag. Entries marked ignore are read
 * but not printed, so a fully ignored packet adds no row, and a hardware time decoded from the
 * stream can replace the packet time.
 */
package processors;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;
import garronix.JDIChannellDataProcessorStats;

import jdbase.JDBuff;
import jdbase.JDLogger;
import jdbase.JDXmlReplacer;

import welsavel.JDRealDiagTable;
import welsavel.JDRecObject;
import welsavel.JDSimpleChannellDescriptor;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagEnumValue;
import welsavel.JDSimpleDiagHwTime;
import welsavel.JDSimpleDiagNumber;
import welsavel.JDSimpleDiagRecRef;
import welsavel.JDSimpleDiagValue;

public class JDJazzChProcessor2Html2 implements JDIChannellDataProcessor, JDIChannellDataProcessorStats {

    private JDRealDiagTable diagTable;
    private JDHtmlOutput output;
    /**
     * Reset at the start of each process call and set by processRecord whenever it prints a
     * visible value or reports an error; decides whether the buffered text is sent to output.
     */
    boolean writingNeeded;
    /**
     * Row time in milliseconds, -1 until the first packet. Packet times only move it forward, but
     * a time decoded from the stream overwrites it directly.
     */
    long timeInMillis = -1;
    boolean decodeTimeDtFromStream;// if true report will contains time from data stream
    /**
     * Both constructors set 100. This id is followed by four little-endian bytes of hardware time
     * rather than by a layout from the diag table.
     */
    int recId4Time; // record id carrying a hw time stamp when time is decoded from stream
    /**
     * Counts every processRecord call over the processor's lifetime, nested and failed ones
     * included; getStatistics reports it.
     */
    private int addedRecords;
    private JDJazzChProcessor2Html2Cfg cfg;

    /**
     * Builds a configuration with default flags; the other constructor takes one from the caller.
     */
    public JDJazzChProcessor2Html2(JDRealDiagTable diagTable, JDHtmlOutput output, boolean decodeTimeDtFromStream) {
        cfg = new JDJazzChProcessor2Html2Cfg();
        this.diagTable = diagTable;
        this.decodeTimeDtFromStream = decodeTimeDtFromStream;
        this.output = output;
        recId4Time = 100;
    }

    public JDJazzChProcessor2Html2(JDRealDiagTable diagTable, JDHtmlOutput output, boolean decodeTimeDtFromStream, JDJazzChProcessor2Html2Cfg cfg) {
        this.cfg = cfg;
        this.diagTable = diagTable;
        this.decodeTimeDtFromStream = decodeTimeDtFromStream;
        this.output = output;
        recId4Time = 100;
    }

    @Override
    public boolean process(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        // Keeps the latest packet time seen, so an older packet arriving later is stamped with the
        // newer time.
        if (time.getTimeInMillis() > timeInMillis) {
            timeInMillis = time.getTimeInMillis();
        }
        data.resetCurrentPosition();
        if (data.getLength() == 0) {
            return true;
        }
        // Each packet starts undecided; an empty buffer has already returned without touching this
        // flag or the output.
        writingNeeded = false;
        // Text for this packet collects here first; 4000 is only an initial capacity and the
        // buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4000);
        PrintStream tmpPs;
        try {
            // UTF-8 keeps non-ASCII names intact; if the charset name is rejected, the platform
            // default encoding is used after a warning.
            tmpPs = new PrintStream(baos, false, "UTF8");
        } catch (UnsupportedEncodingException ex) {

            JDLogger.MsgW("unsupported encoding UTF8");
            tmpPs = new PrintStream(baos);
        }
        boolean notDone = true;

        while (notDone) {
            // record id is 8 bit
            int recID = data.getUI_8_onCurrentPos();

            // With stream time on, time records are consumed here and never reach processRecord;
            // with it off, id 100 is looked up like any other record.
            if (decodeTimeDtFromStream) {

                // For example, bytes 100, t0..t3, 7 set the row time from t0..t3 and then decode
                // record 7. If the time record ends the buffer the loop stops there, and if
                // several time records appear, the last one wins.
                if (recID == recId4Time) {
                    long hwTime = data.getUI_32_littleEndian_onCurrentPos();
                    timeInMillis = time.getTimeInMillis4HwTime(hwTime);

                    if (data.getCurrentPosition() == data.getTail()) {
                        notDone = false;
                    }
                    // continue goes straight to reading the next id, because the tail was already
                    // checked just above.
                    continue; // skip following processing
                }

                boolean processedSuccesfully = processRecord(recID, chId, nodeId, data, 1, tmpPs, time);

                if (data.getCurrentPosition() == data.getTail()) {
                    notDone = false;
                }
                // A failed decode forces the row out, so the error line and any text printed
                // before it appear in the report.
                if (!processedSuccesfully) {
                    writingNeeded = true;

                    // not possible to decode available data;
                    notDone = false;
                }

            } else {
                boolean processedSuccesfully = processRecord(recID, chId, nodeId, data, 1, tmpPs, time);
                if (data.getCurrentPosition() == data.getTail()) {
                    notDone = false;
                }
                if (!processedSuccesfully) {
                    writingNeeded = true; // have to write non decoded data also
                    // not possible to decode available data;
                    notDone = false;
                }

            }

        }
        // The node cell prefers the channel descriptor's node description and falls back to the
        // table's node name. The buffered bytes, node id and channel id go to output together with
        // the current timeInMillis.
        if (writingNeeded == true) {

            // have to find on which node is this channel
            JDSimpleChannellDescriptor chDesc = this.diagTable.getDesc4(nodeId, chId);
            if (chDesc != null) {
                output.addRecord2HtmlTable(timeInMillis, chDesc.getNodeDesc(), this.diagTable.getDecoderDesc(), baos, nodeId, chId);
            } else {
                output.addRecord2HtmlTable(timeInMillis, this.diagTable.getNodeName(), this.diagTable.getDecoderDesc(), baos, nodeId, chId);
            }

        }
        return true;

    }

    /**
     * Same layout walk as the first report, but every print goes to tmpPs. An ignored record still
     * consumes all its bytes while printing nothing but indentation. Returns false when an id, or
     * any nested id, is unknown.
     */
    private boolean processRecord(int recID, int chId, int nodeId, JDBuff data, int recDepth, PrintStream tmpPs, JDCurrentTime time) {
        addedRecords++;
        boolean res = false;
        JDRecObject jddo = (JDRecObject) this.diagTable.getDiagObject4RecId(nodeId, chId, recID);

        // The error line is shown in red bold; returning false makes process mark the row for
        // writing and stop reading the buffer.
        if (jddo == null) {
            JDLogger.MsgE("unknown recId in stream node:" + nodeId + " chID:" + chId + " recId:" + recID);
            printSpaces4RecDepth(recDepth, tmpPs);

            tmpPs.println("<FONT COLOR=#FF0000><B>unknown recId in stream node:" + nodeId + " chID:" + chId + " recId:" + recID + "</B></FONT>");
            return false;
        }
        // A record marked ignore suppresses its own values only; nested records check their own
        // ignore flag.
        boolean ignoreRecord = jddo.isIgnore();
        printSpaces4RecDepth(recDepth, tmpPs);
        if (ignoreRecord == false) {
            tmpPs.println("<B>" + JDXmlReplacer.replaceLessGreaterThanSign(jddo.getObjName()) + "</B>");
        }

        List<JDSimpleDiagValue> values = jddo.getValues();
        for (JDSimpleDiagValue jDSimpleDiagValue : values) {
            // process value
            if (jDSimpleDiagValue instanceof JDSimpleDiagEnum) {

                JDSimpleDiagEnum en = (JDSimpleDiagEnum) jDSimpleDiagValue;
                // The byte is read before the ignore checks, so the cursor advances even when
                // nothing is printed.
                int enValue = data.getUI_8_onCurrentPos(); // should be 8 bit

                if (en.isIgnore() == false && ignoreRecord == false) {
                    List<JDSimpleDiagEnumValue> vals = en.getValues();
                    printSpaces4RecDepth(recDepth + 1, tmpPs);
                    boolean processed = false;
                    for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : vals) {

                        if (jDSimpleDiagEnumValue.getIdInAppStream() == enValue) {
                            // ignoreRecord is already false inside this block, so only the value's
                            // own ignore flag decides here.
                            if (jDSimpleDiagEnumValue.isIgnore() == false && ignoreRecord == false) {
                                writingNeeded = true;
                                tmpPs.print("<B>" + JDXmlReplacer.replaceLessGreaterThanSign(en.getValueName()) + ":</B>");
                                tmpPs.println(JDXmlReplacer.replaceLessGreaterThanSign(jDSimpleDiagEnumValue.getValueName()));
                            }
                            processed = true;
                        }

                    }
                    // An undefined byte is always printed and forces a row: byte 9 prints the enum
                    // name followed by 'unknown enum value:9'.
                    if (!processed) {
                        writingNeeded = true;
                        tmpPs.print("<B>" + JDXmlReplacer.replaceLessGreaterThanSign(en.getValueName()) + ":</B>");
                        tmpPs.println("unknown enum value:" + enValue);

                    }
                }
            } else if (jDSimpleDiagValue instanceof JDSimpleDiagNumber) {
                JDSimpleDiagNumber nmbrDesc = (JDSimpleDiagNumber) jDSimpleDiagValue;
                int size = nmbrDesc.getSize();
                long value = 0;

                // Indentation is printed even for ignored numbers, so hidden values leave spaces
                // in the buffer without setting writingNeeded.
                printSpaces4RecDepth(recDepth + 1, tmpPs);

                if (nmbrDesc.isIgnore() == false && ignoreRecord == false) {
                    writingNeeded = true;
                    tmpPs.print("<B>" + JDXmlReplacer.replaceLessGreaterThanSign(nmbrDesc.getValueName()) + ":</B>");
                }

                // Unsigned sizes 1 to 4 each read one integer, little-endian when multi-byte; only
                // this branch has a 3-byte case.
                if (nmbrDesc.isUnsigned()) {
                    switch (size) {
                        case 1:
                            value = data.getUI_8_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false && ignoreRecord == false) {
                                tmpPs.println(value);
                            }
                            break;
                        case 2: {
                            value = data.getUI_16_littleEndian_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false && ignoreRecord == false) {
                                tmpPs.println(value);
                            }
                        }
                        break;
                        case 3: {
                            value = data.getUI_24_littleEndian_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false && ignoreRecord == false) {
                                tmpPs.println(value);
                            }
                        }
                        break;
                        case 4: {
                            value = data.getUI_32_littleEndian_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false && ignoreRecord == false) {
                                tmpPs.println(value);
                            }
                        }
                        break;
                        default:
                            // Other sizes are listed as unpadded hex bytes: 0A 00 FF prints
                            // '0xa,0x0,0xff'. The dump ignores both ignore flags, but it sets
                            // writingNeeded only when the label above was printed.
                            for (int i = 0; i < size; i++) {
                                value = data.getUI_8_onCurrentPos();
                                tmpPs.print("0x" + Long.toHexString(value));
                                if (i != size - 1) {
                                    tmpPs.print(",");
                                }
                            }
                            tmpPs.println();
                            break;
                    }
                    // signed
                } else {
                    // Signed numbers take sizes 1, 2 and 4; size 3 falls to the hex dump, which
                    // reads with the unsigned byte reader.
                    switch (size) {
                        case 1: {
                            value = data.getSI_8_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false && ignoreRecord == false) {
                                tmpPs.println(value);
                            }
                        }
                        break;
                        case 2: {
                            value = data.getSI_16_littleEndian_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false && ignoreRecord == false) {
                                tmpPs.println(value);
                            }
                        }
                        break;
                        case 4: {
                            value = data.getSI_32_littleEndian_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false && ignoreRecord == false) {
                                tmpPs.println(value);
                            }
                        }
                        break;
                        default:
                            for (int i = 0; i < size; i++) {
                                value = data.getUI_8_onCurrentPos();
                                tmpPs.print("0x" + Long.toHexString(value));
                                if (i != size - 1) {
                                    tmpPs.print(",");
                                }
                            }
                            tmpPs.println();
                            break;
                    }
                }

            } else if (jDSimpleDiagValue instanceof JDSimpleDiagHwTime) {

                // A hardware time field prints nothing. It consumes four little-endian bytes and
                // replaces the row time, even when that moves the time backwards.
                long hwTime = data.getUI_32_littleEndian_onCurrentPos();
                timeInMillis = time.getTimeInMillis4HwTime(hwTime);

            } else if (jDSimpleDiagValue instanceof JDSimpleDiagRecRef) {
                // Referenced records are inlined with no id byte of their own; their layout id
                // comes from the reference.
                JDSimpleDiagRecRef recRef = (JDSimpleDiagRecRef) jDSimpleDiagValue;

                int subRecID = recRef.getRecId();

                printSpaces4RecDepth(recDepth + 1, tmpPs);
                // Nested output indents two levels deeper; a failure there aborts this record and
                // is returned upward unchanged.
                res = processRecord(subRecID, chId, nodeId, data, recDepth + 2, tmpPs, time);
                printSpaces4RecDepth(recDepth + 1, tmpPs);
                if (!res) {
                    return res;
                }
            }
        }
        return true;
    }

    /**
     * Writes recDepth times two spaces: depth 3 gives 6.
     */
    private void printSpaces4RecDepth(int recDepth, PrintStream tmpPs) {
        for (int i = 0; i < (recDepth * 2); i++) {
            tmpPs.print(" ");
        }
    }

    /**
     * Lost-data reporting is left to the output, which receives the table's node name and decoder
     * description.
     */
    @Override
    public void dataLost() {
        output.dataLost(this.diagTable.getNodeName(), this.diagTable.getDecoderDesc());

    }

    /**
     * Closes the output passed to the constructor.
     */
    @Override
    public void close() {
        output.close();
    }

    @Override
    public String getProcessorName() {
        return ("HTML_REPORT2");
    }

    /**
     * Reports addedRecords, which includes nested calls and unknown-id calls.
     */
    @Override
    public String getStatistics() {
        return "processed records:" + addedRecords;
    }

    /**
     * Returns a fixed 1, independent of how many records were decoded.
     */
    @Override
    public int getAddedRecsCount() {
        return 1;
    }
}
