/*
 * Represents a fixed four-byte unsigned value named hw_time; all three fields are transient, so
 * its XML carries only the inherited ignore flag.
 */
package welsavel;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Время в диагностическом объекте 0 (для записи в поток хоста).
 */
public class JDSimpleDiagHwTime extends JDSimpleDiagValue {

    @XmlTransient
    String name = "hw_time";
    @XmlTransient
    boolean unsigned = true;
    @XmlTransient
    int size = 4;

    public String getName() {
        return name;
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String getValueName() {
        return name;
    }
    
}
