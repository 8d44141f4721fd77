/*
 * Consumes a net description record under either record code. It reads a 0x22-byte header whose
 * last byte, at offset 0x21, gives the length of the name that follows, then reads that name.
 */
package garronix;

import java.io.InputStream;

import jdbase.JDBuff;

public class JDRecordHandlerNetDescription extends JDRecordHandler {

	JDBuff buffHeader = new JDBuff(38);
	JDBuff buffName = new JDBuff(256);

	public JDRecordHandlerNetDescription(JDObneNorProcessor stream) {
		super(stream, JDRecordTypes.NET_DESCRIPTION_RECORD_NEW, JDRecordTypes.NET_DESCRIPTION_RECORD_OLD, "NET_DESC_RECORD");// 0x14->old , 0x04->new
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			buffHeader.clear();
			buffName.clear();
			// 0x22 is 34 bytes, which is less than the buffer's 38-byte capacity.
			getBuffFromStream(_in, buffHeader, 0x022);

			int length = buffHeader.getUI_8(0x21);

			// The name length is one byte, at most 255, so it fits the 256-byte name buffer.
			getBuffFromStream(_in, buffName, length);
			buffName.getString(0, length);

			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
