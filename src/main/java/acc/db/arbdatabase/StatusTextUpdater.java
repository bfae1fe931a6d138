/*
 * Background thread that builds the licence status line for an ActivationDialog and shows it in a
 * TextView. Unlicensed installs get an HTML line comparing used entries with an entry limit.
 * Licensed ones get LicenseManager's message. The entry count and message are built off the UI
 * thread, and only setText is posted back to it.
 */
package acc.db.arbdatabase;

import app.main.BillingUtils;

import android.text.Html;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class StatusTextUpdater extends Thread
{
    public final ActivationDialog host;
    public final TextView statusView;

    public StatusTextUpdater(ActivationDialog host, TextView statusView)
    {
        this.host = host;
        this.statusView = statusView;
    }

    @Override
    public void run()
    {
        try
        {
            String statusMessage;
            if (LicenseManager.isUnlicensed())
            {
                int entries = AppDatabase.getEntryCount();
                ArbGlobal.addMes("isDemo: True");
                String[] tableValues = DbPaths.APP_NAMES;
                statusMessage = AppDatabase.getString(R.string.used_entry) + ": <font color='#312783'>" +
                        Integer.toString(entries) + "</font> " + AppDatabase.getString(R.string.from_) +
                        " <font color='#1b5d1b'>" + Integer.toString(BillingUtils.accountMode == 12 ? 1000 : 100) + "</font>";
            }
            else
            {
                statusMessage = LicenseManager.getLicenseMessage();
            }

            // Views may only be touched on the UI thread, so the finished text is posted through
            // the host's activity.
            host.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Html.fromHtml turns the font tags into coloured spans.
                        statusView.setText(Html.fromHtml(statusMessage, null, null));
                    }
                    catch (Exception ex)
                    {
                        ArbGlobal.addError("DB054", ex);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB054", ex);
        }
    }
}
