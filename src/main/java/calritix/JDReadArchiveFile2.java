/*
 * Reads the cluster headers of an archive data file into a list of ArchiveCluster records,
 * starting at a byte offset given to the constructor and stepping clusterSize bytes from one
 * header to the next. readArchive accepts only an unbroken run whose seq values count up from the
 * given last cluster number. readArchiveOverrun takes every header and reorders them so the list
 * starts at the lowest seq. Either method appends to the shared clusters list and sets
 * firstCluster and lastCluster, which the getters and toString then report. Both stop at a header
 * whose overwrite field is 0, or once the next header would start at or past the end of the file.
 */
package calritix;

import obnenor.ArchiveCluster;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import jdbase.JDBuff;

public class JDReadArchiveFile2 {
	String archiveFile;
	/**
	 * Distance in bytes from one cluster header to the next; after each header the loops skip
	 * clusterSize minus the header length.
	 */
	long clusterSize;
	/**
	 * Created once in the constructor and only appended to, so calling a read method twice on one
	 * instance keeps the clusters from the first call.
	 */
	List<ArchiveCluster>clusters;
	long firstCluster;
	long lastCluster;
	/**
	 * Byte offset of the first cluster header, skipped once at the start of each read.
	 */
	long filePosition;
	boolean archiveEnd;
	
	
	public JDReadArchiveFile2(String archiveFile, long clusterSize,
			long filePosition) {
		this.archiveFile = archiveFile;
		this.clusterSize = clusterSize;
		this.clusters=new ArrayList<ArchiveCluster>();
		this.filePosition=filePosition;		
		archiveEnd=true;
	}
	public void readArchiveOverrun(int lastClusterNumber) throws Exception {
		List<ArchiveCluster>all=new ArrayList<ArchiveCluster>();
		int currentCluster=lastClusterNumber+1;
		firstCluster=currentCluster;		
		File file = new File(archiveFile);
		lastCluster = currentCluster;
		RandomAccessFile rf=new RandomAccessFile(file, "r");
		rf.skipBytes((int)filePosition);
		byte head[]=new byte[ArchiveCluster.CLUSTER_HEAD_LENGTH];
		boolean notEnd=true;		
		// Start value for the lowest-seq search; if every seq is at or above it, idx2FirstCluster
		// stays 0 and the list keeps file order.
		long minimalCluster=0x0FFFFFFF;
		int idx2FirstCluster=0;
		while(notEnd){
			long position = rf.getFilePointer();
			int res=rf.read(head);
			// A short read, including -1 at end of file, is treated as an error rather than as the
			// end of the archive.
			if (res!=ArchiveCluster.CLUSTER_HEAD_LENGTH){
				System.out.println("read error");
				rf.close();
				throw (new Exception("read error"));
			}
			JDBuff buff=new JDBuff(head);
			long seq=buff.getUI_32_littleEndian_onCurrentPos();
			long overwrite=buff.getUI_32_littleEndian_onCurrentPos();
			long timeStampL=buff.getUI_32_littleEndian_onCurrentPos();
			long timeStampH=buff.getUI_32_littleEndian_onCurrentPos();			
			// This test runs before the end check below. If the end header has the smallest seq,
			// the index becomes all.size(), and the copy loops then give plain file order.
			if (seq < minimalCluster){
				minimalCluster=seq;
				// the index this cluster gets in all
				idx2FirstCluster=all.size();
			}
			if (overwrite==0){
				System.out.println("--== Archive END ==--");
				archiveEnd=true;
				notEnd=false;
				break;
			}		
			all.add(new ArchiveCluster(seq,overwrite,timeStampL,timeStampH,position));
			// lastCluster counts the clusters read, starting from lastClusterNumber+1; it does not
			// take the seq values.
			lastCluster=currentCluster;
			currentCluster++;
			
			System.out.println(">>>>ClusterHeader:");
			System.out.println("\tseq:"+seq);
			System.out.println("\toverwrite:"+overwrite);
			System.out.println("\ttimeL:"+timeStampL);
			System.out.println("\ttimeH:"+timeStampH);			
			
			rf.skipBytes((int)clusterSize-ArchiveCluster.CLUSTER_HEAD_LENGTH);
			if (rf.getFilePointer()>=rf.length()){
				notEnd=false;
				break;
			}
		}
		rf.close();
		System.out.println("reading cluster end");
		// From the smallest seq to the end of all, then the clusters before it.
		for (int i=idx2FirstCluster;i<all.size();i++){
			clusters.add(all.get(i));
		}
		// Example: seq values 5,6,2,3,4 give idx2FirstCluster 2 and the order 2,3,4,5,6.
		for (int i=0;i<idx2FirstCluster;i++){
			clusters.add(all.get(i));
		}
	}
	

	
	
