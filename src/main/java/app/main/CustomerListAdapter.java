/*
 * Shows contact entries as rows of name and value, keeping only entries whose label is non-empty,
 * and paints the selected row, even rows and odd rows in different colours. The constructor copies
 * the usable entries into items and installs a ContactItemClickListener on the ListView. That
 * listener writes selectedIndex and asks for a redraw, and getView reads selectedIndex back when
 * colouring rows. getCount reports count, the number of copied entries.
 */
package app.main;

import acc.app.accapp.VisitedList;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ContactType;
import acc.db.arbdatabase.ValueHolder;

public final class CustomerListAdapter extends ArbBaseAdapter {
    /**
     * Filtered copies of the constructor's values, one per non-empty label, in their original
     * order; each value is cast to ContactType as it is copied.
     */
    public ValueHolder[] items;

    public ArbBaseActivity activity;
    public int count;

    public int backColor;
    /**
     * -1 means no row is selected; ContactItemClickListener sets it to the tapped position.
     */
    public int selectedIndex;
    public int selectedColor;

    public final class ItemViewHolder{

        public TextView nameView;
        public TextView messageView;

        public final void setRowColor(int color){
            nameView.setBackgroundColor(color);
            messageView.setBackgroundColor(color);
        }
    }

    public CustomerListAdapter(VisitedList rcvActivity, ListView myList, ValueHolder[] values) {

        count = 0;

        backColor = 0;
        selectedIndex = -1;
        selectedColor = -1;

        try{

            // The first pass only counts, so items can be sized exactly before the second pass
            // fills it.
            int numberOfGoodValues = 0;

            for(int i = 0; i < values.length; i++){
                if(!values[i].label.equals("")){
                    numberOfGoodValues += 1;
                }
            }

            selectedIndex = -1;

            activity = rcvActivity;

            backColor = activity.getResources().getColor(R.color.arb_db_back_grid);
            selectedColor = activity.getResources().getColor(R.color.arb_db_select_row);

            count = numberOfGoodValues;
            // j indexes items and advances only on kept entries; for labels "A", "" and "B" it
            // takes 0 and then 1, so items holds the first and third values.
            int j = -1;

            items = new ValueHolder[count];

            for(int i = 0; i < values.length; i++){
                if(! values[i].label.equals("")){
                    j += 1;
                    items[j] = new ValueHolder();
                    items[j].text = values[i].text;
                    items[j].label = values[i].label;
                    items[j].value = (ContactType)values[i].value;
                }
            }
        }
        catch(Exception ex){
            // If the failure comes before count is assigned, count stays 0 and the list shows no
            // rows; the click listener below is installed either way.
            ArbGlobal.addError("Acc417", ex);
        }

        myList.setOnItemClickListener(new ContactItemClickListener(this));
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the ValueHolder; the entry is read from items directly.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ValueHolder[] listItems = items;
        ArbBaseActivity act = activity;

        try{
            LayoutInflater inflater = act.getLayoutInflater();

            ItemViewHolder holder;

            // A fresh row is inflated, and its two styled text views are cached in a holder tag; a
            // recycled row reuses that holder, so styling is done once per row view.
            if (convertView == null) {
                holder = new ItemViewHolder();

                rowView = inflater.inflate(R.layout.box_info_customer, null);

                holder.nameView = rowView.findViewById(R.id.textName);
                AppDatabase.styleText(holder.nameView);

                holder.messageView = rowView.findViewById(R.id.textMessage);
                AppDatabase.styleText(holder.messageView);

                rowView.setTag(holder);

            } else {
                holder = (ItemViewHolder)convertView.getTag();
            }

            ValueHolder listItem = listItems[index];

            if(listItem != null) {

                holder.nameView.setText(listItems[index].text);
                holder.messageView.setText(listItems[index].label);
            }
            else{
                holder.nameView.setText("");
                holder.messageView.setText("");
            }

            // Selection wins over striping: index 3 is drawn in selectedColor when selected and in
            // backColor otherwise, while an unselected index 2 is white.
            if(selectedIndex == index){
                holder.setRowColor(selectedColor);
            }
            else if((index % 2) == 0){
                holder.setRowColor(Color.WHITE);
            }
            else{
                holder.setRowColor(backColor);
            }

            holder.nameView.setTextColor(Color.BLACK);
            holder.messageView.setTextColor(Color.BLACK);
        }
        catch(Exception ex){
            ArbGlobal.addError("Acc324", ex);
        }

        refreshSystem(act);

        return rowView;
    }
}
