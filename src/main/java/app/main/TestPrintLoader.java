/*
 * Builds a printer test page from an in-memory cursor. Three text columns are added and every row
 * gets the same title. The first four rows each get a label paired with the company, account name,
 * server or margin value, in that order. The rewound cursor is then rendered by SmartPrinter with
 * the "TestPrint" layout. Arabic mode is turned off for this page, and any failure is logged and
 * yields null.
 */
package app.main;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import acc.db.arbdatabase.AppDatabase;
import report.SmartPrinter;

public final class TestPrintLoader extends BillPrinter {

    public final Bitmap[] buildTestPage(int width, int margin, String company, String accName, String server){
        try {
            arabicMode = false;

            ArbDbCursor cursor = AppDatabase.getInstance().memoryQuery(4);

            try {
                cursor.AddColumns(ArbSQLClass.TypeField.String, "TitleTest");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "InofItems");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "TypeItems");

                // i counts rows from 0, so row 0 shows the company and row 3 the margin; rows
                // after the fourth carry only the title.
                int i = -1;
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    cursor.SetValue("TitleTest", getAlternateText(R.string.test_printers));
                    i += 1;

                    if (i == 0) {
                        cursor.SetValue("TypeItems", getAlternateText(R.string.company));
                        cursor.SetValue("InofItems", company);
                    } else if (i == 1) {
                        cursor.SetValue("TypeItems", getAlternateText(R.string.acc_name));
                        cursor.SetValue("InofItems", accName);
                    } else if (i == 2) {
                        cursor.SetValue("TypeItems", getAlternateText(R.string.server));
                        cursor.SetValue("InofItems", server);
                    } else if (i == 3) {
                        cursor.SetValue("TypeItems", getAlternateText(R.string.print_margins));
                        cursor.SetValue("InofItems", Integer.toString(margin));
                    }
                    cursor.moveToNext();
                }

                // Rewinds after filling so rendering starts from the first row.
                cursor.moveToFirst();

                SmartPrinter printer = new SmartPrinter(cursor, "TestPrint", false, width, margin, false);

                return printer.renderPages();
            } finally {
                // Closed in finally so the cursor is released even when rendering throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        catch(Exception ex){
            ArbGlobal.addError("Acc574", ex);
            return null;
        }
    }
}
