package welsavel;

import javax.xml.bind.annotation.XmlElement;

/**
 * Значение диагностического объекта (члена структуры).
 */
public abstract class JDSimpleDiagValue {
    
    /**
     * Defaults to false when the element is absent from XML.
     */
    @XmlElement(name = "ignore")
    boolean ignore;
    
    /**
     * Subclasses supply the display name; for enums it is the object name.
     */
    public abstract String getValueName();

    /**
     * @return the ignore
     */
    public boolean isIgnore() {
        return ignore;
    }
    
}
