/*
 * Reads only the first 32 bytes of an archive header file to report its format version.
 */
package velretra;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jdbase.JDBuff;

public class JDReadArchiveHeaderVersion {
	/**
	 * Returns the little-endian uint16 that follows the "ARCHIVE" tag, or -1 when any exception
	 * occurs, such as a missing file or a missing tag.
	 */
	public static int readArchiveHeader(String headerFileName) {
		int version=-1;
		try(InputStream is=new FileInputStream(new File(headerFileName))){
			JDBuff buff=new JDBuff(32);
			JDBuff.getBuffFromStream(is, buff, 32);
			String arch=buff.getStringOnCurrentPosition(8);
			if (!arch.startsWith("ARCHIVE")){
				throw new Exception("isn't archive header file");
			}
			version=buff.getUI_16_littleEndian_onCurrentPos(); //uint16 version
		}catch(Exception e){}			
		return version;
	}	
}
