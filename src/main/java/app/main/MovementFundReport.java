/*
 * Renders the pages of a fund movement report from the lines of an EntryBondsAdapter. It opens an
 * in-memory cursor using adapter.notes and reads the entry date and account name out of the
 * ";"-separated rawData. It then adds the report columns and fills one cursor row per line with
 * the amounts and a running balance. The final balance and whether it is a debit or a credit are
 * written onto the first row. The cursor then goes to SmartPrinter through printDocument. The
 * cursor is always closed, and any failure is logged as Acc1026 and makes the method return null.
 */
package app.main;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import report.ExportMode;
import report.SmartPrinter;

public final class MovementFundReport extends BillPrinter {

    public final EntryBondsAdapter source;
    /**
     * renderPages reassigns this field while parsing it, so the full string is available only
     * until the first call.
     */
    public String rawData;
    public final int level;
    public final int depth;
    public final boolean detailed;

    public MovementFundReport(
            EntryBondsAdapter source,
            String data,
            boolean arabicMode,
            int arabicPrinterLevel,
            int report,
            boolean detailed
    ) {
        this.arabicMode = arabicMode;

        rawData = data;
        this.source = source;
        this.level = arabicPrinterLevel;
        this.depth = report;
        this.detailed = detailed;
    }

    @Override
    public final Bitmap[] renderPages(ExportMode mode) {
        final EntryBondsAdapter adapter = source;
        try {
            // When adapter.notes is 0, no cursor is opened and no pages are produced.
            if (adapter.notes == 0) return null;
            ArbDbCursor printQuery = acc.db.arbdatabase.AppDatabase.getDatabase().memoryQuery(adapter.notes);
            try {
                // rawData holds ";"-separated parts; the first one is skipped
                int pos = rawData.indexOf(";");
                rawData.substring(0, pos).trim().toUpperCase();
                rawData = rawData.substring(pos + 1, rawData.length());
                // At least three ";" characters are needed. With fewer, indexOf returns -1 and
                // substring throws, which ends up in the Acc1026 handler. For example,
                // "x;d1;acct;" gives entryDate "D1" and accountName "ACCT", both trimmed and
                // upper-cased.
                pos = rawData.indexOf(";");
                String entryDate = rawData.substring(0, pos).trim().toUpperCase();
                rawData = rawData.substring(pos + 1, rawData.length());
                pos = rawData.indexOf(";");
                String accountName = rawData.substring(0, pos).trim().toUpperCase();
                // These columns are added to the cursor before any values are set, because
                // SetValue below writes by column name.
                printQuery.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
                printQuery.AddColumns(ArbSQLClass.TypeField.String, "BondName");
                printQuery.AddColumns(ArbSQLClass.TypeField.String, "AccountName");
                printQuery.AddColumns(ArbSQLClass.TypeField.String, "AccountLatinName");
                printQuery.AddColumns(ArbSQLClass.TypeField.DateTime, "Date");
                printQuery.AddColumns(ArbSQLClass.TypeField.String, "AccountCodeItems");
                printQuery.AddColumns(ArbSQLClass.TypeField.String, "AccountNameItems");
                printQuery.AddColumns(ArbSQLClass.TypeField.String, "AccountLatinNameItems");
                printQuery.AddColumns(ArbSQLClass.TypeField.Double, "DebitItems");
                printQuery.AddColumns(ArbSQLClass.TypeField.Double, "CreditItems");
                printQuery.AddColumns(ArbSQLClass.TypeField.Double, "BalanceItems");
                printQuery.AddColumns(ArbSQLClass.TypeField.String, "NotesItems");
                printQuery.AddColumns(ArbSQLClass.TypeField.Double, "TotalBalance");
                printQuery.AddColumns(ArbSQLClass.TypeField.String, "TotalName");
                printQuery.moveToFirst();
                // index follows the cursor row, so lines[index] assumes lines has at least as many
                // entries as the cursor has rows.
                int index = -1;
                double total = 0;
                while (!printQuery.isAfterLast()) {
                    ++index;
                    printQuery.SetValue("NoItems", index + 1);
                    acc.db.arbdatabase.ProductRecord product = adapter.lines[index];
                    // A null entry still gets its NoItems number, but it gets no other values and
                    // does not change the running total.
                    if (product != null) {
                        // Running balance is debit minus credit, added up row by row. For example,
                        // the lines (100, 0) and (0, 30) give BalanceItems of 100 and then 70.
                        total = product.debit - product.credit + total;
                        printQuery.SetValue("BondName", getAlternateText(R.string.movement_fund));
                        printQuery.SetValue("AccountName", accountName);
                        printQuery.SetValue("AccountLatinName", accountName);
                        printQuery.SetValue("Date", entryDate);
                        printQuery.SetValue("AccountCodeItems", adapter.lines[index].accountCode);
                        printQuery.SetValue("AccountNameItems", adapter.lines[index].accountName);
                        printQuery.SetValue("AccountLatinNameItems", adapter.lines[index].accountName);
                        printQuery.SetValue("DebitItems", adapter.lines[index].debit);
                        printQuery.SetValue("CreditItems", adapter.lines[index].credit);
                        printQuery.SetValue("BalanceItems", total);
                        printQuery.SetValue("NotesItems", adapter.lines[index].notes);
                    }
                    printQuery.moveToNext();
                }
                // Going back to the first row means the totals are written only on row 1.
                printQuery.moveToFirst();
                String totalType;
                // The sign of the balance chooses the label. A total of -70 is printed as 70
                // labelled credit, and a total of 0 is labelled debit.
                if (total >= 0) {
                    totalType = acc.db.arbdatabase.AppDatabase.getLocalizedText(R.string.debit);
                } else {
                    total = total * -1;
                    totalType = acc.db.arbdatabase.AppDatabase.getLocalizedText(R.string.credit);
                }
                printQuery.SetValue("TotalBalance", total);
                printQuery.SetValue("TotalName", totalType);
                // The report uses the language mode, printer level, report value and detailed flag
                // passed to the constructor.
                SmartPrinter printer = new SmartPrinter(printQuery, "MovementFund", arabicMode, level, depth, detailed);
                return printDocument(printer, mode, printQuery);
            } finally {
                // Runs whether printDocument returns or throws, so the in-memory cursor is always
                // closed.
                if (printQuery != null) {
                    printQuery.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1026", e);
        }
        return null;
    }
}
