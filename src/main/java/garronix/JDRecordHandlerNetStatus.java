/*
 * Consumes a net status record by reading its two bytes and logging that one occurred; the bytes
 * are not interpreted.
 */
package garronix;

import java.io.InputStream;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDRecordHandlerNetStatus extends JDRecordHandler {

	JDBuff buffHeader = new JDBuff(38);

	public JDRecordHandlerNetStatus(JDObneNorProcessor _stream) {
		super(_stream, JDRecordTypes.NET_STATUS_RECORD, "NET_STATUS");
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			buffHeader.clear();
			// Reading the two bytes keeps the stream positioned at the next record.
			getBuffFromStream(_in, buffHeader, 2);
			// para xx yy
			JDLogger.MsgW("NET_STATUS_RECORD");
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
