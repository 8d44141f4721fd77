/*
 * Handles a long data record like the short one but with a five-byte header whose payload size is
 * 16-bit little-endian, so up to 65535 bytes fit the 65536-byte buffer. It does not call
 * checkFoot, so processRecordInStream reads the two footer bytes afterwards.
 */
package elnovio;

import evrania.JDEvraNiaLogSettings;

import java.io.InputStream;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;
import garronix.JDRecordTypes;

import jdbase.JDBuff;

public class JDRecordHandlerLongData2 extends JDRecordHandler2 {
  JDBuff buffHeader = new JDBuff(5);
  JDBuff buffData = new JDBuff(65536);

  public JDRecordHandlerLongData2(
      JDObneNorProcessor2 stream) {
    super(stream, JDRecordTypes.LONG_DATA_RECORD, "LDATA_RECORD");
  }
  @Override
  public boolean processRecord(InputStream _in)
  {
    boolean res=false;
    try {
      buffHeader.clear();
      buffData.clear();
      this.getBuffFromStream(_in, buffHeader,5);
      int nodeIdx=buffHeader.getUI_16_littleEndian_onCurrentPos();
      int chIdx=buffHeader.getUI_8_onCurrentPos();
      int size=buffHeader.getUI_16_littleEndian_onCurrentPos();
      this.getBuffFromStream(_in, buffData,size);
      // Counted only after the payload has been read, so a truncated record leaves the channel
      // table unchanged.
      if(JDEvraNiaLogSettings.logExisitngChannells) {
        JDChannelFinder chF=getChFinder();
        chF.addChannelData(nodeIdx,chIdx);
      }
      // channel 243 carries the node's time information
      if(chIdx==243)
      {
        JDCurrentTime ct=this.stream.getTimeHolder4Channel(nodeIdx);
        if(getStream().getTimeZoneOfArchive()!=null) {
          ct.processTime(buffData,getStream().getTimeZoneOfArchive());
        }
        else ct.processTime(buffData);
        res=true;
      }
      else
      {
        JDIChannellDataProcessor dataProcessor=stream.getProcessor4(nodeIdx, chIdx);
        if(dataProcessor!=null) {
          JDCurrentTime ct=this.stream.getTimeHolder4Channel(nodeIdx);
          res=dataProcessor.process(nodeIdx,chIdx,buffData,ct);
        }
        else res=true;
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return res;
  }
}
