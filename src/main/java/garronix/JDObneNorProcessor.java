/*
 * Parses an archive stream record by record: each record starts with a three-byte header (overv
 * byte, check byte, record id) and is dispatched to the handler registered for that id. The
 * handlers, created in the constructor with this processor as owner, call back for per-node time
 * holders, channel processors and footer checks. Header errors and handler exceptions go to the
 * problem log. They are recovered by either continuing in the current datagram or jumping to the
 * next sequence, and each recovery resets all channel processors and time holders through
 * dataLost. processStream is called repeatedly and returns false when parsing should stop.
 */
package garronix;

import evrania.JDEvraNiaLogSettings;

import obnenor.JDArchiveInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jdbase.JDAssert;
import jdbase.JDBuff;
import jdbase.JDLinkedList;
import jdbase.JDLogger;

public class JDObneNorProcessor
{
   /**
    * Static, so it is shared by every processor; when false, any recoverable loss ends processing.
    */
   public static boolean allowRecoverableDataLost = true;

   private final static int MAX_HANDLER_ID = 256;
   private final static int MAX_RECOVERABLE_DATA_LOST = 150;
   
   /**
    * Indexed by record id; one handler may occupy two slots, its primary and its secondary id.
    */
   JDRecordHandler[] handlers;
   Map<Integer/*NodeAdress*/, JDCurrentTime> timeHolders;
   
   int processedRecords;

   /**
    * Pre-allocated pools of 20 buffers each, 256 and 65536 bytes in size.
    */
   private JDLinkedList<JDBuff> freeBuffs;
   private JDLinkedList<JDBuff> freeBuffsLong;

   private int  recoverableDataLost;
   /**
    * Record id of the last header that passed the check with a non-zero overv.
    */
   private int lastProcessedRecordId = -1;
   
	boolean  checkFootFlag; //true, pokud se kontroluje konec zprávy (na každém parsru kontroluje jinak)
   boolean  chcekFootFailFlag; // true, pokud kontrola konce zprávy selhala, false default
   private int netId;
   
   private Map<Integer/*node id*/, Map<Integer /*channell id*/, JDIChannellDataProcessor>> processors ;
   private JDObneNorProblemLog prLog;

	String  timeZoneOfArchive;
   
   public JDObneNorProcessor(JDObneNorProblemLog prLog, int netId)
   {
      this();
      this.prLog= prLog;
      this.netId = netId;
   }
   
   public JDObneNorProcessor()
   {
      timeHolders = new HashMap<>();
      processors = new HashMap<>();
      
      freeBuffs = new JDLinkedList<>(20);
      for (int i=0;i<20;i++) {
         freeBuffs.put(new JDBuff(256));
      }
      
      freeBuffsLong = new JDLinkedList<>(20);
      for (int i=0;i<20;i++) {
         freeBuffsLong.put(new JDBuff(65536));
      }
      
      
      // Any id without a handler stays null, and isValidRecordID and processRecordInStream treat
      // null as unknown.
      handlers = new JDRecordHandler[MAX_HANDLER_ID];
      for (int i=0; i<handlers.length; i++) handlers[i] = null;

      addRecordHandler(new JDRecordHandlerVersion(this));
      addRecordHandler(new JDRecordHandlerStreamDescription(this));
      addRecordHandler(new JDRecordHandlerNetDescription(this));
      addRecordHandler(new JDRecordHandlerNodeDescription(this));
      addRecordHandler(new JDRecordHandlerChannellDescriptionRecord(this));
      addRecordHandler(new JDRecordHandlerDecoder(this));
      addRecordHandler(new JDRecordHandlerNetStatus(this));
      addRecordHandler(new JDRecordHandlerNodeStatus(this));
      addRecordHandler(new JDRecordHandlerChannelStatus(this));
      addRecordHandler(new JDRecordHandlerTimeMark(this));
      addRecordHandler(new JDRecordHandlerLongData(this));
      addRecordHandler(new JDRecordHandlerData(this));
      addRecordHandler(new JDRecordHandlerInvalidData(this));
   }

