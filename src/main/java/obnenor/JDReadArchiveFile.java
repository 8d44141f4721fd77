/*
 * Scans one archive file cluster by cluster. For each cluster it reads only the fixed-length head,
 * made of four little-endian 32-bit values: sequence, overwrite count and two timestamp halves. It
 * skips the payload and records an ArchiveCluster holding the head's file offset. readArchive
 * stops at a zero overwrite count, which is the end marker, or at the end of the file. It flags an
 * overrun when any count is not 1, and marks the index before a drop in the count as the archive's
 * end. readArchiveOverrun is a stricter pass that rejects any wrap and any out-of-order sequence
 * number. The caller passes the previous file's last cluster number so numbering continues across
 * files.
 */
package obnenor;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDReadArchiveFile 
{
	private static final long MINIMAL_OVERRWRITE_CHECK_INIT=Long.MAX_VALUE;
	String archiveFile;
	long clusterSize;
	List<ArchiveCluster> clusters;
	long firstCluster;
	long lastCluster;
	int filePosition;
	boolean archiveEnd;
	/**
	 * Stays -1 unless an overwrite-count drop is found; isStartEndArchiveFile depends on this
	 * sentinel.
	 */
	int archiveEndClusterIdx=-1;
	boolean overrunDetected=false;

	public JDReadArchiveFile(String archiveFile, long clusterSize, int filePosition) 
	{
		super();
		this.archiveFile = archiveFile;
		this.clusterSize = clusterSize;
		this.clusters=new ArrayList<ArchiveCluster>();
		this.filePosition=filePosition;
	}
	
	
	public void readArchive(int lastClusterNumber)throws Exception
	{
		long minimalOverrwriteCheck=MINIMAL_OVERRWRITE_CHECK_INIT;
		int currentCluster=lastClusterNumber+1;
		firstCluster=currentCluster; // each archive file starts with smallest cluster
		File file=new File(archiveFile);
		// With no clusters, lastCluster stays equal to firstCluster. For example, if the previous
		// last is 9, this file gets 10 and the next file starts at 11.
		lastCluster=currentCluster;
		RandomAccessFile rf=new RandomAccessFile(file, "r");
		
		byte[] head=new byte[ArchiveCluster.CLUSTER_HEAD_LENGTH];
		int res=0;
		boolean notEnd=true;
		
		while (notEnd)
		{
			long position=rf.getFilePointer();
			res=rf.read(head);
			
			// A short head read means the file ends inside a cluster head, which is treated as a
			// failure.
			if (res!=ArchiveCluster.CLUSTER_HEAD_LENGTH) 
			{
				System.out.println("read error");
				rf.close();
				throw new Exception("read error");
			}
			else
			{
				// parse cluster data
				JDBuff buff=new JDBuff(head);
				long seq=buff.getUI_32_littleEndian_onCurrentPos();
				long overwrite=buff.getUI_32_littleEndian_onCurrentPos();
				long timeStampL=buff.getUI_32_littleEndian_onCurrentPos();
				long timeStampH=buff.getUI_32_littleEndian_onCurrentPos();
				
				// if last cluster of last archive file is reached
				if (overwrite==0)
				{
					System.out.println("--== Archive END ==--");
					archiveEnd=true;
					notEnd=false;
				}
				else
				{
					// Any count other than 1 means the cluster was overwritten at least once. The
					// braced block below runs for every nonzero count, whether or not this
					// condition holds.
					if (overwrite!=1) overrunDetected=true;
					{
						clusters.add(new ArchiveCluster(seq, overwrite, timeStampL, timeStampH, position));
						lastCluster=currentCluster;
						currentCluster++;
						
						// end of archive is determined by searching minimal overrwrite count
						// In some cases archive end can be in middle of the file
						if(overwrite<minimalOverrwriteCheck)
						{
							// Skips the first cluster, because the initial minimum is only a seed
							// above any uint32 overwrite count.
							if (minimalOverrwriteCheck!=MINIMAL_OVERRWRITE_CHECK_INIT) 
							{
								// Points at the cluster before the drop. For counts 3,3,2, the
								// third cluster lowers the minimum when the list size is 3, giving
								// index 1.
								archiveEndClusterIdx=clusters.size()-2;
																
								
							}
							minimalOverrwriteCheck=overwrite;
						}
					}
				}
				// Moves past the payload so the next read lands on the next cluster head.
				rf.skipBytes(((int) clusterSize)-ArchiveCluster.CLUSTER_HEAD_LENGTH);
				
				if (rf.getFilePointer()>=rf.length()) 
				{
					notEnd=false;
				}
			}	
		}
		
		rf.close();
		
	}
	
	public void readArchiveOverrun(int lastClusterNumber, int overrunEnd)throws Exception
	{
		int currentCluster=lastClusterNumber+1;
		firstCluster=currentCluster; // each archive file starts with smallest cluster
		File file=new File(archiveFile);
		lastCluster=currentCluster;
		RandomAccessFile rf=new RandomAccessFile(file, "r");
		
		byte[] head=new byte[ArchiveCluster.CLUSTER_HEAD_LENGTH];
		int res=0;
		boolean notEnd=true;
		
		while (notEnd)
		{
			long position=rf.getFilePointer();
			res=rf.read(head);
			
			if (res!=ArchiveCluster.CLUSTER_HEAD_LENGTH) 
			{
				System.out.println("read error");
				rf.close();
				throw new Exception("read error");
			}
			else
			{
				// parse cluster data
				JDBuff buff=new JDBuff(head);
				long seq=buff.getUI_32_littleEndian_onCurrentPos();
				long overwrite=buff.getUI_32_littleEndian_onCurrentPos();
				long timeStampL=buff.getUI_32_littleEndian_onCurrentPos();
				long timeStampH=buff.getUI_32_littleEndian_onCurrentPos();
				
				
				// if last cluster of last archive file is reached
				if (overwrite==0)
				{
					System.out.println("--== Archive END ==--");
					archiveEnd=true;
					notEnd=false;
				}
				else
				{
					
					if (overwrite!=1) 
					{
						JDLogger.MsgW("archive overrun overwrite:"+overwrite);
						rf.close();
						throw new Exception("archive overrun");
					}
					// Sequence numbers must match the running cluster number exactly, continuing
					// from lastClusterNumber+1.
					if (seq==currentCluster)
					{
						clusters.add(new ArchiveCluster(seq, overwrite, timeStampL, timeStampH, position));
						lastCluster=currentCluster;
						currentCluster++;
					}
					else
					{
						rf.close();
						throw new Exception("Invalid cluster sequence. Expected:"+currentCluster+" match:"+seq);
					}
				}
				rf.skipBytes(((int) clusterSize)-ArchiveCluster.CLUSTER_HEAD_LENGTH);
				
				if (rf.getFilePointer()>=rf.length()) 
				{
					notEnd=false;
				}
			}	
		}
		
		rf.close();
		
	}
	

	public List<ArchiveCluster> getClusters()
	{
		return clusters;
	}

	public long getFirstCluster() 
	{
		return firstCluster;
	}

	public long getLastCluster() 
	{
		return lastCluster;
	}

	public int getFilePosition()
	{
		return filePosition;
	}

	@Override
	public String toString() 
	{
		String res="JDReadArchiveFile:";
		
		res+="\narchiveFile="+archiveFile+"\nfirstCluster="+firstCluster+"\nlastCluster="+lastCluster+"\nfilePosition="+filePosition;
		
		return res;
	}


	public boolean isArchiveEnd() 
	{
		return archiveEnd;
	}


	public String getArchiveFile() 
	{
		return archiveFile;
	}


	public boolean isOverrunDetected() 
	{
		return overrunDetected;
	}


	public boolean isStartEndArchiveFile() 
	{
		return (archiveEndClusterIdx!=-1);
	}


	public int getArchiveEndClusterIdx() 
	{
		return archiveEndClusterIdx;
	}
	
	public int getArchiveStartClusterIdx()
	{
		// The archive's oldest cluster follows the end cluster, so this is 0 when no drop was
		// found.
		return archiveEndClusterIdx+1;
	}

	public long getFirstClusterOverwriteCount() 
	{
		// An empty list gives 0, the same value as the end marker, so callers check the list size
		// before comparing.
		if (clusters.size()>0) return clusters.get(0).overwrite;
		else return 0;
	}

	public long getLastClusterOverwriteCount() 
	{
		if (clusters.size()>0) return clusters.get(clusters.size()-1).overwrite;
		else return 0;
	}

}
