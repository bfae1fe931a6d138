/*
 * Builds a grid-style list of open point-of-sale orders that still have unprinted items, each list
 * row holding up to five order cells. The constructor runs one query, fills rows with one
 * DbSettings per order and pads the array with nulls to a whole number of grid rows, so getCount
 * reports grid rows, not orders. getView inflates a box layout per recycled view, creates a
 * RowHolder per visible column, and bindRow fills each cell from rows[position * columns + k]. The
 * click listeners change selectedPosition and call notifyDataSetChanged, so the highlight is
 * redrawn through bindRow. The static maxNumberDay carries the highest daily number from one
 * adapter instance to the next, which is how new orders are marked.
 */
package app.main;

import acc.app.accapp.PosOrder;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.DbSettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PosOrderAdapter extends BaseAdapter {

    /**
     * Set when at least one loaded order has a NumberDay above the previous load's maximum; this
     * class only writes it.
     */
    public boolean hasOverdue;
    public final PosOrder activity;
    /**
     * Orders in query order, then null padding cells. Fields are reused: userGuid holds the date
     * text, code the time, name the table and latinName the notes.
     */
    public DbSettings[] rows;
    /**
     * Number of grid rows returned by getCount, not the number of orders; 0 after a failed query.
     */
    public int count;
    public int columns;
    /**
     * Static, so it lasts between adapter instances: the highest NumberDay of the last completed
     * load, 0 before any load. An empty result sets it back to 0, so the next load marks no order
     * as new.
     */
    public static int maxNumberDay;
    /**
     * Static GUID of the order whose details were last opened through DetailsClickListener.
     */
    public static String selectedGuid;
    /**
     * Index into rows of the highlighted cell, -1 when none.
     */
    public int selectedPosition;
    public int highlightColor;
    public final int emptyColor;
    /**
     * rowLayoutId is one order cell; boxLayoutId is the grid row that holds up to five cells.
     */
    public final int rowLayoutId;
    public final int boxLayoutId;

    static {
        maxNumberDay = 0;
        selectedGuid = "00000000-0000-0000-0000-000000000000";
    }

    public PosOrderAdapter(PosOrder posOrder) {

        emptyColor = -1118482;
        // Index of the last filled slot in rows; starting at -1 puts the first order at 0 and
        // leaves it at order count minus one.
        int i = -1;
        selectedPosition = -1;
        count = 0;
        columns = 3;
        highlightColor = 0;
        rowLayoutId = R.layout.row_order;
        boxLayoutId = R.layout.arb_box_db;
        hasOverdue = false;


        // The settings value replaces the default of 3 set above.
        columns = SettingsActivity.screenCountOrder;

        // الحد الأدنى: عمود واحد إذا كانت القيمة غير صحيحة
        if (columns <= 0) {

            columns = 1;
        }

        selectedPosition = -1;
        activity = posOrder;


        int column = columns;

        try {

            // The inner join to PosItems repeats an order once per item, which the group by below
            // folds back to one row; Tables is left-joined so orders without a table still appear,
            // with TableName ''.
            String sql = " select Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Tables." + AppDatabase.getNameField() + ", '') as TableName, Pos.Notes from Pos ";
            String sql2 = sql + " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
            String sql3 = sql2 + " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";

            String sql4 = sql3 + " left join Tables on Tables.GUID = TableGUID ";
            String sql5 = sql4 + " where (PosItems.Printer = 0) and (Pos.IsExport = 0) and (Pos.IsRecycleBin = 0) ";

            // تضمين الفواتير ذات الحالة 2 (StateBill = 2) إذا تم تفعيل الخيار
            if (SettingsActivity.showClosePos) {

                // The opening parenthesis added in either branch is closed by the next statement.
                sql5 += " and (Pos.StateBill = " + Integer.toString(0) + " or Pos.StateBill = " + Integer.toString(2);

            } else {

                sql5 += " and (Pos.StateBill = " + Integer.toString(0);
            }

            sql5 += ")";

            if (!SettingsActivity.partDefault.equals("00000000-0000-0000-0000-000000000000")) {

                // When partDefault holds a GUID other than the one compared, only orders with an
                // item whose material's PartGUID is in the list AppContext.getGuidList builds from
                // it are kept.
                sql5 += " and (Materials.PartGUID in (" + AppContext.getGuidList(SettingsActivity.partDefault, true) + ")) ";
            }

            String sql6 = sql5 + " group by Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Tables." + AppDatabase.getNameField() + ", Pos.Notes ";
            // Oldest order first; orders with the same DateTime are ordered by NumberDay.
            String sql7 = sql6 + " order by Pos.DateTime, Pos.NumberDay  ";

            highlightColor = AppDatabase.getSelectColor();

            ArbDbCursor cursor = null;
            try {
                cursor = AppDatabase.getDatabase().rawQuery(sql7);
                // The array holds the order count plus one extra slot per column, more than the
                // padding can ever need (at most columns - 1 cells). Example: 7 orders and 3
                // columns give length 10.
                count = cursor.getCountRow() + column;
                rows = new DbSettings[count];

                cursor.moveToFirst();

                int maxNum = 0;
                while (!cursor.isAfterLast()) {

                    // i is advanced before the write so it always names the last filled slot.
                    int rowIdx = i + 1;
                    i = rowIdx;
                    rows[rowIdx] = new DbSettings(1);

                    rows[i].guid = cursor.getGuid("GUID");
                    rows[i].number = cursor.getInt("NumberDay");
                    // Date and time are stored as display strings.
                    rows[i].userGuid = BillingUtils.truncateDate(cursor.getDate("Date"));
                    rows[i].code = BillingUtils.extractTime(cursor.getDateTime("DateTime"));
                    rows[i].name = cursor.getStr("TableName");
                    rows[i].latinName = cursor.getStr("Notes");

                    if (rows[i].number > maxNum) {

                        maxNum = rows[i].number;
                    }

                    // An order is new when its NumberDay exceeds the previous load's maximum; on
                    // the first load maxNumberDay is 0 and nothing is marked. Example: previous
                    // max 41 and this load 40, 42, 43 marks 42 and 43.
                    if (rows[i].number > maxNumberDay && maxNumberDay != 0) {

                        rows[i].isDefault = true;
                        hasOverdue = true;
                    }

                    cursor.moveToNext();
                }

                // Updated only after the loop, so every row is compared with the previous load's
                // max rather than the running max.
                maxNumberDay = maxNum;

            } finally {

                // The cursor is closed even when reading a row fails.
                if (cursor != null) {

                    cursor.close();
                }
            }

        } catch (Exception ex) {

            ArbGlobal.addError("Acc496", ex);
            // A failed query leaves count at 0, so the list shows nothing, and skips padding; rows
            // may be null or partly filled.
            count = 0;
            return;
        }

        try {

            // تحويل العدد إلى عدد صفوف القائمة (قسمة صحيحة مع تقريب لأعلى)
            int countTmp = (i + 1) / column;
            // Example: 7 orders in 3 columns give 7 / 3 = 2, and 2 * 3 = 6 < 7, so count becomes
            // 3.
            count = countTmp;

            if (countTmp * column < i + 1) {

                count = count + 1;
            }

            // ملء الصفوف الفارغة (null) لتكملة المجموعة الأخيرة
            int remaining = (count * column) - (i + 1);

            // Continuing the example, remaining = 3 * 3 - 7 = 2, so rows[7] and rows[8] become
            // null and bindRow draws them as empty cells. With no orders i is -1, count is 0 and
            // nothing is padded.
            for (int j = 0; j < remaining; j++) {

                rows[i + 1] = null;
                i = i + 1;
            }

        } catch (Exception ex2) {

            ArbGlobal.addError("DB027", ex2);
        }
    }

    /**
     * Inflates one order cell and collects its views; column and innerLayout stay null here and
     * must be set by getView before bindRow uses them.
     */
    public RowHolder createHolder() {

        RowHolder holder = new RowHolder();

        try {

            View layoutView = activity.getLayoutInflater().inflate(rowLayoutId, null);

            holder.root = (LinearLayout) layoutView.findViewById(R.id.linearLayout);
            holder.numberDayText = (TextView) layoutView.findViewById(R.id.textNumberDay);
            holder.dateText = (TextView) layoutView.findViewById(R.id.textDate);
            holder.timeText = (TextView) layoutView.findViewById(R.id.textTime);
            holder.tableText = (TextView) layoutView.findViewById(R.id.textTable);
            holder.notesText = (TextView) layoutView.findViewById(R.id.textNotes);
            holder.detailsButton = (Button) layoutView.findViewById(R.id.butDetails);

            // تطبيق النمط على عناصر الواجهة
            AppDatabase.applyStyle(holder.numberDayText);
            AppDatabase.applyStyle(holder.dateText);
            AppDatabase.applyStyle(holder.timeText);
            AppDatabase.applyStyle(holder.tableText);
            AppDatabase.applyStyle(holder.notesText);
            AppDatabase.applyStyle(holder.detailsButton);

            // 8 is View.GONE, so the date view takes no space although bindRow still sets its
            // text.
            holder.dateText.setVisibility(8);

        } catch (Exception ex) {

            ArbGlobal.addError("Acc074", ex);
        }

        return holder;
    }

    /**
     * position is the index into rows, not the grid row. Checks run in a fixed order that decides
     * the colours: padding cell, then selected cell, then new order, then AppOptions.styleIndex.
     */
    public void bindRow(RowHolder holder, DbSettings row, int position) {

        try {

            if (row == null) {

                holder.numberDayText.setText("");
                holder.dateText.setText("");
                holder.timeText.setText("");
                holder.tableText.setText("");
                holder.notesText.setText("");
                holder.detailsButton.setText("");

                // تلوين الخلايا الفارغة بلون الخلفية الفارغة
                holder.numberDayText.setBackgroundColor(emptyColor);
                holder.dateText.setBackgroundColor(emptyColor);
                holder.timeText.setBackgroundColor(emptyColor);
                holder.tableText.setBackgroundColor(emptyColor);
                holder.notesText.setBackgroundColor(emptyColor);
                holder.detailsButton.setBackgroundColor(emptyColor);

                // Tag -1 makes RowClickListener ignore clicks on padding cells.
                holder.root.setTag(-1);
                holder.root.setOnClickListener(new RowClickListener());
                holder.root.setBackgroundColor(emptyColor);

                holder.column.setBackgroundColor(emptyColor);
                holder.innerLayout.setBackgroundColor(emptyColor);
                return;
            }

            holder.numberDayText.setText(AppDatabase.getString(R.string.no_daily) + ": " + Integer.toString(row.number));
            holder.dateText.setText(row.userGuid);
            holder.timeText.setText(row.code);
            holder.tableText.setText(row.name);
            holder.notesText.setText(row.latinName);
            holder.detailsButton.setText(AppDatabase.getString(R.string.details));

            // The tag carries the rows index to DetailsClickListener.
            holder.detailsButton.setTag(position);
            holder.detailsButton.setOnClickListener(new DetailsClickListener());

            holder.root.setTag(position);
            holder.root.setOnClickListener(new RowClickListener());
            holder.root.setBackgroundResource(R.drawable.arb_db_but_more);

            // تمييز الصف المحدد باللون المخزن (highlightColor)
            if (selectedPosition == position) {

                // The selected cell returns here, before the new-order and style checks, so its
                // details button background is left as it was.
                holder.root.setBackgroundColor(highlightColor);
                holder.innerLayout.setBackgroundColor(highlightColor);
                holder.numberDayText.setBackgroundColor(highlightColor);
                holder.dateText.setBackgroundColor(highlightColor);
                holder.timeText.setBackgroundColor(highlightColor);
                holder.tableText.setBackgroundColor(highlightColor);
                holder.notesText.setBackgroundColor(highlightColor);
                return;
            }

            holder.root.setBackgroundColor(-1);
            holder.innerLayout.setBackgroundColor(-1);
            holder.numberDayText.setBackgroundColor(-1);
            holder.dateText.setBackgroundColor(-1);
            holder.timeText.setBackgroundColor(-1);
            holder.tableText.setBackgroundColor(-1);
            holder.notesText.setBackgroundColor(-1);

            // الطلبات الجديدة منذ آخر تحميل تظهر بلون وردي
            if (row.isDefault) {

                holder.detailsButton.setBackgroundResource(R.drawable.arb_db_button_pink);
                return;
            }

            // styleIndex 1 to 4 pick blue, pink, green or violet; any other value uses the
            // library's default button drawable.
            int displayIndex = AppOptions.styleIndex;

            if (displayIndex == 1) {

                holder.detailsButton.setBackgroundResource(R.drawable.arb_db_button_blue);
                return;
            }
            if (displayIndex == 2) {

                holder.detailsButton.setBackgroundResource(R.drawable.arb_db_button_pink);
                return;
            }
            if (displayIndex == 3) {

                holder.detailsButton.setBackgroundResource(R.drawable.arb_db_button_green);
                return;
            }
            if (displayIndex == 4) {

                holder.detailsButton.setBackgroundResource(R.drawable.arb_db_button_violet);
                return;
            }

            holder.detailsButton.setBackgroundResource(arb.mhm.arbstandard.R.drawable.arb_db_button);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc074", ex);
        }
    }

    @Override
    public int getCount() {

        // Grid rows, each covering columns orders.
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DbSettings; callers that need the order must read
        // rows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        GroupHolder holder;
        View view2;

        // The box is built only when the ListView has no view to recycle; afterwards the
        // GroupHolder stored as its tag is reused, which relies on columns staying as the
        // constructor set it.
        if (convertView == null) {

            holder = new GroupHolder();
            view2 = inflater.inflate(boxLayoutId, null);

            holder.col1 = createHolder();
            holder.col1.column = (LinearLayout) view2.findViewById(R.id.linearLayout1);
            holder.col1.innerLayout = (LinearLayout) view2.findViewById(R.id.linearLayoutIn1);
            holder.col1.innerLayout.addView(holder.col1.root);

            // Cells 2 to 5 are created and made visible (0 is View.VISIBLE) only as far as columns
            // reaches, so at most five cells are built.
            if (columns >= 2) {

                holder.col2 = createHolder();
                holder.col2.column = (LinearLayout) view2.findViewById(R.id.linearLayout2);
                holder.col2.innerLayout = (LinearLayout) view2.findViewById(R.id.linearLayoutIn2);
                holder.col2.innerLayout.addView(holder.col2.root);

                view2.findViewById(R.id.linearLayout2).setVisibility(0);
            }
            if (columns >= 3) {

                holder.col3 = createHolder();
                holder.col3.column = (LinearLayout) view2.findViewById(R.id.linearLayout3);
                holder.col3.innerLayout = (LinearLayout) view2.findViewById(R.id.linearLayoutIn3);
                holder.col3.innerLayout.addView(holder.col3.root);

                view2.findViewById(R.id.linearLayout3).setVisibility(0);
            }
            if (columns >= 4) {

                holder.col4 = createHolder();
                holder.col4.column = (LinearLayout) view2.findViewById(R.id.linearLayout4);
                holder.col4.innerLayout = (LinearLayout) view2.findViewById(R.id.linearLayoutIn4);
                holder.col4.innerLayout.addView(holder.col4.root);

                view2.findViewById(R.id.linearLayout4).setVisibility(0);
            }
            if (columns >= 5) {

                holder.col5 = createHolder();
                holder.col5.column = (LinearLayout) view2.findViewById(R.id.linearLayout5);
                holder.col5.innerLayout = (LinearLayout) view2.findViewById(R.id.linearLayoutIn5);
                holder.col5.innerLayout.addView(holder.col5.root);

                view2.findViewById(R.id.linearLayout5).setVisibility(0);
            }
            view2.setTag(holder);

        } else {

            view2 = convertView;
            holder = (GroupHolder) view2.getTag();
        }

        // حساب فهرس أول عنصر في هذا الصف بالنسبة لعدد الأعمدة
        int firstIndex = position * columns;

        // Example: with 3 columns, grid row 2 binds rows[6], rows[7] and rows[8]; the
        // constructor's null padding keeps these indexes inside rows.
        bindRow(holder.col1, rows[firstIndex], firstIndex);

        int secondIndex = firstIndex + 1;
        if (columns >= 2) {

            bindRow(holder.col2, rows[secondIndex], secondIndex);
        }

        int thirdIndex = secondIndex + 1;
        if (columns >= 3) {

            bindRow(holder.col3, rows[thirdIndex], thirdIndex);
        }

        int fourthIndex = thirdIndex + 1;
        if (columns >= 4) {

            bindRow(holder.col4, rows[fourthIndex], fourthIndex);
        }

        int fifthIndex = fourthIndex + 1;
        if (columns >= 5) {

            bindRow(holder.col5, rows[fifthIndex], fifthIndex);
        }
        return view2;
    }

    /**
     * Cells of one grid row; entries beyond columns stay null.
     */
    public final class GroupHolder {

        public RowHolder col1;
        public RowHolder col2;
        public RowHolder col3;
        public RowHolder col4;
        public RowHolder col5;
    }

    /**
     * Views of one order cell: root is the inflated cell, innerLayout its container inside the box
     * and column the outer column layout.
     */
    public final class RowHolder {

        public LinearLayout column;
        public LinearLayout innerLayout;
        public LinearLayout root;
        public TextView numberDayText;
        public TextView dateText;
        public TextView timeText;
        public TextView tableText;
        public TextView notesText;
        public Button detailsButton;
    }

    public final class RowClickListener implements View.OnClickListener {

        public RowClickListener() {
        }

        @Override
        public void onClick(View v) {

            try {
                // The tag is the rows index set by bindRow, or -1 for a padding cell.
                int position = (Integer) v.getTag();

                // التحقق من أن الموقع يقع ضمن حدود الصفوف الصحيحة
                if (position >= 0 && position < rows.length) {

                    // Redrawing runs bindRow again for the visible cells, which moves the
                    // highlight.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }

            } catch (Exception ex) {
                ArbGlobal.addError("Acc094", ex);
            }
        }
    }

    public final class DetailsClickListener implements View.OnClickListener {

        public DetailsClickListener() {
        }

        @Override
        public void onClick(View v) {

            try {
                int position = (Integer) v.getTag();

                // تسجيل معرّف الفاتورة وتفعيل عرض تفاصيلها
                selectedGuid = rows[position].guid;

                // Opening details also selects the cell, so it is highlighted after the redraw.
                activity.showDetails(selectedGuid);
                selectedPosition = position;
                notifyDataSetChanged();

            } catch (Exception ex) {
                ArbGlobal.addError("Acc094", ex);
            }
        }
    }
}
