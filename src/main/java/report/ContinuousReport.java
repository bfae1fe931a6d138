/*
 * Renders the whole report into one bitmap whose height grows with the row count, with no page
 * breaks. computeHeight takes the page width and row height from the layout items, then sums the
 * heights of the fixed bands and one row height per cursor row. renderContinuous draws bands 3, 4
 * and 5, then band 6 once per cursor row, then bands 7 and 8; each drawBand call returns the y
 * where the next band starts. When it owns the bitmap, it crops it to the height actually drawn.
 */
package report;

import acc.db.arbdatabase.AppDatabase;

import android.graphics.Bitmap;
import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * ContinuousReport — continuous mode renderer.
 * <p>
 * Keeps all data bands in one page whose height grows with the row count.
 */
public final class ContinuousReport extends ReportSection {
    /**
     * Used when the layout has no numberFormat 6 item.
     */
    public int rowHeight = 50;

    /**
     * @param sharedRenderer if non-null, renders into it and returns null
     */
    public final Bitmap renderContinuous(CellStyle[] cells, ArbDbCursor data, CellRenderer sharedRenderer) {
        // Collects step markers so a logged DB468 error shows the last step reached.
        String debugContext = "00";
        try {
            // With a shared renderer, computeHeight is skipped, so items and cursor must already
            // be set and the caller's canvas must be large enough.
            if (sharedRenderer == null) computeHeight(cells, data);
            applyTotals();
            resetGrids();
            debugContext += ",01";
            Bitmap localBitmap = null;
            CellRenderer renderer = sharedRenderer;
            if (renderer == null) {
                localBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                renderer = new CellRenderer(localBitmap);
            }
            debugContext += ",02";
            renderer.canvas.drawColor(Color.WHITE);
            int nextYAxis = 0;
            nextYAxis = drawBand(renderer, nextYAxis, 3, false, false);
            debugContext += ",03";
            nextYAxis = drawBand(renderer, nextYAxis, 4, false, false);
            debugContext += ",04";
            nextYAxis = drawBand(renderer, nextYAxis, 5, false, true);
            debugContext += ",05";
            // Rows are drawn from the first one, and the cursor is rewound afterwards so later
            // band fields read the first row.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                nextYAxis = drawBand(renderer, nextYAxis, 6, true, false);
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            debugContext += ",06";
            nextYAxis = drawBand(renderer, nextYAxis, 7, false, true);
            debugContext += ",07";
            nextYAxis = drawBand(renderer, nextYAxis, 8, false, true);
            debugContext += ",08";
            ArbGlobal.addMes("pageWidth: " + pageWidth);
            ArbGlobal.addMes("PageHeight: " + (pageHeight + " / " + nextYAxis));
            // Crops to the drawn height when it is below the estimate, e.g. pageHeight 1200 and
            // nextYAxis 900 give a 900-pixel-tall copy; the larger bitmap is recycled. A shared
            // renderer always returns null.
            if (pageHeight > nextYAxis && nextYAxis > 0 && localBitmap != null) {
                Bitmap cropped = Bitmap.createBitmap(localBitmap, 0, 0, localBitmap.getWidth(), nextYAxis);
                AppDatabase.recycleBitmap(localBitmap);
                return cropped;
            }
            return localBitmap;
        } catch (Exception ex) {
            ArbGlobal.addError("DB468", ex, debugContext);
            return null;
        }
    }

    /**
     * Only the first numberFormat 2 item sets the width (its bottomPadding), and only the first
     * numberFormat 6 item sets the row height (its rightPadding). Every band 3, 4, 5, 7 and 8 item
     * adds its rightPadding. For example, bands totalling 280 with rowHeight 50 and 10 rows give
     * 280 + 500 = 780.
     */
    public final void computeHeight(CellStyle[] cells, ArbDbCursor data) {
        items = cells;
        cursor = data;
        cursor.moveToFirst();
        pageHeight = 0;
        for (int i = 0; i < items.length; i++) {
            CellStyle cell = (CellStyle) items[i];
            if (cell.numberFormat == 2) {
                pageWidth = cell.bottomPadding;
                break;
            }
        }
        for (int i = 0; i < items.length; i++) {
            CellStyle cell = (CellStyle) items[i];
            if (cell.numberFormat == 6) {
                rowHeight = cell.rightPadding;
                break;
            }
        }
        for (int i = 0; i < items.length; i++) {
            CellStyle cell = (CellStyle) items[i];
            if (cell.numberFormat == 3 ||
                    cell.numberFormat == 4 ||
                    cell.numberFormat == 5 ||
                    cell.numberFormat == 7 ||
                    cell.numberFormat == 8)
                pageHeight += cell.rightPadding;
        }
        int detailRows = cursor.getCountRow();
        pageHeight += (rowHeight * detailRows);
    }
}
