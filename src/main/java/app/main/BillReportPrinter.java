/*
 * Turns one stored bill into printed pages. renderPages first resolves which bill to print,
 * mapping a transfer operation to its incoming bill when fromTransfer is set. It then loads the
 * bill's item rows, either through the proBillPrint procedure or through a large joined select,
 * and checks the totals on the select path. It picks one of three layouts: grouped by material
 * group through buildGroupedCursor, a transfer layout through loadTransferCursor, or the plain
 * bill or return-bill report. Each layout is rendered by printDocument from a SmartPrinter, every
 * cursor is closed in a finally block once printDocument returns, and any exception is logged and
 * turned into a null result.
 */
package app.main;

import android.graphics.Bitmap;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.BillHeader;
import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.SqlText;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import report.ExportMode;
import report.SmartPrinter;

/**
 * Holds the options for one bill print; every field except billGuid is fixed at construction.
 */
public final class BillReportPrinter extends BillPrinter {

    /**
     * Not final because renderPages overwrites it with the incoming bill GUID when fromTransfer is
     * set, so after that call it no longer holds the transfer GUID given to the constructor.
     */
    public String billGuid;
    public final boolean fromTransfer;
    /**
     * copyCount, paperWidth and latinNames are only handed on to each SmartPrinter built in
     * renderPages.
     */
    public final int copyCount;
    public final int paperWidth;
    /**
     * Takes precedence over fromTransfer in renderPages: when both are set, the grouped layout is
     * printed.
     */
    public final boolean mergeByGroup;
    public final boolean latinNames;

    /**
     * Builds a new printer for one bill.
     *
     * @param billGuid bill GUID, or the transfer operation GUID when fromTransfer is set
     * @param mergeByGroup print the items grouped by material group
     * @param fromTransfer billGuid names a transfer operation whose incoming bill is printed
     */
    public BillReportPrinter(String billGuid, boolean arabicMode, int copyCount, int paperWidth, boolean mergeByGroup, boolean fromTransfer, boolean latinNames) {
        // arabicMode is an inherited field; it is passed to proBillPrint and to every
        // SmartPrinter.
        this.arabicMode = arabicMode;
        this.billGuid = billGuid;
        this.fromTransfer = fromTransfer;
        this.copyCount = copyCount;
        this.paperWidth = paperWidth;
        this.mergeByGroup = mergeByGroup;
        this.latinNames = latinNames;
    }

