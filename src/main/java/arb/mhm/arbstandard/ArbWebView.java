/*
 * A WebView that is set up the same way by both constructors.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that keeps the pages it opens inside itself, with JavaScript on.
 */
public class ArbWebView extends WebView {

	public ArbWebView(Context context) {
		super(context);
		init();
	}

	public ArbWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes clicked links load in this view instead of being handed to a
		// browser.
		setWebViewClient(new WebViewClient());
	}
}
