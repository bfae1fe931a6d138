/*
 * Builds the rows of a journal-bond list for one account and handles how they are shown, selected,
 * marked and saved. The constructor queries posted, non-recycled bonds that touch the account. It
 * puts an opening-balance row first when the balance query returns a row, then one row for each
 * counter-account line of each bond, then the caller's new records, all as ProductRecord entries
 * in the base class's lines array. Tapping the remove icon toggles a row's item GUID in the labels
 * list, which getView paints red and saveBonds turns into bond deletions. saveBonds also writes a
 * balancing pair of items for each unmarked row flagged active or deleted.
 */
package app.main;

import acc.app.accapp.MovementFund;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ProductRecord;
import acc.db.arbdatabase.RecordData2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * Extends BaseBondAdapter, which supplies the lines, labels, selectedIndex, currentRow,
 * costVisible, dirty, listView, dbConnection, selectedRow and showDetails members used here.
 */
public final class EntryBondsAdapter extends BaseBondAdapter {

    /**
     * GUID of the account whose bonds are listed; saveBonds also uses it as the counter-account of
     * every pair it writes.
     */
    public String accountGuid;
    /**
     * Owning screen: it supplies the layout inflater, the deleteFinal flag and updateTotals, and
     * it is passed to saveEntryItems.
     */
    public MovementFund movementFund;
    /** Lines shown, and the colours of the selected and the other rows. */
    public int rowCount = 0;
    /**
     * Highlight colour of the current row, read from arb_db_select_row.
     */
    public int rowColor;
    /**
     * Holds the arb_db_back_grid colour, which getView uses as the background of unmarked,
     * non-current rows at odd positions.
     */
    public int lastItemIndex;

    /**
     * Per-bond summary from the first query: guid is the bond's GUID, itemNumber is the count of
     * its lines on accountGuid, and linkedCount is the count of its lines on other accounts.
     */
    public final class BondItem {
        public String guid  = "";
        public int itemNumber  = 0;
        public int linkedCount = 0;
    }

