package acc.db.arbdatabase;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbMenu;
import arb.mhm.arbstandard.R;

public final class SelectionMenu extends ArbMenu {

    public int[] captions;
    public int[] captionIds;
    public OnMenuClickListener listener;

    /** Callback invoked when a menu row is clicked. */
    public interface OnMenuClickListener {
        void onMenuClick(int code);
    }

    @Override
    public void clickMenu(int code) {
        // A click with no listener set is ignored.
        if (listener != null) {
            listener.onMenuClick(code);
        }
    }

    @Override
    public void setSizeTextView(TextView textView) {
        AppDatabase.applyTextSize(AppDatabase.context, textView);
    }

    @Override
    public void startMenu() {
        // When captions is null each row's code is its index in captionIds; otherwise captions
        // must be at least as long as captionIds.
        menu = AppDatabase.getText(R.string.arb_menu);
        for (int i = 0; i < captionIds.length; i++) {
            if (captions == null) {
                addRow(i, AppDatabase.getText(captionIds[i]));
            } else {
                addRow(captions[i], AppDatabase.getText(captionIds[i]));
            }
        }
    }
}
