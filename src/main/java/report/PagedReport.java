/*
 * Splits cursor rows over fixed-height pages and draws one page per call. prepareLayout must run
 * first: readLayoutFields copies page size and band heights from the layout items, and
 * computePages fills pageRanges with each page's first row and row count. renderPage then draws
 * the report header on page 1 only, bands 4 and 5 on every page, its slice of rows and the footer
 * on the last page, and pins the page footer near the bottom.
 */
package report;

import acc.db.arbdatabase.AppOptions;

import android.graphics.Bitmap;
import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * PagedReport — report writer that splits the cursor rows over several pages.
 */
public final class PagedReport extends ReportSection {
    /**
     * Holds one GridOffset per page, where xOffset is the first row index and yOffset the row
     * count.
     */
    public final ArrayList pageRanges = new ArrayList<>();
    public int headerHeight = 0;
    public int groupHeaderHeight = 0;
    public int groupFooterHeight = 0;
    public int rowHeight = 0;
    public int footerHeight = 0;
    public int pageFooterHeight = 0;

    /**
     * Renders a single page in the requested 1-based page number.
     * <p>
     * When a {@link CellRenderer} is passed, draws into it and returns null.
     */
    public final Bitmap renderPage(int pageNumber, CellRenderer sharedRenderer) {
        resetGrids();
        Bitmap ownedBitmap = null;
        CellRenderer renderer = sharedRenderer;
        if (renderer == null) {
            // The bitmap this method creates is pageWidth wide and availableHeight(false) tall, so
            // bandOffset is not subtracted.
            ownedBitmap = Bitmap.createBitmap(pageWidth, availableHeight(false), Bitmap.Config.ARGB_8888);
            renderer = new CellRenderer(ownedBitmap);
        }
        renderer.canvas.drawColor(Color.WHITE);
        int nextYAxis = 0;
        if (pageNumber == 1)
            nextYAxis = drawBand(renderer, nextYAxis, 3, false, false);
        nextYAxis = drawBand(renderer, nextYAxis, 4, false, false);
        nextYAxis = drawBand(renderer, nextYAxis, 5, false, true);
        // pageNumber is 1-based; a number outside pageRanges makes get throw.
        int startRowIndex = ((GridOffset) pageRanges.get(pageNumber - 1)).xOffset;
        int countRow = ((GridOffset) pageRanges.get(pageNumber - 1)).yOffset;
        int printedRowCount = 0;
        cursor.moveToIndex(startRowIndex);
        while (!cursor.isAfterLast()) {
            printedRowCount += 1;
            // Stops after countRow rows or at the cursor's end, whichever comes first.
            if (printedRowCount > countRow) break;
            nextYAxis = drawBand(renderer, nextYAxis, 6, false, false);
            cursor.moveToNext();
        }
        cursor.moveToFirst();
        if (pageNumber == pageCount)
            nextYAxis = drawBand(renderer, nextYAxis, 7, false, true);
        // The page footer is placed from the bottom rather than after the rows, e.g. pageHeight
        // 1000, bandOffset 20 and pageFooterHeight 60 put it at y 920.
        nextYAxis = drawBand(renderer, availableHeight(true) - pageFooterHeight, 8, false, true);
        return ownedBitmap;
    }

