package app.main;

import android.view.View;

public final class SystemUiVisibilityListener
        implements View.OnSystemUiVisibilityChangeListener
{
    public final View view;

    public SystemUiVisibilityListener(View view)
    {
        this.view = view;
    }

    // Re-enter immersive full screen whenever the system bars come back
    @Override
    public final void onSystemUiVisibilityChange(int visibility)
    {
        // 0x4 is SYSTEM_UI_FLAG_FULLSCREEN. 5894 (0x1706) sets stable layout, hidden navigation,
        // fullscreen and immersive sticky.
        if ((visibility & 0x4) == 0)
            view.setSystemUiVisibility(5894);
    }
}
