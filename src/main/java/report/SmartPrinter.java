/*
 * Loads a report layout file into a fixed array of 1000 CellStyle slots and lays it out for
 * printing or on-screen preview. The constructor turns a scale index into a scale, margin and
 * paper mode, picks a language- and paper-specific file name, and calls printFile once. Callers
 * may call printFile again with another rate to re-lay out the same slots. renderPages then draws
 * either one bitmap per page through PagedReport, or a single bitmap through SinglePageReport or
 * ContinuousReport. It nulls pages afterward, so each instance renders only once.
 */
package report;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.CountPair;
import acc.db.arbdatabase.ReportStorage;

import android.graphics.Bitmap;
import android.print.pdf.PrintedPdfDocument;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SmartPrinter {

    //region Variables
    public boolean isCompact = false;
    /**
     * Preallocated slots that ReportParser.loadFile fills in place; after renderPages this becomes
     * null.
     */
    public CellStyle[] pages = null;
    public FormatSettings[] headerRows = null;
    public FormatSettings[] footerRows = null;
    public String reportTitle = "";
    public String fileName;
    public boolean autoScale = true;
    public double scale = 1.0;
    public int margin = 0;
    public final ArbDbCursor cursor;
    /**
     * Rate of the last layout as recorded by callers; printFile itself never writes it, so it
     * stays 1 after the constructor's layout at scale.
     */
    public double rate = 1;
    //endregion

    //region Constructor
    /**
     * Loads the report file and lays it out.
     *
     * @param scaleIndex       -1 selects general (A4) paper; 0 to 13 pick a fixed scale
     * @param useGeneralPaper  forces general (A4) paper regardless of {@code scaleIndex}
     */
    public SmartPrinter(ArbDbCursor cursor, String fileName, boolean isCompact, int scaleIndex, int margin,
                        boolean useGeneralPaper) throws Exception {
        ArbGlobal.addMes("SmartPrint: " + fileName);
        this.cursor = cursor;
        this.fileName = fileName;
        this.isCompact = isCompact;
        this.pages = new CellStyle[1000];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new CellStyle();
        }
        // General paper overrides any index, so scaleIndex 5 with useGeneralPaper true behaves
        // exactly like -1.
        if (useGeneralPaper) {
            scaleIndex = -1;
        }
        autoScale = false;
        scale = 1.0;
        // Index 3 gives scale 1.7 with autoScale false. -1 gives autoScale true and scale 1.0,
        // unless AppOptions.generalScale is above 1.0. Any index outside -1..13 keeps scale 1.0
        // with autoScale false.
        switch (scaleIndex) {
            case -1:
                autoScale = true;
                if (AppOptions.generalScale > 1.0) {
                    scale = AppOptions.generalScale;
                }
                break;
            case 0: scale = 1.3; break;
            case 1: scale = 1.37; break;
            case 2: scale = 1.6; break;
            case 3: scale = 1.7; break;
            case 4: scale = 1.8; break;
            case 5: scale = 1.9; break;
            case 6: scale = 2.0; break;
            case 7: scale = 2.1; break;
            case 8: scale = 2.2; break;
            case 9: scale = 2.3; break;
            case 10: scale = 2.4; break;
            case 11: scale = 2.5; break;
            case 12: scale = 2.6; break;
            case 13: scale = 2.7; break;
            default: break;
        }
        // General-paper layouts always use a zero margin; the caller's margin applies only to
        // fixed scales.
        this.margin = autoScale ? 0 : margin;

        // Pick the report file variant for the selected language
        int language;
        if (isCompact) {
            language = AppOptions.compactLanguage;
        } else {
            language = AppOptions.reportLanguage;
            // Only the full-size report falls back to the app language when its language is -1;
            // the compact language is used as is.
            if (language == -1) {
                language = AppOptions.appLanguage;
            }
        }
        // Only language codes 1, 4 and 3 select a suffixed variant; every other code keeps the
        // base file name.
        if (language == 1) {
            this.fileName = ReportStorage.appendSuffix(this.fileName, "_ar");
        } else if (language == 4) {
            this.fileName = ReportStorage.appendSuffix(this.fileName, "_tr");
        } else if (language == 3) {
            this.fileName = ReportStorage.appendSuffix(this.fileName, "_de");
        }
        // Applied after any language suffix, so a general-paper report can carry both suffixes.
        if (autoScale) {
            this.fileName = ReportStorage.appendSuffix(this.fileName, "_a4");
        }
        ArbGlobal.addMes("FileReport: " + this.fileName);
        // Any layout failure propagates, so the constructor throws and no printer is created.
        printFile(scale);
    }
    //endregion

    //region Methods
    public static double fitScale(SmartPrinter printer, PrintedPdfDocument doc, CountPair paperSize) {
        // Page size divided by paper size on each axis, with writeCount as height and readCount as
        // width. For a 595x842 page on 500x700 paper, scaleX is 1.19 and scaleY about 1.203, so
        // the smaller 1.19 is returned.
        double scaleY = doc.getPageHeight() / (double) paperSize.writeCount;
        double scaleX = doc.getPageWidth() / (double) paperSize.readCount;
        double rate = scaleY > scaleX ? scaleX : scaleY;
        return rate <= 0 ? 1.0 : rate;
    }

    /**
     * Succeeds only when the file's versionCode is above 1 and its header shrinkMode matches the
     * paper mode; every other outcome ends in a thrown Exception.
     */
    public void printFile(double rate) throws Exception {
        ReportParser parser = new ReportParser();
        String file = fileName;
        CellStyle[] items = pages;
        boolean autoScale = this.autoScale;
        boolean success = false;
        try {
            parser.loadFile(file, items, false);

            if (parser.versionCode > 1) {
                int marginVal = margin;
                // Zero-hiding stays on only when the option is set and the layout uses a fixed
                // scale.
                boolean hideZero = AppOptions.isHideZero;
                if (hideZero && !autoScale) {
                } else {
                    hideZero = false;
                }
                // A header with shrinkMode 3 overrides the passed rate with mediumScale (or 1 when
                // that is not positive), and also drops the margin and zero-hiding.
                if (ReportParser.findHeaderItem(items).shrinkMode == 3) {
                    rate = AppOptions.mediumScale > 0 ? AppOptions.mediumScale : 1;
                    marginVal = 0;
                    hideZero = false;
                }
                ReportParser.layoutItems(items, rate, marginVal, hideZero);

                // Files at version 2 get their number fields upgraded after layout; newer versions
                // skip this.
                if (parser.versionCode <= 2) {
                    ReportParser.upgradeNumberFields(file, items);
                }

                // General-paper layouts need shrinkMode 1 and fixed-scale layouts need any other
                // mode; a mismatch shows a message and leaves success false.
                if (autoScale && ReportParser.findHeaderItem(items).shrinkMode != 1) {
                    AppDatabase.showMessage(AppDatabase.getText(R.string.mes_print_file_compatible_printer) +
                            "\n" + AppDatabase.getText(R.string.printer_general) + "\n" +
                            AppDatabase.getText(R.string.file_thermal_paper));
                } else if (!autoScale && ReportParser.findHeaderItem(items).shrinkMode == 1) {
                    AppDatabase.showMessage(AppDatabase.getText(R.string.mes_print_file_compatible_printer) +
                            "\n" + AppDatabase.getText(R.string.thermal_printer) + "\n" +
                            AppDatabase.getText(R.string.file_general_paper));
                } else {
                    success = true;
                }
            }
        } catch (Exception e) {
            // The error is logged and shown here, then the success check below rethrows it as the
            // generic print-file exception.
            ArbGlobal.addError("DB462", e);
            AppDatabase.showError(R.string.mes_there_error_print_file);
        }
        if (!success) {
            throw new Exception(AppDatabase.getText(R.string.meg_print_file_error));
        }
    }

    /**
     * autoScale selects paged output. Otherwise the first cell with numberFormat 2 acts as the
     * header, and its shrinkMode 3 selects one single-page bitmap instead of one continuous
     * bitmap.
     */
    public Bitmap[] renderPages() {
        try {
            if (autoScale) {
                return renderPdfPages();
            } else {
                CellStyle header = null;
                for (CellStyle cs : pages) {
                    if (cs.numberFormat == 2) { header = cs; break; }
                }
                boolean singlePage = header.shrinkMode == 3;
                if (singlePage) {
                    return new Bitmap[]{ renderSinglePageBitmap() };
                } else {
                    return new Bitmap[]{ renderFullBitmap() };
                }
            }
        } finally {
            // Runs even when rendering throws, releasing every slot so the layout data can be
            // collected.
            if (pages != null) for (int i = 0; i < pages.length; i++) pages[i] = null;
            pages = null;
        }
    }

    /**
     * Renders up to {@link AppOptions#maxRows} pages using {@link PagedReport},
     * one bitmap per page.
     */
    public Bitmap[] renderPdfPages() {
        try {
            PagedReport pagedReport = new PagedReport();
            pagedReport.subtotalFields = headerRows;
            pagedReport.totalFields = footerRows;
            pagedReport.title = reportTitle;
            pagedReport.currencyField = "CurrencyCode";
            pagedReport.compact = isCompact;

            pagedReport.prepareLayout(pages, cursor);

            // The array is capped at 1000 entries and the loop also stops at maxRows. With 1200
            // pages and maxRows 50, the array has 1000 entries, the first 50 hold bitmaps, the
            // rest stay null and the message below is shown.
            int limit = 1000;
            int pageCount = pagedReport.pageCount;
            int renderPageCount = pageCount > limit ? limit : pageCount;
            Bitmap[] result = new Bitmap[renderPageCount];

            while (pagedReport.currentPage < pagedReport.pageCount
                    && pagedReport.currentPage < AppOptions.maxRows) {
                ++pagedReport.currentPage;
                // No canvas is passed, and the returned bitmap is stored at index currentPage - 1
                // because pages are counted from 1.
                result[pagedReport.currentPage - 1] =
                        pagedReport.renderPage(pagedReport.currentPage, null);
            }

            int totalPages = pagedReport.pageCount;
            if (totalPages > AppOptions.maxRows) {
                String mes = AppDatabase.getText(R.string.mes_possible_view_more_than)
                        + " " + AppOptions.maxRows
                        + AppDatabase.getText(R.string.page);
                mes += "\n" + AppDatabase.getText(R.string.mes_full_report_exported_pdf);
                AppDatabase.showMessage(mes);
            }

            return result;
        } catch (Exception e) {
            ArbGlobal.addError("DB469", e);
            return null;
        }
    }

    public Bitmap renderSinglePageBitmap() {
        try {
            SinglePageReport singlePageReport = new SinglePageReport();
            singlePageReport.subtotalFields = headerRows;
            singlePageReport.totalFields = footerRows;
            singlePageReport.title = reportTitle;
            singlePageReport.currencyField = "CurrencyCode";
            singlePageReport.compact = isCompact;
            // The whole report is drawn into one bitmap from the laid-out slots and the cursor.
            return singlePageReport.renderSinglePage(pages, cursor);
        } catch (Exception e) {
            ArbGlobal.addError("DB469", e);
            return null;
        }
    }

    /**
     * Renders the full report as a single continuous bitmap.
     */
    public Bitmap renderFullBitmap() {
        try {
            ContinuousReport continuousReport = new ContinuousReport();
            continuousReport.subtotalFields = headerRows;
            continuousReport.totalFields = footerRows;
            continuousReport.title = reportTitle;
            continuousReport.currencyField = "CurrencyCode";
            continuousReport.compact = isCompact;
            // The third argument is passed as null, and the result is the whole report as one
            // continuous bitmap.
            return continuousReport.renderContinuous(pages, cursor, null);
        } catch (Exception e) {
            ArbGlobal.addError("DB469", e);
            return null;
        }
    }
    //endregion
}
