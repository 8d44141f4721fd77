/*
 * Hands out numeric ids for decoder files and registers each new decoder as a channel in a shared
 * JDRealDiagTable. addDecoder parses a decoder file only the first time its path is seen; later
 * calls with the same path string return the cached id.
 */
package dorrator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jdbase.JDFilePath;
import jdbase.JDLogger;

import welsavel.JDRealDiagTable;
import welsavel.JDSimpleChannellDescriptor;
import welsavel.JDWelsaVel;

import taldavel.JDDecodeCppTxtDecoderFromFile;

public class JDAvailableDecodersTable {
    /**
     * Last id issued; it starts at 0, so the first decoder gets id 1.
     */
    private int lastDecoder;
    /**
     * Keyed by the path string exactly as given, so two different spellings of one file get two
     * ids.
     */
    private Map<String, Integer> decoderIds=new HashMap<>();
    private JDRealDiagTable diagTable;

    public JDAvailableDecodersTable(JDRealDiagTable diagTable) {
        this.diagTable=diagTable;
    }

    public int addDecoder(String decoderName){
        //TODO: check decoderName is realy exists
        Integer decoderId = decoderIds.get(decoderName);
        if (decoderId==null){
            // The counter moves before parsing, so if the parse or the registration throws, the
            // retry of that decoder gets the next number.
            lastDecoder++;
            JDLogger.MsgI("adding decoder:"+decoderName+" as id="+lastDecoder);
            JDSimpleChannellDescriptor jdSimpleChannellDescriptor = new JDSimpleChannellDescriptor();
            // Channel id and node id are set to the same value, which is why main passes the
            // returned id for both.
            jdSimpleChannellDescriptor.setChannellId(lastDecoder);
            jdSimpleChannellDescriptor.setNodeId(lastDecoder);
            // fake nodeDESC
            File f = new File(decoderName);
            String name = f.getName();
            String pathWithoutDotExt = JDFilePath.getPathWithoutDotExt(name);
            jdSimpleChannellDescriptor.setNodeDesc(pathWithoutDotExt);
            jdSimpleChannellDescriptor.setDecoderType("JAZZ");
            // The path is stored only once its channel is added, so a decoder that fails to parse
            // is tried again on its next use.
            JDWelsaVel decoder=JDDecodeCppTxtDecoderFromFile.decodeCppFileDecoder(decoderName,false);
            diagTable.addChannell(jdSimpleChannellDescriptor,decoder);
            decoderIds.put(decoderName,lastDecoder);
            return lastDecoder;
        }else{
            //decoder found
           return decoderId.intValue();
        }

    }

}
