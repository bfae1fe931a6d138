/*
 * Edits the inventory-settlement settings: the manual inventory checkbox and the store-in and
 * store-out bill patterns. onCreate binds the widgets, fills both pattern lists, hides the pattern
 * rows when BillingUtils.accountMode is 7, and loads the current values from the static
 * SettingsActivity fields. onSettingsSaved writes those widget values back to the same fields.
 */
package acc.app.accapp;

import app.main.BillingUtils;

import acc.app.acclib.BillsPatternsEdit;
import acc.db.arbdatabase.ArbBaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingInventory extends SettingsActivity {

    public CheckBox showManualInventory2;

    public BillsPatternsEdit storeInPatterns;
    public BillsPatternsEdit storeOutPatterns;

    //-----------------------------------
    // إنشاء الواجهة
    //-----------------------------------
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_inventory);

        try {

            ImageView img = (ImageView) findViewById(R.id.imageMenu);
            img.setOnClickListener(new MenuClickListener());

            TextView txt = (TextView) findViewById(R.id.textTitle);
            txt.setText(R.string.inventory_settlement);
            txt.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            txt.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());

            setLayoutColorAndLang();

            showManualInventory2 = (CheckBox) findViewById(R.id.checkShowManualInventory);

            storeInPatterns = (BillsPatternsEdit) findViewById(R.id.editPatternsStoreIn);
            // Each pattern edit loads its list of bill patterns here, before setGUID below selects
            // the saved pattern in it.
            storeInPatterns.loadBillsPatterns(this);

            storeOutPatterns = (BillsPatternsEdit) findViewById(R.id.editPatternsStoreOut);
            storeOutPatterns.loadBillsPatterns(this);

            // In account mode 7 the pattern rows are only hidden; their values are still loaded
            // here and written back by onSettingsSaved.
            if (BillingUtils.accountMode == 7) {
                findViewById(R.id.layoutPatternsStoreIn).setVisibility(View.GONE);
                findViewById(R.id.layoutPatternsStoreOut).setVisibility(View.GONE);
            }

            showManualInventory2.setChecked(SettingsActivity.showManualInventory);

            storeInPatterns.setGUID(SettingsActivity.patternsStoreIn);
            storeOutPatterns.setGUID(SettingsActivity.patternsStoreOut);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    //-----------------------------------
    // عند حفظ الإعدادات
    //-----------------------------------
    @Override
    public final void onSettingsSaved() {
        try {
            SettingsActivity.showManualInventory = showManualInventory2.isChecked();

            // getGUID returns whatever pattern is selected, so a hidden or unchanged picker writes
            // back the value it was loaded with.
            SettingsActivity.patternsStoreIn = storeInPatterns.getGUID();
            SettingsActivity.patternsStoreOut = storeOutPatterns.getGUID();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

}
