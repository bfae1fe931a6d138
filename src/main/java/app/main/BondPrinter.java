/*
 * Renders the print pages for a single bond identified by its GUID. renderPages takes one of two
 * query paths, chosen by the enabled flag. One runs the proBondPrint stored procedure. The other
 * runs an inline join over Bonds, BondsPatterns, Currency, EntryBondsItems and Accounts, and then
 * calls addBondColumns to add computed per-line and bond-wide values to the cursor. The resulting
 * cursor goes to SmartPrinter and printDocument, and the cursor is closed once rendering returns.
 * A single result row uses the BondSmart print mode and several rows use Bond.
 */
package app.main;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import report.ExportMode;
import report.SmartPrinter;

/**
 * يقوم بطباعة سند.
 */
public final class BondPrinter extends BillPrinter {

    /**
     * printHeight and printWidth are passed unchanged to SmartPrinter as the print dimensions.
     */
    public final int printHeight;
    public final int printWidth;
    public final String bondGuid;
    /**
     * Filled from the constructor's isEngCurrencyName argument and passed as SmartPrinter's last
     * argument.
     */
    public final boolean printAll;

    /**
     * arabicMode is used twice: as a flag in the stored-procedure call and as SmartPrinter's
     * language argument.
     */
    public BondPrinter(int printWidth, boolean lang, boolean isEngCurrencyName,
                       int printHeight, String guid) {
    	this.arabicMode = lang;	    	
        this.bondGuid = guid;
        this.printWidth = printWidth;
        this.printHeight = printHeight;
        this.printAll = isEngCurrencyName;
    }

