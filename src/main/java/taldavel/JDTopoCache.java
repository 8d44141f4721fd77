/*
 * Parses a binary topology cache: five fixed signature bytes, a version byte that must be 0x02,
 * then records read in order until the end record, each opened by a one-byte type tag. Root and
 * channel records fill a JDSimpleDiagDescription, bind records carry embedded decoder blobs that
 * JDDecodeDecoder turns into per-hash XML files, and node and XMLD records are only read past.
 * Every read advances the JDBuff's shared position, so each record's fields must be read in full
 * and in layout order or every later record is misparsed.
 */
package taldavel;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jdbase.JDBuff;
import jdbase.JDFile;
import jdbase.JDFilePath;

import welsavel.JDSimpleChannellDescriptor;
import welsavel.JDSimpleDiagDescription;

public class JDTopoCache {

    /**
     * Record type tags, compared against the unsigned byte that opens each record.
     */
    final static public int TOPO_ROOT_REC = 0x80;
    final static public int TOPO_NODE_REC = 0x81;
    final static public int TOPO_CHNL_REC = 0x82;
    final static public int TOPO_BIND_REC = 0x83;
    final static public int TOPO_XMLD_REC = 0x84;
    final static public int TOPO_END__REC = 0x7f;

    public static void decodeTopoCache(JDBuff topochache, String outputDir) {
        JDSimpleDiagDescription simpleDiagDesc = new JDSimpleDiagDescription();
        // The directory is made to end with a slash because output file names are appended to it
        // directly.
        String dir = JDFilePath.getPathToDirWithEndSlash(outputDir);
        try {
            // The && chain stops at the first mismatched byte, so a non-matching file consumes at
            // most five bytes before the message below.
            if (topochache.getUI_8_onCurrentPos() == 0x43
                    && topochache.getUI_8_onCurrentPos() == 0x41
                    && topochache.getUI_8_onCurrentPos() == 0x43
                    && topochache.getUI_8_onCurrentPos() == 0x48
                    && topochache.getUI_8_onCurrentPos() == 0x45) {
                if (topochache.getUI_8_onCurrentPos() == 0x02) {
                    // The loop leaves only through the end record's return, the exit on an unknown
                    // tag, or an exception from a read, caught below.
                    while (true) {
                        int recType = topochache.getUI_8_onCurrentPos();
                        switch (recType) {
                            case TOPO_ROOT_REC: {//10000000
                                // Layout: 16-bit little-endian id, then a string prefixed by an
                                // 8-bit length; only the name is kept.
                                int rootId = topochache.getUI_16_littleEndian_onCurrentPos();
                                String rootName = topochache.getStringWithLengthUI_8_onCurrentPos();
                                System.out.println("root:" + rootId + " name:" + rootName);
                                simpleDiagDesc.setSystemName(rootName);
                                break;
                            }
                            case TOPO_NODE_REC: {//10000001
                                // Node fields are read so the position moves past them, but they
                                // are only printed, never stored.
                                int nodeId = topochache.getUI_16_littleEndian_onCurrentPos();
                                int parId = topochache.getUI_16_littleEndian_onCurrentPos();
                                String nodeName = topochache.getStringWithLengthUI_8_onCurrentPos();
                                System.out.println("node:" + nodeId + " parID:" + parId + " name:" + nodeName);
                                break;
                            }
                            case TOPO_CHNL_REC: {//10000010
                                // Layout: 16-bit little-endian parent node id, 8-bit channel id,
                                // 32-bit little-endian decoder hash, then the length-prefixed
                                // name.
                                int pnodeId4Ch = topochache.getUI_16_littleEndian_onCurrentPos();
                                int chId = topochache.getUI_8_onCurrentPos();
                                long hash = topochache.getUI_32_littleEndian_onCurrentPos();
                                String chName = topochache.getStringWithLengthUI_8_onCurrentPos();
                                System.out.println("chnl:" + chId + " pnodeId4Ch:" + pnodeId4Ch + " name:" + chName + " hash:" + hash);

                                JDSimpleChannellDescriptor dsc = new JDSimpleChannellDescriptor();
                                dsc.setChannellId(chId);
                                dsc.setNodeId(pnodeId4Ch);
                                dsc.setNodeDesc(chName);
                                dsc.setDecoderHash(hash);
                                dsc.setDecoder(chName);
                                // Every channel is recorded as type APP with file name
                                // DECAPP_<hash>.xml, the name JDDecodeDecoder uses in app form,
                                // whatever its channel id.
                                dsc.setDecoderType("APP");
                                dsc.setDecoder("DECAPP_" + hash + ".xml");

                                simpleDiagDesc.addChannell(dsc);

                                break;
                            }
                            case TOPO_BIND_REC: {//10000011
                                long hashBinDec = topochache.getUI_32_littleEndian_onCurrentPos();
                                // The 32-bit length is cast to int, so a value above 2147483647
                                // turns negative.
                                long len = topochache.getUI_32_littleEndian_onCurrentPos();
                                JDBuff decData = topochache.getSubBuffCopyOnCurrentPos((int) len);

                                // Only channels already read are found, so a bind record that
                                // precedes its channel record is decoded in plain form.
                                JDSimpleChannellDescriptor sdsc = simpleDiagDesc.getDescriptionForDecoderHash(hashBinDec);
                                if (sdsc != null) {
                                    if (sdsc.getChannellId() == 0x80)//tylko kanal 0x80 jest dekodowany jako APP
                                        JDDecodeDecoder.processDecoder(hashBinDec, decData, dir, true);
                                    else
                                        JDDecodeDecoder.processDecoder(hashBinDec, decData, dir, false);
                                }else
                                    JDDecodeDecoder.processDecoder(hashBinDec, decData, dir, false);
                                
                                System.out.println("TOPO_BIND_REC: hashBinDec:" + hashBinDec + " len:" + len);
                                break;
                            }
                            case TOPO_XMLD_REC: {//10000100
                                // A 16-bit field is read and discarded, then the 32-bit length
                                // gives the number of payload bytes to skip.
                                topochache.getUI_16_onCurrentPos();
                                long lenXD = topochache.getUI_32_littleEndian_onCurrentPos();
                                topochache.skipBytes((int) lenXD);

                                break;
                            }
                            case TOPO_END__REC: {//01111111
                                // topo.xml is written only here; any other way out of the loop
                                // leaves it unwritten.
                                JDSimpleDiagDescription.saveObjectTree(simpleDiagDesc, dir + "topo.xml");
                                System.out.println("Topo END");
                                return;
                            }
                            default: {
                                System.out.println("unknown record:" + recType);
                                // Exiting the JVM here means no later record is read and topo.xml
                                // is not saved.
                                System.exit(1);
                            }
                        }
                    }

                } else {
                    System.out.println("invalid version");
                }
            } else {
                System.out.println("isn't topology file");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void main(String[] args) {
        Vector<Byte> top;
        try {
            top = JDFile.readFileAsVector("topology.bin");
            JDBuff b = new JDBuff(top);
            // An empty output directory puts the files in the working directory.
            JDTopoCache.decodeTopoCache(b, "");
        } catch (IOException ex) {
            Logger.getLogger(JDTopoCache.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
