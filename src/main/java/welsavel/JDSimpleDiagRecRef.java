/*
 * Names a diagnostic value that refers to a record by its integer recId; both fields are bound to
 * XML elements, and the name doubles as the value name.
 */
package welsavel;

import javax.xml.bind.annotation.XmlElement;

/**
 * Ссылка на запись.
 */
public class JDSimpleDiagRecRef extends JDSimpleDiagValue {

    @XmlElement(name = "name")
    String name;
    @XmlElement(name = "recId")
    int recId;

    public JDSimpleDiagRecRef() {
    }

    public JDSimpleDiagRecRef(String name, int recId) {
        this.name = name;
        this.recId = recId;
    }

    @Override
    public String getValueName() {
        return name;
    }

    /**
     * @return the recId
     */
    public int getRecId() {
        return recId;
    }
    
}
