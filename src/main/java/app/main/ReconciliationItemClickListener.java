/*
 * Handles taps on the reconciliation balance list in two steps. A first tap on a row selects it
 * and refreshes the list through ReconciliationRefreshTask on the UI thread. A tap on the row
 * already selected asks for confirmation before deleting it.
 */
package app.main;

import acc.app.accapp.ReconciliationBalance;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ReconciliationItemClickListener implements AdapterView.OnItemClickListener
{
  public ReconciliationItemClickListener(ReconciliationBalanceAdapter adapter) {
    this.adapter = adapter;
  }
  
  public final ReconciliationBalanceAdapter adapter;
  
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    ReconciliationBalanceAdapter localAdapter = adapter;
    int i = localAdapter.selectedIndex;
    ReconciliationBalance localReconciliationBalance = localAdapter.activity;
    if (i != position)
    {
      // The new index is stored before the refresh is posted to the UI thread.
      localAdapter.selectedIndex = position;
      try
      {
        localReconciliationBalance.runOnUiThread(new ReconciliationRefreshTask(localAdapter));
      }
      catch (Exception e)
      {
        ArbGlobal.addError("Acc218", e);
      }
    }
    else
    {
      try
      {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(localReconciliationBalance);
        localBuilder.setMessage(localReconciliationBalance.getLang(R.string.meg_delete_record));
        // The dialog is not cancelable, so the back key cannot close it. It closes only through
        // OK, which runs DeleteRecordClickListener on this adapter, or through Cancel.
        localBuilder.setCancelable(false);
        localBuilder.setPositiveButton(localReconciliationBalance.getLang(R.string.acc_ok), new DeleteRecordClickListener(localAdapter));
        localBuilder.setNegativeButton(localReconciliationBalance.getLang(R.string.acc_cancel), new CancelClickListener());
        localBuilder.create().show();
      }
      catch (Exception e)
      {
        ArbGlobal.addError("Acc809", e);
      }
    }
  }
}
