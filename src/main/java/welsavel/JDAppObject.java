/*
 * Wraps one enum diagnostic value together with its object id in the application stream. The table
 * turns each such object into a single enum holder and files it under that id.
 */
package welsavel;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class JDAppObject extends JDDiagObject {
	@XmlElement(name="objId")
	int 						idInAppStream;

	
	@XmlElement(name="values")
	JDSimpleDiagEnum 	evalue;

	public JDAppObject() {
		// Both other constructors chain here, so evalue exists before they set its name and
		// description.
		evalue=new JDSimpleDiagEnum();
	}
	
	public JDAppObject(String objName,int idInAppStream) {
		this();
		evalue.objName=objName;
		this.idInAppStream=idInAppStream;
	}
	
	public JDAppObject(String objName, String objDesc,int idInAppStream) {
		this();
		evalue.objName=objName;
		evalue.objDescription=objDesc;		
		this.idInAppStream=idInAppStream;
	}
	
	public List<JDSimpleDiagEnumValue> getValues() {
		return evalue.getValues();
	}
	
	public void addValue(JDSimpleDiagEnumValue value) {
		evalue.addValue(value);
	}

	public JDSimpleDiagEnum getValue() {
		return evalue;
	}
	
	public int getIdInAppStream() {
		return idInAppStream;
	}
	
	
	
}
