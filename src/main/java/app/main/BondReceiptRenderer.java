/*
 * Renders one bond as printable page bitmaps. renderPages loads the bond's data by one of two
 * routes, chosen by the inherited enabled flag: a stored procedure call that receives labels and
 * flags as arguments, or a joined select whose derived columns are then filled in by
 * addComputedColumns. Either cursor goes to a SmartPrinter with the "BondPos" layout, and the
 * cursor is closed once printDocument returns. A bond that returns no rows, or any exception,
 * yields null; exceptions are also logged together with the SQL text.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import report.ExportMode;
import report.SmartPrinter;

public final class BondReceiptRenderer extends BillPrinter
{
    /**
     * Only pageWidth, pageHeight and compact are passed on to the SmartPrinter; bondGuid selects
     * the row in either query.
     */
    public final String  bondGuid;
    public final int     pageWidth, pageHeight;
    public final boolean compact;

    public BondReceiptRenderer(int pageWidth, boolean arabic, boolean compact,
                               int pageHeight, String bondGuid)
    {
        // arabicMode is inherited and is read later as a procedure argument, by the SmartPrinter
        // and in the currency step of addComputedColumns.
        this.arabicMode  = arabic;
        this.bondGuid    = bondGuid;
        this.pageWidth   = pageWidth;
        this.pageHeight  = pageHeight;
        this.compact     = compact;
    }

    @Override
    public Bitmap[] renderPages(ExportMode mode)
    {
        // Declared outside the try so the catch can log the statement, even if it was only partly
        // built when the failure happened.
        String sql = "";
        try
        {
            // true sends the labels to the procedure as arguments; false builds them in Java after
            // the select runs.
            boolean procLabels = enabled;
            ArbDbCursor cursor = null;
            try
            {
                if (procLabels)
                {
                    // Single quotes in the GUID are doubled so it stays inside the literal; the
                    // procedure arguments are positional, so the appended arguments must keep this
                    // order.
                    sql  = "exec proPosBondPrint '" + bondGuid.replace("'", "''") + "'";
                    sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.debit));
                    sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.credit));
                    sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.received_from));
                    sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.paid_to));
                    sql += ", " + SqlText.booleanToSql(arabicMode);
                    sql += ", " + SqlText.booleanToSql(AppOptions.isSecureStore);
                    sql += ", " + SqlText.quoteUnicode(getTextForLanguage(R.string.received_from));
                    sql += ", " + SqlText.quoteUnicode(getTextForLanguage(R.string.paid_to));
                    sql += ", " + SqlText.quoteUnicode(AppDatabase.connectionInfo.database);
                    sql += ", " + SqlText.booleanToSql(true);
                    sql += ", " + SqlText.booleanToSql(AppOptions.isLegacyMode);
                }
                else
                {
                    // Amounts are divided by the bond's CurrencyVal, e.g. Debit 150 with
                    // CurrencyVal 1.5 gives DebitItems 100. The inner joins return no row when the
                    // pattern or either account is missing, which leads to the null result below;
                    // the left join keeps bonds that have no currency.
                    sql  = " select "
                            + " PosBonds.Debit / PosBonds.CurrencyVal as DebitItems, "
                            + " PosBonds.Credit / PosBonds.CurrencyVal as CreditItems, "
                            + " PosBonds.VAT / PosBonds.CurrencyVal as VATItemsHold, "
                            + " PosBonds.GUID, "
                            + " PosBonds.Number, "
                            + " PosBonds.Date, "
                            + " PosBonds.DateTime, "
                            + " PosBondsPatterns.Code as BondCode, "
                            + " PosBondsPatterns." + getOtherNameField() + " as BondName, "
                            + " PosBondsPatterns." + getNameField() + " as BondLatinName, "
                            + " PosBonds.NumberRegester as NumberRegester, "
                            + " PosBondsPatterns.PrintInfo, "
                            + " Accounts.GUID as AccountGUID, "
                            + " Accounts.Code as AccountCode, "
                            + " Accounts." + getOtherNameField() + " as AccountName, "
                            + " Accounts." + getNameField() + " as AccountLatinName, "
                            + " AccItems.GUID as AccountGUIDItems, "
                            + " AccItems.Code as AccountCodeItems, "
                            + " AccItems." + getOtherNameField() + " as AccountNameItems, "
                            + " AccItems." + getNameField() + " as AccountLatinNameItems, "
                            + " PosBonds.Notes as NotesBond,"
                            + " Currency.Code as CurrencyCode, "
                            + " Currency." + getOtherNameField() + " as CurrencyName, "
                            + " Currency." + getNameField() + " as CurrencyLatinName "
                            + " from PosBonds "
                            + " inner join PosBondsPatterns on PosBondsPatterns.GUID = BondsPatternsGUID "
                            + " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID "
                            + " inner join Accounts as AccItems on AccItems.GUID = PosBonds.ContraAccGUID "
                            + " left join Currency on Currency.GUID = PosBonds.CurrencyGUID ";
                    sql += " where PosBonds.GUID = '" + bondGuid.replace("'", "''") + "' ";
                }

                cursor = AppDatabase.getDatabase().rawQuery(sql);
                cursor.moveToFirst();
                // Returning here still runs the finally block, so the cursor is closed.
                if (cursor.getCountRow() == 0) { return null; }

                if (!procLabels)
                {
                    // Only the select route gets the computed columns; procedure results go to the
                    // printer as returned.
                    addComputedColumns(cursor);
                }

                final SmartPrinter smartPrinter =
                        new SmartPrinter(cursor, "BondPos", arabicMode, pageWidth, pageHeight, compact);

                // The cursor stays open until printDocument returns and is closed only afterwards.
                return printDocument(smartPrinter, mode, cursor);
            }
            finally
            {
                if (cursor != null) { cursor.close(); }
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc1134", e, sql);
        }

        return null;
    }

    /**
     * Appends derived columns and walks every row to write each row's VATItems and to sum the
     * totals, then rewinds and writes the summary values on the first row only. The cursor must
     * carry the select's DebitItems, CreditItems, VATItemsHold, CurrencyCode and AccountGUIDItems
     * columns.
     */
    public void addComputedColumns(ArbDbCursor cursor) throws Exception
    {
        // The columns must exist before any SetValue on them.
        cursor.AddColumns(ArbSQLClass.TypeField.String, "SmartAcc");
        cursor.AddColumns(ArbSQLClass.TypeField.String, "SmartAccLatin");
        cursor.AddColumns(ArbSQLClass.TypeField.String, "TotalTypeBond");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalValueBond");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "SmartAmount");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "VATItems");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "VATTotal");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccount");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalance");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccountItems");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalanceItems");

        cursor.moveToFirst();
        boolean first  = true;
        // totAb adds only negative VAT to the net amount, tot2Ab adds only positive VAT, and
        // vatTot sums the VAT magnitudes.
        double totAb   = 0.0;
        double tot2Ab  = 0.0;
        double vatTot  = 0.0;

        while(!cursor.isAfterLast())
        {
            if (first) { first = false; }

            double debit     = cursor.getDouble("DebitItems");
            double credit    = cursor.getDouble("CreditItems");
            double vatItemsH = cursor.getDouble("VATItemsHold");

            // Example: debit 0, credit 100, VAT -15 gives totAb -115, tot2Ab -100 and VATItems 15,
            // which leads to the paid_to and debit labels, TotalValueBond 100, SmartAmount 115 and
            // VATTotal 15.
            totAb  += (debit - credit);
            tot2Ab += (debit - credit);

            if (vatItemsH < 0) { totAb  += vatItemsH; }
            if (vatItemsH > 0) { tot2Ab += vatItemsH; }

            // The VAT written to each row is its magnitude.
            if (vatItemsH < 0) { vatItemsH *= (-1); }
            vatTot += vatItemsH;

            cursor.SetValue("VATItems", vatItemsH);
            cursor.moveToNext();
        }

        // Rewind so the summary values go on the first row.
        cursor.moveToFirst();

        String smartAcc      = "";
        String smartAccLatin = "";
        String totalTypeBond = "";

        // The direction depends only on the sign of tot2Ab; a total of exactly zero takes the
        // received_from and credit labels.
        if (tot2Ab < 0)
        {
            smartAcc      = getAlternateText(R.string.paid_to);
            smartAccLatin = getTextForLanguage(R.string.paid_to);
            totalTypeBond = getAlternateText(R.string.debit);
        }
        else
        {
            smartAcc      = getAlternateText(R.string.received_from);
            smartAccLatin = getTextForLanguage(R.string.received_from);
            totalTypeBond = getAlternateText(R.string.credit);
        }

        // The sign has already been used above, so only magnitudes are stored.
        if (tot2Ab < 0) { tot2Ab = tot2Ab * (-1); }
        if (totAb  < 0) { totAb  = totAb  * (-1); }

        cursor.SetValue("SmartAcc",        smartAcc);
        cursor.SetValue("SmartAccLatin",   smartAccLatin);
        cursor.SetValue("TotalTypeBond",   totalTypeBond);
        cursor.SetValue("TotalValueBond",  tot2Ab);
        cursor.SetValue("SmartAmount",     totAb);
        cursor.SetValue("VATTotal",        vatTot);

        // When the currency code is empty, the code and both currency name columns are set to
        // empty strings.
        if (cursor.getStr("CurrencyCode").equals(""))
        {
            cursor.SetValue("CurrencyCode", "");
            if (arabicMode)
            {
                cursor.SetValue("CurrencyLatinName", "");
                cursor.SetValue("CurrencyName",      "");
            }
            else
            {
                cursor.SetValue("CurrencyName",      "");
                cursor.SetValue("CurrencyLatinName", "");
            }
        }

        // With printBalanceAcc set, the contra account's balances are fetched, and the first two
        // elements of the returned array go into the Items balance columns of the first row.
        if (SettingsActivity.printBalanceAcc)
        {
            double[] accountBalances =
                    BillPrinter.getAccountBalances(
                            cursor.getGuid("AccountGUIDItems"),
                            "00000000-0000-0000-0000-000000000000", 1.0);
            double balance         = accountBalances[0];
            double previousBalance = accountBalances[1];
            cursor.SetValue("BalanceAccountItems",  balance);
            cursor.SetValue("PreviousBalanceItems", previousBalance);
        }
    }
}
