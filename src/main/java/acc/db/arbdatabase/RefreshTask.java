/*
 * Runnable that reopens the search dialog of a DbSearchField for the stored table name, passing
 * false as the second argument.
 */
package acc.db.arbdatabase;

public final class RefreshTask implements Runnable {
  public final DbSearchField controller;
  public final String tableName;

  public RefreshTask(DbSearchField controller, String tableName) {
    this.controller = controller;
    this.tableName = tableName;
  }

  @Override
  public final void run() {
    String tableName = this.tableName;
    this.controller.showSearchDialog(tableName, false);
  }
}
