/*
 * Renders the "Order" layout for one bill's items whose Printer column is 0. renderPages builds
 * one SQL query joining the bill, its items, materials, groups, patterns, parts and customer, plus
 * the optional table, host and addresses. It filters by parentGuid and by department rules taken
 * from partGuid and SettingsActivity.printOrdersDepartments, then hands the cursor to SmartPrinter
 * through printDocument. Before rendering, collectItemGuids adds computed columns and appends
 * every row's item GUID to itemGuids[0]. An empty result, an unmatched department, a first row
 * whose part is IsWithoutPrint, or any exception yields null.
 */
package app.main;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;
import acc.app.accapp.SettingsActivity;
import report.ExportMode;
import report.SmartPrinter;

public final class OrderItemsPrinter extends BillPrinter {

    public final String parentGuid;
    public final int margin;
    public final int width;
    public final boolean printOnly;
    public final String partGuid;
    /**
     * Out parameter: element 0 must be a non-null string before renderPages runs, and GUIDs are
     * appended to whatever it already holds.
     */
    public final String[] itemGuids;

    public OrderItemsPrinter(
            String billGuid, String orderGuid, boolean arabic,
            int pageMargin, int pageWidth, String[] outItemGuids, boolean print) {
        super();

        arabicMode = arabic;
        parentGuid = billGuid;
        margin = pageMargin;
        width = pageWidth;
        printOnly = print;
        partGuid = orderGuid;
        itemGuids = outItemGuids;
    }

