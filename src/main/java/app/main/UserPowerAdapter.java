/*
 * Holds four arrays of flags that line up with keys by position. They are filled once from
 * UserPower in the constructor, changed in place by the row check boxes, and written back by
 * saveUserPowers. Keys with no stored row start unticked, and stored keys missing from keys are
 * ignored. When sections is given, it labels rows by the same position, and a header appears
 * wherever the label changes.
 */
package app.main;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * One list of a user's permissions on the users card: a check box per key (view), and with levels
 * also add, modify and delete. Loaded from and saved to UserPower (ParentGUID the user), which
 * BillingUtils reads at login.
 */
public final class UserPowerAdapter extends BaseAdapter {
    public final ArbBaseActivity activity;
    public final String[] names;
    public final String[] keys;
    public final String[] sections;
    public final boolean withLevels;
    /**
     * Each array is sized from keys.length. names must have at least that many entries, because
     * getView indexes it by position.
     */
    public final boolean[] view, add, modify, delete;

    public UserPowerAdapter(ArbBaseActivity activity, String userGuid, String[] names, String[] keys, String[] sections, boolean withLevels) {
        this.activity = activity;
        this.names = names;
        this.keys = keys;
        this.sections = sections;
        this.withLevels = withLevels;
        int n = keys.length;
        view = new boolean[n];
        add = new boolean[n];
        modify = new boolean[n];
        delete = new boolean[n];
        load(userGuid);
    }

    /**
     * A linear search that ignores case. With duplicate keys the first match wins, so later
     * duplicates never load.
     */
    private int indexOf(String key) {
        for (int i = 0; i < keys.length; i++) if (keys[i] != null && keys[i].equalsIgnoreCase(key)) return i;
        return -1;
    }

    private void load(String userGuid) {
        ArbDbCursor c = null;
        try {
            c = BillingUtils.query(" select PowerKey, IsView, AddID, ModifiedID, DeleteID from UserPower where ParentGUID = ? ", userGuid);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // A PowerKey not found in keys gives -1, and that row is skipped.
                int i = indexOf(c.getStr("PowerKey"));
                if (i >= 0) {
                    // Any non-zero IsView ticks the view box.
                    view[i] = c.getInt("IsView") != 0;
                    // Any stored level other than Block ticks the box.
                    add[i] = c.getInt("AddID") != AccessLevel.Block.ordinal();
                    modify[i] = c.getInt("ModifiedID") != AccessLevel.Block.ordinal();
                    delete[i] = c.getInt("DeleteID") != AccessLevel.Block.ordinal();
                }
                c.moveToNext();
            }
        } catch (Exception e) {
            // A failed query leaves the remaining flags false instead of failing construction.
            ArbGlobal.addError("Acc1180", e);
        } finally {
            if (c != null) c.close();
        }
    }

    /** Writes one UserPower row per ticked key (CardUsers deleted the old rows first). */
    public void saveUserPowers(String userGuid) throws Exception {
        ArbDbSQL db = AppDatabase.getDatabase();
        ArbDbStatement st = db.compileStatement(" insert into UserPower (GUID, ParentGUID, PowerKey, IsView, AddID, ModifiedID, DeleteID, BrowseID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?) ");
        int allow = AccessLevel.Allow.ordinal(), block = AccessLevel.Block.ordinal();
        for (int i = 0; i < keys.length; i++) {
            // Unticked keys get no row, so their add, modify and delete ticks are dropped even
            // when set.
            if (!view[i]) continue;
            // Each row gets a new GUID. Nothing here removes earlier rows, so the caller must
            // clear them first or rows will be stored twice.
            st.bindGuid(1, ArbSQLGlobal.newGuid());
            st.bindGuid(2, userGuid);
            st.bindStr(3, keys[i]);
            // Always true, because only keys ticked for view reach this point.
            st.bindBool(4, true);
            // Without levels every ticked key gets Allow. For example, with withLevels false and
            // add[i] false, Allow is still stored.
            st.bindInt(5, !withLevels || add[i] ? allow : block);
            st.bindInt(6, !withLevels || modify[i] ? allow : block);
            st.bindInt(7, !withLevels || delete[i] ? allow : block);
            // BrowseID is always stored as Allow, whatever was ticked.
            st.bindInt(8, allow);
            st.executeInsert();
        }
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The listener writes straight into the array at this position, so a tick survives scrolling:
     * rows are rebuilt from the arrays, not from the boxes.
     */
    private CheckBox box(String text, final boolean[] values, final int position) {
        CheckBox box = new CheckBox(activity);
        box.setText(text);
        box.setChecked(values[position]);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                values[position] = checked;
            }
        });
        return box;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // A header appears at row 0 and wherever the section changes. For example, sections {A, A,
        // B} gives headers at rows 0 and 2. Rows past the end of sections get no header.
        if (sections != null && position < sections.length && (position == 0 || !sections[position].equals(sections[position - 1]))) {
            TextView header = new TextView(activity);
            header.setText(sections[position]);
            header.setTextColor(Color.BLUE);
            row.addView(header);
        }
        LinearLayout line = new LinearLayout(activity);
        line.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 2 lets the name box take the spare width, while the level boxes
        // keep their natural size.
        line.addView(box(names[position], view, position), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        if (withLevels) {
            line.addView(box(activity.getLang(R.string.add), add, position));
            line.addView(box(activity.getLang(R.string.modified), modify, position));
            line.addView(box(activity.getLang(R.string.delete), delete, position));
        }
        row.addView(line);
        return row;
    }
}
