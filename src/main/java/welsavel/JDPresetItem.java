/*
 * One preset entry that pairs an object name with a colour, bound to the obj and color elements.
 */
package welsavel;

import javax.xml.bind.annotation.XmlElement;

public class JDPresetItem {
	
	@XmlElement(name="obj")
	public String objName;
	
	@XmlElement(name="color")
	public String color;
	
	public JDPresetItem(String objName,String color) {
		this.objName=objName;
		this.color=color;
	}

	/**
	 * Empty constructor for JAXB to use while unmarshalling.
	 */
	public JDPresetItem() {
		
	}
}
