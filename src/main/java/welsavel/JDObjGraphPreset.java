/*
 * Holds a named preset that pairs object names with colour strings for a device, version and
 * decoder. It reads and writes the preset as XML through JAXB. Loading goes through a StAX reader
 * from a factory that refuses DTDs and external entities, so no outside references are resolved
 * while parsing. All three static I/O methods print any exception and swallow it. The loaders then
 * return null, and the saver just returns.
 */
package welsavel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

@XmlRootElement(name="preset")
public class JDObjGraphPreset {
	String name;
	String device;
	String version;
	String decoder;
	
	@XmlElement(name="item")
	List<JDPresetItem> objPreset;
	
	// parser factory with DTDs and external entities disabled
	private static XMLInputFactory createSafeInputFactory() {
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		return xif;
	}
	
	/**
	 * Opens the named file and unmarshals it into a preset. Try-with-resources closes the stream
	 * even when parsing fails. Returns null if the file is missing or the XML does not bind.
	 */
	public static JDObjGraphPreset loadObjectTree(String filename) {
		JDObjGraphPreset res=null;
		
		File ifile = new File(filename);
		try (InputStream fis=new FileInputStream(ifile)) {

			  JAXBContext readCtx = JAXBContext.newInstance(JDObjGraphPreset.class);
			  Unmarshaller um=readCtx.createUnmarshaller();
			  
			  // Unmarshalling from this reader rather than from the raw stream keeps the DTD and
			  // entity settings in force.
			  XMLStreamReader xsr=createSafeInputFactory().createXMLStreamReader(fis);
			  res=(JDObjGraphPreset) um.unmarshal(xsr);
			  		
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return res;
	}
	
	/**
	 * Works like loadObjectTree but reads a stream the caller supplies. That stream is not closed
	 * here.
	 */
	public static JDObjGraphPreset loadObjectTreeFromStream(InputStream is) {
		JDObjGraphPreset res=null;
		
		try {
			  JAXBContext readCtx = JAXBContext.newInstance(JDObjGraphPreset.class);
			  Unmarshaller um=readCtx.createUnmarshaller();
			  
			  XMLStreamReader xsr=createSafeInputFactory().createXMLStreamReader(is);
			  res=(JDObjGraphPreset) um.unmarshal(xsr);
			  		
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return res;	
	}
	
	public static void saveObjectTree(JDObjGraphPreset preset,String filename) {
		
		try {
			 File ofile = new File(filename);

			  JAXBContext ctx = JAXBContext.newInstance(JDObjGraphPreset.class);
			  Marshaller m=ctx.createMarshaller();
			   // Indented output keeps the saved preset readable by hand.
			   m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			   
			  m.marshal(preset, ofile);
			   		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Calls the no-argument constructor first, so the item list exists before any addPreset.
	 */
	public JDObjGraphPreset(String device,String version,String decoder) {
		this();
		this.device=device;
		this.version=version;
		this.decoder=decoder;
	}
	
	public String getDevice() {
		return device;
	}

	public String getVersion() {
		return version;
	}

	public String getDecoder() {
		return decoder;
	}

	/**
	 * JAXB needs a no-argument constructor. This one also creates the empty list that addPreset
	 * appends to.
	 */
	public JDObjGraphPreset() {
		objPreset=new ArrayList<JDPresetItem>();
	}

	public List<JDPresetItem> getObjPreset() {
		return objPreset;
	}
	
	public void addPreset(JDPresetItem pi) {
		objPreset.add(pi);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDecoder(String decoder) {
		this.decoder = decoder;
	}


	/**
	 * String conversion shows the preset name. It is null until setName is called.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Writes an unnamed three-item sample preset to preset_1.xml in the working directory.
	 */
	public static void main(String args[]) {
		
		JDObjGraphPreset ogpreset=new JDObjGraphPreset("LS06","1.0","user");
		
		ogpreset.addPreset(new JDPresetItem("o1","black"));
		ogpreset.addPreset(new JDPresetItem("o2","red"));
		ogpreset.addPreset(new JDPresetItem("o3","green"));
		
		
		saveObjectTree(ogpreset, "preset_1.xml");
	}	

}
