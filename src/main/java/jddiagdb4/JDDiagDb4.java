package jddiagdb4;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import jdbase.JDAssert;
import jdbase.JDBoolean;

/**
 * Packet database (.pdb): an SQLite file with the data decoders, the info items, the ECs and the
 * value packets of one channel. ECs and values go through getWriter() to tables in an attached
 * in-memory database (tmpDb), which the writer's copyTmpDb2RealDb moves in bulk into the file.
 */
public class JDDiagDb4 {
    /**
     * The attachment belongs to the connection, so tmpDb and its rows last only while conn is
     * open.
     */
    final static String CREATE_IN_MEM_DB = "ATTACH \":memory:\" AS tmpDb;";

    final static String CREATE_DBINFO_TABLE = "CREATE TABLE dbInfo (id INTEGER PRIMARY KEY ASC, key VARCHAR(255), value VARCHAR(255), hidden INTEGER);";
    final static String CREATE_DECODER_TABLE = "CREATE TABLE dataDecoders (id INTEGER PRIMARY KEY ASC, type INTEGER, name VARCHAR(260), data BLOB);";
    final static String CREATE_EC_TABLE = "CREATE TABLE ecTable (ec INTEGER PRIMARY KEY ASC, streamId INTEGER, realTime INTEGER, realTime_ms INTEGER, hwtime INTEGER, hwtimeOverflow INTEGER, recFlag INTEGER);";
    final static String CREATE_VALUE_TABLE = "CREATE TABLE valueTable (id INTEGER PRIMARY KEY ASC, ec INTEGER, streamId INTEGER, recId INTEGER, flag INTEGER, pcktId INTEGER, data BLOB);";
    final static String CREATE_TMP_EC_TABLE = "CREATE TABLE tmpDb.ecTable (ec INTEGER PRIMARY KEY ASC, streamId INTEGER, realTime INTEGER, realTime_ms INTEGER, hwtime INTEGER, hwtimeOverflow INTEGER, recFlag INTEGER);";
    final static String CREATE_TMP_VALUE_TABLE = "CREATE TABLE tmpDb.valueTable (id INTEGER PRIMARY KEY ASC, ec INTEGER, streamId INTEGER, recId INTEGER, flag INTEGER, pcktId INTEGER, data BLOB);";

    final static String INSERT_INTO_DBINFO = "INSERT INTO dbInfo (key,value,hidden) VALUES (?,?,?);";
    final static String INSERT_INTO_DECODERS = "INSERT INTO dataDecoders (type,name,data) VALUES (?,?,?);";

    Connection conn;
    boolean opened;
    JDDiagDb4Writer writer;

    /**
     * Opens the file (SQLite makes it when missing) and creates its tables; a file that already
     * has them makes the creation fail.
     */
    public void createDb(String file) {
        // A second createDb on the same object throws an Error.
        if (opened) {
            JDAssert.FAIL("open 2 opened db");
        }
        try {
            // Loads the SQLite JDBC driver so DriverManager can find it.
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + file);
            // Set before the tables are made, so closeDb still closes the connection when a later
            // step fails.
            opened = true;
            Statement stat = conn.createStatement();
            // No sync and no journal: faster writes, but a write cut off midway is not rolled
            // back.
            stat.execute("PRAGMA synchronous = 0;");
            stat.execute("PRAGMA journal_mode = OFF;");
            // The tmpDb tables must exist before the writer prepares its statements.
            stat.execute(CREATE_IN_MEM_DB);
            stat.execute(CREATE_TMP_EC_TABLE);
            stat.execute(CREATE_TMP_VALUE_TABLE);
            stat.execute(CREATE_DBINFO_TABLE);
            stat.execute(CREATE_DECODER_TABLE);
            stat.execute(CREATE_EC_TABLE);
            stat.execute(CREATE_VALUE_TABLE);
            stat.close();
            // Made last, because its statements are prepared against the tmpDb tables.
            writer = new JDDiagDb4Writer(this);
        } catch (Exception e) {
            // Every failure, driver loading included, becomes an Error.
            JDAssert.FAIL("createDb failed:" + e.getMessage());
        }
    }

    /**
     * Stores a decoder definition in the file: type 1 the packet decoder description, type 0 the
     * description of one packet kind.
     */
    public void writeDataDecoder(int type, String name, byte[] data) {
        // Before createDb conn is null; the NullPointerException is caught and ends in FAIL.
        try (PreparedStatement ps = conn.prepareStatement(INSERT_INTO_DECODERS)) {
            ps.setInt(1, type);
            ps.setString(2, name);
            ps.setBytes(3, data);
            ps.executeUpdate();
        } catch (Exception e) {
            JDAssert.FAIL(e.getMessage());
        }
    }

    public void writeDbInfoItem(String key, String value, boolean hidden) {
        try (PreparedStatement ps = conn.prepareStatement(INSERT_INTO_DBINFO)) {
            ps.setString(1, key);
            ps.setString(2, value);
            // Stored as 1 or 0.
            ps.setInt(3, JDBoolean.toInt(hidden));
            ps.executeUpdate();
        } catch (Exception e) {
            JDAssert.FAIL(e.getMessage());
        }
    }

    public JDIDiagDb4Write getWriter() {
        return writer;
    }

    /**
     * Rows still waiting in tmpDb are lost: copyTmpDb2RealDb comes first.
     */
    public void closeDb() {
        try {
            if (opened) {
                // Closing drops tmpDb together with the writer's prepared statements.
                conn.close();
                opened = false;
            }
        } catch (Exception e) {
            // A close failure is only printed, and opened stays true.
            e.printStackTrace();
        }
    }
}
