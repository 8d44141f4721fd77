/*
 * Consumes an invalid-data record by reading its two-byte little-endian length and skipping that
 * many bytes, so that parsing can continue at the next record.
 */
package garronix;

import java.io.InputStream;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDRecordHandlerInvalidData extends JDRecordHandler {

	JDBuff buffHeader = new JDBuff(2);

	public JDRecordHandlerInvalidData(JDObneNorProcessor _stream) {
		super(_stream, JDRecordTypes.INVALID_DATA_RECORD, "INVALID_DATA_RECORD");
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			buffHeader.clear();
			getBuffFromStream(_in, buffHeader, 2);

			// Two bytes allow a body of up to 65535 bytes.
			int size = buffHeader.getUI_16_littleEndian_onCurrentPos();
			JDLogger.MsgW("INVALID_DATA_RECORD size:" + size);
			// skipNBytes skips exactly size bytes, or throws at the end of the stream.
			_in.skipNBytes(size);

			res = true;
		} catch (Exception e) {
			// A failed read or skip is printed and leads to false.
			e.printStackTrace();
		}
		return res;
	}

}
