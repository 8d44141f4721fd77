/*
 * Reads an archive stream one record per processStream call: a three-byte header (overv, crc,
 * recordId) is checked by requiring recordId XOR overv to equal crc, then the body goes to the
 * JDRecordHandler2 registered for recordId in a 256-slot table. Data handlers call back into
 * checkFoot, getTimeHolder4Channel and getProcessor4, so processors from addProcessor must be
 * registered before reading starts. A failed header starts speculativeForwardReading, which slides
 * byte by byte to the next plausible header; if none turns up, the stream moves to the next
 * sequence and dataLost resets every processor and time holder.
 */
package elnovio;

import calritix.JDArchiveInputStream2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garronix.JDCurrentTime;
import garronix.JDDiagStreamException;
import garronix.JDIChannellDataProcessor;
import garronix.JDRecordHandler;
import garronix.JDRecordTypes;

import jdbase.JDAssert;
import jdbase.JDBuff;
import jdbase.JDLinkedList;
import jdbase.JDLogger;

import jdloginmanager.JDAppInfo;

public class JDObneNorProcessor2 
{
  /**
   * Static and public, so one setting covers every instance; when false, both recovery methods
   * return false and processStream reports that reading should stop.
   */
  public static boolean allowRecoverableDataLost=true;
  
  private static final int MAX_HANDLER_ID=256;
  private static final int MAX_RECOVERABLE_DATA_LOST=150;

  String timeZoneOfArchive;
  /**
   * Indexed by record ID 0 to 255 and filled in the constructor; an empty slot makes
   * processRecordInStream log an unknown ID and return false.
   */
  JDRecordHandler2 handlers[];
  Map<Integer,JDCurrentTime> timeHolders;
  int processedRecords;
  private JDLinkedList<JDBuff> freeBuffs;
  private JDLinkedList<JDBuff> freeBuffsLong;
  
  private int recoverableDataLost;
  private int lastProcessedRecordId;
  /**
   * processRecordInStream sets checkFootFlag before each handler; a handler that calls checkFoot
   * clears it and, on a bad footer, sets chcekFootFailFlag, which the dispatcher turns into a
   * JDDiagStreamException.
   */
  boolean checkFootFlag;
  boolean chcekFootFailFlag;
  
  Map<Integer,Map<Integer,JDIChannellDataProcessor>> processors;
  List<JDIChannellDataProcessor> linkedListProcs =new LinkedList<JDIChannellDataProcessor>(); 

  public JDObneNorProcessor2()
  {
    lastProcessedRecordId=-1;
    timeHolders =new HashMap<Integer, JDCurrentTime>();
    processors=new HashMap<Integer, Map<Integer,JDIChannellDataProcessor>>();
    freeBuffs=new JDLinkedList(20);
    for(int i=0;i<20;i++) freeBuffs.put(new JDBuff(256));
    freeBuffsLong=new JDLinkedList(20);
    for(int i=0;i<20;i++) freeBuffsLong.put(new JDBuff(65536));
    handlers=new JDRecordHandler2[MAX_HANDLER_ID];
    for(int i=0;i<handlers.length;i++) handlers[i]=null;
    addRecordHandler(new JDRecordHandlerVersion2(this));
    addRecordHandler(new JDRecordHandlerNodeStatus2(this));
    addRecordHandler(new JDRecordHandlerChannelStatus2(this));
    addRecordHandler(new JDRecordHandlerLongData2(this));
    addRecordHandler(new JDRecordHandlerData2(this));
    addRecordHandler(new JDRecordHandlerInvalidData2(this));
  }
  
  /**
   * Registers the handler under its primary ID and, unless it is -1, under its secondary ID as
   * well; a slot already taken goes to JDAssert.FAIL.
   */
  private void  addRecordHandler(JDRecordHandler2 _handler) { 
    if(handlers[_handler.getRecordId()]==null) handlers[_handler.getRecordId()]=_handler;
    else JDAssert.FAIL("registered handler");
    int secId=_handler.getRecordIdSec();
    if(secId!=-1) {
      if(handlers[secId]==null) handlers[secId]=_handler;
      else JDAssert.FAIL("registered handler");    
    }
  }
  
