/*
 * Listens for layout passes of a ClearableEditText and sizes its icon once the field has a height.
 */
package acc.db.arbdatabase;

import android.view.View;

/**
 * Sizes the edit's icon again once the edit has been laid out with a real height.
 */
public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final ClearableEditText owner;

    public LayoutChangeHandler(ClearableEditText owner) {
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The first layout passes can report zero height, and sizing against them would give a
        // zero-sized icon. Nothing runs once the owner no longer flags needsSizing.
        if (owner.needsSizing && bottom - top > 0) owner.initViews();
    }
}
