package app.main;

import acc.app.accapp.PrintOptions;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runnable that forwards the stored arguments to printManager.printPartsAsync, so the call can be
 * posted to another thread. Errors are logged, not thrown.
 */
public final class ShowItemTask
  implements Runnable
{
  public final SyncActivity2 activity;
  public final String name;
  public final PrintOptions item;
  public final boolean flagC;
  public final boolean flagD;
  public final boolean flagE;
  
  public ShowItemTask(SyncActivity2 activity, String accountGuid, PrintOptions options, boolean isLatin, boolean useThreading, boolean isOnline)
  {
    this.activity = activity;
    name = accountGuid;
    item = options;
    flagC = isLatin;
    flagD = useThreading;
    flagE = isOnline;
  }
  
  @Override
  public final void run()
  {
    try
    {
      ((acc.app.accapp.PrintManager2) AppContext.printManager).printPartsAsync(activity, name, item, flagC, flagD, flagE);
    }
    catch (Exception localException)
    {
      ArbGlobal.addError("Acc991", localException);
    }
  }
}
