/*
 * Lists one account's balance reconciliation entries in a ListView. The constructor runs a single
 * date-ordered query, copies each row into a BalanceRow array, closes the cursor and registers a
 * click listener. getView binds rows by position through a recycled view holder. Text colour
 * depends on which amount is non-zero; background colour depends on the selection and whether the
 * position is odd or even.
 */
package app.main;

import acc.app.accapp.ReconciliationBalance;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ReconciliationBalanceAdapter extends BaseAdapter
{
    public static final class BalanceRow
    {
        /**
         * A 1-based display position, not a database value.
         */
        public int    number    = 0;
        public String guid      = "00000000-0000-0000-0000-000000000000";
        public String accountName = "";
        public String accountCode = "";
        public String date      = "";
        public double debit     = 0;
        public double credit    = 0;
        public String notes     = "";
        public String userName  = "";
    }

    public ReconciliationBalance activity;
    public BalanceRow[]          rows;
    /**
     * getCount returns this; it stays 0 if the query throws before it is set.
     */
    public int                   rowCount      = 0;
    /**
     * -1 highlights no row; getView compares it with each position.
     */
    public int                   selectedIndex = -1;
    public int                   selectedColor = 0xFFFFFFFF;
    public int                   alternateColor = 0x00000000;

    public ReconciliationBalanceAdapter(ReconciliationBalance activity, ListView view,
                                         String accountGuid)
    {
        try
        {
            this.activity  = activity;
            // Both colours are read once, so changes to them later are not picked up by this
            // adapter.
            selectedColor  = AppDatabase.getSelectedColor();
            alternateColor = AppDatabase.getAlternateColor();

            // The same name column is used for accounts and users; the inner joins drop entries
            // whose account or user row does not exist.
            String sql = " select BalanceReconciliation.GUID, "
                    + "BalanceReconciliation.Date, "
                    + "BalanceReconciliation.Debit, "
                    + "BalanceReconciliation.Credit, "
                    + "BalanceReconciliation.Notes, "
                    + " BalanceReconciliation.AccountGUID, "
                    + "BalanceReconciliation.UserGUID, "
                    + "Accounts.Code as AccountCode, "
                    + "Users.Code as UserCode, "
                    + "Accounts." + AppDatabase.getNameColumn() + " as AccountName, "
                    + "Users." + AppDatabase.getNameColumn() + " as UserName "
                    + "from BalanceReconciliation ";
            sql += " inner join Accounts on Accounts.GUID = BalanceReconciliation.AccountGUID ";
            sql += " inner join Users on Users.GUID = BalanceReconciliation.UserGUID ";
            // Single quotes are doubled so the GUID stays inside the literal.
            sql += " where BalanceReconciliation.AccountGUID = '" + accountGuid.replace("'", "''") + "'";
            sql += " order by BalanceReconciliation.Date";

            ArbDbCursor cursor = null;
            try
            {
                cursor   = AppDatabase.getDatabase().rawQuery(sql);
                rowCount = cursor.getCountRow();
                // The array is sized from the count before the walk; i starts at -1 and is
                // incremented first, so the first row is stored at index 0 with number 1.
                rows     = new BalanceRow[rowCount];
                cursor.moveToFirst();
                int i = -1;
                while (!cursor.isAfterLast())
                {
                    i++;
                    rows[i]             = new BalanceRow();
                    rows[i].number      = i + 1;
                    rows[i].guid        = cursor.getGuid("GUID");
                    // the account GUID is read but not kept
                    cursor.getGuid("AccountGUID");
                    rows[i].accountCode = cursor.getStr("AccountCode");
                    rows[i].accountName = cursor.getStr("AccountName");
                    rows[i].date        = cursor.getDate("Date");
                    rows[i].debit       = cursor.getDouble("Debit");
                    rows[i].credit      = cursor.getDouble("Credit");
                    rows[i].notes       = cursor.getStr("Notes");
                    rows[i].userName    = cursor.getStr("UserName");
                    cursor.moveToNext();
                }

                ArbGlobal.addMes("rowCount: " + Integer.toString(rowCount));
            }
            finally
            {
                if (cursor != null) { cursor.close(); }
            }

            // Registered only if loading succeeded; an exception skips it.
            view.setOnItemClickListener(new ReconciliationItemClickListener(this));
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc808", ex);
        }
    }

    @Override
    public int getCount() { return rowCount; }

    /**
     * Returns the position itself, not the BalanceRow.
     */
    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    /**
     * Caches the eight views of an inflated row so findViewById runs once per view, not on every
     * bind.
     */
    public final class RowViewHolder
    {
        public TextView numberView, nameView, dateView, debitView, creditView,
                 balanceView, notesView, userView;

        public void applyTextColor(int color)
        {
            numberView.setTextColor(color); nameView.setTextColor(color);
            dateView.setTextColor(color);   debitView.setTextColor(color);
            creditView.setTextColor(color); balanceView.setTextColor(color);
            notesView.setTextColor(color);  userView.setTextColor(color);
        }

        public void applyBackgroundColor(int color)
        {
            numberView.setBackgroundColor(color); nameView.setBackgroundColor(color);
            dateView.setBackgroundColor(color);   debitView.setBackgroundColor(color);
            creditView.setBackgroundColor(color); balanceView.setBackgroundColor(color);
            notesView.setBackgroundColor(color);  userView.setBackgroundColor(color);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final BalanceRow[] dataRows = this.rows;
        try
        {
            RowViewHolder holder;
            LayoutInflater inflater = activity.getLayoutInflater();

            if (convertView == null)
            {
                holder      = new RowViewHolder();
                // Inflated with no parent; the holder is stored as the tag below so recycled views
                // can reuse it.
                convertView = inflater.inflate(R.layout.box_reconciliation_balance, null);

                AppDatabase.applyTextStyle(holder.numberView  = convertView.findViewById(R.id.textNumber));
                AppDatabase.applyTextStyle(holder.nameView    = convertView.findViewById(R.id.textName));
                AppDatabase.applyTextStyle(holder.dateView    = convertView.findViewById(R.id.textDate));
                AppDatabase.applyTextStyle(holder.debitView   = convertView.findViewById(R.id.textDebit));
                AppDatabase.applyTextStyle(holder.creditView  = convertView.findViewById(R.id.textCredit));
                AppDatabase.applyTextStyle(holder.balanceView = convertView.findViewById(R.id.textBalance));
                AppDatabase.applyTextStyle(holder.notesView   = convertView.findViewById(R.id.textNotes));
                AppDatabase.applyTextStyle(holder.userView    = convertView.findViewById(R.id.textUser));

                convertView.setTag(holder);
            }
            else
            {
                holder = (RowViewHolder) convertView.getTag();
            }

            if (dataRows[position] != null)
            {
                holder.numberView.setText(Integer.toString(dataRows[position].number));

                // With isShowCode the code is prefixed, e.g. code 1101 and name Cash show as
                // "1101- Cash".
                if (AppOptions.isShowCode)
                {
                    holder.nameView.setText(dataRows[position].accountCode
                            + "- " + dataRows[position].accountName);
                }
                else
                {
                    holder.nameView.setText(dataRows[position].accountName);
                }

                holder.dateView.setText(dataRows[position].date);
                // The balance is each row's own debit minus credit, not a running total, e.g.
                // debit 0 and credit 250 show as -250 in the format.
                holder.debitView.setText(BillingUtils.formatAmount(dataRows[position].debit, false));
                holder.creditView.setText(BillingUtils.formatAmount(dataRows[position].credit, false));
                holder.balanceView.setText(BillingUtils.formatAmount(
                        dataRows[position].debit - dataRows[position].credit, false));
                holder.notesView.setText(dataRows[position].notes);
                holder.userView.setText(dataRows[position].userName);

                // Debit takes precedence: a non-zero debit gives green text, otherwise a non-zero
                // credit gives black, and a row where both are zero gives red.
                if (dataRows[position].debit != 0)
                {
                    holder.applyTextColor(0xFF009640);
                }
                else if (dataRows[position].credit != 0)
                {
                    holder.applyTextColor(0xFF000000);
                }
                else
                {
                    holder.applyTextColor(0xFFFF0000);
                }

                // The selection colour overrides the row banding; odd positions use alternateColor
                // and even positions use white.
                if (selectedIndex == position)
                {
                    holder.applyBackgroundColor(selectedColor);
                }
                else if (position % 2 != 0)
                {
                    holder.applyBackgroundColor(alternateColor);
                }
                else
                {
                    holder.applyBackgroundColor(0xFFFFFFFF);
                }
            }
            else
            {
                // Clears every field and resets the colours so a recycled view shows none of its
                // previous row.
                holder.numberView.setText("");
                holder.nameView.setText("");
                holder.dateView.setText("");
                holder.debitView.setText("");
                holder.creditView.setText("");
                holder.balanceView.setText("");
                holder.notesView.setText("");
                holder.userView.setText("");
                holder.applyTextColor(0xFF000000);
                holder.applyBackgroundColor(0xFFFFFFFF);
            }
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc980", ex);
        }

        // After an exception the view is returned as far as it was bound.
        return convertView;
    }
}
