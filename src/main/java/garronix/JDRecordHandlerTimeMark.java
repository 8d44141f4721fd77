/*
 * Decodes a 16-byte time stamp record for logging. The layout is microseconds within the hour as
 * an unsigned 32-bit little-endian value, then one byte each for hour, day, month and year since
 * 2000, then two 32-bit values that are printed as they are.
 */
package garronix;

import evrania.JDEvraNiaLogSettings;

import java.io.InputStream;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDRecordHandlerTimeMark extends JDRecordHandler {

	JDBuff buffHeader = new JDBuff(16);

	public JDRecordHandlerTimeMark(JDObneNorProcessor stream) {
		super(stream, JDRecordTypes.TIME_STAMP_RECORD, "TIME_STAMP_RECORD");
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			buffHeader.clear();
			getBuffFromStream(_in, buffHeader, 16);
			// The microseconds are split by integer division: 754321000 us becomes 754321 ms,
			// which is minute 12, 34321 ms into that minute, second 34 and millisecond 321.
			long us = buffHeader.getUI_32_littleEndian_onCurrentPos();
			long msec_inhour = us / 1000;
			long min = msec_inhour / 60000;
			long msec_inmin = msec_inhour % 60000;
			long sec = msec_inmin / 1000;
			long msec = msec_inmin % 1000;

			int hour = buffHeader.getUI_8_onCurrentPos();
			int day = buffHeader.getUI_8_onCurrentPos();
			int month = buffHeader.getUI_8_onCurrentPos();
			int year = buffHeader.getUI_8_onCurrentPos();

			long hw1 = buffHeader.getUI_32_littleEndian_onCurrentPos();
			long hw2 = buffHeader.getUI_32_littleEndian_onCurrentPos();

			if (isLogAllRecords())
				JDLogger.MsgI((hour + ":" + min + ":" + sec + "," + msec) + " " + day + "." + month + " " + (2000 + year) + " " + hw1 + ":" + hw2);
			if (JDEvraNiaLogSettings.logAllTimeRecords)
				JDLogger.MsgI("TIME_REC: " + (hour + ":" + min + ":" + sec + "," + msec) + " " + day + "." + month + " " + (2000 + year) + " " + hw1 + ":" + hw2);
			
			// A zero year byte marks the record as empty, and it is always warned about, whatever
			// the logging flags say.
			if (year == 0)
				JDLogger.MsgW("EMPTY TIME_REC: " + (hour + ":" + min + ":" + sec + "," + msec) + " " + day + "." + month + " " + (2000 + year) + " " + hw1 + ":" + hw2);
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
