package app.main;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Selects the first row whose guid equals PosOrderAdapter.selectedGuid and refreshes the list. When
 * no row matches, the selection is left unchanged.
 */
public final class SelectCurrentRowTask
  implements Runnable
{
  public final PosOrderAdapter adapter;
  
  public SelectCurrentRowTask(PosOrderAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  @Override
  public final void run()
  {
    PosOrderAdapter localObject = adapter;
    int k = 0;
    try
    {
      for (; k < localObject.count; k++)
      {
        // Only the first count rows are searched. A null guid among them throws, and the exception
        // is logged.
        if (localObject.rows[k].guid.equals(PosOrderAdapter.selectedGuid))
        {
          localObject.selectedPosition = k;
          localObject.notifyDataSetChanged();
          return;
        }
      }
    }
    catch (Exception localException)
    {
      ArbGlobal.addError("Acc094", localException);
    }
  }
}
