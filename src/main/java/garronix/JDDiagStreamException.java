/*
 * Carries a stream-processing error: a numeric cause code, the name of the reporting component, an
 * optional description and, when a JDArchiveInputStream is given, that stream's position text
 * taken at construction. Cause codes map to fixed names for reports. fillPositionFromStream can
 * set the position later, when the stream is known only after the exception is built.
 * isSameProblemAs compares cause and reporter, so callers can treat repeats as one problem.
 */
package garronix;

import obnenor.JDArchiveInputStream;

import java.io.InputStream;
import java.util.Objects;

public class JDDiagStreamException extends Exception {
	
	public static final int UNKNOWN = 0;
	public static final int INVALID_RECORD_LENGTH = 1;
	public static final int INVALID_RECORD_0LENGTH = 2;
	public static final int INVALID_VERSION = 3;
	public static final int UNKNOWN_RECORD_ID = 4;
	public static final int INVALID_HAED_RECORD_XOR = 5;
	public static final int INVALID_TAIL_RECORD = 6;
	public static final int SKIPPED_TO_NEW_POS = 7;
	public static final int TIME_SYNC_PROCESSING_FAILED = 8;
	public static final int EMPTY_RECORD = 9;
	public static final int ZERO_OVR_COUNT = 10;
	
	public static final int CAUSE_MAX = 11;

	/**
	 * Indexed by cause code, so the order must match the constants above; code 2 is reported as
	 * RECORD_LENGTH_ZERO rather than by its constant's name.
	 */
	private static final String[] ERROR_CAUSES = {"UNKNOWN", "INVALID_RECORD_LENGTH", "RECORD_LENGTH_ZERO",
			"INVALID_VERSION", "UNKNOWN_RECORD_ID", "INVALID_HAED_RECORD_XOR", "INVALID_TAIL_RECORD", 
			"SKIPPED_TO_NEW_POS", "TIME_SYNC_PROCESSING_FAILED", "EMPTY_RECORD", "ZERO_OVR_COUNT"
		};

	/**
	 * Null when no stream was supplied; getPosition reports that case as UNKNOWN.
	 */
	private String position;
	private int cause;
	private String reporter;
	private String description;

	public JDDiagStreamException(JDArchiveInputStream in, int cause, String reporter) {
		this(in, cause, reporter, null);
	}
	
	public JDDiagStreamException(JDArchiveInputStream in, int cause, String reporter, String description) {
		super("JDExceptionStreamProcessingError");
		if (in != null)
			position = in.getPositionInfoAsString();
		else
			position = null;
		this.cause = cause;
		this.reporter = reporter;
		this.description = description;
	}
	
	/**
	 * Leaves position, reporter and description null.
	 */
	public JDDiagStreamException(int cause) {
		super("JDExceptionStreamProcessingError");
		this.cause = cause;
	}

	public int getProcessingErrorCause() {
		return cause;
	}
	
	public String getErrCauseAsString() {
		return getErrCauseAsString(cause);
	}
	
	/**
	 * Only codes 1 through 10 yield a name; 0, negatives and values from CAUSE_MAX up fall
	 * through, so 12 gives UNKNOWN_12.
	 */
	public static String getErrCauseAsString(int errCause) {
		if ((errCause > 0) && (errCause < CAUSE_MAX)) {
			return ERROR_CAUSES[errCause];
		}
		return "UNKNOWN_" + errCause;
	}
	
	public String getPosition() {
		if (position == null)
			return "UNKNOWN";
		return position;
	}
	
	public String getReporter() {
		return reporter;
	}
	
	public int getErrCause() {
		return cause;
	}
	
	public String toReportString() {
		String res = "pos:" + position + " reporter:" + reporter + " cause:" + getErrCauseAsString();
		if (description != null)
			res += " [" + description + "]";
		return res;
	}
	
	/**
	 * Overwrites position only when the stream is a JDArchiveInputStream; any other stream, or
	 * null, leaves it unchanged.
	 */
	public void fillPositionFromStream(InputStream is) {
		if (is instanceof JDArchiveInputStream) {
			JDArchiveInputStream in = (JDArchiveInputStream) is;
			position = in.getPositionInfoAsString();
		}
	}

	/**
	 * Position and description are ignored; reporters match when both are null or when they are
	 * equal.
	 */
	public boolean isSameProblemAs(JDDiagStreamException problem) {
		boolean res = false;
		if (problem != null) {
			if (problem.cause == cause) {
				if (Objects.equals(problem.reporter, reporter)) {
					res = true;
				}
			}
		}
		return res;
	}

	public String getDescription() {
		return description;
	}

}
