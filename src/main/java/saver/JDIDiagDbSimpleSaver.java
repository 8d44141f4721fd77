package saver;

/**
 * Sequence for each ec: addEc, then any number of addValue calls, then addEcFinish.
 * copyTmpDb2RealDb flushes the buffered rows, and closeDb ends the session.
 */
public interface JDIDiagDbSimpleSaver
{
  public static final int EC_INC_FLAG = 0;
  public static final int EC_OVF_FLAG = 1;
  public static final int EC_FULL_FLAG = 2;
  public static final int EC_RESTART_FLAG = 4;

  /**
   * Any flag other than VAL_NEW_FLAG is stored as 0 by JDDiagDb1Saver.
   */
  public static final int VAL_NEW_FLAG= 0;
  public static final int VAL_REP_FLAG=1;
  public static final int VAL_UNK_FLAG=2;

  /**
   * stellt in der db-datenbank ein neues ec ein. Wichtig: es muss ein addFinish kommen!
   * @param time - the real time in ms since 1970
   */
        void addEc(long sysec,long time);
  /**
   * schliesst das aktuelle ec ab
   */
        void addEcFinish(int recFlag);
        void closeDb();
        void copyTmpDb2RealDb();
        public void addDbInfo(String key,String value);
  public void addValue(long objId, int flag, long value);
}
