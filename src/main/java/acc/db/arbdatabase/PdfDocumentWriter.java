/*
 * Writes report pages into an Android PdfDocument backed by a file in the internal report folder,
 * then hands that file to ReportStorage for sharing. The constructor opens the output stream and
 * the document. Each addPage or addTablePage call adds one page, numbered by pageCount, and draws
 * a report onto its canvas. finish writes and closes both document and stream and then shares the
 * file, so pages must be added before it.
 */
package acc.db.arbdatabase;

import android.graphics.pdf.PdfDocument;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import report.CellRenderer;
import report.CellStyle;
import report.ContinuousReport;
import report.PagedReport;

public final class PdfDocumentWriter {

    public ArbBaseActivity activity;
    public PdfDocument document;
    public FileOutputStream stream;
    public File file;
    public boolean showAfterSave = false;
    public int pageCount = 0;

    /**
     * An empty title falls back to the localised preview text before correctFileTitle runs.
     * sub_folder is joined directly, so it needs a trailing separator; for example, "sales/"
     * yields sales/documents/<title>.pdf. Any failure is logged as DB220 and leaves later fields
     * null, so later calls fail and log too.
     */
    public PdfDocumentWriter(ArbBaseActivity activity, String sub_folder, String title,
                      boolean post_action) {

        try {
            showAfterSave = post_action;
            String displayTitle = (title.equals("")) ? AppDatabase.getLang(R.string.preview) : title;
            displayTitle = ArbFile.correctFileTitle(displayTitle);
            this.activity = activity;
            File baseFolder = ReportStorage.getInternalDir();
            String documentFolder = sub_folder + "documents" + File.separator;
            file = new File(baseFolder, documentFolder + displayTitle + ".pdf");
            stream = new FileOutputStream(file);
            document = new PdfDocument();
        } catch (Exception e) {
            ArbGlobal.addError("DB220", e);
        }
    }

    /**
     * Page size comes from pageWidth and availableHeight(false), and the report's currentPage
     * picks what is rendered. pageCount numbers PDF pages independently of currentPage.
     */
    public final void addPage(PagedReport doc) {

        PdfDocument.PageInfo pageInfo;
        try {
            int width = doc.pageWidth;
            int height = doc.availableHeight(false);
            pageCount++;
            pageInfo = new PdfDocument.PageInfo.Builder(width, height, pageCount).create();
        } catch (Exception e) {
            ArbGlobal.addError("DB221", e);
            return;
        }
        PdfDocument.Page page = null;
        try {
            page = document.startPage(pageInfo);
            CellRenderer cellRenderer = new CellRenderer(page.getCanvas());
            int index = doc.currentPage;
            doc.renderPage(index, cellRenderer);
        } catch (Exception e) {
            ArbGlobal.addError("DB221", e);
        } finally {
            // Finishing in the finally block closes a started page even when rendering throws,
            // since PdfDocument cannot start another page or write while one is open.
            if (page != null) {
                document.finishPage(page);
            }
        }
    }

    /**
     * computeHeight runs first because pageHeight is read only after it. The whole cursor is then
     * drawn onto that single page.
     */
    public final void addTablePage(ContinuousReport doc, CellStyle[] columnStyles, ArbDbCursor cursor) {
        PdfDocument.PageInfo pageInfo;
        try {
            doc.computeHeight(columnStyles, cursor);
            int width = doc.pageWidth;
            int height = doc.pageHeight;
            pageCount++;
            pageInfo = new PdfDocument.PageInfo.Builder(width, height, pageCount).create();
        } catch (Exception e) {
            ArbGlobal.addError("DB221", e);
            return;
        }
        PdfDocument.Page page = null;
        try {
            page = document.startPage(pageInfo);
            CellRenderer cellRenderer = new CellRenderer(page.getCanvas());
            doc.renderContinuous(columnStyles, cursor, cellRenderer);
        } catch (Exception e) {
            ArbGlobal.addError("DB221", e);
        } finally {
            if (page != null) {
                document.finishPage(page);
            }
        }
    }

    /**
     * Write errors are logged as DB222, and sharing is still attempted in its own try with
     * showAfterSave passed through.
     */
    public final void finish() {
        OutputStream out = stream;
        try {
            document.writeTo(out);
            document.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            ArbGlobal.addError("DB222", e);
        }
        try {
            ReportStorage.shareFileWithApp(activity, file, "pdf", showAfterSave);
        } catch (Exception e) {
            ArbGlobal.addError("DB222", e);
        }
    }
}
