package jddiagdb4;

/**
 * Writes the ECs and value packets of a packet database. Sequence for each ec: addEc, then any
 * number of addValue calls, then addEcFinish. The rows wait in memory until copyTmpDb2RealDb
 * moves them into the file.
 */
public interface JDIDiagDb4Write {
    /**
     * Opens the next EC; the ECs are numbered by the writer from 0.
     * @param time - the real time in ms since 1970
     */
    void addEc(int streamId, long time, int hwTime, int hwTimeOverflow);
    /**
     * Closes the open EC and stores it with its flag (0 normal, 1 overflow or data lost).
     */
    void addEcFinish(int recFlag);
    /**
     * Stores one packet's bytes in the open EC.
     */
    void addValue(int streamId, int recId, int flag, int pcktId, byte[] data);
    /**
     * Moves the rows held in memory into the file. Rows added before this call are not in the file
     * until it runs.
     */
    void copyTmpDb2RealDb();
}
