/*
 * Factory contract that returns a saver for a database name and table.
 */
package saver;

import welsavel.JDRealDiagTable;

public interface JDIDiagDbSimpleSaverCreator
{
  JDIDiagDbSimpleSaver createSaver (String dbName,JDRealDiagTable appDesc);
}
