/*
 * Finds out which table a restored GUID belongs to and refreshes what shows it. tableOf probes a
 * fixed list of tables in order and returns the first one that has a row with the GUID. refresh
 * saves that table in lastTable and reloads the lists bound to it through DbRecordEditor. When a
 * report preview is open and not closing, refresh also opens the record through that preview's
 * method for the table. Every failure inside refresh is logged instead of thrown.
 */
package report;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbRecordEditor;
import app.main.ReportPreviewAdapter;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * After a record was taken back out of the recycle bin (the deleted-records previews), refreshes
 * what shows it: the open cards that list bills, bonds and entries reload, and the restored record
 * opens through the preview on screen, as the other restore screens do (openBill, openPosBonds,
 * openEntryBonds).
 */
public final class BillRefresher {

    /**
     * The class has only static members, so it is never instantiated.
     */
    private BillRefresher() {
    }

    /** The table the restored record was found in, or null; set by the last refresh. */
    public static String lastTable;

    /**
     * guid: the GUID of the restored bill (Bills) or POS bond (PosBonds); a GUID of another table
     * (Bonds, Pos, EntryBonds) is opened the same way. Nothing happens for an unknown GUID.
     */
    public static void refresh(String guid) {
        try {
            // A null or empty GUID returns before lastTable is written, so lastTable keeps the
            // value from the previous refresh.
            if (guid == null || guid.length() == 0) return;
            String table = tableOf(guid);
            // This is written even when the table is null, so an unknown GUID clears the table a
            // previous refresh left.
            lastTable = table;
            if (table == null) return;
            DbRecordEditor.refreshList(table);
            ReportPreviewAdapter adapter = ReportPreviewAdapter.current;
            // The preview is reached through its static current field. With no preview, no view,
            // or a view that is finishing, only the list refresh happens.
            if (adapter == null || adapter.reportView == null || adapter.reportView.isFinishing()) return;
            // Only these four tables open in the preview; any other table stops after the list
            // refresh.
            switch (table) {
                case "Bills": adapter.openBill(guid); break;
                case "PosBonds": adapter.openPosBonds(guid); break;
                case "Pos": adapter.openPos(guid); break;
                case "EntryBonds": adapter.openEntryBonds(guid); break;
                default: break;
            }
        } catch (Exception e) {
            // An exception from the lookup, the list refresh or the open is logged under this code
            // and swallowed.
            ArbGlobal.addError("Rep101", e);
        }
    }

    /** The first of Bills, PosBonds, Pos, Bonds, EntryBonds holding a row with this GUID. */
    public static String tableOf(String guid) {
        // Order matters: the first table with a matching row wins, so a GUID found in two tables
        // resolves to the earlier one.
        for (String t : new String[]{"Bills", "PosBonds", "Pos", "Bonds", "EntryBonds"}) {
            ArbDbCursor c = null;
            try {
                // Only the table name, taken from the fixed array, is joined into the SQL; the
                // GUID is passed as a bound parameter.
                c = AppDatabase.getDatabase().rawQuery(" select Count(*) as Num from " + t + " where GUID = ?", guid);
                c.moveToFirst();
                // An empty cursor or a count of 0 moves on to the next table.
                if (!c.isAfterLast() && ArbConvert.StrToInt(c.getStr("Num"), 0) > 0) return t;
            } catch (Exception e) {
                // a table this database does not have
            } finally {
                // The cursor is closed on every path, including the early return on a match.
                if (c != null) c.close();
            }
        }
        // Reached when no table held the GUID or every query threw.
        return null;
    }
}
