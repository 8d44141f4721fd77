/*
 * Consumes the four-byte body of a channel status record, a 16-bit little-endian value and two
 * 8-bit ones, without passing them on; it returns false only if the bytes cannot be read, and
 * processRecordInStream then reads the footer.
 */
package elnovio;

import java.io.InputStream;

import garronix.JDRecordTypes;

import jdbase.JDBuff;

public class JDRecordHandlerChannelStatus2 extends JDRecordHandler2 {
  JDBuff buffHeader = new JDBuff(0x26);

  public JDRecordHandlerChannelStatus2(
      JDObneNorProcessor2 stream) {
    super(stream, JDRecordTypes.CHANNEL_STATUS_RECORD, "CHANNEL_STATUS");
  }
  @Override
  public boolean processRecord(InputStream _in)
  {
    boolean res=false;
    try {
      buffHeader.resetCurrentPosition();
      this.getBuffFromStream(_in, buffHeader,4);
      int nodeIdx=buffHeader.getUI_16_littleEndian_onCurrentPos();
      nodeIdx=buffHeader.getUI_8_onCurrentPos();
      nodeIdx=buffHeader.getUI_8_onCurrentPos();
      res=true;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return res;
  }
}
