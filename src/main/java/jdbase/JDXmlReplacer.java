package jdbase;

/**
 * Escapes for XML/HTML text.
 */
public class JDXmlReplacer {

	/** "<" and ">" as "&lt;" and "&gt;". */
	public static String replaceLessGreaterThanSign(String s) {
		// Only these two signs change; "&" and quotes stay as they are.
		return s.replace("<", "&lt;").replace(">", "&gt;");
	}
}
