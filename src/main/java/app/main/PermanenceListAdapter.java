/*
 * Loads permanence records on or after a given date, joined with employee names, into an in-memory
 * array, and shows them in a ListView as four-column rows. The constructor runs the query once and
 * installs the click listener, and getView then only reads the cached rows and the selection
 * state. The last row starts selected. A tap on another row moves the selection and refreshes the
 * list. A second tap on the row already selected opens CardPermanences for that record's GUID.
 */
package app.main;

import acc.app.accapp.CardPermanences;
import acc.app.accapp.EmployeePermanence;
import acc.db.arbdatabase.AppDatabase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PermanenceListAdapter extends BaseAdapter {

    /**
     * Caches the four TextViews of one inflated row in the view's tag, so a recycled row skips
     * findViewById.
     */
    public final class PermanenceViewHolder {
        public TextView numberView;
        public TextView nameView;
        public TextView dateView;
        public TextView timeView;

        /**
         * Paints all four cells with the same background so the row reads as one band.
         */
        public void setRowColor(int color) {
            numberView.setBackgroundColor(color);
            nameView.setBackgroundColor(color);
            dateView.setBackgroundColor(color);
            timeView.setBackgroundColor(color);
        }
    }

    public static final class PermanenceRow {
        public String number = "";
        public String guid = "";
        public String employeeName = "";
        public String date = "";
        public String time = "";
    }

    /**
     * Each slot holds one query row. The list length comes from count, not from rows.length; a
     * failed query resets count to 0, so the list shows empty even if rows was allocated.
     */
    public PermanenceRow[] rows;
    public final EmployeePermanence activity;

    public int defaultRowColor = 0;
    /**
     * -1 means no row is selected; the constructor sets this to count - 1.
     */
    public int selectedPosition = -1;
    public int selectedColor = (-1);
    public int count = 0;

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Returns the position itself, not a row object; row data is read from rows directly.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PermanenceRow[] myDbEntry = rows;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            PermanenceViewHolder holder;

            // Inflate and style a row only when there is no recycled view; otherwise reuse the
            // holder kept in its tag.
            if (convertView == null) {
                holder = new PermanenceViewHolder();

                convertView = inflater.inflate(R.layout.box_permanence, null);
                holder.numberView = (TextView) convertView.findViewById(R.id.textNum);
                holder.nameView = (TextView) convertView.findViewById(R.id.textName);
                holder.dateView = (TextView) convertView.findViewById(R.id.textDate);
                holder.timeView = (TextView) convertView.findViewById(R.id.textTime);

                AppDatabase.styleView(holder.numberView);
                AppDatabase.styleView(holder.nameView);
                AppDatabase.styleView(holder.dateView);
                AppDatabase.styleView(holder.timeView);

                convertView.setTag(holder);
            } else {
                holder = (PermanenceViewHolder) convertView.getTag();
            }

            // A null slot gets blank text, so a recycled view never keeps an earlier row's values.
            if (myDbEntry[position] != null) {
                holder.numberView.setText(myDbEntry[position].number);
                holder.nameView.setText(myDbEntry[position].employeeName);
                holder.dateView.setText(myDbEntry[position].date);
                holder.timeView.setText(myDbEntry[position].time);
            } else {
                holder.numberView.setText("");
                holder.nameView.setText("");
                holder.dateView.setText("");
                holder.timeView.setText("");
            }

            // Selection overrides the striping. Unselected even positions are white and odd ones
            // use the grid color. Example: with selection 4, position 3 gives 3 % 2 = 1, so it
            // gets defaultRowColor.
            if (selectedPosition == position) {
                holder.setRowColor(selectedColor);
            } else {
                if ((position % 2) == 0) {
                    holder.setRowColor(Color.WHITE);
                } else {
                    holder.setRowColor(defaultRowColor);
                }
            }

            holder.numberView.setTextColor(Color.BLACK);
            holder.nameView.setTextColor(Color.BLACK);
            holder.dateView.setTextColor(Color.BLACK);
            holder.timeView.setTextColor(Color.BLACK);
        } catch (Exception e) {
            // Logged only; the view is still returned, possibly half-filled.
            ArbGlobal.addError("Acc308", e);
        }
        return convertView;
    }

    public PermanenceListAdapter(EmployeePermanence _activity, ListView listView, String calcDate) {
        activity = _activity;
        try {
            // Uses the employee name column picked by AppDatabase and keeps rows with Date >=
            // calcDate. Ordering by DateTime ascending puts the latest record last.
            String sqlString =
                    " select Permanences.Number, Permanences.GUID, Permanences.Date, Permanences.DateTime, Employees.%s as Name "
                            + " from Permanences "
                            + " inner join Employees on Employees.GUID = EmployeeGUID "
                            + " where Permanences.Date >= '%s' order by Permanences.DateTime ";

            sqlString = String.format(sqlString, AppDatabase.getEmployeeNameColumn(), calcDate);

            defaultRowColor = AppContext.context.getResources().getColor(R.color.arb_db_back_grid);
            selectedColor = AppContext.context.getResources().getColor(R.color.arb_db_select_row);

            ArbDbCursor cr = null;
            try {
                cr = AppDatabase.getDatabase().rawQuery(sqlString);
                // The array is sized from the cursor's row count before walking. Because i starts
                // at -1 and is incremented first, the first row lands in index 0.
                count = cr.getCountRow();
                rows = new PermanenceRow[count];
                cr.moveToFirst();
                int i = -1;
                while (!cr.isAfterLast()) {
                    i++;
                    rows[i] = new PermanenceRow();
                    rows[i].number = cr.getStr("Number");
                    rows[i].guid = cr.getGuid("GUID");
                    rows[i].employeeName = cr.getStr("Name");
                    rows[i].date = BillingUtils.truncateDate(cr.getDate("Date"));
                    rows[i].time = BillingUtils.extractTime(cr.getDateTime("DateTime"));

                    cr.moveToNext();
                }
            } finally {
                // Closes the cursor whether the loop finished or threw.
                if (cr != null) {
                    cr.close();
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc090", e);
            count = 0;
        }
        // Preselects the last, latest row. For example, 5 rows give selection 4, and an empty or
        // failed query gives -1.
        selectedPosition = count - 1;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first tap only moves the highlight and redraws the list on the UI thread.
                // Opening the card needs a second tap on the same row.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    try {
                        activity.runOnUiThread(new RefreshPermanenceListRunnable(PermanenceListAdapter.this));
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc218", e);
                    }
                } else {
                    Context context = activity;

                    // Guards against the -1 "no selection" value before indexing rows.
                    if (selectedPosition != -1) {
                        try {
                            Intent myIntent = new Intent(context, CardPermanences.class);
                            myIntent.putExtra("GUID", rows[selectedPosition].guid);
                            context.startActivity(myIntent);
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc090", e);
                            count = 0;
                        }
                    }
                }
            }
        });
    }
}
