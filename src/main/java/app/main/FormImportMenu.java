/*
 * Builds an import menu for a report form. On a selection it sets the form's importLatin flag,
 * warns if storage cannot be written, and opens screen 15 for that form. executeForm must be
 * called first, because clickMenu and setSizeTextView both read the form it stores.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ReportStorage;

import com.taldavik.delivery.R;

public final class FormImportMenu extends MenuBase {

	public GeneralReportActivity form;

	public final void executeForm(GeneralReportActivity form, View view) {
		
		this.form = form;
		execute(form, view);
	}
	
	@Override public final void startMenu() {
		
		menu = AppDatabase.getMenu("menu");

		addRow(8, AppDatabase.getLang(R.string.form_import));
		
		// The second row, id 10, is offered only when needsReload() is true.
		if (needsReload()) {
			addRow(10, AppDatabase.getLang(R.string.latin_form_import));
		}
	}
	
	@Override public final void clickMenu(int id) {
		try {
			GeneralReportActivity form;

			switch (id) {

			case 8:
				form = this.form;
				form.importLatin = false;
				ReportStorage.warnIfNoWriteAccess(form, form.getLang(R.string.open_failed), true);
				break;

			case 10:
				form = this.form;
				form.importLatin = true;
				ReportStorage.warnIfNoWriteAccess(form, form.getLang(R.string.open_failed), true);
				break;
				
			default:
				// Unknown ids return here, so screen 15 is not shown.
				return;
			}

			AppDatabase.showScreen(form, 15);
		} catch (Exception e) {
			ArbGlobal.addError("Acc1095", e);
		}
	}

	@Override public final void setSizeTextView(TextView TextView) {
			
		AppDatabase.setSizeTextView(form, TextView);
	}

}