    /**
     * Builds the bill's printed pages; returns null when the bill has no rows or fails validation.
     */
    @Override
    public final Bitmap[] renderPages(ExportMode exportMode) {
        try {
            // Only read on the transfer path, where it is replaced by the caller's GUID before
            // billGuid is redirected.
            String transferGuid = "00000000-0000-0000-0000-000000000000";

            if (fromTransfer) {
                transferGuid = this.billGuid;
                // Looks up the transfer operation's BillInGUID, so everything below prints the
                // incoming bill while transferGuid keeps the operation for loadTransferCursor.
                this.billGuid = AppDatabase.getConnection().getValueGuid("TransferOperation", "BillInGUID", "GUID = " + SqlText.quoteGuid(this.billGuid));
            }
            // This where clause is only appended on the select path; the procedure path passes the
            // GUID as its first argument instead.
            String sqlText = " where Bills.GUID = " + SqlText.quoteGuid(this.billGuid);
            ArbDbCursor sqlData = null;

            try {
                String sqlQuery;

                // When enabled is set the rows come from the stored procedure; otherwise they come
                // from the inline select below, which is also the only path that gets
                // fillBillColumns and total verification.
                if (this.enabled) {
                    sqlQuery = "exec proBillPrint " + SqlText.quoteGuid(this.billGuid);
                    // Procedure arguments are positional, so the order of these lines must match
                    // proBillPrint's parameter list; the localized texts are sent as quoted
                    // Unicode strings.
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode(getAlternateText(R.string.cash));
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode(getAlternateText(R.string.futures));
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode(getAlternateText(R.string.bank));
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode("");
                    sqlQuery = sqlQuery + ", " + SqlText.booleanToSql(this.arabicMode);
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode(getAlternateText(R.string.first_payment1));
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode(getAlternateText(R.string.disc_celsius));
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode(getAlternateText(R.string.extra_celsius));
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode(getAlternateText(R.string.credit_card));
                    int lastErrorCode = AppOptions.lastErrorCode;
                    sqlQuery = sqlQuery + ", " + SqlText.booleanToSql(true);
                    int alertPurchaseId = SettingsActivity.alertPurchaseId;
                    sqlQuery = sqlQuery + ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                    sqlQuery = sqlQuery + ", " + SqlText.booleanToSql(true);
                    sqlQuery = sqlQuery + ", " + SqlText.booleanToSql(AppOptions.isLegacyMode);
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode(getAlternateText(R.string.gift_card));
                    sqlQuery = sqlQuery + ", " + SqlText.quoteUnicode(getAlternateText(R.string.paypal));
                } else {
                    // The helper column lists are concatenated straight into the select ahead of
                    // further columns, so each must end with a comma or be empty.
                    String otherNameField = getOtherNameField();
                    String nameField = getNameField();
                    String payTypeCase = payTypeCase("Bills");
                    String customers = customerColumns();
                    String groups = groupColumns();
                    String materials = materialColumns();
                    String users = userColumns();
                    String editor = editorColumns();
                    String taxes = taxColumns();
                    String currency = currencyColumns();
                    String accounts = accountColumns();
                    String parts = partColumns();
                    // Store names are taken in both language columns: the other-name field as
                    // StoreName and the name field as StoreLatinName.
                    String store =
                            " Stores." + getOtherNameField() + " as StoreName, "
                                    + " Stores." + getNameField() + " as StoreLatinName, ";
                    // Quantities and prices are scaled by a unit factor chosen from
                    // BillItems.Unity (1 to 4 pick Unit2Fact to Unit5Fact, anything else 1), and
                    // money is divided by Bills.CurrencyVal. For example, Qty 24 with Unity 1 and
                    // Unit2Fact 12 gives QtyItems 2, and with Price 5 and CurrencyVal 1 it gives
                    // TotalItems 24 * 5 / 12 = 10. Cash adds TotalNet to PayCash only when PayType
                    // is 0, and Bank only when PayType is 2.
                    sqlQuery = " select "
                            + " Bills.GUID as GUID, "
                            + " Bills.Number, "
                            + " BillsPatterns.Code as BillCode, "
                            + " Bills.PayType as PayTypeID, "
                            + " BillsPatterns.IsInput, "
                            + " BillsPatterns.BillType, "
                            + " BillsPatterns.PrintInfo, "
                            + " Bills.CurrencyVal, "
                            + " BillsPatterns.IsPrice, "
                            + " Bills.Date, "
                            + " Bills.DateTime, "
                            + " Coalesce(PaymentTerms.Date, Bills.Date) as DueDate, "
                            + " Bills.EntryGUID as EntryGUID, "
                            + " Bills.Notes as Notes, "
                            + " DefTaxAccGUID, "
                            + " Bills.NumberRegester, "
                            + " BillsPatterns." + otherNameField + " as BillNameHold, "
                            + " BillsPatterns." + nameField + " as BillLatinNameHold, "
                            + " BillsPatterns.BillType as PatternBillType, "
                            + " BillsPatterns.Type as PatternCardType, "
                            + payTypeCase
                            + customers
                            + groups
                            + materials
                            + users
                            + editor
                            + taxes
                            + currency
                            + accounts + parts
                            + store
                            + " Customers.Address as CustomerAddress, "
                            + " Customers.Address2 as CustomerAddress2, "
                            + " BillItems.Qty / "
                            + " case BillItems.Unity "
                            + "   When 1 then Materials.Unit2Fact "
                            + "   When 2 then Materials.Unit3Fact "
                            + "   When 3 then Materials.Unit4Fact "
                            + "   When 4 then Materials.Unit5Fact "
                            + "   else 1 "
                            + " end as QtyItems, "
                            + " BillItems.BonusQty / "
                            + " case BillItems.Unity "
                            + "   When 1 then Materials.Unit2Fact "
                            + "   When 2 then Materials.Unit3Fact "
                            + "   When 3 then Materials.Unit4Fact "
                            + "   When 4 then Materials.Unit5Fact "
                            + "   else 1 "
                            + " end as BonusQtyItems, "
                            + " BillItems.Price / Bills.CurrencyVal as PriceItems, "
                            + " BillItems.Disc / Bills.CurrencyVal as DiscValueItems, "
                            + " BillItems.DiscCelsius as DiscRateItems, "
                            + " BillItems.Extra / Bills.CurrencyVal as ExtraValueItems, "
                            + " BillItems.ExtraCelsius as ExtraRateItems, "
                            + " BillItems.VAT / Bills.CurrencyVal as VATValueItemsHold, "
                            + " BillItems.VATCelsius as VATRateItemsHold, "
                            + "(BillItems.Qty * BillItems.Price / "
                            + " case BillItems.Unity "
                            + "   When 1 then Materials.Unit2Fact "
                            + "   When 2 then Materials.Unit3Fact "
                            + "   When 3 then Materials.Unit4Fact "
                            + "   When 4 then Materials.Unit5Fact "
                            + "   else 1 "
                            + " end) / Bills.CurrencyVal as TotalItems, "
                            + " BillItems.TotalFinal / Bills.CurrencyVal as TotalFinalItems, "
                            + " BillItems.Notes as NotesItems, "
                            + " BillItems.Unity as UnityID, "
                            + " case BillItems.Unity "
                            + "   When 1 then Materials.Unit2 "
                            + "   When 2 then Materials.Unit3 "
                            + "   When 3 then Materials.Unit4 "
                            + "   When 4 then Materials.Unit5 "
                            + "   else Materials.Unity "
                            + " end as UnityName, "
                            + " case BillItems.Unity "
                            + "   When 1 then Materials.Unit2Fact "
                            + "   When 2 then Materials.Unit3Fact "
                            + "   When 3 then Materials.Unit4Fact "
                            + "   When 4 then Materials.Unit5Fact "
                            + "   else 1 "
                            + " end as FactItems, "
                            + " case BillItems.Unity "
                            + "   When 1 then Materials.Barcode2 "
                            + "   When 2 then Materials.Barcode3 "
                            + "   When 3 then Materials.Barcode4 "
                            + "   When 4 then Materials.Barcode5 "
                            + "   else Materials.Barcode "
                            + " end as MaterialBarcode, "
                            + " "
                            + " Bills.Extra / Bills.CurrencyVal as ExtraValue, "
                            + " Bills.ExtraCelsius as ExtraRate, "
                            + " Bills.Disc / Bills.CurrencyVal as DiscValue, "
                            + " Bills.DiscCelsius as DiscRate, "
                            + " Bills.Tax / Bills.CurrencyVal as TaxValueBill, "
                            + " Bills.TaxCelsius as TaxRateBill, "
                            + " Bills.Total / Bills.CurrencyVal as TotalBill, "
                            + " Bills.TotalFinal / Bills.CurrencyVal as TotalFinal, "
                            + " Bills.TotalNet / Bills.CurrencyVal as TotalNet, "
                            + " Bills.PayCash / Bills.CurrencyVal as PayCash, "
                            + " Bills.PayBank / Bills.CurrencyVal as PayBank,"
                            + " Bills.Paid / Bills.CurrencyVal as Paid, "
                            + " Bills.QtyItems as QtyItemsBill,"
                            + " (case Bills.PayType "
                            + "   When 0 then Bills.TotalNet "
                            + "   else 0 "
                            + " end + Bills.PayCash) / Bills.CurrencyVal as Cash,"
                            + " (case Bills.PayType "
                            + "   When 2 then Bills.TotalNet "
                            + "   else 0 "
                            + " end + Bills.PayBank) / Bills.CurrencyVal as Bank, "
                            + "  case Bills.PayType "
                            + "   When 3 then Bills.TotalNet "
                            + "   else 0 "
                            + " end / Bills.CurrencyVal as CreditCard, "
                            + "  case Bills.PayType "
                            + "   When 4 then Bills.TotalNet "
                            + "   else 0 "
                            + " end / Bills.CurrencyVal as GiftCard, "
                            + "  case Bills.PayType "
                            + "   When 5 then Bills.TotalNet "
                            + "   else 0 "
                            + " end / Bills.CurrencyVal as PayPal, "
                            + "  (Bills.PayCash + Bills.PayBank) / Bills.CurrencyVal as Payment, "
                            + "  Bills.ReferenceGUID "
                            + " from Bills "
                            + " inner join BillItems on BillItems.ParentGUID = Bills.GUID "
                            + " inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID "
                            + " inner join Currency on Currency.GUID = Bills.CurrencyGUID "
                            + " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                            + " inner join Groups on Groups.GUID = Materials.GroupGUID "
                            + " inner join Stores on Stores.GUID = Bills.StoreGUID "
                            + " left join Customers on Customers.GUID = Bills.CustGUID "
                            + " left join Accounts on Accounts.GUID = Bills.CustAccGUID "
                            + " left join Users on Users.GUID = Bills.UserGUID "
                            + " left join Users as Editor on Editor.GUID = Bills.EditorGUID "
                            + " left join Taxes on Taxes.GUID = BillItems.VatGUID "
                            + " left join Parts on Parts.GUID = Materials.PartGUID "
                            + " left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID "
                            + " left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID "
                            + " left join PaymentTerms on PaymentTerms.RefGUID = Bills.GUID ";

                    // Restricts the rows to this one bill; because of the inner joins, an item row
                    // appears only when its pattern, currency, material, group and store rows
                    // exist.
                    sqlQuery += sqlText;
                    // Ordering by BillItems.Number keeps items in entry order, which is also the
                    // first-appearance order buildGroupedCursor uses for its groups.
                    sqlQuery += " order by BillItems.Number";
                }
                // Both paths run through this one rawQuery call, so the outer finally closes the
                // cursor whichever path built it.
                sqlData = AppDatabase.getConnection().rawQuery(sqlQuery);
                sqlData.moveToFirst();
                // A bill with no item rows prints nothing: null is returned, the same value used
                // for failures.
                boolean recordFound = sqlData.getCountRow() != 0;

                if (!recordFound) {
                    return null;
                }

                if (!this.enabled) {
                    // Only the select path is post-processed here; a false result from
                    // verifyBillTotals also ends with null.
                    fillBillColumns(sqlData, false);
                    if (!BillPrinter.verifyBillTotals(sqlData)) return null;
                }

                if (mergeByGroup) {
                    // This option's value is passed as IS_JUST_DETAI and decides whether item rows
                    // follow each group header.
                    boolean mergeAndSend = AppOptions.getBoolOption("merger_and_send_billing_155", true);
                    ArbDbCursor dtMig = null;
                    try {
                        dtMig = buildGroupedCursor(sqlData, this.billGuid, mergeAndSend);
                        SmartPrinter printer = new SmartPrinter(dtMig, "Migrate", this.arabicMode, this.copyCount, paperWidth, latinNames);
                        printer.reportTitle = "MaterialGUID";
                        // printDocument must be finished with dtMig when it returns, because the
                        // finally block closes it immediately afterwards.
                        return printDocument(printer, exportMode, dtMig);
                    } finally {
                        if (dtMig != null) {
                            dtMig.close();
                        }
                    }
                } else {
                    // Reached only when mergeByGroup is off; this branch always returns, so
                    // transfers never fall through to the plain bill report below.
                    if (fromTransfer) {
                        ArbDbCursor transferData = null;
                        try {
                            transferData = loadTransferCursor(sqlData, transferGuid);
                            return printDocument(new SmartPrinter(transferData, "TransferOperation", this.arabicMode, this.copyCount, paperWidth, latinNames), exportMode, transferData);
                        } finally {
                            if (transferData != null) {
                                transferData.close();
                            }
                        }
                    }
                    // Pattern types 2 and 3 select the return-bill report: PatternBillType 3 gives
                    // Bill_return, while 1 gives Bill, before applyLanguageSuffix adjusts the
                    // name.
                    int patternBillType = sqlData.getInt("PatternBillType");
                    boolean returnBill = patternBillType == 2 || patternBillType == 3;
                    String reportName = ReportStorage.applyLanguageSuffix(-1, returnBill ? "Bill_return" : "Bill", false);
                    // The bill cursor itself feeds the report and is closed by the outer finally
                    // after printDocument returns.
                    return printDocument(new SmartPrinter(sqlData, reportName, this.arabicMode, this.copyCount, paperWidth, latinNames), exportMode, sqlData);
                }
            } finally {
                if (sqlData != null) {
                    sqlData.close();
                }
            }
        } catch (Exception exp) {
            // Any exception, including those from the nested blocks after their finally clauses
            // have run, is logged under this code and reported as null, so callers cannot tell an
            // error from an empty bill.
            ArbGlobal.addError("Acc144", exp);
            return null;
        }
    }