  /**
   * Returns whether reading should go on: false at the end of the archive, after an unknown ID or
   * a failed handler, when recovery is not allowed, and when an exception reaches the outer catch,
   * where run is still false.
   */
  public boolean processStream(JDArchiveInputStream2 _in)
  {
    boolean run=false;
    try {
      int overv=_in.read();
      int crc=_in.read();
      int recordId=_in.read();
      // Only in the last sequence, three zero bytes mark the end; so do three times 0xffffffff,
      // which as an int is -1, the value read() returns once no data is left.
      if(_in.isLastSequenceInArch()) {
        if(overv==0 && crc==0 && recordId==0) {
          System.out.println("end of archive");
          return false;
        }
        if(overv==0xffffffff && crc==0xffffffff && recordId==0xffffffff) {
          System.out.println("end of archive");
          return false;
        }
      }
      boolean ignoreOverv=true;
      if((overv!=1)&&(!ignoreOverv)) {
        JDLogger.MsgE("ovr != 1, ovr="+overv);
        
        // extended diagnostics only for the privileged licence level
        if(JDAppInfo.getLic().getPrivLev()==43211234) {
          JDLogger.MsgE("recID:"+recordId+" crc:"+crc);
          JDLogger.MsgE(_in.getPositionInfoAsString());
          JDLogger.MsgE(_in.get100BPrevCurrentPositionAsString());
          JDLogger.MsgE(_in.get100BFromCurrentPositionAsString());
          int nullCounter=_in.check4NullFromCurrentPosition(100,512);
          JDLogger.MsgE("0block found count:"+nullCounter);
          JDLogger.MsgE("last valid record ID:"+lastProcessedRecordId);
        }
        
        
        
        recordId=speculativeForwardReading(_in, _in.getBytesForReadingInCluster(),true);
        if(recordId!=-1) {
          try {
            run=this.processRecordInStream(_in, recordId);
          }
          catch(JDDiagStreamException ee) {
            JDLogger.MsgE("Invalid record length in stream!!!");
            run=this.processRecoverableDataLossInDatagram(_in);
          }        
        }
        else run=this.processRecoverableDataLossInStream(_in);
      }
      else if((recordId^overv)==crc)  {
          try {
            run=this.processRecordInStream(_in, recordId);
          }
          catch(JDDiagStreamException ee) {
                JDLogger.MsgE("Invalid record length in stream!!!");
                run=this.processRecoverableDataLossInDatagram(_in);
          }
          lastProcessedRecordId=recordId;
      }
      else
      {
        JDLogger.MsgE("datagram crc check failed");
        
        if(JDAppInfo.getLic().getPrivLev()==43211234)
        {
          JDLogger.MsgE("recID:"+recordId+" crc:"+crc);
          JDLogger.MsgE(_in.getPositionInfoAsString());
          JDLogger.MsgE(_in.get100BFromCurrentPositionAsString());
        }

        // The scan starts after the three header bytes just read and covers at most the count
        // getBytesForReadingInCluster returns.
        recordId=speculativeForwardReading(_in, _in.getBytesForReadingInCluster(),true);
        if(recordId!=-1) {
          try {
            run=this.processRecordInStream(_in, recordId);
          }
          catch(JDDiagStreamException ee) {
            JDLogger.MsgE("Invalid record length in stream!!!");
            run=this.processRecoverableDataLossInDatagram(_in);
          }
        }
        else run=this.processRecoverableDataLossInStream(_in);
      }
    }
    catch (Exception e) {
      JDLogger.MsgE("Diag stream exception:"+e.getMessage());
    }
    return run;
  }
  
  public boolean processRecoverableDataLossInDatagram(JDArchiveInputStream2 _in) throws Exception
  {
    this.dataLost();
    if(allowRecoverableDataLost) {
      if((recoverableDataLost<MAX_RECOVERABLE_DATA_LOST)||(allowRecoverableDataLost));
      {
        if(_in.isLastSequenceInArch()==false) {
        }
        return true;
      }
    }
    return false;
  }
  
  /**
   * When recovery is allowed, counts the loss, logs the position, moves to the next sequence and,
   * unless that one is the last, resets processors and time holders; otherwise the stream is left
   * as is and false comes back.
   */
  public boolean processRecoverableDataLossInStream(JDArchiveInputStream2 _in) throws Exception
  {
    if(allowRecoverableDataLost) {
      if((recoverableDataLost<MAX_RECOVERABLE_DATA_LOST)||(allowRecoverableDataLost));
      {
        recoverableDataLost++;
        JDLogger.MsgE("Recoverable data loss detected:"+recoverableDataLost);
        JDLogger.MsgE("Recoverable data loss detected:"+_in.getPositionInfoAsString());
        _in.goToNextSequence();
        if(_in.isLastSequenceInArch()==false) {
          this.dataLost();
        }
        return true;
      }
    }
    return false;
}
  
  public boolean processRecordInStream(JDArchiveInputStream2 _in,int recordId) throws Exception
  {
    checkFootFlag=true;
    chcekFootFailFlag=false;
    boolean run=false;
    if(recordId==-1) JDLogger.MsgE("Diag stream closed by foreign side");
    else
    {
      // Records with this ID are skipped by jumping to the next sequence, before the handler table
      // is consulted.
      if(recordId==JDRecordTypes.INVALID_DATA_RECORD) {
        if(JDRecordHandler.isLogAllRecords()) JDLogger.MsgI("processing record: INVALID_DATA (255) => goToNextSequence");
        _in.goToNextSequence();
        run=true;
      }
      else if(handlers[recordId]!=null) {
        if(JDRecordHandler.isLogAllRecords())  JDLogger.MsgI("processing record:"+handlers[recordId].getRecordName());
        run=handlers[recordId].processRecord(_in);
        // Still set means the handler never checked its footer, so the two footer bytes are read
        // and discarded here to reach the next header; end of stream turns the result to false.
        if(checkFootFlag)
        { 
          if(run) {
            int foot1=_in.read();
            int foot2=_in.read();
            if((foot1==-1)||(foot2==-1)) run=false;
          }
        }
        else if(chcekFootFailFlag) {
          throw new JDDiagStreamException(1);
        }
        processedRecords++;
      } 
      else {
        JDLogger.MsgE("Unknown record Id:"+recordId);
        run=false;
      }
    }
    return run;
  }
 
