/*
 * Opens whatever text the given TextView holds through ArbInternet.openURL, reading it at click
 * time.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbInternet;

public final class UrlClickListener implements View.OnClickListener {
    public final Context context;
    public final TextView textView;

    public UrlClickListener(AppContext context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // The text is read on every click rather than cached, so edits made after construction
        // take effect.
        String strM = textView.getText().toString();
        ArbInternet.openURL(context, strM);
    }
}
