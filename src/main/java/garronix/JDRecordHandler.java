package garronix;

import java.io.InputStream;

import jdbase.JDAssert;
import jdbase.JDBuff;

/**
 * Abstrakt base class for all jazz stream record handler parsers.
 * 
 */
public abstract class JDRecordHandler {

	// Primaty RecordId.
	private int recordIdPri;
	// Secondary RecordId, -1 if not used.
	private int recordIdSec;
	// Record name, (used in statistic).
	private String recordName;

	// Parent JDObneNorProcessor stream processor.
	protected JDObneNorProcessor stream;

	/**
	 * Shared by all handlers and read by the stream processor before each record log line.
	 */
	static boolean logAllRecords = false;

	private long processeedRecCount;
	private long failed;

	// constructor for short records with recordIdSec == -1
	public JDRecordHandler(JDObneNorProcessor stream,
			int recordId, String recordName) {
		this(stream, recordId, -1, recordName);
	}

	public JDRecordHandler(JDObneNorProcessor stream,
			int recordIdPri, int recordIdSec, String recordName) {
		this.stream = stream;
		this.recordIdPri = recordIdPri;
		this.recordIdSec = recordIdSec;
		this.recordName = recordName;
	}

	public JDObneNorProcessor getStream() {
		return stream;
	}

	public int getRecordIdSec() {
		return recordIdSec;
	}

	public String getRecordName() {
		return recordName;
	}

	public int getRecordId() {
		return recordIdPri;
	}

	/**
	 * 
	 * @param _in
	 *            Input stream to be processed
	 * @return true is stream processed OK and ready for next
	 * @throws JDDiagStreamException
	 */
	public abstract boolean processRecord(InputStream _in)
			throws JDDiagStreamException;

	/**
	 * Inclid processed record count statistics.
	 * @param _in
	 * @return true is stream processed OK and ready for next
	 * @throws JDDiagStreamException
	 */
	public boolean processRecordWithStat(InputStream _in) throws JDDiagStreamException {
		boolean res = false;
		try {
			res = processRecord(_in);
			processeedRecCount++;
			return res;
		} catch (JDDiagStreamException e) {
			failed++;
			throw e;
		}
	}

	/**
	 * 
	 * @param _in
	 * @param buff
	 * @param length
	 * @throws Exception
	 *             if read error (EOF reached before reading requered length).
	 */
	public static void getBuffFromStream(InputStream _in, JDBuff buff,
			int length) throws Exception {
		int readLength = 0;
		// Allows length equal to the free size. Reads repeat until exactly length bytes arrive,
		// because InputStream.read may return fewer.
		JDAssert.REQUIRE(buff.getFreeSize() >= length, "oops: freesize:"
				+ buff.getFreeSize() + " length=" + length);

		while (readLength != length) {
			int res = _in.read(buff.getData(), buff.getHead() + readLength,
					length - readLength);
			if (res == -1) {
				throw new Exception("read error");
			}
			readLength += res;
			buff.setTail(buff.getHead() + readLength);
		}
	}

	public static boolean isLogAllRecords() {
		return logAllRecords;
	}

	public static void setLogAllRecords(boolean _logAllRecords) {
		JDRecordHandler.logAllRecords = _logAllRecords;
	}

	public String getHandlerStatistics() {
		// Adds the subclass statistics between separator lines only when the subclass returns
		// non-null.
		if (getHandlerInternalStatistics() != null) {
			String res = getRecordName() + " processed:" + processeedRecCount
					+ " failed:" + failed;
			res += "\n---------\n";
			res += getHandlerInternalStatistics();
			res += "---------\n";
			return res;
		} else {
			return getRecordName() + " processed:" + processeedRecCount
					+ " failed:" + failed;
		}
	}

	public void addProcessesRec() {
		processeedRecCount++;
	}

	public void addFailRecs() {
		failed++;
	}

	protected String getHandlerInternalStatistics() {
		return null;
	}

}
