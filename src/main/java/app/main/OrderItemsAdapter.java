/*
 * Loads the items of one POS order into an OrderItem array, once, in the constructor, and shows
 * them in a ListView coloured by print state. The items are the PosItems rows whose ParentGUID is
 * the given GUID, joined to Materials. SettingsActivity.partDefault and printOrdersDepartments
 * decide which rows are loaded, in what order, and which are flagged as not printable.
 * selectedPosition is public state set from outside. getView reads it for highlighting, and
 * getSelectedGuid reads it; together with getUnprintedGuids, these turn the selection and the
 * print flags into GUID text for the caller.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class OrderItemsAdapter extends BaseAdapter {

    /**
     * Holds one entry per loaded row, in query order. It stays null if the query itself fails, and
     * rowCount then stays 0.
     */
    public OrderItem[] items;
    public ArbBaseActivity context;
    public String parentGuid;
    /**
     * The length of items; getCount and both GUID helpers iterate up to this value.
     */
    public int rowCount = 0;
    public int defaultColor = 0;
    /**
     * -1 means no row is selected; otherwise getView highlights the row at this index.
     */
    public int selectedPosition = -1;
    public int selectedColor = -1;
    /**
     * The highest NumberOrder seen while loading; getView draws rows with this value in blue.
     */
    public int maxOrderNumber = 0;

    public OrderItemsAdapter(PrintDialogActivity context, String parentGuid, ListView listView) {
        super();
        try {
            this.parentGuid = parentGuid;
            this.defaultColor = AppDatabase.getRowColor();
            this.selectedColor = AppDatabase.getSelectedColor();
            this.context = context;
            int index = -1;
            String s = " select PosItems.Number,"+
                    " PosItems.NumberOrder,"+
                    " PosItems.GUID,"+
                    " Materials.PartGUID,"+
                    " Materials."+AppDatabase.getMaterialNameField()+" as MaterialName,"+
                    " PosItems.Price as Price,"+
                    " PosItems.Qty as Qty,"+
                    "PosItems.Notes as Notes,"+
                    " PosItems.Printer from PosItems"+
                    "  inner join Materials on Materials.GUID = PosItems.MaterialGUID" +
                    "  where (PosItems.ParentGUID = '" + parentGuid + "') ";
            // The part GUID list text from AppContext. It is used both inside the SQL IN clause
            // and in the substring test that sets notPrintable.
            final String listPartsGuids = AppContext.getPartGuids(SettingsActivity.partDefault,true);
            // When a default part is set and department printing is off, only rows with Printer =
            // 0 whose material belongs to one of the listed parts are loaded.
            if ((!SettingsActivity.partDefault.equals("00000000-0000-0000-0000-000000000000"))
                    && (!SettingsActivity.printOrdersDepartments)){
                s = s +
                        " and (PosItems.Printer = 0)"+
                        " and (Materials.PartGUID in ("+listPartsGuids+")) ";
            }

            // Ordering rules. With department printing on, rows are grouped by Printer value. If a
            // default part is also set, its rows come first (the CASE gives 0 for them and 1 for
            // others), then the rest by NumberOrder descending; without a default part, rows go by
            // PartGUID descending, then NumberOrder descending. With department printing off, rows
            // go by NumberOrder descending, then Number.
            if ((!SettingsActivity.partDefault.equals("00000000-0000-0000-0000-000000000000")) &&
            SettingsActivity.printOrdersDepartments) {
                s = s +
                        " order by PosItems.Printer, " +
                        " Case Materials.PartGUID " +
                        "    When '" + SettingsActivity.partDefault + "' then 0 " +
                        "    else 1 " +
                        " end " +
                        " , PosItems.NumberOrder DESC ";
            } else if (SettingsActivity.printOrdersDepartments){
                s = s + " order by PosItems.Printer, Materials.PartGUID DESC, PosItems.NumberOrder DESC ";
            } else{
                s = s + " order by PosItems.NumberOrder DESC, PosItems.Number ";
            }
            final String SQL = s;
            ArbGlobal.addMes(SQL);
            ArbDbCursor cursor = null;
            try {
                cursor = AppDatabase.getDb().rawQuery(SQL);
                rowCount = cursor.getCountRow();
                items = new OrderItem[rowCount];
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    index++;
                    this.items[index] = new OrderItem();
                    // number is the 1-based display position, not the selected PosItems.Number
                    // column; for example, the third row read gets 3.
                    items[index].number = index+1;
                    items[index].numberOrder = cursor.getInt("NumberOrder");
                    items[index].guid = cursor.getGuid("GUID");
                    items[index].materialName = cursor.getStr("MaterialName");
                    items[index].qty = cursor.getDouble("Qty");
                    items[index].price = cursor.getDouble("Price");
                    items[index].notes = cursor.getStr("Notes");
                    items[index].printer = cursor.getInt("Printer");
                    String partGuid = cursor.getGuid("PartGUID");
                    // With department printing on, a row is marked not printable when its part
                    // GUID does not occur in the list text. indexOf is a plain substring search
                    // over the whole list text, so any occurrence counts as a match.
                    if ((!listPartsGuids.equals("00000000-0000-0000-0000-000000000000")) &&
                            (SettingsActivity.printOrdersDepartments)) {
                        items[index].notPrintable = listPartsGuids.indexOf(partGuid) < 0;
                    }
                    if (items[index].numberOrder > this.maxOrderNumber){
                        this.maxOrderNumber = items[index].numberOrder;
                    }
                }
            } finally {
                // The cursor is closed on success and on failure alike, before any exception
                // reaches the outer catch.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The listener is attached only when loading succeeded, because an exception jumps
            // past this line to the catch.
            listView.setOnItemClickListener(new OrderItemClickListener(this));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1073", e);
        }
    }

    /**
     * Returns the all-zero GUID instead of a row GUID in four cases: nothing is selected, the
     * order has exactly one row, the selected row is not printable, or an error occurs, such as an
     * out-of-range position.
     */
    public String getSelectedGuid() {
        try {
            if (selectedPosition == -1){
                return "00000000-0000-0000-0000-000000000000";
            }
            if (this.rowCount == 1){
                return "00000000-0000-0000-0000-000000000000";
            }
            if (this.items[selectedPosition].notPrintable){
                return "00000000-0000-0000-0000-000000000000";
            }
            return this.items[selectedPosition].guid;
        } catch (Exception e) {
            ArbGlobal.addError("Acc551", e);
        }
        return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Builds a comma-separated list of quoted GUIDs for printable rows whose Printer is 0. For
     * example, rows with printers 0, 1 and 0 and GUIDs a, b and c give 'a','c'. The result is
     * empty text when no row qualifies.
     */
    public String getUnprintedGuids() {
        String result = "";
        try {
            for (int i = 0; i < this.rowCount; i++) {
                if (!this.items[i].notPrintable){
                    if (this.items[i].printer == 0) {
                        if (!result.equals("")){
                            result = result + ",";
                        }
                        result = result + "'" + this.items[i].guid + "'";
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc551", e);
        }
        return result;
    }

    @Override
    public int getCount() {
        return this.rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the OrderItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;

        try {
            LayoutInflater inflater = context.getLayoutInflater();
            ViewHolder holder;
            // On the first use of a row view, this inflates it, styles each text view, hides the
            // total layout and caches the views in a ViewHolder tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                currentView = inflater.inflate(R.layout.box_details_order, null);
                holder.numberView = currentView.findViewById(R.id.textNumber);
                AppDatabase.applyTextStyle(holder.numberView);
                holder.nameView = currentView.findViewById(R.id.textName);
                AppDatabase.applyTextStyle(holder.nameView);
                holder.qtyView = currentView.findViewById(R.id.textQty);
                AppDatabase.applyTextStyle(holder.qtyView);
                holder.priceView = currentView.findViewById(R.id.textPrice);
                AppDatabase.applyTextStyle(holder.priceView);
                holder.totalView = currentView.findViewById(R.id.textTotal);
                AppDatabase.applyTextStyle(holder.totalView);
                holder.notesView = currentView.findViewById(R.id.textNotes);
                AppDatabase.applyTextStyle(holder.notesView);
                View totalView = currentView.findViewById(R.id.layoutTotal);
                totalView.setVisibility(View.GONE);
                currentView.setTag(holder);
            } else {
                currentView = convertView;
                holder = (ViewHolder) currentView.getTag();
            }
            if (items[position] != null) {
                holder.numberView.setText(Integer.toString(items[position].number));
                holder.nameView.setText(items[position].materialName);
                holder.qtyView.setText(BillingUtils.formatPriceDecimals(items[position].qty, false));
                holder.priceView.setText(BillingUtils.formatAmount(items[position].price, false));
                holder.totalView.setText(BillingUtils.formatAmount(items[position].price * items[position].qty, false));
                holder.notesView.setText(items[position].notes);
                // Colour rules, in priority order: an already printed row (Printer > 0) is struck
                // through and green; a row that is not printable is struck through and red; a row
                // with the highest NumberOrder is blue; anything else is black. Because views are
                // recycled, the branches without a strike must clear any strike left by an earlier
                // row.
                if (items[position].printer > 0){
                    holder.strikeThrough();
                    holder.setRowTextColor(0xFF009640);
                } else  if (this.items[position].notPrintable){
                    holder.strikeThrough();
                    holder.setRowTextColor(0xFFFF0000);
                } else if (items[position].numberOrder == this.maxOrderNumber){
                    holder.clearStrikeThrough();
                    holder.setRowTextColor(0xFF0000FF);
                } else {
                    holder.clearStrikeThrough();
                    holder.setRowTextColor(0xFF000000);
                }
            } else {
                holder.numberView.setText("");
                holder.nameView.setText("");
                holder.qtyView.setText("");
                holder.priceView.setText("");
                holder.totalView.setText("");
                holder.notesView.setText("");
            }
            // Selection takes precedence over striping. Otherwise even positions are white and odd
            // positions use the database row colour; for example, position 3 gets defaultColor.
            if (selectedPosition == position) {
                holder.setRowBackground(this.selectedColor);
            } else {
                if ((position % 2) == 0) {
                    holder.setRowBackground(0xFFFFFFFF);
                } else {
                    holder.setRowBackground(this.defaultColor);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc551", e);
        }
        return currentView;
    }

    /**
     * A plain holder for one loaded row; numberOrder defaults to 1 until the cursor value is
     * assigned.
     */
    public static final class OrderItem {
        public String guid = "";
        public int number = 0;
        public int numberOrder = 1;
        public String materialName = "";
        public double qty = 0.0;
        public double price = 0.0;
        public String notes = "";
        public boolean notPrintable = false;
        public int printer = 0;
    }

    /**
     * Caches the six text views of a row and applies colour and strike changes to all of them
     * together.
     */
    public final class ViewHolder {
        public TextView numberView;
        public TextView nameView;
        public TextView qtyView;
        public TextView priceView;
        public TextView totalView;
        public TextView notesView;

        public void setRowBackground(int color) {
            numberView.setBackgroundColor(color);
            nameView.setBackgroundColor(color);
            qtyView.setBackgroundColor(color);
            priceView.setBackgroundColor(color);
            totalView.setBackgroundColor(color);
            notesView.setBackgroundColor(color);
        }

        public void setRowTextColor(int color) {
            numberView.setTextColor(color);
            nameView.setTextColor(color);
            qtyView.setTextColor(color);
            priceView.setTextColor(color);
            totalView.setTextColor(color);
            notesView.setTextColor(color);
        }

        /**
         * Adds the strike-through flag to nameView's current paint flags and applies the result to
         * every view.
         */
        public void strikeThrough(){
            numberView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            qtyView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            totalView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            notesView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        /**
         * Sets all paint flags to 0, which removes every flag, not only strike-through.
         */
        public void clearStrikeThrough(){
            numberView.setPaintFlags(0);
            nameView.setPaintFlags(0);
            qtyView.setPaintFlags(0);
            priceView.setPaintFlags(0);
            totalView.setPaintFlags(0);
            notesView.setPaintFlags(0);
        }
    }
}
