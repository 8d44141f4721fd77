/*
 * Drives a record-by-record pass over an archive stream: processStream reads a three-byte header,
 * checks that the record id XOR the first byte equals the second, and hands the stream to the
 * handler registered for that id. Per-node, per-channel processors and per-node time holders live
 * here; whenever data is judged lost, dataLost resets all of them so counters from before a gap do
 * not mix with data after it. checkFootFlag and chcekFootFailFlag are shared by
 * processRecordInStream and checkFoot to decide whether a record's two trailing bytes still need
 * reading or failed their length check. Each processStream call handles one record and returns
 * whether to call again.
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

import jdloginmanager.JDAppInfo;

//Main stream processor - old verions
public class JDObneNorProcessor_Old1 {

	/**
	 * Static, so it governs every instance: when false, any data loss stops processing instead of
	 * skipping ahead.
	 */
	public static boolean allowRecoverableDataLost = true;

	private static final int MAX_HANDLER_ID = 256;

	//max count of skipped blocks in stream....
	private static final int MAX_RECOVERABLE_DATA_LOST = 150;

	/**
	 * Indexed by record id; 256 slots cover every byte value read() can return.
	 */
	JDRecordHandler[] handlers;
	/**
	 * One time holder per node id, created on demand by getTimeHolder4Channel.
	 */
	Map<Integer, JDCurrentTime> timeHolders = null;
	int processedRecords = 0;

	private JDLinkedList<JDBuff> freeBuffs;
	private JDLinkedList<JDBuff> freeBuffsLong;

	private int recoverableDataLost;
	/**
	 * Id from the last header that passed the XOR check, whatever its record's outcome; shown in
	 * diagnostics.
	 */
	private int lastProcessedRecordId = -1;

	/**
	 * Set before each handler runs; checkFoot clears it, and chcekFootFailFlag records whether
	 * that check failed.
	 */
	boolean checkFootFlag = false;
	boolean chcekFootFailFlag = false;

	/**
	 * Node id to channel id to processor.
	 */
	Map<Integer, Map<Integer, JDIChannellDataProcessor>> processors;

	public JDObneNorProcessor_Old1() {
		timeHolders = new HashMap<Integer, JDCurrentTime>();
		processors = new HashMap<Integer, Map<Integer, JDIChannellDataProcessor>>();
		freeBuffs = new JDLinkedList<JDBuff>(20);
		for (int i = 0; i < 20; i++) {
			freeBuffs.put(new JDBuff(256));
		}
		freeBuffsLong = new JDLinkedList<JDBuff>(20);
		for (int i = 0; i < 20; i++) {
			freeBuffsLong.put(new JDBuff(65536));
		}
		handlers = new JDRecordHandler[MAX_HANDLER_ID];
		for (int i = 0; i < handlers.length; i++) {
			handlers[i] = null;
		}
	}

	private void addRecordHandler(JDRecordHandler _handler) {
		if (handlers[_handler.getRecordId()] == null) {
			handlers[_handler.getRecordId()] = _handler;
		} else
			JDAssert.FAIL("registered handler");

		int secId = _handler.getRecordIdSec();
		if (secId != -1) {
			if (handlers[secId] == null) {
				handlers[secId] = _handler;
			} else
				JDAssert.FAIL("registered handler");

		}
	}

	public boolean isValidRecordID(int recordId) {
		boolean res = false;
		if ((recordId >= 0) && (recordId < handlers.length)) {
			if (handlers[recordId] != null) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * @param _in
	 * @return true if ready for next tick.
	 */
	public boolean processStream(JDArchiveInputStream _in) {
		// Starts false, so any exception caught at the end makes the method report that no further
		// tick should run.
		boolean run = false;
		try {
			// Each read returns -1 at end of stream; three -1 values fail the XOR check because -1
			// ^ -1 is 0.
			int overv = _in.read();
			int crc = _in.read();
			int recordId = _in.read();
			// Three zero bytes mark the end of the archive only in its last sequence; elsewhere
			// they go through the normal header check.
			if (_in.isLastSequenceInArch()) {
				if ((overv == 0) && (crc == 0) && (recordId == 0)) {
					System.out.println("end of archive");
					_in.close();
					return false;
				}
			}
			// With ignoreOverv true the first byte need not be 1; only the XOR check below
			// decides.
			boolean ignoreOverv = true;
			if ((overv == 1) || ignoreOverv) {
				// For example, a first byte of 1 and record id 0x12 need a second byte of 0x13.
				if ((recordId ^ overv) == crc) {
					try {
						run = processRecordInStream(_in, recordId);
					} catch (JDDiagStreamException ee) {
						JDLogger.MsgE("Processing record failed recordId:" + recordId);
						run = processRecoverableDataLossInDatagram(_in);
					} //catch
					lastProcessedRecordId = recordId;
				} else {
					JDLogger.MsgE("datagram crc check failed");

					if (JDAppInfo.getLic().getPrivLev() == 43211234) {
						JDLogger.MsgE("recID:" + recordId + " crc:" + crc);
						JDLogger.MsgE(_in.getPositionInfoAsString());
						JDLogger.MsgE(_in.get100BFromCurrentPositionAsString());
					}
					recordId = -1;
					if (recordId != -1) {
						try {
							run = processRecordInStream(_in, recordId);
						} catch (JDDiagStreamException ee) {
							JDLogger.MsgE("StreamProcessingError:" + ee.getErrCauseAsString());
							run = processRecoverableDataLossInDatagram(_in);
						} //catch
					} else {
						// After a header mismatch the position within the sequence is not trusted,
						// so the reader skips to the next sequence.
						run = processRecoverableDataLossInStream(_in);
					}
				}
			} else {
				JDLogger.MsgE("ovr != 1, ovr=" + overv);

				if (JDAppInfo.getLic().getPrivLev() == 43211234) {
					JDLogger.MsgE("recID:" + recordId + " crc:" + crc);
					JDLogger.MsgE(_in.getPositionInfoAsString());
					JDLogger.MsgE(_in.get100BPrevCurrentPositionAsString());
					JDLogger.MsgE(_in.get100BFromCurrentPositionAsString());
					int nullCounter = _in.check4NullFromCurrentPosition(100, 512);
					JDLogger.MsgE("0block found count:" + nullCounter);
					JDLogger.MsgE("last valid record ID:" + lastProcessedRecordId);
				}

				recordId = -1; //ignore rec id read from stream...
				if (recordId != -1) {
					try {
						if (isValidRecordID(recordId)) {
							run = processRecordInStream(_in, recordId);
						} else {
							run = processRecoverableDataLossInStream(_in);
						}
					} catch (JDDiagStreamException ee) {
						JDLogger.MsgE("Invalid record length in stream!!!");
						run = processRecoverableDataLossInDatagram(_in);
					} //catch
				} else {
					run = processRecoverableDataLossInStream(_in);
				}
			}
		} catch (Exception e) {
			JDLogger.MsgE("Diag stream exception:" + e.getMessage());
		}
		return run;
	}

	/**
	 * Resets processors and time holders without moving the stream; returns true whenever
	 * recoverable loss is allowed, otherwise closes the stream and returns false.
	 */
	public boolean processRecoverableDataLossInDatagram(JDArchiveInputStream _in) throws Exception {
		dataLost();
		if (allowRecoverableDataLost) {
			if (_in.isLastSequenceInArch()) {
				// true is OK
				return true;
			}
			return true;
		} else {
			_in.close();
			return false;
		}
	}

	/**
	 * Skips the rest of the current sequence. Landing in the last sequence returns false without a
	 * reset; otherwise processors are reset and processing continues. With recovery disabled the
	 * stream is not moved and false is returned.
	 */
	public boolean processRecoverableDataLossInStream(JDArchiveInputStream _in) throws Exception {
		if (allowRecoverableDataLost) {
			recoverableDataLost++;
			JDLogger.MsgE("Recoverable data loss detected:" + recoverableDataLost);
			JDLogger.MsgE("Recoverable data loss detected:" + _in.getPositionInfoAsString());
			_in.goToNextSequence();

			if (_in.isLastSequenceInArch()) {
				return false;
			}
			dataLost();
			return true;
		} else
			return false;
	}

	/**
	 * Dispatches one record by id and returns false to stop: on id -1, on an unknown id when the
	 * setting does not ask for an exception, or when a failed handler's recovery also fails.
	 */
	public boolean processRecordInStream(JDArchiveInputStream _in,
			int recordId)
			throws Exception {

		// Both flags are reset before the handler runs so that a checkFoot call during it can be
		// seen afterwards.
		checkFootFlag = true;
		chcekFootFailFlag = false;
		boolean run = false;
		if (recordId == -1) {
			JDLogger.MsgE("Diag stream closed by foreign side");
		} else if (recordId == JDRecordTypes.INVALID_DATA_RECORD) {
			if (JDRecordHandler.isLogAllRecords()) {
				JDLogger.MsgI("processing record: INVALID_DATA (255) => goToNextSequence");
			}
			// An invalid-data record abandons the current sequence instead of reading a body.
			_in.goToNextSequence();
			run = true;
		} else if (handlers[recordId] != null) {
			if (JDRecordHandler.isLogAllRecords()) {
				JDLogger.MsgI("processing record:" + handlers[recordId].getRecordName() + " id:" + recordId);
			}
			run = handlers[recordId].processRecord(_in);
			if (run == false) {
				// A handler reporting failure is treated as lost data in the stream.
				run = processRecoverableDataLossInStream(_in);
				// The stream now stands at the next sequence, so no foot is read.
				checkFootFlag = false;
			}

			// If no foot check cleared the flag, the two trailing bytes are read and discarded so
			// the next header starts at the right place; end of stream there ends processing.
			if (checkFootFlag) {
				if (run) {
					int foot1 = _in.read();
					int foot2 = _in.read();
					if ((foot1 == -1) || (foot2 == -1)) {
						run = false;//last record probability
					}
				}
			} else if (chcekFootFailFlag) {
				// A foot whose length did not match becomes INVALID_RECORD_LENGTH, which
				// processStream handles as datagram loss.
				throw new JDDiagStreamException(JDDiagStreamException.INVALID_RECORD_LENGTH);
			}

			// Counted whether or not the record succeeded.
			processedRecords++;
		} else {
			JDLogger.MsgE("Unknown record Id:" + recordId);
			// With this setting the unknown id becomes an exception, recovered as datagram loss in
			// processStream; without it processing stops.
			if (JDEvraNiaLogSettings.ignoreInvalidRecordId)
				throw new JDDiagStreamException(JDDiagStreamException.UNKNOWN_RECORD_ID);
			else
				run = false;
		} //else

		return run;
	}

	public int getProcessedRecords() {
		return processedRecords;
	}

	/**
	 * Returns null when either the node or the channel has no processor.
	 */
	public JDIChannellDataProcessor getProcessor4(int nodeId, int chId) {
		if (JDRecordHandler.isLogAllRecords()) {
			JDLogger.MsgD("getting processort 4 node:" + nodeId + " ch:" + chId);
		}
		Map<Integer, JDIChannellDataProcessor> processors4Node = processors.get(nodeId);
		JDIChannellDataProcessor chprocessor = null;
		if (processors4Node != null)
			chprocessor = processors4Node.get(chId);
		return chprocessor;
	}

	//Reset all procesors
	protected void dataLost() {
		// Calls dataLost on each registered processor, then sets every time holder back to zero.
		Set<Integer> nodeIds = processors.keySet();
		for (Integer nodeId : nodeIds) {
			Map<Integer, JDIChannellDataProcessor> channelProcs = processors.get(nodeId);
			Set<Integer> chIds = channelProcs.keySet();
			for (Integer chId : chIds) {
				JDIChannellDataProcessor p = channelProcs.get(chId);
				p.dataLost();
			}
		}

		//clear timestamp data
		Collection<JDCurrentTime> ct = timeHolders.values();
		for (JDCurrentTime jDCurrentTime : ct) {
			jDCurrentTime.reset2Zero();
		}
	}

	/**
	 * Creates the node's channel map on first use; a second processor for the same node and
	 * channel replaces the first.
	 */
	public void addProcessor(int nodeId, int chId, JDIChannellDataProcessor chprocessor) {
		Map<Integer, JDIChannellDataProcessor> processors4Node = processors.get(nodeId);
		if (processors4Node == null)
			processors4Node = new HashMap<Integer, JDIChannellDataProcessor>();
		processors.put(nodeId, processors4Node);
		processors4Node.put(chId, chprocessor);
	}

	/**
	 * Returns the same instance for a node on every call, creating it on the first.
	 */
	public JDCurrentTime getTimeHolder4Channel(int node) {
		JDCurrentTime t = timeHolders.get(node);
		if (t == null) {
			t = new JDCurrentTime(node);
			timeHolders.put(node, t);
		}
		return t;
	}

	/**
	 * Scans forward for a valid record header (overv == 1 and matching xor check).
	 * 
	 * @param _in
	 * @param count4ForwardReading
	 * @return record id found, or -1 if no valid header was found
	 */
	private int speculativeForwardReading(JDArchiveInputStream _in, int count4ForwardReading, boolean logData) {
		if (logData)
			JDLogger.MsgI("Speculative forward reading ---->");
		int res = -1;
		try {
			int overv = _in.read();
			int crc = _in.read();
			int recordId = _in.read();
			if (((recordId ^ overv) == crc) && (overv == 1)) {
				if (logData) {
					JDLogger.MsgI("Speculative forward reading: position found. Next recID:" + recordId);
				}
				return recordId;
			}

			for (int i = 3; i < count4ForwardReading; i++) {
				overv = crc;
				crc = recordId;
				recordId = _in.read();
				if (((recordId ^ overv) == crc) && (overv == 1)) {
					if (logData) {
						JDLogger.MsgI("Speculative forward reading: position found. Next recID:" + recordId + ". Skipped B count: " + (i - 3) + ".");
					}
					return recordId;
				}
			}

		} catch (Exception e) {
			JDAssert.FAIL(e.getMessage());
		}
		if (logData)
			JDLogger.MsgI("Speculative forward reading end. Position in stream unknown!!! Skipped B count: "
					+ count4ForwardReading);
		return res;
	}

	//return false on error...
	public boolean checkFoot(int length, InputStream _in) {
		// Clearing the flag tells processRecordInStream that the foot was already consumed here.
		checkFootFlag = false;
		boolean res = false;
		try {
			int foot1 = _in.read();
			int foot2 = _in.read();
			if ((foot1 == -1) || (foot2 == -1)) {//end of stream...
				res = false;
			} else {
				// The two foot bytes hold the record length, which must equal the length the
				// caller expects.
				int pcktLength = JDBuff.getUI16FromInt(foot1, foot2);

				if ((pcktLength) == length) {
					res = true;
				} else {
					JDLogger.MsgE("invalid pckt length:" + pcktLength + "!=" + length);
				}
			}
		} catch (IOException ex) {
			res = false;
		}
		// Any failure, including end of stream or an IOException, is remembered so
		// processRecordInStream throws INVALID_RECORD_LENGTH after the handler returns.
		if (res == false) {
			chcekFootFailFlag = true;
		}
		return res;
	}

}
