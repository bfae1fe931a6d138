/*
 * Menu of favorite entries. The caller fills menuItems and calls show, and startMenu adds one row
 * per non-null item with its array index as the row id. clickMenu looks that id up again: an item
 * keyed "sync" goes to syncInActivity for the owner, and any other item goes to clickPart.
 */
package acc.db.arbdatabase;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import com.taldavik.delivery.R;

public final class FavoriteMenu extends ArbMenu {

    public ArbBaseActivity owner;
    public KeyValue[] menuItems;

    public void show(ArbBaseActivity activity, View view) {
        owner = activity;
        super.execute(activity, view);
    }

    @Override
    public void clickMenu(int id) {
        try {
            if (menuItems[id].key.equals("sync")) {
                AppDatabase.restarter.syncInActivity(owner);
            } else {
                AppDatabase.restarter.clickPart(menuItems[id]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB384", e);
        }
    }

    @Override
    public void setSizeTextView(TextView tv) {
        AppDatabase.applyTextSize(tv);
    }

    @Override
    public void startMenu() {
        try {
            menu = AppDatabase.getString(R.string.favorite);
            for (int i = 0; i < menuItems.length; i++) {
                KeyValue item = menuItems[i];
                // Null entries are skipped, but the index is still used as the id, so ids always
                // match array positions.
                if (item != null) addRow(i, item.value);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB383", e);
        }
    }

}
