/*
 * Presents the data areas of the clusters of a chain of archive files as one continuous
 * InputStream. JDArchiveReader supplies the cluster size, the ordered file list and whether the
 * archive has overrun. The stream walks the files by index and the clusters within each file,
 * loading one cluster's data (cluster size minus the 16-byte head) into a reused buffer. read()
 * serves bytes from that buffer and moves to the next cluster or file when it runs empty. The
 * other public methods report the position, skip to the next cluster or rewind the current one,
 * and dump or scan bytes around the read position for diagnostics.
 */
package obnenor;

import evrania.JDEvraNiaLogSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDArchiveInputStream extends InputStream{
    
    JDArchiveReader reader;
    
    int currentFileIdx;  // read from 0;
    /**
     * Index of the next cluster to load, not of the loaded one, because goToNextCluster increments
     * it after loading.
     */
    int currentClusterIdx;
    RandomAccessFile fr;
    JDReadArchiveFile currentArchiveFile;
    List<ArchiveCluster> currentClusters;
    ArchiveCluster currentCluster;
    /**
     * Set when the file just opened is the final one; goToNextFile then refuses to open another.
     */
    boolean lastArchiveFile;
    /**
     * Bytes of the loaded cluster not yet returned by read; zero means the next read must load a
     * cluster first.
     */
    int bytesForReadingInCluster;
    byte[] clusterData;
    int dataIdx;
    /**
     * True until the first file has been opened; it tells the overrun start/end file's first visit
     * from its second.
     */
    private boolean firstFile=true;
    
    /**
     * Allocates the cluster buffer once (4096-byte clusters give 4080 data bytes), then opens the
     * first file and loads its first cluster so read() can start at once. If loading fails, the
     * opened file is closed before the exception is rethrown.
     */
    protected JDArchiveInputStream(JDArchiveReader reader) throws Exception {
            this.reader = reader;
            clusterData=new byte[(int) (reader.getHeader().getClusterSize()-ArchiveCluster.CLUSTER_HEAD_LENGTH)];
            goToNextFile();
            try{
                goToNextCluster();
            }catch(IOException e){
                fr.close();
                throw e;
            }
    }

    /**
     * Closes the current file even when it then returns false, so no file stays open after the
     * last one. Files are taken from the reader's list strictly by index, and the list order alone
     * decides when the overrun start/end file comes up again.
     */
    private boolean goToNextFile() throws IOException{
            if(fr!=null) fr.close();
            if(lastArchiveFile) return false;
            currentArchiveFile = reader.getFileReaders().get(currentFileIdx);
            currentClusterIdx = 0;
            currentClusters = currentArchiveFile.getClusters();
            // Example: a start/end file with start cluster 5 and end cluster 4 is read from
            // cluster 5 to its end on the first visit, and from cluster 0 to 4 on the second; the
            // end limit is applied in goToNextCluster.
            if(reader.isOverrunnedArchive()){
                // overrun archive: the start/end file is read from the archive start first and again from its beginning as the last file
                if(currentArchiveFile.isStartEndArchiveFile() && firstFile){
                    currentClusterIdx = currentArchiveFile.getArchiveStartClusterIdx();
                }
                if(currentArchiveFile.isStartEndArchiveFile() && !firstFile){
                    currentClusterIdx = 0;
                    lastArchiveFile=true;
                }
            }else{
                // Without overrun, the end flag comes from the file itself, so no file after an
                // end-marked file is read.
                lastArchiveFile=currentArchiveFile.isArchiveEnd();
            }
            fr = new RandomAccessFile(currentArchiveFile.getArchiveFile(),"r");
            currentFileIdx++;
            if(JDEvraNiaLogSettings.logFileAndClusterCross){
                JDLogger.MsgI("NextFile:"+currentArchiveFile.getArchiveFile());
            }
            if(firstFile){
                firstFile=false;
            }
            return true;
    }

    /**
     * Returns false when the file has no further cluster; in overrun mode the start/end file on
     * its final visit also stops once the index passes its end cluster. On success the whole data
     * area is in clusterData and the read counters are reset.
     */
    private boolean goToNextCluster() throws IOException {
        if(currentClusterIdx>=currentClusters.size()) return false;
        if(reader.isOverrunnedArchive() ){
            if(!currentArchiveFile.isStartEndArchiveFile()){
            }else{
                if(!lastArchiveFile){
                }else{
                    if(currentClusterIdx>currentArchiveFile.getArchiveEndClusterIdx()){
                        return false;
                    }
                }
            }
        }
        currentCluster = currentClusters.get(currentClusterIdx);
        fr.seek(currentCluster.getDataPosition());

        bytesForReadingInCluster=(int) (reader.getHeader().getClusterSize()-ArchiveCluster.CLUSTER_HEAD_LENGTH);
        dataIdx=0;
        int res=0;
        int readLength=0;
        // RandomAccessFile.read may return fewer bytes than asked, so it loops until the full data
        // area is in; reaching end of file first raises IOException.
        while(readLength!=bytesForReadingInCluster){
            res=fr.read(clusterData, readLength, bytesForReadingInCluster-readLength);
            if(res==-1){throw new IOException("read error");};
            readLength+=res;
            if(readLength!=bytesForReadingInCluster){
                System.out.println("readLength="+readLength);
            }
        }
        if(JDEvraNiaLogSettings.logClusterCross){
            JDLogger.MsgI("GoToNextCluster "+currentArchiveFile.getArchiveFile()+" cluster:"+currentCluster+" clusterIdx:"+currentClusterIdx);
        }
        // Incremented after loading, so currentClusterIdx now points to the following cluster.
        currentClusterIdx++;
        return true;
    }
    
    /**
     * Loads the next cluster, or the next file and its first cluster, only when the current
     * cluster is used up, and returns -1 when no file is left. If a newly opened file yields no
     * cluster, the count stays zero and -1 is returned as well.
     */
    @Override
    public int read() throws IOException {
        if(bytesForReadingInCluster==0){
            System.out.println("goToNextCluster");
            if(goToNextCluster()==false){
                System.out.println("goToNextFile");
                if(goToNextFile()==false){
                    System.out.println("archive end");
                    return -1;
                }else{
                    goToNextCluster();
                }
            }
        }
        if(bytesForReadingInCluster>0){
            // Only logs when the next 512 bytes are all zero; reading continues either way.
            if(JDEvraNiaLogSettings.checkNext512BBlockIs0x0){
                if(blockChecker()){
                }
            }
            int res=clusterData[dataIdx];
            // Java bytes are signed; adding 256 maps -1 to 255, so returned bytes stay in 0..255
            // and never look like end of stream.
            if(res<0) res+=256;
            bytesForReadingInCluster--;
            dataIdx++;
            return res;
        }
        return -1;
    }
    /**
     * Diagnostic dump of one record from any stream: a 7-byte head of unsigned 8-bit fields, a
     * payload of size bytes that is skipped, and two footer bytes. Nothing is printed when a
     * single read returns fewer than 7 bytes; exceptions are printed, not thrown.
     */
    public static void readRecord(InputStream is){
        
        try {
            byte[] head = new byte[7];
            int res = is.read(head);
            if(res==7){
                JDBuff buff = new JDBuff(head);
                int overv=buff.getUI_8_onCurrentPos();
                int crc=buff.getUI_8_onCurrentPos();
                int record=buff.getUI_8_onCurrentPos();
                int net=buff.getUI_8_onCurrentPos();
                int node=buff.getUI_8_onCurrentPos();
                int ch=buff.getUI_8_onCurrentPos();
                int size=buff.getUI_8_onCurrentPos();
                System.out.println("ovr:"+overv);
                System.out.println("crc:"+crc);
                // The expected value is overv XOR record; 0x12 and 0x34 give 0x26.
                System.out.println("crcExpected:"+(overv^record));
                System.out.println("rec:"+record);
                System.out.println("net:"+net);
                System.out.println("node:"+node);
                System.out.println("ch:"+ch);
                System.out.println("size:"+size);
                is.skip(size);
                int foot1 = is.read();
                int foot2 = is.read();
                System.out.println("foot1:"+foot1+" f2:"+foot2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Drops the rest of the current cluster and loads the next one, moving to the next file when
     * this file has none. At the archive end it only logs, leaving the buffer and counters as they
     * were.
     */
    public void goToNextSequence() throws Exception{
        if(goToNextCluster()==false){
            if(lastArchiveFile){
                JDLogger.MsgI("end of stream");
            }
            if(goToNextFile()==false){
                JDLogger.MsgI("archive end");
            }else{
                goToNextCluster();
            }
            
        }
    }
    
    /**
     * True when the loaded cluster is the last in the list of an end-marked file, compared by
     * identity. Otherwise, for a start/end file not opened first, it is true once
     * currentClusterIdx has reached the start cluster index. Since that index is one past the
     * loaded cluster, a start index of 5 is reached right after cluster 4 is loaded.
     */
    public boolean isLastSequenceInArch() {
        boolean res=false;
        if(currentArchiveFile.isArchiveEnd()){
            ArchiveCluster lastCluster =currentArchiveFile.getClusters().get(currentArchiveFile.getClusters().size()-1);
            if(lastCluster==currentCluster){
                res=true;
            }
        }else{
            if(currentArchiveFile.isStartEndArchiveFile()){
                int lastArchiveStartClusterIdx = currentArchiveFile.getArchiveStartClusterIdx();
                if(currentClusterIdx>=lastArchiveStartClusterIdx && ((currentFileIdx)>1)){
                   res=true; 
                }
            }
        }
        return res;
    }

    public int getClusterCount() {
        return currentClusters.size();
    }

    public int getCurrentFileIdx() {
        return currentFileIdx;
    }

    public int getFileCount() {
        return reader.getFileReaders().size();
    }

    /**
     * Returns the index of the next cluster to load, one more than the loaded cluster's index.
     */
    public int getCurrentClusterIdx() {
        return currentClusterIdx;
    }

    public String getPositionInfoAsString() {
        return "fileIdx:"+currentFileIdx+" cluster:"+getCurrentClusterIdx()+"/"+getClusterCount()+" positionInCluster:"+dataIdx;
    }

    /**
     * Holds only the prefix unless more than 100 bytes of this cluster have been read; then it
     * lists the 100 bytes before the read position, indexes 50..149 at dataIdx 150. Hex digits are
     * not padded, so 5 appears as 0x5.
     */
    public String get100BPrevCurrentPositionAsString() {
        String res="ArchivePrev100B:";
        if(dataIdx>100){
            int prev100Start=dataIdx-100;
            for(int i=0;i<100;i++){
                int data = clusterData[prev100Start+i];
                if(data<0) data+=256;
                res+= "0x"+Integer.toHexString(data)+",";
            }
        }
        return res;
    }

    /**
     * Lists up to 100 bytes from the read position, stopping at the end of the buffer.
     */
    public String get100BFromCurrentPositionAsString() {
        String res="ArchiveNext100B:";
        for(int i=0;i<100;i++){
            if((dataIdx+i)<clusterData.length){
                int data = clusterData[dataIdx+i];
                if(data<0) data+=256;
                res+= "0x"+Integer.toHexString(data)+",";
            }
        }
        return res;
    }

    /**
     * Counts zero bytes around the read position. It first scans the prevCount bytes before it,
     * oldest first, stopping at the first non-zero byte. It then scans forward from the read
     * position until a non-zero byte or forwardCount bytes. With prevCount 4, [0,0,7,0] before and
     * [0,0,5] ahead, this gives 2 plus 2, so 4. Returns 0 when no more than prevCount bytes come
     * before the position.
     */
    public int check4NullFromCurrentPosition(int prevCount, int forwardCount) {
        int res=0;
        if(dataIdx>prevCount){
            for(int i=0;i<prevCount;i++){
                int data = clusterData[dataIdx-prevCount+i];
                if(data<0) data+=256;
                if(data!=0x0) break;
                res++;
            }
            for(int i=0;i<forwardCount;i++){
                if((dataIdx+i)<clusterData.length){
                    int data = clusterData[dataIdx+i];
                    if(data<0) data+=256;
                    if(data!=0x0){
                        return res;
                    }else{
                        res++;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Rewinds to the start of the already loaded data without touching the file, so the same
     * cluster bytes are read again.
     */
    public void moveToClusterBeginForced() {
        bytesForReadingInCluster=(int) (reader.getHeader().getClusterSize()-ArchiveCluster.CLUSTER_HEAD_LENGTH);
        dataIdx=0;
    }

    public int getBytesForReadingInCluster() {
        return bytesForReadingInCluster;
    }
    
    /**
     * Checks only at 512-byte boundaries counted from the cluster head, the first at dataIdx 496
     * (16 + 496 = 512), and only when at least 512 unread bytes remain. Returns true and logs the
     * position when all 512 are zero.
     */
    private boolean blockChecker(){
        boolean blockIsnull=true;
        if(((ArchiveCluster.CLUSTER_HEAD_LENGTH+dataIdx)%512)==0 && bytesForReadingInCluster>=512){
            for(int i=0;i<512;i++){
                if(clusterData[dataIdx+i]!=0){
                    blockIsnull=false;
                }
            }
            if(blockIsnull){
                JDLogger.MsgE("Next 512B block is 0x0");
                JDLogger.MsgE(getPositionInfoAsString());
            }
        }else{
            blockIsnull=false;
        }
        return blockIsnull;
    }

    /**
     * Closes only the file now open; earlier files were closed when the stream moved past them.
     */
    @Override
    public void close() throws IOException {
        if(fr!=null){
            fr.close();
        }
    }
    
}
