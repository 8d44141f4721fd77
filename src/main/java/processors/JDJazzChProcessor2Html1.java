/*
 * Renders each decoded channel packet as one HTML table row written straight to a PrintStream.
 * process writes the time, node name and decoder cells, then walks the buffer record by record
 * through processRecord. processRecord looks up each 8-bit record id in the diag table and prints
 * the record's enum, number and nested-record values, indented inside a pre cell. processRecord
 * recurses for record references and shares the buffer's read position with its caller, so every
 * value it reads moves the cursor on to the next record. dataLost writes a marker row in place of
 * decoded data.
 */
package processors;

import java.io.PrintStream;
import java.util.List;
import java.util.TimeZone;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;

import jdbase.JDBuff;
import jdbase.JDLogger;
import jdbase.JDTimeDate;
import jdbase.JDXmlReplacer;

import welsavel.JDRealDiagTable;
import welsavel.JDRecObject;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagEnumValue;
import welsavel.JDSimpleDiagNumber;
import welsavel.JDSimpleDiagRecRef;
import welsavel.JDSimpleDiagValue;

public class JDJazzChProcessor2Html1 implements JDIChannellDataProcessor {

    /**
     * Supplies the node name, the decoder description and the record layouts, keyed by node,
     * channel and record id.
     */
    JDRealDiagTable diagTable;
    /**
     * Destination for all HTML text; close leaves it open, so whoever created it has to close it.
     */
    PrintStream ps;

    public JDJazzChProcessor2Html1(JDRealDiagTable diagTable, PrintStream ps) {

        this.diagTable = diagTable;
        this.ps = ps;
    }

    @Override
    public boolean process(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        // Rewinds so decoding starts at the first byte whatever earlier reads did to the same
        // buffer; an empty buffer then produces no row at all.
        data.resetCurrentPosition();
        if (data.getLength() == 0) {
            return true;
        }

        ps.println("<tr>");
        ps.println("<td>");
        // The time cell uses a fixed offset of one hour ahead of GMT rather than the machine's
        // zone, so the column reads the same wherever the report is generated.
        String timeString = JDTimeDate.geTimeDateStringWithLocalizedTZString(time.getTimeInMillis(), TimeZone.getTimeZone("GMT+1:00"));
        ps.println(timeString);
        ps.println("</td>");
        ps.println("<td>");
        ps.println(diagTable.getNodeName());
        ps.println("</td>");
        ps.println("<td>");
        ps.println(diagTable.getDecoderDesc());
        ps.println("</td>");

        // Records are packed back to back with no length prefix, so the loop keeps reading ids
        // until the cursor reaches the tail or a record can't be decoded. A record's length is
        // only known from its layout, so an unknown id makes the rest of the buffer unreadable.
        boolean notDone = true;
        ps.println("<td><pre>");
        while (notDone) {
            // record id is 8 bit
            int recID = data.getUI_8_onCurrentPos();

            boolean processedSuccesfully = processRecord(recID, chId, nodeId, data, 1);
            // The reads inside processRecord advance the current position, and this tail check is
            // what ends the loop after the last record.
            if (data.getCurrentPosition() == data.getTail()) {
                notDone = false;
            }
            if (!processedSuccesfully) {
                // not possible to decode available data;
                notDone = false;
            }
        }
        ps.println("</pre></td>");
        return true;

    }

