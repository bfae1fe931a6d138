/*
 * Copies the rows of a MaterialListAdapter into an in-memory cursor and renders them as report
 * pages through SmartPrinter with the "ListMaterials" layout. adapter must be assigned before
 * renderPages is called. width and height are passed on to SmartPrinter, and the report is always
 * portrait with arabicMode off.
 */
package acc.app.accapp;

import app.main.BillPrinter;

import acc.db.arbdatabase.AppDatabase;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import report.ExportMode;
import report.SmartPrinter;

public final class MaterialsReport extends BillPrinter {

    public final int width, height;
    public final boolean landscape;
    public MaterialListAdapter adapter;

    public MaterialsReport(int width, int height) {

        arabicMode = false;
        this.width = width;
        this.height = height;
        landscape = false;

    }

    /**
     * Returns null when the adapter has no rows or when building or printing fails.
     */
    @Override
    public Bitmap[] renderPages(ExportMode mode) {
        Bitmap print[] = null;

        try {
            if (adapter.count == 0) {
                return null;
            }

            // Sum of every non-null row's qty, written into each row as QtyTotal. Example:
            // quantities 3, -1 and 5 give 7 on all three rows. Each qty is in its row's own unit,
            // so rows in different units are added as plain numbers.
            double ItemsCount = 0;
            for (int rowIndex = 0; rowIndex <  adapter.count; rowIndex++) {
                if (adapter.items[rowIndex] != null) {
                    ItemsCount = ItemsCount + adapter.items[rowIndex].qty;
                }
            }

            // Sized to adapter.count so that cursor rows map one to one onto adapter.items by
            // index.
            ArbDbCursor cursor = AppDatabase.database().memoryQuery( adapter.count);

            try {
                cursor.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "MaterialCode");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "MaterialName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "MaterialLatinName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "GroupName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "GroupLatinName");
                cursor.AddColumns(ArbSQLClass.TypeField.Double, "QtyItems");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "UnityName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "StoreName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "StoreLatinName");
                cursor.AddColumns(ArbSQLClass.TypeField.Double, "QtyTotal");

                cursor.moveToFirst();
                int rowIndex = -1;

                while (!cursor.isAfterLast()) {
                    rowIndex++;
                    cursor.SetValue("NoItems", rowIndex + 1);

                    final MaterialListAdapter.MaterialItem item = adapter.items[rowIndex];
                    // A null entry gets only its row number.
                    if (item != null) {
                        cursor.SetValue("MaterialCode", adapter.items[rowIndex].code);
                        cursor.SetValue("MaterialName", adapter.items[rowIndex].name);
                        // The Latin columns receive the same text as the local ones, since
                        // MaterialItem holds a single name for each.
                        cursor.SetValue("MaterialLatinName", adapter.items[rowIndex].name);
                        cursor.SetValue("GroupName", adapter.items[rowIndex].groupName);
                        cursor.SetValue("GroupLatinName", adapter.items[rowIndex].groupName);
                        cursor.SetValue("QtyItems", adapter.items[rowIndex].qty);
                        cursor.SetValue("UnityName", adapter.items[rowIndex].unityName);
                        cursor.SetValue("StoreName",  adapter.items[rowIndex].storeName);
                        cursor.SetValue("StoreLatinName",  adapter.items[rowIndex].storeName);
                        cursor.SetValue("QtyTotal", ItemsCount);
                    }

                    cursor.moveToNext();
                }

                SmartPrinter smartPrinter = new SmartPrinter(cursor, "ListMaterials", arabicMode, width, height, landscape);

                print = printDocument(smartPrinter, mode, cursor);

            } finally {
                // Closed only after printDocument has finished with the cursor.
                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc1123", e);
            return null;
        }

        return print;
    }
}
