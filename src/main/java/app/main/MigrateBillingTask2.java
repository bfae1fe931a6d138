/*
 * Reloads the billing screen's admin list, then reloads the shared balance under a caller label,
 * logging any exception under its error code.
 */
package app.main;

import acc.app.accapp.MigrateBilling;

import arb.mhm.arbstandard.ArbGlobal;

// ═══════════════════════════════════════════════════════════════
// ★ مُهمة ترحيل الفواتير — تعيد تحميل القائمة ثم تحدّث الرصيد
// ═══════════════════════════════════════════════════════════════

public final class MigrateBillingTask2 implements Runnable
{
    public final MigrateBilling billing;

    public MigrateBillingTask2(MigrateBilling billing)
    {
        this.billing = billing;
    }

    @Override
    public void run()
    {
        try
        {
            int flag = MigrateBilling.EMPTY_VALUE;
            billing.reloadAdminList();
            // Runs only after the list reload succeeds, so a failure there also skips the balance
            // refresh.
            AppContext.instance.reloadBalance("migrateBilling2");
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc599", ex);
        }
    }
}
