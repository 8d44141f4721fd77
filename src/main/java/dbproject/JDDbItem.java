/*
 * Records one unpacked file as subsystem, file name and file type, serialised by JAXB as subsys,
 * file and type elements inside a JDDbProject item.
 */
package dbproject;

import javax.xml.bind.annotation.XmlElement;

/**
 * poloha a typ jedneho odpakovaneho suboru
 *
 */
public class JDDbItem {
    @XmlElement(name = "subsys")
    String subsystemName;
    @XmlElement(name = "file")
    String fileName;
    @XmlElement(name = "type")
    String fileType;
    
    
    public JDDbItem() {
    }

    /**
     * There are no setters; values come only from this constructor or from unmarshalling.
     */
    public JDDbItem(String subsystemName, String fileName, String fileType) {
        this.subsystemName = subsystemName;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    public String getSubsystemName() {
        return subsystemName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }
    
    
}
