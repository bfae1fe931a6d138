/*
 * Computes bill and POS line totals from price, quantity, unit factor, extra, discount and VAT,
 * and writes them into TotalFinal for lines that still hold 0. updateBillTotals and
 * updatePosTotals read the candidate line GUIDs, ask the matching total method for each one, and
 * run their updates in one transaction on AppDatabase.getDatabase(). The total methods catch their
 * own exceptions and return 0, so one failing line does not stop the caller's loop.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemTotals {

    /**
     * Queries one BillItems line joined to its material. Price * Qty is divided by Unit2Fact to
     * Unit5Fact for Unity 1 to 4, or by 1 otherwise. Extra is then added and Disc subtracted.
     * Example: Price 8, Qty 3, Unity 2 with Unit3Fact 4 gives 6, and Extra 0 with Disc 1 gives 5.
     * A line with no match, no Materials row, or a failing query gives 0, with failures logged as
     * DB359.
     */
    public static double getBillItemTotal(String guid) {
        Double r = 0d;
        try {
            String sql = " select (" +
                    "      BillItems.Price *" +
                    "      BillItems.Qty " +
                    "       /" +
                    "      case BillItems.Unity " +
                    "           When 1 then Materials.Unit2Fact " +
                    "           When 2 then Materials.Unit3Fact " +
                    "           When 3 then Materials.Unit4Fact " +
                    "           When 4 then Materials.Unit5Fact " +
                    "           else 1 " +
                    "       end " +
                    "     + BillItems.Extra - BillItems.Disc) as Total, " +
                    "     (BillItems.VAT) as VAT " +
                    "    from BillItems " +
                    "     inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                    "    where BillItems.GUID = '" + guid + "'";
            try (ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(sql)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    Double total = cursor.getDouble("Total");
                    Double vat = cursor.getDouble("VAT");
                    // Positive VAT is added on top, so VAT 2 turns 5 into 7; zero or negative VAT
                    // is ignored.
                    if (vat > 0) {
                        total += vat;
                    }
                    r = total;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB359", e);
        }
        return r;
    }

    /**
     * Same formula over PosItems and their materials; errors are logged as DB359 and 0 is
     * returned.
     */
    public static double getPosItemTotal(String guid) {
        Double r = 0d;
        try {
            String sql = " select (" +
                    "      PosItems.Price *" +
                    "      PosItems.Qty " +
                    "       /" +
                    "      case PosItems.Unity " +
                    "           When 1 then Materials.Unit2Fact " +
                    "           When 2 then Materials.Unit3Fact " +
                    "           When 3 then Materials.Unit4Fact " +
                    "           When 4 then Materials.Unit5Fact " +
                    "           else 1 " +
                    "       end " +
                    "     + PosItems.Extra - PosItems.Disc) as Total, " +
                    "     (PosItems.VAT) as VAT " +
                    "    from PosItems " +
                    "     inner join Materials on Materials.GUID = PosItems.MaterialGUID " +
                    "    where PosItems.GUID = '" + guid + "'";
            try (ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(sql)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    Double total = cursor.getDouble("Total");
                    Double vat = cursor.getDouble("VAT");
                    if (vat > 0) {
                        total += vat;
                    }
                    r = total;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB359", e);
        }
        return r;
    }

    /**
     * Lines with TotalFinal 0 and a non-zero Price are recalculated. A computed 0 is not written,
     * so such lines are selected again next time. An error from the query or from an update rolls
     * the transaction back and logs DB449.
     */
    public static void updateBillTotals() {
        AppDatabase.getDatabase().transactionBegin();
        try {
            try (ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(
                    " select GUID from BillItems where TotalFinal = 0 and Price <> 0")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String guid = cursor.getGuid("GUID");
                    double total = getBillItemTotal(guid);
                    if (total != 0) {
                        String sql =
                                "update BillItems set TotalFinal = " + Double.toString(total) +
                                        " where GUID = '" + guid + "'";
                        AppDatabase.getDatabase().execSQL(sql);
                    }
                    cursor.moveToNext();
                }
            }
            AppDatabase.getDatabase().transactionSuccess();
        } catch (Exception e) {
            AppDatabase.getDatabase().transactionRollback();
            ArbGlobal.addError("DB449", e);
        }
    }

    /**
     * Same loop over PosItems, logging DB448 after a rollback.
     */
    public static void updatePosTotals() {
        AppDatabase.getDatabase().transactionBegin();
        try {
            try (ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(
                    " select GUID from PosItems where TotalFinal = 0 and Price <> 0 ")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String guid = cursor.getGuid("GUID");
                    double total = getPosItemTotal(guid);
                    if (total != 0) {
                        String sql =
                                "update PosItems set TotalFinal = " + Double.toString(total) +
                                        " where GUID = '" + guid + "'";
                        AppDatabase.getDatabase().execSQL(sql);
                    }
                    cursor.moveToNext();
                }
            }
            AppDatabase.getDatabase().transactionSuccess();
        } catch (Exception e) {
            AppDatabase.getDatabase().transactionRollback();
            ArbGlobal.addError("DB448", e);
        }
    }


}
