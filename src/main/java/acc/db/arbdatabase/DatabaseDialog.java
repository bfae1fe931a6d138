/*
 * Builds the dialog in code on AppDatabase.mainActivity, fills its list from DatabaseListAdapter
 * and reacts to the OK button. The picked row is tracked by the adapter's selectedPosition.
 * openSelected stores that entry's number, saves the settings, closes the current database and
 * restarts the app. refreshList rebuilds the adapter, and showInfo shows one entry's connection
 * details.
 */
package acc.db.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.main.AppContext;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * The databases list of the settings database (table db): the user picks the company database to
 * work in. Opening one remembers it in AppOptions.indexSelectDB and starts the program again on it.
 */
public final class DatabaseDialog {
	public Dialog dialog;
	public ListView listView;
	public Button openButton;
	public EditText serverEdit;
	public ProgressBar progressBar;
	public IpScanner ipScanner;
	public DatabaseListAdapter adapter;
	public boolean canUpdateDB = true;

	/** Shows the list with message above it (none when ""). */
	public void show2(String message, boolean canUpdateDB) {
		try {
			this.canUpdateDB = canUpdateDB;
			AppContext activity = AppDatabase.mainActivity;
			dialog = new Dialog(activity);
			dialog.setTitle(AppDatabase.getLang(R.string.database));
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			// A null or empty message adds no text view.
			if (message != null && !message.equals("")) {
				TextView text = new TextView(activity);
				text.setText(message);
				layout.addView(text);
			}
			serverEdit = new EditText(activity);
			serverEdit.setText(AppOptions.serverDB);
			// The server edit and the progress bar are added but start hidden, so the list takes
			// the dialog's space.
			serverEdit.setVisibility(View.GONE);
			layout.addView(serverEdit);
			progressBar = new ProgressBar(activity);
			progressBar.setVisibility(View.INVISIBLE);
			layout.addView(progressBar);
			listView = new ListView(activity);
			// Height 0 with weight 1 lets the list take all the height left between the progress
			// bar and the button.
			layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			openButton = new Button(activity);
			openButton.setText(AppDatabase.getLang(R.string.acc_ok));
			openButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSelected();
				}
			});
			layout.addView(openButton);
			dialog.setContentView(layout);
			// The adapter is built before show, so the dialog opens with its rows already in
			// place.
			refreshList(false, false);
			dialog.show();
		} catch (Exception e) {
			ArbGlobal.addError("DB160", e);
		}
	}

	/** Loads the visible databases again. */
	public void refreshList(boolean keepSelection, boolean showMessage) {
		try {
			int selected = adapter != null ? adapter.selectedPosition : -1;
			adapter = new DatabaseListAdapter(AppDatabase.mainActivity, listView, this, openButton);
			// The old index is kept only if it still fits the new count; otherwise the adapter's
			// own default stands.
			if (keepSelection && selected >= 0 && selected < adapter.count) adapter.selectedPosition = selected;
			listView.setAdapter(adapter);
			if (showMessage) AppDatabase.showMessage(R.string.mes_modified_successfully);
		} catch (Exception e) {
			ArbGlobal.addError("DB161", e);
		}
	}

	/** Opens the selected database: it becomes the one the program starts on. */
	public void openSelected() {
		try {
			// With no selection, or an index outside the entries, nothing happens and the dialog
			// stays open.
			if (adapter == null || adapter.selectedPosition < 0 || adapter.entries == null
					|| adapter.selectedPosition >= adapter.entries.length || adapter.entries[adapter.selectedPosition] == null) return;
			AppOptions.indexSelectDB = adapter.entries[adapter.selectedPosition].number;
			// Saved before the database is closed and the app restarted, so the restart reads the
			// new index.
			AppOptions.saveSettingsNow();
			dialog.dismiss();
			AppDatabase.closeDatabase();
			AppDatabase.appRestarter.restartApp();
		} catch (Exception e) {
			ArbGlobal.addError("DB162", e);
		}
	}

	/** Shows where the database of row lies. */
	public void showInfo(int row) {
		try {
			// A row outside the entries throws, and the error is logged.
			DatabaseListAdapter.DatabaseEntry e = adapter.entries[row];
			// Parts without a value are skipped, and the port is added only when positive. For
			// example, server "host" with port 80 gives "host:80", and with port 0 just "host".
			String info = e.name + "\n" + e.type.toString() + (e.server.equals("") ? "" : "\n" + e.server + (e.port > 0 ? ":" + e.port : ""))
					+ (e.database.equals("") ? "" : "\n" + e.database) + (e.username.equals("") ? "" : "\n" + e.username);
			new AlertDialog.Builder(AppDatabase.mainActivity).setMessage(info).setPositiveButton(R.string.acc_ok, null).show();
		} catch (Exception e) {
			ArbGlobal.addError("DB164", e);
		}
	}
}