  public int getProcessedRecords() {
    return processedRecords;
  }
  
  public JDIChannellDataProcessor getProcessor4(int nodeId,int chId) {
    Map<Integer,JDIChannellDataProcessor> processors4Node=processors.get(nodeId);
    JDIChannellDataProcessor chprocessor=null;
    if(processors4Node!=null) {
      chprocessor=processors4Node.get(chId);
    }
    return chprocessor;
  }
  
  /**
   * Tells every registered processor that data went missing and sets every node's time holder back
   * to zero through reset2Zero.
   */
  protected void  dataLost() {
    Set<Integer> nodeIds=processors.keySet();
    for(Integer nodeId:nodeIds)
    {
      Map<Integer,JDIChannellDataProcessor> channelProcs=processors.get(nodeId);
      Set<Integer> chIds=channelProcs.keySet();
      for(Integer chId:chIds) {
        JDIChannellDataProcessor p=channelProcs.get(chId);
        p.dataLost();
      }
    }
    
    Collection<JDCurrentTime> ct=timeHolders.values();
    for (JDCurrentTime timeHolder : ct) {
      timeHolder.reset2Zero();
    }
  }
  
  public void addProcessor(int nodeId,int chId, JDIChannellDataProcessor chprocessor) {
    Map<Integer,JDIChannellDataProcessor> processors4Node=processors.get(nodeId);
    if(processors4Node==null) {
      processors4Node=new HashMap<Integer,JDIChannellDataProcessor>();
    }
    processors.put(nodeId, processors4Node);
    processors4Node.put(chId,chprocessor);
    linkedListProcs.add(chprocessor);
  }
  
  /**
   * Keyed by node only, so all channels of a node share one time holder, created on first request.
   */
  public JDCurrentTime getTimeHolder4Channel(int node) {
    JDCurrentTime t= timeHolders.get(node);
    if(t==null) {
      t=new JDCurrentTime(node);
      timeHolders.put(node,t);
    }
    return t;
  }

  // scans forward byte by byte for a valid record header (overv==1 and recordId^overv==crc)
  private int speculativeForwardReading(JDArchiveInputStream2 _in,int count4ForwardReading,boolean logData)
  {
    if(logData)JDLogger.MsgI("Speculative forward reading ---->");
    int res=-1;
    try {
      int overv=_in.read();
      int crc=_in.read();
      int recordId=_in.read();
      if(((recordId^overv)==crc)&&(overv==1))
      {
        if(logData)JDLogger.MsgI("Speculative forward reading: position found. Next recID:"+recordId);
        return recordId;
      }
      else
      {
        // Slides the three-byte window by one byte per pass; with the first three reads, at most
        // count4ForwardReading bytes are consumed, and on success the stream sits just after the
        // header found.
        for(int i=3;i<count4ForwardReading;i++)
        {
          overv=crc;
          crc=recordId;
          recordId=_in.read();
          if(((recordId^overv)==crc)&&(overv==1))
          {
            if(logData)JDLogger.MsgI("Speculative forward reading: position found. Next recID:"+recordId+". Skipped B count: "+(i-3)+".");
            return recordId;
          }
        }
      }
    }
    catch (Exception e) {
      JDAssert.FAIL(e.getMessage());
    }
    if(logData)JDLogger.MsgI("Speculative forward reading end. Position in stream unknown!!! Skipped B count: "+count4ForwardReading);
    return res;
  }
  
  /**
   * Reads the two footer bytes as one 16-bit value and compares it with the length the caller
   * expects, e.g. a data record with a 20-byte payload passes 25. Clearing checkFootFlag keeps
   * processRecordInStream from reading the footer again; a mismatch, end of stream or IOException
   * sets chcekFootFailFlag.
   */
  public boolean checkFoot(int length,InputStream _in) {
    checkFootFlag=false;
    boolean res=false;
    try {
        int foot1=_in.read();
        int foot2=_in.read();
        if((foot1!=-1)&&(foot2!=-1)) {
          int pcktLength=JDBuff.getUI16FromInt(foot1, foot2);
          if(pcktLength==length) res=true;
          else JDLogger.MsgE("invalid pckt length:"+pcktLength+"!="+length);
        }
        else res=false;
    }
    catch(IOException ex) {
      res=false;
    }
    if(res==false) {
      chcekFootFailFlag=true;
    }
    return res;
  }

  public List<JDIChannellDataProcessor> getProcs() {
    return linkedListProcs;
  }
  
  public String getTimeZoneOfArchive() {
    return timeZoneOfArchive;
  }


  public void setTimeZoneOfArchive(String timeZoneOfArchive) {
    this.timeZoneOfArchive = timeZoneOfArchive;
  }
  
}
