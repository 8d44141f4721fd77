/*
 * Turns CL interface channel packets into rows of a JDDiagDb4 database file named prefix_1.pdb in
 * the destination directory. The constructor replaces any existing file, creates the database,
 * writes the packet decoder descriptions and only then takes the writer that every later call
 * uses. process picks one of two packet layouts: either each packet becomes one EC stamped with a
 * date carried in the packet, or each packet holds one record, where EXEC_COUNT opens an EC, data
 * records attach values to it and OVERFLOW ends it with finish flag 1. inEc and currentEc are
 * shared by process, dataLost and close, and close must come last because it finishes the open EC,
 * stores EC_COUNT, copies the temporary rows and closes the database.
 */
package processors;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;

import jdbase.JDAssert;
import jdbase.JDBuff;
import jdbase.JDFilePath;
import jdbase.JDLogger;

import jddiagdb4.JDDiagDb4;
import jddiagdb4.JDIDiagDb4Write;

import jddiagdb4simpledecoder.JDPacketDecoderDesc;
import jddiagdb4simpledecoder.JDPcktItem;

public class JDCLIntfChProcessor implements JDIChannellDataProcessor {

    JDPacketDecoderDesc pcktDecoderDesc;
    boolean inEc; // flag pro zpracovani EXEC_COUNT
    long lastEc;
    long lastTime;
    long currentEc = 0;

    // vystupy - vysledek zpracovani CL rozhrani
    JDDiagDb4         db4;
    JDIDiagDb4Write   wr;

    /**
     * Scratch buffer of 1500 bytes.
     */
    JDBuff tmpBuff = new JDBuff(1500);
    /**
     * Calendar set to GMT in the constructor and reused by processRBVJ_JNAR to turn the packet's
     * date bytes into milliseconds.
     */
    Calendar cal;

    public JDCLIntfChProcessor(JDPacketDecoderDesc pcktDecoderDesc, String destDir, String dbPrefix) {
        // The calendar must exist before the constructor's last line sets its time zone.
        this.cal = Calendar.getInstance();
        this.pcktDecoderDesc = pcktDecoderDesc;

        // pripravime vystupni chram (xx_N.pdb)
        this.lastEc = Long.MAX_VALUE;
        // Starting lastTime at -1 means the first EXEC_COUNT time is never reported as going
        // backwards.
        lastTime = -1;

        db4 = new JDDiagDb4();
        // The database number is fixed at 1, so destDir "out" with prefix "cl" gives the directory
        // path with its end slash followed by "cl_1.pdb".
        String dstFile = JDFilePath.getPathToDirWithEndSlash(destDir) + dbPrefix + "_" + "1" + ".pdb";

        File dstF = new File(dstFile);
        // An old file is deleted so that createDb starts from an empty database.
        if (dstF.exists()) {
            dstF.delete();
        }
        
        db4.createDb(dstFile);

        //zapise definici packet decoderu
        db4.writeDataDecoder(1, pcktDecoderDesc.getName(), JDPacketDecoderDesc.getObjectTreeXMLAsByteArray(pcktDecoderDesc));

        // The whole decoder description is written with first argument 1, and each packet item's
        // own description file is written after it with 0.
        List<JDPcktItem> pitems = pcktDecoderDesc.getPcktItems();
        for (JDPcktItem pitem: pitems) {
            db4.writeDataDecoder(0, pitem.getPcktDescriptionFile(), pitem.getPcktDescData());
        }

        // The writer is taken after the decoder definitions are stored, and every row written
        // later goes through it.
        this.wr = db4.getWriter();

        // GMT makes cal.set read the packet's date fields as UTC, so the stored milliseconds do
        // not depend on the local zone.
        cal.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
    }

    @Override
    public boolean process(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        // A decoder description that does not use channel ids means one packet per EC with an
        // embedded date; otherwise the packet is read as a record stream.
        boolean isntJazzCL = pcktDecoderDesc.isChIdNotUsed();
        if (isntJazzCL)
            return processRBVJ_JNAR(nodeId, chId, data, time);
        else
            return processJazzCL(nodeId, chId, data, time);
    }

    @Override
    public void dataLost() {
        JDLogger.MsgI("inconsistence in CL data");
        // With no open EC, an empty EC at time 0 is added and counted, so that the finish flag 1
        // always has an EC to close; afterwards no EC is open.
        if (!inEc) {
            wr.addEc(0, 0, 0, 0);
            currentEc++;
        }
        wr.addEcFinish(1);
        this.inEc = false;
    }

