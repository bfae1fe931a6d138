/*
 * Repairs and back-fills rows in the company database by reading through AppDatabase.getDatabase()
 * and writing back with execSQL or compiled statements. The item-total helpers compute one line's
 * total, and updateBillTotalsAll and updatePosTotalsAll call them for every line still at
 * TotalFinal 0 inside a transaction. The quantity methods sum item quantities per parent document,
 * and cleanBranchOptions moves branch options onto users. fixCurrencyValues fills missing
 * currencies and zero rates, and removeUnusedOffers hands offer forms with no source rows to
 * updateOffers. Only the two totals loops use a transaction; elsewhere each statement applies on
 * its own.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/** Улучшение целостности БД, исправление устаревших записей */
public final class DbUpdater {

    /**
     * Adds one OffersFormSource row under offerParentGUID for each PosPatterns row with IsView 1
     * and TypeMerge 0, numbered 1, 2, 3 in cursor order; with no such patterns nothing is
     * inserted. Each call inserts a fresh set, so two calls for the same parent give two sets.
     * Exceptions reach the caller after the finally block closes the cursor, and rows already
     * inserted stay.
     */
    public static void updateOffers(String offerParentGUID) throws Exception {
        AppDatabase.log("updateOffer: " + offerParentGUID);
        ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(
                " select GUID from PosPatterns where (IsView = 1) and (TypeMerge = 0) ");
        try {
            int count = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count++;
                String patternGUID = cursor.getGuid("GUID");
                ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(
                        " insert into OffersFormSource " +
                                " (Number, GUID, PatternGUID, ParentGUID, ModifiedDate, UserGUID) " +
                                "values (?, ?, ?, ?, ?, ?)");
                stmt.bindInt(1, count);
                // Each source row gets a new GUID, and the timestamp and user are taken from
                // AppDatabase at insert time.
                stmt.bindGuid(2, ArbSQLGlobal.newGuid());
                stmt.bindGuid(3, patternGUID);
                stmt.bindGuid(4, offerParentGUID);
                stmt.bindDateTime(5, AppDatabase.getDateTimeNow());
                stmt.bindGuid(6, AppDatabase.currentUserGuid);
                stmt.executeInsert();

                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns one bill line's total. Price * Qty is divided by the material's unit factor chosen
     * by Unity: 1 to 4 pick Unit2Fact to Unit5Fact, and anything else divides by 1. Extra is then
     * added and Disc subtracted. Example: Price 10, Qty 6, Unity 1 with Unit2Fact 3 gives 20;
     * Extra 2 and Disc 1 make 21. Returns 0 when no line matches or its material has no Materials
     * row (inner join), and also when the query fails, after logging DB359.
     */
    public static double getBillItemTotal(String guid) {
        Double r = 0D;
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
                    // Only VAT above zero is added, so VAT 4 turns 21 into 25.
                    if (vat > 0) total += vat;
                    r = total;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB359", e);
        }
        return r;
    }

    /**
     * Same calculation over PosItems and their materials; a missing line or a failing query gives
     * 0, with the failure logged as DB359.
     */
    public static double getPosItemTotal(String guid) {
        Double r = 0D;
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
                    if (vat > 0) total += vat;
                    r = total;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB359", e);
        }
        return r;
    }

