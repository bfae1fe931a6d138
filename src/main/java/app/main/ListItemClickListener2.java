/*
 * Item click handler for a BillItemsAdapter list. Tapping a new row moves the selection and calls
 * onDataChanged, while tapping the row already selected calls onReselect instead. Errors are
 * logged as Acc041.
 */
package app.main;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

public final class ListItemClickListener2 implements AdapterView.OnItemClickListener
{
  public ListItemClickListener2(BillItemsAdapter adapter) {
    this.adapter = adapter;
  }
  
  public final BillItemsAdapter adapter;
  
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    try
    {
      BillItemsAdapter localAdapter = adapter;
      if (localAdapter.selectedIndex != position)
      {
        localAdapter.selectedIndex = position;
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
