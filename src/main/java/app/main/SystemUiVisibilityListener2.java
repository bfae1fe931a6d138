/*
 * Keeps the given view in sticky immersive full screen by reapplying the flags whenever the system
 * reports that the fullscreen flag was cleared.
 */
package app.main;

import android.view.View;

public final class SystemUiVisibilityListener2 implements View.OnSystemUiVisibilityChangeListener{

    public final View view;

    public SystemUiVisibilityListener2(View parentView){
        view = parentView;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Once the system bars come back, return to immersive full screen.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // Setting these flags fires the callback again with FULLSCREEN set, which fails the
            // check above, so the listener does not loop.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
