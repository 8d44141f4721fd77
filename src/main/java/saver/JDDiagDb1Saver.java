package saver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbase.JDAssert;
import jdbase.JDBoolean;
import jdbase.JDLogger;
import jdbase.JDTimeDate;

import welsavel.JDObjGraphPreset;
import welsavel.JDPresetItem;
import welsavel.JDRealDiagTable;
import welsavel.JDRealDiagValueHolder;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagEnumValue;
import welsavel.JDSimpleDiagNumber;
import welsavel.JDSimpleDiagValue;

public class JDDiagDb1Saver implements JDIDiagDbSimpleSaver
{
  /**
   * Attaching ":memory:" gives the same connection a second schema named tmpDb that lives only in
   * RAM, so a single INSERT ... SELECT can move rows from it into the file tables.
   */
  final static private String CREATE_IN_MEM_DB=    "ATTACH \":memory:\" AS tmpDb;";

  final public String CREATE_APP_OBJ_TABLE=	"CREATE TABLE appObjects ("+
                                            "  objId INTEGER PRIMARY KEY,"+
                                            "   objName VARCHAR(50)"+
                                            ");";

  final public String CREATE_APP_OBJ_STATE_NAMES_TABLE=	"CREATE TABLE appObjectsStateNames ("+
                                                        "  stateId INTEGER PRIMARY KEY ASC,"+
                                                        "   objId INTEGER,"+
                                                        "   stateName VARCHAR(50)," +
                                                        "stateDesc VARCHAR(50)," +
                                                        "   objStateId INTEGER" +
                                                        ");";
  
  final public String CREATE_DBINFO_TABLE=    "CREATE TABLE dbInfo ("+
                                              "  id INTEGER PRIMARY KEY ASC,"+
                                              "   key VARCHAR(255),"+
                                              "   value VARCHAR(255), hidden INTEGER"+
                                              ");";

  /**
   * realTime holds whole seconds and realTime_ms the remaining milliseconds; addEcFinish always
   * writes 0 into hwtime and hwtimeOverflow.
   */
  final public String CREATE_EC_TABLE=        "CREATE TABLE ecTable ("+
                                              "  ec INTEGER PRIMARY KEY ASC,"+
                                              "   realTime INTEGER,"+
                                              "   realTime_ms INTEGER,"+
                                              "   hwtime INTEGER,"+
                                              "   hwtimeOverflow INTEGER,"+
                                              "   recFlag INTEGER"+
                                              ");";

  /**
   * One row per value reported with addValue: ec ties it to ecTable, objId to appObjects, stateId
   * holds the reported value itself, and flag is 1 for new values and 0 otherwise.
   */
  final public String CREATE_MASTER_DIAG_TABLE=	"CREATE TABLE masterDiagTable ("+
                                                "  id INTEGER PRIMARY KEY ASC,"+
                                                "   ec INTEGER,"+
                                                "   objId INTEGER,"+
                                                "   stateId INTEGER,"+//hier haette man objState statt stateId
                                                "   flag INTEGER"+
                                                ");";
  final public String CREATE_DEFAULT_PRESET_TABLE= "CREATE TABLE defaultPresetTable ("+
                                                    "  id INTEGER PRIMARY KEY ASC,"+
                                                    " objName VARCHAR(50)," +
                                                    "color VARCHAR(20)"+
                                                    ");";

  /**
   * Buffer copies of the file tables. Object and state names are written here first and copied
   * once, while ec and master rows are copied in batches.
   */
  final public String CREATE_TMP_APP_OBJ_TABLE=	"CREATE TABLE tmpDb.appObjects ("+
                                                "  objId INTEGER PRIMARY KEY,"+
                                                "   objName VARCHAR(50)"+
                                                ");";

  final public String CREATE_TMP_APP_OBJ_STATE_NAMES_TABLE=	"CREATE TABLE tmpDb.appObjectsStateNames ("+
                                                            "stateId INTEGER PRIMARY KEY ASC,"+
                                                            "   objId INTEGER,"+
                                                            "   stateName VARCHAR(50)," +
                                                            "stateDesc VARCHAR(50)," +
                                                            "   objStateId INTEGER" +
                                                            ");";

  final public String CREATE_TMP_DBINFO_TABLE=    "CREATE TABLE tmpDb.dbInfo ("+
                                                  "  id INTEGER PRIMARY KEY ASC,"+
                                                  "   fileName VARCHAR(260),"+
                                                  "   ecLength_ms INTEGER"+
                                                  ");";

