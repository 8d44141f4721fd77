package welsavel;

/**
 * Polozka informacie o db: kluc a hodnota
 */
public class JDDbInfoItem {
	/**
	 * Neither field is checked, so a key or value may be null.
	 */
	private String key;
	private String value;

	public JDDbInfoItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
