/*
 * On click, builds a web address from the text of urlView and opens it through
 * ArbInternet.openURL.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbInternet;

/**
 * Opens the address shown in the text view in a browser.
 */
public final class OpenUrlListener implements View.OnClickListener {
    public final Context context;
    public final TextView urlView;

    public OpenUrlListener(AppContext context, TextView urlView) {
        this.context = context;
        this.urlView = urlView;
    }

    @Override
    public void onClick(View view) {
        StringBuilder sb;
        String locale = "";
        // When the app is in Arabic, ?hl=ar goes after the trailing slash; otherwise the address
        // ends with the slash.
        if (AppDatabase.isArabic()) {
            locale = "?hl=ar";
        }
        sb = new StringBuilder();
        sb.append("http://");
        // The text is read at each click, so the current content of the view is used, not what it
        // held at construction.
        String networkUrl = this.urlView.getText().toString();
        sb.append(networkUrl);
        sb.append("/" + locale);
        ArbInternet.openURL(this.context, sb.toString());
    }
}
