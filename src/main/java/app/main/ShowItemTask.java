/*
 * Runnable that captures an activity, an account guid, print options and three flags, and passes
 * them unchanged to printPartsAsync on the shared print manager when run. Any failure is logged as
 * Acc991 instead of being thrown, including a print manager that is not a PrintManager2.
 */
package app.main;

import acc.app.accapp.PrintOptions;

import arb.mhm.arbstandard.ArbGlobal;

public final class ShowItemTask
  implements Runnable
{
  public final SyncActivity2 activity;
  public final String accountGuid;
  public final PrintOptions options;
  public final boolean isLatin;
  public final boolean useThreading;
  public final boolean isOnline;
  
  public ShowItemTask(SyncActivity2 activity, String accountGuid, PrintOptions options, boolean isLatin, boolean useThreading, boolean isOnline)
  {
    this.activity = activity;
    this.accountGuid = accountGuid;
    this.options = options;
    this.isLatin = isLatin;
    this.useThreading = useThreading;
    this.isOnline = isOnline;
  }
  
  @Override
  public final void run()
  {
    try
    {
      ((acc.app.accapp.PrintManager2) AppContext.printManager).printPartsAsync(activity, accountGuid, options, isLatin, useThreading, isOnline);
    }
    catch (Exception localException)
    {
      ArbGlobal.addError("Acc991", localException);
    }
  }
}
