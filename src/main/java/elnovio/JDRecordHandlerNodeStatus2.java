/*
 * Consumes the three-byte body of a node status record, a 16-bit little-endian value and an 8-bit
 * one, without passing them on; processRecordInStream then reads the footer.
 */
package elnovio;

import java.io.InputStream;

import garronix.JDRecordTypes;

import jdbase.JDBuff;

public class JDRecordHandlerNodeStatus2 extends JDRecordHandler2 {
  JDBuff buffHeader = new JDBuff(0x26);

  public JDRecordHandlerNodeStatus2(
      JDObneNorProcessor2 stream) {
    super(stream, JDRecordTypes.NODE_STATUS_RECORD, "NODE_STATUS");
  }
  @Override
  public boolean processRecord(InputStream _in)
  {
    boolean res=false;
    try {
      buffHeader.clear();
      this.getBuffFromStream(_in, buffHeader, 3);
      int nodeIdx=buffHeader.getUI_16_littleEndian_onCurrentPos();
      nodeIdx=buffHeader.getUI_8_onCurrentPos();
      res=true;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return res;
  }
}
