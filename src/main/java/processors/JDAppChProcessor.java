package processors;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;

import jdbase.JDBuff;
import jdbase.JDLogger;

import welsavel.JDAppObject;
import welsavel.JDDiagObject;
import welsavel.JDRealDiagTable;

/**
 * Turns the packets of an APP channel into ECs and app object values of a JDRealDiagTable, which
 * hands them on to its saver. A packet is a run of records, each led by a 16-bit little-endian id:
 * 0xFFFE EXEC_COUNT with a 32-bit hw time, 0xFFFD overflow, or the id of an app object followed by
 * one byte, its value id.
 */
public class JDAppChProcessor implements JDIChannellDataProcessor {

    static final int EXEC_COUNT = 0xFFFE;
    static final int OVERFLOW = 0xFFFD;

    JDRealDiagTable table;
    /**
     * True while an EC opened by an EXEC_COUNT record has not yet been finished with addEcFinish.
     */
    boolean inEc;

    public JDAppChProcessor(JDRealDiagTable table) {
        this.table = table;
    }

    @Override
    public boolean process(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        // Every call reads the packet from its start.
        data.resetCurrentPosition();
        // pro pripad ze by bylo hned v prvnim pachetu ~~OVERFLW~~
        long timeInMillis = 0;

        while (data.getCurrentPosition() < data.getTail()) {
            int recID = data.getUI_16_littleEndian_onCurrentPos();

            if (recID == OVERFLOW) {
                JDLogger.MsgI("APP overflow ~~~OVF~~");
                if (!inEc) {
                    // An overflow with no open EC still gets an EC of its own. Its time is the
                    // last EXEC_COUNT time in this packet, or 0 before any.
                    table.addEc(timeInMillis, false);
                }
                table.addOverflow();
                // An overflow always closes the EC, whether it was just opened or already open.
                table.addEcFinish();
                // values are dropped until the next EXEC_COUNT
                inEc = false;
            } else if (recID == EXEC_COUNT) {
                long hwTime = data.getUI_32_littleEndian_onCurrentPos();
                // A new EXEC_COUNT closes the previous EC, so each EC holds the values up to the
                // next time record.
                if (inEc) {
                    table.addEcFinish();
                }
                timeInMillis = time.getTimeInMillis4HwTime(hwTime);
                table.addEc(timeInMillis, false);
                inEc = true;
            } else {
                JDDiagObject dobj = table.getDiagObject4RecId(nodeId, chId, recID);
                if (!(dobj instanceof JDAppObject)) {
                    // the length of an unknown record is not known, so the rest of the packet is lost
                    JDLogger.MsgW("APP invalid recID:" + recID + " node:" + nodeId + " ch:" + chId);
                    JDLogger.MsgI("APP_DATA:" + data.getDataAsHexString());
                    break;
                }
                // The value byte is read even when the value is discarded, so the next record id
                // stays aligned.
                int value = data.getUI_8_onCurrentPos();
                if (!inEc) {
                    JDLogger.MsgW("APP_DATA without EC/TimeRecord!!! APP data discarded...");
                } else {
                    JDAppObject appObject = (JDAppObject) dobj;
                    // Sets the value of the object's value in the EC currently open in the table.
                    table.getRealDiagValue4(appObject.getValue()).setValue(value);
                }
            }
        }
        // Returns true even when an invalid record ended the packet early.
        return true;
    }

    /**
     * The stream lost data: the EC being finished next is stored as a restart.
     */
    @Override
    public void dataLost() {
        JDLogger.MsgI("inconsistence in APP data");
        // inEc is left as it is; only the next finished EC is marked.
        table.addRestart();
    }

    /**
     * Finishes the EC still open, so its values are not lost.
     */
    @Override
    public void close() {
        if (inEc) {
            table.addEcFinish();
            inEc = false;
        }
    }

    @Override
    public String getProcessorName() {
        return "APP";
    }
}
