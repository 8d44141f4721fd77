/*
 * Holds one key/value pair with a hidden flag; JAXB maps the three fields to the XML elements key,
 * value and hidden.
 */
package calraren;

import javax.xml.bind.annotation.XmlElement;

/**
 * Specificka hodnota aplikacie tvorcu Archivu (kluc, hodnota, skryta)
 */
public class JDAppSpecificValue {
    @XmlElement(name = "key")
    private String key;
    @XmlElement(name = "value")
    private String value;
    @XmlElement(name = "hidden")
    private boolean hidden;

    /**
     * Empty constructor for JAXB, which fills the fields after creating the object.
     */
    public JDAppSpecificValue() {
    }

    public JDAppSpecificValue(String key, String value) {
        this(key, value, false);
    }

    public JDAppSpecificValue(String key, String value, boolean hidden) {
        this.key = key;
        this.value = value;
        this.hidden = hidden;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
    
}