    /**
     * Returns the rendered pages, or null when the query yields no rows or any step throws. Errors
     * are logged together with the SQL text built so far.
     */
    @Override
    public Bitmap[] renderPages(ExportMode exportMode) {
        // Declared outside the try so the catch block can log whichever query was being built or
        // run.
        String sql = "";
        ArbDbCursor dc = null;

        String bondGuid2 = this.bondGuid;
        ArbGlobal.addMes("BondPrint: " + bondGuid2);

        try {
            try {
                // الاستعلام عن البيانات.
                if (enabled) {
                    // Stored-procedure path, with positional arguments in this order: the quoted
                    // bond GUID, four labels from getAlternateText, the arabicMode flag, two
                    // labels from getTextForLanguage, then three flags (isSecureStore, a constant
                    // true, isLegacyMode).
                    sql = "exec proBondPrint " + acc.db.arbdatabase.SqlText.quoteGuid(bondGuid2);
                    sql += ", " + acc.db.arbdatabase.SqlText.quoteUnicode(getAlternateText(R.string.debit));
                    sql += ", " + acc.db.arbdatabase.SqlText.quoteUnicode(getAlternateText(R.string.credit));
                    sql += ", " + acc.db.arbdatabase.SqlText.quoteUnicode(getAlternateText(R.string.received_from));
                    sql += ", " + acc.db.arbdatabase.SqlText.quoteUnicode(getAlternateText(R.string.paid_to));
                    sql += ", " + acc.db.arbdatabase.SqlText.booleanToSql(arabicMode);
                    sql += ", " + acc.db.arbdatabase.SqlText.quoteUnicode(getTextForLanguage(R.string.received_from));
                    sql += ", " + acc.db.arbdatabase.SqlText.quoteUnicode(getTextForLanguage(R.string.paid_to));
                    sql += ", " + acc.db.arbdatabase.SqlText.booleanToSql(acc.db.arbdatabase.AppOptions.isSecureStore);
                    sql += ", " + acc.db.arbdatabase.SqlText.booleanToSql(true);
                    sql += ", " + acc.db.arbdatabase.SqlText.booleanToSql(acc.db.arbdatabase.AppOptions.isLegacyMode);
                } else {

                    // Inline path: BondName comes from getOtherNameField and BonLatinName from
                    // getNameField, and the item account columns below use the same split.
                    String name = getOtherNameField();
                    String nameLatin = getNameField();
                    String ac = accountColumns();
                    // coalesce makes missing item account codes, names and tax numbers read as
                    // empty strings instead of nulls.
                    String ai = " coalesce(AccItems.GUID, '00000000-0000-0000-0000-000000000000') as AccountGUIDItems, "
                            + " coalesce(AccItems.Code, '') as AccountCodeItems, "
                            + " coalesce(AccItems." + getOtherNameField() + ", '') as AccountNameItems, "
                            + " coalesce(AccItems." + getNameField() + ", '') as AccountLatinNameItems, "
                            + " coalesce(AccItems.TaxNumber, '') as AccountTaxNumberItems, ";

                    // Line amounts are divided by Bonds.CurrencyVal, so they are in the bond's
                    // currency. VATItemsHold sums debit minus credit of the entry lines whose
                    // ParentVatGUID is this line's GUID. The Hold columns are the raw inputs that
                    // addBondColumns turns into DebitItems, CreditItems and VATItems.
                    sql = " select "
                            + " Bonds.GUID, "
                            + " Bonds.Number, "
                            + " BondsPatterns.Code as BondCode, "
                            + " BondsPatterns." + name + " as BondName, "
                            + " BondsPatterns." + nameLatin + " as BonLatinName, "
                            + ac
                            + ai
                            + " Bonds.Date, "
                            + " Bonds.DateTime, "
                            + " Currency.Code as CurrencyCode, "
                            + " Currency." + getOtherNameField() + " as CurrencyName, "
                            + " Bonds.CurrencyVal, "
                            + " Bonds.EntryGUID, "
                            + " Bonds.Notes as NotesBond, "
                            + " Bonds.NumberRegester as NumberRegester, "
                            + " EntryBondsItems.Debit / Bonds.CurrencyVal as DebitItemsHold, "
                            + " EntryBondsItems.Credit / Bonds.CurrencyVal as CreditItemsHold, "
                            + " (select sum(it.Debit - it.Credit) from EntryBondsItems as it where it.ParentVatGUID = EntryBondsItems.GUID) / Bonds.CurrencyVal as VATItemsHold, "
                            + " EntryBondsItems.Notes as NotesItems "
                            // Tables
                            + " from Bonds "
                            + " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID "
                            + " inner join Currency on Currency.GUID = Bonds.CurrencyGUID "
                            + " inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bonds.EntryGUID "
                            + " left join Accounts on Accounts.GUID = Bonds.AccountGUID "
                            + " inner join Accounts as AccItems on AccItems.GUID = EntryBondsItems.AccountGUID ";
                    // WHERE
                    sql += " where Bonds.GUID = '" + String.valueOf(bondGuid2).replace("'", "''") + "' ";
                    // استبعاد سطر الحساب الرئيسي للسند.
                    sql += " and EntryBondsItems.AccountGUID <> Bonds.AccountGUID ";
                    sql += " and EntryBondsItems.ParentVatGUID = '00000000-0000-0000-0000-000000000000'";
                    // Ordering by the entry line number makes NoItems follow the entry's own line
                    // order.
                    sql += " order by EntryBondsItems.Number ";
                }
                
                dc = acc.db.arbdatabase.AppDatabase.getDb().rawQuery(sql);
                dc.moveToFirst();
                // An empty result returns null without printing; the finally block still closes
                // the cursor.
                if (dc.getCountRow() == 0) {
                    return null;
                }
                // Only the inline query's cursor gets the computed columns from addBondColumns.
                if (!enabled) {
                    addBondColumns(dc);
                }
                // تحديد نمط الطباعة.
                String printMode;
                // Exactly one row selects the BondSmart print mode; two or more rows select Bond.
                if (dc.getCountRow() == 1) {
                    printMode = "BondSmart";
                } else {
                    printMode = "Bond";
                }
                // إنشاء الصورة وإرجاعها.
                SmartPrinter printer = new SmartPrinter(dc, printMode, arabicMode, printWidth, printHeight, printAll);
                // printDocument runs before the finally block closes dc, so rendering has to
                // finish while the cursor is still open.
                return printDocument(printer, exportMode, dc);
            } finally {
                if (dc != null) dc.close();
            }
        } catch (Exception c) {
            ArbGlobal.addError("Acc1135", c, sql);
        }
        return null;
    }