	/**
	 * Registering two handlers on the same primary or secondary id fails the assertion.
	 */
	private void addRecordHandler(JDRecordHandler _handler)
   {
		if (handlers[_handler.getRecordId()]==null) {
			handlers[_handler.getRecordId()] = _handler;	
		} else {
			JDAssert.FAIL("registered handler");
		}

		int secId = _handler.getRecordIdSec();
		if (secId!=-1) { //ma druhe ID
			if (handlers[secId]==null) {
				handlers[secId] = _handler;	
			} else {
				JDAssert.FAIL("registered handler");
			}
		}
	}



	public boolean isValidRecordID(int recordId)
   {
      boolean res = false;
		if (recordId>=0 && recordId<handlers.length) {
			if (handlers[recordId]!=null) {
				res = true;
			}
		}
      return res;
   }
   

   
   /**
    * Header check example: overv 0x05 and id 0x0C need crc 0x09. An all-zero header in the last
    * sequence marks the end of the archive and closes the stream.
    */
   public boolean processStream(JDArchiveInputStream _in)
   {
      int recordId,overv,crc;
      boolean run = false;
      try {
         overv = _in.read();
         crc   = _in.read();
         recordId = _in.read();
         
          
         if (_in.isLastSequenceInArch() 
               && (overv==0)&&(crc==0)&&(recordId==0) ) {
            System.out.println("end of archive");
            _in.close();
            return false;
         }
         
         
         if ((recordId ^ overv) == crc) {
            // A non-zero overv with a valid check byte is a real record; a JDDiagStreamException
            // from its handler is logged and parsing goes on in the same datagram.
            if (overv > 0)  {
                  try {
                     run = processRecordInStream(_in,recordId);
                  } catch (JDDiagStreamException ee) {
                     ee.fillPositionFromStream(_in);
                     addProblem(ee);
                     run = processRecoverableDataLossInDatagram(_in);                     
                  }                  
                  // Set even when the handler threw.
                  lastProcessedRecordId = recordId;                                  
            }
            else {
				   if ( (overv==0)&&(crc==0)&&(recordId==0) ) {
					   addProblem(new JDDiagStreamException(_in, JDDiagStreamException.EMPTY_RECORD, getClass().getName()));  
				   } else {
					   addProblem(new JDDiagStreamException(_in, JDDiagStreamException.ZERO_OVR_COUNT, getClass().getName(),
							           "o:"+overv+" c:"+crc+" id:"+recordId));  
				   }
				   
				   // With fewer than 10 bytes left in the cluster, the rest is skipped by moving
				   // to the next sequence; otherwise reading continues in the datagram.
				   int bytesForReadingInCluster = _in.getBytesForReadingInCluster();
				   if (bytesForReadingInCluster<10) {
					   run = processRecoverableDataLossInStream(_in);
				   } else {
					   run = processRecoverableDataLossInDatagram(_in);
				   }
            }
         } else {
				addProblem(new JDDiagStreamException(_in, JDDiagStreamException.INVALID_HAED_RECORD_XOR, getClass().getName(),
										           "o:"+overv+" c:"+crc+" id:"+recordId));  
            // A header failing the check is not parsed; the stream jumps to the next sequence.
            run = processRecoverableDataLossInStream(_in);
         }
      } catch (Exception e) {
         e.printStackTrace();
         run = false;
         JDLogger.MsgE("Diag stream exception:"+e.getMessage());
      }
      return run;
   }
   
   /**
    * Does not move the stream: it resets channels and times, then returns true to continue. When
    * recovery is disabled it closes the stream and returns false instead.
    */
   public boolean processRecoverableDataLossInDatagram(JDArchiveInputStream _in) throws Exception 
   {
      //asi jen data v datagramu
      //preskakuju data
      dataLost();
      boolean run;
      if (allowRecoverableDataLost) {
         if (this.recoverableDataLost >= MAX_RECOVERABLE_DATA_LOST) {
         }
         if (!_in.isLastSequenceInArch()) {
         }          
         
    
         run = true;
      } else {
         _in.close();
         run = false;
      }
      return run;
   }
   
