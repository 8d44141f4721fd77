package calritix;

import evrania.JDEvraNiaLogSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import jdbase.JDLogger;

import obnenor.ArchiveCluster;

/**
 * Stream over the data bytes of the clusters of one version-2 archive file. The file starts with
 * its header (base and topo cache), the clusters start at the header's data start address. Each
 * cluster's 16-byte head is never returned, so a cluster gives clusterSize-16 bytes.
 */
public class JDArchiveInputStream2 extends InputStream
{
	JDReadArchiveHeader2 header;
	JDReadArchiveFile2 archiveFile;
	int currentClusterIdx;
	RandomAccessFile fr;
	List<ArchiveCluster> currentClusters;
	ArchiveCluster currentCluster;
	int bytesForReadingInCluster;
	byte[] clusterData;
	int dataIdx;

	/**
	 * Reads the header and the cluster list of the file, then loads its first cluster. A wrapped
	 * archive ("archive overrun") is listed again from its oldest cluster.
	 */
	public JDArchiveInputStream2(String file) throws Exception
	{
		header=new JDReadArchiveHeader2();
		header.readArchiveHeader(file);
		archiveFile=new JDReadArchiveFile2(file, header.getClusterSize(), header.getDataStartAddr());
		try
		{
			archiveFile.readArchive(-1);
		}
		catch (Exception e)
		{
			// Only the overrun message leads to the second listing; any other failure propagates.
			if (!"archive overrun".equals(e.getMessage())) throw e;
			// readArchive keeps the clusters it listed before the throw, so a new reader lists them
			archiveFile=new JDReadArchiveFile2(file, header.getClusterSize(), header.getDataStartAddr());
			archiveFile.readArchiveOverrun(-1);
		}
		currentClusters=archiveFile.getClusters();
		// Holds one cluster without its head; every cluster is read whole into this buffer.
		clusterData=new byte[(int) (header.getClusterSize()-ArchiveCluster.CLUSTER_HEAD_LENGTH)];
		fr=new RandomAccessFile(file, "r");
		// An empty cluster list leaves the buffer empty, so the first read returns -1.
		goToNextCluster();
	}

	private boolean goToNextCluster() throws IOException
	{
		if (currentClusterIdx>=currentClusters.size()) return false;
		currentCluster=currentClusters.get(currentClusterIdx);
		fr.seek(currentCluster.getDataPosition());
		// Throws EOFException when the file ends before a full cluster.
		fr.readFully(clusterData);
		bytesForReadingInCluster=clusterData.length;
		dataIdx=0;
		if (JDEvraNiaLogSettings.logClusterCross)
		{
			JDLogger.MsgI("NextCluster "+archiveFile.getArchiveFile()+" cluster:"+currentCluster+" clusterIdx:"+currentClusterIdx);
		}
		// one past the cluster now in the buffer
		currentClusterIdx++;
		return true;
	}

	@Override
	public int read() throws IOException
	{
		// The next cluster is loaded only once the current one is used up; past the last one every
		// read gives -1.
		if ((bytesForReadingInCluster==0)&&(!goToNextCluster())) return -1;
		int res=clusterData[dataIdx];
		// Java bytes are signed, so 256 is added to return 0..255 as InputStream requires, e.g. -1
		// becomes 255.
		if (res<0) res+=256;
		bytesForReadingInCluster--;
		dataIdx++;
		return res;
	}

	/**
	 * Drops the rest of the current cluster and loads the next one; in the last cluster it only
	 * logs the archive end.
	 */
	public void goToNextSequence() throws Exception
	{
		if (!goToNextCluster()) JDLogger.MsgI("archive end");
	}

	/**
	 * True when the cluster in the buffer is the last one of the archive.
	 */
	public boolean isLastSequenceInArch()
	{
		// Compares references, so only the object taken from the list matches.
		return currentClusters.get(currentClusters.size()-1)==currentCluster;
	}

	public int getBytesForReadingInCluster()
	{
		return bytesForReadingInCluster;
	}

	public String getPositionInfoAsString()
	{
		// currentClusterIdx is one past the buffered cluster here, so the first cluster shows as
		// 1/n.
		return "ArchivePosition:"+archiveFile.getArchiveFile()+" cluster:"+currentClusterIdx+"/"+currentClusters.size()+" positionInCluster:"+dataIdx;
	}

	public String get100BPrevCurrentPositionAsString()
	{
		String res="ArchivePrev100B:";
		// Nothing is dumped until more than 100 bytes of the cluster have been read.
		if (dataIdx>100)
		{
			for (int i=dataIdx-100;i<dataIdx;i++) res+="0x"+Integer.toHexString(clusterData[i]&0xff)+",";
		}
		return res;
	}

	public String get100BFromCurrentPositionAsString()
	{
		String res="ArchiveNext100B:";
		// Stops at the buffer end, so near the cluster end fewer than 100 bytes are shown.
		for (int i=dataIdx;(i<dataIdx+100)&&(i<clusterData.length);i++) res+="0x"+Integer.toHexString(clusterData[i]&0xff)+",";
		return res;
	}

	/**
	 * Counts zero bytes in the prevCount bytes before the position, then from the position on,
	 * each run stopping at the first nonzero byte; 0 unless more than prevCount bytes are read.
	 */
	public int check4NullFromCurrentPosition(int prevCount,int forwardCount)
	{
		int res=0;
		if (dataIdx>prevCount)
		{
			for (int i=dataIdx-prevCount;(i<dataIdx)&&(clusterData[i]==0);i++) res++;
			for (int i=dataIdx;(i<dataIdx+forwardCount)&&(i<clusterData.length)&&(clusterData[i]==0);i++) res++;
		}
		return res;
	}

	@Override
	public void close() throws IOException
	{
		if (fr!=null) fr.close();
	}
}
