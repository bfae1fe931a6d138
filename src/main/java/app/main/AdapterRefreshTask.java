/*
 * A Runnable meant to be posted to the UI thread, where notifyDataSetChanged must run. Each
 * subclass passes its own error code, so the log shows which list failed to refresh.
 */
package app.main;

import android.widget.BaseAdapter;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Redraws an adapter's list on the UI thread (notifyDataSetChanged), logging a failure under the
 * subclass's error code.
 */
public class AdapterRefreshTask implements Runnable {
    public final BaseAdapter adapter;
    private final String errorCode;

    protected AdapterRefreshTask(BaseAdapter adapter, String errorCode) {
        this.adapter = adapter;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError(errorCode, e);
        }
    }
}