    /**
     * With rowHeight 0, it stores one empty range and leaves pageCount unchanged. Otherwise each
     * page's row count is the usable height divided by rowHeight. For example, availableHeight
     * 1000 minus header 100, group bands 40 and 30, and page footer 50 leaves 780, which gives 26
     * rows of 30 on page 1. The loop stops on the page that reaches the last row, and is bounded
     * at 1000 pages.
     */
    public final void computePages() {
        pageRanges.clear();
        if (rowHeight == 0) {
            GridOffset offset = new GridOffset();
            offset.yOffset = 0;
            offset.xOffset = 0;
            pageRanges.add(offset);
            return;
        }
        pageCount = 0;
        boolean reachedEnd = false;
        int rowCount = cursor.getCountRow();
        int startRowIndex = 0;
        for (int i = 0; i < 1000; i++) {
            pageCount += 1;
            int pageNo = i + 1;
            int currentHeight = availableHeight(true);
            if (pageNo == 1)
                currentHeight -= headerHeight;
            currentHeight -= groupHeaderHeight;
            currentHeight -= groupFooterHeight;
            if (pageNo == 1001)
                currentHeight -= footerHeight;
            currentHeight -= pageFooterHeight;
            int maxPageRowCount = currentHeight / rowHeight;
            int countRow = maxPageRowCount;
            // The page that reaches the end is cut to the rows that are left.
            if (startRowIndex + countRow >= rowCount) {
                countRow = rowCount - startRowIndex;
                reachedEnd = true;
            }
            if (rowHeight * countRow > currentHeight)
                countRow--;
            GridOffset offset = new GridOffset();
            offset.yOffset = countRow;
            offset.xOffset = startRowIndex;
            pageRanges.add(offset);
            startRowIndex += countRow;
            if (reachedEnd) {
                // last page must also hold the footer; move overflowing rows to one more page
                int estimatedPageHeight = groupHeaderHeight + groupFooterHeight + footerHeight + pageFooterHeight
                        + (((GridOffset) pageRanges.get(i)).yOffset * rowHeight);
                // Only the first page carries the report header.
                if (i == 0)
                    estimatedPageHeight += headerHeight;
                if (estimatedPageHeight > availableHeight(true)) {
                    // For example, height 1000, estimate 1070 and rowHeight 30 give
                    // (70+29)/30 = 3 rows moved. The result is at least 1 here because the
                    // estimate exceeds the height; if it were 0, one row would move if the page
                    // has more than one.
                    int bumpRows = ((estimatedPageHeight - availableHeight(true)) + rowHeight - 1) / rowHeight;
                    if (bumpRows == 0) {
                        if (((GridOffset) pageRanges.get(i)).yOffset > 1)
                            bumpRows = 1;
                    }
                    ((GridOffset) pageRanges.get(i)).yOffset = ((GridOffset) pageRanges.get(i)).yOffset - bumpRows;
                    pageCount += 1;
                    GridOffset next = new GridOffset();
                    next.yOffset = bumpRows;
                    next.xOffset = startRowIndex - bumpRows;
                    pageRanges.add(next);
                }
                return;
            }
        }
    }

    /**
     * Scans every item, so a later item with the same numberFormat overwrites an earlier one. For
     * numberFormat 2, bandOffset is alignment / 1.30 when alignment is positive and
     * isCustomerFound is set, e.g. 26 gives 20.
     */
    public final void readLayoutFields() {
        int i = 0;
        while (i < items.length) {
            CellStyle cell = (CellStyle) items[i];
            if (cell.numberFormat == 2) {
                pageWidth = cell.bottomPadding;
                pageHeight = cell.rightPadding;
                if (cell.alignment > 0 && AppOptions.isCustomerFound)
                    bandOffset = (int) (cell.alignment / 1.30);
                else
                    bandOffset = 0;
            }
            if (cell.numberFormat == 3) headerHeight = cell.rightPadding;
            if (cell.numberFormat == 4)
                groupHeaderHeight = cell.rightPadding;
            if (cell.numberFormat == 5)
                groupFooterHeight = cell.rightPadding;
            if (cell.numberFormat == 6) rowHeight = cell.rightPadding;
            if (cell.numberFormat == 7)
                footerHeight = cell.rightPadding;
            if (cell.numberFormat == 8)
                pageFooterHeight = cell.rightPadding;
            i++;
        }
    }

    /**
     * Initializes report state needed for rendering.
     */
    public final void prepareLayout(CellStyle[] cells, ArbDbCursor data) {
        // Errors are logged as DB000 and leave whatever steps already ran in place.
        try {
            items = cells;
            cursor = data;
            cursor.moveToFirst();
            readLayoutFields();
            computePages();
            applyTotals();
        } catch (Exception ex) {
            ArbGlobal.addError("DB000", ex);
        }
    }

    /**
     * With true, the height shrinks by bandOffset; renderPage sizes its own bitmap with false.
     */
    public final int availableHeight(boolean includeOffset) {
        return includeOffset ? pageHeight - bandOffset : pageHeight;
    }
}
