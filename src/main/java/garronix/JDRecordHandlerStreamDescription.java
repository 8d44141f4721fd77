/*
 * Consumes a stream description record under either record code. It reads a 34-byte header whose
 * final byte, at offset 33, gives the name length, then reads that many name bytes.
 */
package garronix;

import java.io.InputStream;

import jdbase.JDBuff;

public class JDRecordHandlerStreamDescription extends JDRecordHandler {

	JDBuff buffHeader = new JDBuff(34);
	JDBuff buffName = new JDBuff(256);

	public JDRecordHandlerStreamDescription(JDObneNorProcessor stream) {
		super(stream, JDRecordTypes.STREAM_DESCRIPTION_RECORD_NEW, JDRecordTypes.STREAM_DESCRIPTION_RECORD_OLD, "STREAM_DESC_RECORD");
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			buffHeader.clear();
			buffName.clear();
			getBuffFromStream(_in, buffHeader, 34);

			int length = buffHeader.getUI_8(33);

			// The one-byte length is at most 255, within the 256-byte name buffer.
			getBuffFromStream(_in, buffName, length);
			buffName.getString(0, length);

			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
