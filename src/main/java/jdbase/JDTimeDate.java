package jdbase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time and date texts. Without a given zone the local (default) time zone is used.
 */
public class JDTimeDate {
	/** The fixed zone of getTimeDateString4StaticTimeZone: GMT+1 with no daylight-saving shift. */
	public static final String STATIC_TIME_ZONE = "GMT+1:00";

	private static String format(String pattern, long timeInMillis, TimeZone tz) {
		// A new formatter for each call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		// Without this the formatter would use the default zone.
		f.setTimeZone(tz);
		return f.format(new Date(timeInMillis));
	}

	/** e.g. "2024-03-15 10:00:00.250" in the local zone. */
	public static String getDateString(long timeInMillis) {
		return format("yyyy-MM-dd HH:mm:ss.SSS", timeInMillis, TimeZone.getDefault());
	}

	/** e.g. "2024-03-15 10:00:00" in the zone of the calendar. */
	public static String geTimeDateString(Calendar c) {
		return format("yyyy-MM-dd HH:mm:ss", c.getTimeInMillis(), c.getTimeZone());
	}

	/** e.g. "2024-03-15 10:00:00.250 GMT+01:00": the time in tz followed by the zone's name. */
	public static String geTimeDateStringWithLocalizedTZString(long timeInMillis, TimeZone tz) {
		// "z" appends the zone's short name, as given by tz.
		return format("yyyy-MM-dd HH:mm:ss.SSS z", timeInMillis, tz);
	}

	/** e.g. "2024-03-15 10:00:00" in STATIC_TIME_ZONE, whatever the local zone. */
	public static String getTimeDateString4StaticTimeZone(long timeInMillis) {
		return format("yyyy-MM-dd HH:mm:ss", timeInMillis, TimeZone.getTimeZone(STATIC_TIME_ZONE));
	}

	/** e.g. "20240315_100000" in the local zone: no characters that a file name cannot hold. */
	public static String geDateString4FileNameGeneration(long timeInMillis) {
		return format("yyyyMMdd_HHmmss", timeInMillis, TimeZone.getDefault());
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss.SSS" (or without ".SSS") as a UTC time.
	 * @throws IllegalArgumentException when the text is in neither form
	 */
	public static long parseTimeDateStringInUTC(String s) {
		// A dot anywhere picks the millisecond pattern.
		String pattern = s.indexOf('.') >= 0 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Not lenient: e.g. month 13 is rejected instead of rolling into the next year.
		f.setLenient(false);
		try {
			// Parsing stops at the end of the pattern, so text after a matching start is ignored.
			return f.parse(s.trim()).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("invalid UTC time text: " + s, e);
		}
	}
}
