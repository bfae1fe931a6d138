/*
 * Runnable that records a change to one table through PrintManager2.addTableChange. It uses the
 * "change_tables" key, a fixed guid, and the given author and sync flag.
 */
package app.main;

import acc.app.accapp.PrintManager2;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDatabase;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class TableChangeTask
  implements Runnable
{
  public final String tableName;
  public final String author;
  public final boolean syncFlag;
  
  public TableChangeTask(String tableName, String author, boolean syncFlag)
  {
    this.tableName = tableName;
    this.author = author;
    this.syncFlag = syncFlag;
  }
  
  @Override
  public final void run()
  {
    try
    {
      try
      {
        // Table changes are only recorded against an MS SQL Server database
        if (AppOptions.syncTableChanges && ArbDatabase.getConnection().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
          PrintManager2.addTableChange("change_tables", tableName, "00000000-0000-0000-0000-000000000000", author, syncFlag);
        }
      }
      catch (Exception e)
      {
        ArbGlobal.addError("Acc116", e);
      }
    }
    catch (Exception e)
    {
      ArbGlobal.addError("Acc991", e);
    }
  }
}
