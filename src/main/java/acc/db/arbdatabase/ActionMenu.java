/*
 * Builds a popup menu of up to four rows and forwards row clicks to a DbSearchField. startMenu
 * adds a row only for each non-empty label, coded 1 to 4. showMenu stores the search field before
 * opening the menu. clickMenu sends code 1 to openCurrent and codes 2 to 4 to openRecord with the
 * field's target GUID, name and one of three report classes. Failures are logged under DB140.
 */
package acc.db.arbdatabase;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

/** Menu with up to four labelled rows whose clicks are forwarded to an DbSearchField. */
public final class ActionMenu extends ArbMenu {

	/**
	 * Set by showMenu and read on every click.
	 */
	public DbSearchField actions;

	// Row label strings
	public String firstLabel = "";
	public String secondLabel = "";
	public String thirdLabel = "";
	public String fourthLabel = "";

	/**
	 * Any other code does nothing.
	 */
	@Override
	public void clickMenu(int code) {
		try {
			if (code == 1) {
				actions.openCurrent();
			}
			else if (code == 2) {
				actions.openRecord(actions.targetGuid, actions.targetName, actions.getReportClass());
			}
			else if (code == 3) {
				actions.openRecord(actions.targetGuid, actions.targetName, actions.getReport2Class());
			}
			else if (code == 4) {
				actions.openRecord(actions.targetGuid, actions.targetName, actions.getReport3Class());
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB140", e);
		}
	}

	/** Shows the action menu anchored to the given view. */
	public void showMenu(ArbBaseActivity activity, View anchor, DbSearchField actions) {
		// Stored before execute so that a row click can reach this field.
		this.actions = actions;
		super.execute(activity, anchor);
	}

	@Override
	public void startMenu() {
		menu = AppDatabase.translate("menu");
		// An empty label adds no row. With only firstLabel and thirdLabel set, the menu shows rows
		// 1 and 3.
		if (!firstLabel.equals("")) {
			addRow(1, firstLabel);
		}
		if (!secondLabel.equals("")) {
			addRow(2, secondLabel);
		}
		if (!thirdLabel.equals("")) {
			addRow(3, thirdLabel);
		}
		if (!fourthLabel.equals("")) {
			addRow(4, fourthLabel);
		}
	}
}
