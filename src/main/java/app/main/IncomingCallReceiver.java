package app.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Handles phone-state broadcasts while the phone is ringing. It can start a CallLogThread and can
 * notify the active screen. It does nothing until AppContext.initialized is set and at least one
 * call-log setting is on.
 */
public final class IncomingCallReceiver extends BroadcastReceiver {
    /**
     * These fields are static so that repeat broadcasts for one ring are dropped across receiver
     * instances.
     */
    public static String lastIncomingNumber = "";
    public static String lastSavedNumber = "";

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (!AppContext.initialized)
            return;
        if ((!acc.app.accapp.SettingsActivity.activeCallLog) && (!acc.app.accapp.SettingsActivity.saveCallLog))
            return;

        try {
            if (!intent.getExtras().containsKey("incoming_number"))
                return;
            if (!intent.getExtras().getString("state").equals(TelephonyManager.EXTRA_STATE_RINGING))
                return;

            final String incomingNumber = intent.getExtras().getString("incoming_number");
            // The same number arriving again within 15 seconds is ignored.
            if (lastIncomingNumber.equals(incomingNumber)) {
                return;
            }
            lastIncomingNumber = incomingNumber;

            // Allow the same number to be handled again after 15 seconds
            new Handler().postDelayed(new ClearLastNumberTask(), 15000L);
            ArbGlobal.addMes("IncomingCall:05");

            if (acc.app.accapp.SettingsActivity.saveCallLog) {
                final String contactName = incomingNumber;

                // Replace the international prefix with a local leading zero
                String incomingNumberNew;
                if (acc.db.arbdatabase.AppDatabase.options.countryCode.equals(""))
                    incomingNumberNew = contactName;
                else
                    incomingNumberNew = localNumber(incomingNumber);
                // lastSavedNumber is not reset here, so back-to-back calls from one number start
                // SmsSender only once.
                if (!lastSavedNumber.equals(incomingNumberNew)) {
                    lastSavedNumber = incomingNumberNew;

                    new CallLogThread(incomingNumberNew).start();
                }
            }

            if (acc.app.accapp.SettingsActivity.activeCallLog) {
                Activity activity = AppContext2.activeScreen;
                // The isDestroyed check keeps the callback away from a screen that has already
                // been torn down.
                if ((activity != null) && (!activity.isDestroyed())) {
                    AppContext2.activeScreen.onIncomingCall(localNumber(incomingNumber));
                }
            }
        } catch (final Exception e) {
            ArbGlobal.addError("Acc1140", e);
        }
    }

    /**
     * Swaps a leading country code for a local 0; only a leading occurrence is swapped. For
     * example, code "966" turns "966500966" into "0500966". With no country code the number stays.
     */
    private static String localNumber(String number) {
        final String countryCode = acc.db.arbdatabase.AppDatabase.options.countryCode;
        return countryCode.equals("") || !number.startsWith(countryCode) ? number : "0" + number.substring(countryCode.length());
    }
}
