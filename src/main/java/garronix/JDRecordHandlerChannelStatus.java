/*
 * Handles a channel-status record by reading its four body bytes into a reused buffer and logging
 * a warning, without interpreting them; a read failure prints the stack trace and returns false.
 */
package garronix;

import java.io.InputStream;

import jdbase.JDBuff;
import jdbase.JDLogger;

// Channel status handler - not implemented yet
public class JDRecordHandlerChannelStatus extends JDRecordHandler {
	
	JDBuff buffHeader = new JDBuff(38);
	
	public JDRecordHandlerChannelStatus(JDObneNorProcessor stream) {
		super(stream, JDRecordTypes.CHANNEL_STATUS_RECORD, "CHANNEL_STATUS");
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			// The buffer is reused for every record, so its position is reset before filling.
			buffHeader.resetCurrentPosition();
			getBuffFromStream(_in, buffHeader, 4);

			JDLogger.MsgW("CH_STATUS_RECORD");
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
