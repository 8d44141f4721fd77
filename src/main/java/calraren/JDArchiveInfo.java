/*
 * Represents the archiveInfo document of an extracted archive, combining a JDArchiveDiLInfo and a
 * JDArchiveAppInfo under an archiveInfo root with a version attribute. The JAXB load and save
 * helpers mirror those of JDArchiveAccessLog: the file loader prints errors and returns null, the
 * stream loader throws. After loading, isVersionOK and isSupportedDevice let a caller reject
 * archives of another format version or from a device not in its list.
 */
package calraren;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 *
 *  Informacia o ArchPack, obsahuje informaciu ze suboru archiveInfo.xml
 * v extrahovanom Archive.tgz arhive
 * 
 */

@XmlRootElement(name = "archiveInfo")
public class JDArchiveInfo {
    
    private static final String sversion = "1.0";

    @XmlAttribute
    private String version = sversion;  
    
    private JDArchiveDiLInfo dilInfo;

    /**
     * The field itself is bound, so this part is written and read as the devInfo element.
     */
    @XmlElement(name = "devInfo")
    private JDArchiveAppInfo appInfo;    //informacie o zariadeni dgb, di, lan200

    public JDArchiveInfo() {
    }

    public JDArchiveInfo(JDArchiveDiLInfo dilInfo, JDArchiveAppInfo appInfo) {
        this.dilInfo = dilInfo;
        this.appInfo = appInfo;
    }

    public JDArchiveDiLInfo getDilInfo() {
        return dilInfo;
    }

    public void setDilInfo(JDArchiveDiLInfo dilInfo) {
        this.dilInfo = dilInfo;
    }

    /**
     * Marking the getter transient keeps JAXB from also binding the getter and setter pair as a
     * second appInfo property next to the field-mapped devInfo.
     */
    @XmlTransient
    public JDArchiveAppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(JDArchiveAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public String getVersion() {
        return version;
    }
    
    
    public boolean isVersionOK(){
        return sversion.equals(version);
    }
    
    /**
     * Compares each listed name with appInfo's devId, exactly and case-sensitively, returning on
     * the first match; an empty list gives false. appInfo must be set, as after loading a file
     * that has a devInfo element.
     */
    public boolean isSupportedDevice(List<String> devs){
        for(String dev : devs){
            if(dev.equals(appInfo.getDevId()))
                return true;
        }
        return false;
    }

    
    

    public static JDArchiveInfo loadObjectTree(String filename) {

        JDArchiveInfo res = null;

        try {
            File ifile = new File(filename);

            JAXBContext readCtx = JAXBContext.newInstance(JDArchiveInfo.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDArchiveInfo) um.unmarshal(ifile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * Errors propagate as JAXBException instead of being turned into a null result.
     */
    public static JDArchiveInfo loadObjectTreeFromStream(InputStream is) throws JAXBException{
        
        JDArchiveInfo res = null;
        
            JAXBContext readCtx = JAXBContext.newInstance(JDArchiveInfo.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDArchiveInfo)um.unmarshal(is);
        
        return res;
    }

    /**
     * Writes the whole tree to the named file; errors are printed and not reported to the caller.
     */
    public static void saveObjectTree(JDArchiveInfo archiveInfo, String filename) {

        try {

            File ofile = new File(filename);

            JAXBContext ctx = JAXBContext.newInstance(JDArchiveInfo.class);
            Marshaller m = ctx.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            m.marshal(archiveInfo, ofile);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes a sample archiveinfo2.xml containing one hidden specific value.
     */
    public static void main(String[] args) {

        JDArchiveAppInfo appInfo = new JDArchiveAppInfo("asdf", "asdf", "asdf");
        appInfo.getSpecificValues().add(new JDAppSpecificValue("UIC", "456789"));
        appInfo.getSpecificValues().add(new JDAppSpecificValue("myHiddenVal", "asdf", true));

        JDArchiveDiLInfo dilInfo = new JDArchiveDiLInfo("A", "DGB", "asdf", "123456");

        JDArchiveInfo ainfo = new JDArchiveInfo(dilInfo, appInfo);

        JDArchiveInfo.saveObjectTree(ainfo, "archiveinfo2.xml");

    }
}
