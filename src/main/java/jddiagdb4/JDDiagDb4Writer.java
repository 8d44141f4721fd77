package jddiagdb4;

import java.sql.PreparedStatement;
import java.sql.Statement;

import jdbase.JDAssert;

/**
 * The writer of a JDDiagDb4: EC and value rows go to the tmpDb tables of its connection.
 */
class JDDiagDb4Writer implements JDIDiagDb4Write {
    final static String INSERT_INTO_TMP_ECTABLE = "INSERT INTO tmpDb.ecTable (ec,streamId,realTime,realTime_ms,hwtime,hwtimeOverflow,recFlag) VALUES (?,?,?,?,?,?,?);";
    final static String INSERT_INTO_TMP_VALUES = "INSERT INTO tmpDb.valueTable (ec,streamId,recId,flag,pcktId,data) VALUES (?,?,?,?,?,?);";
    // the file's value ids go on from its last one, so they are not copied
    final static String INSERT_INTO_VALUES = "INSERT INTO valueTable (ec,streamId,recId,flag,pcktId,data) SELECT ec,streamId,recId,flag,pcktId,data FROM tmpDb.valueTable ORDER BY id;";
    /**
     * No column list: the select order must match the columns of ecTable. The EC numbers are
     * copied as they are, since they are its primary key.
     */
    final static String INSERT_INTO_ECTABLE = "INSERT INTO ecTable SELECT ec,streamId,realTime,realTime_ms,hwtime,hwtimeOverflow,recFlag FROM tmpDb.ecTable;";

    JDDiagDb4 db;
    PreparedStatement insEc;
    PreparedStatement insValue;

    /**
     * Counted per writer; ECs are numbered from 0 upward, one per addEc.
     */
    long nextEc = 0;
    long ec = -1; // the open EC, -1 when none
    int streamId;
    long time;
    int hwTime;
    int hwTimeOverflow;

    JDDiagDb4Writer(JDDiagDb4 db) throws Exception {
        this.db = db;
        // Prepared once and reused for every row.
        insEc = db.conn.prepareStatement(INSERT_INTO_TMP_ECTABLE);
        insValue = db.conn.prepareStatement(INSERT_INTO_TMP_VALUES);
    }

    /**
     * Only one ec can be open at a time; it must be closed with addEcFinish first.
     */
    @Override
    public void addEc(int streamId, long time, int hwTime, int hwTimeOverflow) {
        JDAssert.REQUIRE(ec == -1, "ec");
        ec = nextEc++;
        this.streamId = streamId;
        this.time = time;
        this.hwTime = hwTime;
        this.hwTimeOverflow = hwTimeOverflow;
    }

    @Override
    public void addEcFinish(int recFlag) {
        JDAssert.REQUIRE(ec != -1, "no ec");
        try {
            // the ms time is split into seconds and remainder, as in the .jdb files
            insEc.setLong(1, ec);
            insEc.setInt(2, streamId);
            // E.g. 12345 ms gives 12 and 345; in Java -1500 gives -1 and -500.
            insEc.setLong(3, time / 1000);
            insEc.setLong(4, time % 1000);
            insEc.setInt(5, hwTime);
            insEc.setInt(6, hwTimeOverflow);
            insEc.setInt(7, recFlag);
            insEc.executeUpdate();
        } catch (Exception e) {
            JDAssert.FAIL(e.getMessage());
        }
        // Reached only after a successful insert; after FAIL the EC stays open.
        ec = -1;
    }

    @Override
    public void addValue(int streamId, int recId, int flag, int pcktId, byte[] data) {
        // The value gets the number of the open EC.
        JDAssert.REQUIRE(ec != -1, "no ec");
        try {
            insValue.setLong(1, ec);
            insValue.setInt(2, streamId);
            insValue.setInt(3, recId);
            insValue.setInt(4, flag);
            insValue.setInt(5, pcktId);
            insValue.setBytes(6, data);
            insValue.executeUpdate();
        } catch (Exception e) {
            JDAssert.FAIL(e.getMessage());
        }
    }

    /**
     * Moves the waiting rows into the file and empties tmpDb; it does nothing after closeDb.
     */
    @Override
    public void copyTmpDb2RealDb() {
        // After closeDb the connection and tmpDb are gone, so there is nothing to copy.
        if (!db.opened)
            return;
        try (Statement stat = db.conn.createStatement()) {
            stat.execute(INSERT_INTO_VALUES);
            stat.execute(INSERT_INTO_ECTABLE);
            // tmpDb is emptied only after both copies ran; a failure throws before this, so the
            // rows stay.
            stat.execute("DELETE FROM tmpDb.valueTable;");
            stat.execute("DELETE FROM tmpDb.ecTable;");
        } catch (Exception e) {
            JDAssert.FAIL("commit 2 db failed:" + e.getMessage());
        }
    }
}
