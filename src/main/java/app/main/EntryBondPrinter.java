/*
 * Prints one entry bond through SmartPrinter's "EntryBonds" layout. renderPages chooses its data
 * source from the inherited enabled flag. It either runs the proEntryPrint stored procedure, or
 * runs an inline query over the bond's items and then addTotals, which numbers the rows and stores
 * the bond total. Copies, columns and the header flag go straight to SmartPrinter, and the cursor
 * is closed only after printDocument has rendered the pages.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.SqlText;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import report.ExportMode;
import report.SmartPrinter;

public final class EntryBondPrinter extends BillPrinter {
    public final String       guid;
    public final int          copies;
    public final int          columns;
    public final boolean      showHeader;

    public EntryBondPrinter(int copies, boolean arabicMode, boolean showHeader, int columns, String guid) {
        this.arabicMode = arabicMode;
        this.guid    = guid;
        this.copies  = copies;
        this.columns = columns;
        this.showHeader = showHeader;
    }
    @Override
    public final Bitmap[] renderPages(ExportMode mode) {
        ArbGlobal.addMes("EntryBondPrint: " + guid);
        // Declared outside the try so the catch can log the statement that failed.
        String sql = "";
        try {
            ArbDbCursor myCursor = null;
            try {
                if (enabled) {
                    // The procedure receives the guid, the Arabic flag and two labels in the
                    // alternate language; its result is printed without addTotals.
                    sql = "exec proEntryPrint " + SqlText.quoteGuid(guid) ;
                    sql += ", " + SqlText.booleanToSql(arabicMode);
                    sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.entry_bonds));
                    sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.net));
                } else {
                    // The inner joins on Currency and Accounts drop items without a matching
                    // currency or account; the left join keeps items that have no contra account,
                    // with null contra columns.
                    sql = " select " +
                            " EntryBonds.GUID, " +
                            " EntryBonds.Number, " +
                            " '" + getAlternateText(R.string.entry_bonds) + "' as BondName, " +
                            " '" + getTextForLanguage(R.string.entry_bonds) + "' as BonLatinName, " +
                            " Accounts.Code as AccountCode, " +
                            " Accounts." + getOtherNameField() + " as AccountName, " +
                            " Accounts." + getNameField() + " as AccountLatinName, " +
                            " AccContra.Code as ContraAccountItems, " +
                            " AccContra." + getOtherNameField() + " as ContraAccountName, " +
                            " AccContra." + getNameField() + " as ContraAccountLatinName, " +
                            " EntryBonds.Date, " +
                            " EntryBonds.DateTime, " +
                            " Currency.Code as CurrencyCode, " +
                            " Currency." + getOtherNameField() + " as CurrencyName, " +
                            " EntryBondsItems.CurrencyVal, " +
                            " EntryBonds.Notes as NotesBond, " +
                            " EntryBondsItems.Debit as DebitItems, " +
                            " EntryBondsItems.Credit as CreditItems, " +
                            " EntryBondsItems.Notes as NotesItems " +
                            " from EntryBonds " +
                            " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID " +
                            " inner join Currency on Currency.GUID = EntryBondsItems.CurrencyGUID " +
                            " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                            " left join Accounts as AccContra on AccContra.GUID = EntryBondsItems.ContraAccGUID ";

                    sql = sql + " where EntryBonds.GUID = " + quoteText(guid) + " ";
                    // Ordering by item number makes the NoItems numbering in addTotals follow the
                    // item order.
                    sql += " order by EntryBondsItems.Number ";
                }

                myCursor = AppDatabase.getDatabase().rawQuery(sql);
                myCursor.moveToFirst();
                // A guid with no items returns null; the finally block still closes the cursor.
                if (myCursor.getCountRow() == 0)
                    return null;

                if (!enabled)
                    addTotals(myCursor);

                SmartPrinter printer = new SmartPrinter(myCursor, "EntryBonds", arabicMode, copies, columns, showHeader);
                return printDocument(printer, mode, myCursor);
            } finally {
                if (myCursor != null)
                    myCursor.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1136", ex, sql);
            return null;
        }
    }
    /**
     * Precondition: the cursor holds at least one row, as renderPages checks. Each row gets its
     * 1-based position in NoItems while DebitItems is summed. The cursor is then rewound, and only
     * the first row receives the total and its label.
     */
    public final void addTotals(ArbDbCursor myCursor) throws Exception {
        int rowsCount = 0;
        double totalValue = 0;
        boolean first = true;

        myCursor.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
        myCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalValueBond");
        myCursor.AddColumns(ArbSQLClass.TypeField.String, "TotalTypeBond");

        myCursor.moveToFirst();
        while (!myCursor.isAfterLast()) {
            rowsCount++;
            if (first) {
                first = false;
            }
            totalValue += myCursor.getDouble("DebitItems");
            myCursor.SetValue("NoItems", rowsCount);
            myCursor.moveToNext();
        }
        myCursor.moveToFirst();
        // Worked case: debits of 100 and -30 sum to 70, which is labelled debit and stored as 70;
        // a sum of -50 is labelled credit and stored as 50. A zero sum takes the credit label.
        String total_bond_type = getAlternateText( totalValue > 0 ? R.string.debit:R.string.credit);
        if (totalValue < 0) totalValue *= -1;
        myCursor.SetValue("TotalValueBond", totalValue);
        myCursor.SetValue("TotalTypeBond", total_bond_type);
    }

    /**
     * Doubles each single quote so the guid stays one SQL literal: it's becomes 'it''s'.
     */
    private static String quoteText(String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}
