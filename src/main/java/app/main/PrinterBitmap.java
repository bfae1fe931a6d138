/*
 * Wraps a ReceiptBitmapLoader built from the bill guid, page size and logo flag, and renders
 * through it after copying the print settings held by the BillPrinter base.
 */
package app.main;

/**
 * The second print of a new POS bill (the items once more for the kitchen or bar printer): the
 * bill's receipt as ReceiptBitmapLoader renders it.
 */
public final class PrinterBitmap extends BillPrinter {
    public final ReceiptBitmapLoader receipt;

    public PrinterBitmap(String posGuid, int width, int height, boolean showLogo) {
        receipt = new ReceiptBitmapLoader(posGuid, width, height, showLogo);
    }

    @Override
    public android.graphics.Bitmap[] renderPages(report.ExportMode exportMode) {
        // These are copied on every render, not in the constructor, so values set on this printer
        // after it is built still reach the loader.
        receipt.context = context;
        receipt.jobName = jobName;
        receipt.pdfOverwrite = pdfOverwrite;
        return receipt.renderPages(exportMode);
    }
}
