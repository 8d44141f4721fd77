package jdbase;

import java.util.ArrayList;
import java.util.List;

/**
 * Static logger: every message goes to each added log device. Info, warning and error messages
 * are on by default, debug messages off.
 */
public class JDLogger {
	private static final List<JDLogWriter> devices = new ArrayList<JDLogWriter>();
	private static boolean msgs = true;
	private static boolean dbgMsgs = false;

	public static synchronized void addLogDev(JDLogWriter dev) {
		devices.add(dev);
	}

	/** Turns all messages, debug ones included, on or off. */
	public static void setAll(boolean on) {
		msgs = on;
		dbgMsgs = on;
	}

	public static void setDbgMsgs(boolean on) {
		dbgMsgs = on;
	}

	/**
	 * Synchronized with addLogDev, so the device list does not change while it is walked and
	 * messages from several threads do not mix.
	 */
	private static synchronized void msg(String type, String msg) {
		// One time for all devices, so each writes the same timestamp.
		long time = System.currentTimeMillis();
		for (JDLogWriter dev : devices) {
			dev.add(type, time, msg);
		}
	}

	public static void MsgI(String msg) {
		// With no device added, messages go nowhere.
		if (msgs) {
			msg("I", msg);
		}
	}

	public static void MsgW(String msg) {
		if (msgs) {
			msg("W", msg);
		}
	}

	public static void MsgE(String msg) {
		if (msgs) {
			msg("E", msg);
		}
	}

	public static void MsgD(String msg) {
		if (dbgMsgs) {
			msg("D", msg);
		}
	}
}
