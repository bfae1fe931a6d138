/*
 * Lists materials and forwards a picked material's guid to dataSource. Taps, add clicks and long
 * presses all go through saveItem. saveItem runs the selection inline, or on a background thread
 * behind a progress dialog when process display is on and the server is not connected. While rows
 * load, bindExtraColumns can replace each row's price with a branch price.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.DbRowAdapter;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.RowData;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class MaterialListController extends DbRowAdapter {

    public BaseScreen dataSource;
    public ProgressDialog progressDialog3;
    /**
     * Read from SettingsActivity.materialCount once, at construction; beforeLoad hands it to
     * columnCount.
     */
    public int defaultSort;
    public MaterialListController()
    {
        super();
        defaultSort = SettingsActivity.materialCount;
    }
    @Override
    public final void bindExtraColumns(ArbDbCursor cursor, int index)
    {
        try {
            // Leaves the row as loaded unless isSplitBill is set and the session guid differs from
            // the fixed constant.
            if(!AppOptions.isSplitBill || BillingUtils.userSession.guid.equals("00000000-0000-0000-0000-000000000000"))
                return;

            RowData data = items[index];
            // The row's price text is parsed and passed to getBranchPrice with the row guid; the
            // returned value is reformatted into the row's text.
            double currentPrice = ArbConvert.StrToDouble(data.price);
            currentPrice = MaterialCostHelper.getBranchPrice(data.guid, 6, 0, currentPrice);

            data.price = BillingUtils.formatAmount(currentPrice, false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc254", ex);
        }
    }
    /**
     * isOne forces the selection; otherwise the material is added only when dataSource.isAllowed
     * returns false for it. After a selection, selectedIndex is reset to -1; on the skip path it
     * is left unchanged.
     */
    public final void saveItem(final String materialGuid, final boolean isBox, final boolean isOne)
    {
        if(AppOptions.isShowProcesses && !AppOptions.isServerConnected())
        {
            if(AppOptions.isShowProcesses)
                progressDialog3 = ProgressDialog.show(host, "", AppDatabase.getLang(R.string.meg_add_please_wait) , true);
            // This path returns right after starting the thread, so the caller does not wait for
            // onEntrySelected. progressDialog3 is cancelled in finally whether the selection ran,
            // was skipped or threw.
            Thread thread = new Thread()
            {
                @Override
                public final void run()
                {
                    try {
                        if(dataSource != null)
                        {
                            if(isOne)
                            {
                                dataSource.onEntrySelected(materialGuid, isBox);
                                selectedIndex = -1;
                            } else if(!dataSource.isAllowed(materialGuid))
                            {
                                dataSource.onEntrySelected(materialGuid, isBox);
                                selectedIndex = -1;
                            }
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc254", ex);
                    } finally {
                        if(AppOptions.isShowProcesses)
                            progressDialog3.cancel();
                    }
                }
            };
            thread.start();
            return;
        }
        try {
            if(dataSource != null)
            {
                if(isOne) {
                    dataSource.onEntrySelected(materialGuid, isBox);
                } else {
                    if (dataSource.isAllowed(materialGuid))
                        return;
                    dataSource.onEntrySelected(materialGuid, isBox);
                }
                selectedIndex = -1;
            }
        } catch (Exception ex) { ArbGlobal.addError("Acc254", ex); }
    }
    /**
     * Row taps pass isBox false and isOne false, add clicks pass isOne true, and long presses pass
     * isBox true.
     */
    @Override
    public final void onRowSelected(RowData row) {
        saveItem(row.guid, false, false);
    }
    @Override
    public final void onAddClick(RowData row)
    {
        saveItem(row.guid, false, true);
    }
    @Override
    public final boolean usesSpecialRows() {
        return true;
    }
    @Override
    public final void onRowLongPress(RowData row) {
        saveItem(row.guid, true, false);
    }
    @Override
    public final void beforeLoad() {
        columnCount = defaultSort;
        emptyIconRes = R.drawable.material;
    }
    @Override
    public final ArbDbSQL getDatabase() {
        return AppDatabase.getListSql();
    }
}
