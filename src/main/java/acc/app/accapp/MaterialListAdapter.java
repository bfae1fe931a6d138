/*
 * Loads a per-store stock balance for materials from posted bills with one aggregated SQL query in
 * the constructor. Each result row is stored as a MaterialItem in items, and getView draws those
 * rows in the ListView. Tapping a row selects it; tapping the selected row again opens a dialog
 * where the user types a counted balance, and the OK button hands the difference to the
 * AdjustListener held in listener. search and findMaterial move the selection by matching code,
 * name or barcode. selectedPosition is shared by click handling, drawing, the dialog and search,
 * and refresh must follow any change to it so rows are redrawn.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.AppContext;
import app.main.CurrencySpinnerListener;
import app.main.UnitAdapter;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.TitledDialog;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class MaterialListAdapter extends BaseAdapter {

    /**
     * One result row: a material in one store, with its net quantity expressed in the unit chosen
     * by the query.
     */
    public static final class MaterialItem {

        public int number = 0;
        public String name = "";
        public String code = "";
        public String guid = "";
        public String groupName = "";
        public int unityId = 0;
        public String unityName = "";
        public String storeGuid = "";
        public String storeName = "";

        //barcode
        public String barcode = "";
        public String barcode2 = "";
        public String barcode3 = "";
        public String barcode4 = "";
        public String barcode5 = "";

        /**
         * Net quantity from bills, already divided by unitFact, so it is counted in the unit named
         * by unityName.
         */
        public double qty = 0;
        /**
         * Sum of InventoryStore quantities for this material and store; it stays 0 unless
         * SettingsActivity.showManualInventory was on when the list was loaded.
         */
        public double manualQty = 0;
        /**
         * Factor the query divided the quantity by; the else branch of the query makes it 1 for
         * the base unit.
         */
        public double unitFact = 0;

    }

    public ListView listView;
    /**
     * Filled in query order, and its length equals count once the row count has been read. If the
     * query itself fails, items stays null and count stays 0, so the list shows no rows.
     */
    public MaterialItem[] items;
    public ListMaterials activity;
    /**
     * Adjustment dialog, kept so that a tap while it is open does not build a second one.
     */
    public TitledDialog dialog;

    /**
     * Views of the open dialog, read by ButtonClickListener when OK is pressed.
     */
    public ArbDBEditText materialsEdit, qtyEdit, balanceEdit;
    public Spinner unitySpinner;
    public UnitAdapter unityAdapter;
    
    /**
     * Row count reported to the ListView through getCount; it matches items.length.
     */
    public int count = 0;
    public int selectedColor = -1;
    public int alternateColor = 0;
    /**
     * Index into items of the highlighted row, or -1 when no row is selected.
     */
    public int selectedPosition = -1;

    /**
     * unityField is spliced into the SQL as an expression whose value 1 to 4 picks Unit2 to Unit5
     * and anything else the base unit; dateTo is compared with Bills.Date as text.
     */
    public MaterialListAdapter(ListMaterials activity, ListView listView, String groupGuid,
                               String storeGuid, String unityField, String dateTo) {
        String strSQl = "";
        try {
            this.listView = listView;
            this.activity = activity;
            selectedColor = AppDatabase.selectedRowColor();
            alternateColor = AppDatabase.alternateRowColor();

            strSQl = " select ";
            strSQl = " select  Groups.GUID as GroupGUID, Groups." + AppDatabase.nameColumn() + " as GroupName, ";
            strSQl += " Materials.Code as MaterialCode, Materials.Guid as MaterialGUID, Materials." + AppDatabase.nameColumn() + " as MaterialName, ";
            // Each bill line adds Qty plus BonusQty, negated when its pattern's IsInput is 0, then
            // divided by the chosen unit's factor. Example: an input line of 20 with 4 bonus and
            // an output line of 12 net 12 base units; with unityField equal to 1 and Unit2Fact 6
            // the row shows 2.
            strSQl += " Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5, " +
                    " sum( (BillItems.Qty + BillItems.BonusQty) *  Case BillsPatterns.IsInput " +
                    "   When 0 then -1 " +
                    "   else 1 " +
                    " end " +
                    " / Case " + unityField +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end " +
                    ") as Qty," +
                    "Case " + unityField +
                   "   When 1 then Materials.Unit2 " +
                   "   When 2 then Materials.Unit3 " +
                   "   When 3 then Materials.Unit4 " +
                   "   When 4 then Materials.Unit5 " +
                   "   else Materials.Unity " +
                   " end as Unity ";

            // Same unit choice as above, returned so each row keeps the factor it was divided by;
            // ButtonClickListener falls back to it.
            strSQl += ",Case " + unityField +
                  "   When 1 then Materials.Unit2Fact " +
                  "   When 2 then Materials.Unit3Fact " +
                  "   When 3 then Materials.Unit4Fact " +
                  "   When 4 then Materials.Unit5Fact " +
                  "   else 1 " +
                  " end as UnitFact ";

            strSQl += " , Coalesce(Stores.GUID, '00000000-0000-0000-0000-000000000000') as StoreGUID ";
            strSQl += " , Coalesce(Stores." + AppDatabase.nameColumn() + ", '') as StoreName ";

            // Raw unit selector value, later used as this row's spinner position in the dialog.
            strSQl += " , " + unityField + " as UnityID ";

            // Inner joins drop bill lines whose bill, pattern, material, group or store row is
            // missing.
            strSQl += " from BillItems " +
                    " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                    " inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
                    " inner join Groups on Groups.Guid = Materials.GroupGUID " +
                    " inner join Stores on Stores.Guid = BillItems.StoreGUID ";

            // Only posted bills dated on or before dateTo and outside the recycle bin are counted,
            // and only for materials with Type 0 and IsView 1.
            strSQl += " where (Bills.Date <= '" + dateTo + "') ";
            strSQl += " and (Materials.Type = 0) ";
            strSQl += " and (Materials.IsView = 1 and Bills.IsRecycleBin = 0) ";
            strSQl += " and (Bills.IsPosted = 1) ";

            // The group filter is added only when groupGuid is not the all-zero GUID;
            // AppContext.groupGuidList builds the IN list from it.
            if (!groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
                strSQl += " and (Materials.GroupGUID in (" + AppContext.groupGuidList(groupGuid) + ")) ";
            }

            // Same rule for the store filter, with the list built by AppContext.storeGuidList.
            if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                strSQl += " and (BillItems.StoreGUID in (" + AppContext.storeGuidList(storeGuid, true) + ")) ";
            }

            // Grouping by BillItems.StoreGUID yields one row per material per store, so a material
            // held in two stores appears twice. The unit columns are grouped too because the CASE
            // expressions read them.
            strSQl += " group by Materials.Guid, Materials.Code, BillItems.StoreGUID, Materials." + AppDatabase.nameColumn();
            strSQl += " , Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5 ";
            strSQl += " , Groups.GUID, Groups." + AppDatabase.nameColumn();
            strSQl += " , Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, " +
                    "Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, " +
                    "Stores.GUID, Stores." + AppDatabase.nameColumn();


            // Ordering by code fixes the row order, which decides the 1-based numbers and which
            // row findMaterial reaches first.
            strSQl +=" order by Materials.Code ";
            ArbDbCursor cursor = null;
            try {
                cursor = AppDatabase.database().rawQuery(strSQl);
                // items is sized from the cursor's row count before any row is read.
                count = cursor.getCountRow();
                int rowIndex;
                items = new MaterialItem[count];
                cursor.moveToFirst();
                // Starts at -1 and is incremented before use, so the first row lands at index 0
                // with number 1.
                rowIndex = -1;
                while (!cursor.isAfterLast()) {
                    rowIndex++;
                    items[rowIndex] = new MaterialItem();
                    items[rowIndex].number = rowIndex + 1;
                    items[rowIndex].guid =  cursor.getGuid("MaterialGUID");
                    items[rowIndex].code =  cursor.getStr("MaterialCode");
                    items[rowIndex].name =  cursor.getStr("MaterialName");
                    cursor.getGuid("GroupGUID");
                    items[rowIndex].groupName =  cursor.getStr("GroupName");
                    items[rowIndex].qty = cursor.getDouble("Qty");
                    items[rowIndex].unityName =  cursor.getStr("Unity");
                    items[rowIndex].storeGuid = cursor.getGuid("StoreGUID");
                    items[rowIndex].storeName = cursor.getStr("StoreName");
                    items[rowIndex].unitFact = cursor.getDouble("UnitFact");
                    items[rowIndex].unityId = cursor.getInt("UnityID");
                    items[rowIndex].barcode =  cursor.getStr("Barcode");
                    items[rowIndex].barcode2 =  cursor.getStr("Barcode2");
                    items[rowIndex].barcode3 =  cursor.getStr("Barcode3");
                    items[rowIndex].barcode4 =  cursor.getStr("Barcode4");
                    items[rowIndex].barcode5 =  cursor.getStr("Barcode5");

                    // One extra query per row reads the counted quantity for this material and
                    // store, with 0.0 passed as the default value.
                    if (SettingsActivity.showManualInventory) {
                        strSQl = " select sum(Qty) as Qty from InventoryStore " +
                                " where MaterialGUID = '" + items[rowIndex].guid + "' " +
                                "and (StoreGUID = '" + items[rowIndex].storeGuid + "')";
                        items[rowIndex].manualQty = AppDatabase.database().getDoubleSQL(strSQl, "Qty", 0.0);
                    }

                    cursor.moveToNext();
                }
                String message = "rowCount: " + Integer.toString(count);
                ArbGlobal.addMes(message);

            } finally {
                // Closes the cursor whether reading finished or threw.
                if (cursor != null) {
                    cursor.close();
                }
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // A first tap on a row only moves the highlight; a tap on the row already
                    // highlighted opens the dialog.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        refresh();

                    } else {

                        // The dialog is refused, with a message, while either store pattern
                        // setting still holds the all-zero GUID.
                        if (SettingsActivity.patternsStoreIn.equals("00000000-0000-0000-0000-000000000000") ||
                                SettingsActivity.patternsStoreOut.equals("00000000-0000-0000-0000-000000000000")) {
                            AppDatabase.showMessage(R.string.mes_please_check_the_settings);
                        } else {
                            showEditPattern(activity, items);
                        }

                    }

                }
            });


        } catch (Exception e) {
            // A failure while building or running the query is logged together with the SQL text,
            // and the adapter keeps whatever count and items it had reached.
            ArbGlobal.addError("Acc1166", e, strSQl);
        }

    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Returns the position itself rather than the MaterialItem, as getItemId does too.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Handles both dialog buttons, telling them apart by the view tag set in showEditPattern: 1
     * for OK, 0 for Cancel. Either button dismisses the dialog.
     */
    public final class ButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                int tag = (int) v.getTag();

                if (tag == 1) {
                    // The spinner position doubles as the unit id. With no selection (-1) or a
                    // zero factor from the adapter, the row's own unit id and factor are used
                    // instead.
                    int unitPosition = unitySpinner.getSelectedItemPosition();
                    int unityId = unitPosition;
                    double unityFact =  unityAdapter.getFactor(unitPosition);
                    if (unitPosition < 0 || unityFact == 0) {
                        unityId = items[selectedPosition].unityId;
                        unityFact = items[selectedPosition].unitFact;

                    }

                    // Difference between the computed quantity and the typed balance. Example:
                    // computed 10 with 7 typed gives 3; with 12 typed it gives -2.
                    double adjustQty = qtyEdit.getDouble() - balanceEdit.getDouble();
                    final MaterialItem adjustItem = items[selectedPosition];

                    // Listener errors are logged on their own, so the dialog is still dismissed
                    // below.
                    try {
                        // With no listener set, OK only closes the dialog.
                        if (listener != null) {
                            listener.onAdjust(adjustItem, selectedPosition, unityId, unityFact,
                                    adjustQty);

                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc002", e);
                    }
                }

                dialog.dismiss();

            } catch (Exception e) {
                ArbGlobal.addError("Acc167", e);
            }
        }
    }

    /**
     * Builds and shows the adjustment dialog for items[selectedPosition]. It does nothing when
     * BillingUtils.defaultAccountMode is 7 or when a dialog is already showing, so repeated taps
     * do not stack dialogs. Each build replaces the view fields that ButtonClickListener later
     * reads.
     */
    private void showEditPattern(ListMaterials materials, MaterialItem[] items) {
        if (BillingUtils.defaultAccountMode == 7) {
            return;
        }

        try {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new TitledDialog(materials, R.layout.edit_list_materials, R.string.inventory_settlement);
                dialog.alignForLocale();

                materialsEdit = (ArbDBEditText) dialog.findViewById(R.id.editMaterials);
                materialsEdit.setText(items[selectedPosition].name);
                materialsEdit.setReadOnly();


                unitySpinner = (Spinner) dialog.findViewById(R.id.spinnerUnity);

                String materialGuid = items[selectedPosition].guid;

                // A failure building the unit list is logged and the dialog still opens.
                try {
                    unityAdapter = new UnitAdapter(materials,
                            materialGuid, "PriceNull", "00000000-0000-0000-0000-000000000000");
                    unitySpinner.setAdapter(unityAdapter);

                    int defaultPosition =  unityAdapter.defaultUnitIndex;

                    // Position 0 is a Spinner's initial selection after setAdapter, so only a
                    // different default needs setting.
                    if (defaultPosition != 0) {
                        unitySpinner.setSelection(defaultPosition);
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("Acc416", e);
                }
                // Applied after the default, so the spinner ends on the unit the row was computed
                // in, matching the quantity shown.
                unitySpinner.setSelection(items[selectedPosition].unityId);

                qtyEdit = (ArbDBEditText) dialog.findViewById(R.id.editQty);
                qtyEdit.setText(BillingUtils.trimTrailingZeros(items[selectedPosition].qty));
                qtyEdit.setReadOnly();


                // Left empty for the user's count; the OK handler reads it with getDouble.
                balanceEdit = (ArbDBEditText) dialog.findViewById(R.id.editBalance);
                balanceEdit.setText("");
                balanceEdit.setTag(1);

                unitySpinner.setOnItemSelectedListener(new CurrencySpinnerListener(this));

                // ok button
                Button button = (Button) dialog.findViewById(R.id.buttonOK);
                // ButtonClickListener checks these tags: 1 runs the adjustment, 0 only closes.
                button.setTag(1);
                button.setOnClickListener(new ButtonClickListener());

                // Cancel button
                button = (Button) dialog.findViewById(R.id.buttonCancel);
                button.setTag(0);
                button.setOnClickListener(new ButtonClickListener());

                // Touches outside the dialog do not close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc708", e);
        }
    }

    /**
     * Cached child views of one row, stored in the row view's tag so a recycled row skips the
     * findViewById calls.
     */
    public final class RowViewHolder {
        public TextView numberView;
        public TextView nameView;
        public TextView manualView;
        public TextView groupView;
        public TextView unityView;
        public TextView qtyView;
        public TextView storeView;


        public LinearLayout manualLayout;

        /**
         * Applies one color to all seven cells, so a row is shaded as a whole.
         */
        public void setRowBackground(int color) {
            numberView.setBackgroundColor(color);
            nameView.setBackgroundColor(color);
            groupView.setBackgroundColor(color);
            qtyView.setBackgroundColor(color);
            manualView.setBackgroundColor(color);
            unityView.setBackgroundColor(color);
            storeView.setBackgroundColor(color);

        }

        /**
         * Applies one text color to all seven cells, as setRowBackground does for the background.
         */
        public void setRowTextColor(int color) {
            numberView.setTextColor(color);
            nameView.setTextColor(color);
            groupView.setTextColor(color);
            qtyView.setTextColor(color);
            manualView.setTextColor(color);
            unityView.setTextColor(color);
            storeView.setTextColor(color);


        }
    }

    /**
     * Inflates a row only when the ListView passes no recycled view, then fills it from
     * items[position] and colors it by quantity and selection.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialItem[] items = this.items;
        RowViewHolder rowViewHolder;

        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (convertView == null) {
                rowViewHolder = new RowViewHolder();
                convertView = inflater.inflate(R.layout.box_list_materials, null);

                rowViewHolder.numberView = (TextView) convertView.findViewById(R.id.textNumber);
                AppDatabase.styleText(rowViewHolder.numberView);
                rowViewHolder.nameView = (TextView) convertView.findViewById(R.id.textName);
                AppDatabase.styleText(rowViewHolder.nameView);
                rowViewHolder.groupView = (TextView) convertView.findViewById(R.id.textGroup);
                AppDatabase.styleText(rowViewHolder.groupView);
                rowViewHolder.qtyView = (TextView) convertView.findViewById(R.id.textQty);
                AppDatabase.styleText(rowViewHolder.qtyView);
                rowViewHolder.manualView = (TextView) convertView.findViewById(R.id.textManual);
                AppDatabase.styleText(rowViewHolder.manualView);
                rowViewHolder.unityView = (TextView) convertView.findViewById(R.id.textUnity);
                AppDatabase.styleText(rowViewHolder.unityView);
                rowViewHolder.storeView = (TextView) convertView.findViewById(R.id.textStore);
                AppDatabase.styleText(rowViewHolder.storeView);


                LinearLayout nameLayout = (LinearLayout) convertView.findViewById(R.id.layoutName);
                LinearLayout priceLayout = (LinearLayout) convertView.findViewById(R.id.layoutPrice);
                LinearLayout qtyLayout = (LinearLayout) convertView.findViewById(R.id.layoutQty);
                rowViewHolder.manualLayout = (LinearLayout) convertView.findViewById(R.id.layoutManual);
                LinearLayout barcodeLayout = (LinearLayout) convertView.findViewById(R.id.layoutUnity);
                LinearLayout storeLayout = (LinearLayout) convertView.findViewById(R.id.layoutStore);

                // Visibility of the manual column is decided once per inflated view, when the row
                // is created.
                if (!SettingsActivity.showManualInventory) {
                    rowViewHolder.manualLayout.setVisibility(View.GONE);
                }

                convertView.setTag(rowViewHolder);
            } else {
                rowViewHolder = (RowViewHolder) convertView.getTag();
            }

            //update row content
            if (items[position] != null) {

                rowViewHolder.numberView.setText(Integer.toString(items[position].number));

                // The material code is shown before the name only when AppOptions.isShowCode
                // is set.
                if (AppOptions.isShowCode) {
                    rowViewHolder.nameView.setText(items[position].code + "- " + items[position].name);
                } else {
                    rowViewHolder.nameView.setText(items[position].name);
                }

                rowViewHolder.groupView.setText(items[position].groupName);
                rowViewHolder.qtyView.setText(BillingUtils.formatPriceDecimals(items[position].qty, false));

                rowViewHolder.manualView.setText(BillingUtils.formatPriceDecimals(items[position].manualQty, false));

                rowViewHolder.unityView.setText(items[position].unityName);
                rowViewHolder.storeView.setText(items[position].storeName);


                // With manual counts shown, the text color compares computed and counted
                // quantities: computed 5 against counted 8 gives -3 and blue text, 9 against 8
                // gives red, equal values give black.
                if (SettingsActivity.showManualInventory) {
                    double difQty = items[position].qty - items[position].manualQty;

                    if (difQty < 0) {
                        rowViewHolder.setRowTextColor(Color.BLUE);

                    } else if (difQty > 0) {
                        rowViewHolder.setRowTextColor(Color.RED);

                    } else {
                        rowViewHolder.setRowTextColor(Color.BLACK);
                    }
                } else {
                 // Without manual counts the sign of the quantity alone decides: zero green,
                 // positive black, negative red.
                 if (items[position].qty == 0) {
                        // green
                        rowViewHolder.setRowTextColor(0xFF009640);
                    }else if (items[position].qty > 0) {
                        rowViewHolder.setRowTextColor(Color.BLACK);
                    } else {
                        rowViewHolder.setRowTextColor(Color.RED);
                    }
                }

                int rowBackColor = Color.WHITE;

                // The selected color takes priority; otherwise odd positions get the alternate
                // color, so rows 1, 3 and 5 are shaded.
                if (selectedPosition == position) {
                    rowBackColor = selectedColor;
                } else if (position % 2 != 0) {
                    rowBackColor = alternateColor;
                }

                rowViewHolder.setRowBackground(rowBackColor);

            } else {
                // A null entry, which can remain when loading stopped part way, is drawn blank
                // instead of keeping a recycled row's old text.
                rowViewHolder.numberView.setText("");
                rowViewHolder.nameView.setText("");
                rowViewHolder.groupView.setText("");
                rowViewHolder.qtyView.setText("");
                rowViewHolder.manualView.setText("");
                rowViewHolder.unityView.setText("");
                rowViewHolder.storeView.setText("");


                rowViewHolder.setRowTextColor(Color.BLACK);
                rowViewHolder.setRowBackground(Color.WHITE);

            }

        } catch (Exception e) {
            // Errors are logged and the view is still returned, possibly only partly filled.
            ArbGlobal.addError("Acc977", e);
        }
        return convertView;
    }

    /**
     * Called from the OK button with the selected row, its index, the unit id taken from the
     * spinner (passed as unitPosition), that unit's factor, and the computed minus typed quantity.
     */
    public static interface AdjustListener {
        void onAdjust( MaterialItem adjustItem,
                       int selectedPosition, int unitPosition,
                      double unityFact, double adjustQty);
    }

    /**
     * Assigned by the adapter's owner; while null, OK has no effect beyond closing the dialog.
     */
    public AdjustListener listener;



    /**
     * Posts notifyDataSetChanged to the activity's UI thread, so it can be called from any thread;
     * the ListView then calls getView again and the current selectedPosition is drawn.
     */
    public void refresh() {
        try {
            activity.runOnUiThread(new Runnable() {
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
     * Highlights rowIndex, redraws the rows and scrolls the list so that row is visible.
     */
    public void selectRow( int rowIndex) {
        try {
            selectedPosition = rowIndex;
            refresh();
            listView.setSelection(rowIndex);

        } catch (Exception e) {
            ArbGlobal.addError("Acc706", e);
        }
    }

    /**
     * Search box text changes land here: the first row matching the text is selected.
     */
    public boolean search(String text) {
        return findMaterial(text);
    }

    /**
     * Tries six passes in order and selects the first hit: exact code, code containing the text,
     * exact name, name containing it, name containing it ignoring case, then an exact match on any
     * of the five barcodes. An earlier pass always wins over a later one; within a pass the lowest
     * index wins. Example: searching 12 with code 112 at row 0 and code 12 at row 3 selects row 3.
     */
    public boolean findMaterial(String findString) {
        try {
            int rowIndex = 0;

            while (rowIndex < count) {
                if (items[rowIndex].code.equals(findString)) {
                    selectRow(rowIndex);
                    return true;
                }

                rowIndex++;
            }

            rowIndex = 0;
            while (rowIndex < count) {
                // An empty search text is contained in every code, so it matches row 0 here
                // whenever the list has rows, unless the exact pass above found an empty code
                // first.
                if (items[rowIndex].code.indexOf(findString) >= 0 ) {
                    selectRow(rowIndex);
                    return true;
                }

                rowIndex++;
            }

            rowIndex = 0;

            while (rowIndex < count) {
                if (items[rowIndex].name.equals(findString)) {
                    selectRow( rowIndex);
                    return true;
                }

                rowIndex++;
            }

            rowIndex = 0;

            while (rowIndex < count) {
                if (items[rowIndex].name.indexOf(findString) >= 0) {
                    selectRow( rowIndex);
                    return true;
                }

                rowIndex++;
            }

            rowIndex = 0;



            while (rowIndex < count) {
                // Case is ignored only in this pass; both strings are uppercased with the default
                // locale.
                if (items[rowIndex].name.toUpperCase().indexOf(findString.toUpperCase()) >= 0) {
                    selectRow( rowIndex);
                    return true;
                }

                rowIndex++;
            }

            rowIndex = 0;

            while (rowIndex < count) {
                if ((items[rowIndex].barcode.
                        equals(findString)) || items[rowIndex].barcode2.
                        equals(findString) || items[rowIndex].barcode3.
                        equals(findString) || items[rowIndex].barcode4.
                        equals(findString) || items[rowIndex].barcode5.
                        equals(findString)) {

                    selectRow( rowIndex);
                    return true;
                }

                rowIndex++;
            }

            // No match in any pass clears the highlight and returns false.
            selectedPosition = -1;
            refresh();
        } catch (Exception e) {
            // A null search text throws on the first contains pass when there are rows; it is
            // logged here and false is returned.
            ArbGlobal.addError("Acc705", e);
        }

        return false;
    }

}
