/*
 * Prints barcode labels for one material. renderPages splits barcodeData into material guid,
 * barcode text, unit name and price, then reads the material with its group and optional part. It
 * adds the parsed values as extra columns on the result row and hands the cursor to SmartPrinter
 * with the "Barcode" layout. Any failure, including malformed input, is logged under Acc606 and
 * yields null.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import report.ExportMode;
import report.SmartPrinter;

public final class BarcodePrinter2 extends BillPrinter {
    /**
     * Semicolon-separated input; renderPages replaces it with the unread remainder after each
     * field, so it no longer holds the original text after a call.
     */
    public String barcodeData;
    public final int copies;

    public BarcodePrinter2(String barcodeData, boolean arabic, int copies) {
        super();
        this.arabicMode = arabic;
        this.barcodeData = barcodeData;
        this.copies = copies;
    }
    @Override
    public final Bitmap[] renderPages(ExportMode mode) {
        try {
            // Every field must end with a semicolon, the price included: "g1;123;Box;2.5;" gives
            // guid g1, barcode 123, unit Box and price 2.5. A missing semicolon makes indexOf
            // return -1, and substring(0, -1) throws into the outer catch.
            int pos = barcodeData.indexOf(";");
            String materialGuid = barcodeData.substring(0, pos).trim();
            barcodeData = barcodeData.substring(pos + 1);

            pos = barcodeData.indexOf(";");
            String barcod = barcodeData.substring(0, pos).trim();
            barcodeData = barcodeData.substring(pos + 1);

            pos = barcodeData.indexOf(";");
            String unityName = barcodeData.substring(0, pos).trim();
            barcodeData = barcodeData.substring(pos + 1);

            pos = barcodeData.indexOf(";");
            double price = ArbConvert.StrToDouble(barcodeData.substring(0, pos).trim());
            // The inner join on Groups returns no row for a material without a matching group, so
            // nothing prints; the left join keeps materials without a part, leaving the part names
            // null.
            String sql = " select " +
                    " Materials.Code as MaterialCode, " +
                    " Materials." + getOtherNameField() + " as MaterialName, " +
                    " Materials." + getNameField() + " as MaterialLatinName, " +
                    " Materials.Weigh as MaterialWeigh, " +
                    " Materials.Size as MaterialSize, " +
                    " Materials.Form as MaterialForm, " +
                    " Materials.Notes as MaterialNotes, " +
                    " Groups." + getOtherNameField() + " as GroupName, " +
                    " Groups." + getNameField() + " as GroupLatinName, " +
                    " Parts." + getOtherNameField() + " as PartName, " +
                    " Parts." + getNameField() + " as PartLatinName " +
                    " from Materials " +
                    " inner join Groups on Groups.GUID = Materials.GroupGUID " +
                    " left join Parts on Parts.GUID = Materials.PartGUID " +
                    " where Materials.GUID = " + quoteText(materialGuid) + " ";

            ArbDbCursor myCursor = null;
            try {
                myCursor = AppDatabase.getReadableDatabase().rawQuery(sql);
                myCursor.moveToFirst();
                if (myCursor.getCountRow() == 0)
                    return null;
                // The values are set after moveToFirst, so they land on the row the cursor sits
                // on; the barcode text fills both TextBarcode and FormBarcode.
                myCursor.AddColumns(ArbSQLClass.TypeField.String, "CurrencyCode");
                myCursor.AddColumns(ArbSQLClass.TypeField.Double, "PriceBarcode");
                myCursor.AddColumns(ArbSQLClass.TypeField.String, "TextBarcode");
                myCursor.AddColumns(ArbSQLClass.TypeField.String, "UnityName");
                myCursor.AddColumns(ArbSQLClass.TypeField.String, "FormBarcode");
                myCursor.SetValue("CurrencyCode", AppDatabase.settings.currencyCode);
                myCursor.SetValue("PriceBarcode", price);
                myCursor.SetValue("TextBarcode", barcod);
                myCursor.SetValue("UnityName", unityName);
                myCursor.SetValue("FormBarcode", barcod);

                SmartPrinter printer = new SmartPrinter(myCursor, "Barcode", arabicMode, copies, 0, false);

                // Printing has to finish inside this try, because the finally block closes the
                // cursor the printer reads from.
                return printDocument(printer, mode, myCursor);

            } finally {
                if (myCursor != null) myCursor.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc606", ex);
        }
        return null;
    }

    /**
     * Doubles each single quote and wraps the value, so it's becomes 'it''s'.
     */
    private static String quoteText(String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}
