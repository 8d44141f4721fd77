/*
 * Factory that builds a JDDiagDb1Saver, which opens and prepares its SQLite file immediately.
 */
package saver;

import welsavel.JDRealDiagTable;

public class JDDiagDb1SaverCreator implements JDIDiagDbSimpleSaverCreator
{

  @Override
  public JDIDiagDbSimpleSaver createSaver(String dbName, JDRealDiagTable appDesc)
  {
    return new JDDiagDb1Saver(dbName,appDesc);
  }
  
}