    /**
     * Sets each bill's QtyItems to the sum over its BillItems of (Qty + BonusQty) divided by the
     * unit factor chosen by Unity. Example: a line with Qty 4, BonusQty 2, Unity 1 and Unit2Fact 3
     * adds 2, and a line with Qty 5, BonusQty 0, Unity 0 adds 5, giving 7.0. Bills without items
     * get no grouped row and keep their old value. Items whose material is missing are dropped by
     * the inner join. An exception stops the loop, and earlier updates remain applied.
     */
    public static void updateBillQuantities() throws Exception {
        try (ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(
                " select  sum(" +
                        "    (BillItems.Qty + BillItems.BonusQty)" +
                        "    /" +
                        "    case BillItems.Unity" +
                        "      When 1 then Materials.Unit2Fact" +
                        "      When 2 then Materials.Unit3Fact" +
                        "      When 3 then Materials.Unit4Fact" +
                        "      When 4 then Materials.Unit5Fact" +
                        "      else 1" +
                        "    end" +
                        "  ) as QtyItems, ParentGUID from BillItems" +
                        "  inner join Materials on Materials.GUID = BillItems.MaterialGUID" +
                        "  group by ParentGUID ")) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String docGUID = cursor.getGuid("ParentGUID");
                Double quantity = cursor.getDouble("QtyItems");
                String queryStr = "update Bills set QtyItems = " + Double.toString(quantity) +
                        " where GUID = '" + docGUID + "'";
                AppDatabase.getDatabase().execSQL(queryStr);
                cursor.moveToNext();
            }
        }
    }

    /**
     * Same per-document sum, taken from PosItems and written to Pos.QtyItems.
     */
    public static void updatePosQuantities() throws Exception {
        try (ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(
                " select  sum(" +
                        "    (PosItems.Qty + PosItems.BonusQty)" +
                        "    /" +
                        "    case PosItems.Unity" +
                        "      When 1 then Materials.Unit2Fact" +
                        "      When 2 then Materials.Unit3Fact" +
                        "      When 3 then Materials.Unit4Fact" +
                        "      When 4 then Materials.Unit5Fact" +
                        "      else 1" +
                        "    end" +
                        "  ) as QtyItems, ParentGUID from PosItems" +
                        "  inner join Materials on Materials.GUID = PosItems.MaterialGUID" +
                        "  group by ParentGUID ")) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String docGUID = cursor.getGuid("ParentGUID");
                Double quantity = cursor.getDouble("QtyItems");
                String queryStr = "update Pos set QtyItems = " + Double.toString(quantity) +
                        " where GUID = '" + docGUID + "'";
                AppDatabase.getDatabase().execSQL(queryStr);
                cursor.moveToNext();
            }
        }
    }

    /** Приведение таблицы настроек: перенос филиала по умолчанию в пользователей */
    public static void cleanBranchOptions() {
        // Only branchDef options whose Name is neither '' nor the zero GUID literal, and whose
        // UserGUID exists in Users, are picked up; other options stay in Options.
        try (ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(
                " select GUID, UserGUID, Name from Options " +
                " where KeyName = 'branchDef' " +
                "and Name <> '00000000-0000-0000-0000-000000000000' and Name <> '' " +
                " and UserGUID in (select GUID from Users) ")) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String guid = cursor.getGuid("GUID");
                String userGUID = cursor.getGuid("UserGUID");
                String branchGUID = cursor.getStr("Name");

                // The user's BranchGUID is replaced only while it still equals the zero GUID
                // literal, so a branch already set on the user is kept.
                String sql =
                        " update Users set " +
                        " BranchGUID = '" + branchGUID +
                        "' where GUID = '" + userGUID + "' and BranchGUID = '00000000-0000-0000-0000-000000000000'";
                AppDatabase.getDatabase().execSQL(sql);

                // The option row is deleted whether or not the update above changed the user.
                String delete = " delete from Options where GUID = '" + guid + "'";
                AppDatabase.getDatabase().execSQL(delete);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            // A failure ends the loop and is logged as DB359; options handled before it stay moved
            // and deleted.
            ArbGlobal.addError("DB359", e);
        }
    }

    /**
     * Fills TotalFinal for every bill line still at 0 with a non-zero Price, inside one
     * transaction. A line whose computed total is 0 is not written and is selected again on the
     * next run. getBillItemTotal catches its own errors and returns 0, so a failing line is simply
     * skipped. Only a failure in the outer query or in an update reaches the catch, which rolls
     * back and logs DB449.
     */
    public static void updateBillTotalsAll() {
        AppDatabase.getDatabase().transactionBegin();
        try {
            try (ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(
                    " select GUID from BillItems where TotalFinal = 0 and Price <> 0 ")) {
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
            // Reached only after every selected line was handled and the cursor closed.
            AppDatabase.getDatabase().transactionSuccess();
        } catch (Exception e) {
            AppDatabase.getDatabase().transactionRollback();
            ArbGlobal.addError("DB449", e);
        }
    }

    /**
     * Same loop for PosItems through getPosItemTotal; a failure rolls back and is logged as DB448.
     */
    public static void updatePosTotalsAll() {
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

    /** Заполнение пустой валюты и нулевых курсов в документах */
    public static void fixCurrencyValues() {
        // The steps run in order, each statement on its own. EntryBonds, Bills and Bonds with a
        // null or zero-GUID CurrencyGUID get the fixed currency GUID and rate 1. Zero CurrencyVal
        // then becomes 1 in Currency, Bills, Bonds, EntryBonds and EntryBondsItems. Finally, entry
        // lines take their currency from their EntryBonds header. Headers are filled before lines,
        // so the lines copy the filled-in values. A failure in any bulk step skips the rest and is
        // logged as DB443.
        try {
            AppDatabase.getDatabase().execSQL(
                    "update EntryBonds set " +
                            " CurrencyVal = 1, " +
                            " CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' " +
                            " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            AppDatabase.getDatabase().execSQL(
                    "update Bills set " +
                    " CurrencyVal = 1, " +
                    " CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' " +
                    " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            AppDatabase.getDatabase().execSQL(
                    "update Bonds set " +
                            " CurrencyVal = 1, " +
                            " CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' " +
                            " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            AppDatabase.getDatabase().execSQL(
                    "update Currency set " +
                    " CurrencyVal = 1 " +
                    " where CurrencyVal = 0");
            AppDatabase.getDatabase().execSQL(
                    "update Bills set " +
                    " CurrencyVal = 1 " +
                    " where CurrencyVal = 0");
            AppDatabase.getDatabase().execSQL(
                    "update Bonds set " +
                            " CurrencyVal = 1 " +
                            " where CurrencyVal = 0");
            AppDatabase.getDatabase().execSQL(
                    "update EntryBonds set " +
                            " CurrencyVal = 1 " +
                            " where CurrencyVal = 0");
            AppDatabase.getDatabase().execSQL(
                    "update EntryBondsItems set " +
                            " CurrencyVal = 1 " +
                            " where CurrencyVal = 0");
            // Lines without a currency whose header already has the fixed GUID and rate 1 get the
            // same values in one statement, so the loop below only sees lines under other headers.
            AppDatabase.getDatabase().execSQL(
                    "update EntryBondsItems set " +
                            "   CurrencyVal = 1" +
                            "  , CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'" +
                            " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' " +
                            " and ParentGUID in (select GUID from EntryBonds where CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' and CurrencyVal = 1) ");
            // Each remaining line copies CurrencyVal and CurrencyGUID from its header; lines with
            // no matching EntryBonds row are left out by the inner join.
            ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(
                    "select EntryBondsItems.GUID, EntryBonds.CurrencyGUID, EntryBonds.CurrencyVal from EntryBondsItems " +
                    " inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                    " where Coalesce(EntryBondsItems.CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A failing line is logged as DB251 and the loop goes on with the next one.
                try {
                    AppDatabase.getDatabase().execSQL("update EntryBondsItems set " +
                            "   CurrencyVal = " + cursor.getStr("CurrencyVal") +
                            " , CurrencyGUID = '" + cursor.getGuid("CurrencyGUID") +
                            "' where GUID = '" + cursor.getGuid("GUID") + "'");
                } catch (Exception e) {
                    ArbGlobal.addError("DB251", e);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ArbGlobal.addError("DB443", e);
        }
    }

    /**
     * Counts OffersFormSource rows per OffersForm and calls updateOffers for each form with none;
     * nothing is deleted. Only forms with a count of 0 are filled, so repeated runs do not add a
     * second set. An exception from updateOffers ends the loop and closes the cursor, then is
     * logged as DB491; forms filled before it keep their rows.
     */
    public static void removeUnusedOffers() {
        try {
            ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(
                    " select GUID, (select count(*) from OffersFormSource" +
                            " where OffersFormSource.ParentGUID = OffersForm.GUID) as Num from OffersForm ");
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String guid = cursor.getStr("GUID");
                    int number = cursor.getInt("Num");
                    if (number == 0) {
                        updateOffers(guid);
                    }
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB491", e);
        }
    }

}