  final public String CREATE_TMP_EC_TABLE=        "CREATE TABLE tmpDb.ecTable ("+
                                                  "  ec INTEGER PRIMARY KEY ASC,"+
                                                  "   realTime INTEGER,"+
                                                  "   realTime_ms INTEGER,"+
                                                  "   hwtime INTEGER,"+
                                                  "   hwtimeOverflow INTEGER,"+
                                                  "   recFlag INTEGER"+
                                                  ");";

  final public String CREATE_TMP_MASTER_DIAG_TABLE=	"CREATE TABLE tmpDb.masterDiagTable ("+
                                                    " id INTEGER PRIMARY KEY ASC,"+
                                                    "   ec INTEGER,"+
                                                    "   objId INTEGER,"+
                                                    "   stateId INTEGER,"+
                                                    "   flag INTEGER"+
                                                    ");";

  final public String DESTROY_TMP_APP_OBJ_TABLE   ="DROP TABLE tmpDb.appObjects;";
  final public String DESTROY_TMP_APP_OBJ_STATE_NAMES_TABLE   ="DROP TABLE tmpDb.appObjectsStateNames;";
  final public String DESTROY_TMP_DBINFO_TABLE   ="DROP TABLE tmpDb.dbInfo;";
  final public String DESTROY_TMP_EC_TABLE   ="DROP TABLE tmpDb.ecTable;";
  final public String DESTROY_TMP_MASTER_DIAG_TABLE   ="DROP TABLE tmpDb.masterDiagTable;";

  final public String CREATE_APPOBJ_IDX= "CREATE INDEX appObjectIdx ON appObjectsStateNames(objId);";
  final public String CREATE_ECMASTER_IDX= "CREATE INDEX ecIdx ON masterDiagTable(ec);";
  final public String CREATE_EC_IDX=    "CREATE INDEX ecTblEcIdx ON ecTable(ec);";

  final public String CREATE_OBJID_IDX= "CREATE INDEX objIdIdx ON masterDiagTable(objId);";
  final public String CREATE_STATEID_IDX= "CREATE INDEX stateIdIdx ON masterDiagTable(stateId);";

  //tmpDb
  final public String INSERT_INTO_TMP_APPOBJS= "INSERT INTO tmpDb.appObjects (objId,objName) VALUES  (%d,\"%s\");";
  /**
   * Text is spliced into double-quoted literals through String.format, so every string argument
   * passes through escapeSql first.
   */
  final public String INSERT_INTO_TMP_STATENAMES ="INSERT INTO tmpDb.appObjectsStateNames (stateId,objId,stateName,stateDesc,objStateId) VALUES  (%d,%d,\"%s\",\"%s\",%d);";
  final public String INSERT_INTO_TMP_MASTER_TABLE = "INSERT INTO tmpDb.masterDiagTable (id,ec,objId,stateId,flag) values (%d,%d,%d,%d,%d);";
  final public String INSERT_INTO_TMP_ECTABLE=       "INSERT INTO tmpDb.ecTable (ec,realTime,realTime_ms,hwtime,hwtimeOverflow,recFlag) VALUES (%d,%d,%d,%d,%d,%d);";
  /**
   * Writes straight to the file's dbInfo rather than the tmpDb copy, so info rows need no later
   * copy step.
   */
  final public String INSERT_INTO_DBINFO_TABLE="INSERT INTO dbInfo (id,key,value,hidden) VALUES (%d,\"%s\",\"%s\",%d);";


  final public String INSERT_INTO_STATENAMES= "INSERT INTO appObjectsStateNames  SELECT * FROM tmpDb.appObjectsStateNames;";
//uff das geht nur wenn die beiden tabellen auch gleich aufgebaut sind!!!!
  final public String INSERT_INTO_APPOBJ= "INSERT INTO appObjects SELECT * FROM tmpDb.appObjects;";
  /**
   * Columns are listed by name so the copy follows the file table's column order.
   */
  final public String INSERT_INTO_ECTABLE="INSERT INTO ecTable SELECT ec,realTime,realTime_ms,hwtime,hwtimeOverflow,recFlag FROM tmpDb.ecTable;";
  final public String INSERT_INTO_MASTER_DIAG= "INSERT INTO masterDiagTable SELECT id,ec,objId,stateId,flag FROM tmpDb.masterDiagTable;";


  final public String INSERT_INTO_DEFAULT_PRESET = "INSERT INTO defaultPresetTable (id,objName,color) VALUES  (%d,\"%s\",\"%s\");";

  String dbName;
  Connection conn;
  Statement stat;

