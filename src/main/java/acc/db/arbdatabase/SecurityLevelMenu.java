/*
 * Pop-up menu offering three security levels, low, medium and high, to a DbRecordEditor. showMenu
 * stores the editor before calling execute, because clickMenu and setSizeTextView both use it.
 * Picking row 1, 2 or 3 sets the editor's security icon to 0, 1 or 2 respectively. Every row shows
 * the same high-confidentiality icon.
 */
package acc.db.arbdatabase;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import com.taldavik.delivery.R;

public final class SecurityLevelMenu extends ArbMenu {

	public DbRecordEditor activity;
	
	public final void showMenu(DbRecordEditor activity, View view) {
		this.activity = activity;
		super.execute(activity, view);
	}
	
	@Override
	public final void startMenu() {
		menu = AppDatabase.getLangKey("menu");
		addRow(1, AppDatabase.getLang(R.string.low));
		addRow(2, AppDatabase.getLang(R.string.medium));
		addRow(3, AppDatabase.getLang(R.string.high));
	}

	@Override
	public final void clickMenu(int itemRowIdId) {
		try {
			if (itemRowIdId == 1) {
				activity.setSecurityIcon(0);
			} else if (itemRowIdId == 2) {
				activity.setSecurityIcon(1);
			} else if (itemRowIdId == 3) {
				activity.setSecurityIcon(2);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB323", e);
		}
	}

	@Override
	public final void setSizeTextView(TextView txtList) {
		AppDatabase.setTextViewSize(activity, txtList);
	}
	
	@Override
	public final int getIcon(int position) {
		return R.drawable.confidentiality_high;
	}

}
