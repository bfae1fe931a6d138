/*
 * Feeds label rows to an Android list or spinner. The constructor turns parallel input arrays into
 * an Item array; getView inflates arb_db_box_adapter rows, or reuses recycled ones through a
 * ViewHolder kept in the view's tag. setColor changes the text color of every row by asking for a
 * redraw.
 */
package acc.db.arbdatabase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ItemAdapter extends BaseAdapter {
    public Item[] items;
    public int count = 0;
    public final int selectedPosition = -1;
    public int textColor = Color.BLACK;
    public ArbBaseActivity activity;

    public void setColor(int color) {
        textColor = color;
        try {
            notifyDataSetChanged();
        } catch (Exception ex) {
            ArbGlobal.addError("DB060", ex);
        }
    }

    /**
     * Labels come from langArray resource ids when it is given, otherwise from stringArray;
     * values, guids and extra are optional parallel arrays that must be at least as long. With
     * stringArray {"A","B"} and the rest null, the items are (0,"A","A") and (1,"B","B").
     */
    public ItemAdapter(ArbBaseActivity activity, final int[] values, final String[] guids,
                       final int[] langArray, final String[] stringArray, final String[] extra) {
        try {
            this.activity = activity;

            int index = -1;
            if (langArray != null) {
                count = langArray.length;
            } else {
                // If both label arrays are null this throws before count changes, so count stays
                // 0, items stays null, and the error is logged as DB061.
                count = stringArray.length;
            }

            items = new Item[count];

            for (int i = 0; i < count; i++) {
                // index moves in step with i, so both name the same slot.
                index++;
                items[index] = new Item();
                items[index].label = langArray != null ? AppUtil.getLang(langArray[index]) : stringArray[index];
                items[index].code = guids == null ? items[index].label : guids[index];
                if (extra != null) items[index].extra = extra[index];
                if (values != null) {
                    items[index].value = values[index];
                } else {
                    items[index].value = index;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB061", ex);
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Item; callers read items[position] for the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            LayoutInflater inflater = activity.getLayoutInflater();

            // Inflates only when there is no recycled view; the holder stored in the tag lets
            // reuse skip findViewById and text sizing.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.arb_db_box_adapter, null);

                holder.label = convertView.findViewById(R.id.textName);
                AppUtil.applyTextSize(activity, holder.label);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions beyond the array, or empty slots, show blank text instead of throwing.
            if (position < items.length && items[position] != null) {
                holder.label.setText(items[position].label);
            } else {
                holder.label.setText("");
            }

            if (selectedPosition == position) {
                holder.label.setTextColor(Color.BLUE);
            } else {
                holder.label.setTextColor(textColor);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB367", ex);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView label;
    }

    public final class Item {
        public int value = 0;
        public String label = "";
        public String code = "";
        public String extra = "";
    }

}
