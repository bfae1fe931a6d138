/*
 * Puts the activity into sticky immersive full-screen mode, with status and navigation bars
 * hidden. hideSystemUi applies the flags, records the SDK level and installs a
 * UiVisibilityListener that reapplies the flags when the bars come back. onWindowFocusChanged
 * reapplies them whenever the window regains focus. hideSystemUi must run first, because
 * sdkVersion stays 0 until then and the focus handler does nothing.
 */
package app.main;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class FullscreenActivity extends BaseScreen {
    public int sdkVersion;

    @Override
    @SuppressLint("NewApi")
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API level 19, so older devices are left
            // alone here.
            if (sdkVersion >= 19) {
                if (hasFocus) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc334", e);
        }
    }

    public final void hideSystemUi() {
        try {
            // This is the only place in the class that sets the level the focus handler checks.
            sdkVersion = Build.VERSION.SDK_INT;
            getWindow().
                    getDecorView().
                    setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    );
            final View decor = getWindow().getDecorView();
            // The listener holds this decor view and reapplies the same flag set to it.
            decor.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(decor));
        } catch (Exception e) {
            ArbGlobal.addError("Acc334", e);
        }
    }
}