    /**
     * Exceptions while loading go to ArbGlobal.addError as Acc609 and leave rowCount at 0, so the
     * list shows nothing; the row click listener is installed either way.
     */
    public EntryBondsAdapter(MovementFund activity, ListView listViewDetails, ProductRecord[] productDetails, int productCount,
                             String acc, String from, boolean update, boolean showAll, boolean filterCost, boolean includeDetails) {

        ArbDbCursor rsTemp = null;
        ArbDbCursor rsDetails = null;

        try
        {
            // With update, clears both the current row and the marked list. selectedIndex is
            // reached through the class name, so it is static and shared by every adapter; without
            // update, earlier marks survive a rebuild.
            if (update) currentRow = BaseBondAdapter.selectedIndex = -1;
            costVisible = filterCost;
            dirty = includeDetails;
            accountGuid = acc;

            listView = listViewDetails;

            movementFund = activity;
            dbConnection = activity;

            lastItemIndex = dbConnection.getResources().getColor(R.color.arb_db_back_grid);
            rowColor = dbConnection.getResources().getColor(R.color.arb_db_select_row);

            // Fixed room of 5000 rows for the opening balance, the loaded counter-lines and the
            // appended records together.
            lines = new ProductRecord[5000];

            // Bond summaries, ended by a null entry that the row-building loop stops at.
            BondItem[] itemDetails = new BondItem[5000];

            // j is the index of the last filled row; -1 means none yet.
            int j = -1;
            try
            {
                //  قراءة تفاصيل قيود اليومية / العملاء و الموردين
                String stringTemp = " select EntryBonds.GUID, EntryBonds.Number, count(*) as Num from EntryBonds " +
                        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        " where AccountGUID = " + sqlLiteral(acc) + " " +
                        " and (EntryBonds.IsRecycleBin = 0) " +
                        " and (EntryBonds.IsPosted = 1)  ";

                // showAll lists bonds from the date onward; otherwise it lists only bonds dated
                // exactly on it.
                if (showAll)
                    stringTemp += " and EntryBonds.Date >= " + sqlLiteral(from);
                else
                    stringTemp += " and EntryBonds.Date = " + sqlLiteral(from);

                // Grouping makes Num the number of the bond's lines on this account, and bonds
                // come out ordered by bond number.
                stringTemp += " group by EntryBonds.GUID, EntryBonds.Number order by EntryBonds.Number ";
                rsTemp = AppDatabase.getDatabase().rawQuery(stringTemp);

                int n = 0;
                rsTemp.moveToFirst();
                while (rsTemp.isAfterLast() == false)
                {
                    itemDetails[n] = new BondItem();

                    itemDetails[n].guid = rsTemp.getGuid("GUID");
                    itemDetails[n].itemNumber = rsTemp.getInt("Num");

                    //  عدد عناصر القيد في الحسابات الأخرى
                    String sqlToken = " AccountGUID <> " + sqlLiteral(acc) + " and ParentGUID = " +
                            sqlLiteral(itemDetails[n].guid) + " ";
                    // Counts the same bond's lines on every other account, for the lock rule
                    // applied to each row below.
                    itemDetails[n].linkedCount = AppDatabase.getDatabase().getCount("EntryBondsItems", sqlToken);

                    n++;
                    rsTemp.moveToNext();
                }

                // Terminator for the loop that builds rows; with no bonds, slot 0 is null and that
                // loop does not run.
                itemDetails[n] = null;

            }
            catch (Throwable e)
            {
                throw e;
            }
            finally
            {
                if (rsTemp != null) rsTemp.close();
            }

            //  قراءة رصيد بداية المدة
            try
            {
                // Net debit minus credit of the account over posted bonds dated before the start
                // date.
                String stringTemp = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Amount from EntryBonds " +
                        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        " where AccountGUID = " + sqlLiteral(acc) + " " +
                        " and (EntryBonds.IsRecycleBin = 0) " +
                        " and (EntryBonds.IsPosted = 1) " +
                        " and EntryBonds.Date < " + sqlLiteral(from) + " ";
                rsTemp = AppDatabase.getDatabase().rawQuery(stringTemp);
                rsTemp.moveToFirst();
                // The break makes the body run at most once. When it runs, row 0 becomes the
                // opening balance and j becomes 0, so bond lines start at index 1.
                while (rsTemp.isAfterLast() == false)
                {
                    double dbAmount = rsTemp.getDouble("Amount");
                    double dbCredit = 0, dbDebit = 0;
                    // A negative sum goes to cost as a positive amount and a positive sum goes to
                    // price: -150 gives cost 150 and price 0, while 200 gives cost 0 and price
                    // 200.
                    if (dbAmount < 0)
                        dbCredit = dbAmount * -1;
                    else
                        dbDebit = dbAmount;

                    int r = 0;

                    lines[r] = new ProductRecord();
                    lines[r].typeCode = 1;
                    lines[r].groupName = "00000000-0000-0000-0000-000000000000";
                    lines[r].parentGuid = "00000000-0000-0000-0000-000000000000";
                    lines[r].barcode = "00000000-0000-0000-0000-000000000000";
                    lines[r].name = AppDatabase.getText(R.string.previous_balance);

                    lines[r].cost = dbCredit;
                    lines[r].price = dbDebit;
                    // With isVisible false, the row cannot be selected, gets no remove icon and is
                    // drawn in grey.
                    lines[r].isVisible = false;


                    j = 0;
                    break;
                }
            }
            catch (Throwable e)
            {
                throw e;
            }
            finally
            {
                if (rsTemp != null) rsTemp.close();
            }

            // For each bond, loads its lines on the other accounts as rows, so the bond's own line
            // on accountGuid is never a row.
            for(int i = 0; itemDetails[i] != null; i++)
            {
                //  حفظ الحقول في السجل الحالي
                String stringTemp = " select EntryBondsItems.GUID as GUID, Accounts.GUID as AccGUID, Accounts.Code, " +
                        "Accounts." + AppDatabase.getNameColumn() + " as Name, EntryBondsItems.Debit, EntryBondsItems.Credit, " +
                        "EntryBondsItems.Notes as Notes " +
                        " , EntryBondsItems.CostGUID , Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + AppDatabase.getNameColumn() + ", '') as CostName " +
                        " from EntryBondsItems " +
                        " inner join Accounts on Accounts.GUID = AccountGUID " +
                        " left join Cost on Cost.GUID = EntryBondsItems.CostGUID " +
                        " where AccountGUID <> " +
                        sqlLiteral(acc) + " and EntryBondsItems.ParentGUID = " +
                        sqlLiteral(itemDetails[i].guid) + " ";

                rsDetails = AppDatabase.getDatabase().rawQuery(stringTemp);

                try {
                    rsDetails.moveToFirst();
                    while (rsDetails.isAfterLast() == false)
                    {
                        j++;

                        lines[j] = new ProductRecord();
                        // typeCode is the row number shown in the first column, one more than the
                        // array index.
                        lines[j].typeCode = j + 1;
                        lines[j].groupName = itemDetails[i].guid ;  // EntryBondsItems.ParentGUID

                        lines[j].parentGuid = rsDetails.getGuid("GUID");        //  EntryBondsItems.GUID
                        lines[j].barcode = rsDetails.getGuid("AccGUID");        //  Accounts.GUID
                        lines[j].code = rsDetails.getStr("Code");
                        lines[j].name = rsDetails.getStr("Name");

                        lines[j].cost = rsDetails.getDouble("Debit");
                        lines[j].price = rsDetails.getDouble("Credit");

                        lines[j].note2 = rsDetails.getStr("Notes");

                        rsDetails.getStr("CostCode");
                        lines[j].storeGuid = rsDetails.getGuid("CostGUID");
                        lines[j].note1 = rsDetails.getStr("CostName");


                        // Rows of a bond referenced by a bill's EntryGUID or a PosBonds ExportGUID
                        // are locked.
                        if (AppDatabase.getDatabase().getCount("Bills", "EntryGUID = " + sqlLiteral(lines[j].groupName)) > 0)
                        {
                            lines[j].isVisible = false;
                        }

                        else if (AppDatabase.getDatabase().getCount("PosBonds", "ExportGUID = " + sqlLiteral(lines[j].groupName)) > 0)
                        {
                            lines[j].isVisible = false;
                        }

                        else if (itemDetails[i].itemNumber != 1 || itemDetails[i].itemNumber != itemDetails[i].linkedCount)
                        {

                            // The else-if above is false only when itemNumber and linkedCount are
                            // both 1, so only such two-line bonds stay editable. For example,
                            // itemNumber 1 with linkedCount 2 renames the row to the mentioned
                            // text and locks it.
                            lines[j].name = AppDatabase.getText(R.string.mentioned);
                            lines[j].isVisible = false;
                        }

                        rsDetails.moveToNext();
                    }
                }
                catch (Throwable e)
                {
                    throw e;
                }
                finally
                {
                    if (rsDetails != null) rsDetails.close();
                }
            }

            // Appends the caller's records after the loaded rows. The same objects are stored, so
            // their typeCode and isActive also change in the caller's array, and isActive makes
            // saveBonds write a new bond for each.
            for (int i = 0; i < productCount; i++)
            {
                j++;
                lines[j] = productDetails[i];
                lines[j].typeCode = j + 1;
                lines[j].isActive = true;
            }

            // For example, an opening row plus 3 lines plus 2 records leaves j at 5 and rowCount
            // at 6.
            rowCount = j + 1;

        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc609", e);
        }



        listViewDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> ParentView, View ChildView, int Position, long id) {

                // A tap on a different row selects it only if the row is visible; a tap on the
                // current row opens its details through showDetails.
                if (currentRow != Position) {
                    if(lines[Position].isVisible) {
                        currentRow = Position;
                        notifyDataSetChanged();
                    }
                }
                else showDetails();
            }
        });
    }

    @Override
    public void recalcAmounts() {
        // Totals are kept by the owning screen, so it is asked to recompute them.
        movementFund.updateTotals();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns without writing when the cash drawer flag is set. A row whose item GUID is marked
     * deletes its whole bond, through deleteEntryBond when movementFund.deleteFinal is set and
     * through deleteEntryBondRecord otherwise. An unmarked row flagged active or deleted writes a
     * balancing pair of items instead.
     */
    public void saveBonds(String notes, String number) throws Exception
    {
        if (AppOptions.isCashDrawerOpen)
            return;

        String cashGuid = AppDatabase.posRecord.guid;

        String bondGuid ;
        for (int i = 0; i < rowCount; i++)
        {
            int key = findSelectedIndex(lines[i].parentGuid);
            if (key != -1)
            {
                bondGuid = lines[i].groupName;
                if(movementFund.deleteFinal) BillingUtils.deleteEntryBond(bondGuid);
                else BillingUtils.deleteEntryBondRecord(bondGuid);
            }
            else if (lines[i].isActive || lines[i].isDeleted)
            {
                // Deleted rows reuse their existing bond GUID. Active rows first get a fresh bond
                // header, created with the point-of-sale record's GUID and
                // AppDatabase.currencyGuid.
                bondGuid = lines[i].groupName;
                if (lines[i].isActive)
                {
                    bondGuid = ArbSQLGlobal.newGuid();
                    BillingUtils.saveEntryBond(1, bondGuid, notes, number, "", cashGuid, 1.0, 0, true,
                            AppDatabase.currencyGuid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000");
                }

                String customerGuid ;
                String supplierGuid ;

                customerGuid = accountGuid;
                // The second item takes this cost centre unless includeDetails was passed to the
                // constructor, in which case it takes the row's own cost centre.
                supplierGuid = AccountQueries.getForcedCostGuid(accountGuid);

                ArrayList<RecordData2> items = new ArrayList<>();
                {
                    // First item: the row's account against accountGuid, with the row's debit in
                    // quantity and its credit in price.
                    RecordData2 item = new RecordData2();
                    item.guid = ArbSQLGlobal.newGuid();
                    item.parentGuid = lines[i].barcode;
                    item.unitGuid = customerGuid;
                    item.quantity = lines[i].cost;
                    item.price = lines[i].price;
                    item.storeGuid = cashGuid;
                    item.rate = 1.0;
                    item.notes = notes;
                    item.reference = number;
                    item.name = lines[i].note2;

                    item.accountGuid = lines[i].storeGuid;
                    items.add(item);
                }

                {
                    // The second item mirrors the first with accounts and amounts swapped, so a
                    // row with debit 100 and credit 0 yields 100/0 and then 0/100, and the pair
                    // balances.
                    RecordData2 item = new RecordData2();
                    item.guid = ArbSQLGlobal.newGuid();
                    item.parentGuid = customerGuid;
                    item.unitGuid = lines[i].barcode;
                    item.quantity = lines[i].price;
                    item.price = lines[i].cost;
                    item.storeGuid = cashGuid;
                    item.rate = 1.0;
                    item.notes = notes;
                    item.reference = number;
                    item.name = lines[i].note2;

                    if (dirty) item.accountGuid = lines[i].storeGuid;
                    else item.accountGuid = supplierGuid;

                    items.add(item);
                }

                // Writes both items under bondGuid for the owning screen.
                BillingUtils.saveEntryItems(movementFund, bondGuid, items, false, true, 1);
            }
        }
    }

    /**
     * Quotes a value as a SQL string literal by doubling its single quotes, so it's becomes
     * 'it''s'; a null becomes the text null inside quotes through String.valueOf.
     */
    private static String sqlLiteral(String value)
    {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /** Sum of the lines' debits (cost holds the debit of a line). */
    public double getTotalDebit() {
        double total = 0;
        for (int i = 0; i < rowCount; i++) if (lines[i] != null) total += lines[i].cost;
        return total;
    }

    /** Sum of the lines' credits (price holds the credit of a line). */
    public double getTotalCredit() {
        double total = 0;
        for (int i = 0; i < rowCount; i++) if (lines[i] != null) total += lines[i].price;
        return total;
    }

    /**
     * Scans labels from slot 0 up to and including selectedIndex and returns the matching slot, or
     * -1. A selectedIndex of -1 means nothing is marked, so the loop does not run.
     */
    public final int findSelectedIndex(String select)
    {
        for (int i = 0; i <= selectedIndex; i++)
        {
            if (labels[i].equals(select))
                return i;
        }

        return -1;
    }

    public int getCount() {
        return rowCount;
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed, not the row record.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row view through its ViewHolder tag and inflates and wires a new one only
     * when none is given.
     */
    public View getView(int position, View convertView,ViewGroup parent)
    {
        String value = "";
        ViewHolder holder;
        View rowView;
        LayoutInflater inflater = movementFund.getLayoutInflater();
        if (convertView == null)
        {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.box_details_entry_bonds, null);

            TextView label = (TextView)rowView.findViewById(R.id.textNumber);
            AppDatabase.styleView(label);
            holder.numberView = label;

            label = (TextView)rowView.findViewById(R.id.textAccount);
            AppDatabase.styleView(label);
            holder.accountView = label;

            label = (TextView)rowView.findViewById(R.id.textDebit);
            AppDatabase.styleView(label);
            holder.debitView = label;

            label = (TextView)rowView.findViewById(R.id.textCredit);
            AppDatabase.styleView(label);
            holder.creditView = label;

            label = (TextView)rowView.findViewById(R.id.textCost);
            AppDatabase.styleView(label);
            holder.costView = label;

            label = (TextView)rowView.findViewById(R.id.textNotes);
            AppDatabase.styleView(label);
            holder.notesView = label;

            holder.removeImage = (ImageView)rowView.findViewById(R.id.imageRemove);
            holder.removeLayout = (LinearLayout)rowView.findViewById(R.id.linearRemove);

            holder.removeImage.setVisibility(View.VISIBLE);

            View layoutCost = rowView.findViewById(R.id.linearCost);
            // Columns hidden here stay hidden whenever the view is reused, because only newly
            // inflated rows pass through this branch.
            if(costVisible == false) layoutCost.setVisibility(View.GONE);

            QueryHelper.setViewsVisibility(rowView, R.id.linearCurrency, View.GONE,
                    R.id.layoutVatValue, View.GONE);

            View layout = rowView.findViewById(R.id.layoutVatRate);
            layout.setVisibility(View.GONE);
            rowView.setTag(holder);
        }
        else
        {
            rowView = convertView;
            holder = (ViewHolder)rowView.getTag();
        }

        // 5. set item into TextView
        if(lines[position] != null)
        {
            holder.numberView.setText(Integer.toString(lines[position].typeCode));
            holder.accountView.setText(lines[position].displayName());
            holder.debitView.setText(BillingUtils.formatAmount(lines[position].cost, false));
            holder.creditView.setText(BillingUtils.formatAmount(lines[position].price, false));
            holder.costView.setText(lines[position].note1);
            holder.notesView.setText(lines[position].note2);

            // Only visible rows get remove listeners, and each handler reads the row position back
            // from the view tag.
            if(lines[position].isVisible)
            {
                holder.removeLayout.setTag(position);
                holder.removeLayout.setOnClickListener(new RemoveClickListener());

                holder.removeImage.setTag(position);
                holder.removeImage.setOnClickListener(new RemoveClickListener());
                holder.removeImage.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.removeImage.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.numberView.setText(value);
            holder.accountView.setText(value);
            holder.debitView.setText(value);
            holder.creditView.setText(value);
            holder.costView.setText(value);
            holder.notesView.setText(value);

            holder.removeLayout.setTag(position);
            holder.removeLayout.setOnClickListener(new RemoveClickListener());

            holder.removeImage.setTag(position);
            holder.removeImage.setOnClickListener(new RemoveClickListener());
        }

        // A marked row stays red. Otherwise the current row uses rowColor, and the other rows
        // alternate between selectedRow at even positions and the grid colour at odd ones. The
        // local rowColor hides the field, hence this.rowColor.
        int rowColor = Color.RED;
        int key = findSelectedIndex(lines[position].parentGuid);
        if (key == -1)
        {
            if (currentRow != position){
                if(position % 2 == 0) rowColor = selectedRow;
                else rowColor = lastItemIndex;
            }
            else rowColor = this.rowColor;
        }

        holder.setRowBackground(rowColor);
        int textColor = Color.BLACK;
        // Locked rows get grey text so they read as not editable.
        if(lines[position].isVisible == false)
            textColor = 0xFF736C68;

        holder.setRowTextColor(textColor);

        return rowView;
    }

    /**
     * Caches a row's views so that getView reaches them through the tag without searching the
     * layout again.
     */
    public final class ViewHolder
    {
        public LinearLayout removeLayout ;

        public TextView numberView ;
        public TextView accountView ;
        public TextView debitView ;
        public TextView creditView ;
        public TextView costView ;
        public TextView notesView ;

        public ImageView removeImage ;


        public final void setRowBackground(int color)
        {
            // The background covers the remove area and all six text cells, while setRowTextColor
            // changes only the text cells.
            removeLayout.setBackgroundColor(color);

            numberView.setBackgroundColor(color);
            accountView.setBackgroundColor(color);
            debitView.setBackgroundColor(color);
            creditView.setBackgroundColor(color);
            costView.setBackgroundColor(color);
            notesView.setBackgroundColor(color);
        }

        public final void setRowTextColor(int color)
        {
            numberView.setTextColor(color);
            accountView.setTextColor(color);
            debitView.setTextColor(color);
            creditView.setTextColor(color);
            costView.setTextColor(color);
            notesView.setTextColor(color);
        }
    }

    /**
     * Toggles whether a row's item GUID is marked for deletion, then redraws so that getView
     * paints the row red or back to normal.
     */
    public final class RemoveClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            int position = (int)view.getTag();
            if (position >= 0)
            {
                // Rows with an empty item GUID cannot be marked.
                if(lines[position] != null && lines[position].parentGuid.equals("") == false)
                {
                    try
                    {
                        String key = lines[position].parentGuid;
                        // Example: with labels A, B, C and selectedIndex 2, unmarking A puts C
                        // into slot 0 and drops selectedIndex to 1, which leaves C, B.
                        int index = findSelectedIndex(key);

                        // Unmarking moves the last used slot into the freed one and shrinks the
                        // list by one.
                        if (index != -1) { labels[index] = labels[selectedIndex]; selectedIndex -= 1; }
                        else
                        {
                            // Marking appends the GUID in the next free slot.
                            selectedIndex += 1;
                            labels[selectedIndex] = key;
                        }

                        notifyDataSetChanged();
                    }
                    catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc008", ex);
                    }
                }
            }
        }
    }
}