    @Override
    public void close() {
        // the open EC is finished, so that each counted EC has its row
        if (inEc)
            wr.addEcFinish(0);
        //zapise pocet EC
        db4.writeDbInfoItem("EC_COUNT", "" + currentEc, true);

        // EC_COUNT is stored first, then the temporary rows are copied into the real database, and
        // only then is it closed.
        wr.copyTmpDb2RealDb();

        db4.closeDb();

    }

    /**
     * Writes each non-empty packet as one EC stamped with the channel's current time, holding the
     * whole packet as a single value, and it leaves currentEc unchanged.
     */
    private boolean processWithoutJazz(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        data.resetCurrentPosition();

        // An empty buffer is accepted with true and writes nothing.
        if (data.getLength()==0)
            return true;

        // commit do filu v case
        if (currentEc % 5000 == 0) {
            wr.copyTmpDb2RealDb();
        }

        try {

            long timeInMillis = time.getTimeInMillis();
            wr.addEc(0, timeInMillis, 0, 0);

            List<JDPcktItem> pcktItems = pcktDecoderDesc.getPcktItems();
            // Exactly one packet item must be configured, and its id is used both as record id and
            // as packet id.
            JDAssert.ENSURE(pcktItems.size()==1, "!(pcktItems.size()==1)");
            long id = pcktItems.get(0).getId();

            // The value is a copy of bytes 0 up to the buffer length.
            byte[] packetBytes = java.util.Arrays.copyOfRange(data.getData(), 0, data.getLength());
            wr.addValue(0, (int)id, 1, (int)id, packetBytes);
            wr.addEcFinish(0);

        } catch (Exception e) {
            JDLogger.MsgE("processAPPData Exception:");
            JDLogger.MsgE(data.toString());
            JDLogger.MsgE(data.getDataAsString());
            e.printStackTrace();
            // After logging and the assertion, the packet still returns true to the caller.
            JDAssert.FAIL("APP data packet processing failed");
            return true;
        } finally {
            // Whatever path was taken, the buffer leaves with position, head and tail set to zero.
            data.resetCurrentPosition();
            data.setHead(0);
            data.setTail(0);
        }

        return true;
    }

    /**
     * Stores each non-empty packet as one EC whose time comes from date bytes 3 to 8 in the
     * packet, not from the channel time.
     */
    private boolean processRBVJ_JNAR(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        data.resetCurrentPosition();

        if (data.getLength()==0)
            return true;

        // commit do filu v case
        if (currentEc % 5000 == 0) {
            wr.copyTmpDb2RealDb();
        }

        try {

            long timeInMillis = time.getTimeInMillis();

            // Byte 3 is the year after 2000 and byte 4 is a month counted from 1, so a year byte
            // of n gives year 2000+n, and a month byte of 1 gives Calendar month index 0.
            int year = data.getUI_8(3);
            int month = data.getUI_8(4);
            int day = data.getUI_8(5);
            int hour = data.getUI_8(6);
            int min = data.getUI_8(7);
            int sec = data.getUI_8(8);

            cal.set(2000 + year, month-1, day, hour, min, sec);
            // The six-field set leaves milliseconds untouched, so they are zeroed here; otherwise
            // a value left in the calendar would leak into the timestamp.
            cal.set(Calendar.MILLISECOND, 0);

            wr.addEc(0, cal.getTimeInMillis(), 0, 0);
            // Each stored packet counts as one EC toward EC_COUNT.
            currentEc++;

            List<JDPcktItem> pcktItems = pcktDecoderDesc.getPcktItems();
            JDAssert.ENSURE(pcktItems.size()==1, "!(pcktItems.size()==1)");
            long id = pcktItems.get(0).getId();

            // The whole packet, date header included, is stored as the one value.
            byte[] packetBytes = java.util.Arrays.copyOfRange(data.getData(), 0, data.getLength());
            wr.addValue(0, (int)id, 1, (int)id, packetBytes);
            wr.addEcFinish(0);

        } catch (Exception e) {
            JDLogger.MsgE("processAPPData Exception:");
            JDLogger.MsgE(data.toString());
            JDLogger.MsgE(data.getDataAsString());
            e.printStackTrace();
            JDAssert.FAIL("APP data packet processing failed");
            return true;
        } finally {
            data.resetCurrentPosition();
            data.setHead(0);
            data.setTail(0);
        }

        return true;
    }