   /**
    * Moves to the next sequence and counts the loss; it stops when that sequence is the last in
    * the archive, otherwise it resets channels and times and continues. With recovery disabled it
    * returns false but leaves the stream open.
    */
   public boolean processRecoverableDataLossInStream(JDArchiveInputStream _in) throws Exception 
   {
      boolean run;
      if (allowRecoverableDataLost) {
         if (this.recoverableDataLost >= MAX_RECOVERABLE_DATA_LOST) {
         }          
         this.recoverableDataLost++;
         JDLogger.MsgE("Recoverable data loss detected:"+this.recoverableDataLost);
         JDLogger.MsgE("Recoverable data loss detected:"+_in.getPositionInfoAsString());
         
         _in.goToNextSequence();
         addProblem( new JDDiagStreamException(_in, JDDiagStreamException.SKIPPED_TO_NEW_POS, getClass().getName()));
         if (_in.isLastSequenceInArch()) {
            run = false;
         } else {
            dataLost();
            run = true;
         }

      } else {
         run = false;
      }
      return run;
   }

   public boolean processRecordInStream(JDArchiveInputStream _in, int recordId)  throws Exception
   {
      if (prLog!=null) {
         prLog.addProcessedRecord();
      }

		// Reset before dispatch: checkFoot clears checkFootFlag and may set chcekFootFailFlag, and
		// these decide the footer handling below.
		checkFootFlag = true;
		this.chcekFootFailFlag = false;

      boolean run = true;
		// -1 from read ends processing.
		if (recordId==-1) {
         JDLogger.MsgE("Diag stream closed by foreign side");
         run = false;
			
      } else if (recordId==JDRecordTypes.INVALID_DATA_RECORD) {
			if (JDRecordHandler.isLogAllRecords()) 
				JDLogger.MsgI("processing record: INVALID_DATA (255) => goToNextSequence");
			_in.goToNextSequence();
         run = true;
			
      } else if (handlers[recordId]!=null) {
			if (JDRecordHandler.isLogAllRecords()) JDLogger.MsgI("processing record:"+handlers[recordId].getRecordName()+" id:"+recordId);
         run = handlers[recordId].processRecordWithStat(_in);


			if (run) {
			   // If the handler did not call checkFoot, the two footer bytes are still consumed,
			   // but only end of stream is checked, not their value.
			   if (checkFootFlag==true) {
   				if (run) {
   					int foot1 = _in.read();
   					int foot2 = _in.read();

   					if ((foot1==-1)||(foot2==-1)) {
   					   run = false;
   					   throw new JDDiagStreamException(_in, JDDiagStreamException.INVALID_RECORD_LENGTH, getClass().getName());
   					}
			   	}

			   } else {
			      // The handler called checkFoot and it failed; throwing lets processStream log
			      // the record as having the wrong length.
			      if (chcekFootFailFlag==true) 
	               throw new JDDiagStreamException(_in, JDDiagStreamException.INVALID_RECORD_LENGTH, getClass().getName());
			   }
			   
            // Counts only records whose handler returned true and that passed the footer rules.
            processedRecords++;
			}

      } else {
			JDLogger.MsgE("Unknown record Id:"+recordId);
			// Setting the flag turns an unknown id into a thrown exception, which processStream
			// handles as recoverable, instead of stopping.
			if (JDEvraNiaLogSettings.ignoreInvalidRecordId) {
				throw new JDDiagStreamException(_in, JDDiagStreamException.UNKNOWN_RECORD_ID, getClass().getName());				
			} else {
				run = false;
			}
      }
      
      
      return run;
   }



   public int getProcessedRecords()
   {
      return processedRecords;
   }

