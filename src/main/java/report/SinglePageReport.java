package report;

import android.graphics.Bitmap;
import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * SinglePageReport — renders only the page header band into one bitmap.
 */
public final class SinglePageReport extends ReportSection {
    /**
     * Only the first numberFormat 2 item sets the size; without one, the earlier pageWidth and
     * pageHeight are used. Only band 3 is drawn, at the top. Returns null on error.
     */
    public final Bitmap renderSinglePage(CellStyle[] cells, ArbDbCursor data) {
        try {
            items = cells;
            cursor = data;
            cursor.moveToFirst();
            for (int i = 0; i < items.length; i++) {
                CellStyle cell = (CellStyle) items[i];
                if (cell.numberFormat == 2) {
                    pageWidth = cell.bottomPadding;
                    pageHeight = cell.rightPadding;
                    break;
                }
            }
            applyTotals();
            resetGrids();
            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            CellRenderer renderer = new CellRenderer(bitmap);
            renderer.canvas.drawColor(Color.WHITE);
            drawBand(renderer, 0, 3, false, false);
            return bitmap;
        } catch (Exception ex) {
            ArbGlobal.addError("DB468", ex);
            return null;
        }
    }
}
