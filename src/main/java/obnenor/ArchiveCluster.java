/*
 * Holds the values read from one archive cluster head plus the file offset of that head, and
 * computes where the cluster's data starts.
 */
package obnenor;

public class ArchiveCluster {
    /**
     * A cluster head is 16 bytes, so the data begins 16 bytes after the head position.
     */
    public static final int CLUSTER_HEAD_LENGTH=0x10;
    
    long seq;         // archive sequence
    long overwrite;   // overwrite
    long timeStampL;  // archive time stamp :lower
    long timeStampH;  // archive time stamp :upper
    
    long position;    // file position of the cluster head
    
    public ArchiveCluster(long seq, long overwrite, long timeStampL, long timeStampH, long position) {
        this.seq = seq;
        this.overwrite = overwrite;
        this.timeStampL = timeStampL;
        this.timeStampH = timeStampH;
        this.position = position;
    }

    public long getSeq() {
        return seq;
    }

    public long getOverwrite() {
        return overwrite;
    }

    public long getTimeStampL() {
        return timeStampL;
    }

    public long getTimeStampH() {
        return timeStampH;
    }

    public long getClusterHeadPosition() {
        return position;
    }

    /**
     * For a head at offset 0x1000 this gives 0x1010; JDArchiveInputStream seeks here before
     * reading a cluster's data.
     */
    public long getDataPosition() {
        return position+CLUSTER_HEAD_LENGTH;
    }

    @Override
    public String toString() {
        return "ArchiveCluster{" + "seq=" + seq + ", overwrite=" + overwrite + ", timeStampL=" + timeStampL + ", timeStampH=" + timeStampH + ", position=" + position + '}';
    }


    
}
