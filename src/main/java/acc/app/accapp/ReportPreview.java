/*
 * Shows a report preview built from query text and column settings that a report screen hands
 * over, and exports it to PDF, Excel or CSV or opens a print preview. onCreate reads the intent
 * extras and copies the static column definitions, which storeRows must have filled beforehand. It
 * then wires the toolbar icons and starts a background load thread. Totals arrive through
 * setTotal, which keeps them in the totals array, and every export later copies the non-empty
 * totals into its column headings. Each export follows the same path: a demo-limit check, a
 * progress dialog, then a worker thread that builds a renderer or exporter from the shared fields
 * and the adapter.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.CsvExporter;
import app.main.PreviewWindow;
import app.main.ReportLoadThread;
import app.main.ReportPreviewAdapter;
import app.main.ReportRenderer;
import app.main.XlsExporter;

import app.main.AppContext;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ConfigValues;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ReportStorage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

import com.taldavik.delivery.R;

import report.ExportMode;

import java.util.ArrayList;

public class ReportPreview extends ArbBaseActivity {
    public ArbDBEditText searchEdit;
    public ListView listView;
    public ReportPreviewAdapter adapter;
    public String sql;
    /**
     * Per-instance copy of reportRows, taken in copyRows during onCreate, so the static array can
     * be replaced without changing this preview's columns.
     */
    public ConfigValues[] rowsCopy;
    public boolean showPrices = true;

    public boolean latinName = false;
    public String reportType = "";
    public String dateFrom = "";
    public String dateTo = "";
    public String currency = "";
    public String searchText = "";
    /**
     * Fifteen total slots. onCreate sets them all to "" and setTotal fills them; the exports skip
     * slots that are still empty.
     */
    public String[] totals;
    /**
     * Static and shared by every preview. storeRows must fill it before the activity starts,
     * because copyRows reads it without a null check.
     */
    public static ConfigValues[] reportRows;
    public String costReport = "";
    public String filterName = "";
    public String sql2 = "";
    /**
     * Static translator, built lazily by getLocalizedString on the first Latin-name call and
     * reused by all later instances.
     */
    public static ArbLang lang;

    /**
     * Tracks whether the search box or the title bar is showing; SearchToggleListener flips it on
     * each tap.
     */
    public boolean searchVisible = false;
    public boolean rtlLayout = false;

    /**
     * Entry point for the PDF icon; share is false on a click and true on a long click.
     */
    public final void exportPdf(boolean share) {
        if (AppSettings.checkPrintDemoLimit(this) == false) {
            return;
        }

        try {
            // The dialog is shown on the UI thread before the worker starts. The finally block
            // cancels it even when the export throws, so it never stays open.
            final Dialog dialog = ProgressDialog.show(ReportPreview.this, "", getLang(R.string.report_please_wait), true);

            new Thread() {
                @Override
                public void run() {
                    try {
                        exportPdfFile(ReportPreview.this, share);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc454", e);
                    } finally {
                        dialog.cancel();
                    }
                }
            }.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }

    /**
     * Runs on the worker thread. Nothing is written when warnIfNoWriteAccess returns false.
     */
    public static void exportPdfFile(final ReportPreview preview, boolean share) {
        if (ReportStorage.warnIfNoWriteAccess(preview, preview.getLang(R.string.export_failed), true) == false)
            return;
        // The export writes into the files folder under the program's folder.
        ReportStorage.createDefaultFolders();

        try {
            ReportRenderer renderer = preview.createPdfReport();

            if (renderer != null) {
                String key = renderer.getKey();
                renderer.context = preview;
                renderer.jobName = key;
                // The share flag reaches the renderer here, whereas the Excel and CSV exporters
                // take it in their constructors.
                renderer.pdfOverwrite = share;
                renderer.renderPages(ExportMode.PDF);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
        }
    }

    /**
     * Builds a renderer from the stored printer definition and this preview's filter fields. Any
     * exception is logged and null is returned, so both exportPdfFile and the print listener check
     * for null before using the result.
     */
    public final ReportRenderer createPdfReport() {
        try {
            AppStateHolder.LoadParams params = AppStateHolder.loadParams(AppSettings.printerReportsDef);

            ReportRenderer renderer = new ReportRenderer(params.width, params.height, latinName);

            renderer.reportType = getLang(reportType);
            renderer.dateFrom = dateFrom;
            renderer.dateTo = dateTo;
            renderer.currencyName = currency;
            renderer.costCenterName = costReport;
            renderer.searchText = searchText;
            renderer.filterName = filterName;

            renderer.reportData = adapter;
            // Only non-empty totals are copied, packed to the front: if slots 0 and 3 hold values,
            // columnTitles[0] and [1] receive them and totalColumnCount ends at 2.
            for (int index = 0; index < totals.length; index++) {
                if (totals[index].equals("") == false) {
                    renderer.columnTitles[renderer.totalColumnCount] = totals[index];
                    renderer.totalColumnCount++;
                }
            }

            return renderer;
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
        }

        return null;
    }

    /**
     * Same flow as exportPdf, but the worker calls exportExcelFile.
     */
    public final void exportExcel(boolean share) {
        if (AppSettings.checkPrintDemoLimit(this) == false) {
            return;
        }

        try {
            final Dialog dialog = ProgressDialog.show(ReportPreview.this, "", getLang(R.string.report_please_wait), true);

            new Thread() {
                @Override
                public void run() {
                    try {
                        exportExcelFile(ReportPreview.this, share);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc454", e);
                    } finally {
                        dialog.cancel();
                    }
                }
            }.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }

    /**
     * Runs on the worker thread. It fills an XlsExporter from the preview's fields and adapter,
     * then writes the rows.
     */
    public static void exportExcelFile(ReportPreview preview, boolean share) {
        if (ReportStorage.warnIfNoWriteAccess(preview, preview.getLang(R.string.export_failed), true) == false)
            return;
        // The export writes into the files folder under the program's folder.
        ReportStorage.createDefaultFolders();

        try {
            XlsExporter exporter = new XlsExporter(preview.getLang(preview.reportType), share);

            exporter.sheetTitle = preview.reportType;
            exporter.company = preview.dateFrom;
            exporter.companyTitle = preview.dateTo;
            exporter.currency = preview.currency;
            exporter.costCenter = preview.costReport;
            exporter.note = preview.searchText;

            exporter.data = preview.adapter;
            // Same packing of non-empty totals as in createPdfReport: headers fill from index 0
            // and headerCount gives how many were used.
            for (int index = 0; index < preview.totals.length; index++) {
                if (preview.totals[index].equals("") == false) {
                    exporter.headers[exporter.headerCount] = preview.totals[index];
                    exporter.headerCount++;
                }
            }

            exporter.writeRows();
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
        }
    }

    /**
     * Same flow as exportPdf, but the worker calls exportCsvFile.
     */
    public final void exportCsv(boolean share) {
        if (AppSettings.checkPrintDemoLimit(this) == false) {
            return;
        }

        try {
            final Dialog dialog = ProgressDialog.show(ReportPreview.this, "", getLang(R.string.report_please_wait), true);

            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1L);
                        exportCsvFile(ReportPreview.this, share);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc454", e);
                    } finally {
                        dialog.cancel();
                    }
                }
            }.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }

    /**
     * Runs on the worker thread. It fills a CsvExporter from the preview's fields and adapter,
     * then writes the data.
     */
    public static void exportCsvFile(final ReportPreview preview, boolean share) {
        if (ReportStorage.warnIfNoWriteAccess(preview, preview.getLang(R.string.export_failed), true) == false)
            return;
        // The export writes into the files folder under the program's folder.
        ReportStorage.createDefaultFolders();

        try {
            CsvExporter exporter = new CsvExporter(preview.getLang(preview.reportType), share);

            exporter.fileTitle = preview.reportType;
            exporter.title = preview.dateFrom;
            exporter.subtitle = preview.dateTo;
            exporter.currency = preview.currency;
            exporter.costCenter = preview.costReport;
            exporter.note = preview.searchText;

            exporter.table = preview.adapter;
            // Non-empty totals are packed into columnNames from index 0, with columnCount holding
            // the number copied.
            for (int index = 0; index < preview.totals.length; index++) {
                if (preview.totals[index].equals("") == false) {
                    exporter.columnNames[exporter.columnCount] = preview.totals[index];
                    exporter.columnCount++;
                }
            }

            exporter.writeData();
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.rtlLayout = AppSettings.usesStoredProcs();

            // Must be created before the load thread starts, because setTotal writes into it by
            // index and each export loops over its full length.
            totals = new String[15];
            for (int index = 0; index < totals.length; index++) {
                totals[index] = "";
            }

            // Reads the static reportRows; if storeRows was never called, the exception is caught
            // below and logged, and the remaining setup, including setContentView, is skipped.
            copyRows();

            reportType = getExtrasStr("typeReport");
            dateFrom = getExtrasStr("dateFrom");
            dateTo = getExtrasStr("dateTo");
            currency = getExtrasStr("currencyReport");
            searchText = getExtrasStr("searchReport");

            latinName = getExtrasBool("isLatinName");
            showPrices = BillingUtils.canView("preview_prices_report");
            ArbGlobal.addMes("isLatinName: " + Boolean.toString(latinName));

            // Kept in its own try so that a failure reading these two extras does not abort
            // onCreate. Null values become "" so later string use does not fail.
            try {
                costReport = getExtrasStr("costReport");
                filterName = getExtrasStr("filterNameReport");

                if (filterName == null) filterName = "";
                if (costReport == null) costReport = "";
            } catch (Exception e) {
            }

            sql = getExtrasStr("sql");

            // Read in its own try so that a failure here does not stop the layout setup.
            try {
                this.sql2 = getExtrasStr("sql2");
            } catch (Exception e) {
            }

            setContentView(R.layout.report_preview);

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            // With reportType "X" and searchText "Y", the title reads "X / Y"; with an empty
            // search it reads just "X".
            if (searchText.equals("")) {
                textTitle.setText(reportType);
            } else {
                textTitle.setText(reportType + " / " + searchText);
            }

            textTitle.setOnClickListener(new ProcessorClickListener());
            textTitle.setOnLongClickListener(new ProcessorLongClickListener());

            setLayoutColorAndLang();

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new BackClickListener());

            ImageView imageCur = (ImageView) findViewById(R.id.imagePrint);
            imageCur.setOnClickListener(new PrintClickListener());

            ImageView imageExcel = (ImageView) findViewById(R.id.imageExcel);
            imageExcel.setOnClickListener(new ExcelClickListener());
            imageExcel.setOnLongClickListener(new ExcelLongClickListener());

            ImageView imagePDF = (ImageView) findViewById(R.id.imagePDF);
            imagePDF.setOnClickListener(new PdfClickListener());
            imagePDF.setOnLongClickListener(new PdfLongClickListener());

            ImageView imageCSV = (ImageView) findViewById(R.id.imageCSV);
            imageCSV.setOnClickListener(new CsvClickListener());
            imageCSV.setOnLongClickListener(new CsvLongClickListener());

            searchEdit = (ArbDBEditText) findViewById(R.id.editSearch);

            ImageView imageSearch = (ImageView) findViewById(R.id.imageSearch);
            imageSearch.setOnClickListener(new SearchToggleListener());

            // Every edit reruns applySearch, so the list follows the typed text.
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    applySearch(ReportPreview.this);
                }
            });

            // Loads the report rows in the background while the progress dialog is shown
            ReportLoadThread thread = new ReportLoadThread(this, ProgressDialog.show(ReportPreview.this, "", getLang(R.string.report_please_wait), true));
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc303", e);
        }
    }

    public void onTitleSet(String title) {
    }

    // Keeps a copy of the column definitions for the next preview
    public static void storeRows(ArrayList<ConfigValues> values) {
        // Creates fresh ConfigValues objects and copies five fields into them, so replacing a
        // field on the source objects later leaves the stored ones unchanged. An empty list yields
        // an empty array.
        reportRows = new ConfigValues[values.size()];
        for (int index = 0; index < reportRows.length; index++) {
            reportRows[index] = new ConfigValues();
            reportRows[index].ratio = values.get(index).ratio;
            reportRows[index].count = values.get(index).count;
            reportRows[index].label = values.get(index).label;
            reportRows[index].precision = values.get(index).precision;
            reportRows[index].enabled = values.get(index).enabled;
        }
    }

    /**
     * Second copy into instance objects. It throws if reportRows is null, and its length follows
     * whatever storeRows last stored.
     */
    public final void copyRows() {
        rowsCopy = new ConfigValues[reportRows.length];
        for (int index = 0; index < rowsCopy.length; index++) {
            rowsCopy[index] = new ConfigValues();
            rowsCopy[index].ratio = reportRows[index].ratio;
            rowsCopy[index].count = reportRows[index].count;
            rowsCopy[index].label = reportRows[index].label;
            rowsCopy[index].precision = reportRows[index].precision;
            rowsCopy[index].enabled = reportRows[index].enabled;
        }
    }

    /**
     * Static so the text watcher and the toggle listener can share it. An empty box returns before
     * touching the adapter, so the adapter keeps its last search. Failures, such as a null adapter
     * before loading finishes, are logged.
     */
    public static void applySearch(ReportPreview preview) {
        try {
            String text = preview.searchEdit.getText().toString();
            if (text.equals("")) return;
            preview.adapter.search(text);
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
    }

    /**
     * Callable from any thread, because all view work is posted to the UI thread. The value is
     * also kept for the exports.
     */
    public final void setTotal(final int index, final String value) {
        final ReportPreview preview = this;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int layTotalID;
                    int textTotalID;

                    // Total views are named with two-digit indexes
                    if (index < 10) {
                        // The view names are padded to two digits: index 3 looks up
                        // "layoutTotal03" and "textTotal03", while index 12 uses "layoutTotal12".
                        layTotalID = ArbFile.getLayoutID(preview, "layoutTotal0" + Integer.toString(index));
                        textTotalID = ArbFile.getLayoutID(preview, "textTotal0" + Integer.toString(index));
                    } else {
                        layTotalID = ArbFile.getLayoutID(preview, "layoutTotal" + Integer.toString(index));
                        textTotalID = ArbFile.getLayoutID(preview, "textTotal" + Integer.toString(index));
                    }

                    // Stored before the views are touched, so an export still sees the value if
                    // the view lookup fails. An index outside 0 to 14 throws here and is logged.
                    preview.totals[index] = value;

                    LinearLayout linearResult = (LinearLayout) preview.findViewById(layTotalID);
                    TextView textBalance = (TextView) preview.findViewById(textTotalID);

                    textBalance.setText(value);
                    linearResult.setVisibility(View.VISIBLE);
                    // The container row is revealed once any single total is set.
                    preview.findViewById(R.id.linearTotalMain).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc310", e);
                }
            }
        });
    }

    /**
     * Without Latin names the text comes from the database string table. With Latin names the
     * resource string is passed through the shared translator and then through convertText.
     */
    public final String getLocalizedString(int id) {
        if (this.latinName == false) {
            return AppDatabase.getStringById(id);
        }

        String text = getString(id);
        // The translator is built once for the process. Later calls reuse it even if priceMode
        // changes.
        if (lang == null) {
            AppContext context = AppDatabase.appContext;
            int pricingID = AppSettings.priceMode;

            try {
                // lang is assigned before load, so a load that throws still leaves it set, and it
                // is not rebuilt on later calls.
                lang = new ArbLang(context);
                int langEN = ArbFile.getRawID(context, "lang_en");
                int langAR = ArbFile.getRawID(context, "lang_ar");
                int langNum = ArbInfo.getFileLang(context, pricingID);

                // priceMode 2 or above selects EngToLat, 1 selects EngToArb, and anything lower
                // loads with no conversion.
                if (pricingID >= 2) {
                    lang.load(langEN, langAR, langNum, ArbLang.TConvertType.EngToLat);
                } else {
                    if (pricingID == 1) {
                        lang.load(langEN, langAR, langNum, ArbLang.TConvertType.EngToArb);
                    } else {
                        lang.load(langEN, langAR, langNum, ArbLang.TConvertType.None);
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB067", e);
            }
        }

        // If the translator could not be created, the plain resource string is returned.
        if (lang != null) {
            text = lang.getLang(text);
            text = AppDatabase.convertText(text);
        }

        return text;
    }

    public ArbDbSQL getDbSql()
    {
        return AppDatabase.getSqlDatabase();
    }

    public void setAdapter(ReportPreviewAdapter adapter)
    {
    }

    // Listeners >>
    public final class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Builds the renderer on a worker thread, then opens the print preview window on the UI
     * thread.
     */
    public final class PrintClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Create async dialog
            try {
                final Dialog dialog = ProgressDialog.show(ReportPreview.this, "", getLang(R.string.report_please_wait), true);

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final ReportPreview preview = getPreview();
                            // createPdfReport runs off the UI thread; a null result skips the
                            // window entirely.
                            final ReportRenderer renderer = preview.createPdfReport();

                            if (renderer != null) {
                                // The window creates views, so it is posted to the UI thread. The
                                // finally below may cancel the dialog before this runnable runs.
                                preview.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            PreviewLabels labels = new PreviewLabels(0);
                                            labels.label = getPreview().reportType;
                                            labels.value = getPreview().searchText;

                                            new PreviewWindow(getPreview(), AppSettings.printerReportsDef, renderer, labels, false);
                                        } catch (Exception e) {
                                            ArbGlobal.addError("Acc454", e);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc454", e);
                        } finally {
                            dialog.cancel();
                        }
                    }
                }.start();
            } catch (Exception e) {
                ArbGlobal.addError("Acc454", e);
            }
        }

        /**
         * Returns the outer activity so the nested anonymous classes can reach it by a short call.
         */
        final ReportPreview getPreview() {
            return ReportPreview.this;
        }
    }

    public final class ExcelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            exportExcel(false);
        }
    }

    /**
     * A long click exports with share set to true. Returning true consumes the event, so the
     * short-click listener does not also fire.
     */
    public final class ExcelLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            exportExcel(true);
            return true;
        }
    }

    public final class PdfClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            exportPdf(false);
        }
    }

    public final class PdfLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            exportPdf(true);
            return true;
        }
    }

    public final class CsvClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            exportCsv(false);
        }
    }

    public final class CsvLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            exportCsv(true);
            return true;
        }
    }

    /**
     * Switches between the title bar and the search box.
     */
    public final class SearchToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ReportPreview preview = ReportPreview.this;

            try {
                if (preview.searchVisible) {
                    preview.searchVisible = false;

                    preview.findViewById(R.id.include_title_main).setVisibility(View.VISIBLE);
                    preview.searchEdit.setVisibility(View.GONE);

                    // Closing the box reruns the search with whatever text is left.
                    applySearch(preview);
                } else {
                    preview.searchVisible = true;

                    preview.findViewById(R.id.include_title_main).setVisibility(View.GONE);
                    preview.searchEdit.setVisibility(View.VISIBLE);

                    // Clearing the text fires the watcher, whose applySearch call returns early on
                    // the empty string.
                    preview.searchEdit.setText("");
                    preview.searchEdit.requestFocus();

                    InputMethodManager imm = (InputMethodManager) preview.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Toggles the soft keyboard and then forces it open for the search box,
                        // which just took focus.
                        imm.toggleSoftInput(0, 0);
                        imm.showSoftInput(preview.searchEdit, InputMethodManager.SHOW_FORCED);
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc351", e);
            }
        }
    }
    // <<
}