  /**
   * Current ec number; -1 means no ec is open, which addEc requires and addEcFinish restores.
   */
  long sysec;
  /**
   * Real time of the open ec, in milliseconds.
   */
  long time;
  /**
   * Next id for master rows. It is never reset, so ids stay unique across repeated copy-and-clear
   * batches into the file table's primary key.
   */
  int masterTableId;
  /**
   * Earliest and latest positive times passed to addEc. Both stay -1 until such a time arrives,
   * and closeDb renames the file only when both are positive.
   */
  long firstTime=-1;
  long lastTime=-1;

  JDRealDiagTable appDesc;
  /**
   * Next primary key for dbInfo rows, advanced after each successful insert.
   */
  int dbInfoId=0;
  /**
   * True from the moment the connection is made until closeDb closes it; copyTmpDb2RealDb and
   * closeDb check it before touching the connection.
   */
  boolean opened;

  /**
   * Opens and fully prepares the database at once, so appDesc must already hold its diagnostic
   * list, preset and names; setup failures are reported through JDAssert.FAIL.
   */
  public JDDiagDb1Saver(String dbName, JDRealDiagTable appDesc)
  {
    this.masterTableId=0;
    this.sysec=-1;
    this.appDesc=appDesc;
    this.dbName=dbName;
    openDbConnection(this.dbName);
  }

  // doubles the quote characters so the text stays inside its "..." literal
  private static String escapeSql(String s)
  {
    return s==null ? null : s.replace("\"", "\"\"");
  }

