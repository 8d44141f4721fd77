/*
 * Holds a decoder definition and reads and writes it as XML under the root element decoder. The
 * definition has a name, description, byte offset in application data and an ordered list of
 * diagnostic objects. Objects are stored by class: each list entry is written as appObject or
 * recObject. addObject keeps a running count of application objects, and on load that count is
 * read back from XML rather than recomputed. generateAppDecoder and main build and save a
 * generated decoder with numbered objects and states.
 */
package welsavel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "decoder")
public class JDWelsaVel {

    @XmlElement(name = "decoderName")
    String name;
    @XmlElement(name = "decoderDesc")
    String desc;
    /**
     * On read, the element name selects the class: appObject entries become JDAppObject and
     * recObject entries JDRecObject.
     */
    @XmlElements(value= { @XmlElement(name = "appObject", type = JDAppObject.class),
                          @XmlElement(name = "recObject", type = JDRecObject.class)})
    List<JDDiagObject> objects;
    @XmlElement(name = "realAppObjectCount")
    int realAppObjectCount;
    @XmlElement(name = "offsetInAppData")
    int appOffset = 0;


    public JDWelsaVel() {
        realAppObjectCount = 0;
        objects = new ArrayList<>();
    }
    
    public void addObject(JDDiagObject obj) {
        // Only application objects raise the count; adding through the list returned by getObjects
        // skips this step and leaves the count unchanged.
        if (obj instanceof JDAppObject) {
            realAppObjectCount++;
        }
        objects.add(obj);        
    }
    
    public List<JDDiagObject> getObjects() {
        return objects;
    }
    
        
    /**
     * Like the stream variant, builds a new JAXB context per call and returns null after printing
     * the stack trace on any failure.
     */
    public static JDWelsaVel loadObjectTree(String filename) {
        JDWelsaVel res = null;
        try {
            File ifile = new File(filename);
            JAXBContext readCtx = JAXBContext.newInstance(JDWelsaVel.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDWelsaVel)um.unmarshal(ifile);            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    public static JDWelsaVel loadObjectTreeFromStream(InputStream is) {
        JDWelsaVel res = null;
        try {
            JAXBContext readCtx = JAXBContext.newInstance(JDWelsaVel.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDWelsaVel)um.unmarshal(is);            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

  public static void saveObjectTree(JDWelsaVel decoder, String filename) {    
    try {
      
      File ofile = new File(filename);
      JAXBContext ctx = JAXBContext.newInstance(JDWelsaVel.class);
      Marshaller m = ctx.createMarshaller();
      m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      m.marshal(decoder, ofile);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

    /**
     * @param name the name to set
     */
    @XmlTransient
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }
    
    @XmlTransient
    public int getRealAppObjectCount() {
        return realAppObjectCount;
    }
    
    public static void generateAppDecoder(String name, int fsaCount, int transCount) {
        JDWelsaVel appdec = new JDWelsaVel();
        // With fsaCount 63 and transCount 15 this creates FSA_0 to FSA_62, each with state _Init
        // as id 0 and x_1 to x_14 as ids 1 to 14, giving a count of 63.
        for (int i = 0; i < fsaCount; i++) {
            JDAppObject fsaObj = new JDAppObject("FSA_" + i, "desc" + i, i);
            for (int j = 0; j < transCount; j++) {
                // Only the first state gets a description; a transCount of 0 yields objects with
                // no states.
                if (j == 0) {                    
                    fsaObj.addValue(new JDSimpleDiagEnumValue("_Init", "description", j));
                } else {
                    fsaObj.addValue(new JDSimpleDiagEnumValue("x_" + j, j));
                }
            }
            appdec.addObject(fsaObj);
        }
        JDWelsaVel.saveObjectTree(appdec, name);
    }
    
    public static void main(String[] args) {

        JDWelsaVel.generateAppDecoder("appdec_tcr_tst.xml", 63, 15);
    }    
    /**
     * Получить смещение дескриптора сущности в данных приложения
     * @return смещение сущности (в байтах)
     */
    public int getAppOffset() {
        return appOffset;
    }

    @XmlTransient
    public void setAppOffset(int appOffset) {
        this.appOffset = appOffset;
    }
    

}
