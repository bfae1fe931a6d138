/*
 * Copies entry bonds exported from POS bonds into Bonds, filing each under its pattern's merge
 * pattern, all inside one database transaction. The query lists EntryBonds rows reached through
 * PosBonds.ExportGUID whose pattern's MergePatternsGUID is not the all-zero GUID and that are not
 * already in Bonds, oldest first. Each row is then copied with the next Number for its merge
 * pattern. Any failure rolls back every insert from the run.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class BondsCopier {

    // <editor-fold desc="entryBondsToBonds">>

    public static void copyEntryBondsToBonds() {

        // Started before the query, so the whole copy commits together or not at all.
        AppUtil.getDatabase().transactionBegin();

        ArbDbCursor cu = null;
        try {
            try {

                // Grouping collapses repeats when several PosBonds export to the same entry.
                // Ordering by Date and DateTime assigns numbers in time order. Because Bonds.GUID
                // is copied from the entry's GUID, the "not in Bonds" filter makes a rerun copy
                // only entries added since the last run.
                final String query = " select EntryBonds.GUID, PosBondsPatterns.MergePatternsGUID from EntryBonds " +
                        " inner join PosBonds on PosBonds.ExportGUID = EntryBonds.GUID " +
                        " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID " +
                        " where MergePatternsGUID <> '00000000-0000-0000-0000-000000000000' and PosBonds.ExportGUID not in (select GUID from Bonds) " +
                        " group by EntryBonds.Date, EntryBonds.DateTime, EntryBonds.GUID, PosBondsPatterns.MergePatternsGUID " +
                        " order by EntryBonds.Date, EntryBonds.DateTime ";

                cu = AppUtil.getDatabase().rawQuery(query);

                cu.moveToFirst();
                while (!cu.isAfterLast()) {

                    String exportGuid = cu.getGuid("GUID");
                    String bondsPatternGuid = cu.getGuid("MergePatternsGUID");

                    // getMaxValue is queried again for every row, restricted to the merge
                    // pattern's Bonds. If it returns 7, this row is numbered 8.
                    final int max = AppUtil.getMaxValue("Bonds", "BondsPatternsGUID = '" + bondsPatternGuid + "'");

                    // Copies the entry's own row, keeping its GUID and also storing it as
                    // EntryGUID. NumberRegester is set to empty, IsImport to 1 and AccountGUID to
                    // the all-zero GUID.
                    final String tmp = " insert into Bonds " +
                            " (  " +
                            " Number, " +
                            " GUID, " +
                            " Date, " +
                            " DateTime, " +
                            " NumberRegester, " +
                            " Notes, " +
                            " BondsPatternsGUID, " +
                            " CurrencyGUID, " +
                            " CurrencyVal, " +
                            " IsImport, " +
                            " AccountGUID, " +
                            " EntryGUID, " +
                            " ModifiedDate, " +
                            " UserGUID " +
                            " ) " +
                            " select " + (max + 1) + " ,  " +
                            " GUID,  " +
                            " Date,  " +
                            " DateTime, " +
                            " '', " +
                            " Notes, " +
                            " '" + bondsPatternGuid + "' , " +
                            " CurrencyGUID, " +
                            " CurrencyVal, " +
                            " 1, " +
                            " '00000000-0000-0000-0000-000000000000',  " +
                            " GUID, " +
                            " ModifiedDate, " +
                            " UserGUID " +

                            " from EntryBonds " +
                            " where GUID = '" + exportGuid + "'";

                    AppUtil.getDatabase().execSQL(tmp);

                    cu.moveToNext();
                }

            } finally {
                if (cu != null) {
                    cu.close();
                }
            }

            // Reached only after every row is inserted and the cursor is closed.
            AppUtil.getDatabase().transactionSuccess();

        } catch (Exception e) {
            // Any failure undoes all inserts from this run. The error is logged, not rethrown, so
            // callers cannot tell that the copy failed.
            AppUtil.getDatabase().transactionRollback();
            ArbGlobal.addError("DB442", e);
        }
    }

    // </editor-fold>
}
