package jdbase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Log device writing to a file. The file is named by setDefaultLogName; with the default home
 * location it lies in the user's home folder, otherwise the name is used as given (relative to
 * the working folder).
 */
public class JDLogWriterFile extends JDLogWriter {
	private String logName = "jdlog.txt";
	private boolean useDefaultHomeLocation = true;
	private PrintWriter out;

	public void setDefaultLogName(String logName) {
		this.logName = logName;
	}

	public void setUseDefaultHomeLocation(boolean useDefaultHomeLocation) {
		this.useDefaultHomeLocation = useDefaultHomeLocation;
	}

	/** Creates (or truncates) the file; a failure is reported and later lines are dropped. */
	public void open() {
		File f = useDefaultHomeLocation ? new File(System.getProperty("user.home"), logName) : new File(logName);
		try {
			// FileOutputStream truncates an existing file; PrintWriter buffers, so lines may only
			// reach the file on close.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// On failure out stays null, so write drops every line.
			System.err.println("JDLogWriterFile: cannot open " + f + ": " + e.getMessage());
		}
	}

	@Override
	protected void write(String line) {
		if (out != null) {
			out.println(line);
		}
	}

	public void close() {
		if (out != null) {
			out.close();
			// Reset to null so later lines are dropped and a second close does nothing.
			out = null;
		}
	}
}
