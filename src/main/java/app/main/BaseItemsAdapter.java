/*
 * Keeps a bill's rows in a growable array with an explicit count, so every loop stops at count
 * rather than at the array length. removeItem and addItem keep the array, the removed-guid list
 * and the selection in step, then notify the list. The discount and extra helpers read or rewrite
 * those same rows and redraw through onDataChanged, which subclasses may extend.
 */
package app.main;

import android.widget.BaseAdapter;
import android.widget.ListView;

import acc.db.arbdatabase.FixedAmount;
import acc.db.arbdatabase.StateFlags;

import java.util.ArrayList;

/**
 * The lines of a bill being edited: the rows, the rows removed since loading (skipped when the
 * bill is saved) and the selection, with the table discount and extra applied to every row.
 */
public abstract class BaseItemsAdapter extends BaseAdapter {
    /**
     * Capacity can exceed count. Only the first count slots are rows, and the slots after them are
     * null.
     */
    public StateFlags[] items = new StateFlags[0];
    public int count = 0;
    public final ArrayList<String> deletedGuids = new ArrayList<>();
    /**
     * -1 means no row is selected. removeItem shifts the value so it follows the rows it moved.
     */
    public int selectedIndex = -1;
    public int editIndex = -1;
    public ListView listView;
    /** The bill is saved with all its rows new (no old rows to replace). */
    public boolean isNewInvoice = true;

    /** Position of guid among the removed rows, or -1. */
    public final int indexOfDeleted(String guid) {
        return deletedGuids.indexOf(guid);
    }

    /** Removes the row at index; a row loaded from the bill is remembered as deleted. */
    public void removeItem(int index) {
        // Negative or too-large indexes, including any index on an empty list, leave everything
        // unchanged.
        if (index < 0 || index >= count) return;
        // Every removed row's guid is recorded here, whatever the row's origin.
        deletedGuids.add(items[index].guid);
        // Later rows shift down one place. For example, removing index 1 of [A,B,C] leaves [A,C]
        // with count 2.
        for (int i = index; i < count - 1; i++) items[i] = items[i + 1];
        count--;
        items[count] = null;
        // A selection after the removed row moves up with it. A selection on the removed row stays
        // at that index, now the next row. If the removed row was last, the selection falls to the
        // new last row, or to -1 once the list is empty.
        if (selectedIndex > index) selectedIndex--;
        if (selectedIndex >= count) selectedIndex = count - 1;
        notifyDataSetChanged();
    }

    /** Adds a row at the end. */
    public void addItem(StateFlags item) {
        // Capacity doubles, with a minimum of 16: the first add grows 0 to 16, and the seventeenth
        // grows it to 32.
        if (count >= items.length) {
            StateFlags[] grown = new StateFlags[Math.max(16, items.length * 2)];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = item;
        notifyDataSetChanged();
    }

    /** Gross amount of a row: quantity times price. */
    public static double gross(StateFlags item) {
        return item.qty * item.price;
    }

    /**
     * The table discount every row shares: a percent when all priced rows have the same
     * discPercent, an amount when all have the same discount, otherwise not set.
     */
    public final FixedAmount getFixedDiscount() {
        return fixed(true);
    }

    public final FixedAmount getFixedExtra() {
        return fixed(false);
    }

    /**
     * The first row's percent and amount become the reference, and later rows can only clear the
     * same-flags. Percent wins over amount, and a shared value of zero counts as unset. For
     * example, rows with percents 10 and 10 give a 10% result even if their amounts differ.
     * Percents 10 and 5 with amounts 3 and 3 give an amount of 3.
     */
    private FixedAmount fixed(boolean discount) {
        FixedAmount f = new FixedAmount();
        Double percent = null, amount = null;
        boolean samePercent = true, sameAmount = true;
        for (int i = 0; i < count; i++) {
            StateFlags it = items[i];
            double p = discount ? it.discPercent : it.extraPercent;
            double a = discount ? it.discount : it.extra;
            if (percent == null) {
                percent = p;
                amount = a;
            } else {
                samePercent &= percent == p;
                sameAmount &= amount == a;
            }
        }
        // With no rows, the FixedAmount is returned exactly as constructed.
        if (percent == null) return f;
        if (samePercent && percent != 0) {
            f.isSet = true;
            f.isPercent = true;
            f.value = percent;
        } else if (sameAmount && amount != 0) {
            f.isSet = true;
            f.value = amount;
        }
        return f;
    }

    /** Gives every row the discount: value percent of its gross amount, or value itself. */
    public final void applyFixedDiscount(double value, boolean isPercent) {
        for (int i = 0; i < count; i++) {
            StateFlags it = items[i];
            it.discPercent = isPercent ? value : 0;
            // A percent is worked out per row: qty 2 at price 50 with 10 gives discount 10. An
            // amount is not split, so every row gets the full value with discPercent 0.
            it.discount = isPercent ? gross(it) * value / 100 : value;
        }
        onDataChanged();
    }

    public final void applyFixedExtra(double value, boolean isPercent) {
        for (int i = 0; i < count; i++) {
            StateFlags it = items[i];
            it.extraPercent = isPercent ? value : 0;
            it.extra = isPercent ? gross(it) * value / 100 : value;
        }
        onDataChanged();
    }

    /** Redraws the rows after they or the selection changed. */
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever a row before it is removed.
        return position;
    }
}
