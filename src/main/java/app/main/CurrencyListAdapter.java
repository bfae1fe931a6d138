/*
 * Loads the Currency table's rows where IsDef is 0 into an Item array when constructed. For each
 * row it looks up the newest CurrencyBulletin rate dated on or before the given date. getView then
 * serves those items to a list. Items start red with the table's own CurrencyVal. A bulletin that
 * is found replaces the rate, and one dated on the requested day turns the row black. Recycled row
 * views keep a ViewHolder in their tag, so their child views are looked up only once.
 */
package app.main;

import acc.app.accapp.ExchangeCurrencies;
import acc.db.arbdatabase.AppDatabase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class CurrencyListAdapter extends BaseAdapter {
    /**
     * Both fields are set to the same activity by the constructor.
     */
    public ExchangeCurrencies currencies, activity;
    /** One row: a currency (GUID, name) and its rate on the date; color red or black. */
    public static final class Item {
        public String guid;
        public String name;
        public double rate;
        public int color;
    }

    /**
     * Starts empty with count 0, so getCount and getView agree if the constructor's first query
     * fails.
     */
    public Item[] items = new Item[0];
    public int count = 0;

    @Override
    public final int getCount() { return this.count; }
    /**
     * Returns the position itself, not the Item; callers read items directly.
     */
    @Override
    public final Object getItem(int position) { return position; }
    @Override
    public final long getItemId(int position) { return position; }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        Item[] rates = this.items;
        try {
            ExchangeCurrencies currencies = this.currencies;
            final LayoutInflater inflater = currencies.getLayoutInflater();
            // A row is inflated only when there is no recycled view; the holder is stored in the
            // tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater
                        .inflate(R.layout.box_exchange_currencies, null);

                holder.nameView = view.findViewById(R.id.textName);
                AppDatabase.setTextFont(holder.nameView);
                holder.tieView = view.findViewById(R.id.textTie);
                AppDatabase.setTextFont(holder.tieView);
                LinearLayout layout1 = view.findViewById(R.id.layoutName);
                LinearLayout layout2 = view.findViewById(R.id.layoutPrice);
                view.setTag(holder);
            } else {
                Object secure = convertView.getTag();
                holder = (ViewHolder) secure;
            }

            // Entries can be null when the constructor loop stopped on an exception after the
            // array was sized from the row count; such rows show blank, black text.
            if (rates[position] != null) {
                holder.nameView.setText(rates[position].name);
                holder.tieView.setText(BillingUtils.formatAmount(rates[position].rate, false));
                holder.nameView.setTextColor(rates[position].color);
                holder.tieView.setTextColor(rates[position].color);
            } else {
                holder.nameView.setText("");
                holder.tieView.setText("");
                holder.nameView.setTextColor(Color.BLACK);
                holder.tieView.setTextColor(Color.BLACK);
            }
            // Backgrounds are reset to white on every bind, including for recycled views.
            holder.resetColors();
        } catch (Exception e) {
            ArbGlobal.addError("Acc976", e);
        }
        return view;
    }

    public CurrencyListAdapter(ExchangeCurrencies currencies, String date) {
        try {
            this.currencies = this.activity = currencies;
            AppDatabase.checkDatabase();

            String sql = "";
            Item[] addingArray;

            AppDatabase.checkSettings();
            ArbDbCursor cursor = null;
            try {
                sql = " select Currency.GUID, Currency.Name, Currency.CurrencyVal from Currency ";
                sql += " where Currency.IsDef = 0 ";
                cursor = AppDatabase.getDatabase().rawQuery(sql);
                // The array is sized from the row count before iterating, and index is advanced
                // once per row, so rows fill slots 0 to count-1 in query order.
                this.count = cursor.getCountRow();
                addingArray = new Item[count];
                this.items = addingArray;
                cursor.moveToFirst();
                int index = -1;
                while (!cursor.isAfterLast()) {
                    index++;
                    Item newElement = new Item();
                    addingArray[index] = newElement;
                    addingArray[index].guid = cursor.getGuid("GUID");
                    addingArray[index].name = cursor.getStr("Name");
                    addingArray[index].rate = cursor.getDouble("CurrencyVal");
                    addingArray[index].color = Color.RED;

                    // MSSQL takes TOP 1 after select, while other engines take LIMIT 1 at the end.
                    // With ORDER BY Date DESC either form yields the newest bulletin on or before
                    // the date. Example: bulletins on the 1st and the 5th with date the 3rd gives
                    // the 1st's rate, still red. With date the 5th it gives the 5th's rate, shown
                    // black.
                    String selectSymbol = "select ";
                    if (AppDatabase.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                        selectSymbol += " top 1 ";
                    }
                    sql = selectSymbol + " CurrencyVal, Date from CurrencyBulletin ";
                    // Single quotes in the date are doubled so the value stays inside the SQL
                    // string literal.
                    sql += " where Date <= '" + date.replace("'", "''") + "'";
                    sql += " and CurrencyBulletin.CurrencyGUID = '" + cursor.getStr("GUID") + "' ";
                    sql += " order by CurrencyBulletin.Date DESC ";
                    if (AppDatabase.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                        sql += " LIMIT 1 ";
                    }

                    final ArbDbCursor curGet = AppDatabase.getDatabase().rawQuery(sql);

                    try {
                        curGet.moveToFirst();
                        if (!curGet.isAfterLast()) {
                            addingArray[index].rate = curGet.getDouble("CurrencyVal");
                            // rates bulletined on the requested day are shown in black
                            if (BillingUtils.truncateDate(curGet.getDate("Date"))
                                    .equals(BillingUtils.truncateDate(date))) {
                                addingArray[index].color = Color.BLACK;
                            }
                        }
                    } finally {
                        // Each per-row cursor is closed even when reading it throws, before moving
                        // the outer cursor on.
                        if (curGet != null) {
                            curGet.close();
                        }
                    }

                    cursor.moveToNext();
                }
                ArbGlobal.addMes("rowCount: " + Integer.toString(this.count));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the adapter keeps whatever rows were filled before the
            // failure.
            ArbGlobal.addError("Acc799", e);
        }
    }

    /**
     * Caches a row's name and rate TextViews so getView can rebind them without searching the
     * layout.
     */
    public final class ViewHolder {
        public TextView nameView;
        public TextView tieView;

        public final void resetColors() {
            nameView.setBackgroundColor(Color.WHITE);
            tieView.setBackgroundColor(Color.WHITE);
        }
    }
}
