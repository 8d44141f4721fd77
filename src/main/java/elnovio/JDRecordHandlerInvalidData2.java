/*
 * Skips an invalid data record by reading a 16-bit little-endian length and passing it to
 * skipNBytes, which throws if the stream ends first, so the result is then false.
 */
package elnovio;

import java.io.InputStream;

import garronix.JDRecordTypes;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDRecordHandlerInvalidData2 extends JDRecordHandler2 {
  JDBuff buffHeader = new JDBuff(2);

  public JDRecordHandlerInvalidData2(
      JDObneNorProcessor2 stream) {
    super(stream, JDRecordTypes.INVALID_DATA_RECORD, "INVALID_DATA_RECORD");
  }
  @Override
  public boolean processRecord(InputStream _in)
  {
    boolean res=false;
    try {
      buffHeader.clear();
      this.getBuffFromStream(_in, buffHeader, 2);
      int size=buffHeader.getUI_16_littleEndian_onCurrentPos();
      JDLogger.MsgW("INVALID_DATA_RECORD size:"+size);
      _in.skipNBytes(size);
      res=true;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return res;
  }
}
