package garronix;

import jdbase.JDBuff;

//All channell data processor must implement this interface.
public interface JDIChannellDataProcessor {
	// process channell data record
	public boolean process(int nodeId, int chID, JDBuff buff, JDCurrentTime time)
			throws JDDiagStreamException;
	// Reset all internal counters, used in case of data lost in stream.
	public void dataLost();
	//close processor, called when processing finnished...
	public void close();
	//Name of data processor.
	public String getProcessorName();
}
