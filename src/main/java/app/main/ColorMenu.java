/*
 * Menu of six colour styles for the search screen list. startMenu adds rows 0 to 5 with localized
 * names, and the constructor marks the current AppOptions.colorStyle as the selected row.
 * clickMenu passes the chosen index to SearchScreen.searchAdapter.setStyle, and indexes outside 0
 * to 5 change nothing.
 */
package app.main;

import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.DbGlobal;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import com.taldavik.delivery.R;

public final class ColorMenu extends ArbMenu {


    public ColorMenu() {

        // Highlights the style now in effect, matching the row indexes added in startMenu.
        rowSelect = AppOptions.colorStyle;
    }


    @Override
    public final void clickMenu(int item) {
        try {
            // Each case forwards its index unchanged, so the row order in startMenu sets which
            // style each colour name gets.
            switch (item) {
                case 0:
                    SearchScreen.searchAdapter.setStyle(0);
                    break;
                case 1:
                    SearchScreen.searchAdapter.setStyle(1);
                    break;
                case 2:
                    SearchScreen.searchAdapter.setStyle(2);
                    break;
                case 3:
                    SearchScreen.searchAdapter.setStyle(3);
                    break;
                case 4:
                    SearchScreen.searchAdapter.setStyle(4);
                    break;
                case 5:
                    SearchScreen.searchAdapter.setStyle(5);
                    break;
                default:
                    return;
            }
            }
        catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
    }


    @Override
    public final void setSizeTextView(TextView sizeTextView) {

        // Menu rows use the same text size as the rest of the app.
        DbGlobal.applyTextSize(sizeTextView);
    }


    @Override
    public final void startMenu() {
        try {
            menu = DbGlobal.getLang(R.string.acc_menu);

            addRow(0, DbGlobal.getLang(R.string.gray));
            addRow(1, DbGlobal.getLang(R.string.blue));
            addRow(2, DbGlobal.getLang(R.string.pink));
            addRow(3, DbGlobal.getLang(R.string.green));
            addRow(4, DbGlobal.getLang(R.string.violet));
            addRow(5, DbGlobal.getLang(R.string.black));
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc462", e);
        }
    }
}