  /**
   * Closes the connection, then renames the file to show its time span. Rows still in tmpDb are
   * not copied here, so copyTmpDb2RealDb has to run first or those rows vanish with the in-memory
   * schema.
   */
  public void closeDb()
  {
    try
    {
      if (opened)
      {
        conn.close();
        opened=false;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Only when addEc has seen at least one positive time.
    if (firstTime>0 && lastTime>0)
    {
      String newdbname=dbName;
      // Example: dbName "run.jdb" becomes "run_<start>__<end>.jdb". A name without ".jdb", or one
      // starting with it (index 0), keeps its whole text before the added suffix.
      int idx=newdbname.lastIndexOf(".jdb");
      if (idx>0)
        newdbname=newdbname.substring(0, idx);
      String stime=JDTimeDate.geDateString4FileNameGeneration(firstTime);
      String etime=JDTimeDate.geDateString4FileNameGeneration(lastTime);
      newdbname=newdbname+"_"+stime+"__"+etime+".jdb";

      Path dbPath=Paths.get(dbName);
      try
      {
        // Files.move fails, for instance, when the target name already exists; the failure is only
        // logged and the file keeps its old name.
        Files.move(dbPath, Paths.get(newdbname));
      }
      catch (IOException ex)
      {
        JDLogger.MsgE("moving file:"+dbName+" failed!!!");
      }

    }

  }

  /**
   * Opens a new ec; the REQUIRE checks that addEcFinish closed the previous one. Nothing is
   * written yet, because addEcFinish inserts the row.
   */
  public void addEc(long _sysec, long _time)
  {
    JDAssert.REQUIRE(sysec==-1, "ec");
    // Times of 0 or less leave both bounds unchanged, so they never affect the renamed file.
    if (firstTime==-1 && _time>0)
      firstTime=_time;
    if (_time>0)
      lastTime=_time;
    sysec=_sysec;
    time=_time;
  }

  /**
   * Writes the open ec to tmpDb.ecTable and closes it.
   */
  public void addEcFinish(int _recFlag)
  {
    JDAssert.REQUIRE(sysec!=-1, "no ec");
    int flag=_recFlag;
    // EC_RESTART_FLAG (4) is stored as 3; every other flag is stored unchanged.
    if (_recFlag==EC_RESTART_FLAG)
      flag=3;
    try
    {
      // Splits the millisecond time: 12345 gives realTime 12 and realTime_ms 345. Both
      // hardware-time columns are written as 0.
      String sqlAddEc=String.format(INSERT_INTO_TMP_ECTABLE, sysec, time/1000, time%1000, 0, 0,flag);
      stat.execute(sqlAddEc);
    }
    catch (Exception e)
    {
      JDAssert.FAIL(e.getMessage());
    }
    // Marks no ec as open, so the next addEc passes its check.
    sysec=-1;
  }
  
  public void addDbInfo(String key,String value)
  {
    addDbInfo(key,value,false);
  }
  
  /**
   * Inserts one key/value row, with hidden stored via JDBoolean.toInt. The id counter moves only
   * after a successful insert, so a failed row leaves no gap.
   */
  public void addDbInfo(String key,String value,boolean hidden)
  {
    try
    {
      String sqlAddInfo=String.format(INSERT_INTO_DBINFO_TABLE, dbInfoId,escapeSql(key),escapeSql(value),JDBoolean.toInt(hidden));
      stat.execute(sqlAddInfo);
      dbInfoId++;
    }
    catch (Exception e)
    {
      JDAssert.FAIL(e.getMessage());
    }

  }

  /**
   * Buffers one value for the open ec in tmpDb.masterDiagTable; the value goes into the stateId
   * column.
   */
  public void addValue(long _objId, int _flag, long _value)
  {
    JDAssert.REQUIRE(sysec!=-1, "no ec");
    // Both casts keep only the low 32 bits of the long, so larger ids or values wrap around.
    int value=(int)_value;
    int objId=(int)_objId;
    // stored flag: 1 for new values, 0 otherwise
    int flag=1;
    if (_flag != VAL_NEW_FLAG)
      flag=0;
    try
    {
      String sqlAddValue=String.format(INSERT_INTO_TMP_MASTER_TABLE, masterTableId, sysec,objId,value,flag);
      stat.execute(sqlAddValue);
            
      // Advanced only on success, like dbInfoId.
      masterTableId++;
    }
    catch (Exception e)
    {
      JDAssert.FAIL(e.getMessage());
    }
  }

  private void openDbConnection(String _dbName)
  {
    if (!opened)
    {
      String dbopen="jdbc:sqlite:"+this.dbName;
      try
      {
        // Loads the SQLite JDBC driver so DriverManager can resolve the jdbc:sqlite: URL.
        Class.forName("org.sqlite.JDBC");
        conn = DriverManager.getConnection(dbopen);
            
        stat = conn.createStatement();
        // Set before the setup steps, so a later failure still leaves the connection marked as
        // open for closeDb.
        opened=true;
        setDb();
        createInMemDb();
        createRealDb();
        createObjMapping();
        createDefaultPreset();
        createDbInfo();
      }
      catch (Exception e)
      {
        JDAssert.FAIL("connect2db failed:"+e.getMessage());
      }
    }
    else
      JDAssert.FAIL("open 2 opened db");
  }

  private void setDb()
  {
    try
    {
      stat.execute("PRAGMA synchronous = 0;");
      stat.execute("PRAGMA temp_store = 2;");    
      stat.execute("PRAGMA locking_mode = exclusive;");
      stat.execute("PRAGMA journal_mode = OFF;");
      stat.execute("PRAGMA cache_size = 100000;");//large cache       
    }
    catch (Exception e)
    {
      JDAssert.FAIL(e.getMessage());
    }
  }

  private void createInMemDb()
  {
    try
    {
      stat.execute(CREATE_IN_MEM_DB);
      stat.execute(CREATE_TMP_EC_TABLE);
      stat.execute(CREATE_TMP_MASTER_DIAG_TABLE);
      stat.execute(CREATE_TMP_APP_OBJ_STATE_NAMES_TABLE);
      stat.execute(CREATE_TMP_APP_OBJ_TABLE);
      stat.execute(CREATE_TMP_DBINFO_TABLE);
      
    }
    catch (Exception e)
    {
      JDAssert.FAIL("creating in mem deb failed:"+e.getMessage());
    }
  }

  private void createRealDb()
  {
    try
    {
      stat.execute(CREATE_EC_TABLE);
      stat.execute(CREATE_MASTER_DIAG_TABLE);
      stat.execute(CREATE_APP_OBJ_STATE_NAMES_TABLE);
      stat.execute(CREATE_APP_OBJ_TABLE);
      stat.execute(CREATE_DBINFO_TABLE);
    }
    catch (Exception e)
    {
      JDAssert.FAIL("creating in mem deb failed:"+e.getMessage());
    }
  }

  /**
   * Writes one appObjects row per diagnostic value, keyed by its index in the table, plus
   * state-name rows for enums, then copies both tables to the file once. These tmpDb tables are
   * never cleared, so later copies do not repeat them.
   */
  private void createObjMapping()
  {
    try
    {
      List<JDRealDiagValueHolder> diagValueHolder = appDesc.getDiagList();
      for (JDRealDiagValueHolder jDRealDiagValueHolder : diagValueHolder)
      {
        JDSimpleDiagValue sdv = jDRealDiagValueHolder.getDiagValueDesc();
        String sqlAddName=String.format(INSERT_INTO_TMP_APPOBJS, jDRealDiagValueHolder.getIdxInTable(),escapeSql(jDRealDiagValueHolder.getDiagValueDesc().getValueName()));
        stat.execute(sqlAddName);
        
        if (sdv instanceof JDSimpleDiagNumber)
        {
          // numbers have no state names
        }
        else
        if (sdv instanceof JDSimpleDiagEnum)
        {
          JDSimpleDiagEnum de = (JDSimpleDiagEnum)sdv;
          List<JDSimpleDiagEnumValue> values = de.getValues();
          Map<Integer,JDSimpleDiagEnumValue> map=new HashMap<>(); 
          for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : values)
          {
            // Example: enum values with stateIds 1, 2, 1 give two rows. The first value for a
            // stateId wins and later ones are skipped.
            JDSimpleDiagEnumValue val = map.get(jDSimpleDiagEnumValue.getStateId());
            if (val==null) //each state id only once
            {
              String sqlAddState=String.format(INSERT_INTO_TMP_STATENAMES,jDSimpleDiagEnumValue.getStateId(),jDRealDiagValueHolder.getIdxInTable(),escapeSql(jDSimpleDiagEnumValue.getValueName()),escapeSql(jDSimpleDiagEnumValue.getValueDescription()),jDSimpleDiagEnumValue.getIdInAppStream());
              stat.execute(sqlAddState);
              map.put(jDSimpleDiagEnumValue.getStateId(), jDSimpleDiagEnumValue);
            }              
          }
        }
      }
      // The copies run after the loop, so each table moves in a single statement.
      stat.execute(INSERT_INTO_STATENAMES);
      stat.execute(INSERT_INTO_APPOBJ);
    }
    catch (Exception e)
    {
      JDAssert.FAIL("sql fail:"+e.getMessage());
    }
  }

  /**
   * Flushes buffered master and ec rows to the file, then empties those two tmpDb tables so the
   * next batch starts fresh. It can be called repeatedly while recording.
   */
  public void copyTmpDb2RealDb()
  {
    if (opened)
    {
      try
      {
        JDLogger.MsgI("closing:"+appDesc.getNodeName());
        stat.execute(INSERT_INTO_MASTER_DIAG);
        stat.execute(INSERT_INTO_ECTABLE);
        // Without the clear, the next copy would insert the same rows again and collide with the
        // primary keys of the file tables.
        clearTmpDb();
      }
      catch (Exception e)
      {
        JDAssert.FAIL("commit 2 db failed:"+e.getMessage());
      }
      
    }  
  }

  private void clearTmpDb()
  {
    try
    {    
      // drop and recreate the in-memory tables
      stat.execute(DESTROY_TMP_EC_TABLE);
      // Only the ec and master tables are reset; the name tables keep their rows.
      stat.execute(DESTROY_TMP_MASTER_DIAG_TABLE);
      stat.execute(CREATE_TMP_MASTER_DIAG_TABLE);
      stat.execute(CREATE_TMP_EC_TABLE);
    }
    catch (Exception e)
    {
      JDAssert.FAIL("creating in mem db failed");
    }  
  }
  
  /**
   * Creates the preset table and fills it from appDesc's default preset, using each item's list
   * position as its id; with no preset the table stays empty.
   */
  private void createDefaultPreset()
  {
    try
    {
      stat.execute(CREATE_DEFAULT_PRESET_TABLE);
    }
    catch (Exception e)
    {
      JDAssert.FAIL("creating preset table failed");
    }  
    JDObjGraphPreset prst=appDesc.getDefaultPreset();
    if (prst!=null)
    {
      List<JDPresetItem> items= prst.getObjPreset();
      for (int i = 0; i < items.size(); i++)
      {
        JDPresetItem jDPresetItem = items.get(i);
        try
        {
          String sqlAddPreset=String.format(INSERT_INTO_DEFAULT_PRESET, i,escapeSql(jDPresetItem.objName),escapeSql(jDPresetItem.color));
          stat.execute(sqlAddPreset);
          dbInfoId++;
        }
        catch (Exception e)
        {
          JDAssert.FAIL(e.getMessage());
        }
      }
    }
  }

  /**
   * Stored as hidden entries under fixed keys, written directly into the file's dbInfo.
   */
  private void createDbInfo()
  {
    addDbInfo("decoder",appDesc.getName(),true);
    addDbInfo("decoder_device",appDesc.getDeviceName(),true);
    addDbInfo("decoder_version",appDesc.getDeviceVersion(),true);
    
  }
}
