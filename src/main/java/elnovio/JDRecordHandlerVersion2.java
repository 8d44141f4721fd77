/*
 * Checks the version record: only version 2 is accepted, after which a 32-bit little-endian hash
 * is read and logged; any other version or a read failure returns false, which processStream
 * reports as a reason to stop.
 */
package elnovio;

import java.io.InputStream;

import garronix.JDInStreamReader;
import garronix.JDRecordTypes;

import jdbase.JDLogger;

public class JDRecordHandlerVersion2 extends JDRecordHandler2 {

  public static final int STREAM_VERSION=2;
 
   public JDRecordHandlerVersion2(JDObneNorProcessor2 stream)  {
    super(stream,JDRecordTypes.VERSION_RECORD, "VERSION_RECORD");
  
  }
  @Override
  public boolean processRecord(InputStream _in) {
    boolean res=false;
    try {
      int version=_in.read();
      if(version==STREAM_VERSION) {
        long hash=JDInStreamReader.getUI_32_littleEndian(_in);
        res=true; 
        JDLogger.MsgW("Diag Stream Version:"+version+" Hash:0x"+Long.toHexString(hash));
      }
      else {
        res=false;
        JDLogger.MsgW("Invalid diag Stream Version:"+version);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      res=false;
      JDLogger.MsgW("interrupted:"+e.getMessage());
    }
    return res;
  }

}
