/*
 * Keeps an ordered list of access records and moves it between XML and memory with JAXB: the
 * accessLog root carries a version attribute and one accessInfo element per JDArchiveAccessItem.
 * Loading works either from a stream, where JAXB errors reach the caller, or from a file path,
 * where any error is printed and null is returned. A loaded log can be checked with isVersionOK
 * and then rendered into a JDDoc as a captioned four-column table.
 */
package calraren;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import jdbase.JDTimeDate;

import jddocgen.JDDoc;
import jddocgen.JDTable;
import jddocgen.JDTableElement;

/**
 * Kniha prihlasovani na JCDL311
 *
 */

@XmlRootElement(name = "accessLog")
public class JDArchiveAccessLog {
    /**
     * Format version written by this code; isVersionOK compares the stored attribute against it.
     */
    private static final String sversion = "1.0";
     
    /**
     * Initialised from sversion, so a newly built log is written with version "1.0"; after
     * unmarshalling it holds what the file's version attribute supplied.
     */
    @XmlAttribute
    private String version = sversion;
    
    @XmlElement(name = "accessInfo")
    private List<JDArchiveAccessItem> accessList = new ArrayList<JDArchiveAccessItem>();

    /**
     * Returns the live list, not a copy: callers such as main add entries through it, and those
     * entries are what saveObjectTree writes.
     */
    public List<JDArchiveAccessItem> getAccessList() {
        return accessList;
    }
    public boolean isVersionOK(){
        return sversion.equals(version);
    }
    
    
    /**
     * Unlike loadObjectTree, failures are not caught here, so a malformed stream surfaces as
     * JAXBException instead of a null result.
     */
    public static JDArchiveAccessLog loadObjectTreeFromStream(InputStream is) throws JAXBException{
        
        JDArchiveAccessLog res = null;
        
            JAXBContext readCtx = JAXBContext.newInstance(JDArchiveAccessLog.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDArchiveAccessLog)um.unmarshal(is);
        
        return res;
    }

    /**
     * Any error, such as a missing file, bad XML or a wrong root element, is printed and null is
     * returned, so callers must null-check before calling isVersionOK.
     */
    public static JDArchiveAccessLog loadObjectTree(String filename) {

        JDArchiveAccessLog res = null;

        try {

            File ifile = new File(filename);

            JAXBContext readCtx = JAXBContext.newInstance(JDArchiveAccessLog.class);
            Unmarshaller um = readCtx.createUnmarshaller();
            res = (JDArchiveAccessLog) um.unmarshal(ifile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void saveObjectTree(JDArchiveAccessLog accessLog, String filename) {

        try {
            File ofile = new File(filename);
            JAXBContext ctx = JAXBContext.newInstance(JDArchiveAccessLog.class);
            Marshaller m = ctx.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            m.marshal(accessLog, ofile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Rows follow list order with a 1-based counter, so three entries get ids 1, 2 and 3; times
     * are formatted by JDTimeDate, and a null action prints as N/A.
     */
    public void addAccessLog2Doc(JDDoc doc){
        String[] colNames = new String[]{"Id", "Time", "Action", "User"};
        
        doc.addCaptionElement(1, "Archive access", true);
        // The column count of 4 must match colNames and the four values added to each row.
        JDTable table = new JDTable(4);
        table.addHead(colNames);
        int id = 0;
        for(JDArchiveAccessItem accitem : accessList){
            id++;
            String time = JDTimeDate.getTimeDateString4StaticTimeZone(accitem.getTime()); 
            String userId = accitem.getUserId();
            String actionDesc = "N/A";
            if(accitem.getAction() != null)
                actionDesc = accitem.getAction().getEnDesc();
            table.addRow();
            table.addValue2CurrentRow(new JDTableElement("" + id));
            table.addValue2CurrentRow(new JDTableElement(time));
            table.addValue2CurrentRow(new JDTableElement(actionDesc));
            table.addValue2CurrentRow(new JDTableElement(userId));
        }
        doc.addTable(table);
    }
    
    /**
     * Writes a three-entry sample with times 1, 2 and 3 to access.xml in the working directory.
     */
    public static void main(String[] args) {
        JDArchiveAccessLog accessFile = new JDArchiveAccessLog();

        accessFile.getAccessList().add(new JDArchiveAccessItem(1, "Fero", JDArchiveAction.AC));
        accessFile.getAccessList().add(new JDArchiveAccessItem(2, "Fero", JDArchiveAction.ACE));
        accessFile.getAccessList().add(new JDArchiveAccessItem(3, "Fero", JDArchiveAction.AD));
        
        JDArchiveAccessLog.saveObjectTree(accessFile, "access.xml");
    }

}
