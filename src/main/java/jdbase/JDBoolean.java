package jdbase;

/**
 * Boolean helpers, e.g. for a flag kept in an INTEGER database column.
 */
public class JDBoolean {

	/** 1 for true, 0 for false. */
	public static int toInt(boolean b) {
		return b ? 1 : 0;
	}
}
