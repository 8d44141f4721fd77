/*
 * Handles a short data record: a four-byte header with a 16-bit little-endian node, an 8-bit
 * channel and an 8-bit payload size, then the payload and a footer checked through checkFoot.
 * Channel 243 updates the node's time holder; other channels go to their registered processor with
 * that time, and payloads without one are accepted and dropped.
 */
package elnovio;

import evrania.JDEvraNiaLogSettings;

import java.io.InputStream;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;
import garronix.JDRecordTypes;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDRecordHandlerData2 extends JDRecordHandler2 {
  JDBuff buffHeader = new JDBuff(4);
  JDBuff buffData = new JDBuff(256);

  public JDRecordHandlerData2(
      JDObneNorProcessor2 stream) {
    super(stream, JDRecordTypes.DATA_RECORD, "DATA_RECORD");
  }
  @Override
  public boolean processRecord(InputStream _in)
  {
    boolean res=false;
    try {
      // Both buffers start empty each time; 255, the largest 8-bit size, fits the 256-byte data
      // buffer.
      buffData.clear();
      buffHeader.clear();
      this.getBuffFromStream(_in, buffHeader,4);
      int nodeIdx=buffHeader.getUI_16_littleEndian_onCurrentPos();
      int chIdx=buffHeader.getUI_8_onCurrentPos();
      int size=buffHeader.getUI_8_onCurrentPos();
      // A zero size is only logged; the payload read takes nothing and the footer must then equal
      // 5.
      if(size==0) 
        JDLogger.MsgW("EMPTY CH_DATA_RECORD  node:"+nodeIdx+" ch:"+chIdx+" size:"+size);
      if(JDEvraNiaLogSettings.logExisitngChannells) {
        JDChannelFinder chF=getChFinder();
        chF.addChannelData(nodeIdx,chIdx);
      }
      
      this.getBuffFromStream(_in, buffData,size);
      // A false result here has also set the fail flag, so processRecordInStream throws
      // JDDiagStreamException.
      if(stream.checkFoot(size+5,_in) ==false) return false;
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
      res=false;
    }
    return res;
  }
}
