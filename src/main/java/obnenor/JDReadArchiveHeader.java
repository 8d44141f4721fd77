package obnenor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jdbase.JDBuff;

/**
 * Parses the version-1 archive header file: "ARCHIVE" in 8 bytes, uint16 version, uint32 cluster
 * count and uint32 cluster size, all little-endian.
 */
public class JDReadArchiveHeader {
	/**
	 * 8 magic + 2 version + 4 count + 4 size.
	 */
	private static final int HEADER_BASE_SIZE = 18;
	
	long clusterCount;
	long clusterSize;
	
	/**
	 * Throws when the magic text is not "ARCHIVE" or the version is not 1, and closes the stream
	 * before throwing.
	 */
	public void readArchiveHeader(String header) throws Exception {
		File headerFile=new File(header);
		JDBuff headBuff = new JDBuff(HEADER_BASE_SIZE);	
		// Opened before the try, so a failing open leaves nothing to close.
		InputStream is=new FileInputStream(headerFile);
		try {
			JDBuff.getBuffFromStream(is, headBuff, HEADER_BASE_SIZE);
			
			//"ARCHIVE"
			String arch=headBuff.getStringOnCurrentPosition(8);
			// Any 8 bytes that begin with "ARCHIVE" pass, whatever the eighth byte is.
			if (!arch.startsWith("ARCHIVE")){
				throw new Exception("isn't archive header file");
			}
			int version=headBuff.getUI_16_littleEndian_onCurrentPos(); //uint16 version
			if (version!=1){
				throw new Exception("unknown archive header version");
			}
			// The fields are long so that the whole unsigned 32-bit range fits without going
			// negative.
			clusterCount=headBuff.getUI_32_littleEndian_onCurrentPos(); //uint32 cluster_count
			clusterSize=headBuff.getUI_32_littleEndian_onCurrentPos(); //uint32 cluster_size
			// The header values always go to standard output.
			System.out.println("version:"+version);
			System.out.println("clusterCount:"+clusterCount);
			System.out.println("clusterSize:"+clusterSize);
		} finally {
			is.close();
		}
	}
	
	public long getClusterSize() {
		return clusterSize;
	}
}
