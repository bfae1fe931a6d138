/*
 * Renders one point-of-sale bill as printable page bitmaps, and looks up a bill's header fields by
 * GUID. renderPages picks its query with the inherited enabled flag. When the flag is set it calls
 * the proPosPrint stored procedure. Otherwise it builds a select over Pos, PosItems and their
 * lookup tables, either grouped per material and unit or with one row per item. The resulting
 * cursor is checked, has its columns filled, is optionally cleared of zero-quantity rows by
 * filterEmptyItems, and is handed to a SmartPrinter through printDocument. The page settings and
 * bill GUID are fixed per instance, while typeMerge is overwritten by each render that reaches the
 * first result row.
 */
package app.main;

import android.graphics.Bitmap;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.BillHeader;
import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.SqlText;
import acc.app.accapp.SettingsActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import report.ExportMode;
import report.SmartPrinter;

/**
 * Extends BillPrinter, which supplies the arabicMode and enabled fields and the name-field,
 * column-fragment, label and printing helpers used here.
 */
public final class BillPrintTask extends BillPrinter {

    /**
     * Passed unchanged as the last SmartPrinter constructor argument.
     */
    public final boolean fullPage;
    /**
     * Forwarded to SmartPrinter together with paperHeight; the two are not checked here.
     */
    public final int paperWidth;
    public final int paperHeight;
    /**
     * GUID of the Pos row that every query in renderPages filters on.
     */
    public final String billGuid;

    /**
     * Holds the bill pattern's TypeMerge value from the latest render that read a first row. It
     * stays 0 until then, and keeps its old value when a later render stops earlier.
     */
    public int typeMerge = 0;

