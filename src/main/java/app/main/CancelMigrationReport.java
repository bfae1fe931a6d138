/*
 * Renders the cancellation printout of one POS order as bitmaps. renderPages queries the order's
 * header and item lines by orderGuid and hands the cursor to a SmartPrinter with the "CancelOrder"
 * layout. The inherited printDocument then produces the pages. Width, height and language are set
 * once at construction and drive that layout.
 */
package app.main;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import report.ExportMode;
import report.SmartPrinter;

/**
 * Prints the cancellation of an order (print type 7): the POS bill's number, date and table with
 * the lines being cancelled, in the "CancelOrder" report file.
 */
public final class CancelMigrationReport extends BillPrinter {

    public final int printWidth;
    public final int printHeight;
    public final String orderGuid;

    public CancelMigrationReport(int printWidth, boolean lang, boolean isOnline, int printHeight, String guid) {
        this.arabicMode = lang;
        this.printWidth = printWidth;
        this.printHeight = printHeight;
        this.orderGuid = guid;
    }

    @Override
    public Bitmap[] renderPages(ExportMode exportMode) {
        ArbDbCursor dc = null;
        try {
            String name = getOtherNameField();
            // The left join on Tables with coalesce keeps orders that have no table, giving an
            // empty TableName. Name columns come from getOtherNameField, and item lines keep their
            // PosItems.Number order.
            dc = BillingUtils.query(" select Pos.GUID, Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, "
                    + " coalesce(Tables." + name + ", '') as TableName, Materials.Code as MaterialCode, "
                    + " Materials." + name + " as MaterialName, PosItems.Qty, PosItems.Notes "
                    + " from PosItems inner join Pos on Pos.GUID = PosItems.ParentGUID "
                    + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                    + " left join Tables on Tables.GUID = Pos.TableGUID "
                    + " where Pos.GUID = ? order by PosItems.Number ", orderGuid);
            // An order with no item lines yields null rather than an empty page array, the same
            // result as an error.
            if (dc.getCountRow() == 0) return null;
            SmartPrinter printer = new SmartPrinter(dc, "CancelOrder", arabicMode, printWidth, printHeight, false);
            return printDocument(printer, exportMode, dc);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1170", e);
            return null;
        } finally {
            // Closed on every path, but only after printDocument has finished reading the cursor.
            if (dc != null) dc.close();
        }
    }
}
