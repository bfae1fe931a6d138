/*
 * Lists printer options for selection. Each non-null PrinterBase.Option becomes an OptionItem
 * holding its name, its enabled flag and a note looked up by getLang from its mode, packed without
 * gaps. A click stores the row in selectedPosition and redraws the list. getView shows the name,
 * the note and a check icon for the enabled flag, with the selected row highlighted and the other
 * rows in alternating colours.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import app.main.AppContext;
import acc.db.arbdatabase.OptionItem;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import printer2.PrinterBase;

public final class PrinterAdapter extends ArbBaseAdapter {
    public AppContext activity;

    /**
     * Packed items in display order; count always equals the number of non-null options.
     */
    public OptionItem[] items;
    public int count = 0;

    public int backColor = 0x00000000;
    public int selectedPosition = -1;
    public int selectedColor = Color.WHITE;

    public PrinterAdapter(AppContext activity, ListView grid, PrinterBase.Option[] options) {
        try {
            // Null options give an empty list, and this return also skips the click listener
            // registered below.
            if (options == null) {
                count = 0;
                return;
            }

            // Non-null entries are counted first so items can be sized exactly.
            int pCount = 0;
            for (int i = 0; i < options.length; i++)
                if (options[i] != null) pCount++;

            selectedPosition = -1;

            this.activity = activity;

            backColor = activity.getResources().getColor(R.color.arb_db_back_grid);
            selectedColor = activity.getResources().getColor(R.color.arb_db_select_row);

            count = pCount;
            items = new OptionItem[count];

            // The separate index packs items without gaps: options A, null, B become items A, B
            // with count 2.
            int detailRowIndex = -1;
            for (int i = 0; i < options.length; i++) {
                if (options[i] != null) {
                    detailRowIndex++;
                    OptionItem item = new OptionItem();
                    items[detailRowIndex] = item;
                    item.text = options[i].name;
                    item.enabled = options[i].enabled;
                    item.note = AppContext.main.getLang(options[i].mode);
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc417", e);
        }
        // This runs after the try, so the listener is set even when filling the items threw.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Only a change of row triggers a redraw; the call is direct because item clicks
                // are delivered on the UI thread.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc325", e);
                    }
                }
            }
        });
    }


    // Class for holding a row view
    public final class PrinterRowHolder {
        public TextView titleView;
        public TextView statusView;
        public TextView messageView;
        public LinearLayout connectLayout;
        public ImageView connectIcon;

        /**
         * Colours the title, the layout holding the connect icon and the message; the status text
         * is hidden, so it is left alone.
         */
        public void setRowBackground(int color) {
            titleView.setBackgroundColor(color);
            connectLayout.setBackgroundColor(color);
            messageView.setBackgroundColor(color);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Local copies keep one activity and array for the whole call.
        AppContext activity = this.activity;
        OptionItem[] items = this.items;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            PrinterRowHolder holder;
            if (convertView == null) {
                holder = new PrinterRowHolder();

                convertView = inflater.inflate(R.layout.box_printer, null);

                holder.titleView = convertView.findViewById(R.id.textServer);
                AppDatabase.styleTextView(holder.titleView);
                holder.statusView = convertView.findViewById(R.id.textConnect);
                AppDatabase.styleTextView(holder.statusView);
                holder.connectIcon = convertView.findViewById(R.id.imageConnect);
                holder.connectLayout = convertView.findViewById(R.id.layoutConnect);
                holder.messageView = convertView.findViewById(R.id.textMessage);
                AppDatabase.styleTextView(holder.messageView);

                // The status text stays hidden, and the check icon shows the enabled state
                // instead.
                holder.statusView.setVisibility(View.GONE);
                holder.connectIcon.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (PrinterRowHolder) convertView.getTag();
            }

            OptionItem item = items[position];
            if (item != null) {
                holder.titleView.setText(item.text);
                holder.messageView.setText(items[position].note);
                if (items[position].enabled)
                    holder.connectIcon.setImageResource(R.drawable.check_true);
                else
                    holder.connectIcon.setImageResource(R.drawable.check_false);
            } else {
                holder.titleView.setText("");
                holder.messageView.setText("");
            }

            // Parity is the reverse of InventoryAdapter: even rows are white, odd rows take
            // backColor.
            if (selectedPosition == position) {
                holder.setRowBackground(selectedColor);
            } else if (position % 2 == 0) {
                holder.setRowBackground(Color.rgb(255, 255, 255));
            } else {
                holder.setRowBackground(backColor);
            }
            holder.titleView.setTextColor(Color.rgb(0, 0, 0));
            holder.messageView.setTextColor(Color.rgb(0, 0, 0));
        } catch (Exception e) {
            ArbGlobal.addError("Acc324", e);
        }
        // refreshSystem is outside the try, so it runs for every row request, even one whose
        // filling failed.
        refreshSystem(activity);
        return convertView;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