    /**
     * Parameter order differs from field order: width, Arabic flag, full-page flag, then height,
     * so a caller can easily swap paperWidth and paperHeight without a compile error.
     */
    public BillPrintTask(final int paperWidth, final boolean arabicMode, final boolean fullPage, final int paperHeight,
            final String billGuid) {

        // arabicMode is an inherited field; it is used both as a procedure argument and by the
        // printer.
        this.arabicMode = arabicMode;
        this.billGuid = billGuid;
        this.paperWidth = paperWidth;
        this.paperHeight = paperHeight;
        this.fullPage = fullPage;
    }
    @Override
    public final Bitmap[] renderPages(final ExportMode exportMode) {

        // Declared outside the try so the catch block can log the exact SQL text that was being
        // run when the error occurred.
        String sql = "";
        final String tmpGuid = billGuid;
        // The inherited enabled flag decides between the stored-procedure path and the direct
        // select built in this method.
        final boolean isNew = enabled;
        // Computed once and reused at two argument positions of the procedure call.
        final String qtyPages = SqlText.booleanToSql(true);

        try {

            if (isNew) {

                // Every argument after the GUID is positional, so each appended value must stay
                // where the procedure expects it; inserting or removing one shifts every later
                // argument and changes its meaning.
                sql = "exec proPosPrint " + SqlText.quoteGuid(tmpGuid);

                // Sends the same merge setting that, on the other path, chooses between the
                // grouped and per-item select.
                sql += ", " + SqlText.booleanToSql(SettingsActivity.mergeBillItems);
                // Each label is resolved on the client with getAlternateText and sent as a quoted
                // Unicode literal, so the text comes from the app's resources rather than from the
                // database.
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.cash));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.futures));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.bank));
                // Reads OptionLabels.orderTypes at indexes 0 to 3. A shorter array throws here;
                // the outer catch then logs the error and the method returns null.
                sql += ", " + SqlText.quoteUnicode(getAlternateText(OptionLabels.orderTypes[0]));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(OptionLabels.orderTypes[1]));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(OptionLabels.orderTypes[2]));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(OptionLabels.orderTypes[3]));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.bill));
                sql += ", " + SqlText.quoteUnicode("");

                // Passes the same arabicMode that is later given to SmartPrinter, so the procedure
                // and the printer use one language setting.
                sql += ", " + SqlText.booleanToSql(arabicMode);
                sql += ", " + SqlText.booleanToSql(false);

                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.first_payment1));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.disc_celsius));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.extra_celsius));
                sql += ", " + SqlText.booleanToSql(false);
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.credit_card));
                // The procedure also receives the setting that controls printing in the bill's
                // currency.
                sql += ", " + SqlText.booleanToSql(SettingsActivity.printInCurrency);

                sql += ", " + SqlText.booleanToSql(false);

                // Sent as a bare integer literal, unquoted, unlike the text arguments around it.
                sql += ", " + Integer.toString(SettingsActivity.printNameType);

                sql += ", " + SqlText.booleanToSql(false);

                final int lastErrorCode = AppOptions.lastErrorCode;
                sql += ", " + qtyPages;
                sql += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql += ", " + SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.open));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.hold));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.close));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.delete));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.online));
                sql += ", " + qtyPages;

                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.temporary_invoice));
                // Process-wide option flags from AppOptions are read at call time, so changing
                // them between renders changes the next call.
                sql += ", " + SqlText.booleanToSql(AppOptions.isLegacyMode);
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.gift_card));
                sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.paypal));

                sql += ", " + SqlText.booleanToSql(AppOptions.isDebugLog);

            } else {

                // The merged form groups rows so that each distinct combination of material, unit,
                // unit price and item rates becomes one row, with quantities and amounts summed.
                // In both select forms CustomerAddress takes Customers.Address2 when Pos.AddressID
                // is 1 and Customers.Address otherwise, and CustomerAddress2 takes the other
                // address.
                if (SettingsActivity.mergeBillItems) {

                    // one row per material, quantities and values summed
                    sql = " select"
                            + "  Pos.GUID as GUID,"
                            + "  Pos.Number,"
                            + "  Pos.NumberDay,"
                            + "  Pos.PayType as PayTypeID,"
                            + "  Pos.Date,"
                            + "  Pos.DateTime,"
                            + "  Pos.DeliveryDate,"
                            + "  Pos.Date as DueDate,"
                            + "  Pos.Persons,"
                            + "  Pos.Notes as Notes,"
                            + "  Pos.TypeBill,"
                            + "  Pos.StateBill,"
                            + "  Pos.AddressID,"
                            + "  Pos.NumberRegester,"
                            + "  Pos.ReferenceGUID,"

                            + "  PosPatterns.Code as BillCode,"
                            + "  PosPatterns." + getNameField() + " as BillNameHold,"
                            + "  PosPatterns." + getOtherNameField() + " as BillLatinNameHold,"
                            + "  PosPatterns.PrintInfo,"
                            + "  PosPatterns.TypeMerge,"
                            + "  PosPatterns.Type as TypePatterns,"
                            + "  '00000000-0000-0000-0000-000000000000' as EntryGUID,"

                            + "  case Pos.AddressID"
                            + "     When 1 then Customers.Address2 "
                            + "     else Customers.Address"
                            + "     end as CustomerAddress,"
                            + "  case Pos.AddressID"
                            + "  \t When 1 then Customers.Address "
                            + "     else Customers.Address2"
                            + "  end as CustomerAddress2, ";

                    // The same helper fragments are appended in the same order in both select
                    // forms, so editing one of them changes merged and per-item output alike.
                    sql += billTypeCase()
                            + payTypeCase("Pos")
                            + customerColumns()
                            + hostColumns()
                            + groupColumns()
                            + materialColumns()
                            + userColumns()
                            + editorColumns()
                            + tableColumns()
                            + taxColumns()
                            + currencyColumns()
                            + partColumns();

                    // Converts each item's quantity into the chosen unit before summing. For
                    // example, Unity 1 with Unit2Fact 12 and Qty 24 gives 2. Two grouped lines of
                    // 24 and 12 with that factor give 2 + 1 = 3. Unity 0, or any value outside 1
                    // to 4, divides by 1 and uses the base unit.
                    sql += " sum( "
                            + " PosItems.Qty / "
                            + " case PosItems.Unity"
                            + "    When 1 then Materials.Unit2Fact"
                            + "    When 2 then Materials.Unit3Fact"
                            + "    When 3 then Materials.Unit4Fact"
                            + "    When 4 then Materials.Unit5Fact"
                            + "    else 1"
                            + "  end "
                            + " ) as QtyItems,";

                    // Bonus quantities go through the same unit conversion and summing as
                    // QtyItems, so an item with only a bonus still has a non-zero BonusQtyItems.
                    sql += "  sum( "
                            + " PosItems.BonusQty / "
                            + " case PosItems.Unity"
                            + "    When 1 then Materials.Unit2Fact"
                            + "    When 2 then Materials.Unit3Fact"
                            + "    When 3 then Materials.Unit4Fact"
                            + "    When 4 then Materials.Unit5Fact"
                            + "    else 1"
                            + "  end "
                            + " ) as BonusQtyItems,";

                    // Amounts are divided by Pos.CurrencyVal; a stored 150 with CurrencyVal 1.5
                    // becomes 100. Rates and PriceItems are not summed, so they also appear in the
                    // group by, which keeps lines that differ in price or rate apart. Cash adds
                    // TotalNet only when PayType is 0, and Bank only when it is 2. With TotalNet
                    // 100, PayCash 20 and PayType 0, Cash is 120 and Bank is PayBank alone.
                    // CreditCard, GiftCard and PayPal carry TotalNet only for PayType 3, 4 and 5.
                    sql += "  sum(PosItems.VAT / Pos.CurrencyVal) as VATValueItemsHold,"
                            + "  PosItems.VATCelsius as VATRateItemsHold,"
                            + "  sum(PosItems.Disc / Pos.CurrencyVal) as DiscValueItems,"
                            + "  PosItems.DiscCelsius as DiscRateItems,"
                            + "  sum(PosItems.Extra / Pos.CurrencyVal) as ExtraValueItems,"
                            + "  PosItems.ExtraCelsius as ExtraRateItems,"
                            + "  PosItems.Price / Pos.CurrencyVal as PriceItems,"

                            + "  sum( (PosItems.Qty * PosItems.Price / "
                            + " case PosItems.Unity"
                            + "    When 1 then Materials.Unit2Fact"
                            + "    When 2 then Materials.Unit3Fact"
                            + "    When 3 then Materials.Unit4Fact"
                            + "    When 4 then Materials.Unit5Fact"
                            + "    else 1"
                            + "  end) / Pos.CurrencyVal ) as TotalItems,"

                            + "  '' as NotesItems,"
                            + "  PosItems.Unity as UnityID,"
                            + "  case PosItems.Unity"
                            + "    When 1 then Materials.Unit2"
                            + "    When 2 then Materials.Unit3"
                            + "    When 3 then Materials.Unit4"
                            + "    When 4 then Materials.Unit5"
                            + "    else Materials.Unity"
                            + "  end as UnityName,"

                            + "  case PosItems.Unity"
                            + "    When 1 then Materials.Unit2Fact"
                            + "    When 2 then Materials.Unit3Fact"
                            + "    When 3 then Materials.Unit4Fact"
                            + "    When 4 then Materials.Unit5Fact"
                            + "    else 1"
                            + "  end as FactItems,"

                            + "  case PosItems.Unity"
                            + "    When 1 then Materials.Barcode2"
                            + "    When 2 then Materials.Barcode3"
                            + "    When 3 then Materials.Barcode4"
                            + "    When 4 then Materials.Barcode5"
                            + "    else Materials.Barcode"
                            + "  end as MaterialBarcode,"

                            + "  sum(PosItems.TotalFinal / Pos.CurrencyVal) as TotalFinalItems,"

                            + "  Pos.PayCash / Pos.CurrencyVal as PayCash,"
                            + "  Pos.PayBank / Pos.CurrencyVal as PayBank,"
                            + "  Pos.Total / Pos.CurrencyVal as TotalBill,"
                            + "  Pos.TotalFinal / Pos.CurrencyVal as TotalFinal,"
                            + "  Pos.TotalNet / Pos.CurrencyVal as TotalNet,"
                            + "  Pos.Paid / Pos.CurrencyVal as Paid,"

                            + "  Pos.Disc / Pos.CurrencyVal as DiscValue,"
                            + "  Pos.DiscCelsius as DiscRate,"
                            + "  Pos.Extra / Pos.CurrencyVal as ExtraValue,"
                            + "  Pos.ExtraCelsius as ExtraRate,"
                            + "  Pos.Tax / Pos.CurrencyVal as TaxValueBill,"
                            + "  Pos.TaxCelsius as TaxRateBill,"
                            + "  Pos.CurrencyVal,"
                            + "  Pos.QtyItems as QtyItemsBill,"

                            + " (case Pos.PayType"
                            + "    When 0 then Pos.TotalNet"
                            + "    else 0"
                            + "  end + Pos.PayCash) / Pos.CurrencyVal as Cash,"
                            + " (case Pos.PayType"
                            + "    When 2 then Pos.TotalNet"
                            + "    else 0"
                            + "  end + Pos.PayBank) / Pos.CurrencyVal as Bank,"

                            + "   case Pos.PayType"
                            + "    When 3 then Pos.TotalNet"
                            + "    else 0"
                            + "  end / Pos.CurrencyVal as CreditCard,"

                            + "  case Pos.PayType"
                            + "    When 4 then Pos.TotalNet"
                            + "    else 0"
                            + "  end / Pos.CurrencyVal as GiftCard,"

                            + "  case Pos.PayType"
                            + "    When 5 then Pos.TotalNet"
                            + "    else 0"
                            + "  end / Pos.CurrencyVal as PayPal,"

                            + "  (Pos.PayCash + Pos.PayBank) / Pos.CurrencyVal as Payment"

                            + "   from Pos"

                            + "  inner join PosItems"
                            + " on PosItems.ParentGUID = Pos.GUID"

                            + "  inner join PosPatterns"
                            + " on PosPatterns.GUID = Pos.PosPatternsGUID"

                            + "  inner join Materials"
                            + " on Materials.GUID = PosItems.MaterialGUID"

                            + "  inner join Groups"
                            + " on Groups.GUID = Materials.GroupGUID"

                            + "  inner join Customers"
                            + " on Customers.GUID = Pos.CustomerGUID"

                            + "  left join Parts"
                            + " on Parts.GUID = Materials.PartGUID"

                            + "  left join Tables"
                            + " on Tables.GUID = Pos.TableGUID"

                            + "  left join Hosts"
                            + " on Hosts.GUID = Pos.HostGUID"

                            + "  left join Users"
                            + " on Users.GUID = Pos.UserGUID"

                            + "  left join Users as Editor"
                            + " on Editor.GUID = Pos.EditorGUID"

                            + "  left join Currency"
                            + " on Currency.GUID = Pos.CurrencyGUID"

                            + "  left join Taxes"
                            + " on Taxes.GUID = PosItems.VatGUID"

                            + "  left join Addy as Addy1"
                            + " on Addy1.GUID = Customers.AddyGUID"

                            + "  left join Addy as Addy2"
                            + " on Addy2.GUID = Customers.Addy2GUID ";

                    // Limits the query to a single bill. The inner joins also drop any item whose
                    // material, group, pattern or customer row is missing, while the left joins
                    // keep items without a part, table, host, user, currency, tax or address.
                    sql += " where Pos.GUID = " + SqlText.quoteGuid(tmpGuid);

                    // Every selected column outside sum() must be covered by this list for the
                    // grouped query to run, so a new plain column added above needs a matching
                    // entry here.
                    sql += " group by "
                            + " Pos.GUID, "
                            + " Pos.Number, "
                            + " Pos.Number, "
                            + " Pos.NumberDay, "
                            + " Pos.PayType, "
                            + " Pos.Date, "
                            + " Pos.DateTime, "
                            + " Pos.DeliveryDate, "
                            + " Pos.Date, "
                            + " Pos.Persons, "
                            + " Pos.Notes, "
                            + " Pos.TypeBill, "
                            + " Pos.StateBill, "
                            + " Pos.AddressID, "
                            + " Pos.NumberRegester, "
                            + " Pos.ReferenceGUID, "
                            + " PosPatterns.Code, "
                            + " PosPatterns.Name, "
                            + " PosPatterns.LatinName, "
                            + " PosPatterns.PrintInfo, "
                            + " PosPatterns.TypeMerge, "
                            + " PosPatterns.Type, "
                            + " Pos.TypeBill, "
                            + " Pos.PayType, "

                            + " Customers.GUID, "
                            + " Customers.Name, "
                            + " Customers.LatinName, "
                            + " Customers.TaxNumber, "
                            + " Customers.Phone, "
                            + " Customers.Mobile, "
                            + " Customers.Barcode, "
                            + " Customers.Email, "
                            + " Customers.Notes, "
                            + " Customers.CustomizeField1, "
                            + " Customers.CustomizeField2, "
                            + " Customers.CustomizeField3, "
                            + " Customers.Address, "
                            + " Customers.Address2, "
                            + " Customers.CommercialRegistry, "
                            + " Addy1.Name, "
                            + " Addy2.Name, "

                            + " Hosts.Name, "
                            + " Hosts.LatinName, "
                            + " Hosts.Phone, "
                            + " Groups.Code, "
                            + " Groups.Name, "
                            + " Groups.LatinName, "
                            + " Materials.GUID, "
                            + " Materials.Code, "
                            + " Materials.Name, "
                            + " Materials.LatinName, "
                            + " Materials.Weigh, "
                            + " Materials.Size, "
                            + " Materials.Form, "
                            + " Materials.Unity, "
                            + " Materials.Notes, "

                            + " Users.Name, "
                            + " Users.LatinName, "
                            + " Editor.Name, "
                            + " Editor.LatinName, "

                            + " Tables.Name, "
                            + " Tables.LatinName, "

                            + " Taxes.Name, "
                            + " Taxes.LatinName, "
                            + " Taxes.Price, "
                            + " Taxes.GUID, "

                            + " Currency.Code, "
                            + " Currency.Name, "
                            + " Currency.LatinName, "
                            + " Parts.GUID, "
                            + " Parts.Name, "
                            + " Parts.LatinName, "

                            + " PosItems.Unity, "
                            + " PosItems.VATCelsius, "
                            + " PosItems.DiscCelsius, "
                            + " PosItems.ExtraCelsius, "
                            + " PosItems.Price, "

                            + " Materials.Unity, "
                            + " Materials.Unit2, "
                            + " Materials.Unit3, "
                            + " Materials.Unit4, "
                            + " Materials.Unit5, "
                            + " Materials.Unit2Fact, "
                            + " Materials.Unit3Fact, "
                            + " Materials.Unit4Fact, "
                            + " Materials.Unit5Fact, "
                            + " Materials.Barcode, "
                            + " Materials.Barcode2, "
                            + " Materials.Barcode3, "
                            + " Materials.Barcode4, "
                            + " Materials.Barcode5, "
                            + " Materials.Type, "

                            + " Pos.CurrencyVal, "
                            + " Pos.PayCash, "
                            + " Pos.PayBank, "
                            + " Pos.Total, "
                            + " Pos.TotalFinal, "

                            + " Pos.TotalNet, "
                            + " Pos.Paid, "

                            + " Pos.Disc, "
                            + " Pos.DiscCelsius, "
                            + " Pos.Extra, "
                            + " Pos.ExtraCelsius, "
                            + " Pos.Tax, "
                            + " Pos.TaxCelsius, "
                            + " Pos.QtyItems ";

                    // With AppOptions.isDebugLog set, rows sort by group name before material
                    // type; otherwise material type comes first. Material name is the last key
                    // either way.
                    if (AppOptions.isDebugLog)
                        sql += " order by Groups.Name, Materials.Type, Materials.Name ";
                    else
                        sql += " order by Materials.Type, Groups.Name, Materials.Name";


                } else {

                    // one row per bill item

                    sql = " select"
                            + "  Pos.GUID as GUID,"
                            + "  Pos.Number,"
                            + "  Pos.NumberDay,"
                            + "  Pos.PayType as PayTypeID,"
                            + "  Pos.Date,"
                            + "  Pos.DateTime,"
                            + "  Pos.DeliveryDate,"
                            + "  Pos.Persons,"
                            + "  Pos.Notes as Notes,"
                            + "  Pos.TypeBill,"
                            + "  Pos.StateBill,"
                            + "  Pos.AddressID,"
                            + "  Pos.NumberRegester,"
                            + "  Pos.ReferenceGUID,"

                            + "  PosPatterns.Code as BillCode,"
                            + "  PosPatterns." + getNameField() + " as BillNameHold,"
                            + "  PosPatterns." + getOtherNameField() + " as BillLatinNameHold,"
                            + "  PosPatterns.PrintInfo,"
                            + "  PosPatterns.TypeMerge,"
                            + "  PosPatterns.Type as TypePatterns,"
                            + "  '00000000-0000-0000-0000-000000000000' as EntryGUID,"
                            + "  case Pos.AddressID"
                            + "     When 1 then Customers.Address2 "
                            + "     else Customers.Address"
                            + "     end as CustomerAddress,"
                            + "  case Pos.AddressID"
                            + "  \t When 1 then Customers.Address "
                            + "     else Customers.Address2"
                            + "  end as CustomerAddress2, ";

                    sql += billTypeCase()
                            + payTypeCase("Pos")
                            + customerColumns()
                            + hostColumns()
                            + groupColumns()
                            + materialColumns()
                            + userColumns()
                            + editorColumns()
                            + tableColumns()
                            + taxColumns()
                            + currencyColumns()
                            + partColumns();

                    // Uses the same unit conversion as the merged form, applied per row; a Qty of
                    // 24 at Unity 1 with Unit2Fact 12 prints as 2.
                    sql += " PosItems.Qty / "
                            + " case PosItems.Unity"
                            + "    When 1 then Materials.Unit2Fact"
                            + "    When 2 then Materials.Unit3Fact"
                            + "    When 3 then Materials.Unit4Fact"
                            + "    When 4 then Materials.Unit5Fact"
                            + "    else 1"
                            + "  end as QtyItems,";

                    sql += "  PosItems.BonusQty / "
                            + " case PosItems.Unity"
                            + "    When 1 then Materials.Unit2Fact"
                            + "    When 2 then Materials.Unit3Fact"
                            + "    When 3 then Materials.Unit4Fact"
                            + "    When 4 then Materials.Unit5Fact"
                            + "    else 1"
                            + "  end as BonusQtyItems,";

                    // Unlike the merged form, each row carries its own PosItems.Notes, because no
                    // grouping merges lines with different notes.
                    sql += "  PosItems.VAT / Pos.CurrencyVal as VATValueItemsHold,"
                            + "  PosItems.VATCelsius as VATRateItemsHold,"
                            + "  PosItems.Disc / Pos.CurrencyVal as DiscValueItems,"
                            + "  PosItems.DiscCelsius as DiscRateItems,"
                            + "  PosItems.Extra / Pos.CurrencyVal as ExtraValueItems,"
                            + "  PosItems.ExtraCelsius as ExtraRateItems,"
                            + "  PosItems.Price / Pos.CurrencyVal as PriceItems,"

                            + " (PosItems.Qty * PosItems.Price / "
                            + " case PosItems.Unity"
                            + "    When 1 then Materials.Unit2Fact"
                            + "    When 2 then Materials.Unit3Fact"
                            + "    When 3 then Materials.Unit4Fact"
                            + "    When 4 then Materials.Unit5Fact"
                            + "    else 1"
                            + "  end) / Pos.CurrencyVal as TotalItems,"

                            + "  PosItems.Notes as NotesItems,"
                            + "  PosItems.Unity as UnityID,"
                            + "  case PosItems.Unity"
                            + "    When 1 then Materials.Unit2"
                            + "    When 2 then Materials.Unit3"
                            + "    When 3 then Materials.Unit4"
                            + "    When 4 then Materials.Unit5"
                            + "    else Materials.Unity"
                            + "  end as UnityName,"

                            + "  case PosItems.Unity"
                            + "    When 1 then Materials.Unit2Fact"
                            + "    When 2 then Materials.Unit3Fact"
                            + "    When 3 then Materials.Unit4Fact"
                            + "    When 4 then Materials.Unit5Fact"
                            + "    else 1"
                            + "  end as FactItems,"

                            + "  case PosItems.Unity"
                            + "    When 1 then Materials.Barcode2"
                            + "    When 2 then Materials.Barcode3"
                            + "    When 3 then Materials.Barcode4"
                            + "    When 4 then Materials.Barcode5"
                            + "    else Materials.Barcode"
                            + "  end as MaterialBarcode,"

                            + "  PosItems.TotalFinal / Pos.CurrencyVal as TotalFinalItems,"

                            + "  Pos.PayCash / Pos.CurrencyVal as PayCash,"
                            + "  Pos.PayBank / Pos.CurrencyVal as PayBank,"
                            + "  Pos.Total / Pos.CurrencyVal as TotalBill,"
                            + "  Pos.TotalFinal / Pos.CurrencyVal as TotalFinal,"
                            + "  Pos.TotalNet / Pos.CurrencyVal as TotalNet,"
                            + "  Pos.Paid / Pos.CurrencyVal as Paid,"

                            + "  Pos.Disc / Pos.CurrencyVal as DiscValue,"
                            + "  Pos.DiscCelsius as DiscRate,"
                            + "  Pos.Extra / Pos.CurrencyVal as ExtraValue,"
                            + "  Pos.ExtraCelsius as ExtraRate,"
                            + "  Pos.Tax / Pos.CurrencyVal as TaxValueBill,"
                            + "  Pos.TaxCelsius as TaxRateBill,"
                            + "  Pos.CurrencyVal,"
                            + "  Pos.QtyItems as QtyItemsBill,"

                            + " (case Pos.PayType"
                            + "    When 0 then Pos.TotalNet"
                            + "    else 0"
                            + "  end + Pos.PayCash) / Pos.CurrencyVal as Cash,"
                            + " (case Pos.PayType"
                            + "    When 2 then Pos.TotalNet"
                            + "    else 0"
                            + "  end + Pos.PayBank) / Pos.CurrencyVal as Bank,"

                            + "   case Pos.PayType"
                            + "    When 3 then Pos.TotalNet"
                            + "    else 0"
                            + "  end / Pos.CurrencyVal as CreditCard,"

                            + "  case Pos.PayType"
                            + "    When 4 then Pos.TotalNet"
                            + "    else 0"
                            + "  end / Pos.CurrencyVal as GiftCard,"

                            + "  case Pos.PayType"
                            + "    When 5 then Pos.TotalNet"
                            + "    else 0"
                            + "  end / Pos.CurrencyVal as PayPal,"

                            + "  (Pos.PayCash + Pos.PayBank) / Pos.CurrencyVal as Payment"

                            + "   from Pos"
                            + "  inner join PosItems"
                            + " on PosItems.ParentGUID = Pos.GUID"

                            + "  inner join PosPatterns"
                            + " on PosPatterns.GUID = Pos.PosPatternsGUID"

                            + "  inner join Materials"
                            + " on Materials.GUID = PosItems.MaterialGUID"

                            + "  inner join Groups"
                            + " on Groups.GUID = Materials.GroupGUID"

                            + "  inner join Customers"
                            + " on Customers.GUID = Pos.CustomerGUID"

                            + "  left join Parts"
                            + " on Parts.GUID = Materials.PartGUID"

                            + "  left join Tables"
                            + " on Tables.GUID = Pos.TableGUID"

                            + "  left join Hosts"
                            + " on Hosts.GUID = Pos.HostGUID"

                            + "  left join Users"
                            + " on Users.GUID = Pos.UserGUID"

                            + "  left join Users as Editor"
                            + " on Editor.GUID = Pos.EditorGUID"

                            + "  left join Currency"
                            + " on Currency.GUID = Pos.CurrencyGUID"

                            + "  left join Taxes"
                            + " on Taxes.GUID = PosItems.VatGUID"

                            + "  left join Addy as Addy1"
                            + " on Addy1.GUID = Customers.AddyGUID"

                            + "  left join Addy as Addy2"
                            + " on Addy2.GUID = Customers.Addy2GUID ";

                    // Filters on the same single bill GUID as the merged query.
                    sql += " where Pos.GUID = " + SqlText.quoteGuid(tmpGuid);

                    // With the debug flag set, rows are grouped visually by group name, then by
                    // item number; otherwise they follow item number alone.
                    if (AppOptions.isDebugLog)
                        sql += " order by Groups.Name, PosItems.Number ";
                    else
                        sql += " order by PosItems.Number";

                }
            }

            // Declared before the try so the finally block can close whichever cursor the variable
            // holds at the end, including a replacement returned by filterEmptyItems.
            ArbDbCursor cursor = null;
            try {

                cursor = AppDatabase.getDatabase().rawQuery(sql);
                // Positions on the first row so the column reads below take the bill-level values
                // from it.
                cursor.moveToFirst();

                // An empty result, such as an unknown GUID or a bill with no joinable items,
                // yields null; the finally block still closes the cursor.
                if (cursor.getCountRow() == 0) {
                    return null;
                }

                // Only the direct-select results are verified and filled here; the procedure's
                // output is passed to the printer as returned.
                if (!isNew) {

                    // A failed totals check stops printing and returns null before any page is
                    // built.
                    if (!BillPrinter.verifyBillTotals(cursor))
                        return null;

                    fillBillColumns(cursor, true);

                }

                // TypeBill, TypeMerge and TypePatterns come from Pos and PosPatterns of the single
                // filtered bill, so every row holds the same value and reading them from the first
                // row is enough.
                final int promptType = cursor.getInt("TypeBill");
                typeMerge = cursor.getInt("TypeMerge");
                // ReportStorage.getPosPrefix turns the pattern type, bill type and merge type into
                // the text passed to SmartPrinter as its second argument.
                final String promptText = ReportStorage.getPosPrefix(cursor.getInt("TypePatterns"), promptType, typeMerge);

                // Filtering is applied only to the merged select. When rows are removed,
                // filterEmptyItems closes the original cursor and this variable then points at the
                // in-memory copy, so the finally block closes the copy and not the original a
                // second time.
                if (!isNew && SettingsActivity.mergeBillItems)
                    cursor = filterEmptyItems(cursor);

                // The printer gets the same cursor that is passed to printDocument, along with
                // this task's language and page settings.
                final SmartPrinter printer = new SmartPrinter(cursor, promptText, arabicMode, paperWidth, paperHeight, fullPage);

                // Sets the printer's reportTitle to the string "MaterialGUID" before the document
                // is printed.
                printer.reportTitle = "MaterialGUID";

                // Printing runs inside the try, so the cursor stays open while the pages are
                // rendered and is closed only after printDocument returns.
                return this.printDocument(printer, exportMode, cursor);

            } finally {
                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception err) {
            // Logs the exception under code Acc1127 together with the SQL text built so far;
            // execution then falls through to return null.
            ArbGlobal.addError("Acc1127", err, sql);
        }

        return null;
    }
    @Override
    public final BillHeader getOriginalInvoice(final String entryGuid) throws Exception {

        final BillHeader item = new BillHeader();

        // The quoted GUID is passed to QueryHelper.concat3 between the fixed query text and an
        // empty suffix.
        final String sql = QueryHelper.concat3("" +
                " select" +
                "     Pos.Number," +
                "     Pos.Date," +
                "    Pos.DateTime," +
                "     PosPatterns.Name," +
                "     PosPatterns.LatinName" +

                "   from Pos" +
                "   inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID" +
                "   where Pos.GUID = ", SqlText.quoteGuid(entryGuid), "");

        ArbDbCursor cursor = null;
        // The cursor is closed in the finally block on every exit, including the early return for
        // a missing row and any exception.
        try {

            cursor = AppDatabase.getDatabase().rawQuery(sql);
            cursor.moveToFirst();

            // When no Pos row matches, the freshly created header is returned with its fields left
            // unset.
            if (cursor.isAfterLast())
                return item;

            item.number = cursor.getInt("Number");
            // Takes the pattern name from the column named by getNameField; both PosPatterns.Name
            // and PosPatterns.LatinName are selected so either can be read.
            item.name = cursor.getStr(getNameField());
            item.date = cursor.getDate("Date");
            item.dateTime = cursor.getDateTime("DateTime");

            return item;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    // Copies only the rows with a non-zero quantity or bonus quantity into an in-memory cursor.
    public static ArbDbCursor filterEmptyItems(final ArbDbCursor cursor) throws Exception {

        // The first pass starts from the total row count and subtracts each row whose QtyItems and
        // BonusQtyItems are both 0. For example, 5 rows with 2 empty ones leave 3.
        int qty = cursor.getCountRow();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            if (cursor.getDouble("QtyItems") == 0 && cursor.getDouble("BonusQtyItems") == 0)
                qty--;
            cursor.moveToNext();
        }

        // When nothing is removed, the original cursor is rewound and returned unclosed, so the
        // caller still owns and closes it.
        if (qty == cursor.getCountRow()) {
            cursor.moveToFirst();
            return cursor;
        }

        // The in-memory cursor is sized to the kept row count. If every row is empty this count is
        // 0, and the copy ends up with columns but no rows.
        final ArbDbCursor dataCursor = AppDatabase.getDatabase().memoryQuery(qty);
        final int columnCount = cursor.getColumnCount();

        cursor.moveToFirst();

        // Copies each column's type and name so later code can read the copy by the same column
        // names as the query result.
        for (int index = 0; index < columnCount; index++)
            dataCursor.AddColumns(cursor.getFieldType(cursor.getColumnName(index)), cursor.getColumnName(index));

        dataCursor.moveToFirst();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // The negation of the first-pass test, so exactly the counted rows are copied.
            if (cursor.getDouble("QtyItems") != 0 || cursor.getDouble("BonusQtyItems") != 0) {

                // Each value is read from the source as a string and stored under its column name
                // in the copy.
                for (int index = 0; index < columnCount; index++)
                    dataCursor.SetValue(cursor.getColumnName(index), cursor.getStr(index));

                // The destination moves forward only after a kept row, so the copied rows lie next
                // to each other with no gaps for the skipped ones.
                dataCursor.moveToNext();
            }

            cursor.moveToNext();
        }

        dataCursor.moveToFirst();
        // The source is closed here, so after a new cursor is returned the caller must not use the
        // cursor it passed in.
        cursor.close();

        return dataCursor;
    }
}