    /**
     * Prints one record's name and values at the indentation given by recDepth. Returns false when
     * the id, or any nested id, has no layout in the diag table, and the caller then stops
     * decoding the buffer. Values are read in the order the layout lists them, and that order has
     * to match the byte order in the stream.
     */
    public boolean processRecord(int recID, int chId, int nodeId, JDBuff data, int recDepth) {

        boolean res = false;
        JDRecObject jddo = (JDRecObject) this.diagTable.getDiagObject4RecId(nodeId, chId, recID);

        // An unknown id is logged and also written into the report so the gap is visible; false
        // then propagates up and stops the loop.
        if (jddo == null) {
            JDLogger.MsgE("unknown recId in stream node:" + nodeId + " chID:" + chId + " recId:" + recID);
            printSpaces4RecDepth(recDepth);
            ps.println("unknown recId in stream node:" + nodeId + " chID:" + chId + " recId:" + recID);
            return false;
        }
        printSpaces4RecDepth(recDepth);
        ps.println("<B>" + JDXmlReplacer.replaceLessGreaterThanSign(jddo.getObjName()) + "</B>");

        List<JDSimpleDiagValue> values = jddo.getValues();
        for (JDSimpleDiagValue jDSimpleDiagValue : values) {
            // process value
            if (jDSimpleDiagValue instanceof JDSimpleDiagEnum) {

                JDSimpleDiagEnum en = (JDSimpleDiagEnum) jDSimpleDiagValue;
                // The byte is consumed even when the matching value is marked ignore, which keeps
                // later fields aligned.
                int enValue = data.getUI_8_onCurrentPos(); // should be 8 bit
                List<JDSimpleDiagEnumValue> vals = en.getValues();
                printSpaces4RecDepth(recDepth + 1);
                boolean processed = false;
                // Scans every defined value rather than stopping at the first match, so with
                // duplicate ids each non-ignored match prints its own line.
                for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : vals) {
                    if (jDSimpleDiagEnumValue.getIdInAppStream() == enValue) {
                        if (jDSimpleDiagEnumValue.isIgnore() == false) {
                            ps.print("<B>" + JDXmlReplacer.replaceLessGreaterThanSign(en.getValueName()) + ":</B>");
                            ps.println(JDXmlReplacer.replaceLessGreaterThanSign(jDSimpleDiagEnumValue.getValueName()));
                        }
                        processed = true;
                    }

                }
                // A byte with no defined value still prints its raw number: for byte 7 the value
                // name is followed by 'unknown enum value:7'.
                if (!processed) {
                    ps.print("<B>" + JDXmlReplacer.replaceLessGreaterThanSign(en.getValueName()) + ":</B>");
                    ps.println("unknown enum value:" + enValue);

                }

            } else if (jDSimpleDiagValue instanceof JDSimpleDiagNumber) {
                JDSimpleDiagNumber nmbrDesc = (JDSimpleDiagNumber) jDSimpleDiagValue;
                int size = nmbrDesc.getSize();
                long value = 0;

                printSpaces4RecDepth(recDepth + 1);
                // The label is skipped for ignored numbers, but the bytes are still read below so
                // the cursor lands on the next field.
                if (nmbrDesc.isIgnore() == false) {
                    ps.print("<B>" + JDXmlReplacer.replaceLessGreaterThanSign(nmbrDesc.getValueName()) + ":</B>");
                }

                if (nmbrDesc.isUnsigned()) {
                    // Sizes 1, 2 and 4 read a single integer, little-endian when multi-byte; any
                    // other size is dumped byte by byte.
                    switch (size) {
                        case 1:
                            value = data.getUI_8_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false) {
                                ps.println(value);
                            }
                            break;
                        case 2: {
                            value = data.getUI_16_littleEndian_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false) {
                                ps.println(value);
                            }
                        }
                        break;
                        case 4: {
                            value = data.getUI_32_littleEndian_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false) {
                                ps.println(value);
                            }
                        }
                        break;
                        default:
                            // The fallback dump prints each byte as unpadded hex separated by
                            // commas. For example, size 3 with bytes 0A 00 FF gives
                            // '0xa,0x0,0xff'. It prints whether or not the value is ignored, and
                            // size 0 prints only a line break.
                            for (int i = 0; i < size; i++) {
                                value = data.getUI_8_onCurrentPos();
                                ps.print("0x" + Long.toHexString(value));
                                if (i != size - 1) {
                                    ps.print(",");
                                }
                            }
                            ps.println();
                            break;
                    }
                } else {
                    // The non-unsigned branch has no 3-byte case, so size 3 falls through to the
                    // hex dump, which reads bytes with the same unsigned reader as above.
                    switch (size) {
                        case 1:
                            value = data.getSI_8_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false) {
                                ps.println(value);
                            }
                            break;
                        case 2: {
                            value = data.getSI_16_littleEndian_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false) {
                                ps.println(value);
                            }
                        }
                        break;
                        case 4: {
                            value = data.getSI_32_littleEndian_onCurrentPos();
                            if (nmbrDesc.isIgnore() == false) {
                                ps.println(value);
                            }
                        }
                        break;
                        default:
                            for (int i = 0; i < size; i++) {
                                value = data.getUI_8_onCurrentPos();
                                ps.print("0x" + Long.toHexString(value));
                                if (i != size - 1) {
                                    ps.print(",");
                                }
                            }
                            ps.println();
                            break;
                    }
                }

            } else if (jDSimpleDiagValue instanceof JDSimpleDiagRecRef) {

                // A record reference embeds another record's fields inline at this point in the
                // stream, with no id byte of its own; its layout comes from the id stored in the
                // reference.
                JDSimpleDiagRecRef recRef = (JDSimpleDiagRecRef) jDSimpleDiagValue;

                int subRecID = recRef.getRecId();

                printSpaces4RecDepth(recDepth + 1);
                // The nested record indents two levels deeper. The spaces printed before and after
                // the call stay on the current line, so they add to the next line's indentation. A
                // failure inside also stops this record and is passed upward.
                res = processRecord(subRecID, chId, nodeId, data, recDepth + 2);
                printSpaces4RecDepth(recDepth + 1);
                if (!res) {
                    return res;
                }
            }
        }
        return true;
    }

    /**
     * Prints two spaces per level: depth 1 gives 2 spaces, and its values at depth 2 get 4.
     */
    private void printSpaces4RecDepth(int recDepth) {
        for (int i = 0; i < (recDepth * 2); i++) {
            ps.print(" ");
        }
    }

    /**
     * Writes a complete row with an empty time cell and the DATA_LOST marker in the content cell,
     * so lost packets show up in their place in the table.
     */
    @Override
    public void dataLost() {
        ps.println("<tr>");
        ps.println("<td>");
        ps.println("</td>");
        ps.println("<td>");
        ps.println(diagTable.getNodeName());
        ps.println("</td>");
        ps.println("<td>");
        ps.println(diagTable.getDecoderDesc());
        ps.println("</td>");
        ps.println("<td>");
        ps.println("~~~DATA_LOST~~~");
        ps.println("</td>");
        ps.println("</tr>");

    }

    /**
     * Nothing to release; the stream stays with the caller.
     */
    @Override
    public void close() {

    }

    /**
     * Fixed identifier for this processor.
     */
    @Override
    public String getProcessorName() {
        return ("HTML_REPORT1");
    }
}
