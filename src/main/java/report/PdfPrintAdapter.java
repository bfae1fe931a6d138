package report;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.CountPair;

import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Connects the report renderer to the Android print framework. Every page is always written,
 * whatever range is requested.
 */
public final class PdfPrintAdapter extends PrintDocumentAdapter {

    //region param
    public final SmartPrinter printer;
    public final String jobName;
    public final PagedReport renderer;
    public final ArbBaseActivity context;
    public final CountPair paperSize;
    public final ArbDbCursor cursor;
    public PrintAttributes attributes;
    //endregion

    //region Constructor and Render Methods
    /**
     * Constructs the PDF print adapter.
     *
     * @param printer        Print engine used to parse the report file
     * @param jobName        Name assigned to the print job
     * @param renderer       Paged report renderer for drawing each page
     * @param context        Activity context used to create the PdfDocument
     * @param paperSize      Physical paper dimensions used to calculate page fit scaling
     * @param cursor         Database cursor providing report data; closed when the print job finishes
     */
    public PdfPrintAdapter(SmartPrinter printer, String jobName, PagedReport renderer,
                           ArbBaseActivity context, CountPair paperSize, ArbDbCursor cursor) {
        super();
        this.printer   = printer;
        this.jobName   = jobName;
        this.renderer  = renderer;
        this.context   = context;
        this.paperSize = paperSize;
        this.cursor    = cursor;
    }

    /**
     * Called by the Android print framework when the user changes settings such as paper size or
     * orientation. Stores the new attributes and signals whether the layout must be rebuilt.
     *
     * @param oldAttributes      Previous print attributes
     * @param newAttributes      Updated print attributes from the user
     * @param cancellationSignal Signal for cancelling the layout operation
     * @param callback           Callback to notify the framework of the layout result
     * @param metadata           Optional bundle for extra metadata (unused)
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle metadata) {
        // Kept for onWrite, which builds its PrintedPdfDocument from these attributes, so onLayout
        // must run before onWrite.
        attributes = newAttributes;
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(renderer.pageCount)
                .build();
        // The layout counts as changed only when the attributes differ. The page count is whatever
        // the renderer last laid out.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    /**
     * Renders every report page into a PrintedPdfDocument and writes the result to {@code destination}.
     * The database cursor stays open for later writes and is closed in {@link #onFinish()}.
     *
     * @param pages              Page content settings (unused; kept for interface compliance)
     * @param destination        File descriptor to write the PDF output into
     * @param cancellationSignal Signal used to cancel mid-write (not checked here)
     * @param callback           Callback to notify the framework of success or failure
     */
    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        ArbDbCursor cursorRef = cursor;
        SmartPrinter printerRef = printer;
        PagedReport rendererRef = renderer;

        ArbGlobal.addMes("onWrite: Start");
        PrintedPdfDocument doc = new PrintedPdfDocument(context, attributes);
        try {
            // Reset so each write starts from the first page. The loop increments before use, so
            // pages are numbered 1 to pageCount.
            rendererRef.currentPage = 0;
            try {
                // The report is laid out again only when the fitted rate differs from the one last
                // used, so repeated writes at the same page size skip reparsing.
                double rate = SmartPrinter.fitScale(printerRef, doc, paperSize);
                if (printerRef.rate != rate) {
                    ArbGlobal.addMes("RateGeneral: " + rate);
                    printerRef.printFile(rate);
                    rendererRef.prepareLayout(printerRef.pages, cursorRef);
                    // Recorded only after both printFile and prepareLayout succeed. If either
                    // throws, the old rate stays and the next write tries again.
                    printerRef.rate = rate;
                }

                while (rendererRef.currentPage < rendererRef.pageCount) {
                    rendererRef.currentPage += 1;
                    ArbGlobal.addMes("printGeneral IndexPage: " + rendererRef.currentPage);
                    PdfDocument.Page pdfPage = doc.startPage(rendererRef.currentPage);
                    rendererRef.renderPage(rendererRef.currentPage, new CellRenderer(pdfPage.getCanvas()));
                    doc.finishPage(pdfPage);
                }
            } catch (Exception ex) {
                // Failures while laying out or drawing are logged and reported as a failed write.
                ArbGlobal.addMes("Error: " + ex.getMessage());
                callback.onWriteFailed(ex.getMessage());
                return;
            }

            try {
                doc.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                // Reports ALL_PAGES because the requested ranges are never applied.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException ex) {
                callback.onWriteFailed(null);
            }
        } finally {
            // Runs on every path. The document and the destination are closed after a single
            // write.
            doc.close();
            if (destination != null) {
                try { destination.close(); } catch (IOException ignored) {}
            }
        }
    }

    @Override
    public void onFinish() {
        try {
            ArbGlobal.addMes("onWrite: Close");
            // Errors from closing are swallowed so they never escape onFinish.
            if (cursor != null) cursor.close();
        } catch (Exception ignored) {}
    }
    //endregion

}
