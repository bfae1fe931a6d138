/*
 * Shows a chart of per-day totals for up to five series (sales, box, bank, expenses and revenue
 * accounts) over a date range with an optional cost filter. onCreate binds the views, hides and
 * unchecks the series that the account mode or the account settings rule out, calls reloadGraph
 * once, and only then attaches the checkbox listeners. reloadGraph copies every filter on the UI
 * thread, shows a progress dialog and starts a ReportLoaderThread. That thread fills the
 * SummaryChart held in graphRenderer and hands the totals to a ReportUiUpdater, which displays
 * them. onDestroy frees the chart's bitmap.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.EndHistoryTask;
import app.main.SummaryChart;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbimagezoom.ArbImageZoom;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

import com.taldavik.delivery.R;

public class GraphReport extends ArbBaseActivity {

    /**
     * Total labels, one per series; ReportUiUpdater rewrites each of them after every load.
     */
    public TextView posBalanceText;
    public TextView boxBalanceText;
    public TextView bankBalanceText;
    public TextView expensesBalanceText;
    public TextView revenueBalanceText;

    /**
     * Series toggles; reloadGraph reads them and the loader queries only the checked series, so an
     * unchecked series reports a total of 0.
     */
    public CheckBox posCheckBox;
    public CheckBox boxCheckBox;
    public CheckBox bankCheckBox;
    public CheckBox expensesCheckBox;
    public CheckBox revenueCheckBox;

    /**
     * Cost filter; when its getReportGUID value is not the all-zero GUID, the account series keep
     * only items of that cost or of its direct child costs.
     */
    public CostEdit costEdit;
    /**
     * Date range; reloadGraph reads the start with getDate and the end with getDateEnd.
     */
    public CalendarEdit fromDateEdit;
    public CalendarEdit toDateEdit;

    public ImageView graphImage;
    /**
     * Chart model shared across threads: the loader clears and fills it, ReportUiUpdater draws it,
     * and both reach it through getRenderer.
     */
    public SummaryChart graphRenderer;

    /**
     * Key under which SettingsActivity transfers and applies this report's layout settings, both
     * here and on every reload.
     */
    public String reportKey;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            reportKey = "report_graph";
            setContentView(R.layout.graph_report);
            setLayoutColorAndLang();
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());
            ((ImageView) findViewById(R.id.imageRefresh)).setOnClickListener(new RefreshClickListener());

            posBalanceText = (TextView) findViewById(R.id.textBalancePOS);
            boxBalanceText = (TextView) findViewById(R.id.textBalanceBox);
            bankBalanceText = (TextView) findViewById(R.id.textBalanceBank);
            expensesBalanceText = (TextView) findViewById(R.id.textBalanceExpenses);
            revenueBalanceText = (TextView) findViewById(R.id.textBalanceRevenue);

            posCheckBox = (CheckBox) findViewById(R.id.checkBalancePOS);
            boxCheckBox = (CheckBox) findViewById(R.id.checkBalanceBox);
            bankCheckBox = (CheckBox) findViewById(R.id.checkBalanceBank);
            expensesCheckBox = (CheckBox) findViewById(R.id.checkBalanceExpenses);
            revenueCheckBox = (CheckBox) findViewById(R.id.checkBalanceRevenue);

            costEdit = (CostEdit) findViewById(R.id.editCost);
            costEdit.loadCosts(this);

            // The cost picker and its caption are made visible only when stock management is
            // allowed; otherwise they keep the visibility set in the layout.
            if (AppOptions.canManageStock()) {
                costEdit.setVisibility(View.VISIBLE);
                findViewById(R.id.textCost).setVisibility(View.VISIBLE);
            }

            TextView titleText = (TextView) findViewById(R.id.textTitle);
            titleText.setText(AppDatabase.getString(R.string.graph_report));

            graphImage = (ImageView) findViewById(R.id.imageGraph);
            // Tapping the chart opens its current bitmap in a zoom view.
            graphImage.setOnClickListener(new ImageZoomClickListener());

            fromDateEdit = (CalendarEdit) findViewById(R.id.editFromDate);
            fromDateEdit.setDataSource(this);

            toDateEdit = (CalendarEdit) findViewById(R.id.editToDate);
            toDateEdit.setDataSource(this);

            // Sets the start date to month 0, day 1 of the year the editor already holds, while
            // the end date keeps its own initial value.
            fromDateEdit.updateDate(fromDateEdit.year, 0, 1);

            gravityTextView(R.id.layoutCards);

            TextView fromDateTitle = (TextView) findViewById(R.id.textFromDate);
            TextView toDateTitle = (TextView) findViewById(R.id.textToDate);
            TextView costTitle = (TextView) findViewById(R.id.textCost);

            fromDateTitle.setGravity(Gravity.CENTER);
            toDateTitle.setGravity(Gravity.CENTER);
            costTitle.setGravity(Gravity.CENTER);

            AppDatabase.getString(R.string.graph_report);
            graphRenderer = new SummaryChart();
            String reportId = reportKey;
            try {
                LinearLayout layoutRoot = (LinearLayout) findViewById(R.id.layoutCards);
                // Layout settings are copied under their own try block, so a failure here is
                // logged as Acc323 and the rest of onCreate still runs.
                SettingsActivity.transferLayoutSettings(this, layoutRoot, reportId, false, false);
                runOnUiThread(new EndHistoryTask(this));
            } catch (Exception ex) {
                ArbGlobal.addError("Acc323", ex);
            }

            // The sales series stays available only when isPartPos is true and accountMode is not
            // 12, 13 or 15. Every other case hides and unchecks it; for example, isPartPos false
            // hides it whatever the mode.
            if (!AppOptions.isPartPos || (AppOptions.isPartPos && (BillingUtils.accountMode == 12 || BillingUtils.accountMode == 15 || BillingUtils.accountMode == 13))) {

                posCheckBox.setVisibility(View.GONE);
                posBalanceText.setVisibility(View.GONE);
                posCheckBox.setChecked(false);
            }

            // In accountMode 11 all four account series are removed, leaving at most the sales
            // series.
            if (BillingUtils.accountMode == 11) {
                boxCheckBox.setVisibility(View.GONE);
                boxBalanceText.setVisibility(View.GONE);
                boxCheckBox.setChecked(false);
                bankCheckBox.setVisibility(View.GONE);
                bankBalanceText.setVisibility(View.GONE);
                bankCheckBox.setChecked(false);
                expensesCheckBox.setVisibility(View.GONE);
                expensesBalanceText.setVisibility(View.GONE);
                expensesCheckBox.setChecked(false);
                revenueCheckBox.setVisibility(View.GONE);
                revenueBalanceText.setVisibility(View.GONE);
                revenueCheckBox.setChecked(false);
            }

            // Each account series is also dropped when its configured account id equals the
            // all-zero GUID; the loader skips that series on the same test.
            if (SettingsActivity.accountBoxId.equals("00000000-0000-0000-0000-000000000000")) {
                boxCheckBox.setVisibility(View.GONE);
                boxBalanceText.setVisibility(View.GONE);
                boxCheckBox.setChecked(false);
            }

            if (SettingsActivity.accountBankId.equals("00000000-0000-0000-0000-000000000000")) {
                bankCheckBox.setVisibility(View.GONE);
                bankBalanceText.setVisibility(View.GONE);
                bankCheckBox.setChecked(false);
            }

            if (SettingsActivity.accountExpensesId.equals("00000000-0000-0000-0000-000000000000")) {
                expensesCheckBox.setVisibility(View.GONE);
                expensesBalanceText.setVisibility(View.GONE);
                expensesCheckBox.setChecked(false);
            }

            if (SettingsActivity.accountRevenueId.equals("00000000-0000-0000-0000-000000000000")) {
                revenueCheckBox.setVisibility(View.GONE);
                revenueBalanceText.setVisibility(View.GONE);
                revenueCheckBox.setChecked(false);
            }

            // The first load runs before the listeners below are attached, so the
            // setChecked(false) calls above start no loader threads. From here on, every toggle
            // reloads the whole chart.
            reloadGraph();
            posCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    reloadGraph();
                }
            });

            boxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    reloadGraph();
                }
            });

            bankCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    reloadGraph();
                }
            });

            expensesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    reloadGraph();
                }
            });

            revenueCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    reloadGraph();
                }
            });

        } catch (Exception ex) {
            // A failure while binding views is logged, and the activity stays open with whatever
            // was set up so far.
            ArbGlobal.addError("DB369", ex);
        }
    }

    /**
     * Refresh button: rebuilds the chart from the filters as they stand now. Date and cost changes
     * get no listener in this class, so this button is how they take effect.
     */
    public final class RefreshClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            reloadGraph();
        }
    }

    /**
     * If the image holds no drawable or one that is not a BitmapDrawable, the cast or getBitmap
     * call throws, and the error is only logged as DB370.
     */
    public final class ImageZoomClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                BitmapDrawable bd = (BitmapDrawable) graphImage.getDrawable();
                Bitmap bmp = bd.getBitmap();
                ArbImageZoom az = new ArbImageZoom();
                az.Execute(GraphReport.this, bmp);
            } catch (Exception ex) {
                ArbGlobal.addError("DB370", ex);
            }
        }
    }

    /**
     * Copies every filter into locals on the UI thread, so the background thread works only on
     * these copies. Each call starts a new ReportLoaderThread, and that thread cancels the dialog
     * shown here when it ends, whether it succeeds or fails.
     */
    public final void reloadGraph() {
        String costGUID = costEdit.getReportGUID();
        String dateFrom = fromDateEdit.getDate();
        String dateTo = toDateEdit.getDateEnd();
        boolean isPOS = posCheckBox.isChecked();
        boolean isBox = boxCheckBox.isChecked();
        boolean isBank = bankCheckBox.isChecked();
        boolean isExpenses = expensesCheckBox.isChecked();
        boolean isRevenue = revenueCheckBox.isChecked();
        SettingsActivity.applyLayoutSettingsAsync(this, R.id.layoutCards, reportKey, true, false);
        String waitStr = AppDatabase.getString(R.string.loading_please_wait);
        // The dialog is indeterminate, and this overload makes it non-cancelable by the user, so
        // it stays until the loader's finally block closes it.
        ProgressDialog progress = ProgressDialog.show(this, "", waitStr, true);

        new ReportLoaderThread(this, isBox, dateFrom, dateTo, costGUID, isPOS, isBank, isExpenses, isRevenue, progress).start();
    }

    /**
     * Static accessor through which ReportLoaderThread and ReportUiUpdater reach the shared chart.
     */
    public static SummaryChart getRenderer(GraphReport report) {
        return report.graphRenderer;
    }

    /**
     * Frees the last chart bitmap and clears the renderer's reference to it. Errors are logged,
     * and super.onDestroy runs afterwards in every case.
     */
    @Override
    public final void onDestroy() {
        try {
            if (graphRenderer != null) {
                try {
                    Bitmap bitmap = graphRenderer.bitmap;
                    if (bitmap != null) {
                        ArbImage.freeBitmap(bitmap);
                        graphRenderer.bitmap = null;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc526", ex);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc526", ex);
        }
        super.onDestroy();
    }
}
