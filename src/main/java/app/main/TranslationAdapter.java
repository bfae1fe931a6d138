/*
 * Lists every row of the Translation table (name and value) for the SettingRename screen, each
 * with a remove button. The constructor loads the rows through loadRows. A remove click selects
 * the row and asks for confirmation; on OK the row is deleted by GUID, items is reloaded, and the
 * list is notified on the UI thread. getView, the listener and the reload all share items, count
 * and selectedPosition, so count has to match the length of items.
 */
package app.main;

import acc.app.accapp.SettingRename;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.LanguageActivity;
import acc.db.arbdatabase.ValueHolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class TranslationAdapter extends BaseAdapter {

    public final SettingRename activity;
    /**
     * Each ValueHolder keeps the row's GUID in text, its Name in label and its Value in value.
     */
    public ValueHolder[] items;
    public int selectedColor = 0xFFFFFFFF;
    /**
     * Set from the query's row count; getCount returns it, so it has to equal the length of items.
     */
    public int count = 0;
    public int selectedPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;

        try {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            final RowHolder holder;
            // Inflates box_rename once per recycled view and caches its views in a RowHolder tag;
            // the remove image is forced visible.
            if (convertView == null) {
                holder = new RowHolder();
                currentView = inflater.inflate(R.layout.box_rename, null);
                holder.nameView = currentView.findViewById(R.id.textName);
                AppDatabase.applyTextStyle(holder.nameView);
                holder.valueView = currentView.findViewById(R.id.textValue);
                AppDatabase.applyTextStyle(holder.valueView);
                LinearLayout layoutName = currentView.findViewById(R.id.layoutName);
                LinearLayout valueName = currentView.findViewById(R.id.layoutValue);
                holder.removeImage = currentView.findViewById(R.id.imageRemove);
                holder.removeLayout = currentView.findViewById(R.id.linearRemove);
                holder.removeImage.setVisibility(View.VISIBLE);
                currentView.setTag(holder);
            } else {
                currentView = convertView;
                holder = (RowHolder) currentView.getTag();
            }
            // A null entry is drawn as an empty, white row.
            if (items[position] != null) {
                holder.nameView.setText(items[position].label);
                holder.valueView.setText((String) items[position].value);
                // Both remove targets are tagged with the position so that RemoveClickListener can
                // look the row up. A new listener is attached each time the view is bound,
                // replacing the previous one.
                holder.removeLayout.setTag(position);
                holder.removeLayout.setOnClickListener(new RemoveClickListener());
                holder.removeImage.setTag(position);
                holder.removeImage.setOnClickListener(new RemoveClickListener());
                holder.nameView.setTextColor(0xFF000000);
                holder.valueView.setTextColor(0xFF000000);
                // Only the selected row gets the selected colour; all other rows are white.
                if (this.selectedPosition == position) {
                    holder.setRowBackground(this.selectedColor);
                } else {
                    holder.setRowBackground(0xFFFFFFFF);
                }
            } else {
                holder.nameView.setText("");
                holder.valueView.setText("");
                holder.nameView.setTextColor(0xFF000000);
                holder.valueView.setTextColor(0xFF000000);
                holder.setRowBackground(0xFFFFFFFF);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc976", e);
        }
        return currentView;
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

    /**
     * Reads the selected colour, then fills items right away, so items and count are set before
     * the adapter is used.
     */
    public TranslationAdapter(SettingRename activity) {
        this.activity = activity;
        selectedColor = AppDatabase.getSelectedColor();
        AppDatabase.getRowColor();
        loadRows();
    }

    /**
     * Shows a confirmation that cannot be cancelled. OK deletes the row with this GUID, reloads
     * from the database and refreshes the list; Cancel closes the dialog through
     * CancelClickListener.
     */
    public void confirmDelete(String guid) {
        AlertDialog dialog;
        AlertDialog.Builder builder;

        final LanguageActivity activity = this.activity;
        try {
            builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getLang(R.string.mes_sure_delete_selected_record));
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        String s = "delete from Translation where GUID = '" + guid + "'";
                        AppDatabase.getDb().execSQL(s);
                        // Reloading before notifying means the list redraws from the new items.
                        loadRows();
                        refreshOnUiThread();
                    } catch (Exception e) {
                    }
                }
            });
            builder.setNegativeButton(activity.getLang(R.string.acc_cancel), new CancelClickListener());
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB029", e);
        }
    }

    /**
     * notifyDataSetChanged is posted to the UI thread through the activity, so this method can be
     * called from any thread.
     */
    public void refreshOnUiThread() {
        try {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc345", e);
                    }
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("Acc218", e);
        }
    }

    /**
     * Replaces count and items with a fresh snapshot ordered by Number. The cursor is closed even
     * when reading fails, and a failure is only logged.
     */
    public void loadRows() {
        ArbDbCursor dbCursor = null;
        try {
            try {
                String s = " select * from Translation"+ " order by Number ";
                dbCursor = AppDatabase.getDb().rawQuery(s);
                this.count = dbCursor.getCountRow();
                items = new ValueHolder[this.count];
                int index = -1;
                for (dbCursor.moveToFirst(); !dbCursor.isAfterLast(); dbCursor.moveToNext()) {
                    index++;
                    this.items[index] = new ValueHolder(0);
                    items[index].text = dbCursor.getGuid("GUID");
                    items[index].label = dbCursor.getStr("Name");
                    items[index].value = dbCursor.getStr("Value");
                }
                ArbGlobal.addMes("rowCount: "+Integer.toString(this.count));
            } finally {
                if (dbCursor != null) {
                    dbCursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc799", e);
        }
    }

    /**
     * Holds one row's views; setRowBackground colours the remove area and both text views.
     */
    public final class RowHolder {
        public TextView nameView;
        public TextView valueView;
        public ImageView removeImage;
        public LinearLayout removeLayout;

        public void setRowBackground(int color) {
            removeLayout.setBackgroundColor(color);
            nameView.setBackgroundColor(color);
            valueView.setBackgroundColor(color);
        }
    }

    public final class RemoveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String guid;
            try {
                // The position comes from the tag set in getView. A missing tag, or a position
                // past the end of items, ends in the catch.
                int position = (Integer) view.getTag();
                if ((position >= 0) && (items[position] != null)) {
                    // Rows whose GUID text is empty or all-zero are ignored. Other rows are
                    // highlighted first, and then the confirmation opens for that GUID.
                    if (!items[position].text.equals("") && !items[position].text.equals("00000000-0000-0000-0000-000000000000")) {
                        selectedPosition = position;
                        refreshOnUiThread();
                        guid = items[position].text;
                        confirmDelete(guid);
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc217", e);
            }
        }
    }
}
