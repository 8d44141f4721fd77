/*
 * Presents the clusters of a multi-file archive as one continuous byte stream. The constructor
 * sizes a buffer to one cluster's payload, opens the first file in the reader's list and loads its
 * first cluster. read() serves bytes from that buffer. When the buffer is spent, it loads the next
 * cluster, and moves to the next file once the current file's cluster list runs out. Shared
 * cursors tie this together: fr, currentFileIdx, currentClusterIdx, dataIdx and
 * bytesForReadingInCluster. The remaining public methods report or dump bytes around dataIdx, skip
 * or rewind the current cluster, or test whether it is the archive's last.
 */
package obnenor;

import evrania.JDEvraNiaLogSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDArchiveInputStream1 extends InputStream 
{

	
	JDArchiveReader reader;
	int currentFileIdx;
	int currentClusterIdx;
	RandomAccessFile fr;
	JDReadArchiveFile currentArchiveFile;
	List<ArchiveCluster> currentClusters;
	ArchiveCluster currentCluster;
	boolean lastArchiveFile;
	int bytesForReadingInCluster;
	byte[] clusterData;
	int dataIdx;
	
	protected JDArchiveInputStream1(JDArchiveReader reader)throws Exception
	{
		this.reader=reader;
		// Payload per cluster is the cluster size minus the head length. For example, a cluster
		// size of 4096 with a 16-byte head gives 4080 bytes; every cluster is read into this one
		// reused array.
		clusterData=new byte[(int) (reader.getHeader().getClusterSize()-ArchiveCluster.CLUSTER_HEAD_LENGTH)];
		goToNextFile();
		try
		{
			goToNextCluster();
		}
		catch (IOException e)
		{
			// goToNextFile has already opened fr, so a failure while loading the first cluster
			// closes it before rethrowing.
			fr.close();
			throw e;
		}
	}	
	
	private boolean goToNextFile()throws IOException
	{
		if (fr!=null) fr.close();
		// lastArchiveFile was set when the end-marked file was opened, so false here means that
		// file has already been consumed.
		if (lastArchiveFile) return false;
		
		currentArchiveFile=reader.getFileReaders().get(currentFileIdx);
		currentClusterIdx=0;
		currentClusters=currentArchiveFile.getClusters();
		// Records whether this is the last file before currentFileIdx advances, so the next call
		// can refuse to go further.
		lastArchiveFile=currentArchiveFile.isArchiveEnd();
		
		fr=new RandomAccessFile(currentArchiveFile.getArchiveFile(), "r");
		
		// After this increment, currentFileIdx is the 1-based position of the open file in the
		// reader's list.
		currentFileIdx++;
		
		if (JDEvraNiaLogSettings.logFileAndClusterCross) 
		{
			JDLogger.MsgI("NextFile:"+currentArchiveFile.getArchiveFile());
		}
		
		return true;
	}
	
	private boolean goToNextCluster()throws IOException
	{
		// False when the open file has no clusters left, which tells the caller to switch files.
		if (currentClusterIdx>=currentClusters.size()) return false;
		
		currentCluster=currentClusters.get(currentClusterIdx);
		
		fr.seek(currentCluster.getDataPosition());
		// Resetting the counter to a full payload is what lets read() serve this cluster.
		bytesForReadingInCluster=(int) (reader.getHeader().getClusterSize()-ArchiveCluster.CLUSTER_HEAD_LENGTH);
		
		// read data to buffer
		dataIdx=0;
		int readLength=0;
		// RandomAccessFile.read may return fewer bytes than asked, so the loop repeats until the
		// whole payload is in the buffer. A -1 means the file ended inside the cluster.
		while(readLength!=bytesForReadingInCluster)
		{
			int res=fr.read(clusterData, readLength, bytesForReadingInCluster-readLength);
			
			if (res==-1) throw new IOException("read error");
			readLength+=res;
			if (readLength!=bytesForReadingInCluster)
			{
				System.out.println("readLength="+readLength);
			}
		}

		if (JDEvraNiaLogSettings.logFileAndClusterCross) 
		{
			JDLogger.MsgI("NextCluster "+currentArchiveFile.getArchiveFile()+" cluster:"+ currentCluster+" clusterIdx:"+currentClusterIdx);
		}
		
		// After loading, currentClusterIdx points one past the loaded cluster, so
		// getCurrentClusterIdx reports a 1-based index.
		currentClusterIdx++;	
		
		return true;		
	}

	@Override
	public int read() throws IOException
	{
		// check file data size
		if (bytesForReadingInCluster==0) 
		{
			System.out.println("goToNextCluster");
			// On an empty cluster it tries the next cluster, then the next files until one has a
			// cluster. A false from goToNextFile means the archive end file is already done.
			while (!goToNextCluster()) 
			{
				System.out.println("goToNextFile");			
				if (!goToNextFile()) 
				{
					System.out.println("archive end");				
					return -1;
				}
			}
		}
		// check if is not needed to read data from next file
		if (bytesForReadingInCluster>0)
		{
			// The checker only logs an all-zero 512-byte block; its result does not change what
			// read returns.
			if ((JDEvraNiaLogSettings.checkNext512BBlockIs0x0) &&( blockChecker()))
			{
			}
			int res=clusterData[dataIdx];
			// Converts the signed byte to the 0..255 range that InputStream.read requires, so -1
			// becomes 255.
			if (res<0) res+=256;
			bytesForReadingInCluster--;
			dataIdx++;
			return res;
		}
		else return -1;
	}

	
	
	/**
	 * Debug helper that reads one 7-byte record head of single unsigned bytes and prints its
	 * fields. It then skips size payload bytes and prints the two footer bytes. A short head read
	 * prints nothing.
	 */
	public static void readRecord(InputStream is)
	{
		try
		{
			byte[] head=new byte[7];
			int res=is.read(head);
			if (res==7)
			{
				//parse head
				JDBuff buff=new JDBuff(head);
				
				int overv=buff.getUI_8_onCurrentPos();
				int crc=buff.getUI_8_onCurrentPos();
				int record=buff.getUI_8_onCurrentPos();
				int net=buff.getUI_8_onCurrentPos();
				int node=buff.getUI_8_onCurrentPos();
				int ch=buff.getUI_8_onCurrentPos();
				int size=buff.getUI_8_onCurrentPos();
				
				System.out.println("ovr:"+overv);
				System.out.println("crc:"+crc);
				// The expected value is the XOR of the first and third head bytes; for example,
				// 0x12 and 0x05 give 0x17.
				System.out.println("crcExpected:"+(overv^record));
				System.out.println("rec:"+record);
				System.out.println("net:"+net);
				System.out.println("node:"+node);				
				System.out.println("ch:"+ch);
				System.out.println("size:"+size);
				
				//skip data
				is.skip(size);
				
				//read foot
				int foot1=is.read();
				int foot2=is.read();
				
				System.out.println("foot1:"+foot1+" f2:"+foot2);
			}
			
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops any bytes left in the current cluster and loads the next one, or else the first
	 * cluster of the next file. Unlike read(), it tries only one file ahead.
	 */
	public void goToNextSequence()throws Exception
	{
		System.out.println("goToNextCluster");
		if (!goToNextCluster()) 
		{
			if (lastArchiveFile)   
			{
				System.out.println("end of stream");
			}
			System.out.println("goToNextFile");			
			if (!goToNextFile()) 
			{
				System.out.println("archive end");				
					
			}
			else goToNextCluster();
		}	
	}
	public boolean isLastSequenceInArch()
	{
		boolean res=false;
		if (currentArchiveFile.isArchiveEnd()) 
		{
			ArchiveCluster lastCluster=currentArchiveFile.getClusters().get(currentArchiveFile.getClusters().size()-1);
			// Compares by identity against the last cluster object of an end-marked file.
			if (lastCluster==currentCluster) res=true;
		}
		return res;
	}
	
	public int getClusterCount()
	{
		return currentClusters.size();
	}
	
	public int getCurrentFileIdx()
	{
		return currentFileIdx;
	}
	public int getFileCount() 			
	{
		return reader.getFileReaders().size();
	}

	public int getCurrentClusterIdx()
	{
		return currentClusterIdx;
	}
	
	
	public String getPositionInfoAsString()
	{
		return "ArchivePosition:"+currentArchiveFile.getArchiveFile()+" cluster:"+getCurrentClusterIdx()+"/"+getClusterCount()+" positionInCluster:"+dataIdx;
	}
	
	public String get100BPrevCurrentPositionAsString()
	{
		String res="ArchivePrev100B:";
		// Dumps only once more than 100 bytes of the cluster have been consumed; otherwise just
		// the prefix is returned.
		if (dataIdx>100)
		{
			int prev100Start=dataIdx-100;
			for (int i=0;i<100;i++)
			{
				int data=clusterData[prev100Start+i]; 
				if (data<0) data+=256;
				res+="0x"+Integer.toHexString(data)+",";
			}
		}
		
		return res;		
	}
	public String get100BFromCurrentPositionAsString()
	{
		String res="ArchiveNext100B:";
		for (int i=0;i<100;i++)
		{
			// Clips at the buffer end, so fewer than 100 bytes appear near the end of a cluster.
			if ((dataIdx+i)<clusterData.length)
			{
				int data=clusterData[dataIdx+i]; 
				if (data<0) data+=256;
				res+="0x"+Integer.toHexString(data)+",";
			}
		}
		
		return res;		
	}
	
	/**
	 * Counts the run of zero bytes in the prevCount bytes before dataIdx, stopping at the first
	 * non-zero one. It then adds the run of zeros from dataIdx forward. For example, prevCount 4
	 * over [0,0,5,0] counts 2. The result is 0 when dataIdx is not above prevCount.
	 */
	public int check4NullFromCurrentPosition(int prevCount,int forwardCount)
	{
		int res=0;
		
		if (dataIdx>prevCount)
		{
			for (int i=0;i<prevCount;i++)
			{
				int data=clusterData[dataIdx-prevCount+i]; 
				if (data<0) data+=256;
				if (data!=0) break;
				else res++;
			}
			
			for (int i=0;i<forwardCount;i++)
			{
				if ((dataIdx+i)<clusterData.length)
				{
					int data=clusterData[dataIdx+i]; 
					if (data<0) data+=256;
					if (data!=0) break;
					else res++;
				}
			}
		}
		return res;
	}
	
	/**
	 * Rewinds within the buffer without rereading the file, so the same cluster's bytes are served
	 * again.
	 */
	public void moveToClusterBeginForced()
	{
		bytesForReadingInCluster=(int) (reader.getHeader().getClusterSize()-ArchiveCluster.CLUSTER_HEAD_LENGTH);
		dataIdx=0;
		
	}
	
	public int getBytesForReadingInCluster()
	{
		return bytesForReadingInCluster;
	}
	
	private boolean blockChecker()
	{
		boolean blockIsnull=true;
		// Adding the head length makes the test align with 512-byte boundaries counted from the
		// cluster start. The at-least-512 condition keeps the scan inside the buffer. With a
		// 16-byte head, dataIdx 496 qualifies.
		if (((ArchiveCluster.CLUSTER_HEAD_LENGTH+dataIdx)%512==0)&&(bytesForReadingInCluster>=512))
		{
			for (int i=0;i<512;i++)
			{
				if (clusterData[dataIdx+i]!=0) blockIsnull=false;
			}
			if (blockIsnull)
			{
				JDLogger.MsgE("Next 512B block is 0x0");
				JDLogger.MsgE(getPositionInfoAsString());
			}
		}
		else blockIsnull=false;
		
		return blockIsnull;
	}

	@Override
	public void close() throws IOException
	{
		if (fr!=null) fr.close();
	}

}
