/*
 * Describes a numeric diagnostic value by name, signedness and size in bytes, all three written to
 * XML as elements.
 */
package welsavel;

import javax.xml.bind.annotation.XmlElement;

/**
 *  Список членов стурктуры, представление в диаграмме-объекте - числовые значения.
 */
public class JDSimpleDiagNumber extends JDSimpleDiagValue {

    @XmlElement(name = "name")   
    String name;
    @XmlElement(name = "unsigned")      
    boolean unsigned;
    @XmlElement(name = "size")    
    int size;

    /**
     * JAXB uses this no-argument constructor to unmarshal; the fields stay null, false and 0 until
     * the matching elements are read.
     */
    public JDSimpleDiagNumber() {
    }

    public JDSimpleDiagNumber(String name, boolean unsigned, int size) {
        this.name = name;
        this.unsigned = unsigned;
        this.size = size;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the unsigned
     */
    public boolean isUnsigned() {
        return unsigned;
    }

    /**
     * @return the size
     */
    public int getSize() {
        return size;
    }

    @Override
    public String getValueName() {
        return name;
    }
    
}
