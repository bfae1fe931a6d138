/*
 * Builds language-aware SQL select fragments for bill reports, fills a bill's item cursor with
 * computed line, tax and balance values, checks bill totals, and sends reports to Android's print
 * service, a PDF file or bitmaps. The arabicMode flag chooses which name column each fragment
 * exposes first and which translation direction the label helpers use. fillBillColumns must run on
 * a cursor already read from the database before the report routines use it, because it adds and
 * fills the columns the layouts read. printDocument then chooses a route from ExportMode. The
 * taxEntries array is shared state: fillBillColumns creates it on first need and adds to it, and
 * nothing in this class resets it.
 */
package app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintManager;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.BillHeader;
import acc.db.arbdatabase.CountPair;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.ItemDetails;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.PdfDocumentWriter;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import report.ContinuousReport;
import report.ExportMode;
import report.PagedReport;
import report.PdfPrintAdapter;
import report.SmartPrinter;

/**
 * Holds per-bill print settings in public fields that callers set before printing; renderPages and
 * getOriginalInvoice are the extension points, and their base versions return null and an empty
 * BillHeader.
 */
public class BillPrinter {
    /**
     * Set by the constructor from AppOptions.usesStoredProcs; no method shown here reads it.
     */
    public boolean enabled = false;
    public ArbBaseActivity context;
    /**
     * Used as the print job name in General mode and as the output file name in PDF mode.
     */
    public String jobName; //file name
    /**
     * When true, getNameField gives the Name column and getOtherNameField the LatinName column,
     * and the two text helpers swap their translation direction.
     */
    public boolean arabicMode = false;//bill language
    /**
     * Groups taxed lines by tax rate and tax GUID in up to ten slots: lowerLimit holds the rate,
     * upperLimit the summed tax value and total the summed line amount; only the first three slots
     * reach the cursor.
     */
    public ItemDetails taxEntries[] = null;//array for storing taxes;
    /**
     * Passed unchanged to PdfDocumentWriter when a PDF is written.
     */
    public boolean pdfOverwrite;

    public BillPrinter() {
        enabled = AppOptions.usesStoredProcs();
    }