    private boolean processJazzCL(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        data.resetCurrentPosition();

        if (data.getLength()==0)
            return true;

        // commit do filu v case
        if (currentEc % 5000 == 0) {
            // With currentEc at 0 the copy runs on every call until the first EC is counted, and
            // after that whenever the count sits on a multiple of 5000, for example at 5000 and
            // 10000.
            wr.copyTmpDb2RealDb();
        }

        try {
            // pro pripad ze by bylo hned v prvnim pachetu ~~OVERFLW~~
            long timeInMillis=0;

            boolean end = false;
            // Every branch of the switch sets end, so exactly one record is read from each packet.
            while (!end) {
                // Each record starts with a 16-bit little-endian id that selects overflow,
                // EXEC_COUNT or a packet item.
                int recID = data.getUI_16_littleEndian_onCurrentPos();

                switch (recID) {
                    
                    case JDAppChProcessor.OVERFLOW:
                    { //OVERFLOW
                        JDLogger.MsgI("APP overflow ~~~OVF~~");
                        // Because timeInMillis is set only by EXEC_COUNT, an EC opened here has
                        // time 0; flag 1 is used for overflow and lost data, while normal ends use
                        // 0.
                        if (!inEc) {
                            wr.addEc(0, timeInMillis, 0, 0);
                            currentEc++;
                        }
                        wr.addEcFinish(1);
                        this.inEc = false;
                        end = true;
                        break;
                    }
                    
                    case JDAppChProcessor.EXEC_COUNT:
                    { //EXEC COUNT
                        // TODO: je toto OK ?? (data 32 -> long???)
                        long hwTime = data.getUI_32_littleEndian_onCurrentPos();
                        // A new EXEC_COUNT first finishes the EC that is still open, so ECs never
                        // overlap.
                        if (inEc) {
                            wr.addEcFinish(0);
                        }

                        // The 32-bit hardware time that follows the id is turned into milliseconds
                        // by the channel time object.
                        timeInMillis = time.getTimeInMillis4HwTime(hwTime);
                        // lastTime keeps the previous EXEC_COUNT's time, so an older one is reported.
                        if (lastTime>timeInMillis) {
                            JDLogger.MsgE("time consistency problem");
                        }
                        lastTime = timeInMillis;
                        // A time of zero or below is logged and the EC is stored at time 0, but it
                        // still counts and is opened.
                        if (timeInMillis>0)
                            wr.addEc(0, timeInMillis, 0, 0);
                        else {
                            JDLogger.MsgE("invalid time!!!");
                            wr.addEc(0, 0, 0, 0);
                        }
                        currentEc++;
                        // From here on, data records are attached to this EC until the next
                        // EXEC_COUNT, overflow or data loss.
                        this.inEc = true;
                        end = true;
                        break;
                    }
                    
                    default: {
                        // TODO: priradit nazvy
                        List<JDPcktItem> pcktItems = pcktDecoderDesc.getPcktItems();
                        boolean done=false;
                        for (JDPcktItem pcktItem: pcktItems) {
                            if (pcktItem.getId()!=recID)
                                continue;

                            // A matched record carries a length byte and then a packet id byte.
                            int length = data.getUI_8_onCurrentPos();
                            int pcktId = data.getUI_8_onCurrentPos();
                                
                            // A length of 0 stores nothing, but the record still counts as
                            // handled.
                            if (length>0) { //normalni data muzou byt i prazdna, tak nic nedelej ...
                                if (!this.inEc) {
                                    // Data that comes before any EXEC_COUNT, or after an overflow,
                                    // has no EC to join and is dropped.
                                    JDLogger.MsgW("CL_DATA without EC/TimeRecord!!! CL data discarded...");
                                } else {
                                    // The slice starts 2 bytes back so that it includes the length
                                    // and packet-id bytes, and it runs to the end of the data.
                                    wr.addValue(0, recID, 1, pcktId, Arrays.copyOfRange(data.getData(), data.getCurrentPosition()-2, data.getTail()));
                                }
                            }
                            done = true;
                            end = true;
                            break;
                        }
                        // An id matching no packet item is logged together with a hex dump of the
                        // whole packet.
                        if (!done) {
                            JDLogger.MsgW("RBVJ_CL_PCKT invalid recID:"+recID);
                            JDLogger.MsgI("CL_DATA:"+data.getDataAsHexString());
                            end=true;
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            JDLogger.MsgE("processAPPData Exception:");
            JDLogger.MsgE(data.toString());
            JDLogger.MsgE(data.getDataAsString());
            e.printStackTrace();
            JDAssert.FAIL("APP data packet processing failed");
            return true;
        } finally {
            data.resetCurrentPosition();
            data.setHead(0);
            data.setTail(0);
        }

        return true;
    }

    @Override
    public String getProcessorName() {
        return "CL_INTF";
    }
}
