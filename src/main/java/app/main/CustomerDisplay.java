/*
 * A Presentation shown on a secondary display that mirrors the current POS bill for the customer.
 * onCreate builds the side panel and registers this instance as AppContext.customerDisplay. It
 * loads PosPatterns options, binds a PosItemAdapter with prices hidden, and schedules a one-shot
 * OrderRefreshTask. Messages arrive through onDisplayMessage as "index;items": a row index selects
 * and redraws the details, while -1 shows either the idle screen or the total view. currentIndex
 * carries the last index between messages.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.Timer;

@TargetApi(17)
public final class CustomerDisplay extends Presentation implements AppContext.CustomerScreen {
    public PosItemAdapter adapter;
    public final AppSettings options;
    /**
     * Starts at 0; onDisplayMessage sets it to the received index, where -1 means no row is
     * selected.
     */
    public int currentIndex;
    public PosCustomerScreen sidePanel;
    public boolean enableOrder;
    public int state;
    public ListView list;

    public String displayText = "";

    /**
     * Parses the message's items into the adapter and reattaches it so the list redraws, then
     * scrolls to the row. It also writes the bill total to the side panel and passes the returned
     * item GUID on so the panel can show that material.
     */
    public final void selectRow(int index, String text) {
        try {
            View parentLayout = findViewById(R.id.layoutDetails);
            parentLayout.setVisibility(View.VISIBLE);

            String itemGuid = adapter.parseItems(index, text);
            list.setAdapter(adapter);
            list.setSelection(index);

            String topText = BillingUtils.formatTotal(adapter.getBill().total, true);
            sidePanel.setMessageText(topText);

            // The currency suffix goes only into totalText; the panel message gets the bare
            // formatted total.
            topText += displayText;

            sidePanel.totalText.setText(topText);

            sidePanel.setMaterialGuid(this, itemGuid);

        } catch (Exception e) {
            ArbGlobal.addError("Acc695", e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A negative screen saver delay is replaced with 10 before anything reads it.
            if (SettingsActivity.timerScreenSaver < 0) {
                SettingsActivity.timerScreenSaver = 10;
            }

            setContentView(R.layout.pos_display);

            // The leading space separates the amount from the default currency symbol in every
            // total shown.
            displayText = " " + AppDatabase.defaultCurrency.symbol;

            sidePanel = new PosCustomerScreen();
            sidePanel.show(null, this, "Consumer");
            sidePanel.setExtraText(displayText);

            TextView textInvoiceDetails = findViewById(R.id.textInvoiceDetails);
            textInvoiceDetails.setText(AppDatabase.getLang(R.string.invoice_details));

            AppContext.customerDisplay = this;

            list = findViewById(R.id.listDetails);

            // Must run before bindBill, because it fills the options object that bindBill
            // receives.
            loadPosPatterns();
            adapter = new PosItemAdapter(null, list);
            adapter.hidePrices = true;
            adapter.bindBill(null, "00000000-0000-0000-0000-000000000000",
                    R.layout.box_details_touch, "Consumer",
                    false, options, true, false);

            enableOrder = true;
            ArbGlobal.addMes("PosCustomer: Create");
            ArbGlobal.addMes("isEnableOrder: true");

            // new Handler() binds to the looper of the thread running onCreate; the Timer fires
            // the task once after 1000 ms.
            Handler handler = new Handler();
            Timer t = new Timer();
            OrderRefreshTask task = new OrderRefreshTask(this, handler);
            t.schedule(task, 1000);
        } catch (Exception e) {
            ArbGlobal.addError("Acc697", e);
        }
    }

    public CustomerDisplay(Context outerContext, Display display) {
        super(outerContext, display);

        // Only defaults are set here; views and the adapter are created in onCreate.
        options = new AppSettings();
        currentIndex = 0;

        enableOrder = true;

        state = 0;
    }

    public final void loadPosPatterns() {
        try {
            ArbDbCursor cur = null;
            try {
                String sql = " select IsUnity, IsNotes from PosPatterns ";
                // If no PosPatterns row matches, options keep the values AppSettings starts with.
                sql += " where PosPatterns.GUID = '" + SettingsActivity.posPatternsDefault + "' ";
                cur = AppDatabase.getSettingsDatabase().rawQuery(sql);

                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    options.isEditable = false;
                    options.isUnity = cur.getBool("IsUnity");
                    options.isBonus = false;
                    options.isNotes = cur.getBool("IsNotes");
                    ArbGlobal.addMes("isAfterLast");
                }
                ArbGlobal.addMes("IsUnity: " + ArbConvert.BoolToSql(options.isUnity));
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc939", e);
        }
    }

    /**
     * Returns to the idle view: cycling on, totals and details hidden, the screen layout shown and
     * the logo refreshed.
     */
    public final void restartScreen() {
        try {
            state = 0;
            ArbGlobal.addMes("restartScreen");
            sidePanel.setCycling(true);
            findViewById(R.id.layoutTotalAll).setVisibility(View.GONE);
            findViewById(R.id.layoutScreen).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDetails).setVisibility(View.GONE);
            sidePanel.updateLogo();
        } catch (Exception e) {
            ArbGlobal.addError("Acc698", e);
        }
    }

    // message format: "<row index>;<items>", index -1 means no selected row
    public final void onDisplayMessage(String text) {
        try {
            // A message without ';' makes indexOf return -1, so substring throws and the message
            // is only logged.
            int separator = text.indexOf(";");
            int index = ArbConvert.StrToInt(text.substring(0, separator).trim());
            String orderMessage = text.substring(separator + 1, text.length());
            state = 0;
            sidePanel.setCycling(false);
            // Three cases. Two -1 messages in a row show the idle screen. A -1 after a selected
            // row shows the total view, or idle if no total text was ever set. Any other index
            // selects that row, e.g. "3;..." selects row 3.
            if ((index == -1) && (currentIndex == -1)) {
                restartScreen();
            } else if ((index == -1) && (currentIndex != -1)) {
                currentIndex = index;
                if (sidePanel.totalText.getText().toString().equals("")) {
                    restartScreen();
                } else {
                    findViewById(R.id.layoutTotalAll).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutScreen).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.layoutTotalAll).setVisibility(View.GONE);
                findViewById(R.id.layoutScreen).setVisibility(View.VISIBLE);
                currentIndex = index;
                selectRow(index, orderMessage);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc694", e);
        }
    }

    @Override
    public final void dismiss() {
        try {
            ArbGlobal.addMes("PosCustomer: dismiss");
            ArbGlobal.addMes("isEnableOrder: False");
            // Cleared before the panel is dismissed; super.dismiss still runs if dismissing the
            // panel throws.
            enableOrder = false;
            sidePanel.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("Acc698", e);
        }
        super.dismiss();
    }
}
