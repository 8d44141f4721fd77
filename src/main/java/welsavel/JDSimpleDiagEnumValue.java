package welsavel;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Описание состояния в диагностическом объекте
 */
public class JDSimpleDiagEnumValue {

    @XmlElement(name = "valueName")    
    String valueName;
    @XmlElement(name = "valueDescription")  
    String valueDescription;
    /**
     * This number is read from the XML; stateId below is not.
     */
    @XmlElement(name = "valueId")     
    int idInAppStream; // номер состояния в данных приложения
    @XmlElement(name = "ignore")
    boolean ignore;
    /**
     * Not stored in XML, so it is 0 after loading until set again.
     */
    @XmlTransient
    int stateId; // номер состояния в перечислении (для использования в платформе отображения) задается при формировании списка.

    public JDSimpleDiagEnumValue() {
    }

    public JDSimpleDiagEnumValue(String valueName, int idInAppStream) {
        this.valueName = valueName;
        this.idInAppStream = idInAppStream;
    }

    public JDSimpleDiagEnumValue(String valueName, String valueDescription, int idInAppStream) {
        this.valueName = valueName;
        this.idInAppStream = idInAppStream;
        this.valueDescription = valueDescription;
    }

    /**
     * @return the valueName
     */
    public String getValueName() {
        return valueName;
    }

    /**
     * @return the idInAppStream
     */
    public int getIdInAppStream() {
        return idInAppStream;
    }

    /**
     * @return the stateId
     */
    @XmlTransient
    public int getStateId() {
        return stateId;
    }

    /**
     * @param stateId the stateId to set
     */
    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    /**
     * @return the valueDescription
     */
    public String getValueDescription() {
        return valueDescription;
    }

    /**
     * @return the ignore
     */
    public boolean isIgnore() {
        return ignore;
    }
    
    @Override
    public String toString() {
        return "valueName=" + valueName + ", idInAppStream=" + idInAppStream+ ", stateId=" + stateId;
    }
    
}
