/*
 * Settings for one channel: its node and channel ids, which decoder and decoder type apply, and
 * how its output files are named and sized. The table builds its "node:channel" lookup key from
 * the ids. It takes the node description and output prefix from the last descriptor added.
 */
package welsavel;

public class JDSimpleChannellDescriptor {
	
	/**
	 * Values meant for decoderType; setDecoderType stores any string without checking.
	 */
	public static final String DECODER_TYPE_HEX = "HEX";
	public static final String DECODER_TYPE_APP = "APP";
	public static final String DECODER_TYPE_JAZZ = "JAZZ";
	
	int nodeId;
	String nodeDesc;
	int channellId;
	String decoder;
	String decoderType;
	long decoderHash;
	
	String defaultPreset;
	

	/**
	 * Joined right after the table's output directory to name files, so prefix "log" gives
	 * "log_1.jdb", "log_2.jdb" and so on.
	 */
	String outputFilePrefix;
	/**
	 * Only stored here; the table takes its file size limit from its own constructor argument.
	 */
	int maxRecordsInOutputFile;
	
	public String getNodeDesc() {
		return nodeDesc;
	}
	public void setNodeDesc(String nodeDesc) {
		this.nodeDesc = nodeDesc;
	}	
	public int getNodeId() {
		return nodeId;
	}
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
	
	public long getDecoderHash() {
		return decoderHash;
	}
	public void setDecoderHash(long decoderHash) {
		this.decoderHash = decoderHash;
	}	
	
	public int getChannellId() {
		return channellId;
	}
	public void setChannellId(int channellId) {
		this.channellId = channellId;
	}
	public String getDecoder() {
		return decoder;
	}
	public void setDecoder(String decoder) {
		this.decoder = decoder;
	}
	public String getDecoderType() {
		return decoderType;
	}
	public void setDecoderType(String decoderType) {
		this.decoderType = decoderType;
	}
	
	public String getOutputFilePrefix() {
		return outputFilePrefix;
	}
	public void setOutputFilePrefix(String outputFilePrefix) {
		this.outputFilePrefix = outputFilePrefix;
	}
	public int getMaxRecordsInOutputFile() {
		return maxRecordsInOutputFile;
	}
	public void setMaxRecordsInOutputFile(int maxRecordsInOutputFile) {
		this.maxRecordsInOutputFile = maxRecordsInOutputFile;
	}	
	
	
	public String getDefaultPreset() {
		return defaultPreset;
	}
	public void setDefaultPreset(String defaultPreset) {
		this.defaultPreset = defaultPreset;
	}	

}