   public JDIChannellDataProcessor getProcessor4(int nodeId, int chId)
   {
		if (JDRecordHandler.isLogAllRecords()) JDLogger.MsgD("getting processort 4 node:"+nodeId+" ch:"+chId);
      Map<Integer, JDIChannellDataProcessor> processors4Node = this.processors.get(nodeId);
      JDIChannellDataProcessor chprocessor = null;
      if (processors4Node!=null) {
         chprocessor = processors4Node.get(chId);
      } 
      return chprocessor;
   }

   /**
    * Run after each loss: every channel processor is told through dataLost, and every node's time
    * holder is reset to 0.
    */
   protected void dataLost()
   {
      Set<Integer> nodeIds = this.processors.keySet();
      for (Integer nodeId : nodeIds) {
         Map<Integer,JDIChannellDataProcessor> channelProcs = processors.get(nodeId);
         
         Set<Integer> chIds = channelProcs.keySet();
         for (Integer chId : chIds) {
            JDIChannellDataProcessor p = channelProcs.get(chId);
            p.dataLost();
         }      
      }      
      
      Collection<JDCurrentTime> ct = this.timeHolders.values();
      
      for (JDCurrentTime jDCurrentTime : ct) {
         jDCurrentTime.reset2Zero();
      }
   }

   /**
    * Creates the node's channel map on first use; a later call with the same node and channel
    * replaces the processor.
    */
   public void addProcessor(int nodeId, int chId, JDIChannellDataProcessor chprocessor)
   {
      Map<Integer, JDIChannellDataProcessor> processors4Node = this.processors.get(nodeId);
      if (processors4Node == null) {
         processors4Node = new HashMap<>();
      }
      this.processors.put(nodeId, processors4Node);
      processors4Node.put(chId, chprocessor);
   }

   /**
    * Lazily creates one holder per node, so every caller asking for the same node gets the same
    * object.
    */
   public JDCurrentTime getTimeHolder4Channel(int node)
   {
      JDCurrentTime t = timeHolders.get(node);
      if (t==null) {
         t = new JDCurrentTime(node);
         this.timeHolders.put(node, t);
      }
      return t;
   }

   /**
    * Slides a three-byte window over up to count4ForwardReading bytes looking for a valid header
    * with overv above 0, and returns its record id or -1. Example: a match when i is 5 means 2
    * bytes were skipped. The header bytes found are consumed.
    */
   private int speculativeForwardReading(JDArchiveInputStream _in, int count4ForwardReading, boolean logData)
   {
      if (logData==true) 
         JDLogger.MsgI("Speculative forward reading ---->");
      
      int res = -1;
      try {
         int overv = _in.read();
         int crc = _in.read();
         int recordId = _in.read();
         if (((recordId ^ overv) == crc) && (overv>0)) {
            if (logData==true)
               JDLogger.MsgI("Speculative forward reading: position found. Next recID:"+recordId);
            return recordId;
         }
         for (int i=3;i<count4ForwardReading;i++) 
         {
            overv = crc;
            crc   = recordId;
            recordId = _in.read();
            if (((recordId ^ overv) == crc) && (overv>0)) {
               if (logData==true)
                  JDLogger.MsgI("Speculative forward reading: position found. Next recID:"+recordId+". Skipped B count: "+(i-3)+".");
               return recordId;
            }
         }      
      } catch (Exception e) {
			JDAssert.FAIL(e.getMessage());
      }
      
      if (logData==true)
         JDLogger.MsgI("Speculative forward reading end. Position in stream unknown!!! Skipped B count: "+count4ForwardReading);
      return res;
   }

