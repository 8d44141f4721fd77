/*
 * Decodes a channel's binary buffer record by record and prints what it finds to standard output.
 * Each record starts with a one-byte id, which the diag table resolves for the given node and
 * channel. The record's value descriptions then say how many bytes follow and how to read them:
 * one byte for an enum, or 1, 2 or 4 bytes for a number, read little endian as signed or unsigned.
 * Decoding stops when the read position reaches the buffer tail, and it fails on an unknown id.
 * dataLost prints a marker, and close does nothing.
 */
package processors;

import java.util.List;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;

import jdbase.JDAssert;
import jdbase.JDBuff;
import jdbase.JDLogger;

import welsavel.JDRealDiagTable;
import welsavel.JDRecObject;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagEnumValue;
import welsavel.JDSimpleDiagNumber;
import welsavel.JDSimpleDiagValue;

public class JDJazzChProcessor implements JDIChannellDataProcessor{
    /**
     * Maps node, channel and record id to the description that drives decoding.
     */
    JDRealDiagTable diagTable;

    public JDJazzChProcessor(JDRealDiagTable diagTable) {
        this.diagTable = diagTable;
    }

    @Override
    public boolean process(int nodeId, int chId,JDBuff data,JDCurrentTime time ) {

        // Decoding starts at the beginning of the buffer, whatever was read from it before.
        data.resetCurrentPosition();

        if(data.getLength()==0){
            return true;  // empty data is processed
        }
        System.out.println("processing REC node:" + nodeId + " chId:"+ chId);
        
        boolean notDone = true;
        while(notDone){

            // The first byte of each record is its id, and the record's values follow directly
            // after it.
            int recID = data.getUI_8_onCurrentPos();
            JDRecObject jddo = null;
                jddo = (JDRecObject) diagTable.getDiagObject4RecId(nodeId,chId,recID);
            // Without a description the length of the rest of the buffer is unknown, so the whole
            // call fails. Records before this one have already been printed.
            if(jddo==null){
                JDLogger.MsgE("unknown recId in stream node:" + nodeId + " chID:"+ chId + " recId:" + recID);
                return false;
            }

            System.out.println("REC:"+jddo.getObjName());

            List<JDSimpleDiagValue> values = jddo.getValues();
            // Values that are neither enums nor numbers are passed over without reading any bytes.
            for (JDSimpleDiagValue jDSimpleDiagValue : values) {
                if(jDSimpleDiagValue instanceof JDSimpleDiagEnum){
                    JDSimpleDiagEnum en = (JDSimpleDiagEnum) jDSimpleDiagValue;
                    // The enum byte is read before the name lookup, so the position moves on even
                    // if no value matches. A non-matching value prints no value name.
                    int enValue = data.getUI_8_onCurrentPos();
                    List<JDSimpleDiagEnumValue> vals = en.getValues();
                    System.out.print("Enum:"+en.getValueName());
                    
                    for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : vals) {
                        if(jDSimpleDiagEnumValue.getIdInAppStream()==enValue){
                            System.out.println(" value:"+jDSimpleDiagEnumValue.getValueName());
                        }
                    }
                }else if(jDSimpleDiagValue instanceof JDSimpleDiagNumber){
                    JDSimpleDiagNumber nmbrDesc=(JDSimpleDiagNumber) jDSimpleDiagValue;
                    int size = nmbrDesc.getSize();
                    long value=0;
                    // Multi-byte values are little endian. For example, the unsigned 2-byte
                    // sequence 0x34 0x12 reads as 0x1234, which is 4660.
                    if(nmbrDesc.isUnsigned()){
                        switch(size){
                            case 1:
                                value = data.getUI_8_onCurrentPos();
                                break;
                            case 2:
                                value = data.getUI_16_littleEndian_onCurrentPos();
                                break;
                            case 4:
                                value = data.getUI_32_littleEndian_onCurrentPos();
                                break;
                            default:
                                // Any other size goes to JDAssert.FAIL. No bytes are read here, so
                                // value stays 0.
                                JDAssert.FAIL("unknow size");
                                break;
                        }
                    }else{
                        switch(size){
                            case 1:
                                value = data.getSI_8_onCurrentPos();
                                break;
                            case 2:
                                value = data.getSI_16_littleEndian_onCurrentPos();
                                break;
                            case 4:
                                value = data.getSI_32_littleEndian_onCurrentPos();
                                break;
                            // As in the unsigned branch, any other size reads no bytes.
                            default:
                                JDAssert.FAIL("unknow size");
                                break;
                        }
                    }
                    System.out.println("Nmbr:"+nmbrDesc.getValueName()+":"+value);
                }
            }

            // The end is checked after each record, so a record with no values ends the loop too.
            if(data.getCurrentPosition()==data.getTail()){
                notDone = false;
                System.out.println("processing end");
            }
        }
        // Reached only after the loop has consumed the buffer up to its tail.
        return true;
    }
    @Override
    public void dataLost() {
        System.out.println("!!!--[DATA_LOST]--!!!");
    }

    @Override
    public void close(){
    }
    
    @Override
    public String getProcessorName( ) {
        return "JAZZ";
    }
}
