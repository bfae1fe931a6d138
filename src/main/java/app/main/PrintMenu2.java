/*
 * Print menu for the POS bill screen. show stores the screen in host before calling execute; the
 * overrides dereference host, so show must be used rather than execute alone. startMenu adds rows
 * whose ids map to host actions in clickMenu. The Latin rows 1, 3, 9 and 10 appear only when
 * needsReload returns true, and the A4 rows 5 and 11 only outside simple mode. Ids 4 and 9 call
 * printOrderReport with false and true, and 8 and 10 call applyReturnFlagReport the same way.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.db.arbdatabase.AppGlobal;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PrintMenu2 extends MenuBase {
    public PosBillScreen host;

    public final void show(PosBillScreen host, View view) {
        this.host = host;
        super.execute(host, view);
    }

    @Override
    public final void clickMenu(int menuId) {
        try {
            // Ids with no branch, such as 6 or 7, are ignored; any exception from a host action is
            // logged under Acc1096 rather than propagated to the menu.
            if (menuId == 1) {
                host.printingOrderLatin(view);
            } else if (menuId == 2) {
                host.previewOrder(view);
            } else if (menuId == 3) {
                host.previewOrderLatin(view);
            } else if (menuId == 5) {
                host.previewOrderA4(view);
            } else if (menuId == 11) {
                host.previewOrderA4Latin(view);
            } else if (menuId == 4) {
                host.printOrderReport(false);
            } else if (menuId == 9) {
                host.printOrderReport(true);
            } else if (menuId == 8) {
                host.applyReturnFlagReport(false);
            } else if (menuId == 10) {
                host.applyReturnFlagReport(true);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1096", ex);
        }
    }

    @Override
    public final void setSizeTextView(TextView view) {
        AppGlobal.setTextSize(host, view);
    }

    @Override
    public final void startMenu() {
        menu = AppGlobal.getStringByKey("menu");
        // needsReload is called separately for each Latin row, so the rows follow whatever it
        // returns at each call.
        if (MenuBase.needsReload())
            addRow(1, AppGlobal.getString(R.string.printing_in_latin));
        addRow(2, AppGlobal.getString(R.string.preview));
        if (MenuBase.needsReload())
            addRow(3, AppGlobal.getString(R.string.preview_in_latin));
        if (!AppGlobal.isSimpleMode()) {
            addRow(5, AppGlobal.getString(R.string.print_a4));
            addRow(11, AppGlobal.getString(R.string.print_a4_latin));
        }
        addRow(4, AppGlobal.getString(R.string.printing_forms));
        if (MenuBase.needsReload())
            addRow(9, AppGlobal.getString(R.string.latin_printing_forms));
        addRow(8, AppGlobal.getString(R.string.form_import));
        if (MenuBase.needsReload())
            addRow(10, AppGlobal.getString(R.string.latin_form_import));
    }
}
