/*
 * Command-line entry point: turns on stdout logging for all messages except debug output and opens
 * the archive in a fixed relative directory. It then feeds the archive's byte stream to a
 * JDObneNorProcessor until processStream returns false; any exception is printed and ends the run.
 */
package obnenor;

import garronix.JDObneNorProcessor;

import jdbase.JDLogWriterStdOut;
import jdbase.JDLogger;

public class Evrania {
    
    public static void main(String[] args) {
            JDLogger.addLogDev(new JDLogWriterStdOut());
            JDLogger.setAll(true);
            JDLogger.setDbgMsgs(false);

            JDArchiveReader reader=new JDArchiveReader("./131211/A"); 
            try {
                reader.analyzeArchive();
                JDArchiveInputStream is = reader.getInputStream();
                JDObneNorProcessor processor =new JDObneNorProcessor();
                boolean notEnd=true;
                
                while(notEnd){
                    notEnd=processor.processStream(is);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }
    
}