    /**
     * Reads number, name and dates of the given bill.
     */
    @Override
    public final BillHeader getOriginalInvoice(String originalGuid) throws Exception {
        // Returned even when no bill matches, in which case its fields are left as the BillHeader
        // constructor set them.
        BillHeader originalInvoice = new BillHeader();

        // Only Name and LatinName are selected, so getOtherNameField must return one of those two
        // column names for the read below to find its column.
        String sqlText = " select "
                + "    Bills.Number, "
                + "    Bills.Date, "
                + "   Bills.DateTime, "
                + "    BillsPatterns.Name, "
                + "    BillsPatterns.LatinName "
                + "  from Bills "
                + "  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                + "  where Bills.GUID = " + SqlText.quoteGuid(originalGuid);
        ArbDbCursor originalData = null;

        try {
            originalData = AppDatabase.getConnection().rawQuery(sqlText);
            originalData.moveToFirst();

            // A missing bill leaves the header unfilled instead of throwing.
            if (originalData.isAfterLast() == false) {
                originalInvoice.number = originalData.getInt("Number");
                originalInvoice.name = originalData.getStr(this.getOtherNameField());
                originalInvoice.date = originalData.getDate("Date");
                originalInvoice.dateTime = originalData.getDateTime("DateTime");
            }
        } finally {
            if (originalData != null) {
                originalData.close();
            }
        }

        return originalInvoice;
    }

