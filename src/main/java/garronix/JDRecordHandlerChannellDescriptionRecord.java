/*
 * Handles channel-description records under both an old and a new record id: a five-byte header
 * gives net, node and channel ids plus a name length, then that many bytes are read as the channel
 * name and logged. Nothing is stored, and any read failure prints the stack trace and returns
 * false.
 */
package garronix;

import java.io.InputStream;

import jdbase.JDBuff;
import jdbase.JDLogger;

//Channel description record handler - not implemented yet.
public class JDRecordHandlerChannellDescriptionRecord extends JDRecordHandler {
	
	JDBuff buffHeader = new JDBuff(5);
	JDBuff buffName = new JDBuff(256);

	public JDRecordHandlerChannellDescriptionRecord(
			JDObneNorProcessor stream) {
		super(stream, JDRecordTypes.CHANNEL_DESCRIPTION_RECORD_OLD, JDRecordTypes.CHANNEL_DESCRIPTION_RECORD_NEW, "CH_DESC_RECORD");
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			buffHeader.resetCurrentPosition();
			buffName.resetCurrentPosition();
			
			getBuffFromStream(_in, buffHeader, 5);
			int netID = buffHeader.getUI_8_onCurrentPos();
			int nodeID = buffHeader.getUI_8_onCurrentPos();
			int chID = buffHeader.getUI_8_onCurrentPos();
			// Read by absolute index 4, after the three sequential reads consumed indexes 0 to 2.
			int length = buffHeader.getUI_8(4);
			JDLogger.MsgD("strlength:" + length);
			// One byte limits the length to 255, which fits the 256-byte name buffer.
			getBuffFromStream(_in, buffName, length);
			String name = buffName.getString(0, length);
			JDLogger.MsgW("CH_DESC_RECORD net:" + netID + " nodeId:" + nodeID + " chID:" + chID + " Name:" + name);
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
