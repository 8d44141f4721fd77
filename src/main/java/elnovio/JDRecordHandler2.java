/*
 * Base class for record handlers: each keeps the processor it feeds and the record IDs it answers
 * to, a secondary ID of -1 meaning none, and JDObneNorProcessor2 calls processRecord with the
 * stream placed just after the record header. The channel finder and the log flag are static, so
 * all handlers share them.
 */
package elnovio;

import java.io.InputStream;

import jdbase.JDAssert;
import jdbase.JDBuff;

public abstract class JDRecordHandler2
{
  private static JDChannelFinder chFinder=new JDChannelFinder();
  
  int recordIdPri;
  int recordIdSec;
  String recordName;
  JDObneNorProcessor2 stream;
  
  static boolean logAllRecords=false;
  
  public JDRecordHandler2(JDObneNorProcessor2 stream,int recordId,String recordName) {
    this(stream,recordId,-1,recordName);
  }
  public JDRecordHandler2(JDObneNorProcessor2 stream,int recordIdPri,int recordIdSec,String recordName) {
    this.stream=stream;
    this.recordIdPri=recordIdPri;
    this.recordIdSec=recordIdSec;
    this.recordName=recordName;
  }

  public JDObneNorProcessor2 getStream() {
  
    return stream;
  }

  public int getRecordIdSec() {
  
    return recordIdSec;
  }

  public String getRecordName() {
  
    return recordName;
  }
  
  public  int getRecordId() {
    return recordIdPri;
}
  
  public abstract boolean processRecord(InputStream _in);

  /**
   * Loops because InputStream.read may return fewer bytes than asked, e.g. 10 wanted may arrive as
   * 6 then 4; data lands from the buffer head, the tail follows it, and an early end of stream
   * throws.
   */
  public static void getBuffFromStream(InputStream _in,JDBuff buff,int length) throws Exception {
    int readLength=0;
    JDAssert.REQUIRE(buff.getFreeSize()>=length,"oops: freesize:"+buff.getFreeSize()+" length="+length);
    while(readLength!=length) {
      int res=_in.read(buff.getData(),buff.getHead()+readLength,length - readLength); 
      if(res==-1) throw new Exception("read error");
      readLength+=res;
      buff.setTail(buff.getHead()+readLength);
    }
  }

  public static boolean isLogAllRecords() {
    return logAllRecords;
  }

  public static void setLogAllRecords(boolean _logAllRecords) {
    logAllRecords = _logAllRecords;
  }

  public static JDChannelFinder getChFinder() {
    return chFinder;
  }

 
}
