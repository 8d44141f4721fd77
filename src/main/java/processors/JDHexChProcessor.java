/*
 * Writes every channel packet into one text file as a header line with node, channel and formatted
 * time, followed by the buffer's text. The constructor opens the stream, process appends to it,
 * dataLost appends a marker, and close ends it. lastTime keeps the previous packet's time between
 * calls so that time going backwards is logged.
 */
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

public class JDHexChProcessor implements JDIChannellDataProcessor {
    JDRealDiagTable diagTable;
    
    boolean inEc;
    long lastEc;
    long lastTime;
    File outFile;
    FileOutputStream fos;
    public JDHexChProcessor(String fileName) {
        this.lastEc = Long.MAX_VALUE;
        lastTime = -1;
        outFile = new File(fileName);
        try {
            // A file that cannot be opened fails the construction, so no processor writes to a
            // null stream.
            fos = new FileOutputStream(outFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
    }

    @Override
    public boolean process(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        data.resetCurrentPosition();
        long timeInMillis = time.getTimeInMillis();
        // lastTime keeps the previous packet's time, so a packet older than it is reported.
        if (this.lastTime>timeInMillis) {
            JDLogger.MsgE("time consistency problem");
        } 
        this.lastTime = timeInMillis;
        try {
            // The header begins with a newline so each packet, and any text after a data-lost
            // marker, starts on its own line.
            String header = "\nNode:" + nodeId + " chId:" + chId + " Time:" + JDTimeDate.getDateString(timeInMillis) + "\n";
            fos.write(header.getBytes());
            fos.write(data.getDataAsString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write is reported with false; everything else returns true, empty buffers
            // included.
            return false;
        }
        if (data.getLength()==0)
            return true;
        return true;
    }

    @Override
    public void close() {
        try {
            // Errors while closing are ignored, so close never throws.
            fos.close();
        } catch (Exception e) {
            
        }
    }

    @Override
    public void dataLost() {
        try {
            // The marker is written with no line break; the next packet's header supplies one.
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