    /**
     * Copies the bill rows into a memory cursor with one header row per material group
     * (carrying the group's total) followed, when IS_JUST_DETAI is set, by the group's items.
     */
    public static ArbDbCursor buildGroupedCursor(ArbDbCursor dtData, String parentGuid, final boolean IS_JUST_DETAI) throws Exception {
        // Bounds the number of distinct groups: a 101st distinct group name would index arr[100]
        // and throw ArrayIndexOutOfBoundsException, which renderPages catches and turns into null.
        final int GROUP_MAX_CAPACITY = 100;
        // One tax ID for the whole bill, read from the Pos row whose ExportGUID is this bill and
        // whose IsExport is 1; it is stamped on every output row.
        final int TaxId = AppDatabase.getConnection().getValueInt("Pos", "TaxID", "(Pos.ExportGUID = " + SqlText.quoteGuid(parentGuid) + ") and (Pos.IsExport = 1)", 0);

        // distinct group names in order of appearance; free slots hold "-/-"
        String arr[] = new String[GROUP_MAX_CAPACITY];
        for (int primaryIndex1 = 0; primaryIndex1 < arr.length; primaryIndex1++)
            arr[primaryIndex1] = "-/-";

        String currentGroup;
        boolean newGroup;
        int countGroup = 0;

        int maxRows;

        String Col_GroupName = "GroupName";
        String Col_LatinGroupName = "GroupLatinName";
        String Col_ItemType_ID = "TypeID";
        String Col_ItemTax_ID = "TaxID";

        dtData.moveToFirst();

        // First pass: records each group name once, in order of first appearance; each check scans
        // the slots and stops at the first match.
        while (!dtData.isAfterLast()) {
            currentGroup = dtData.getStr(Col_GroupName);
            newGroup = true;

            for (int i = 0; i < GROUP_MAX_CAPACITY; i++) {
                if (arr[i].equals(currentGroup)) {
                    newGroup = false;
                    break;
                }
            }

            if (newGroup == true) {
                arr[countGroup] = currentGroup;
                countGroup++;
            }
            dtData.moveToNext();
        }

        // Sizes the memory cursor as one header per group plus, with details, one row per source
        // row; for example, three rows in groups A, A, B give 2 + 3 = 5 rows with details, or just
        // 2 without.
        if (IS_JUST_DETAI == true) {
            maxRows = countGroup + dtData.getCountRow();
        } else {
            maxRows = countGroup;
        }

        ArbDbCursor result = AppDatabase.getConnection().memoryQuery(maxRows);

        dtData.moveToFirst();
        String colName;
        String colvalue;
        ArbSQLClass.TypeField typeField;

        // The output carries every source column with its type, followed by the added TypeID and
        // TaxID columns.
        for (int col = 0, colCount = dtData.getColumnCount(); col < colCount; col++) {
            colName = dtData.getColumnName(col);
            typeField = dtData.getFieldType(colName);
            result.AddColumns(typeField, colName);
        }

        result.AddColumns(ArbSQLClass.TypeField.Integer, Col_ItemType_ID);
        result.AddColumns(ArbSQLClass.TypeField.Integer, Col_ItemTax_ID);
        result.moveToFirst();

        double TotalItems;
        int parentGroupRow;
        boolean isFirstRow;
        // Second pass, once per group; the first sentinel slot marks the end of the recorded
        // groups, so the loop stops there.
        for (int primaryIndex1 = 0; primaryIndex1 < arr.length; primaryIndex1++) {
            if (arr[primaryIndex1].equals("-/-"))
                break;

            currentGroup = arr[primaryIndex1];

            TotalItems = 0;
            isFirstRow = true;
            parentGroupRow = -1;

            dtData.moveToFirst();
            // Each group rescans every source row, so the work grows with the number of groups
            // times the number of rows.
            while (!dtData.isAfterLast()) {
                // group header row, filled from the first source row
                if (isFirstRow) {
                    // The header copies the first source row of the whole bill, then replaces both
                    // group-name columns with this group's name, sets TypeID to 0 and clears
                    // quantity, price and unit name.
                    for (int col = 0, colCount = dtData.getColumnCount(); col < colCount; col++) {
                        colName = dtData.getColumnName(col);
                        colvalue = dtData.getStr(col);
                        result.SetValue(colName, colvalue);
                    }
                    result.SetValue(Col_GroupName, currentGroup);
                    result.SetValue(Col_LatinGroupName, currentGroup);
                    result.SetValue(Col_ItemType_ID, 0);
                    result.SetValue(Col_ItemTax_ID, TaxId);
                    result.SetValue("QtyItems", 0);
                    result.SetValue("PriceItems", 0);
                    result.SetValue("UnityName", "");
                    // The header's position is kept so its total can be written once all of the
                    // group's rows have been scanned.
                    parentGroupRow = result.getIndexRow();
                    result.moveToNext();
                    isFirstRow = false;
                }

                if (dtData.getStr(Col_GroupName).equals(currentGroup)) {
                    // Every row of the group adds its TotalItems whether or not detail rows are
                    // written; items of 10 and 15, for example, leave 25 in the header.
                    TotalItems += dtData.getDouble("TotalItems");

                    if (IS_JUST_DETAI) {
                        // item row, named after its material
                        for (int col = 0, colCount = dtData.getColumnCount(); col < colCount; col++) {
                            colName = dtData.getColumnName(col);
                            colvalue = dtData.getStr(col);
                            result.SetValue(colName, colvalue);
                        }
                        // Detail rows reuse the group-name columns for the material names and are
                        // marked TypeID 1, while headers carry 0.
                        result.SetValue(Col_GroupName, dtData.getStr("MaterialName"));
                        result.SetValue(Col_LatinGroupName, dtData.getStr("MaterialLatinName"));
                        result.SetValue(Col_ItemType_ID, 1);
                        result.SetValue(Col_ItemTax_ID, TaxId);
                        result.moveToNext();
                    }
                }
                dtData.moveToNext();
            }

            // parentGroupRow stays -1 only when dtData has no rows.
            if (parentGroupRow != -1) {
                // write the group's total back into its header row
                int tempIndex = result.getIndexRow();
                // Moves back to the header to write the total, then returns to the saved position
                // so the next group is appended after the current rows.
                result.moveToIndex(parentGroupRow);
                result.SetValue("TotalItems", TotalItems);
                result.moveToIndex(tempIndex);
            }
        }

        // Both cursors are rewound so the caller and SmartPrinter start reading from the first
        // row.
        result.moveToFirst();
        dtData.moveToFirst();

        return result;
    }

