/*
 * Listener installed by FullscreenActivity.hideSystemUi. Whenever the fullscreen flag is cleared,
 * it applies the same immersive full-screen flag set to the stored decor view. Any change to that
 * flag set in FullscreenActivity should be matched here.
 */
package app.main;

import android.view.View;

public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final View decorView;

    public UiVisibilityListener(View decorView) {
        this.decorView = decorView;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Hide the system bars again once they have been shown
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }
}
