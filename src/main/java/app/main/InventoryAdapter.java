/*
 * Loads up to showMaxSearch * 5 inventory rows, each joined with its material and group and
 * converted to the row's own unit, and lists them for manual stock counting. The constructor
 * builds and runs the query and copies each cursor row into an InventoryRow array. It then
 * installs a click handler on the list: a first click selects a row and repaints, and a second
 * click on the same row opens a dialog for the counted quantity. The dialog's OK button passes the
 * difference from the loaded quantity to the activity's addItem.
 */
package app.main;

import acc.app.accapp.ManualInventory;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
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
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class InventoryAdapter extends BaseAdapter {
    /**
     * One entry per loaded row, indexed by list position; stays null if the query throws before
     * the array is made.
     */
    public InventoryRow[] rows;
    public ManualInventory activity;
    /**
     * Returned by getCount; stays 0 when the query fails before the row count is read.
     */
    public int rowCount = 0;
    /**
     * Both colours are replaced in the constructor: normalColor takes the selection colour and
     * paints the selected row in getView.
     */
    public int normalColor = -1;
    public int alternateColor = 0x00000000;
    /**
     * Position of the highlighted row, -1 while none is selected; the dialog and its OK button
     * also use it to pick the row they edit.
     */
    public int selectedPosition = -1;

    /**
     * The dialog and its two fields are kept here so the OK listener can read qtyEdit after the
     * click handler has built them.
     */
    public TitledDialog dialog;
    public ArbDBEditText materialEdit;
    public ArbDBEditText qtyEdit;

    /**
     * Each of the three GUID arguments adds a WHERE filter only when it differs from the fixed
     * GUID string compared below; the material is matched by equality, store and cost by IN lists.
     */
    public InventoryAdapter(ManualInventory activity, ListView gridMaterials, String materialGuid,
                            String storeGuid, String costGuid) {
        String sql = "";
        try {
            this.activity = activity;

            normalColor = AppDatabase.getSelectColor();
            alternateColor = AppDatabase.getGridBackColor();

            {
                // Rows are capped at showMaxSearch * 5, so showMaxSearch 20 gives 100 rows. MSSQL takes the
                // cap as TOP here, and other engines take it as LIMIT after ORDER BY.
                sql = " select ";
                if (AppDatabase.getDB().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    sql = " select  top " + Integer.toString(AppOptions.showMaxSearch * 5);
                }
                sql += " Groups.GUID as GroupGUID, Groups." + AppDatabase.getNameColumn() +
                        " as GroupName, ";
                // InventoryStore.Qty is divided by the factor of the row's unit: Unity 1 to 4 pick
                // Unit2Fact to Unit5Fact, and any other value divides by 1. With Qty 24, Unity 1
                // and Unit2Fact 12, the list shows 2.
                sql += " Materials.Code as MaterialCode, Materials.Guid as MaterialGUID, Materials." +
                        AppDatabase.getNameColumn() + " as MaterialName,  " +
                        "InventoryStore.Qty  / " +
                        "Case InventoryStore.Unity" +
                        "    When 1 then Materials.Unit2Fact" +
                        "    When 2 then Materials.Unit3Fact" +
                        "    When 3 then Materials.Unit4Fact" +
                        "    When 4 then Materials.Unit5Fact" +
                        "    else 1" +
                        "  end as Qty,";
                // The same Unity mapping gives the unit name, falling back to Materials.Unity for
                // any other value.
                sql += "Case InventoryStore.Unity" +
                        "   When 1 then Materials.Unit2" +
                        "    When 2 then Materials.Unit3" +
                        "    When 3 then Materials.Unit4" +
                        "    When 4 then Materials.Unit5" +
                        "    else Materials.Unity" +
                        "  end as Unity ";
                // The factor is also returned as its own column, so the OK button can pass it to
                // addItem with the row.
                sql +=
                        ",Case InventoryStore.Unity" +
                                "    When 1 then Materials.Unit2Fact" +
                                "    When 2 then Materials.Unit3Fact" +
                                "    When 3 then Materials.Unit4Fact" +
                                "    When 4 then Materials.Unit5Fact" +
                                "    else 1" +
                                "  end as UnitFact";
                sql += " , InventoryStore.Unity as UnityID ";
                sql += " , InventoryStore.Size, InventoryStore.Color ";
                sql += " from InventoryStore ";
                sql += " inner join Materials on Materials.Guid = InventoryStore.MaterialGUID ";
                sql +=
                        " inner join Groups on Groups.Guid = Materials.GroupGUID ";

                // This always-true condition lets every optional filter below start with "and".
                sql += " where (1 = 1) ";

                if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (InventoryStore.MaterialGUID = " +
                            AppContext.sqlGuids(materialGuid, true) + ") ";
                }
                if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (InventoryStore.StoreGUID in (" +
                            AppContext.sqlGuids(storeGuid, true) + ")) ";
                }
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (InventoryStore.CostGUID in (" +
                            AppContext.sqlCostGuids(costGuid, true) + ")) ";
                }

                // Newest changes come first, so the row cap keeps the most recently modified
                // entries.
                sql += " order by InventoryStore.ModifiedDate DESC ";
                if (AppDatabase.getDB().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                    sql += " LIMIT " + Integer.toString(AppOptions.showMaxSearch * 5);
            }
            ArbDbCursor rs = null;
            try {
                rs = AppDatabase.getDB().rawQuery(sql);
                rowCount = rs.getCountRow();
                // The array is sized from the cursor count before the loop, and the loop fills one
                // slot for each cursor row.
                rows = new InventoryRow[rowCount];

                rs.moveToFirst();
                // Starting at -1 and incrementing first puts the first row at index 0 with display
                // number 1.
                int rowIndex = -1;
                while (!rs.isAfterLast()) {
                    rowIndex++;
                    {
                        rows[rowIndex] = new InventoryRow();
                        rows[rowIndex].number = rowIndex + 1;
                        rows[rowIndex].guid = rs.getGuid("MaterialGUID");

                        rows[rowIndex].code = rs.getStr("MaterialCode");
                        rows[rowIndex].name = rs.getStr("MaterialName");
                        rs.getGuid("GroupGUID");
                        rows[rowIndex].groupName = rs.getStr("GroupName");
                        rows[rowIndex].qty = rs.getDouble("Qty");
                        rows[rowIndex].unity = rs.getStr("Unity");
                        rows[rowIndex].unitFactor = rs.getDouble("UnitFact");
                        rows[rowIndex].unitId = rs.getInt("UnityID");
                        rows[rowIndex].size = rs.getStr("Size");
                        rows[rowIndex].color = rs.getStr("Color");
                    }
                    rs.moveToNext();
                }
                ArbGlobal.addMes("rowCount: " + Integer.toString(rowCount));
            } finally {
                // Closes the cursor even when reading a column throws.
                if (rs != null) rs.close();
            }

            // Registered only after loading finishes; an exception above jumps to the outer catch,
            // and the list then has no click handling.
            gridMaterials.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                                        long id) {
                    // A click on a different row only moves the highlight, and the repaint is
                    // posted through the activity's UI thread.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        try {
                            activity.runOnUiThread(new InventoryNotifyTask(InventoryAdapter.this));
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc218", e);
                        }
                    } else {
                        // A second click on the selected row opens the quantity editor
                        InventoryRow[] localRows = rows;
                        try {
                            // A dialog that is already showing is left as it is, so repeated
                            // clicks do not stack dialogs.
                            if (dialog == null || !dialog.isShowing()) {
                                dialog = new TitledDialog(activity,
                                        R.layout.edit_manual_inventory, R.string.manual_inventory);
                                dialog.alignForLocale();

                                materialEdit = dialog.findViewById(R.id.editMaterials);
                                materialEdit.setText(localRows[selectedPosition].name);
                                // The material name is for display only; the quantity is the only
                                // field the user edits.
                                materialEdit.setReadOnly();

                                qtyEdit = dialog.findViewById(R.id.editQty);
                                qtyEdit.setText(BillingUtils.trimTrailingZeros(localRows
                                        [selectedPosition].qty));

                                Button okButton = dialog.findViewById(R.id.buttonOK);
                                // The tags tell the shared listener class which button was
                                // pressed: 1 for OK, 0 for Cancel.
                                okButton.setTag(1);
                                okButton.setOnClickListener(new InventoryDialogClickListener());
                                Button cancelButton = dialog.findViewById(R.id.buttonCancel);
                                cancelButton.setTag(0);
                                cancelButton.setOnClickListener(new InventoryDialogClickListener());

                                // A touch outside does not close the dialog, so it ends only
                                // through OK or Cancel.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc708", e);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // The query text is logged with the error so a failing statement can be inspected.
            ArbGlobal.addError("Acc1167", e, sql);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A local copy of the array reference keeps the whole call on one array.
        InventoryRow[] localRows = rows;

        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            InventoryRowHolder holder;
            // New views are inflated and their text views styled once; recycled views bring their
            // holder back through the tag.
            if (convertView == null) {
                holder = new InventoryRowHolder();
                convertView = inflater.inflate(R.layout.box_manual_inventory,
                        null);

                holder.numberView = convertView.findViewById(R.id.textNumber);
                AppDatabase.styleTextView(holder.numberView);
                holder.nameView = convertView.findViewById(R.id.textName);
                AppDatabase.styleTextView(holder.nameView);
                holder.groupView = convertView.findViewById(R.id.textGroup);
                AppDatabase.styleTextView(holder.groupView);
                holder.qtyView = convertView.findViewById(R.id.textQty);
                AppDatabase.styleTextView(holder.qtyView);
                holder.unityView = convertView.findViewById(R.id.textUnity);
                AppDatabase.styleTextView(holder.unityView);
                holder.sizeView = convertView.findViewById(R.id.textSize);
                AppDatabase.styleTextView(holder.sizeView);
                holder.colorView = convertView.findViewById(R.id.textColor);
                AppDatabase.styleTextView(holder.colorView);

                LinearLayout nameLayout = convertView.findViewById(R.id.layoutName);
                LinearLayout priceLayout = convertView.findViewById(R.id.layoutPrice);
                LinearLayout qtyLayout = convertView.findViewById(R.id.layoutQty);
                holder.unityLayout = convertView.findViewById(R.id.layoutUnity);
                holder.sizeLayout = convertView.findViewById(R.id.layoutSize);
                holder.colorLayout = convertView.findViewById(R.id.layoutColor);
                // Column visibility is set only when a view is first inflated, and recycled views
                // keep it. The unit column is always hidden. Size shows only with isPartSizeProperties, and
                // colour only with isNumberedOrders.
                holder.unityLayout.setVisibility(View.GONE);
                if (!AppOptions.isPartSizeProperties)
                    holder.sizeLayout.setVisibility(View.GONE);
                if (!AppOptions.isNumberedOrders)
                    holder.colorLayout.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (InventoryRowHolder) convertView.getTag();
            }

            InventoryRow row = localRows[position];
            // A null entry is drawn as a blank white row with black text.
            if (row != null) {
                holder.numberView.setText(Integer.toString(row.number));

                // With isShowCode the code is prefixed, e.g. "A12- Sugar".
                if (!AppOptions.isShowCode)
                    holder.nameView.setText(localRows[position].name);
                else
                    holder.nameView.setText(localRows[position].code + "- " + localRows[position].name);
                holder.groupView.setText(localRows[position].groupName);
                holder.qtyView.setText(BillingUtils.formatPriceDecimals(localRows
                        [position].qty, false));
                holder.unityView.setText(localRows[position].unity);
                holder.sizeView.setText(localRows[position].size);
                holder.colorView.setText(localRows[position].color);
                // The text colour marks the count: zero is green, positive black, negative red.
                if (localRows[position].qty == 0)
                    holder.setTextColors(Color.rgb(0, 150, 64));
                else if (localRows[position].qty > 0)
                    holder.setTextColors(Color.rgb(0, 0, 0));
                else
                    holder.setTextColors(Color.rgb(255, 0, 0));

                // The selected row uses normalColor; otherwise odd positions get alternateColor
                // and even ones white, so positions 0, 1, 2 come out white, alternate, white.
                if (selectedPosition == position)
                    holder.setRowBackground(normalColor);
                else if (position % 2 != 0)
                    holder.setRowBackground(alternateColor);
                else
                    holder.setRowBackground(Color.rgb(255, 255, 255));

            } else {
                holder.numberView.setText("");
                holder.nameView.setText("");
                holder.groupView.setText("");
                holder.qtyView.setText("");
                holder.unityView.setText("");
                holder.sizeView.setText("");
                holder.colorView.setText("");
                holder.setTextColors(Color.rgb(0, 0, 0));
                holder.setRowBackground(Color.rgb(255, 255, 255));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc977", e);
        }
        // convertView is returned even after a logged exception.
        return convertView;
    }

    @Override
    public int getCount() {
        // The row count read from the query, not the array length.
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row, so callers index rows themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One query row: qty is already in the row's unit, and number is its 1-based display position.
     */
    public static final class InventoryRow {
        public int number = 0;
        public String name = "";
        public String code = "";
        public String guid = "";
        public String groupName = "";
        public int unitId = 0;
        public String unity = "";
        public double qty = 0;
        public double unitFactor = 0;
        public String size = "";
        public String color = "";
    }

    /**
     * Caches one row's views; the two setters give all seven text views the same colour, so a row
     * changes as a whole.
     */
    public final class InventoryRowHolder {
        public TextView numberView;
        public TextView nameView;
        public TextView groupView;
        public TextView qtyView;
        public TextView unityView;
        public TextView sizeView;
        public TextView colorView;
        public LinearLayout unityLayout;
        public LinearLayout sizeLayout;
        public LinearLayout colorLayout;

        public void setRowBackground(int color) {
            numberView.setBackgroundColor(color);
            nameView.setBackgroundColor(color);
            groupView.setBackgroundColor(color);
            qtyView.setBackgroundColor(color);
            unityView.setBackgroundColor(color);
            sizeView.setBackgroundColor(color);
            colorView.setBackgroundColor(color);
        }

        public void setTextColors(int color) {
            numberView.setTextColor(color);
            nameView.setTextColor(color);
            groupView.setTextColor(color);
            qtyView.setTextColor(color);
            unityView.setTextColor(color);
            sizeView.setTextColor(color);
            colorView.setTextColor(color);
        }
    }

    /**
     * Handles both dialog buttons: tag 1 sends the change to the activity, and either tag
     * dismisses the dialog.
     */
    public final class InventoryDialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                int state = (Integer) v.getTag();
                if (state == 1) {
                    // addItem gets the entered quantity minus the loaded one: loaded 10 and
                    // entered 7 gives -3, entered 12 gives +2.
                    double qty = qtyEdit.getDouble() - rows[selectedPosition].qty;
                    activity.addItem(activity.report.getReportGUID(), rows[selectedPosition].guid,
                            qty, rows[selectedPosition].unitId, rows[selectedPosition].unitFactor,
                            rows[selectedPosition].size, rows[selectedPosition].color);
                }
                dialog.dismiss();
            } catch (Exception e) {
                ArbGlobal.addError("Acc167", e);
            }
        }
    }
}