    /**
     * Loads transfer header data merged with current bill rows.
     */
    public final ArbDbCursor loadTransferCursor(ArbDbCursor sqlData, String transferGuid) throws Exception {
        // These defaults remain when no transfer row matches, so the output still holds every bill
        // row, with empty names and number 0.
        String billName = "", billLatinName = "";
        String storeFromName = "", storeFromLatinName = "";
        String storeToName = "", storeToLatinName = "";
        int transferNumber = 0;
        ArbDbCursor nameData = null;
        int colCount;
        String colName;

        // The store names come from the outgoing and incoming bills of the transfer, through two
        // aliases of Stores.
        String sqlText = " select "
                + " TransferOperation.Number as Number, "
                + " TransferPatterns." + this.getOtherNameField() + " as Name, "
                + " TransferPatterns." + this.getNameField() + " as LatinName, "
                + " StoresOut." + this.getOtherNameField() + " as StoreFromName, "
                + " StoresOut." + this.getNameField() + " as StoreFromLatinName, "
                + " StoresIn." + this.getOtherNameField() + " as StoreToName, "
                + " StoresIn." + this.getNameField() + " as StoreToLatinName "
                + " from TransferOperation "
                + " inner join TransferPatterns on TransferPatterns.GUID = TransferOperation.TransferPatternsGUID "
                + " inner join Bills as BillsOut on BillsOut.GUID = TransferOperation.BillOutGUID "
                + " inner join Bills as BillsIn on BillsIn.GUID = TransferOperation.BillInGUID"
                + " inner join Stores as StoresOut on StoresOut.GUID = BillsOut.StoreGUID "
                + " inner join Stores as StoresIn on StoresIn.GUID = BillsIn.StoreGUID "
                + " where TransferOperation.GUID = " + SqlText.quoteGuid(transferGuid);

        try {
            nameData = AppDatabase.getConnection().rawQuery(sqlText);
            nameData.moveToFirst();

            if (!nameData.isAfterLast()) {
                transferNumber = nameData.getInt("Number");
                billName = nameData.getStr("Name");
                billLatinName = nameData.getStr("LatinName");
                storeFromName = nameData.getStr("StoreFromName");
                storeFromLatinName = nameData.getStr("StoreFromLatinName");
                storeToName = nameData.getStr("StoreToName");
                storeToLatinName = nameData.getStr("StoreToLatinName");
            }
        } finally {
            if (nameData != null) {
                nameData.close();
            }
        }

        // One output row per bill row, holding the bill's columns plus four store-name columns.
        ArbDbCursor result = AppDatabase.getConnection().memoryQuery(sqlData.getCountRow());
        colCount = sqlData.getColumnCount();

        for (int col = 0; col < colCount; col++) {
            result.AddColumns(sqlData.getFieldType(sqlData.getColumnName(col)), sqlData.getColumnName(col));
        }

        result.AddColumns(ArbSQLClass.TypeField.String, "StoreFromName");
        result.AddColumns(ArbSQLClass.TypeField.String, "StoreFromLatinName");
        result.AddColumns(ArbSQLClass.TypeField.String, "StoreToName");
        result.AddColumns(ArbSQLClass.TypeField.String, "StoreToLatinName");
        result.moveToFirst();

        sqlData.moveToFirst();

        while (!sqlData.isAfterLast()) {
            for (int col = 0; col < colCount; col++) {
                colName = sqlData.getColumnName(col);
                result.SetValue(colName, sqlData.getStr(col));
            }

            // Each row gets the transfer's number and pattern names in Number, BillName and
            // BillLatinName, and the two store names in the added columns.
            result.SetValue("Number", transferNumber);
            result.SetValue("BillName", billName);
            result.SetValue("BillLatinName", billLatinName);
            result.SetValue("StoreFromName", storeFromName);
            result.SetValue("StoreFromLatinName", storeFromLatinName);
            result.SetValue("StoreToName", storeToName);
            result.SetValue("StoreToLatinName", storeToLatinName);

            result.moveToNext();
            sqlData.moveToNext();
        }

        // Both cursors are rewound before returning; renderPages closes the result once printing
        // finishes.
        result.moveToFirst();
        sqlData.moveToFirst();

        return result;
    }
}
