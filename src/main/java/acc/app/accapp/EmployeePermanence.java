/*
 * Inserts rows into the Permanences table for employees identified by barcode, and lists the rows
 * for the chosen date. A barcode can be typed into barcodeEdit and confirmed with Enter, or
 * scanned by the camera, with the result returning to onActivityResult. A picked file is handed
 * instead to PermanenceThread behind a progress dialog. recordBarcode finds the employee, inserts
 * a row, clears the input and calls refreshPermanences, which rebuilds the list for dateEdit's
 * date and also runs on every date change.
 */
package acc.app.accapp;

import app.main.PermanenceListAdapter;
import app.main.PermanenceThread;
import app.main.PermanenceTimerTask;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.Timer;

public class EmployeePermanence extends ArbBaseActivity {
	/**
	 * Request codes tell onActivityResult which started activity is returning, so the two must
	 * differ.
	 */
	private static final int selectPermanence = 6;
	private static final int selectFile = 7;
	public static final int defaultId = 0;
	public CalendarEdit dateEdit;
	public ArbDBEditText barcodeEdit;
	public String title = "";

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			if (requestCode == selectPermanence) {
				// A cancelled or failed scan returns without recording anything.
				if (resultCode != RESULT_OK) {
					return;
				}
				String contents = intent.getStringExtra("SCAN_RESULT");
				contents = contents.trim();
				recordBarcode(contents);
				// The Handler is created here on the UI thread, where onActivityResult runs; the
				// Timer then fires PermanenceTimerTask once, 1000 ms later.
				Handler handler = new Handler();
				Timer timer = new Timer();
				timer.schedule(new PermanenceTimerTask(this, handler), 1000);
			} else if (requestCode == selectFile && resultCode == RESULT_OK) {
				Uri uri = intent.getData();
				// Only the picked URI's path is passed to the thread; the dialog is indeterminate
				// and is handed over so the thread can own it.
				String filename = uri.getPath();
				ProgressDialog proDlg = ProgressDialog.show(this, "", AppDatabase.getLangString(R.string.sync_please_wait), true);
				PermanenceThread thread = new PermanenceThread(this, filename, proDlg);
				thread.start();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc046", ex);
		}
	}

	public final class BackClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View parent) {
			finish();
		}
	}

	public final class ScanClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View parent) {
			try {
				AppDatabase.startBarcodeScan(EmployeePermanence.this, selectPermanence);
			} catch (Exception ex) {
				ArbGlobal.addError("Acc986", ex);
			}
		}
	}

	public final class FileClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View parent) {
			AppDatabase.openFilePicker(EmployeePermanence.this, selectFile);
		}
	}

	public final class BarcodeKeyListener implements View.OnKeyListener {
		@Override
		public final boolean onKey(View view, int keyCode, KeyEvent event) {
			try {
				// Only key-down of Enter is handled and consumed by returning true; every other
				// key, and Enter's key-up, returns false so normal editing goes on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						recordBarcode(barcodeEdit.getStr().trim());
						return true;
					default:
						break;
					}
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc294", ex);
			}
			return false;
		}
	}

	public final void refreshPermanences() {
		try {
			final ListView list = (ListView) findViewById(R.id.listPermanence);
			// A new adapter is built on each call, keyed to dateEdit's current date.
			list.setAdapter(new PermanenceListAdapter(this, list, this.dateEdit.getDate()));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc462", ex);
		}
	}

	public final boolean recordBarcode(String contents) {
		try {
			contents = contents.trim();
			// Single quotes are doubled inside the literal, so barcode A'1 is searched as 'A''1'.
			String guid = AppDatabase.getDatabase().getValueGuid("Employees", "GUID", "Barcode = '" + contents.replace("'", "''") + "'");
			// When no employee matches, the text is selected so the next scan or typing replaces
			// it, and the method returns false.
			if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
				// The number is the current maximum plus one, e.g. 41 becomes 42, and "42" is then
				// stored as Code, Name and LatinName.
				int num = AppDatabase.getMaxNumber("Permanences") + 1;
				String sql = " insert into Permanences  (Number, GUID, Date, DateTime, EmployeeGUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID) ";
				sql += " values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(sql);
				stmt.bindInt(1, num);
				stmt.bindGuid(2, ArbSQLGlobal.newGuid());
				// Date and DateTime come from dateEdit, not the clock; only ModifiedDate uses the
				// current time.
				stmt.bindDate(3, dateEdit.getDate());
				stmt.bindDateTime(4, dateEdit.getDateTime());
				stmt.bindGuid(5, guid);
				// code and names take the record number
				String name = Integer.toString(num);
				stmt.bindStr(6, name);
				stmt.bindStr(7, name);
				stmt.bindStr(8, name);
				stmt.bindStr(9, "");
				stmt.bindBool(10, true);
				stmt.bindDateTime(11, AppDatabase.getDateTimeNow());
				stmt.bindGuid(12, AppDatabase.userGuid);
				stmt.executeInsert();

				barcodeEdit.setText("");
				refreshPermanences();
				return true;
			} else {
				barcodeEdit.selectAll();
				ArbGlobal.addMes("searchBarcode: Select ALL");
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc294", ex);
		}
		return false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.employee_permanence);
		try {
			title = getString(R.string.employee_permanence);
			final TextView txtTitle = (TextView) this.findViewById(R.id.textTitle);
			txtTitle.setText(title);

			setLayoutColorAndLang();

			ImageView img = (ImageView) findViewById(R.id.imageMenu);
			img.setOnClickListener(new BackClickListener());

			img = (ImageView) findViewById(R.id.imageBarcode);
			img.setOnClickListener(new ScanClickListener());

			img = (ImageView) findViewById(R.id.imageFile);
			img.setOnClickListener(new FileClickListener());

			this.barcodeEdit = (ArbDBEditText) this.findViewById(R.id.editBarcode);
			this.barcodeEdit.setOnKeyListener(new BarcodeKeyListener());

			this.dateEdit = this.findViewById(R.id.editDate);
			this.dateEdit.setDataSource(this);
			// Because reset runs before the watcher is attached, it does not trigger a refresh, so
			// the first list is loaded explicitly once.
			this.dateEdit.reset();
			refreshPermanences();

			this.dateEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
					// Every text change, including partial edits of the date, rebuilds the list.
					refreshPermanences();
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
			});
		} catch (Exception ex) {
			ArbGlobal.addError("Acc462", ex);
		}
	}
}
