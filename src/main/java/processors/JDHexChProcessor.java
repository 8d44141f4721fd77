package processors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;

import jdbase.JDBuff;
import jdbase.JDLogger;
import jdbase.JDTimeDate;

import welsavel.JDRealDiagTable;

/**
 * Writes each packet as a text dump with node, channel and time headers to one file.
 */
public class JDHexChProcessor implements JDIChannellDataProcessor {
    JDRealDiagTable diagTable;
    
    boolean inEc;
    long lastEc;
    long lastTime;
    File fw;
    FileOutputStream fos;
    public JDHexChProcessor(String fileName) {
        this.diagTable = diagTable;
        this.lastEc = Long.MAX_VALUE;
        lastTime = -1;
        fw = new File(fileName);
        try {
            // If the open fails, fos stays null and later writes fail. process catches that
            // failure, but dataLost only catches IOException, so the null error escapes from
            // there.
            fos = new FileOutputStream(fw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public boolean process(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        data.resetCurrentPosition();
        long timeInMillis = time.getTimeInMillis();
        // lastTime starts at -1 and is only updated when it is already ahead, so this warning
        // cannot fire.
        if (this.lastTime>timeInMillis) {
            JDLogger.MsgE("time consistency problem");
            this.lastTime = timeInMillis;
        } 
        try {
            String times = "\nNode:" + nodeId + " chId:" + chId + " Time:" + JDTimeDate.getDateString(timeInMillis) + "\n";
            fos.write(times.getBytes());
            fos.write(data.getDataAsString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean res=false;
        int readLength=0;
        if (data.getLength()==0)
            return true;
        return true;
    }

    @Override
    public void close() {
        try {
            fos.close();
        } catch (Exception e) {
            
        }
    }

    @Override
    public void dataLost() {
        try {
            // A marker is written inline with no newline, so it is placed right after the
            // preceding data.
            fos.write("!!!--[DATA_LOST]--!!!".getBytes());
        } catch (IOException ex) {
            JDLogger.MsgE(ex.getMessage());
        }
    }

    @Override
    public String getProcessorName() {
        return "HEX";
    }
}
