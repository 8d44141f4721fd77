/*
 * Renders binary channel data as indented text on a PrintStream, using a diagnostic table to
 * interpret each record. process writes a header with time, node, channel and table name, then
 * repeatedly reads a one-byte record id and passes it to processRecord. processRecord looks up the
 * record description and decodes each declared value from the buffer's current position in
 * declaration order. Nested record references recurse with deeper indentation, and an unknown
 * record id ends decoding of the rest of the buffer. The buffer cursor is the only state carried
 * between calls, so each read must match the declared layout byte for byte.
 */
package processors;

import java.io.PrintStream;
import java.util.List;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;

import jdbase.JDBuff;
import jdbase.JDLogger;
import jdbase.JDTimeDate;

import welsavel.JDRealDiagTable;
import welsavel.JDRecObject;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagEnumValue;
import welsavel.JDSimpleDiagNumber;
import welsavel.JDSimpleDiagRecRef;
import welsavel.JDSimpleDiagValue;

public class JDJazzChProcessor2Txt implements JDIChannellDataProcessor{
    /**
     * Looked up per record id, keyed by node and channel; its name also appears in the header.
     */
    JDRealDiagTable diagTable;
    PrintStream ps;

    public JDJazzChProcessor2Txt(JDRealDiagTable diagTable, PrintStream ps) {
        this.diagTable = diagTable;
        this.ps = ps;
    }