    /**
     * Returns {current balance, balance before this entry}, both divided by rate; e.g. a balance
     * of 1500 with rate 1.5 gives 1000, and if the entry moved the account by 300 (debit minus
     * credit) the second value is 1000 - 200 = 800. It returns {0, 0} when customer balances are
     * switched off or the account is the zero GUID. On an exception the error is logged as Acc048
     * and whatever was already stored is returned.
     */
    public static double[] getAccountBalances(String accountGuid, String entryGuid, double rate) {
        double balances[] = new double[]{0, 0};
        try {
            if (!SettingsActivity.printBalanceCust) return balances;
            if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) return balances;
            // The customer row is found by its AccountGUID, and offline balance reading is
            // requested only when the connection is trusted and the offline option is on.
            double current = AccountQueries.getAccountBalance(accountGuid,
                    AppDatabase.getSqlConnection().getValueGuid("Customers", "GUID",
                            "AccountGUID = '" + accountGuid + "'"),
                    AppDatabase.connection.trusted && SettingsActivity.printBalanceOffline);
            current /= rate;
            balances[0] = current;
            balances[1] = current;
            String sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit)" +
                    " as PreviousBalance from EntryBonds " +
                    " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                    " where EntryBondsItems.AccountGUID = '" + accountGuid + "'" +
                    " and EntryBonds.GUID = '" + entryGuid + "'";
            // Sums debit minus credit for this account within the one entry, so subtracting it
            // yields the balance as it stood before the entry.
            double previous = AppDatabase.getQueryDb().getDoubleSQL(sql, "PreviousBalance", 0) / rate;
            balances[1] = balances[0] - previous;
        } catch (Exception e) {
            ArbGlobal.addError("Acc048", e);
        }
        return balances;
    }

    /**
     * Base version returns null; generate, renderNone and print all route through this method.
     */
    public Bitmap[] renderPages(ExportMode exportMode) {
        return null;
    }

    /**
     * Base version returns an empty header; fillBillColumns calls it only when ReferenceGUID is
     * not the zero GUID.
     */
    public BillHeader getOriginalInvoice(String referenceGuid) throws Exception {
        return new BillHeader();
    }

    /**
     * This method and the two after it are final, so renderPages is the single point that changes
     * what they return.
     */
    public final Bitmap[] renderNone() {
        return renderPages(ExportMode.None);
    }

    /** The pages as bitmaps, as PrintManager2 sends them to a printer. */
    public final Bitmap[] generate() {
        return renderNone();
    }

    /** Prints or exports through Android's print service (General) or to PDF. */
    public final Bitmap[] print(ExportMode mode) {
        return renderPages(mode);
    }

    /**
     * Builds a SQL CASE that turns PayType codes 1 to 5 into translated labels, with every other
     * code shown as cash. The labels are pasted into the SQL as quoted literals. For posTable
     * "Pos" the text starts "case Pos.PayType When 1 then ..." and ends with "as PayType, ", so
     * another select column must follow it.
     */
    public final String payTypeCase(String posTable) {
        return " case " + posTable + ".PayType" +
                "    When 1 then '" + this.getAlternateText(R.string.futures) + "'" +
                "   When 2 then '" + this.getAlternateText(R.string.bank) + "'" +
                "   When 3 then '" + this.getAlternateText(R.string.credit_card) + "'" +
                "   When 4 then '" + this.getAlternateText(R.string.gift_card) + "'" +
                "   When 5 then '" + this.getAlternateText(R.string.paypal) + "'" +
                "   else '" + this.getAlternateText(R.string.cash) + "'" +
                " end as PayType, ";
    }

    /**
     * Same CASE pattern for Pos.TypeBill: 1 external, 2 hospitality, 3 delivery, anything else
     * internal. The table name is fixed to Pos, so the query must alias that table as Pos.
     */
    public final String billTypeCase() {
        return " case Pos.TypeBill" +
                "    When 1 then '" + getAlternateText(R.string.external) + "'" +
                "   When 2 then '" + getAlternateText(R.string.hospitality) + "'" +
                "   When 3 then '" + getAlternateText(R.string.delivery) + "'" +
                "   else '" + getAlternateText(R.string.internal) + "'" +
                " end as TypeBillName, ";
    }

    /**
     * TableName is filled from getOtherNameField and TableLatinName from getNameField; with
     * arabicMode true, TableName reads Tables.LatinName and TableLatinName reads Tables.Name. Both
     * fall back to an empty string when no table row joins.
     */
    public final String tableColumns() {
        return "coalesce(Tables." + getOtherNameField() + ", '') as TableName, " +
                "coalesce(Tables." + getNameField() + ", '') as TableLatinName, ";
    }

    /**
     * Follows the same name order as tableColumns for the Hosts join, adding the phone; all three
     * fall back to empty strings.
     */
    public final String hostColumns() {
        return " coalesce(Hosts." + getOtherNameField() + ", '') as HostName, " +
                " coalesce(Hosts." + getNameField() + ", '') as HostLatinName, " +
                " coalesce(Hosts.Phone, '') as HostPhone, ";
    }

    /**
     * Needs joins aliased Customers, Addy1 and Addy2. CustomerGUID falls back to the zero GUID,
     * which fillBillColumns treats as "no customer" when deciding whether to read a balance.
     */
    public final String customerColumns() {
        return " coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, " +
                " Customers." + getOtherNameField() + " as CustomerName, " +
                " Customers." + getNameField() + " as CustomerLatinName, " +
                " Customers.TaxNumber as CustomerTaxNumber, " +
                " Customers.CommercialRegistry as CustomerCommercialRegistry, " +
                " Customers.Phone as CustomerPhone, " +
                " Customers.Mobile as CustomerMobile, " +
                " Customers.Barcode as CustomerBarcode, " +
                " Customers.Email as CustomerEmail, " +
                " Customers.Notes as CustomerNotes, " +
                " Customers.CustomizeField1 as CustomerCustomizeField1, " +
                " Customers.CustomizeField2 as CustomerCustomizeField2, " +
                " Customers.CustomizeField3 as CustomerCustomizeField3, " +
                " coalesce(Addy1.Name, '') as CustomerRegion, " +
                " coalesce(Addy2.Name, '') as CustomerRegion2, ";
    }

    public final String userColumns() {
        return " Users." + getOtherNameField() + " as UserName, " +
                " Users." + getNameField() + " as UserLatinName, ";
    }

    /**
     * The pair of methods below return opposite columns, so one flag switches every fragment at
     * once.
     */
    public final String getNameField() {
        return arabicMode ? "Name" : "LatinName";
    }

    public final String getOtherNameField() {
        return arabicMode ? "LatinName" : "Name";
    }

    /**
     * Code and both names fall back to empty strings when the bill has no matching Currency row.
     */
    public final String currencyColumns() {
        return " coalesce(Currency.Code, '') as CurrencyCode, " +
                " coalesce(Currency." + getOtherNameField() + ", '') as CurrencyName, " +
                " coalesce(Currency." + getNameField() + ", '') as CurrencyLatinName, ";
    }

    public final String editorColumns() {
        return " Editor." + getOtherNameField() + " as EditorName, " +
                " Editor." + getNameField() + " as EditorLatinName, ";
    }

    public final String accountColumns() {
        // The GUID falls back to the zero GUID and the text fields to empty strings when no
        // account row joins.
        return " coalesce(Accounts.GUID, '00000000-0000-0000-0000-000000000000') as AccountGUID, " +
                " coalesce(Accounts.Code, '') as AccountCode, " +
                " coalesce(Accounts." + getOtherNameField() + ", '') as AccountName, " +
                " coalesce(Accounts." + getNameField() + ", '') as AccountLatinName, " +
                " coalesce(Accounts.TaxNumber, '') as AccountTaxNumber, ";
    }

    public final String groupColumns() {
        return " Groups.Code as GroupCode, " +
                " Groups." + getOtherNameField() + " as GroupName, " +
                " Groups." + getNameField() + " as GroupLatinName, ";
    }

    public final String partColumns() {
        return " Parts.GUID as PartGUID, " +
                " Parts." + getOtherNameField() + " as PartName, " +
                " Parts." + getNameField() + " as PartLatinName, ";
    }

    public final String materialColumns() {
        return " Materials.GUID as MaterialGUID, " +
                " Materials.Code as MaterialCode, " +
                " Materials." + getOtherNameField() + " as MaterialName, " +
                " Materials." + getNameField() + " as MaterialLatinName, " +
                " Materials.Weigh as MaterialWeigh, " +
                " Materials.Size as MaterialSize, " +
                " Materials.Form as MaterialForm, " +
                " Materials.Unity as BasisUnity, " +
                " Materials.Notes as MaterialNotes, ";
    }

    /**
     * Exposes only the other-name column for the tax name; with no joined tax, TaxRate becomes 0
     * and TaxGUID the zero GUID.
     */
    public final String taxColumns() {
        return " Coalesce(Taxes." + getOtherNameField() + ", '') as TaxName, " +
                " Coalesce(Taxes.Price, 0) as TaxRate, " +
                " Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID, ";
    }

    /**
     * Expects one cursor row per bill item, with the bill header fields repeated on each row. It
     * adds computed columns and walks the rows once to fill per-line values and add up totals.
     * Bill-wide totals, payments and balances are then written to the first row only, and the
     * tax-group columns to every row. The cursor ends on the first row unless an exception
     * escapes. isTaxQR forces IsTaxQR on; otherwise the pattern bill and card types decide.
     */
    public final void fillBillColumns(ArbDbCursor tcur, boolean isTaxQR) throws Exception {
        String billNumber = "";
        String customerGuid = "00000000-0000-0000-0000-000000000000";
        double discValue = 0;
        double extraValue = 0;
        double TaxValueBill = 0;
        double totalBill = 0;
        int noItem = 0;
        String oldHead = "";
        boolean taxQR = false;
        boolean firstItem = true;
        int payTypeId = 0;
        double paidAll = 0, remainAll = 0;
        double taxRateMax = 0;

        double balanceAccount = 0, previousBalance = 0;
        double taxValueAll = 0, totalHoldAll = 0, totalFinalAll = 0, extraValueAll = 0, discValueAll = 0, qtyItemsTotal = 0;

        // The columns must exist before SetValue is called on them, so all are added before the
        // first row is read.
        tcur.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
        tcur.AddColumns(ArbSQLClass.TypeField.String, "BillName");
        tcur.AddColumns(ArbSQLClass.TypeField.String, "BillLatinName");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "QtyTotal");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TotalSmart");
        tcur.AddColumns(ArbSQLClass.TypeField.String, "FirstPaymentText");//نقدي-بنكي
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "ExtraItemsTotal");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "DiscItemsTotal");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "DiscSmart");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "ExtraSmart");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxSmart");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxPriceMax");//أكبر قيمة ضريبة
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxRateMax");//أكبر نسبة ضريبة
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "AmountPaid");//المبلغ المدفوع
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "RemainingAmount");//المبلغ المتبقي
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccount");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalance");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "VATValueItems");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "VATRateItems");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "PriceItemsBeforeVAT");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "VATValueItemsTotal");//إجمالي الضريبة
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsBeforeVAT");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVAT");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsBeforeVATTotal");//إجمالي المبلغ قبل الضريبة
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVATTotal");//إجمالي المبلغ بعد الضريبة
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "BasisQuantity");//كمية بالوحدة الأساسية
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "BasisPrice");//سعر بالوحدة الأساسية
        tcur.AddColumns(ArbSQLClass.TypeField.String, "GroupNameMain");

        tcur.AddColumns(ArbSQLClass.TypeField.String, "TaxName1");
        tcur.AddColumns(ArbSQLClass.TypeField.String, "TaxName2");
        tcur.AddColumns(ArbSQLClass.TypeField.String, "TaxName3");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxRate1");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxRate2");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxRate3");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxVat1");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxVat2");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxVat3");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxNet1");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxNet2");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxNet3");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxTotal1");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxTotal2");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxTotal3");

        tcur.AddColumns(ArbSQLClass.TypeField.String, "NumberFull");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "PriceFinalItems");
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TotalDue");

        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TotalExcludingVAT");//إجمالي بدون الضريبة تحت جدول الأصناف
        tcur.AddColumns(ArbSQLClass.TypeField.Double, "TaxableAmountItems");//كمية الصنف * سعر الصنف قبل الضريبة

        tcur.AddColumns(ArbSQLClass.TypeField.Integer, "OriginalInvoiceNumber");//رقم الفاتورة الأصلية
        tcur.AddColumns(ArbSQLClass.TypeField.String, "OriginalInvoiceName");//اسم الفاتورة الأصلية
        tcur.AddColumns(ArbSQLClass.TypeField.DateTime, "OriginalInvoiceDate");//تاريخ الفاتورة الأصلية
        tcur.AddColumns(ArbSQLClass.TypeField.DateTime, "OriginalInvoiceTime");//وقت الفاتورة الأصلية
        tcur.AddColumns(ArbSQLClass.TypeField.String, "OriginalInvoiceDescription");//طبيعة الإرجاع

        tcur.AddColumns(ArbSQLClass.TypeField.String, "NumberDayText");
        tcur.AddColumns(ArbSQLClass.TypeField.Boolean, "IsTaxQR");
        tcur.getGuid("ReferenceGUID");

        // Stays as the first-payment label unless exactly one of PayCash and PayBank is positive
        // while the other is zero.
        String textCash = getAlternateText(R.string.first_payment1);

        String temp_TaxName;
        double temp_TaxRate;//نسبة الضريبة
        double temp_TaxValue;//قيمة الضريبة
        double temp_PriceTax;//سعر الصنف قبل الضريبة
        double temp_PriceFinal;//سعر الوحدة
        double temp_Factor;//عامل التحويل
        tcur.moveToFirst();
        String tempHead;
        String originalInvoiceName = "";//اسم الفاتورة الأصلية
        int originalInvoiceNumber = 0;//رقم الفاتورة الأصلية
        String originalInvoiceDate = "";//تاريخ الفاتورة الأصلية
        String originalInvoiceTime = "";//وقت الفاتورة الأصلية
        String numberDayText = "";
        while (!tcur.isAfterLast()) {//for items
            // Header values are taken from the first row only, since every row repeats them.
            if (firstItem) {
                billNumber = tcur.getStr("BillCode") + "-" + tcur.getStr("Number");
                customerGuid = tcur.getGuid("CustomerGUID");
                discValue = tcur.getDouble("DiscValue");
                extraValue = tcur.getDouble("ExtraValue");
                totalBill = tcur.getDouble("TotalBill");
                TaxValueBill = tcur.getDouble("TaxValueBill");
                tcur.getDouble("TotalNet");
                payTypeId = tcur.getInt("PayTypeID");
                // Both sums add the same five payment fields, and remainAll also subtracts
                // TotalFinal; e.g. Paid 80 and Bank 30 against TotalFinal 100 give AmountPaid 110
                // and RemainingAmount 10.
                paidAll = tcur.getDouble("Paid") + tcur.getDouble("Bank") + tcur.getDouble("CreditCard") +
                        tcur.getDouble("GiftCard") + tcur.getDouble("PayPal");
                remainAll = tcur.getDouble("Paid") + tcur.getDouble("Bank") + tcur.getDouble("CreditCard") +
                        tcur.getDouble("GiftCard") + tcur.getDouble("PayPal") - tcur.getDouble("TotalFinal");
                if (tcur.getDouble("PayCash") > (double) 0 && tcur.getDouble("PayBank") == (double) 0)
                    textCash = getAlternateText(R.string.cash_payment);
                else if (tcur.getDouble("PayCash") == (double) 0 && tcur.getDouble("PayBank") > (double) 0)
                    textCash = getAlternateText(R.string.bank_payment);

                String billName = tcur.getStr("BillNameHold");
                String billLatinName = tcur.getStr("BillLatinNameHold");
                String printInfo = tcur.getStr("PrintInfo");
                // Blank names and the stock touch, barcode and quick sales names in either
                // language become the translated "bill" label. A non-blank PrintInfo then replaces
                // both names.
                if (billName.equals("") || billName.equals("Touch sales") || billName.equals("Barcode sales") || billName.equals("Quick sales")
                        || billName.equals("مبيعات لمس") || billName.equals("مبيعات الباركود") || billName.equals("مبيعات سريعة"))
                    billName = getAlternateText(R.string.bill);
                if (!printInfo.trim().equals("")) {
                    billName = printInfo;
                    billLatinName = printInfo;
                }

                if (isTaxQR) taxQR = true;
                else {
                    // Without the forced flag, the QR mark is set only for pattern bill type 1 or
                    // 3 combined with card type 1.
                    int tempBillType = tcur.getInt("PatternBillType");
                    int tempcardType = tcur.getInt("PatternCardType");
                    if ((tempBillType == 1 || tempBillType == 3) && tempcardType == 1) taxQR = true;
                }
                tcur.SetValue("BillName", billName);
                tcur.SetValue("BillLatinName", billLatinName);
                tcur.SetValue("IsTaxQR", taxQR);
                // TotalDue carries TotalNet only when PayTypeID is 1, and is 0 otherwise.
                tcur.SetValue("TotalDue", tcur.getInt("PayTypeID") == 1 ? tcur.getDouble("TotalNet") : 0);
                // NumberDay is optional in the query; when it is absent NumberDayText stays empty.
                if (tcur.isFieldFound("NumberDay")) {
                    int no_Day = tcur.getInt("NumberDay");
                    numberDayText = AppContext.dayName(no_Day);
                }

                // The original invoice is looked up once, and its number, name, date and time are
                // then copied onto every row.
                if (!tcur.getGuid("ReferenceGUID").equals("00000000-0000-0000-0000-000000000000")) {
                    BillHeader originalData = getOriginalInvoice(tcur.getGuid("ReferenceGUID"));
                    originalInvoiceNumber = originalData.number;
                    originalInvoiceName = originalData.name;
                    originalInvoiceDate = originalData.date;
                    originalInvoiceTime = originalData.time;
                }
                firstItem = false;
            }
            tempHead = tcur.getStr("GroupName");
            // GroupNameMain is set only on the row where the group changes, so rows of one group
            // must be adjacent for the heading to appear once per group.
            if (!oldHead.equals(tempHead)) {
                tcur.SetValue("GroupNameMain", tempHead);
                oldHead = tempHead;
            }
            temp_Factor = tcur.getDouble("FactItems");
            // A missing or non-positive unit factor is treated as 1, which keeps BasisPrice from
            // dividing by zero.
            if (temp_Factor <= 0) temp_Factor = 1;
            temp_TaxValue = tcur.getDouble("VATValueItemsHold");
            temp_PriceTax = tcur.getDouble("PriceItems");
            double temp_TotalBeforeTax;//سعر الصنف قبل الضريبة
            double temp_TaxableAmountItems;//كمية الصنف * سعر الصنف قبل الضريبة
            double temp_TotalAfterTax;    //سعر الصنف بعد الضريبة
            // A non-negative tax value means tax is added on top; a negative one marks tax that is
            // already included. It is made positive and the unit price before VAT is recomputed
            // from PriceItems and the rate with MaterialCostHelper.calcSignedPercent. In both
            // cases the after-VAT total is TotalFinalItems and the before-VAT total is that minus
            // the tax; e.g. 115 with tax 15 or -15 gives 100 and 115.
            if (temp_TaxValue >= (double) 0) {
                temp_TotalBeforeTax = tcur.getDouble("TotalFinalItems") - temp_TaxValue;
                temp_TotalAfterTax = tcur.getDouble("TotalFinalItems");
            } else {
                temp_TaxValue = temp_TaxValue * (-1);
                temp_PriceTax = tcur.getDouble("PriceItems") + MaterialCostHelper.calcSignedPercent(tcur.getDouble("PriceItems"), tcur.getDouble("VATRateItemsHold"));
                temp_TotalBeforeTax = tcur.getDouble("TotalFinalItems") - temp_TaxValue;
                temp_TotalAfterTax = tcur.getDouble("TotalFinalItems");
            }
            // These running totals feed the bill-level columns written to the first row after the
            // loop.
            extraValueAll += tcur.getDouble("ExtraValueItems");
            discValueAll += tcur.getDouble("DiscValueItems");
            taxValueAll += temp_TaxValue;
            totalHoldAll += temp_TotalBeforeTax;
            totalFinalAll += temp_TotalAfterTax;
            qtyItemsTotal += tcur.getDouble("QtyItems");//إجمالي   الكميات
            // The maximum is taken from the TaxRate column, starting at 0, so negative rates never
            // raise it.
            if (taxRateMax < tcur.getDouble("TaxRate")) taxRateMax = tcur.getDouble("TaxRate");

            temp_TaxRate = tcur.getDouble("VATRateItemsHold");
            if (temp_TaxRate < 0) temp_TaxRate = temp_TaxRate * (-1);
            temp_PriceFinal = 0;
            // The unit price includes bonus quantity in the divisor; e.g. a total of 115 over 4
            // sold plus 1 bonus gives 23. It stays 0 when the two quantities add up to zero.
            if ((tcur.getDouble("QtyItems") + tcur.getDouble("BonusQtyItems")) != 0.0) {
                temp_PriceFinal = tcur.getDouble("TotalFinalItems") / (tcur.getDouble("QtyItems") + tcur.getDouble("BonusQtyItems"));
            }
            temp_TaxableAmountItems = tcur.getDouble("QtyItems") * temp_PriceTax;
            // Converts to the basic unit with the factor; e.g. factor 12 turns quantity 2 into 24
            // and price 60 into 5.
            double tempQty = tcur.getDouble("QtyItems") * temp_Factor; // الكمية بالوحدة الأصغر
            double tempPrice = tcur.getDouble("PriceItems") / temp_Factor; // سعر الوحدة بالوحدة الأصغر
            // Line numbers are 1-based and follow cursor order.
            tcur.SetValue("NoItems", ++noItem);
            tcur.SetValue("VATRateItems", temp_TaxRate);
            tcur.SetValue("VATValueItems", temp_TaxValue);
            tcur.SetValue("TotalItemsBeforeVAT", temp_TotalBeforeTax);
            tcur.SetValue("TotalItemsAfterVAT", temp_TotalAfterTax);
            tcur.SetValue("PriceItemsBeforeVAT", temp_PriceTax);
            tcur.SetValue("BasisQuantity", tempQty);
            tcur.SetValue("BasisPrice", tempPrice);
            tcur.SetValue("PriceFinalItems", temp_PriceFinal);
            tcur.SetValue("TaxableAmountItems", temp_TaxableAmountItems);
            tcur.SetValue("OriginalInvoiceNumber", originalInvoiceNumber);
            tcur.SetValue("OriginalInvoiceName", originalInvoiceName);
            tcur.SetValue("OriginalInvoiceDate", originalInvoiceDate);
            tcur.SetValue("OriginalInvoiceTime", originalInvoiceTime);
            tcur.SetValue("OriginalInvoiceDescription", "");

            // Only lines with a non-zero tax value join a tax group. Lines are matched on exact
            // equality of rate and tax GUID. The amount added is qty * price + extra - discount,
            // e.g. 3 * 50 + 5 - 10 = 145. When all ten slots are taken, a new tax combination
            // finds no free slot and is not recorded.
            if (tcur.getDouble("VATValueItemsHold") != 0) {
                if (taxEntries == null) {
                    taxEntries = new ItemDetails[10];
                    for (int i = 0; i < taxEntries.length; i++)
                        taxEntries[i] = null;
                }
                double qty = tcur.getDouble("QtyItems");
                double price = tcur.getDouble("PriceItems");
                double extraValue1 = tcur.getDouble("ExtraValueItems");
                double discValue1 = tcur.getDouble("DiscValueItems");
                temp_TaxName = tcur.getStr("TaxName");
                String temp_TaxGuid = tcur.getGuid("TaxGUID");
                temp_TaxRate = tcur.getDouble("VATRateItemsHold");
                temp_TaxValue = tcur.getDouble("VATValueItemsHold");
                double itemTotal = qty * price + extraValue1 - discValue1;
                boolean taxFound = true;
                for (int i = 0; i < taxEntries.length; i++) {//find tax in array
                    if (taxEntries[i] != null && taxEntries[i].lowerLimit == temp_TaxRate && taxEntries[i].guid.equals(temp_TaxGuid)) {
                        taxEntries[i].upperLimit += temp_TaxValue;//value of tax
                        taxEntries[i].total += itemTotal;//total value
                        taxFound = false;
                        break;
                    }
                } // for
                if (taxFound)
                    for (int i = 0; i < taxEntries.length; i++) {//if not found use new
                        if (taxEntries[i] == null) {
                            taxEntries[i] = new ItemDetails();
                            taxEntries[i].guid = temp_TaxGuid;
                            taxEntries[i].label = temp_TaxName;
                            taxEntries[i].lowerLimit = temp_TaxRate;//tax rate
                            taxEntries[i].upperLimit = temp_TaxValue;//tax value
                            taxEntries[i].total = itemTotal;//total value
                            break;
                        }
                    } // for
            }
            tcur.moveToNext();
        } // while loop
        // The full number gets an "F" prefix on a trusted connection, e.g. bill code S and number
        // 12 give "FS-12".
        String numberFull = (AppDatabase.connection.trusted ? "F" : "") + billNumber;
        tcur.moveToFirst();
        // The Smart values combine the bill-level amount read from the first row with the sum over
        // all lines.
        double extraSmart = extraValue + extraValueAll;
        double discSmart = discValue + discValueAll;
        // When the bill carries no tax value but its lines do, the absolute line tax is used
        // instead and taken out of the bill total; e.g. TotalBill 230 with line tax 30 becomes
        // TotalSmart 200 and TaxSmart 30.
        if (taxValueAll != 0 && TaxValueBill == 0) {
            if (taxValueAll < 0) taxValueAll = taxValueAll * (-1);
            TaxValueBill = taxValueAll;
            totalBill = totalBill - taxValueAll;
        }
        double billTaxValue = taxValueAll;//إجمالي الضريبة السفلية
        if (billTaxValue < 0) billTaxValue = billTaxValue * (-1);

        // The cursor is back on the first row here, so TotalNet, TypeMerge, EntryGUID and
        // CurrencyVal are read from it. This bill's own total counts only for PayTypeID 1 and is
        // negated when TypeMerge is 1.
        if (SettingsActivity.printBalanceCust) {
            double total = 0;
            if (payTypeId == 1)
                total = tcur.getDouble("TotalNet");

            if (tcur.isFieldFound("TypeMerge") && tcur.getInt("TypeMerge") == 1) total *= -1;
            String entryGuid = tcur.getGuid("EntryGUID");
            double mrate = tcur.getDouble("CurrencyVal");
            double[] balances = {0, 0};
            try {
                // No balance is read for the zero customer GUID or for the one fixed GUID listed
                // here; both balance columns then stay 0.
                if (SettingsActivity.printBalanceCust
                        && !customerGuid.equals("00000000-0000-0000-0000-000000000000")
                        && !customerGuid.equals("E7F21F09-86BA-4784-BE31-7E13BB6A9492")) {
                    String accountGuid = AppDatabase.getSqlConnection().getValueGuid("Customers", "AccountGUID",
                            "GUID = '" + customerGuid + "'");
                    double current = AccountQueries.getAccountBalance(accountGuid, customerGuid,
                            AppDatabase.connection.trusted && SettingsActivity.printBalanceOffline) / mrate;
                    balances[0] = current;
                    balances[1] = current;
                    // Only PayTypeID 1 changes the previous balance. Without an entry it subtracts
                    // this bill's total, e.g. 500 - 120 = 380; with an entry it subtracts that
                    // entry's movement on the account, divided by the currency value.
                    if (payTypeId == 1) {
                        if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            balances[1] = current - total;
                        } else {
                            String sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit)" +
                                    " as PreviousBalance from EntryBonds " +
                                    " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                                    " where EntryBondsItems.AccountGUID = '" + accountGuid + "'" +
                                    " and EntryBonds.GUID = '" + entryGuid + "'";
                            balances[1] = current - AppDatabase.getQueryDb().getDoubleSQL(sql, "PreviousBalance", 0) / mrate;
                        }
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc048", e);
            }
            balanceAccount = balances[0];
            previousBalance = balances[1];
        }
        // Adds item discounts back and removes item extras from the before-VAT total, e.g. 200 +
        // 10 - 5 = 205.
        double totalExcludingVAT = totalHoldAll + discValueAll - extraValueAll;

        // These bill-level values go onto the first row only, where header and footer bands read
        // them.
        tcur.SetValue("QtyTotal", qtyItemsTotal);
        tcur.SetValue("TotalSmart", totalBill);
        tcur.SetValue("FirstPaymentText", textCash);//نقدي-بنكي
        tcur.SetValue("DiscItemsTotal", discValueAll);
        tcur.SetValue("ExtraItemsTotal", extraValueAll);//تكاليف إضافية
        tcur.SetValue("DiscSmart", discSmart);
        tcur.SetValue("ExtraSmart", extraSmart);
        tcur.SetValue("TaxSmart", TaxValueBill);//قيمة الضريبة
        tcur.SetValue("TaxPriceMax", taxRateMax);//أكبر قيمة ضريبة
        tcur.SetValue("TaxRateMax", taxRateMax);//أكبر نسبة ضريبة
        tcur.SetValue("AmountPaid", paidAll);
        tcur.SetValue("RemainingAmount", remainAll);
        tcur.SetValue("BalanceAccount", balanceAccount);
        tcur.SetValue("PreviousBalance", previousBalance);
        tcur.SetValue("VATValueItemsTotal", billTaxValue);
        tcur.SetValue("TotalItemsBeforeVATTotal", totalHoldAll);//إجمالي المبلغ قبل الضريبة
        tcur.SetValue("TotalItemsAfterVATTotal", totalFinalAll);//إجمالي المبلغ بعد الضريبة
        tcur.SetValue("NumberFull", numberFull);//رقم الفتورة الكامل
        tcur.SetValue("TotalExcludingVAT", totalExcludingVAT);//إجمالي الفاتورة بدون ضريبة
        tcur.SetValue("NumberDayText", numberDayText);


        // Each recorded tax group is written onto every row. Slots 0, 1 and 2 fill the
        // TaxName/Rate/Vat/Net/Total columns 1 to 3; later slots are walked but write nothing.
        if (taxEntries != null) {
            for (int i = 0; i < taxEntries.length; i++) {
                if (taxEntries[i] == null) continue;
                tcur.moveToFirst();
                while (!tcur.isAfterLast()) {
                    temp_TaxRate = taxEntries[i].lowerLimit;
                    if (temp_TaxRate < -1) temp_TaxRate = temp_TaxRate * (-1);
                    temp_TaxName = taxEntries[i].label;
                    temp_TaxValue = taxEntries[i].upperLimit;
                    double tempTaxNet = taxEntries[i].total;
                    double tempTaxTotal;
                    // A summed value below -1 is treated as tax already included: TaxTotal keeps
                    // the summed amount and TaxNet has the tax removed, e.g. amount 115 and value
                    // -15 give net 100 and total 115. Otherwise TaxTotal is amount plus tax, e.g.
                    // 100 and 15 give 115. A value between -1 and 0 takes the second branch
                    // unchanged.
                    if (temp_TaxValue < -1) {
                        temp_TaxValue = temp_TaxValue * (-1);
                        tempTaxTotal = tempTaxNet;
                        tempTaxNet -= temp_TaxValue;
                    } else tempTaxTotal = taxEntries[i].total + temp_TaxValue;
                    if (i == 0) {
                        tcur.SetValue("TaxName1", temp_TaxName);
                        tcur.SetValue("TaxRate1", temp_TaxRate);
                        tcur.SetValue("TaxVat1", temp_TaxValue);
                        tcur.SetValue("TaxNet1", tempTaxNet);
                        tcur.SetValue("TaxTotal1", tempTaxTotal);
                    } else if (i == 1) {
                        tcur.SetValue("TaxName2", temp_TaxName);
                        tcur.SetValue("TaxRate2", temp_TaxRate);
                        tcur.SetValue("TaxVat2", temp_TaxValue);
                        tcur.SetValue("TaxNet2", tempTaxNet);
                        tcur.SetValue("TaxTotal2", tempTaxTotal);
                    } else if (i == 2) {
                        tcur.SetValue("TaxName3", temp_TaxName);
                        tcur.SetValue("TaxRate3", temp_TaxRate);
                        tcur.SetValue("TaxVat3", temp_TaxValue);
                        tcur.SetValue("TaxNet3", tempTaxNet);
                        tcur.SetValue("TaxTotal3", tempTaxTotal);
                    }
                    tcur.moveToNext();
                } // while sub loop
            }//for i
            // Leaves the cursor on the first row for the report that reads it next.
            tcur.moveToFirst();
        } // if
    }

    //check values in bill
    public static boolean verifyBillTotals(ArbDbCursor cur) throws Exception {
        // Rebuilds the bill net from its lines and compares it with TotalNet; on a match it
        // returns true with the cursor on the first row. On a mismatch it logs the two figures,
        // shows the invoice-sum error message, and returns false with the cursor past the last
        // row.
        double totalNet = 0;
        double taxPriceAll = 0;
        double qtyItemsTotal = 0;
        double qtyItemsBill = 0;
        double temp_Value = 0;//bill tax + extra - discount - cash and bank payments
        cur.moveToFirst();
        double temp_LinePrice = 0;//السعر الكلي
        double temp_TaxValue;
        boolean firstItem = true;
        while (!cur.isAfterLast()) {//for items
            if (firstItem) {//خصم-إضافات-صافي
                totalNet = cur.getDouble("TotalNet");
                // Bill tax plus extras minus discount, minus the cash and bank payment fields,
                // read once from the first row.
                temp_Value = cur.getDouble("TaxValueBill") + cur.getDouble("ExtraValue") - cur.getDouble("DiscValue")
                        - cur.getDouble("PayCash") - cur.getDouble("PayBank");
                firstItem = false;
            }
            temp_TaxValue = cur.getDouble("VATValueItemsHold");
            taxPriceAll += temp_TaxValue;
            // Overwritten on each row, so the last row's QtyItemsBill is the value compared.
            qtyItemsBill = cur.getDouble("QtyItemsBill");
            double qty = cur.getDouble("QtyItems");
            qtyItemsTotal += cur.getDouble("QtyItems") + cur.getDouble("BonusQtyItems");//إجمالي   الكميات
            double extraItems = cur.getDouble("ExtraValueItems");
            double discItems = cur.getDouble("DiscValueItems");
            // Dividing by qty and multiplying back gives TotalItems whenever qty is non-zero, and
            // 0 when qty is zero; then line extras are added and line discounts taken off.
            double priceTemp = qty != 0 ? (cur.getDouble("TotalItems") / qty) : 0.0;
            priceTemp = (priceTemp * qty) + extraItems - discItems;
            temp_LinePrice += priceTemp;
            cur.moveToNext();
        } // loop
        // Line tax is added only when it has the same sign as the line sum, so tax is left out
        // when the line sum is zero or the signs differ.
        if ((taxPriceAll > 0 && temp_LinePrice > 0) || (taxPriceAll < 0 && temp_LinePrice < 0)) temp_LinePrice += taxPriceAll;
        String msg;
        if (qtyItemsBill != 0 && !AppDatabase.isBalanced(qtyItemsTotal - qtyItemsBill)) {
            msg = "--------checkBill : qtyItemsTotal: " + qtyItemsTotal + "-qtyItemsBill: " + qtyItemsBill;
        } else {
            double totalHoldAll = temp_Value + temp_LinePrice;
            if (AppDatabase.isBalanced(totalNet - totalHoldAll)) {
                cur.moveToFirst();
                return true;
            }
            msg = "--------checkBill : totalNetAll: " + totalNet + "-totalHoldAll: " + totalHoldAll;
        }
        ArbGlobal.addMes(msg);
        AppDatabase.showMessage(R.string.mes_there_error_invoice_sum);
        return false;
    }

    /**
     * The two helpers choose opposite Translator functions for the same resource string, so
     * getAlternateText gives the label in the other language from getTextForLanguage.
     */
    public final String getTextForLanguage(int resTextId) {
        return this.arabicMode ? report.Translator.translateTextAlt(AppDatabase.resources.getString(resTextId)) : report.Translator.translateText(AppDatabase.resources.getString(resTextId));
    }

    public final String getAlternateText(int resTextId) {
        return this.arabicMode ? report.Translator.translateText(AppDatabase.resources.getString(resTextId)) : report.Translator.translateTextAlt(AppDatabase.resources.getString(resTextId));
    }

    /**
     * General mode copies the cursor, lays out a paged report and hands it to Android's
     * PrintManager. PDF mode writes a file under the database folder. Both return null and log
     * failures as DB477. Every other mode returns the bitmaps from smartPrinter.renderPages.
     */
    public final Bitmap[] printDocument(SmartPrinter smartPrinter, ExportMode exportMode, ArbDbCursor data) throws Exception {
        if (exportMode == ExportMode.General) {
            ArbBaseActivity context = this.context;
            String fileName = this.jobName;
            // Builds an in-memory cursor with as many rows as the source and the same column names
            // and types, then copies every value by column name as a string.
            ArbDbCursor sortedData = AppDatabase.getQueryDb().memoryQuery(data.getCountRow());
            data.moveToFirst();
            int cols = data.getColumnCount();
            for (int i = 0; i < cols; i++) {
                String name = data.getColumnName(i);
                sortedData.AddColumns(data.getFieldType(name), name);
            }
            data.moveToFirst();
            sortedData.moveToFirst();
            // The two cursors move in step, so row i of the copy receives row i of the source.
            while (!data.isAfterLast()) {
                for (int i = 0; i < cols; i++)
                    sortedData.SetValue(data.getColumnName(i), data.getStr(i));
                sortedData.moveToNext();
                data.moveToNext();
            }
            try {
                // The rate and printFile(1) calls happen before the paged report reads
                // smartPrinter's pages, header rows and footer rows.
                smartPrinter.rate = 1;
                smartPrinter.printFile(1);
                ArbGlobal.addMes("printGeneral: " + fileName);
                PagedReport pageReport = new PagedReport();
                boolean compactMode = smartPrinter.isCompact;
                pageReport.subtotalFields = smartPrinter.headerRows;
                pageReport.totalFields = smartPrinter.footerRows;
                pageReport.title = smartPrinter.reportTitle;
                pageReport.currencyField = "CurrencyCode";
                pageReport.compact = compactMode;
                pageReport.style = 2;
                pageReport.prepareLayout(smartPrinter.pages, sortedData);
                // The CountPair carries the page size: readCount holds the report width and
                // writeCount the available height.
                CountPair values = new CountPair();
                values.readCount = pageReport.pageWidth;
                values.writeCount = pageReport.availableHeight(false);
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
                // The page is landscape only when the width is greater than the height, e.g. width
                // 800 against height 600.
                if (values.readCount > values.writeCount)
                    mediaSize = PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;
                ArbGlobal.addMes("A4: W" + values.readCount + " _H" + values.writeCount);
                ArbGlobal.addMes("Page: W" + mediaSize.getWidthMils() + " _H" + mediaSize.getHeightMils());
                PrintAttributes attributes = new PrintAttributes.Builder()
                        .setMediaSize(mediaSize)
                        .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
                printManager.print(fileName, new PdfPrintAdapter(smartPrinter, fileName, pageReport, context, values, sortedData), attributes);

            } catch (Exception ex) {
                ArbGlobal.addError("DB477", ex);
            }
            return null;
        } else if (exportMode == ExportMode.PDF) {
            ArbBaseActivity context = this.context;
            String fileName = this.jobName;
            try {
                // The documents folder is made on first use, as the backup folders are.
                acc.db.arbdatabase.ReportStorage.createFolders(DbPaths.getDbFolder() + "documents");
                PdfDocumentWriter pdfWriter = new PdfDocumentWriter(context, DbPaths.getDbFolder(), fileName, this.pdfOverwrite);
                boolean compactMode = smartPrinter.isCompact;
                boolean autoScale = smartPrinter.autoScale;
                // This branch reads smartPrinter.cursor, not the data argument.
                ArbDbCursor sortedData = smartPrinter.cursor;
                if (autoScale) {
                    PagedReport pageReport = new PagedReport();
                    pageReport.subtotalFields = smartPrinter.headerRows;
                    pageReport.totalFields = smartPrinter.footerRows;
                    pageReport.title = smartPrinter.reportTitle;
                    pageReport.currencyField = "CurrencyCode";
                    pageReport.compact = compactMode;
                    pageReport.style = 2;
                    pageReport.prepareLayout(smartPrinter.pages, sortedData);
                    // currentPage is raised before each addPage, so starting from the value
                    // prepareLayout leaves, pages are written up to pageCount with at most 10000
                    // pages; e.g. from 0 with pageCount 3, three pages are added.
                    while (pageReport.currentPage < pageReport.pageCount && pageReport.currentPage < 10000) {
                        pageReport.currentPage = pageReport.currentPage + 1;
                        pdfWriter.addPage(pageReport);
                    }
                } else {
                    // Without auto-scaling the whole table goes into one continuous page through
                    // addTablePage.
                    ContinuousReport continuousReport = new ContinuousReport();
                    continuousReport.subtotalFields = smartPrinter.headerRows;
                    continuousReport.totalFields = smartPrinter.footerRows;
                    continuousReport.title = smartPrinter.reportTitle;
                    continuousReport.currencyField = "CurrencyCode";
                    continuousReport.compact = compactMode;
                    continuousReport.style = 2;
                    pdfWriter.addTablePage(continuousReport, smartPrinter.pages, sortedData);
                }
                // Called once after every page has been added.
                pdfWriter.finish();
            } catch (Exception e) {
                ArbGlobal.addError("DB477", e);
            }
            return null; // nothing visual to return
        }
        // Reached for any mode other than General and PDF.
        Bitmap[] bitmaps = smartPrinter.renderPages();
        return bitmaps;
    }
}
