/*
 * Runs a report query once, formats each column into a string grid, and shows it in a ListView as
 * rows of TextViews with zebra, per-row and per-column colors. The constructor fills cells and
 * counts rows. It then calls initialize to size the two color arrays and the GuidRecord array, and
 * hands itself to the ReportPreview. The set*Guid, setRecordId and setRowColors methods write into
 * those arrays, so they only take effect after initialize. search picks a row to highlight through
 * selectedRow, while ClickListener reads the GuidRecord at selectedIndex and, by the clicked
 * view's tag, opens a card, report, bill, bond or point-of-sale screen, using the open* helpers to
 * look up a record's pattern first.
 */
package app.main;

import acc.app.accapp.ArticleMovementReport;
import acc.app.accapp.Bills;
import acc.app.accapp.Bonds;
import acc.app.accapp.BondsPos;
import acc.app.accapp.BondsSmart;
import acc.app.accapp.CardAccounts;
import acc.app.accapp.CardCustomers;
import acc.app.accapp.CardEmployees;
import acc.app.accapp.CardMaterials;
import acc.app.accapp.CardPermanences;
import acc.app.accapp.CustomerAccountStatementReport;
import acc.app.accapp.EntryBonds;
import acc.app.accapp.LedgerReport;
import acc.app.accapp.MaterialsInventoryReport;
import acc.app.accapp.PosSales;
import acc.app.accapp.PosTouchBase;
import acc.app.accapp.ReconciliationBalance;
import acc.app.accapp.RecordUsageStatusReport;
import acc.app.accapp.ReportPreview;
import acc.app.accapp.TrialBalanceReport;
import acc.app.acclva.ActivationActivity;
import acc.app.acclva.ActivationRecordReport;
import acc.app.acclva.SalesActiveReport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ConfigValues;
import acc.db.arbdatabase.GuidRecord;
import acc.db.arbdatabase.LicenseManager;
import acc.db.arbdatabase.TitledDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Adapter لإدارة بيانات ومظهر قائمة التقارير (ReportPreview).
 * - يبني خلايا النص من الاستعلام الممرر
 * - يدير فتح السجلات المترابطة عند النقر (مثلاً فتح سند، فاتورة، بطاقة عميل...)
 * - يطبق تلوين الصفوف
 */
public final class ReportPreviewAdapter extends BaseAdapter {
    // خلايا النص الناتجة من الاستعلام: [عمود][صف]
    public String[/* column */][/* row */] cells;
    // مصفوفة سجلات GUID المترابطة (للروابط الإضافية: حسابات، فواتير، ...)
    public GuidRecord[] rows;
    // Column definitions
    public final ConfigValues[] columns;
    // فهارس أعمدة ذات لون نص خاص
    public final int greenColumn;
    /**
     * Column index whose text setTextColors paints red; -1 matches no column because indexes start
     * at 0.
     */
    public final int redColumn;
    /**
     * Index of the column whose label is AMOUNT in any letter case; setTextColors paints it blue
     * unless the red or green index is the same. It is only assigned inside the row loop, so it
     * stays -1 when no such column exists or the query returned no rows.
     */
    public int amountColumn;
    // تلوين الصفوف:
    public int[] backgroundColors; // لون خلفيات كل صف
    /**
     * An entry of -1 means no text color was set, and getView then uses black; setRowColors fills
     * entries from color codes.
     */
    public int[] textColors;       // لون نص كل صف
    /**
     * Read from AppDatabase in the constructor; getView paints odd rows (1, 3, 5...) with it when
     * the row has no own background, while even rows get white.
     */
    public int alternateColor;     // لون التناوب (zebra)
    /**
     * Background for the row equal to selectedRow; that row's text is also forced to black.
     */
    public int selectedColor;      // لون العنصر المحدد
    /**
     * Row whose GuidRecord ClickListener reads; while it is -1 a button click throws inside
     * onClick and is only logged.
     */
    public int selectedIndex = -1; // index للعنصر المحدد حالياً
    /**
     * Set by search to the matched row, or back to -1 when nothing matched; getView compares each
     * row against it to highlight one row. It is separate from selectedIndex.
     */
    public int selectedRow = -1;   // الصف المراد تمييزه (بحث)
    // dismissed after each click action
    public TitledDialog loadingDialog;
    // list and context
    public final ListView listView;
    public final ReportPreview reportView;
    /**
     * Row count reported through getCount; set after the cursor loop and again by initialize.
     */
    public int rowCount = 0;

    /** The adapter of the preview created last (the one on screen). */
    public static ReportPreviewAdapter current;