    @Override
    public boolean process(int nodeId,int chId, JDBuff data,JDCurrentTime time) {
        // Rewinds the cursor so decoding starts at the first byte; every later read in
        // processRecord advances this same position.
        data.resetCurrentPosition();

        // An empty buffer prints nothing, not even the header, and still reports success.
        if(data.getLength() == 0) {
            return true;
        }
        String timeString = JDTimeDate.getDateString(time.getTimeInMillis());

        ps.println("--[DATA]-------------------------------------------------------------");
        ps.println("  Time:" + timeString);   
        ps.println("  Node:" + nodeId + " chId:" + chId + " name:" + diagTable.getName());
        ps.println("--[RECORDS]----------------------------------------------------------");
        // Decoding continues until the cursor reaches the tail or a record fails, since after a
        // failure the remaining byte layout is unknown.
        boolean notDone = true;
        while(notDone) {

            // Each top-level record begins with a one-byte id, consumed here before its fields are
            // decoded.
            int recID = data.getUI_8_onCurrentPos();
            boolean processedSuccesfully = processRecord(recID, chId, nodeId, data, 1);
            if(data.getCurrentPosition() == data.getTail())
                notDone = false;

            if(!processedSuccesfully)
                notDone = false;
        }
        ps.println("---------------------------------------------------------------------");

        return true;
    }
    
    
    /**
     * Prints the record name at recDepth indentation, then decodes its values in declaration order
     * from data. Returns false for an unknown id at any nesting depth, and that false propagates
     * up to process.
     */
    public boolean processRecord(int recID,int chId, int nodeId, JDBuff data, int recDepth) {
        boolean res = false;
        JDRecObject jddo = (JDRecObject)diagTable.getDiagObject4RecId(nodeId, chId, recID);
        if(jddo==null){
            JDLogger.MsgE("unknown recId in stream node:"+nodeId+" chID:"+chId+" recId:"+recID);
            printSpaces4RecDepth(recDepth);
            ps.println("unknown recId in stream node:" + nodeId + " chID:" + chId + " recId:" + recID);
            return false;
        }
        
        printSpaces4RecDepth(recDepth);
        ps.println("REC:"+jddo.getObjName());
        
        List<JDSimpleDiagValue> values = jddo.getValues();
        for (JDSimpleDiagValue jDSimpleDiagValue : values) {
         
            if(jDSimpleDiagValue instanceof JDSimpleDiagEnum){
                JDSimpleDiagEnum en = (JDSimpleDiagEnum)jDSimpleDiagValue;
                // An enum field occupies one byte. Every entry whose stream id matches prints its
                // name, so duplicate ids would print several names on one line.
                int enValue = data.getUI_8_onCurrentPos();
                List<JDSimpleDiagEnumValue> vals = en.getValues();
                
                printSpaces4RecDepth(recDepth + 1);
                ps.print(en.getValueName());
                
                boolean processed = false;
                for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : vals) {
                    if(jDSimpleDiagEnumValue.getIdInAppStream() == enValue){
                        ps.println(":" + jDSimpleDiagEnumValue.getValueName());
                        processed = true;
                    }
                }
                // No match leaves the field name printed without a colon, followed by the raw byte
                // value.
                if(!processed){
                    ps.println("unknown enum value:" + enValue);
                }
                
            }
            else if(jDSimpleDiagValue instanceof JDSimpleDiagNumber){
                JDSimpleDiagNumber nmbrDesc = (JDSimpleDiagNumber)jDSimpleDiagValue;
                // Sizes 1, 2 and 4 decode as little-endian integers. Any other size prints each
                // byte as hex; for example, size 3 with bytes 1, 2 and 255 prints 0x1,0x2,0xff.
                int size = nmbrDesc.getSize();
                long value = 0;
                printSpaces4RecDepth(recDepth + 1);
                ps.print(nmbrDesc.getValueName() + ":");
                if(nmbrDesc.isUnsigned()){
                    switch(size){
                        case 1:
                            value = data.getUI_8_onCurrentPos();
                            ps.println( value );
                            break;
                        case 2:
                            value = data.getUI_16_littleEndian_onCurrentPos();
                            ps.println( value );
                            break;
                        case 4:
                            value = data.getUI_32_littleEndian_onCurrentPos();
                            ps.println( value );
                            break;
                            
                        default:
                            // just take byte by byte
                            for (int i =0;i < size;i++) {
                                value = data.getUI_8_onCurrentPos();
                                ps.print("0x" + Long.toHexString(value));
                                if(i != size-1)
                                    ps.print(",");
                            }
                            ps.println();
                            break;
                    }
                }
                else {
                    // The signed branch differs only for sizes 1, 2 and 4; other sizes print
                    // unsigned hex bytes exactly as in the unsigned branch.
                    switch(size){
                        case 1:
                            value = data.getSI_8_onCurrentPos();
                            ps.println( value );
                            break;
                        case 2:
                            value = data.getSI_16_littleEndian_onCurrentPos();
                            ps.println( value );
                            break;
                        case 4:
                            value = data.getSI_32_littleEndian_onCurrentPos();
                            ps.println(  value );
                            break;
                        default:
                            // just take byte by byte
                            for (int i =0;i < size;i++) {
                                value = data.getUI_8_onCurrentPos();
                                ps.print("0x" + Long.toHexString(value));
                                if(i != size-1)
                                    ps.print(",");
                            }
                            ps.println();
                            break;
                    }
                }
            }
            else if(jDSimpleDiagValue instanceof JDSimpleDiagRecRef){
                JDSimpleDiagRecRef recRef = (JDSimpleDiagRecRef)jDSimpleDiagValue;
                // The sub-record id comes from the description rather than the stream, so no id
                // byte is read. Its contents are indented two levels deeper than the enclosing
                // fields.
                int subRecID = recRef.getRecId();
                printSpaces4RecDepth(recDepth + 1);
                ps.println("--[SubRecord]------------");
                res = processRecord(subRecID,chId, nodeId, data, recDepth + 2);
                printSpaces4RecDepth(recDepth + 1);
                ps.println("-------------------------");
                // Stops reading this record's remaining fields once a nested record fails.
                if(!res)
                    return res;
            }
           
        }
        
        
        return true;
    }
    
    /**
     * Two spaces per depth level: a top-level record at depth 1 gets two spaces, its fields four,
     * and a sub-record at depth 3 gets six.
     */
    private void printSpaces4RecDepth(int recDepth) {
        for (int i = 0; i < recDepth * 2 ; i++) {
            ps.print(" ");
        }
    }
    
    @Override
    public void dataLost() {
        // Marks a gap in the text output where data was dropped.
        ps.println("!!!--[DATA_LOST]--!!!");
    }

    @Override
    public void close() {
    }

    @Override
    public String getProcessorName() {
        // Fixed identifier reported for this processor.
        return "HTML_TXT";
    }
}
