/*
 * Consumes a node status record by reading its three bytes and logging that one occurred; the
 * bytes are not interpreted.
 */
package garronix;

import java.io.InputStream;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDRecordHandlerNodeStatus extends JDRecordHandler {

	JDBuff buffHeader = new JDBuff(38);

	public JDRecordHandlerNodeStatus(JDObneNorProcessor _stream) {
		super(_stream, JDRecordTypes.NODE_STATUS_RECORD, "NODE_STATUS");
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			buffHeader.clear();
			// Reading the three bytes keeps the stream aligned for the next record.
			getBuffFromStream(_in, buffHeader, 3);
			JDLogger.MsgW("NODE_STATUS_RECORD");
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
