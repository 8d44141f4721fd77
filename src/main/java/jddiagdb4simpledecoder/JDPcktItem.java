package jddiagdb4simpledecoder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One packet kind of a packet decoder: the record id it comes with in the channel, and the
 * description of its content (the file name and the file's bytes, carried in the XML as base64).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class JDPcktItem {
    /**
     * Must equal the record id the packet carries in its channel, or the item is never matched.
     */
    @XmlElement(name = "id")
    int id;
    @XmlElement(name = "pcktDescFile")
    String pcktDescriptionFile;
    /**
     * JAXB writes a byte[] as base64 text.
     */
    @XmlElement(name = "pcktDescData")
    byte[] pcktDescData;

    public int getId() {
        return id;
    }

    public String getPcktDescriptionFile() {
        return pcktDescriptionFile;
    }

    public byte[] getPcktDescData() {
        return pcktDescData;
    }
}
