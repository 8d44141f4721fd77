/*
 * Describes one record in the application stream: its name, its record id, an ignore flag and an
 * ordered list of typed values. JAXB fills the list from enum, number, recRef and hwtime elements.
 * The table gives each listed value its own holder, in list order.
 */
package welsavel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class JDRecObject extends JDDiagObject {

	@XmlElement(name = "recName")
	String objName;
	
	@XmlElement(name = "recId")
	int idInAppStream;

	@XmlElement(name = "ignore")
	boolean ignore;	
	
	/**
	 * The element name picks the concrete value class while unmarshalling, and the list keeps
	 * document order.
	 */
	@XmlElements({
			@XmlElement(name = "enum", type = JDSimpleDiagEnum.class),
			@XmlElement(name = "number", type = JDSimpleDiagNumber.class),
			@XmlElement(name = "recRef", type = JDSimpleDiagRecRef.class),
			@XmlElement(name = "hwtime", type = JDSimpleDiagHwTime.class)
	})
		
	List<JDSimpleDiagValue> values;
	

	public JDRecObject() {
		values = new ArrayList<JDSimpleDiagValue>();
	}
	public JDRecObject(String objName,int idInAppStream) {
		this();
		this.objName=objName;
		this.idInAppStream=idInAppStream;
	}
	
	
	public List<JDSimpleDiagValue> getValues() {
		return values;
	}
	
	public void addValue(JDSimpleDiagValue value) {
		values.add(value);
	}
	public int getIdInAppStream() {
		return idInAppStream;
	}
	
	public String getObjName() {
		return objName;
	}
	public boolean isIgnore() {
		return ignore;
	}
	
}