    /**
     * Doubles single quotes so the value can sit inside a SQL string literal, for example O'Neil
     * becomes O''Neil; null becomes an empty string.
     */
    private static String quoteText(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    public static void collectItemGuids(
            ArbDbCursor cursor, String partGuid, String[] outItemGuids) throws Exception {
        boolean firstWasDate;
        int day;
        String numberDayText;
        String itemsGuid;
        boolean isNotPart;

        // Only the first row's NumberDay is read; its day name is written back to the first row
        // alone after the loop.
        firstWasDate = true;
        numberDayText = "";

        cursor.AddColumns(ArbSQLClass.TypeField.Integer, "IsNotPart");
        cursor.AddColumns(ArbSQLClass.TypeField.String, "NumberDayText");
        cursor.moveToFirst();

        while(!cursor.isAfterLast()){

            if(firstWasDate){
                day = cursor.getInt("NumberDay");
                numberDayText = AppContext.getDayName(day);
                firstWasDate = false;
            }

            itemsGuid = cursor.getGuid("ItemsGUID");

            isNotPart = false;

            // IsNotPart is set for rows whose PartGUID differs from a non-zero partGuid, and only
            // while printOrdersDepartments is on; in every other case it stays false.
            if(!partGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    SettingsActivity.printOrdersDepartments && !partGuid.equals(cursor.getGuid("PartGUID"))){
                isNotPart = true;
            }

            // Builds the body of an SQL IN list: starting from empty, GUIDs A then B make element
            // 0 " 'A' " and then " 'A' , 'B' ".
            if(outItemGuids[0].equals("")){
                outItemGuids[0] += " '" + quoteText(itemsGuid) + "' ";
            }
            else{
                outItemGuids[0] += ", '" + quoteText(itemsGuid) + "' ";
            }

            cursor.SetValue("IsNotPart", isNotPart);
            cursor.moveToNext();
        }

        // Leaves the cursor on the first row, which renderPages relies on when it reads
        // IsWithoutPrint and starts printing.
        cursor.moveToFirst();
        cursor.SetValue("NumberDayText",  numberDayText);
    }

    @Override
    public final Bitmap[] renderPages(ExportMode mode) {

        ArbDbCursor cursor = null;

        try {
            try {
                String sqlMaster =
                        " select "
                        + " Pos.GUID, "
                        + " Pos.Number, "
                        + " Pos.NumberDay, "
                        + " Pos.Date, "
                        + " Pos.DateTime, "
                        + " Pos.PayType as PayTypeID, "
                        + " Pos.TypeBill as TypeBillID, "
                        + " Pos.Notes as NotesBill, "
                        + " PosPatterns.Code as BillCode, "
                        + " PosPatterns." + getOtherNameField() + " as BillName, "
                        + " PosPatterns." + getNameField() + " as BillLatinName, "
                        + billTypeCase()
                        + payTypeCase("Pos")
                        + customerColumns()
                        + groupColumns()
                        + partColumns()
                        + materialColumns()
                        + hostColumns()
                        + tableColumns();

                // Quantity, bonus and line total are divided by the factor of the chosen unit
                // (Unity 1 to 4 use Unit2Fact to Unit5Fact, anything else uses 1); Qty 24 in Unity
                // 1 with Unit2Fact 12 gives QtyItems 2, and at Price 5 gives TotalItems 10.
                String sqlItems =
                        " PosItems.GUID as ItemsGUID, "
                        + " PosItems.Qty / "
                        + " case PosItems.Unity "
                        + "   When 1 then Materials.Unit2Fact "
                        + "   When 2 then Materials.Unit3Fact "
                        + "   When 3 then Materials.Unit4Fact "
                        + "   When 4 then Materials.Unit5Fact "
                        + "   else 1 "
                        + " end as QtyItems, "
                        + " PosItems.BonusQty / "
                        + " case PosItems.Unity "
                        + "   When 1 then Materials.Unit2Fact "
                        + "   When 2 then Materials.Unit3Fact "
                        + "   When 3 then Materials.Unit4Fact "
                        + "   When 4 then Materials.Unit5Fact "
                        + "   else 1 "
                        + " end as BonusQtyItems, "
                        + " PosItems.Price as PriceItems, "

                        + " PosItems.Qty * PosItems.Price / "
                        + " case PosItems.Unity "
                        + "   When 1 then Materials.Unit2Fact "
                        + "   When 2 then Materials.Unit3Fact "
                        + "   When 3 then Materials.Unit4Fact "
                        + "   When 4 then Materials.Unit5Fact "
                        + "   else 1 "
                        + " end as TotalItems, "

                        + " PosItems.Notes as NotesItems, "
                        + " PosItems.Unity as UnityID, "
                        + " case PosItems.Unity "
                        + "   When 1 then Materials.Unit2 "
                        + "   When 2 then Materials.Unit3 "
                        + "   When 3 then Materials.Unit4 "
                        + "   When 4 then Materials.Unit5 "
                        + "   else Materials.Unity "
                        + " end as UnityName, "
                        + " case PosItems.Unity "
                        + "   When 1 then Materials.Unit2Fact "
                        + "   When 2 then Materials.Unit3Fact "
                        + "   When 3 then Materials.Unit4Fact "
                        + "   When 4 then Materials.Unit5Fact "
                        + "   else 1 "
                        + " end as Fact, "

                        + " Materials.PartGUID as PartGUID, "
                        + " Parts.IsMaster, "
                        + " Parts.IsWithoutPrint ";

                // Inner joins drop items whose material, group, pattern, part or customer row is
                // missing; table, host and both addresses are optional.
                String sqlTables =
                        " from Pos "
                        + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                        + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                        + " inner join Groups on Groups.GUID = Materials.GroupGUID "
                        + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                        + " inner join Parts on Parts.GUID = Materials.PartGUID "
                        + " inner join Customers on Customers.GUID = Pos.CustomerGUID "
                        + " left join Tables on Tables.GUID = Pos.TableGUID "
                        + " left join Hosts on Hosts.GUID = Pos.HostGUID "
                        + " left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID "
                        + " left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID ";

                String sqlWhere = sqlMaster + sqlItems + sqlTables + " where PosItems.ParentGUID = '" + quoteText(parentGuid) + "'";

                sqlWhere += " and PosItems.Printer = 0 ";

                // With a non-zero partGuid and department printing off, only that department's
                // materials are selected; with department printing on, all departments stay in and
                // IsNotPart marks the others.
                if (!partGuid.equals("00000000-0000-0000-0000-000000000000") && !SettingsActivity.printOrdersDepartments) {
                    sqlWhere += " and Materials.PartGUID = '" + quoteText(partGuid) + "' ";
                }

                // A non-zero partGuid excludes parts flagged IsOrderScreen, while a zero one
                // restricts the print to parts flagged IsMaster.
                if(!partGuid.equals("00000000-0000-0000-0000-000000000000")){
                    sqlWhere += " and Parts.IsOrderScreen = 0 ";
                }

                if(partGuid.equals("00000000-0000-0000-0000-000000000000")){
                    sqlWhere += " and Parts.IsMaster = 1 ";
                }

                // With department printing on, rows of partGuid's department sort first (case
                // value 2 before 1 under desc), and each group is ordered by PosItems.Number.
                if (!SettingsActivity.printOrdersDepartments) {
                    sqlWhere += " order by PosItems.Number ";
                } else {
                    sqlWhere += " order by  case  Materials.PartGUID    when '" + quoteText(partGuid) + "' then 2    else 1  end desc,  PosItems.Number";
                }

                String sql = sqlWhere;

                cursor = AppDatabase.getInstance().rawQuery(sql);

                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    return null;
                }

                // With a department selected, print only if the bill has items of that department
                if (!partGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    // The scan runs to the end without stopping at the first match, then rewinds
                    // so collectItemGuids starts on the first row.
                    boolean found = false;
                    while (!cursor.isAfterLast()) {
                        if (cursor.getGuid("PartGUID").equals(partGuid)) {
                            found = true;
                        }
                        cursor.moveToNext();
                    }

                    if (found) {
                        cursor.moveToFirst();
                    } else {
                        return null;
                    }

                }

                // Runs before the IsWithoutPrint check, so itemGuids is filled even when the
                // method then returns null.
                collectItemGuids(cursor, partGuid, itemGuids);

                // Read on the first row only; under department ordering that row belongs to
                // partGuid's department.
                if(cursor.getBool("IsWithoutPrint")){
                    return null;
                }

                SmartPrinter printer = new SmartPrinter(cursor, "Order", arabicMode, margin, width, printOnly);
                return printDocument(printer, mode, cursor);

            } finally {
                // The cursor is closed on every exit, including the early null returns, because
                // they pass through this finally.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc603", ex);
            return null;
        }
    }
}
