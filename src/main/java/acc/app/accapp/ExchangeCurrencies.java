/*
 * Shows and records exchange rates in CurrencyBulletin for a chosen date. loadRates builds a
 * CurrencyListAdapter for the date on a worker thread behind a progress dialog, then attaches it
 * to the list on the UI thread. It runs when the screen opens, on each refresh tap, on every
 * change to the date text and after each save. Tapping a row copies its currency and rate into the
 * spinner and amount field. Saving replaces the rate stored for that currency and date with the
 * amount entered.
 */
package acc.app.accapp;

import app.main.AdapterRefreshRunnable;
import app.main.BillingUtils;
import app.main.CurrencyListAdapter;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.AppDatabase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ExchangeCurrencies extends ArbBaseActivity {

    // ---- Objects
    public ListView listView;

    public final class RefreshClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            loadRates();
        }
    }

    // ---- Objects
    public CurrencySpinner currencySpinner;

    /**
     * Replaced as a whole by each loadRates; the row click handler reads items from whichever
     * adapter is current.
     */
    public CurrencyListAdapter ratesAdapter;

    public CalendarEdit dateEdit;

    public ArbDBEditTotal totalEdit;

    /**
     * Stores the entered rate for the selected currency and date.
     */
    public final class SaveClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            try {
                // A total of 0 is never saved; the user is told to check the amount.
                double t = totalEdit.getDouble();
                if (t == 0) {
                    showMes(R.string.meg_check_amount);
                    return;
                }

                String dateS = dateEdit.getDate();
                // The date's existing row for this currency is deleted first, so each save leaves
                // one row for the pair. For example, saving 3.75 where 3.70 was stored replaces
                // it.
                String query = "delete from CurrencyBulletin where Date = '"
                        + dateS
                        + "' and CurrencyGUID = '"
                        + currencySpinner.getGUID()
                        + "'";
                AppDatabase.getDb().execSQL(query);
                query = " insert into CurrencyBulletin "
                        + " (GUID, CurrencyGUID, CurrencyVal, Date,"
                        + " ModifiedDate, UserGUID) "
                        + " values "
                        + " (?, ?, ?, ?, ?, ?) ";
                ArbDbStatement command = AppDatabase.getDb()
                        .compileStatement(query);
                // Each insert gets a fresh GUID.
                command.bindGuid(1, ArbSQLGlobal.newGuid());
                command.bindGuid(2, currencySpinner.getGUID());
                command.bindDouble(3, t);
                command.bindDate(4, dateS);
                command.bindDateTime(5, AppDatabase.getDateTimeNow());
                command.bindGuid(6, AppDatabase.userGuid);
                command.executeInsert();
                // Reloads the list so it shows the new rate.
                loadRates();
            } catch (Exception e00) {
                ArbGlobal.addError("Acc1192", e00);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_currencies);
        try {
            setLayoutColorAndLang();
            // ---- Link to objects
            ImageView imageClose = (ImageView) findViewById(R.id.imageMenu);
            imageClose.setOnClickListener(new ArbBaseActivity.CloseClickListener());
            imageClose = (ImageView) findViewById(R.id.imageRefresh);
            imageClose.setOnClickListener(new RefreshClickListener());
            dateEdit = (CalendarEdit) findViewById(R.id.editDate);
            dateEdit.setDataSource(this);
            currencySpinner = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
            currencySpinner.loadCurrencies(this, true, false);
            totalEdit = (ArbDBEditTotal) findViewById(R.id.editTie);
            listView = (ListView) findViewById(R.id.listTree);
            TextView textView = (TextView) findViewById(R.id.textTitle);
            textView.setText(AppDatabase.getLangText(R.string.exchange_rates_bulletin));
            // ---- Link to calls
            dateEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public final void afterTextChanged(Editable arg0) {
                    loadRates();
                }

                @Override
                public final void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
            // Runs after dateEdit and listView are bound, because loadRates reads the first and
            // fills the second.
            loadRates();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    try {
                        currencySpinner
                                .selectByGuid(ratesAdapter.items[position].guid);
                        // The rate is formatted through BillingUtils.formatAmount with false
                        // before it goes into the amount field.
                        totalEdit.setText(BillingUtils.formatAmount(ratesAdapter
                                .items[position].rate, false));
                        CurrencyListAdapter adapter = ratesAdapter;
                        try {
                            // The adapter refresh is posted to the adapter's own activity UI
                            // thread. A failure there is logged separately from the selection
                            // itself.
                            adapter.activity.runOnUiThread(new AdapterRefreshRunnable(adapter));
                        } catch (Exception e01) {
                            ArbGlobal.addError("Acc218", e01);
                        }
                    } catch (Exception e00) {
                        ArbGlobal.addError("Acc1191", e00);
                    }
                }
            });
            ArbDbButton button = (ArbDbButton) findViewById(R.id.butSave);
            button.setImage(R.drawable.but_save);
            button.setOnClickListener(new SaveClickListener());
            // Opening this screen resets the app-wide exchange values to an empty currency and a
            // rate of 1.
            AppDatabase.exchangeCurrency = "";
            AppDatabase.exchangeRate = 1;
        } catch (Exception e00) {
            ArbGlobal.addError("Acc798", e00);
        }
    }

    public final void loadRates() {
        // The date is read on the calling thread before the worker starts, so a later edit does
        // not change this load.
        final String date = dateEdit.getDate();
        final Dialog dialog = ProgressDialog
                .show(ExchangeCurrencies.this, "",
                        AppDatabase.getLangText(R.string.loading_please_wait), true);
        new Thread() {
            @Override
            public final void run() {
                try {
                    // The adapter is built off the UI thread. Only setAdapter is posted back,
                    // because it touches the view.
                    ratesAdapter = new CurrencyListAdapter(ExchangeCurrencies.this, date);
                    runOnUiThread(new Runnable() {

                        @Override
                        public final void run() {
                            listView.setAdapter(ratesAdapter);
                        }
                    });
                } catch (Exception e00) {
                    ArbGlobal.addError("Acc1193", e00);
                } finally {
                    // Cancelled in finally, so the dialog closes even when building the adapter
                    // fails.
                    dialog.cancel();
                }
            }
        }.start();
    }
}
