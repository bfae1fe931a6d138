/*
 * Full-screen customer display. onCreate shows a PosCustomerScreen at the price level chosen by
 * AppOptions.screenPrice and resets AppOptions.indexRunActivity to 0. It then hides the system UI.
 * onDestroy dismisses that screen before the base teardown runs.
 */
package acc.app.accapp;

import app.main.FullscreenActivity;
import app.main.PosCustomerScreen;

import app.main.AppContext;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.PriceLevels;

import android.os.Bundle;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PosDisplay extends FullscreenActivity {
    public PosCustomerScreen display;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        try {
            setContentView(com.taldavik.delivery.R.layout.pos_display);
            setLayoutColorAndLang();

            display = new PosCustomerScreen();
            // The screen's price (Subprograms settings) indexes PriceLevels.extendedLevels. An index
            // outside the array throws and is logged as Acc690.
            int index = AppOptions.screenPrice;
            AppContext context = AppDatabase.appContext;
            display.show(this, null, PriceLevels.extendedLevels[index]);

            // Settings are written only when the value is not already 0, so a launch with
            // indexRunActivity at 0 saves nothing.
            if (AppOptions.indexRunActivity != 0) {
                AppOptions.indexRunActivity = 0;
                AppOptions.saveSettingsNow();
            }

            hideSystemUi();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc690", ex);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // The customer screen is dismissed before super.onDestroy; an exception here is logged
            // as Acc691 and also skips super.onDestroy.
            display.dismiss();
            super.onDestroy();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc691", ex);
        }
    }
}
