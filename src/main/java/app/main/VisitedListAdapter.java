/*
 * Lists today's visits for the signed-in user in a ListView. The constructor runs one query
 * joining VisitsList with Customers, Accounts and Addy, copies the rows into items and sets
 * rowCount, then wires item clicks. A first tap selects a row and redraws the list through
 * NotifyDataRunnable, and a second tap on the same row opens a CustomerInfoDialog for that
 * customer. getView renders items through a ViewHolder cached on each recycled row view, colouring
 * rows by selection, position parity and the IsConform flag.
 */
package app.main;

import acc.app.accapp.VisitedList;
import acc.db.arbdatabase.AppGlobal;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class VisitedListAdapter extends BaseAdapter {

    public final VisitedList activity;

    /**
     * Defaults are empty strings and false, so a field never set from the cursor is not null.
     */
    public static final class VisitRow {
        public String guid;
        public String accountName;
        public String customerGuid;
        public String addyName;
        public String notes;
        public boolean isConform;

        public VisitRow() {
            guid = "";
            accountName = "";
            customerGuid = "";
            addyName = "";
            notes = "";
            isConform = false;
        }
    }

    /**
     * Filled by the constructor in VisitsList.Number order; a list position is its index here.
     */
    public VisitRow[] items;
    /**
     * Stays 0 when the query fails, so getCount reports an empty list.
     */
    public int rowCount = 0;
    /**
     * -1 means no row is selected; the click listener sets it.
     */
    public int selectedPosition;
    public int selectedColor = Color.WHITE;
    public int alternateColor = 0;

    @Override
    public final int getCount() {
        return rowCount;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the VisitRow; callers read row data from items.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final class ViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView notesView;

        /**
         * Paints the three text views rather than the row view, so the colour covers each field.
         */
        public final void setRowBackground(int color) {
            this.nameView.setBackgroundColor(color);
            this.addressView.setBackgroundColor(color);
            this.notesView.setBackgroundColor(color);
        }
    }

    /**
     * Builds the row view once and stores its text views in a ViewHolder tag; recycled views reuse
     * that holder, so every branch below resets text, text colour and background to clear what a
     * previous row left.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView; // re-use an existing view, if one is supplied
        VisitRow[] rowItems = this.items;

        try {
            LayoutInflater inflater = this.activity.getLayoutInflater();

            if (view == null) {

                viewHolder = new ViewHolder();

                // inflate a new view and setup the view holder for future use
                view = inflater.inflate(R.layout.box_visited_list, null);

                // capture view fields for recall later
                viewHolder.nameView = view.findViewById(R.id.textCustomer);
                // The shared text style is applied only at inflation; recycled rows keep it.
                AppGlobal.styleTextView(viewHolder.nameView);
                viewHolder.addressView = view.findViewById(R.id.textAddress);
                AppGlobal.styleTextView(viewHolder.addressView);
                viewHolder.notesView = view.findViewById(R.id.textNotes);
                AppGlobal.styleTextView(viewHolder.notesView);

                LinearLayout layoutName = view.findViewById(R.id.layoutCustomer);

                LinearLayout layoutAddress = view.findViewById(R.id.layoutAddress);

                LinearLayout layoutNotes = view.findViewById(R.id.layoutNotes);

                view.setTag(viewHolder);
            } else {
                // view already defined, retrieve view holder
                viewHolder = (ViewHolder) view.getTag();
            }

            if (rowItems[position] != null) {
                viewHolder.nameView.setText(rowItems[position].accountName);
                viewHolder.addressView.setText(rowItems[position].addyName);
                viewHolder.notesView.setText(rowItems[position].notes);

                // Conformed visits are drawn in blue, others in black.
                if (rowItems[position].isConform) {
                    viewHolder.nameView.setTextColor(Color.BLUE);
                    viewHolder.addressView.setTextColor(Color.BLUE);
                    viewHolder.notesView.setTextColor(Color.BLUE);
                } else {
                    viewHolder.nameView.setTextColor(Color.BLACK);
                    viewHolder.addressView.setTextColor(Color.BLACK);
                    viewHolder.notesView.setTextColor(Color.BLACK);
                }

                // Selection takes precedence over striping: with nothing selected, positions 1, 3,
                // 5 get alternateColor and 0, 2, 4 white.
                if (this.selectedPosition == position) {
                    viewHolder.setRowBackground(this.selectedColor);
                } else if (position % 2 != 0) {
                    viewHolder.setRowBackground(this.alternateColor);
                } else {
                    viewHolder.setRowBackground(Color.WHITE);
                }
            } else {
                // A null row is shown blank with default colours.
                viewHolder.nameView.setText("");
                viewHolder.addressView.setText("");
                viewHolder.notesView.setText("");
                viewHolder.nameView.setTextColor(Color.BLACK);
                viewHolder.addressView.setTextColor(Color.BLACK);
                viewHolder.notesView.setTextColor(Color.BLACK);
                viewHolder.setRowBackground(Color.WHITE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc977", e);
        }
        // Returns the view even after an error so the list still gets a row.
        return view;
    }


    /**
     * Loads the data only here, so later changes to the visits need a new adapter.
     */
    public VisitedListAdapter(final VisitedList activity, ListView listCustomer) {

        this.activity = activity;

        String sql = "";
        try {
            this.selectedPosition = -1;

            this.selectedColor = AppGlobal.getSelectedColor();
            this.alternateColor = AppGlobal.getAlternateColor();

            // Name columns come from AppGlobal.getNameField; the left join keeps customers without
            // an address. User GUID and today's date are placed in the text as literals.
            sql = " select VisitsList.GUID, Customers.GUID as CustomerGUID, Accounts.GUID as AccountGUID, " +
                    "Accounts.Code as AccountCode, Accounts." + AppGlobal.getNameField() + " as AccountName, " +
                    "Addy." + AppGlobal.getNameField() + " as AddyName, " +
                    "VisitsList.Notes, VisitsList.IsConform " +
                    "from VisitsList " +

                    " inner join Customers on Customers.GUID = VisitsList.CustomerGUID " +
                    "inner join Accounts on Accounts.GUID = Customers.AccountGUID " +
                    "left join Addy on Addy.GUID = Customers.AddyGUID " +

                    "where VisitsList.UserGUID = '" + AppGlobal.userGuid + "' " +
                    "and VisitsList.Date = '" + AppGlobal.getDateNow() + "'";

            sql += " order by VisitsList.Number ";

            ArbDbCursor dbResult = null;
            try {
                dbResult = AppGlobal.mainDb().rawQuery(sql);

                this.rowCount = dbResult.getCountRow();

                int position = -1;

                // Create an array to populate the list
                this.items = new VisitRow[this.rowCount];

                // position starts at -1 and is incremented before use, filling items 0 to
                // rowCount-1 in cursor order.
                for (dbResult.moveToFirst(); !dbResult.isAfterLast(); dbResult.moveToNext()) {
                    position++;
                    items[position] = new VisitRow();

                    items[position].guid = dbResult.getGuid("GUID");
                    items[position].customerGuid = dbResult.getGuid("CustomerGUID");
                    items[position].accountName = dbResult.getStr("AccountName");
                    items[position].addyName = dbResult.getStr("AddyName");
                    items[position].notes = dbResult.getStr("Notes");
                    items[position].isConform = dbResult.getBool("IsConform");
                }
                ArbGlobal.addMes("rowCount: " + Integer.toString(this.rowCount));

            } finally {
                if (dbResult != null)
                    dbResult.close();
            }

            listCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        // A first tap on a row only moves the selection; NotifyDataRunnable runs
                        // on the UI thread so getView repaints with the new highlight.
                        if (selectedPosition != position) {
                            selectedPosition = position;

                            try {
                                activity.runOnUiThread(new NotifyDataRunnable(VisitedListAdapter.this));
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc218", ex);
                            }
                        } else {
                            // Tapping the already-selected row opens the customer's info dialog
                            // with the visit notes and the complete-visit caption, with a
                            // VisitNoteListener for this adapter and position attached.
                            CustomerInfoDialog infoDialog = new CustomerInfoDialog();

                            infoDialog.listener = new VisitNoteListener(VisitedListAdapter.this, position);

                            String reason = activity.getLang(R.string.complete_visit);

                            infoDialog.showCustomerInfo(activity, items[position].customerGuid, items[position].notes, reason);
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc706", e);
                    }
                }
            });
        } catch (Exception e) {
            // The SQL text is logged together with the error.
            ArbGlobal.addError("Acc1169", e, sql);
        }
    }
}
