/*
 * Builds a group of check boxes from up to four SQL queries and keeps each row's GUID and name in
 * the parallel arrays guids and names. The checked state is stored as boolean options keyed by
 * keyPrefix + "_" + name. loadItems must run first: it fills the arrays, adds the group view to a
 * container and then calls restoreChecks. After that, guids() and getGuidsSimple() turn the
 * checked entries into comma-separated lists, and saveChecks writes each box's state back to the
 * options.
 */
package acc.db.arbdatabase;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class CheckBoxGroup extends PartButtonActivity {
	/**
	 * Parallel to names, so index i in both arrays describes the same box. Each loadItems call
	 * replaces both arrays.
	 */
	public String[] guids;
	public String[] names;
	/**
	 * With the default empty prefix, option keys take the form "_" + name.
	 */
	public String keyPrefix = "";

	/**
	 * Joins the checked GUIDs, each in single quotes, with ", ". For example, checked a and b give
	 * 'a', 'b'. It returns "" when nothing is checked or on any error, including guids being null.
	 */
	public final String guids() {
		String ret = "";
		try {
			for (int i = 0; i < guids.length; i++) {
				CompoundButton c = getCheckBoxPart(guids[i], names[i]);
				if (c != null && c.isChecked()) {
					if (!ret.equals(""))
						ret += ", ";
					ret += "'" + guids[i] + "'";
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB210", e);
			return "";
		}
		return ret;
	}

	/**
	 * Same walk as guids(), but unquoted and joined by "," with no space. On an error it returns
	 * whatever was collected before the failure rather than "".
	 */
	public final String getGuidsSimple() {
		String ret = "";
		try {
			for (int x = 0; x < guids.length; x++) {
				CompoundButton c = getCheckBoxPart(guids[x], names[x]);
				if (c != null && c.isChecked()) {
					if (!ret.equals(""))
						ret += ",";
					ret += guids[x];
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB210", e);
		}
		return ret;
	}

	/**
	 * Only boxes that are currently checked are touched, and a missing option defaults to true. So
	 * a stored false unchecks a box, while an unchecked box stays unchecked.
	 */
	public final void restoreChecks() {
		try {
			for (int i = 0; i < guids.length; i++) {
				CompoundButton cc = getCheckBoxPart(guids[i],
						names[i]);
				if (cc != null && cc.isChecked()) {
					boolean b = AppOptions.getBoolOption(keyPrefix + "_"
							+ names[i], true);
					cc.setChecked(b);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB213", e);
		}
	}

	/**
	 * Every box found is written, checked or not, so a later restoreChecks sees each box's last
	 * state.
	 */
	public final void saveChecks() {
		if (guids == null)
			return;
		try {
			for (int i = 0; i < guids.length; i++) {
				CompoundButton cc = getCheckBoxPart(guids[i],
						names[i]);
				if (cc != null) {
					boolean b = cc.isChecked();
					AppOptions.setBoolOption(keyPrefix + "_" + names[i], b);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB214", e);
		}
	}

	/**
	 * Each query must return GUID and Name columns; rows are stored in query order. The return
	 * value counts the entries added, including the leading entry when firstAll is set. Example:
	 * firstAll with queries of 3 and 2 rows gives arrays of 6 with the extra entry at index 0, and
	 * returns 6. On an exception it returns the count reached so far.
	 */
	public final int loadItems(ArbDbSQL db, String sql1, String sql2, String sql3,
			String sql4, boolean firstAll, int containerID, int title_enum) {
		int num = 0;
		try {
			String s1 = sql1;
			String s2 = sql2;
			String s3 = sql3;
			String s4 = sql4;
			// the first non-empty query becomes the main one and is not run twice
			if (sql1.equals("")) {
				if (!sql2.equals("")) {
					s1 = sql2;
					s2 = "";
				} else if (!sql3.equals("")) {
					s1 = sql3;
					s3 = "";
				} else if (!sql4.equals("")) {
					s1 = sql4;
					s4 = "";
				}
			}

			LinearLayout dc = (LinearLayout) findViewById(containerID);
			dc.setVisibility(View.VISIBLE);

			// Declared outside the try so the finally block can close whichever cursors were
			// actually opened.
			ArbDbCursor cur1 = null;
			ArbDbCursor cur2 = null;
			ArbDbCursor cur3 = null;
			ArbDbCursor cur4 = null;
			try {
				cur1 = db.rawQuery(s1);
				if (!s2.equals(""))
					cur2 = db.rawQuery(s2);
				if (!s3.equals(""))
					cur3 = db.rawQuery(s3);
				if (!s4.equals(""))
					cur4 = db.rawQuery(s4);
				int rows = cur1.getCountRow();
				if (!s2.equals(""))
					rows += cur2.getCountRow();
				if (!s3.equals(""))
					rows += cur3.getCountRow();
				if (!s4.equals(""))
					rows += cur4.getCountRow();

				// The extra slot holds the leading entry that firstAll puts at index 0.
				if (firstAll)
					rows++;

				guids = new String[rows];
				names = new String[rows];

				// aN is pre-incremented before each store. Starting at -1 puts the first row at
				// index 0; with firstAll it starts at 0, so rows begin at index 1.
				int aN = 0;
				if (firstAll) {
					guids[0] = "00000000-0000-0000-0000-000000000000";
					names[0] = getLang(R.string.entry_bonds);
					num = 1;
				} else
					aN = -1;
				cur1.moveToFirst();
				while (!cur1.isAfterLast()) {
					aN++;
					guids[aN] = cur1.getGuid("GUID");
					names[aN] = cur1.getStr("Name");
					cur1.moveToNext();
					num++;
				}
				if (!s2.equals("")) {
					cur2.moveToFirst();
					while (!cur2.isAfterLast()) {
						aN++;
						guids[aN] = cur2.getGuid("GUID");
						names[aN] = cur2.getStr("Name");
						cur2.moveToNext();
						num++;
					}
				}
				if (!s3.equals("")) {
					cur3.moveToFirst();
					while (!cur3.isAfterLast()) {
						aN++;
						guids[aN] = cur3.getGuid("GUID");
						names[aN] = cur3.getStr("Name");
						cur3.moveToNext();
						num++;
					}
				}
				if (!s4.equals("")) {
					cur4.moveToFirst();
					while (!cur4.isAfterLast()) {
						aN++;
						guids[aN] = cur4.getGuid("GUID");
						names[aN] = cur4.getStr("Name");
						cur4.moveToNext();
						num++;
					}
				}
			} finally {
				if (cur1 != null)
					cur1.close();
				if (cur2 != null)
					cur2.close();
				if (cur3 != null)
					cur3.close();
				if (cur4 != null)
					cur4.close();
			}

			dc.addView(getPartMain(AppDatabase.getLang(title_enum), guids,
					names, false, false));

			// Runs only after the group view has been added to the container.
			restoreChecks();
		} catch (Exception e) {
			ArbGlobal.addError("DB211", e);
		}
		return num;
	}
}
