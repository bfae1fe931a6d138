/*
 * Renders a bill's receipt as page bitmaps. renderPages reads the bill's header row from Pos by
 * GUID. It wraps the cursor in a SmartPrinter with the "RemoteSystem" name, the inherited
 * arabicMode, the size and the logo flag, then lets printDocument produce the pages. It returns
 * null when the bill does not exist or when any step throws.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.SqlText;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import report.ExportMode;
import report.SmartPrinter;

public final class ReceiptBitmapLoader extends BillPrinter {
    public final String posGuid;
    public final int width;
    public final int height;
    public final boolean showLogo;

    public ReceiptBitmapLoader(String posGuid, int width, int height, boolean showLogo) {
        this.posGuid = posGuid;
        this.width = width;
        this.height = height;
        this.showLogo = showLogo;
    }

    @Override
    public final Bitmap[] renderPages(ExportMode mode) {
        try {
            // QtyItems is aliased, so the cursor offers that value under the name QtyTotal.
            String query = " select NumberDay, Date, DateTime, QtyItems as QtyTotal, TotalFinal, TotalNet from Pos "
                    + " where Pos.GUID = " + SqlText.quoteGuid(posGuid);
            ArbDbCursor cursor = null;
            try {
                cursor = AppDatabase.getDB().rawQuery(query);
                cursor.moveToFirst();
                // An unknown GUID gives zero rows and a null result. The finally block still
                // closes the cursor.
                if (cursor.getCountRow() == 0) {
                    return null;
                }
                SmartPrinter printer = new SmartPrinter(cursor, "RemoteSystem",
                        arabicMode, width, height, showLogo);
                return printDocument(printer, mode, cursor);
            } finally {
                // cursor stays null if rawQuery threw, hence the check.
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc617", e);
            return null;
        }
    }
}
