/*
 * Backs a search list. The constructor runs one query, learns which optional columns it returns by
 * looking for aliases such as "as Hold1" or "as Notes" in the SQL text, and copies every row into
 * the items array, with selectedIndex holding the row count. getView inflates or recycles a row
 * view, caches its views in a RowHolder tag, then fills and colours them from items. Tapping a row
 * passes its RowData to the adapter's listener. The flags set in the constructor decide both which
 * columns are read and which views are shown.
 */
package acc.db.arbdatabase;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SearchListAdapter2 extends ItemSelectionAdapter {
    // View lookup cache
    public final class RowHolder {
        public LinearLayout rowLayout;
        public TextView codeView;
        public TextView nameView;
        public TextView addition1View;
        public TextView addition2View;
        public TextView addition3View;
        public TextView notesView;

        public RowHolder() {
        }

        /**
         * Colours the six text views but not rowLayout; every view must already be set, which
         * getView does before calling this.
         */
        public void setRowBackground(int color) {
            this.codeView.setBackgroundColor(color);
            this.nameView.setBackgroundColor(color);
            this.addition1View.setBackgroundColor(color);
            this.addition2View.setBackgroundColor(color);
            this.addition3View.setBackgroundColor(color);
            this.notesView.setBackgroundColor(color);
        }
    }

    public final class RowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The tag is the row position set in getView; a tag that is missing or not an
                // Integer throws and is logged as DB058.
                int tag = (int) v.getTag();
                RowData item = items[tag];
                OnItemSelectedListener listener = SearchListAdapter2.this.listener;
                // With no listener set, the tap is ignored.
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB058", e);
            }
        }
    }

    /**
     * Background for odd rows, fetched once in the constructor; even rows are white.
     */
    public int altRowColor = 0;

    public boolean showCode = true;
    public boolean rightAlign = false;
    public boolean hasAddition1 = false;
    public boolean hasAddition2 = false;
    public boolean hasAddition3 = false;
    public boolean hasNotes = false;

    public SearchListAdapter2(final Dialog progressDialog, final ArbDbSQL database, final String sql, final boolean showCode, final boolean rightAlign, final String tableName) {
        // Alias detection is a case-sensitive text search, so "as Hold10" also sets hasHold1, and
        // an alias at the very start of sql is missed. Hold values are stored but not displayed by
        // this adapter.
        final boolean hasHold1 = sql.indexOf("as Hold1") > 0;
        final boolean hasHold2 = sql.indexOf("as Hold2") > 0;
        final boolean hasHold3 = sql.indexOf("as Hold3") > 0;
        final boolean hasHold4 = sql.indexOf("as Hold4") > 0;
        final boolean hasHold5 = sql.indexOf("as Hold5") > 0;
        final boolean hasHold6 = sql.indexOf("as Hold6") > 0;
        this.hasAddition1 = sql.indexOf("as Addition1") > 0;
        this.hasAddition2 = sql.indexOf("as Addition2") > 0;
        this.hasAddition3 = sql.indexOf("as Addition3") > 0;
        final boolean hasColor = sql.indexOf("as Color") > 0;
        this.hasNotes = sql.indexOf("as Notes") > 0;

        this.showCode = showCode;
        this.rightAlign = rightAlign;
        this.progressDialog = progressDialog;
        this.altRowColor = AppDatabase.getAltRowColor();

        ArbDbCursor cursor = null;
        try {
            try {
                // MSSQL runs the query as given. Other engines get " limit showMaxSearch" appended, so
                // sql must not already end in a clause that cannot be followed by limit.
                if (database.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    cursor = database.rawQuery(sql);
                } else {
                    cursor = database.rawQuery(sql + " limit " + AppOptions.showMaxSearch);
                }
                // The array is sized from the row count before any row is read, and that count
                // becomes what getCount reports.
                this.selectedIndex = cursor.getCountRow();
                this.items = new RowData[this.selectedIndex];

                // Color stays -1 for every row when the query has no Color column.
                int colorValue = -1;
                String code = "";
                String name = "";
                String guid = "";
                double number = 0;
                int index = -1;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    guid = cursor.getGuid("GUID");
                    number = cursor.getInt("Number");
                    // With showCode off every code is empty, so getView hides the code view.
                    code = showCode ? cursor.getStr("Code") : "";
                    name = cursor.getStr("Name");

                    if (hasColor) {
                        colorValue = cursor.getInt("Color");
                    }

                    index++;
                    this.items[index] = new RowData();
                    this.items[index].number = (int) number;
                    this.items[index].code = code;
                    this.items[index].name = name;
                    this.items[index].guid = guid;

                    if (hasHold1) {
                        this.items[index].hold1 = cursor.getStr("Hold1");
                    }
                    if (hasHold2) {
                        this.items[index].hold2 = cursor.getStr("Hold2");
                    }
                    if (hasHold3) {
                        this.items[index].hold3 = cursor.getStr("Hold3");
                    }
                    if (hasHold4) {
                        this.items[index].hold4 = cursor.getStr("Hold4");
                    }
                    if (hasHold5) {
                        this.items[index].hold5 = cursor.getStr("Hold5");
                    }
                    if (hasHold6) {
                        this.items[index].hold6 = cursor.getStr("Hold6");
                    }
                    if (this.hasAddition1) {
                        this.items[index].addition1 = cursor.getStr("Addition1");
                    }
                    if (this.hasAddition2) {
                        this.items[index].addition2 = cursor.getStr("Addition2");
                    }
                    if (this.hasAddition3) {
                        this.items[index].addition3 = cursor.getStr("Addition3");
                    }
                    // For Materials, Addition2 is reformatted as a price and Addition1 as an
                    // amount after being read as text, so both must hold numeric text.
                    if (hasAddition2 && tableName.equals("Materials")) {
                        this.items[index].addition2 = BillingUtils.formatPriceDecimals(ArbConvert.StrToDouble(this.items[index].addition2), true);
                    }
                    if (this.hasAddition1 && tableName.equals("Materials")) {
                        this.items[index].addition1 = BillingUtils.formatAmount(ArbConvert.StrToDouble(this.items[index].addition1), true);
                    }
                    if (this.hasNotes) {
                        this.items[index].notes = cursor.getStr("Notes");
                    }
                    this.items[index].color = colorValue;
                    cursor.moveToNext();
                }
            } finally {
                // The cursor is closed even when a read fails; the outer catch then sets the count
                // to 0, hiding any rows already loaded.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB057", e);
            this.selectedIndex = 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        try {
            // If the inflater cannot be obtained, convertView is returned unchanged, and it may be
            // null.
            inflater = progressDialog.getLayoutInflater();
        } catch (Exception e) {
            ArbGlobal.addError("DB126", e);
            return convertView;
        }
        boolean hasNotesLocal = hasNotes;
        boolean containsAddition3 = hasAddition3;
        boolean hasTabAddition2 = hasAddition2;
        boolean hasTabAddition1 = hasAddition1;

        RowHolder holder;

        try {
            // ViewHolder pattern
            if (convertView != null) {
                // A recycled view already carries its RowHolder, so only the binding below runs
                // for it.
                holder = (RowHolder) convertView.getTag();
            } else {
                holder = new RowHolder();
                // AppOptions.isBigList picks between two layouts; both must contain the same view
                // IDs.
                if (AppOptions.isBigList) {
                    convertView = inflater.inflate(R.layout.arb_db_list_search_big, null);
                } else {
                    convertView = inflater.inflate(R.layout.arb_db_list_search_small, null);
                }

                holder.rowLayout = convertView.findViewById(R.id.layoutRow);
                holder.codeView = convertView.findViewById(R.id.textArbCode);
                holder.addition1View = convertView.findViewById(R.id.textArbAddition1);
                holder.addition2View = convertView.findViewById(R.id.textArbAddition2);
                holder.addition3View = convertView.findViewById(R.id.textArbAddition3);
                holder.notesView = convertView.findViewById(R.id.textArbNotes);

                // rightAlign sets the text gravity of every cell once, when the view is created.
                int gravity = rightAlign ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL;
                holder.addition1View.setGravity(gravity);
                holder.addition2View.setGravity(gravity);
                holder.addition3View.setGravity(gravity);
                holder.codeView.setGravity(gravity);
                holder.notesView.setGravity(gravity);

                if (!showCode) {
                    holder.codeView.setVisibility(View.GONE);
                }
                // Optional views are only ever switched to visible here; otherwise they keep the
                // layout's own visibility.
                if (hasTabAddition1) {
                    holder.addition1View.setVisibility(View.VISIBLE);
                }
                if (hasTabAddition2) {
                    holder.addition2View.setVisibility(View.VISIBLE);
                }
                if (containsAddition3) {
                    holder.addition3View.setVisibility(View.VISIBLE);
                }
                if (hasNotesLocal) {
                    holder.notesView.setVisibility(View.VISIBLE);
                }

                AppDatabase.applyDirection(AppDatabase.appRestarter, holder.addition1View);
                AppDatabase.applyDirection(AppDatabase.appRestarter, holder.addition2View);
                AppDatabase.applyDirection(AppDatabase.appRestarter, holder.addition3View);
                AppDatabase.applyDirection(AppDatabase.appRestarter, holder.codeView);
                AppDatabase.applyDirection(AppDatabase.appRestarter, holder.notesView);

                holder.nameView = convertView.findViewById(R.id.textArbName);
                holder.nameView.setGravity(gravity);

                AppDatabase.applyDirection(AppDatabase.appRestarter, holder.nameView);

                // The code view is hidden according to the first item shown in this view. Each
                // bind below sets it again for the row being shown.
                RowData item = this.items[position];
                if (item == null || item.code.equals("")) {
                    holder.codeView.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB126", e);
            return convertView;
        }

        try {
            RowData item = this.items[position];
            if (item != null) {
                holder.codeView.setText(item.code);
                // Visibility is set again on every bind, so a recycled view does not keep the
                // previous row's state.
                holder.codeView.setVisibility(showCode && !item.code.equals("") ? View.VISIBLE : View.GONE);
                holder.nameView.setText(this.items[position].name);
                if (hasTabAddition1) {
                    holder.addition1View.setText(this.items[position].addition1);
                }
                if (hasTabAddition2) {
                    holder.addition2View.setText(this.items[position].addition2);
                }
                if (containsAddition3) {
                    holder.addition3View.setText(this.items[position].addition3);
                }
                if (hasNotesLocal) {
                    holder.notesView.setText(this.items[position].notes);
                }
                // RowClickListener reads this position tag; a new listener object is attached on
                // every bind.
                holder.rowLayout.setTag(position);
                holder.rowLayout.setOnClickListener(new RowClickListener());
            } else {
                // A null item clears every text, so no stale text from a recycled row remains.
                holder.codeView.setText("");
                holder.codeView.setVisibility(View.GONE);
                holder.nameView.setText("");
                holder.addition1View.setText("");
                holder.addition2View.setText("");
                holder.addition3View.setText("");
                holder.notesView.setText("");
            }
            // Alternate Color
            if ((position % 2) == 0) {
                holder.setRowBackground(0xFFFFFFFF); // White.
            } else {
                holder.setRowBackground(this.altRowColor);
            }

            // Text is set to black on every bind, whatever colour the layout sets.
            holder.codeView.setTextColor(0xFF000000);
            holder.nameView.setTextColor(0xFF000000);
            holder.addition1View.setTextColor(0xFF000000);
            holder.addition2View.setTextColor(0xFF000000);
            holder.addition3View.setTextColor(0xFF000000);
            holder.notesView.setTextColor(0xFF000000);

        } catch (Exception e) {
            ArbGlobal.addError("DB126", e);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Returns the row count loaded by the constructor, or 0 after a load failure.
        return this.selectedIndex;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the RowData; the row data lives in items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
