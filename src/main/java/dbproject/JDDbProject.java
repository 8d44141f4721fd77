/*
 * Collects JDDbItem entries for one component and reads or writes them as a project XML document
 * with repeated item elements. addItem builds an entry from its three strings and appends it,
 * keeping insertion order. Both loaders print any failure and return null instead of throwing, and
 * the saver reports success as a boolean.
 */
package dbproject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Subory extrahovane z jednej komponenty
 *
 */
@XmlRootElement(name = "project")
public class JDDbProject {
    
    
    
    @XmlElement(name = "item")
    List<JDDbItem> items = new ArrayList<JDDbItem>();

    public JDDbProject() {
    }

    public List<JDDbItem> getItems() {
        return items;
    }
    
    /**
     * Duplicates are not checked; the same triple added twice yields two item elements.
     */
    public void addItem(String subsystemName, String fileName, String fileType){
        items.add(new JDDbItem(subsystemName, fileName, fileType));
    }
    
    /**
     * Any failure, including an unwritable path or a null project, is printed and false is
     * returned.
     */
    public static boolean saveObjectTree(JDDbProject project, String filename) {

        try {
            File ofile = new File(filename);
            JAXBContext ctx = JAXBContext.newInstance(JDDbProject.class);
            Marshaller m = ctx.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.marshal(project, ofile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the stream loaders in calraren, this one catches every exception, so a null return is
     * the only sign of bad input.
     */
    public static JDDbProject loadObjectTreeFromStream(InputStream is) {

        JDDbProject res = null;

        try {

            JAXBContext readCtx = JAXBContext.newInstance(JDDbProject.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDDbProject) um.unmarshal(is);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    public static JDDbProject loadObjectTree(String filename) {

        JDDbProject res = null;
        
        try {
            File ifile = new File(filename);

            JAXBContext readCtx = JAXBContext.newInstance(JDDbProject.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDDbProject)um.unmarshal(ifile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return res;
    }

    /**
     * Writes three sample items to prj.xml that share a file name and type but differ in
     * subsystem.
     */
    public static void main(String[] args) {

        JDDbProject prj = new JDDbProject();
        prj.addItem("KBT", "zzz", "jdb");
        prj.addItem("TCR", "zzz", "jdb");
        prj.addItem("data", "zzz", "jdb");
        saveObjectTree(prj, "prj.xml");
        
    }
}
