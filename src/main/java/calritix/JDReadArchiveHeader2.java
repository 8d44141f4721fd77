/*
 * Parses a version 2 archive header file. It holds a fixed 31-byte base block with an "ARCHIVE"
 * tag, the version and the cluster geometry, then an optional topology cache that fills the rest
 * of headerSize. readArchiveHeader must run before the getters, which only return what it stored;
 * getDataStartAddr returns headerSize. getInfo builds localized label/value rows from the
 * descriptive string and date fields, but only when JDEvraNiaLogSettings.archType is 1. main reads
 * a header at a fixed relative path and prints any error message.
 */
package calritix;

import evrania.JDEvraNiaLogSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

import jdbase.JDBuff;
import jdbase.JDTimeDate;

import welsavel.JDDbInfoItem;

public class JDReadArchiveHeader2 {
	/**
	 * Length of the base block; the topology cache begins right after these bytes, so its size is
	 * headerSize minus this value.
	 */
	private static final int HEADER_SIZE = 31;

	private static final int HEADER_BASE_SIZE = 31;
	
	long clusterCount;
	long clusterSize;
	long headerSize;
	int streamVersion;			
	long topoHash;
	JDBuff topochache;
	
	Calendar formatDate=Calendar.getInstance();
	String uic;
	String app;
	String dil;
	String dilSerialNmbr;	//dil SN
	String cfg;
	String swVersion;
	String formatterName;
	String readerName;
	Calendar cReadDate=Calendar.getInstance();
	String readerName2;
	
	
	/**
	 * Reads the base block first and rejects the file unless it starts with "ARCHIVE" and has
	 * version 2. It then decodes the little-endian fields in order, and every failure path closes
	 * the stream before rethrowing.
	 */
	public void readArchiveHeader(String header) throws Exception {
		File headerFile=new File(header);
		JDBuff headBuff = new JDBuff(HEADER_BASE_SIZE);	
		InputStream is=new FileInputStream(headerFile);
		
		try {
			JDBuff.getBuffFromStream(is, headBuff, HEADER_BASE_SIZE);
		} catch (Exception e) {
			// a short file closes the stream too
			is.close();
			throw e;
		}
		
		//"ARCHIVE"
		String arch=headBuff.getStringOnCurrentPosition(8);
		// Eight bytes are read for the tag but only the first seven are compared, so the eighth
		// byte may hold anything.
		if (!arch.startsWith("ARCHIVE")){
			is.close();
			throw new Exception("isn't archive header file");
		}
		int version=headBuff.getUI_16_littleEndian_onCurrentPos(); //uint16 version
		if (version!=2){
			is.close();
			throw new Exception("unknown archive header version");
		}
		clusterCount=headBuff.getUI_32_littleEndian_onCurrentPos(); //uint32 cluster_count
		clusterSize=headBuff.getUI_32_littleEndian_onCurrentPos(); //uint32 cluster_size
		headerSize=headBuff.getUI_32_littleEndian_onCurrentPos(); //uint32 header_size
		streamVersion=headBuff.getUI_8_onCurrentPos(); //uint8 stream_version
		topoHash=headBuff.getUI_32_littleEndian_onCurrentPos(); //uint32 topo_hash
		System.out.println("version:"+version);
		System.out.println("clusterCount:"+clusterCount);
		System.out.println("clusterSize:"+clusterSize);
		System.out.println("headerSize:"+headerSize);
		System.out.println("streamVersion:"+streamVersion);
		System.out.println("topoHash:"+topoHash);
		
		// Prints how many bytes of the base block the field reads have consumed.
		System.out.println(headBuff.getCurrentPosition());
		
		//topoCache follows the base header
		if (headerSize>HEADER_SIZE){
			// Example: headerSize 131 gives a 100-byte topology cache; a headerSize of 31 or less
			// leaves topochache null.
			topochache=new JDBuff((int)(headerSize-HEADER_SIZE));
			try {
				JDBuff.getBuffFromStream(is, topochache, (int)(headerSize-HEADER_SIZE));
			} catch (Exception e) {
				is.close();
				throw e;
			}
			System.out.println("topoCache loaded");
		}
		is.close();
		
	}
	
	
	
		
	/**
	 * Null unless the header declared more than 31 bytes.
	 */
	public JDBuff getTopochache() {
		return topochache;
	}



	public String getApp() {
		return app;
	}
	public String getSwVersion() {
		return swVersion;
	}
	public long getClusterCount() {
		return clusterCount;
	}
	public long getClusterSize() {
		return clusterSize;
	}
	public long getHeaderSize() {
		return headerSize;
	}

	public int getStreamVersion() {
		return streamVersion;
	}
	public long getTopoHash() {
		return topoHash;
	}


	public List<JDDbInfoItem> getInfo() {
		ResourceBundle bundle = ResourceBundle.getBundle("obnenor/Bundle"); 
		
		
		List<JDDbInfoItem> info=new ArrayList<JDDbInfoItem>();	
		// For any other archType the list is returned empty.
		if (JDEvraNiaLogSettings.archType==1){
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtApp")	,this.app));
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtSw")	,this.swVersion));
			
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtCfg")	,this.cfg));
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtDil")	,this.dil));
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtDilSer")	,this.dilSerialNmbr));			
			info.add(new JDDbInfoItem("UIC",this.uic));			
			
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtReaderNamePrev")	,this.readerName));
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtReadDate")	,JDTimeDate.geTimeDateString(cReadDate)));
			
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtReaderName")	,this.readerName2));
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtFormatter")	,this.formatterName));	
			info.add(new JDDbInfoItem(bundle.getString("JDReadArchiveHeader._txtFormatDate")	,JDTimeDate.geTimeDateString(formatDate)));			
		}
		return info;
	}





	/**
	 * Always true; readArchiveHeader throws rather than recording a non-archive file.
	 */
	public boolean isArchiveFile() {
		return true;
	}





	public long getDataStartAddr() {
		return headerSize;
	}

	public static void main(String []Args){
		JDReadArchiveHeader2 head=new JDReadArchiveHeader2();
		try {
			head.readArchiveHeader("./arch_new/archive.header");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
}
