/*
 * Reads a node description record under either record code. It takes a 38-byte header and the node
 * name whose length is stored in the header's last byte, and it logs the name with the node id
 * when node-description logging is on.
 */
package garronix;

import evrania.JDEvraNiaLogSettings;

import java.io.InputStream;

import jdbase.JDBuff;
import jdbase.JDLogger;

/**
 * description 05-> new - 15 old..
 * 
 * 
 */
public class JDRecordHandlerNodeDescription extends JDRecordHandler {

	JDBuff buffHeader = new JDBuff(38);
	JDBuff buffName = new JDBuff(256);

	public JDRecordHandlerNodeDescription(JDObneNorProcessor stream) {
		super(stream, JDRecordTypes.NODE_DESCRIPTION_RECORD_OLD, JDRecordTypes.NODE_DESCRIPTION_RECORD_NEW, "NODE_DESC_RECORD");// 21->0x15->old 5->new
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			buffHeader.clear();
			buffName.clear();
			getBuffFromStream(_in, buffHeader, 38);
			// Rewinds the header's read position so the sequential reads below start at byte 0.
			buffHeader.resetCurrentPosition();
			// Byte 0 is read and discarded only to advance to the node id in byte 1.
			buffHeader.getUI_8_onCurrentPos();
			int nodeID = buffHeader.getUI_8_onCurrentPos();

			// Offset 0x25 is 37, the final byte of the 38-byte header.
			int length = buffHeader.getUI_8(0x25);
			getBuffFromStream(_in, buffName, length);
			// With a length of 0 the name is read from zero bytes.
			String nodeName = buffName.getString(0, length);

            if (JDEvraNiaLogSettings.logNodeDescRec) {
				JDLogger.MsgW("NODE_DESC_RECORD nodeName:" + nodeName + " nodeID:" + nodeID);
            }
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