	/**
	 * A header is accepted only if overwrite is 1 and seq equals the expected number, which starts
	 * at lastClusterNumber+1 and rises by one per cluster; any other nonzero overwrite throws
	 * "archive overrun". Example: lastClusterNumber 9 requires the seqs 10, 11, 12 in that order.
	 */
	public void readArchive(int lastClusterNumber) throws Exception{
		int currentCluster=lastClusterNumber+1;
		
		firstCluster=currentCluster;		
		File file = new File(archiveFile);
		// If no cluster is read, firstCluster and lastCluster both stay at lastClusterNumber+1.
		lastCluster = currentCluster;
		RandomAccessFile rf=new RandomAccessFile(file, "r");
		rf.skipBytes((int)filePosition);
		byte head[]=new byte[ArchiveCluster.CLUSTER_HEAD_LENGTH];
		boolean notEnd=true;		
		
		while(notEnd){
			// Offset of this header, stored in the ArchiveCluster so the cluster can be found
			// again in the file.
			long position = rf.getFilePointer();
			int res=rf.read(head);
			if (res!=ArchiveCluster.CLUSTER_HEAD_LENGTH){
				System.out.println("read error");
				rf.close();
				throw (new Exception("read error"));
			}
			JDBuff buff=new JDBuff(head);
			long seq=buff.getUI_32_littleEndian_onCurrentPos();
			long overwrite=buff.getUI_32_littleEndian_onCurrentPos();
			long timeStampL=buff.getUI_32_littleEndian_onCurrentPos();
			long timeStampH=buff.getUI_32_littleEndian_onCurrentPos();			
			
			if (overwrite==0){
				System.out.println("--== Archive END ==--");
				archiveEnd=true;
				notEnd=false;
				break;
			}
			if(overwrite==1){
				if (seq!=currentCluster){
					rf.close();
					throw (new Exception("Invalid cluster sequence. Expected:"+currentCluster+" match:"+seq));
				}
				
			}else{
				rf.close();
				throw (new Exception("archive overrun"));
			}
			clusters.add(new ArchiveCluster(seq,overwrite,timeStampL,timeStampH,position));
			lastCluster=currentCluster;
			currentCluster++;
			
			System.out.println(">>>>ClusterHeader:");
			System.out.println("\tseq:"+seq);
			System.out.println("\toverwrite:"+overwrite);
			System.out.println("\ttimeL:"+timeStampL);
			System.out.println("\ttimeH:"+timeStampH);			
			
			rf.skipBytes((int)clusterSize-ArchiveCluster.CLUSTER_HEAD_LENGTH);
			// The check runs after the skip, so the loop ends when the next header would begin at
			// or past the file length.
			if (rf.getFilePointer()>=rf.length()){
				notEnd=false;
				break;
			}
		}
		rf.close();
	}


	public List<ArchiveCluster> getClusters() {
		return clusters;
	}


	public long getFirstCluster() {
		return firstCluster;
	}


	public long getLastCluster() {
		return lastCluster;
	}


	public long getFilePosition() {
		return filePosition;
	}


	@Override
	public String toString() {
		String res;
		res="JDReadArchiveFile:\narchiveFile="+archiveFile+"\nfirstCluster="+firstCluster+"\nlastCluster="+lastCluster+"\nfilePosition="+filePosition;
		res+="\n";
		for (ArchiveCluster cluster:clusters){
			res+=cluster.toString()+"\n";
		}
		return res;
	}
	public boolean isArchiveEnd() {
		return archiveEnd;
	}
	public String getArchiveFile() {
		return archiveFile;
	}
}