    /**
     * Appends computed columns to the cursor and fills them in one pass. Each row gets its line
     * number, its VAT-inclusive debit and credit, and, when printBalanceAcc is on, its account
     * balances. The bond-wide label and totals are written only to the first row, which is where
     * the cursor is left. Requires the Hold, AccountGUIDItems, EntryGUID and CurrencyVal columns
     * from the inline query.
     */
    public void addBondColumns(ArbDbCursor dc) throws Exception {
        dc.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
        dc.AddColumns(ArbSQLClass.TypeField.String, "SmartAcc");
        dc.AddColumns(ArbSQLClass.TypeField.String, "SmartAccLatin");
        dc.AddColumns(ArbSQLClass.TypeField.String, "TotalTypeBond");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "TotalValueBond");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "TotalBondWithoutVAT");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "SmartAmount");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "DebitItems");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "CreditItems");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "VATItems");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "VATTotal");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccount");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalance");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccountItems");
        dc.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalanceItems");

        dc.moveToFirst();
        int NoItems = 0;
        double finalDeb = 0.0;
        double finalCrd = 0.0;
        double finalVat = 0.0;
        boolean first = true;
        while (!dc.isAfterLast()) {
            // إضافة رقم البند في السند.
            NoItems++;
            if (first) {
                first = false;
            }
            // تجميع القيمة مدين، دائن، ضريبة.
            double dbitem = dc.getDouble("DebitItemsHold");
            double cditem = dc.getDouble("CreditItemsHold");
            double vatT = dc.getDouble("VATItemsHold");
            // VAT is used as a magnitude because the subquery yields debit minus credit, which can
            // be negative. The magnitude is then added to whichever side of the line is positive.
            // Example: credit 200 with VATItemsHold -30 gives vatT 30 and CreditItems 230.
            if (vatT < 0) vatT *= (-1.0);
            if (dbitem > 0) {
                dbitem += vatT;
            }
            if (cditem > 0) {
                cditem += vatT;
            }
            // finalDeb is the net amount including VAT, and finalCrd is the same net amount without
            // VAT. For example, one line of debit 100 with VAT 15 gives finalDeb 115, finalVat 15
            // and finalCrd 100.
            finalDeb = finalDeb + dbitem - cditem;
            finalVat += vatT;
            // Rereads the Hold columns because dbitem and cditem already include VAT.
            finalCrd = finalCrd + dc.getDouble("DebitItemsHold") - dc.getDouble("CreditItemsHold");

            // تحديث البيانات في الصف.
            dc.SetValue("NoItems", NoItems);
            dc.SetValue("DebitItems", dbitem);
            dc.SetValue("CreditItems", cditem);
            dc.SetValue("VATItems", vatT);

            // getAccountBalances is called once per line for that line's account, entry and
            // currency rate. Index 0 holds the balance and index 1 the previous balance.
            if (acc.app.accapp.SettingsActivity.printBalanceAcc) {
                final double[] balances = getAccountBalances(dc.getGuid("AccountGUIDItems"),
                        dc.getGuid("EntryGUID"),
                        dc.getDouble("CurrencyVal"));
                double balanceAcc = balances[0];
                double prevBlanceAcc = balances[1];
                // تحديث البيانات في الصف.
                dc.SetValue("BalanceAccountItems", balanceAcc);
                dc.SetValue("PreviousBalanceItems", prevBlanceAcc);
            }

            dc.moveToNext();
        }

        dc.moveToFirst();
        // تحديد الدائن أم المدين.
        String smartAcc;
        String smartAccLatin;
        int smartAccRes;
        String totalBondTypeName;
        double smartAccValue;
        double totalBondWithoutTax;
        // A positive net debit gets the paid_to label and the debit caption; zero or a negative
        // net gives received_from and the credit caption. Example: lines netting to credit 230
        // give finalDeb -230, so the bond reads received_from.
        if (finalDeb > 0) {
            // مدين، دُفع إلى.
            smartAcc = getAlternateText(R.string.paid_to);
            smartAccLatin = getTextForLanguage(R.string.paid_to);
            smartAccRes = R.string.debit;
        } else {
            // دائن، قُبض من.
            smartAcc = getAlternateText(R.string.received_from);
            smartAccLatin = getTextForLanguage(R.string.received_from);
            smartAccRes = R.string.credit;
        }
        totalBondTypeName = getAlternateText(smartAccRes);
        // Once the side is chosen, totals are stored as magnitudes. Example: finalDeb -230 with
        // finalVat 30 gives TotalValueBond 230 and TotalBondWithoutVAT 200.
        if (finalDeb < 0) finalDeb *= (-1.0);

        smartAccValue = finalDeb;
        totalBondWithoutTax = finalDeb - finalVat;

        if (finalCrd < 0) finalCrd *= (-1.0);
        double smartAmount = finalCrd;
        // Set value
        dc.SetValue("SmartAcc", smartAcc);
        dc.SetValue("SmartAccLatin", smartAccLatin);
        dc.SetValue("TotalTypeBond", totalBondTypeName);
        dc.SetValue("TotalValueBond", smartAccValue);
        dc.SetValue("TotalBondWithoutVAT", totalBondWithoutTax);
        dc.SetValue("SmartAmount", smartAmount);
        dc.SetValue("VATTotal", finalVat);
    }
}
