/*
 * Runnable that passes UiThreadPoster the limited_version string as title and
 * mes_please_contact_activate_billing followed by a space and remainingDays, for example 5. A
 * failure is logged as DB407.
 */
package acc.db.arbdatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class LimitedVersionNotice implements Runnable {

    public final int remainingDays;

    public LimitedVersionNotice(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    @Override
    public void run() {
        try {
            new UiThreadPoster(AppDatabase.restarter,
                    AppDatabase.getString(R.string.limited_version),
                    AppDatabase.getString(R.string.mes_please_contact_activate_billing) +
                        " " + Integer.toString(remainingDays), false);
        } catch (Exception e) {
            ArbGlobal.addError("DB407", e);
        }
    }

}
