/*
 * A stock screen that lists materials for the chosen group, store and date through
 * MaterialListAdapter. Each row adjustment comes back through the adapter's listener into
 * addMaterial, which runs a BalanceSaveThread with the screen's single MaterialBatch. The refresh
 * image rebuilds the adapter. The print image starts ReportLoadThread behind a wait dialog, and
 * buildReport supplies a MaterialsReport over the current adapter. The views must be found in
 * onCreate before refreshMaterials runs, because it reads the date, group and store editors.
 */
package acc.app.accapp;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.InvoiceLine;

import app.main.BillPrinter;
import app.main.LoadingClickListener;
import app.main.MaterialSearchWatcher;
import app.main.MaterialsClickListener;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * Stock list of materials per store up to a date, with inventory settlement: an entered balance
 * that differs from the book quantity is saved as a store-in or store-out bill
 * (BalanceSaveThread). All lines of one sign made on this screen go on one bill.
 */
public class ListMaterials extends ArbBaseActivity {

    public static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";

    /** The settlement bills of this screen: one GUID and line list per sign. */
    public static final class MaterialBatch {
        /**
         * Both GUIDs are made once, when the activity creates its batch, so every save on this
         * screen reuses the same pair of bills. The line lists only grow for the life of the
         * screen.
         */
        public final String negativeBillGuid = ArbSQLGlobal.newGuid();
        public final String positiveBillGuid = ArbSQLGlobal.newGuid();
        public final ArrayList<InvoiceLine> negativeLines = new ArrayList<InvoiceLine>();
        public final ArrayList<InvoiceLine> positiveLines = new ArrayList<InvoiceLine>();
    }

    /** Builds the list's report off the UI thread and shows its preview. */
    public final class BalanceCheckTask implements View.OnClickListener {
        public final ListMaterials list = ListMaterials.this;

        @Override
        public void onClick(View v) {
            // The indeterminate wait dialog goes to ReportLoadThread together with this task;
            // nothing here dismisses it.
            ProgressDialog dialog = ProgressDialog.show(list, "", getLang(R.string.print_please_wait), true);
            new ReportLoadThread(this, dialog).start();
        }
    }

    public MaterialListAdapter adapter;
    public ArbDBEditText searchEdit;
    public CalendarEdit dateSource;
    public GroupsEdit nameSource;
    public StoresEdit storesEdit;
    public ListView listView;
    /**
     * There is one batch per activity instance. refreshMaterials replaces the adapter but never
     * the batch, so adjustments made before and after a refresh land on the same bills.
     */
    public final MaterialBatch batch = new MaterialBatch();
    /** Handed to saves run inside a batch, which show no dialog of their own. */
    public ProgressDialog idleDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.list_materials);
        try {
            setLayoutColorAndLang();
            // Created but never shown here. Saves run without refresh receive it instead of a
            // visible wait dialog.
            idleDialog = new ProgressDialog(this);
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.inventory_settlement));
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());
            ((ImageView) findViewById(R.id.imagePrint)).setOnClickListener(new BalanceCheckTask());
            ((ImageView) findViewById(R.id.imageRefresh)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refreshMaterials(0);
                }
            });
            ((ImageView) findViewById(R.id.imageDelete)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    askClear();
                }
            });
            listView = (ListView) findViewById(R.id.listTree);
            searchEdit = (ArbDBEditText) findViewById(R.id.editSearch);
            searchEdit.addTextChangedListener(new MaterialSearchWatcher(this));
            dateSource = (CalendarEdit) findViewById(R.id.editDate);
            dateSource.setDataSource(this);
            nameSource = (GroupsEdit) findViewById(R.id.editGroups);
            nameSource.loadGroups(this, false);
            storesEdit = (StoresEdit) findViewById(R.id.editStores);
            storesEdit.loadStores(this);
            // This runs last because it reads the date, group and store editors set up above.
            refreshMaterials(0);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1601", ex);
        }
    }

    /** Reads the list again for the chosen group, store and date, and selects row. */
    public void refreshMaterials(int row) {
        try {
            String date = dateSource.getDate();
            if (date.equals(""))
                date = AppDatabase.getDateNow();
            // Each refresh builds a new adapter and a new listener, and the old rows and selection
            // are dropped. The row index passed in is the only state carried over.
            adapter = new MaterialListAdapter(this, listView, nameSource.getGUID(), storesEdit.getGUID(),
                    "Materials.DefUnit", date);
            adapter.listener = new MaterialListAdapter.AdjustListener() {
                public void onAdjust(MaterialListAdapter.MaterialItem item, int position, int unityId,
                                     double unityFact, double adjustQty) {
                    // Adjustments from the list always take the refresh path, so each one saves on
                    // its own thread behind a wait dialog.
                    addMaterial(adjustQty, item, position, unityId, unityFact, true);
                }
            };
            listView.setAdapter(adapter);
            // The row is selected only if it exists in the new list. For example,
            // refreshMaterials(3) on a list of three rows (indices 0 to 2) selects nothing.
            if (row >= 0 && row < adapter.count)
                adapter.selectRow(row);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1602", ex);
        }
    }

    public void refreshRow(int row) {
        refreshMaterials(row);
    }

    /**
     * Saves balance (book quantity minus counted quantity, in the unit of unitFact) as a settlement
     * line for the row's material. With refresh it runs behind a wait dialog and redraws the row
     * after; without (a run over all rows) it runs on the caller's thread.
     */
    public void addMaterial(double balance, MaterialListAdapter.MaterialItem item, int row, int unityId,
                            double unitFact, boolean refresh) {
        // A zero difference creates no line and no thread.
        if (balance == 0)
            return;
        if (refresh) {
            ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.save_please_wait), true);
            // start() runs the save on a new thread, so this returns at once while the dialog
            // stays up.
            new BalanceSaveThread(this, balance, item, unitFact, unityId, batch, item.storeGuid, dialog, true, row).start();
        } else {
            // run() is used, not start(), so the save runs synchronously on the caller's thread. A
            // caller looping over every row therefore finishes each save before the next one
            // begins.
            new BalanceSaveThread(this, balance, item, unitFact, unityId, batch, item.storeGuid, idleDialog, false, row).run();
        }
    }

    /** Asks whether to settle every row to zero, or to its manual inventory count. */
    public final void askClear() {
        // OK goes to LoadingClickListener and the neutral button to MaterialsClickListener. Cancel
        // has no listener and only closes the dialog.
        new AlertDialog.Builder(this).setMessage(getLang(R.string.inventory_settlement))
                .setPositiveButton(getLang(R.string.arb_ok), new LoadingClickListener(this))
                .setNeutralButton(getLang(R.string.manual_inventory), new MaterialsClickListener(this))
                .setNegativeButton(getLang(R.string.arb_cancel), null).show();
    }

    public BillPrinter buildReport() {
        // With no adapter or an empty list this returns null, and callers must treat null as
        // nothing to print.
        if (adapter == null || adapter.count == 0)
            return null;
        MaterialsReport report = new MaterialsReport(595, 842);
        report.adapter = adapter;
        return report;
    }
}