   /**
    * Reads the two footer bytes, joins them with JDBuff.getUI16FromInt and compares the result
    * with length. Clearing checkFootFlag tells processRecordInStream not to read a footer again; a
    * failure sets chcekFootFailFlag so that it throws.
    */
   public boolean checkFoot(int length, InputStream _in)
   {
	   checkFootFlag = false;

	    boolean res = false;
   		try {
   			int foot1 = _in.read();
   			int foot2 = _in.read();

   			if ((foot1==-1)||(foot2==-1)) {
   			    res = false;
   			}else {
   		    	int pcktLength = JDBuff.getUI16FromInt(foot1,foot2);
   		    	if (pcktLength==length) {
   		    		//OK	
   		    		res = true;
   		    	}else {
   		    		JDLogger.MsgE("invalid pckt length:"+pcktLength+"!="+length);
   		    	}
   			}
   		}  catch (IOException ex) {
   			res = false;
   		}
   	    if (res==false)
   	    	chcekFootFailFlag =true;
   	    return res;

   }

   private void addProblem(JDDiagStreamException problem) 
   {
      if (prLog!=null)
         prLog.add(problem);
   }

	/**
	 * Unlike addProblem, this does not check prLog, so it needs the constructor that takes a log.
	 */
	public void addHandlerStatisticsToLog()
	{
		prLog.addMsg("--[Handler Statistics]------------");
		for (JDRecordHandler handler : handlers) {
			if (handler!=null) {
				prLog.addMsg(handler.getHandlerStatistics());
			}
		}
		prLog.addMsg("--------------------------------");		
	}

	/**
	 * Only processors implementing JDIChannellDataProcessorStats are listed; the separator line is
	 * written once per node.
	 */
	public void addProcessorsStatisticsToLog()
	{
		prLog.addMsg("--[Processor Statistics]------------");
      Set<Map.Entry<Integer, Map<Integer, JDIChannellDataProcessor>>> nodeSet = processors.entrySet();
      for (Map.Entry<Integer, Map<Integer, JDIChannellDataProcessor>> node : nodeSet) {
         Integer nodeId = node.getKey();
         
         Set<Map.Entry<Integer, JDIChannellDataProcessor>> chSet4Node = node.getValue().entrySet();
         for (Map.Entry<Integer, JDIChannellDataProcessor> ch : chSet4Node) {
            Integer chId = ch.getKey();
            JDIChannellDataProcessor value = ch.getValue();
            if (value instanceof JDIChannellDataProcessorStats) {
               JDIChannellDataProcessorStats st = (JDIChannellDataProcessorStats)value;
					prLog.addMsg("--[Node:"+nodeId+" CH:"+chId+" P:"+value.getProcessorName()+" ]------------");
					prLog.addMsg(st.getStatistics());
					prLog.addMsg("--------------------------------");
            }
         }
			prLog.addMsg("--------------------------------");
      }		
	}

   /**
    * True if any stats-capable processor has added no records; processors without statistics are
    * ignored, and with none registered the result is false.
    */
   public boolean someChannelIsEmpty()
   {
      boolean res  = false;
      Set<Map.Entry<Integer, Map<Integer, JDIChannellDataProcessor>>> nodeSet = processors.entrySet();
      for (Map.Entry<Integer, Map<Integer, JDIChannellDataProcessor>> node : nodeSet) {
         Integer nodeId = node.getKey();
         
         Set<Map.Entry<Integer, JDIChannellDataProcessor>> chSet4Node = node.getValue().entrySet();
         for (Map.Entry<Integer, JDIChannellDataProcessor> ch : chSet4Node) {
            Integer chId = ch.getKey();
            JDIChannellDataProcessor value = ch.getValue();
            if (value instanceof JDIChannellDataProcessorStats) {
               JDIChannellDataProcessorStats st = (JDIChannellDataProcessorStats)value;
               if (st.getAddedRecsCount()==0)
                  res = true;
            }
         }
      }        
      
      return res;
   }

   public int getNetId()
   {
      return netId;
   }

	public String getTimeZoneOfArchive()
	{
		return timeZoneOfArchive;
	}

	public void setTimeZoneOfArchive(String timeZoneOfArchive)
	{
		this.timeZoneOfArchive = timeZoneOfArchive;
	}
}
