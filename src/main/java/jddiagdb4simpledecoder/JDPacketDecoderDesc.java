package jddiagdb4simpledecoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Popis dekoderu paketu CL kanalu. With chIdNotUsed the channel carries one timestamped packet
 * per record (and the decoder has one item); otherwise it carries the tagged record stream, whose
 * record ids are the ids of the items.
 */
@XmlRootElement(name = "packetDecoder")
@XmlAccessorType(XmlAccessType.FIELD)
public class JDPacketDecoderDesc {
    @XmlElement(name = "decoderName")
    String name;
    /**
     * True means one timestamped packet per record and a single entry in pcktItems. False means
     * the items are matched by the record id each packet carries.
     */
    @XmlElement(name = "chIdNotUsed")
    boolean chIdNotUsed;
    @XmlElement(name = "pcktItem")
    List<JDPcktItem> pcktItems = new ArrayList<>();

    public String getName() {
        return name;
    }

    public boolean isChIdNotUsed() {
        return chIdNotUsed;
    }

    public List<JDPcktItem> getPcktItems() {
        return pcktItems;
    }

    /**
     * The description as XML bytes (UTF-8), as stored in the packet database; null after a
     * failure, which is printed.
     */
    public static byte[] getObjectTreeXMLAsByteArray(JDPacketDecoderDesc desc) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The context is built from this class alone. JDPcktItem is reached through the
            // field's type.
            JAXBContext ctx = JAXBContext.newInstance(JDPacketDecoderDesc.class);
            Marshaller m = ctx.createMarshaller();
            // Formatted output adds line breaks and indentation, so the stored bytes differ from
            // an unformatted marshal of the same tree.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.marshal(desc, os);
            return os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
