/*
 * Checks the one-byte version record against the single supported version, 1. A match returns
 * true. A mismatch either throws or returns false, depending on the ignoreInvalidStreamVersion
 * setting.
 */
package garronix;

import evrania.JDEvraNiaLogSettings;

import java.io.InputStream;

import jdbase.JDLogger;

public class JDRecordHandlerVersion extends JDRecordHandler {

	public static final int STREAM_VERSION = 1;

	public JDRecordHandlerVersion(JDObneNorProcessor _stream) {
		super(_stream, JDRecordTypes.VERSION_RECORD, "VERSION_RECORD");
	}

	@Override
	public boolean processRecord(InputStream _in) throws JDDiagStreamException {
		boolean res = false;
		// The version stays -1 when the read throws; read() also returns -1 at the end of the
		// stream, and both cases count as a mismatch.
		int version = -1;
		try {
			version = _in.read();
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		if (version == STREAM_VERSION) {
			res = true;
			JDLogger.MsgD("VERSION_RECORD Diag Stream Version:" + version);
		} else {
			if (JDEvraNiaLogSettings.ignoreInvalidStreamVersion) {
				JDLogger.MsgW("VERSION_RECORD Invalid diag Stream Version:" + version + " !!! IGNORED !!!");
				// With the setting on, a mismatch throws an invalid-version exception that carries
				// no stream reference.
				throw new JDDiagStreamException(null, JDDiagStreamException.INVALID_VERSION, this.getClass().getName());
			} else {
				JDLogger.MsgW("VERSION_RECORD Invalid diag Stream Version:" + version);
				res = false;
			}
		}

		return res;
	}
}
