/*
 * Sends text to a customer-facing display by the route set in AppOptions.subscriptionTier. Tier 2
 * draws the lines into a bitmap and pushes it through a bound AIDL service. Tier 3 puts the first
 * two lines into an intent sent to a separate service package. Any other tier shows nothing.
 * bindDisplayService starts the binding; the connection callback stores the interface, draws the
 * opening text and schedules a DisplayTimerTask one second later. All state is static and shared
 * across callers.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.Timer;

import woyou.aidlservice.jiuiv5.IWoyouService;

// Drives the secondary customer-facing display.
// Two display tiers are supported: 2 (IWoyouService AIDL) and 3 (broadcast intent).
public final class CustomerDisplay2
{
    /**
     * Last two lines sent on the bitmap route; they are compared on each call to skip redrawing
     * the same text.
     */
    public static String         lcdLine1       = "";
    public static String         lcdLine2       = "";
    public static boolean        bindRequested  = false;
    /**
     * Cleared when the service disconnects; retryCount is reset to zero after a send or a skipped
     * duplicate.
     */
    public static boolean        serviceAvailable = true;
    public static int            retryCount     = 0;
    public static IWoyouService  service        = null;

    /**
     * Uses the first non-empty value among the custom message and the database path name, and
     * otherwise the translated "Hello".
     */
    public static String getDisplayName()
    {
        if (!AppOptions.customerMes.equals("")) { return AppOptions.customerMes; }
        else if (!AppDatabase.dbPaths.name.equals("")) { return AppDatabase.dbPaths.name; }
        else { return AppDatabase.translate("Hello"); }
    }

    /**
     * Shows two lines on the customer display: as a bitmap through the AIDL service
     * (tier 2) or as a broadcast to the VFD app (tier 3).
     */
    public static void showOnCustomerDisplay(String textLine1, String textLine2,
                                             String textLine3)
    {
        try
        {
            if (AppOptions.subscriptionTier == 2)
            {
                // textLine3 is not compared, so a call that changes only the third line returns
                // here without redrawing.
                if (lcdLine1.equals(textLine1) && lcdLine2.equals(textLine2))
                {
                    retryCount = 0;
                    return;
                }
                lcdLine1 = textLine1;
                lcdLine2 = textLine2;

                LabelBitmapFactory factory = new LabelBitmapFactory();
                final Bitmap bitmap = factory.createLabelBitmap(textLine1, textLine2, textLine3);
                service.sendLCDBitmap(bitmap, null);
                AppDatabase.cacheBitmap(bitmap);
                retryCount = 0;
            }
            else if (AppOptions.subscriptionTier == 3)
            {
                final Intent intent = new Intent("com.taldavik.broadcast.vfd");
                intent.setPackage("com.taldavik.vfd");
                intent.putExtra("LCD1", textLine1);
                intent.putExtra("LCD2", textLine2);
                // This route resends on every call, with no duplicate check, and textLine3 is not
                // sent.
                AppContext.activity.startService(intent);
            }
        }
        catch(Exception ex) { ArbGlobal.addError("Acc940", ex, false); }
    }

    // Refresh the customer display with current settings.
    // Tier 2: shows business name and footer. Otherwise: business name and welcome text.
    public static void refreshDisplay()
    {
        if (AppOptions.subscriptionTier == 2)
        {
            showOnCustomerDisplay(getDisplayName(), "", AppContext.getFooter());
        }
        else
        {
            showOnCustomerDisplay(getDisplayName(),
                    AppDatabase.getString(R.string.welcome), AppContext.getFooter());
        }
    }

    // Binds to the AIDL display service (tier 2 only), once.
    public static void bindDisplayService()
    {
        // The flag is set before binding, so later calls return early even if bindService throws.
        if (AppOptions.subscriptionTier != 2 || bindRequested) { return; }
        bindRequested = true;
        try
        {
            Intent intent = new Intent();
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            AppContext.activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        catch(Exception ex) { ArbGlobal.addError("Acc101", ex); }
    }

    public static final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            try
            {
                // The service is stored before refreshDisplay, because the tier 2 route calls it.
                service = IWoyouService.Stub.asInterface(binder);
                refreshDisplay();
                retryCount = 0;
                Handler handler = new Handler();
                // The Handler is created on the callback's thread, which is the main thread for
                // service connection callbacks.
                new Timer().schedule(new DisplayTimerTask(handler), 1000L);
            }
            catch(Exception ex) { ArbGlobal.addError("Acc102", ex); }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceAvailable = false;
            service = null;
        }
    };
}
