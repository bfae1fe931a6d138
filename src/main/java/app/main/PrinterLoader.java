/*
 * On a background thread, reads each printer row whose IsView is 1 and whose Company is nonzero,
 * then prints a test page on it. For each row it maps the stored Company and Contact codes to the
 * values PrinterUiUpdater expects. It builds the test page bitmaps with TestPrintLoader and posts
 * a PrinterUiUpdater to the UI thread. After the rows, it posts PrinterClickTask to open the
 * printer screen.
 */
package app.main;

import android.graphics.Bitmap;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class PrinterLoader extends Thread {
    @Override
    public final void run() {
        try {
            String printerSql = "select " + AppDatabase.getNameColumn() + " as Name, GUID, Company, Model, Server, Contact, IsBuzzer, IsOpenDrawer, IsPrintImage, Size, Footer from Printers where (IsView = 1) and (Company <> 0) ";
            ArbDbCursor printerCursor = null;
            try {
                printerCursor = AppDatabase.getDatabase().rawQuery(printerSql);
                printerCursor.moveToFirst();
                while (printerCursor.isAfterLast() == false) {
                    String name = printerCursor.getStr("Name");
                    int type = printerCursor.getInt("Company");
                    // Company 1 to 4 become types 2 to 5, and anything else becomes 1. For
                    // example, Company 4 becomes 5, which PrinterUiUpdater builds as a Sunmi
                    // printer.
                    int type2 = 1;
                    if (type == 1) {
                        type2 = 2;
                    } else if (type == 2) {
                        type2 = 3;
                    } else if (type == 3) {
                        type2 = 4;
                    } else if (type == 4) {
                        type2 = 5;
                    }
                    String company = AppDatabase.translate(OptionLabels.printerTypes[printerCursor.getInt("Company")]);
                    int model = printerCursor.getInt("Model");
                    String server = printerCursor.getStr("Server");
                    int contact = printerCursor.getInt("Contact");
                    // Contact 0 becomes 1, 1 becomes 2 and 2 becomes 3; any other value also
                    // becomes 1.
                    if (contact == 2) {
                        contact = 3;
                    } else if (contact == 1) {
                        contact = 2;
                    } else {
                        contact = 1;
                    }
                    printerCursor.getBool("IsPrintImage");
                    boolean isBuzzer = printerCursor.getBool("IsBuzzer");
                    boolean isWaitDrawer = printerCursor.getBool("IsOpenDrawer");
                    int size = printerCursor.getInt("Size");
                    int footer = printerCursor.getInt("Footer");

                    Bitmap[] testPageBitmaps = new TestPrintLoader().buildTestPage(size, footer, company, name, server);

                    // A null test page ends the whole run at once. The finally block still closes
                    // the cursor, but PrinterClickTask is not posted.
                    if (testPageBitmaps != null) {
                        AppContext2.mainActivity.runOnUiThread(new PrinterUiUpdater(type2, server, model, contact, isBuzzer, isWaitDrawer, testPageBitmaps));
                        // After posting each printer's job, the thread waits one second before
                        // reading the next row.
                        sleep(1000);
                        printerCursor.moveToNext();
                    } else {
                        // Nothing to print: stop without opening the printer screen
                        return;
                    }
                }
            } catch (Exception e) {
                // A failure inside the loop is only logged here, so the printer screen below still
                // opens.
                ArbGlobal.addError("Acc571", e);
            } finally {
                if (printerCursor != null) {
                    printerCursor.close();
                }
            }
            AppContext2.mainActivity.runOnUiThread(new PrinterClickTask());
        } catch (Exception e2) {
            ArbGlobal.addError("Acc747", e2);
        }
    }
}
