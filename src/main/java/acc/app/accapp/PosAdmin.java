/*
 * Admin balance screen. startSetting hides the credit card, gift card and PayPal sections when
 * those payment options are off, wires the refresh button and starts a load. loadData shows a wait
 * dialog and starts LoadThread. UpdateAdapterRunnable then fills listAdmin and writes the
 * formatted total into textTitle.
 */
package acc.app.accapp;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PosAdmin extends ArbBaseActivity {
    public static final int ZERO_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_admin);
            startSetting();
            setLayoutColorAndLang();
            loadData();

            TextView title = findViewById(R.id.textTitle);
            title.setOnClickListener(new ProcessorClickListener());
            title.setOnLongClickListener(new ProcessorLongClickListener());

            ImageView closeButton = findViewById(R.id.imageMenu);
            closeButton.setOnClickListener(new CloseClickListener());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc334", ex);
            errorSettingClose();
        }
    }

    @Override
    public final void startSetting() {
        super.startSetting();

        TextView totalAmount = findViewById(R.id.textTitle);
        // textTitle shows the balance label until UpdateAdapterRunnable replaces it with the
        // summed amount.
        totalAmount.setText(AppDatabase.getLangText(R.string.balance));

        // Each payment section is hidden independently by its own AppOptions flag; sections whose
        // flag is on are left as the layout defines them.
        if (!AppOptions.isShowPayCreditCard) {
            View viewPOS = findViewById(R.id.layoutCardPOS);
            viewPOS.setVisibility(View.GONE);
        }
        if (!AppOptions.isShowPayGiftCard) {
            View viewPOS = findViewById(R.id.layoutGiftPOS);
            viewPOS.setVisibility(View.GONE);
        }
        if (!AppOptions.isShowPayPaypal) {
            View viewPOS = findViewById(R.id.layoutPaypalPOS);
            viewPOS.setVisibility(View.GONE);
        }

        ImageView reloadButton = findViewById(R.id.imageRefresh);
        reloadButton.setOnClickListener(new RefreshClickListener());

        loadData();
    }

    /**
     * Each tap starts a new LoadThread with its own wait dialog. The list and total are replaced
     * once that thread's result reaches the UI thread.
     */
    public final class RefreshClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            loadData();
        }
    }

    public final void loadData() {
        try {
            // The dialog is indeterminate (the last argument) and is cancelled by LoadThread in
            // finally. If show throws, no thread is started and the error is logged as Acc1211.
            ProgressDialog waitDialog = ProgressDialog.show(this, "",
                getLang(R.string.loading_please_wait), true);
            new LoadThread(this, waitDialog).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1211", ex);
        }
    }
}
