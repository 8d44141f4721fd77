package jdbase;

/**
 * Log device: JDLogger hands every message to each added device, which writes it as one line.
 */
public abstract class JDLogWriter {

	/** Writes one finished line. */
	protected abstract void write(String line);

	public void add(String type, long time, String msg) {
		// Line form: local date with milliseconds, the type letter, a colon, then the message.
		write(JDTimeDate.getDateString(time) + " " + type + ": " + msg);
	}

	public void addI(long time, String msg) {
		add("I", time, msg);
	}
}
