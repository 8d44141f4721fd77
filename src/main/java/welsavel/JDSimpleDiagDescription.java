/*
 * Describes a diagnostic data stream and maps it to and from XML with JAXB under the root element
 * diagStream. The description holds a system name, version, archive time zone, network id, byte
 * offset in application data and a list of channel descriptors. Callers fill it through the
 * setters and addChannell, or read it with one of the two load methods, and then look up channels
 * by decoder hash. saveObjectTree writes the same tree back as indented XML. All three load and
 * save methods catch their exceptions, so a failure shows only as a printed stack trace and, for
 * the loads, a null result.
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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Описание потока диагностических данных.
 * Описывает:
 * - имя системы;
 * - список каналов с описанием
 */
@XmlRootElement(name = "diagStream")
public class JDSimpleDiagDescription {
    String systemName; // имя системы для которой это описание
    String systemVersion;
    String archiveTimeZone;
    /**
     * Starts at -1 and keeps that value unless setNetId or a netId element in loaded XML replaces
     * it.
     */
    int netId = -1;
    @XmlElement(name = "offsetInAppData")
    private int offsetInApp; // смещение в данных оборудования от начала данных приложения.
    @XmlElement(name = "channell")
    List<JDSimpleChannellDescriptor> channels;

    /**
     * The list is created here so that addChannell and the hash lookup work on a new object; JAXB
     * also calls this no-argument constructor when unmarshalling.
     */
    public JDSimpleDiagDescription() {
        channels = new ArrayList<>();
    }
    
    /**
     * @return the systemName
     */
    public String getSystemName() {
        return systemName;
    }

    /**
     * @param systemName the systemName to set
     */
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    /**
     * @return the channels
     */
    public List<JDSimpleChannellDescriptor> getChannels() {
        return channels;
    }
    
    /**
     * Builds a new JAXB context on every call and returns null when the file is missing,
     * unreadable or not a matching document, after printing the stack trace.
     */
    public static JDSimpleDiagDescription loadObjectTree(String filename) {
        JDSimpleDiagDescription res = null;
        try {
            File ifile = new File(filename);
            JAXBContext readCtx = JAXBContext.newInstance(JDSimpleDiagDescription.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDSimpleDiagDescription)um.unmarshal(ifile);            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    public static JDSimpleDiagDescription loadObjectTreeFromStream(InputStream is) {
        JDSimpleDiagDescription res = null;
        try {
            JAXBContext readCtx = JAXBContext.newInstance(JDSimpleDiagDescription.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDSimpleDiagDescription)um.unmarshal(is);            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * Overwrites the file with indented XML; if the description is null or the path cannot be
     * written, only a stack trace is printed and the caller gets no sign of failure.
     */
    public static void saveObjectTree(JDSimpleDiagDescription description, String filename) {
        try {

            File ofile = new File(filename);
            JAXBContext ctx = JAXBContext.newInstance(JDSimpleDiagDescription.class);
            Marshaller m = ctx.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.marshal(description, ofile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the systemVersion
     */
    public String getSystemVersion() {
        return systemVersion;
    }

    /**
     * @param systemVersion the systemVersion to set
     */
    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * @return the archiveTimeZone
     */
    public String getArchiveTimeZone() {
        return archiveTimeZone;
    }

    /**
     * @param archiveTimeZone the archiveTimeZone to set
     */
    public void setArchiveTimeZone(String archiveTimeZone) {
        this.archiveTimeZone = archiveTimeZone;
    }
    
    public void addChannell(JDSimpleChannellDescriptor chd) {
        channels.add(chd);
    }

    /**
     * Получить описание канала для заданного хеша дескриптора.
     */
    public JDSimpleChannellDescriptor getDescriptionForDecoderHash(long hash) {
        // Linear scan that stops at the first channel whose decoder hash equals the argument, so
        // with duplicate hashes the one earlier in the list wins; null means no match.
        JDSimpleChannellDescriptor res = null;
        for (JDSimpleChannellDescriptor channel : channels) {
            if (channel.getDecoderHash() == hash) {
                res = channel;
                break;
            }
        }
        return res;
    }
    
        /**
     * Получить смещение дескриптора сущности в данных приложения
     * @return смещение сущности (в байтах)
     */
    public int getOffsetInApp() {
        return offsetInApp;
    }

    /**
     * Marking the setter transient leaves the annotated field as the only XML binding for this
     * offset, written as offsetInAppData.
     */
    @XmlTransient
    public void setOffsetInApp(int offsetInApp) {
        this.offsetInApp = offsetInApp;
    }

    public int getNetId() {
        return netId;
    }

    public void setNetId(int netId) {
        this.netId = netId;
    }
    public static void main(String[] args) {
        // Writes a sample file with only a name and time zone set: no channels, netId -1 and
        // offset 0.
        JDSimpleDiagDescription sd = new JDSimpleDiagDescription();
        
        sd.setSystemName("LS06");
        sd.setArchiveTimeZone("GMT");
        saveObjectTree(sd, "diagstream_tst.xml");        
    }

}
