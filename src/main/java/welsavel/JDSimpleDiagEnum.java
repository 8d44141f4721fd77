/*
 * Describes an enumerated diagnostic value: a named object with an optional description and an
 * ordered list of states, bound to XML through its annotated fields.
 */
package welsavel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Перечисление
 */
public class JDSimpleDiagEnum extends JDSimpleDiagValue {

    @XmlElement(name = "objName")
    String objName;
    @XmlElement(name = "objDescription")
    String objDescription;
    @XmlElement(name = "value")
    List<JDSimpleDiagEnumValue> values;

    public JDSimpleDiagEnum() {
        super();
        values = new ArrayList<>();
    }
    

    public JDSimpleDiagEnum(String objName) {
        // Chaining through this() makes sure the values list exists before the name is set; the
        // two-argument constructor chains here in turn.
        this();
        this.objName = objName;
    }

    public JDSimpleDiagEnum(String objName, String objDesc) {
        this(objName);
        this.objDescription = objDesc;
    }

    /**
     * @return the values
     */
    public List<JDSimpleDiagEnumValue> getValues() {
        return values;
    }

    public void addValue(JDSimpleDiagEnumValue value) {
        this.values.add(value);
    }

    @Override
    public String getValueName() {
        // The object name serves as the value name, so setObjName changes what callers get here.
        return objName;
    }

    /**
     * @param objName the objName to set
     */
    public void setObjName(String objName) {
        this.objName = objName;
    }

    /**
     * @param objDescription the objDescription to set
     */
    public void setObjDescription(String objDescription) {
        this.objDescription = objDescription;
    }
    
    @Override
    public String toString() {
        // No separator follows the name and each state ends with a newline: objName A with one
        // state gives JDSimpleDiagEnum objName:AvalueName=..., idInAppStream=..., stateId=0 and a
        // newline.
        String res = "JDSimpleDiagEnum objName:" + objName;
        for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : values) {
            res += jDSimpleDiagEnumValue.toString() + "\n";
        }
        return res;
    }
    
    
}