    /**
     * Builds the whole grid synchronously: reads every cursor row into cells, sets rowCount,
     * attaches the click listener, calls initialize and finally setAdapter. Any failure is logged
     * as Acc1082 with the SQL, and the steps after the failing one do not run.
     */
    public ReportPreviewAdapter(ReportPreview reportView, ListView listView, ArbDbSQL db, ConfigValues[] columns, String sql) {
        // -1 means no column; these two fields are final, so they keep this value for the
        // adapter's whole life.
        this.greenColumn = -1;
        this.redColumn = -1;
        this.amountColumn = -1;
        this.selectedColor = -1;
        this.selectedIndex = -1;
        this.alternateColor = -1;
        this.selectedRow = -1;
        this.listView = listView;
        this.reportView = reportView;
        // The preview shown last; report.BillRefresher opens restored records through it.
        current = this;
        this.columns = columns;
        try {
            ArbDbCursor c = null;
            try {
                // Posted to the UI thread before the query runs; a failure to post is logged as
                // Acc770 and loading continues.
                reportView.runOnUiThread(new LayoutUpdater(this, null));
            } catch (Exception e) {
                ArbGlobal.addError("Acc770", e);
            }
            // get color zebra
            alternateColor = AppDatabase.getAlternateColor();
            // selected row color
            selectedColor = AppDatabase.getSelectedColor();
            // r is the index of the last row written. Starting at -1 lets the first r++ land on 0
            // and makes rowCount = r + 1 zero for an empty cursor. Example: 3 rows leave r = 2, so
            // rowCount = 3.
            int r = -1;
            try {
                c = db.rawQuery(sql);
                // This local shadows the field named rows; the count only sizes the string grid,
                // while the GuidRecord array is built later by initialize.
                int rows = c.getCountRow();
                ArbGlobal.addMes("Count: " + rows);
                // initialize array
                this.cells = new String[columns.length][rows];
                // Every slot starts as an empty string, so slots the cursor loop does not
                // overwrite stay non-null for search's equals and indexOf.
                for (int j = 0; j < cells.length /* column */; j++) {
                    for (int t = 0; t < cells[0].length /* rows */; t++) {
                        cells[j][t] = "";
                    }
                }
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    r++;
                    for (int j = 0; j < columns.length; j++) {
                        cells[j][r] = c.getStr(columns[j].label);
                        // تنسيق العرض حسب Precision
                        if (columns[j].precision == 9) {
                            // Precision codes pick the formatting. 9 and 8 reshape the stored text
                            // through BillingUtils. 5 and 4 re-read the value as a double from the
                            // cursor and format it as a number, replacing the string just stored.
                            // Any other precision keeps the raw string.
                            cells[j][r] = BillingUtils.truncateDate(cells[j][r]);
                        } else if (columns[j].precision == 8) {
                            cells[j][r] = BillingUtils.extractTime(cells[j][r]);
                        } else if (columns[j].precision == 5) {
                            cells[j][r] = BillingUtils.formatAmount(c.getDouble(columns[j].label), false);
                        } else if (columns[j].precision == 4) {
                            cells[j][r] = BillingUtils.formatPriceDecimals(c.getDouble(columns[j].label), false);
                        }
                        // استدلال عمود المبلغ بالاسم
                        if (columns[j].label.toUpperCase().equals("AMOUNT")) {
                            // The match ignores case, so Amount or amount also count; if several
                            // columns match, the last index wins.
                            amountColumn = j;
                        }
                    }
                    // next row
                    c.moveToNext();
                }
            } finally {
                // Closes the cursor even when reading fails; c is still null if rawQuery itself
                // threw.
                if (c != null) c.close();
            }
            // copy rows count
            this.rowCount = r + 1;
            // Row clicks go to ItemClickListener2 with this adapter.
            listView.setOnItemClickListener(new ItemClickListener2(this));
            // Must run once rowCount is known. It sizes textColors, backgroundColors and the
            // GuidRecord array to rowCount and resets them, so any GUIDs or colors stored before
            // this call are lost.
            initialize(rowCount);
            // إسناد الـAdapter لعرض TextViews ضمن box_preview
            reportView.setAdapter(this);
        } catch (Exception e) {
            // The listener and adapter may be left unset, depending on which step threw.
            ArbGlobal.addError("Acc1082", e, sql);
        }
    }

    // Display a single row at a time
    @Override
    public final View getView(final int row, View v, ViewGroup p) {
        // A null recycled view gets a newly inflated layout and a ViewHolder with one TextView per
        // column. A recycled view reuses the holder from its tag, skipping the inflate and id
        // lookups.
        ReportPreview previewName = this.reportView;
        try {
            LayoutInflater inflater = previewName.getLayoutInflater();
            ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                holder.textViews = new TextView[cells.length];
                v = inflater.inflate(R.layout.box_preview, null);
                for (int j = 0; j < cells.length; j++) {
                    // text view ids: text00, text01, ... text10, ...
                    String str = "text";
                    // Ids are text plus a two-digit index: column 3 looks up text03, column 12
                    // looks up text12.
                    if (j <= 9) str += "0";
                    // When several columns fall back, they share the text00 view, and the last
                    // column written in the fill loop below is the one shown.
                    int iId = ArbFile.getLayoutID(previewName, str + Integer.toString(j));
                    // fall back to text00 when the id is missing
                    if (iId != 0)
                        holder.textViews[j] = (TextView) v.findViewById(iId);
                    else
                        holder.textViews[j] = (TextView) v.findViewById(ArbFile.getLayoutID(previewName, "text00"));

                }// اختتام الحلقة

                try {
                    // Posted with the new view so the layout update runs on the UI thread;
                    // failures are logged as Acc770 and the row is still filled.
                    previewName.runOnUiThread(new LayoutUpdater(this, v));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc770", e);
                }
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // add values to TextViews
            for (int j = 0; j < cells.length; j++) {
                // A null cell shows as empty text.
                if (cells[j][row] != null)
                    holder.textViews[j].setText(cells[j][row]);
                else
                    holder.textViews[j].setText("");
            }
            // color
            if (selectedRow == row) {
                // تمييز الصف المحدد
                holder.setBackground(selectedColor, cells.length);
            } else if (backgroundColors[row] == -1) {
                // تناوب اللون
                if (row % 2 == 0) holder.setBackground(Color.WHITE, cells.length);
                else holder.setBackground(alternateColor, cells.length);
            } else {
                // Background priority: the searched row gets selectedColor, then a row without its
                // own background gets zebra, else the row's own color. The unset marker -1 is also
                // the int value of Color.WHITE, so a row explicitly colored white counts as unset
                // and gets the zebra color. A colorOf result of -2 is not -1, so it is used as the
                // color directly.
                holder.setBackground(backgroundColors[row], cells.length);
            }
            // Text color follows the same priority: black for the searched row, else the row's own
            // color, else black. setTextColors still applies its per-column overrides in every
            // case.
            if (selectedRow == row) {
                holder.setTextColors(Color.BLACK, cells.length);
            } else {
                if (textColors[row] != -1) {
                    holder.setTextColors(textColors[row], cells.length);
                } else {
                    holder.setTextColors(Color.BLACK, cells.length);
                }
            }
        } catch (Exception e) {
            // Any failure, for example arrays not yet sized by initialize, is logged as Acc302.
            // The view is returned as far as it got, and it is null if the failure came before
            // inflation.
            ArbGlobal.addError("Acc302", e);
        }
        // Return View
        return v;
    }

    // selects the first row whose enabled column equals the text, else the first that contains it
    public final void search(String once) {
        // Two passes over the same rows: the first needs an equal cell, the second any enabled
        // cell containing the text. Rows are the outer loop, so the lowest matching row wins.
        // Example: with 12 in row 3 and 112 in row 0, the exact pass picks row 3, and row 0 would
        // win only without an exact hit. An empty text matches the first row with any enabled
        // column once the exact pass fails, since indexOf of an empty string is 0.
        try {
            ListView listView = this.listView;
            Activity ctx = this.reportView;
            ConfigValues[] columns = this.columns;
            // exact match
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columns.length; j++) {
                    // A null cell here throws outside the inner try, so the search ends with the
                    // Acc703 log.
                    if (columns[j].enabled && cells[j][i].equals(once)) {
                        try {
                            selectedRow = i;
                            try {
                                // Posting the refresher makes getView redraw with the new
                                // selectedRow; listView.setSelection then scrolls to it from the
                                // calling thread.
                                ctx.runOnUiThread(new PreviewAdapterRefresher(this));
                            } catch (Exception e) {
                                ArbGlobal.addError("Acc218", e);
                            }
                            listView.setSelection(i);
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc704", e);
                        }
                        // Returns at the first exact match, so the partial pass is skipped.
                        return;
                    }
                }// اختتام الحلقة
            }// اختتام الحلقة

            // partial match
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columns.length; j++) {
                    if (columns[j].enabled && cells[j][i].indexOf(once) >= 0) {
                        try {
                            selectedRow = i;
                            try {
                                ctx.runOnUiThread(new PreviewAdapterRefresher(this));
                            } catch (Exception e) {
                                ArbGlobal.addError("Acc218", e);
                            }
                            listView.setSelection(i);
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc704", e);
                        }
                        return;
                    }
                }// اختتام الحلقة
            }// اختتام الحلقة

            // انتفاء عن أي صف
            selectedRow = -1;
            try {
                // When nothing matched, selectedRow is -1 and the redraw removes the previous
                // highlight.
                ctx.runOnUiThread(new PreviewAdapterRefresher(this));
            } catch (Exception e) {
                ArbGlobal.addError("Acc218", e);
            }
        }// try
        catch (Exception e) {
            ArbGlobal.addError("Acc703", e);
        }
    }

    /**
     * Stores v as the row's version, which buttons 16 and 21 pass as ID. A row at or past the
     * array length is ignored. A negative row, or a call before initialize, throws and is logged
     * as Acc043.
     */
    public final void setRecordId(int row, int v) {
        try {
            // Make sure that the array has a valid record by row
            if (rows.length > row) rows[row].version = v;
        } catch (Exception e) {
            ArbGlobal.addError("Acc043", e);
        }
    }

    /**
     * Stores guid in materialGuid, which buttons 9, 17 and 22 read.
     */
    public final void setCustomerGuid(int row, String guid) {
        // using try on this method, return if error occurs
        try {
            // Make sure that the array has a valid record by row
            if (rows.length > row) rows[row].materialGuid = guid;
        } catch (Exception e) {
            ArbGlobal.addError("Acc043", e);
        }
    }

    /**
     * Stores guid in accountGuid, which buttons 5, 7 and 10 read.
     */
    public final void setMaterialGuid(int row, String guid) {
        // using try on this method, return if error occurs
        try {
            // Make sure that the array has a valid record by row
            if (rows.length > row) rows[row].accountGuid = guid;
        } catch (Exception e) {
            ArbGlobal.addError("Acc043", e);
        }
    }

    /**
     * Stores guid in billGuid, which button 8 reads and button 14 tries first.
     */
    public final void setBondGuid(int row, String guid) {
        // using try on this method, return if error occurs
        try {
            // Make sure that the array has a valid record by row
            if (rows.length > row) this.rows[row].billGuid = guid;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc043", ex);
        }
    }

    /**
     * Stores guid in bondGuid, which button 6 reads.
     */
    public final void setEntryGuid(int row, String guid) {
        // using try on this method, return if error occurs
        try {
            // Make sure that the array has a valid record by row
            if (rows.length > row) rows[row].bondGuid = guid;
        } catch (Exception e) {
            ArbGlobal.addError("Acc043", e);
        }
    }

    /**
     * Stores guid in entryGuid, which button 19 passes to onTitleSet after confirmation; the same
     * bounds rule as setRecordId applies.
     */
    public final void setEmployeeGuid(int row, String guid) {
        // using try on this method, return if error occurs
        try {
            // Make sure that the array has a valid record by row
            if (rows.length > row) this.rows[row].entryGuid = guid;
        } catch (Exception e) {
            ArbGlobal.addError("Acc043", e);
        }
    }

    /// Reads the color codes of every row from two columns:
    /// one for the background, one for the text.
    public final void setRowColors(int source, int color) {
        // source and color are column indexes in cells. Each row's two cells are parsed as
        // integers and mapped through colorOf into the per-row arrays. Example: a row with 4 in
        // the source column and 1 in the other gets a Color.BLUE background and Color.BLACK text.
        // Call it after initialize, since it writes into arrays that initialize creates.
        try {
            // An out-of-range column index throws at the first row, so the Acc037 log ends the
            // loop and no row is colored.
            for (int i = 0; i < cells[0].length; i++) {
                int background = ArbConvert.StrToInt(cells[source][i]);
                int text = ArbConvert.StrToInt(cells[color][i]);
                this.backgroundColors[i] = colorOf(background);
                this.textColors[i] = colorOf(text);
            }// اختتام الحلقة 1
        } catch (Exception e) {
            ArbGlobal.addError("Acc037", e);
        }
    }

    // opens the record linked to the selected row, chosen by the tag of the clicked view
    public final class ClickListener implements View.OnClickListener {
        public ClickListener() {

        }

        @Override
        public final void onClick(View v) {
            // Each tag is checked with its own if, so a click runs only the branch for its tag. A
            // tag with no branch does nothing but still dismisses loadingDialog. The tag must be
            // an Integer, because comparing i with int constants unboxes it and a null tag throws.
            try {
                // Declared final so the confirmation dialog's listener below can read it.
                final Integer i = (Integer) v.getTag();
                // Button 1
                if (i == 1) {
                    // Tag 1 sends groupGuid to openEntryBonds, which chooses between the bill,
                    // bond and journal entry screens.
                    openEntryBonds(rows[selectedIndex].groupGuid);
                }
                // Button 4
                if (i == 4) {
                    Intent intent = new Intent(reportView, CardAccounts.class);
                    // Tags 2, 3 and 4 all read customerGuid; 4 passes it as GUID to the card
                    // screen, while 2 and 3 pass it as AccountGUID to reports.
                    intent.putExtra("GUID", rows[selectedIndex].customerGuid);
                    reportView.startActivity(intent);
                }
                // Button 11
                if (i == 11) {
                    Intent intent = new Intent(reportView, CardEmployees.class);
                    // Tags 11 and 12 read tableGuid and partGuid respectively.
                    intent.putExtra("GUID", rows[selectedIndex].tableGuid);
                    reportView.startActivity(intent);
                }
                // Button 12
                if (i == 12) {
                    Intent intent = new Intent(reportView, CardPermanences.class);
                    intent.putExtra("GUID", rows[selectedIndex].partGuid);
                    reportView.startActivity(intent);
                }
                // Button 9
                if (i == 9) {
                    Intent intent = new Intent(reportView, CardCustomers.class);
                    // Tags 9, 17 and 22 all read materialGuid, which setCustomerGuid fills; 17
                    // passes it under the key AccountGUID.
                    intent.putExtra("GUID", rows[selectedIndex].materialGuid);
                    reportView.startActivity(intent);
                }
                // Button 17
                if (i == 17) {
                    Intent intent = new Intent(reportView, CustomerAccountStatementReport.class);
                    intent.putExtra("AccountGUID", rows[selectedIndex].materialGuid);
                    reportView.startActivity(intent);
                }
                // Button 2 - Trial balance report
                if (i == 2) {
                    Intent intent = new Intent(reportView, TrialBalanceReport.class);
                    intent.putExtra("AccountGUID", rows[selectedIndex].customerGuid);
                    reportView.startActivity(intent);
                }
                // Button 3 - Ledger report
                if (i == 3) {
                    Intent intent = new Intent(reportView, LedgerReport.class);
                    intent.putExtra("AccountGUID", rows[selectedIndex].customerGuid);
                    reportView.startActivity(intent);
                }
                // Button 15
                if (i == 15) {
                    Intent intent = new Intent(reportView, ReconciliationBalance.class);
                    // Passes noteGuid under the key AccountGUID.
                    intent.putExtra("AccountGUID", rows[selectedIndex].noteGuid);
                    reportView.startActivity(intent);
                }
                // Button 5
                if (i == 5) {
                    Intent intent = new Intent(reportView, CardMaterials.class);
                    // Tags 5, 7 and 10 read accountGuid, which setMaterialGuid fills; 5 passes it
                    // as GUID, while 7 and 10 pass it as MaterialGUID.
                    intent.putExtra("GUID", rows[selectedIndex].accountGuid);
                    reportView.startActivity(intent);
                }
                // Button 6
                if (i == 6) {
                    // bondGuid, filled by setEntryGuid, is opened as a bill through openBill.
                    openBill(rows[selectedIndex].bondGuid);

                }
                // Button 7
                if (i == 7) {
                    Intent intent = new Intent(reportView, MaterialsInventoryReport.class);
                    intent.putExtra("MaterialGUID", rows[selectedIndex].accountGuid);
                    reportView.startActivity(intent);
                }
                // Button 10
                if (i == 10) {
                    Intent intent = new Intent(reportView, ArticleMovementReport.class);
                    intent.putExtra("MaterialGUID", rows[selectedIndex].accountGuid);
                    reportView.startActivity(intent);
                }
                // Button 8
                if (i == 8) {
                    // billGuid, filled by setBondGuid, is opened as a point-of-sale document
                    // through openPos.
                    openPos(rows[selectedIndex].billGuid);
                }
                // Button 13
                if (i == 13) {
                    // orderGuid is opened through openPosBonds as a point-of-sale bond.
                    openPosBonds(rows[selectedIndex].orderGuid);
                }
                // Button 14
                if (i == 14) {
                    Intent intent = new Intent(reportView, RecordUsageStatusReport.class);
                    // Uses the first of billGuid, orderGuid, bondGuid and posGuid that is
                    // neither the all-zero GUID nor empty. If none qualifies, the report opens
                    // without BillGUID. A null field throws.
                    if (!rows[selectedIndex].billGuid.equals(
                            "00000000-0000-0000-0000-000000000000") && !rows[selectedIndex].billGuid.equals("")) {
                        intent.putExtra("BillGUID", rows[selectedIndex].billGuid);
                    } else if (!rows[selectedIndex].orderGuid.equals(
                            "00000000-0000-0000-0000-000000000000") && !rows[selectedIndex].orderGuid.equals("")) {
                        intent.putExtra("BillGUID", rows[selectedIndex].orderGuid);
                    } else if (!rows[selectedIndex].bondGuid.equals(
                            "00000000-0000-0000-0000-000000000000") && !rows[selectedIndex].bondGuid.equals("")) {
                        intent.putExtra("BillGUID", rows[selectedIndex].bondGuid);
                    } else if (!rows[selectedIndex].posGuid.equals(
                            "00000000-0000-0000-0000-000000000000") && !rows[selectedIndex].posGuid.equals("")) {
                        intent.putExtra("BillGUID", rows[selectedIndex].posGuid);
                    }
                    reportView.startActivity(intent);
                }
                // Button 16
                if (i == 16) {
                    // Tags 16, 21 and 22 act only when LicenseManager.canUseRegister() is true;
                    // otherwise the click only dismisses loadingDialog.
                    if (LicenseManager.canUseRegister()) {
                        Intent intent = new Intent(reportView, ActivationActivity.class);
                        // version is an int, stored by setRecordId.
                        intent.putExtra("ID", rows[selectedIndex].version);
                        reportView.startActivity(intent);
                    }
                }
                // Button 21
                if (i == 21) {
                    if (LicenseManager.canUseRegister()) {
                        Intent intent = new Intent(reportView, ActivationRecordReport.class);
                        intent.putExtra("ID", rows[selectedIndex].version);
                        reportView.startActivity(intent);
                    }
                }
                // Button 22
                if (i == 22) {
                    if (LicenseManager.canUseRegister()) {
                        Intent intent = new Intent(reportView, SalesActiveReport.class);
                        intent.putExtra("GUID", rows[selectedIndex].materialGuid);
                        reportView.startActivity(intent);
                    }
                }
                // Buttons 19 and 20: confirm recovering a bill or a bond
                if (i == 19 || i == 20) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(reportView);

                    String mes;
                    if (i == 20) {
                        mes = reportView.getLang(R.string.meg_want_recover_bond);
                    } else mes = reportView.getLang(R.string.meg_want_recover_bill);

                    builder.setMessage(mes);
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            reportView.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // rows[selectedIndex] is read when OK is pressed, not at the
                                    // button click, so the row selected at that moment is used.
                                    // Tag 20 passes hostGuid and tag 19 passes entryGuid.
                                    if (i == 20) {
                                        reportView.onTitleSet(rows[selectedIndex].hostGuid);
                                    } else {
                                        reportView.onTitleSet(rows[selectedIndex].entryGuid);
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            reportView.getLang(R.string.acc_cancel), new CancelListener());

                    builder.create().show();
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc1100", e);
            } finally {
                // Runs for every tag, including failures and tags with no branch, so loadingDialog
                // must be set before any click. For tags 19 and 20 it runs before the user answers
                // the confirmation.
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sizes and resets the per-row state to the given number of entries: both color arrays set to
     * -1 and one fresh GuidRecord per row. Calling it again discards every GUID and color stored
     * so far. A negative count throws when the first array is allocated.
     */
    public final void initialize(final int rows) {
        this.rowCount = rows;
        this.textColors = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            textColors[i] = -1;
        }// اختتام الحلقة

        this.backgroundColors = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            backgroundColors[i] = -1;
        }// اختتام الحلقة

        // this. is needed because the parameter rows shadows the field.
        this.rows = new GuidRecord[rowCount];
        for (int i = 0; i < rowCount; i++) {
            this.rows[i] = new GuidRecord();
        }
    }

    // escapes single quotes of a value placed inside a SQL string literal
    private static String quote(String value) {
        // Doubling single quotes keeps the value inside its SQL literal, so a'b becomes a''b.
        // String.valueOf turns null into the text null, which is then searched as that literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Looks up the pattern of the POS bond, checks BillingUtils.canView on it, and opens BondsPos
     * with both GUIDs. No matching row opens nothing, and a denied pattern shows the permission
     * message.
     */
    public final void openPosBonds(String once) {
        // get context preview
        ReportPreview activity = this.reportView;
        try {
            String sql = " select PosBonds.BondsPatternsGUID as PatternsGUID from PosBonds "
                    + " where PosBonds.GUID = '" + quote(once) + "' ";

            ArbDbCursor c = null;
            try {
                c = AppDatabase.getDatabase().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    String pattern = c.getGuid("PatternsGUID");
                    // if user can edit \ view
                    if (BillingUtils.canView(pattern)) {
                        Intent intent = new Intent(activity, BondsPos.class);
                        intent.putExtra("GUID", once);
                        intent.putExtra("PatternsGUID", pattern);
                        activity.startActivity(intent);
                    } else {
                        // you dont have permission to access ....
                        AppDatabase.showMessage(R.string.mes_you_permission_access);
                    }
                }// not end
            } finally {
                if (c != null) c.close();
            }
        }// try
        catch (Exception e) {
            ArbGlobal.addError("Acc726", e);
        }
    }

    public final void openPos(String once) {
        ArbDbCursor c = null;
        try {
            // The inner join means a Pos row without a matching PosPatterns row yields no result,
            // so nothing opens. Pattern type 1 opens PosSales; every other type opens
            // PosTouchBase.
            String sql = " select PosPatterns.Type, Pos.PosPatternsGUID as PatternsGUID from Pos "
                    + " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID "
                    + " where Pos.GUID = '" + quote(once) + "' ";

            try {
                c = AppDatabase.getDatabase().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    int type = c.getInt("Type");
                    String pattern = c.getGuid("PatternsGUID");
                    // if user can edit \ view
                    if (BillingUtils.canView(pattern)) {
                        // get context preview
                        ReportPreview act = this.reportView;
                        Intent intent;
                        if (type == 1) {
                            intent = new Intent(act, PosSales.class);
                        } else {
                            intent = new Intent(act, PosTouchBase.class);
                        }
                        intent.putExtra("GUID", once);
                        intent.putExtra("PatternsGUID", pattern);
                        act.startActivity(intent);
                    } else {
                        // you dont have permission to access ....
                        AppDatabase.showMessage(R.string.mes_you_permission_access);
                    }
                }// not end
            }// try 2
            finally {
                if (c != null) c.close();
            }
        }// try 1
        catch (Exception e) {
            ArbGlobal.addError("Acc721", e);
        }
    }

    /**
     * Resolves a journal entry to the screen that owns it: a linked bill wins, then a linked bond,
     * else the entry itself. Coalesce turns a missing join into type 0 and the same fixed GUID
     * that the checks below compare against. If the joins return several rows, only the first is
     * read.
     */
    public final void openEntryBonds(String once) {
        try {
            // إذا كان المرجع قيد يومية: احضار نوع السند والسند والفاتورة المرتبطة به
            String sql = " select Coalesce(BondsPatterns.Type, 0) as Type, "
                    + " Coalesce(Bills.GUID, '00000000-0000-0000-0000-000000000000') as BillGUID, "
                    + " Coalesce(Bills.BillsPatternsGUID, '00000000-0000-0000-0000-000000000000') as BillsPatternsGUID, "
                    + " Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID, "
                    + " Coalesce(Bonds.BondsPatternsGUID, '00000000-0000-0000-0000-000000000000') as BondsPatternsGUID "
                    + " from EntryBonds "
                    + " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID "
                    + " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID "
                    + " left join Bills on Bills.EntryGUID = EntryBonds.GUID "
                    + " where EntryBonds.GUID = '" + quote(once) + "' ";
            // Opened before the inner try, so finally only ever closes a cursor that exists; the
            // early return for a missing row still passes through finally.
            ArbDbCursor c = AppDatabase.getDatabase().rawQuery(sql);
            try {
                String bond, bondPattern, billPattern, bill;
                boolean isEmptyBill;
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    bond = c.getGuid("BondGUID");
                    bondPattern = c.getGuid("BondsPatternsGUID");
                    billPattern = c.getGuid("BillsPatternsGUID");
                    bill = c.getGuid("BillGUID");
                    isEmptyBill = bill.equals("00000000-0000-0000-0000-000000000000");
                } else {
                    // An unknown entry GUID returns without opening anything.
                    return;
                }
                // get context preview
                Activity act = this.reportView;
                Intent intent;
                // إذا كان القيد مرتبطاً بفاتورة نعرض الفاتورة.. وإلا نعرض السند
                if (!isEmptyBill) {
                    intent = new Intent(act, Bills.class);
                    intent.putExtra("GUID", bill);
                    intent.putExtra("PatternsGUID", billPattern);
                    act.startActivity(intent);
                    return;
                }
                if (!bond.equals("00000000-0000-0000-0000-000000000000")) {
                    // إذا كان السند بالطريقة الذكية
                    if (c.getInt("Type") == 0) {
                        // Type 0, which Coalesce also gives when no pattern joined, opens
                        // BondsSmart; any other type opens Bonds.
                        intent = new Intent(act, BondsSmart.class);
                        intent.putExtra("GUID", bond);
                        intent.putExtra("PatternsGUID", bondPattern);
                        act.startActivity(intent);
                    } else {
                        intent = new Intent(act, Bonds.class);
                        intent.putExtra("GUID", bond);
                        intent.putExtra("PatternsGUID", bondPattern);
                        act.startActivity(intent);
                    }
                } else {
                    // في حالة أن السند فارغ
                    intent = new Intent(act, EntryBonds.class);
                    // Falls back to the entry GUID passed in when neither a bill nor a bond is
                    // linked.
                    intent.putExtra("GUID", once);
                    act.startActivity(intent);
                }
            } finally {
                // closing cursor
                c.close();
            }
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc1101", e);
        }
    }

    /**
     * Fetches the bill's pattern, then opens Bills only when BillingUtils.canView allows that
     * pattern; otherwise it shows the permission message. Failures are logged as Acc1101, the same
     * code openEntryBonds uses.
     */
    public final void openBill(String once) {
        // get context preview
        Activity act = this.reportView;
        // using try on this method, return if error occurs
        try {
            String pattern = AppDatabase.getDatabase().getValueGuid("Bills", "BillsPatternsGUID", "GUID = '" + quote(once) + "'");
            // if user can edit \ view
            if (BillingUtils.canView(pattern)) {
                Intent intent = new Intent(act, Bills.class);
                intent.putExtra("GUID", once);
                intent.putExtra("PatternsGUID", pattern);
                act.startActivity(intent);
            }/// user cant edit \ view
            else {
                // you dont have permission to access ....
                AppDatabase.showMessage(R.string.mes_you_permission_access);
            }
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc1101", e);
        }
    }

    @Override
    public final int getCount() {
        return rowCount;
    }

    @Override
    public final Object getItem(int j) {
        // Returns the position itself, not row data; the row's content lives in cells and rows
        // under the same index.
        return j;
    }

    @Override
    public final long getItemId(int j) {
        return j;
    }

    // Holder
    public final class ViewHolder {
        public TextView[] textViews; // عروض النص داخل كل صف (text00, text01, ...)

        /**
         * n is the column count; every TextView in the row gets the same color.
         */
        public final void setBackground(int bgColor, int n) {
            for (int k = 0; k < n; k++) {
                textViews[k].setBackgroundColor(bgColor);
            }// اختتام الحلقة

        }

        /**
         * Per-column overrides are checked in this order: red column, green column, then the
         * AMOUNT column in blue; all other columns get textColor. Example: with amountColumn 2 and
         * black row text, column 2 is blue and the rest are black.
         */
        public final void setTextColors(int textColor, int n) {
            for (int k = 0; k < n; k++) {
                if (redColumn == k) {
                    textViews[k].setTextColor(Color.RED);
                } else if (greenColumn == k) {
                    textViews[k].setTextColor(Color.GREEN);
                } else if (amountColumn == k) {
                    textViews[k].setTextColor(Color.BLUE);
                } else {
                    textViews[k].setTextColor(textColor);
                }
            }// اختتام الحلقة

        }
    }

    // خاصية قراءة فهرس العنصر المحدد
    public static int getSelectedIndex(ReportPreviewAdapter adapter) {
        // Reads selectedIndex, which is -1 until something sets it.
        return adapter.selectedIndex;
    }

    // converts a stored color code (0..10) to a color; unknown codes give -2
    public static int colorOf(int value) {
        // Code 0 returns the same -2 as an out-of-range code such as 11 or -1. Because -2 differs
        // from the unset marker -1, getView treats such a row as colored and paints it with -2
        // instead of the zebra or black fallback. Codes 1 and 4 map to Android's BLACK and BLUE
        // constants.
        switch (value) {
            case 0:
                return -2;
            case 1:
                return Color.BLACK;
            case 2:
                return -509696;
            case 3:
                return -3803963;
            case 4:
                return Color.BLUE;
            case 5:
                return -14119615;
            case 6:
                return -16744448;
            case 7:
                return -5767168;
            case 8:
                return -1579547;
            case 9:
                return -983041;
            case 10:
                return -1644826;
        }

        return -2;
    }
}
