package app.main;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Row click handler for BillItemsAdapter. A tap on a new row selects it, and a tap on the row
 * already selected calls onReselect instead.
 */
public final class ListItemClickListener2 implements AdapterView.OnItemClickListener
{
  public ListItemClickListener2(BillItemsAdapter paramBillItemsAdapter) {
    adapter = paramBillItemsAdapter;
  }
  
  public final BillItemsAdapter adapter;
  
  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    try
    {
      BillItemsAdapter localAdapter = adapter;
      if (localAdapter.selectedIndex != paramInt)
      {
        // The index is stored before onDataChanged so the redraw sees the new selection.
        localAdapter.selectedIndex = paramInt;
        localAdapter.onDataChanged();
      }
      else
      {
        localAdapter.onReselect();
      }
    }
    catch (Exception e)
    {
      ArbGlobal.addError("Acc041", e);
    }
  }
}
