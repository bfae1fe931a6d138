/*
 * Shows a customer's details in a dialog and records visit notes against rows of a visited-list
 * adapter. showCustomerInfo loads the customer by GUID, fills a five-row info list, wires a map
 * button, and wires an OK button whose listener receives this object, the notes field and the
 * dialog. markVisited works through the listener, which must be a VisitNoteListener holding the
 * adapter and row index: it saves the note in a background task and updates the row on screen.
 */
package app.main;

import acc.app.accapp.VisitedList;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ContactType;
import acc.db.arbdatabase.DismissClickListener2;
import acc.db.arbdatabase.TaskRunner;
import acc.db.arbdatabase.TitledDialog;
import acc.db.arbdatabase.ValueHolder;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class CustomerInfoDialog {
	public interface Listener {
	}

	public Listener listener;

	/**
	 * Does nothing when no listener is set; a null input throws inside the first try and is logged
	 * as Acc1168 before anything changes.
	 */
	public final void markVisited(String input) {
		Listener listener = this.listener;
		if (listener != null) {
			VisitNoteListener item = (VisitNoteListener) listener;
			boolean isEmpty;
			try {
				// Returns silently when the "visited_list" check fails, so neither the database
				// nor the row is touched.
				if (!BillingUtils.canModify("visited_list"))
					return;
				
				isEmpty = input.equals("");
			} catch (Exception ex) {
				ArbGlobal.addError("Acc1168", ex);
				return;
			}
			VisitedListAdapter adapter = item.adapter;
			int r_index = item.rowIndex;
			try {
				// An empty input keeps the row's existing notes, so confirming with a blank field
				// still marks the row as conformed.
				String note = isEmpty ? adapter.items[r_index].notes
						: input;
				VisitedList visitedList = adapter.activity;
				String guid = adapter.items[r_index].guid;
				try {
					// The save runs as a background task; a failure to start it is only logged,
					// and the row below is updated anyway.
					TaskRunner runner = new TaskRunner();
					runner.task = new LocationCallback(visitedList, guid, note);
					runner.start(visitedList);
				} catch (Exception ex1) {
					ArbGlobal.addError("Acc1173", ex1);
				}
				VisitedListAdapter.VisitRow row = adapter.items[r_index];
				row.notes = note;
				row.isConform = true;
				try {
					// The adapter is notified on the UI thread so the list redraws the changed
					// row.
					adapter.activity.runOnUiThread(new NotifyDataRunnable(adapter));
				} catch (Exception ex2) {
					ArbGlobal.addError("Acc218", ex2);
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc1168", ex);
			}
		}
	}

	public final void showCustomerInfo(VisitedList activity, String customerId,
			String notes, String buttonText) {
		TitledDialog dialog;
		ArbDBEditText		note;
		ValueHolder[] infoList;
		ArbDbCursor cursor=null;
		String address, latitude, longitude;
		try {
			try {
				dialog = new TitledDialog(activity,
						R.layout.customer_info, R.string.information);
				note = (ArbDBEditText) dialog.findViewById(R.id.editNotes);
				note.setHint(activity.getLang(R.string.notes));
				note.setVisibility(View.VISIBLE);
				// Slots are filled in fixed order: customer name, phone, mobile, address, notes;
				// if no customer matches, all five stay as fresh holders.
				infoList = new ValueHolder[5];

				for (int i = 0; i < infoList.length; i++)
					infoList[i] = new ValueHolder();

				address = "";
				latitude = "";
				longitude = "";

				String sql = " select Customers."
						+ AppDatabase.nameColumn()
						+ " as Name, "
						+ " Phone, Mobile, Address, Address2, Latitude, Longitude from Customers ";
				// Single quotes in the id are doubled so the GUID stays inside its SQL string
				// literal.
				sql += " where (GUID = '" + String.valueOf(customerId).replace("'", "''") + "') ";
				cursor = AppDatabase.customerDb().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					address = cursor.getStr("Address");
					latitude = cursor.getStr("Latitude");
					longitude = cursor.getStr("Longitude");

					infoList[0].text = activity.getLang(R.string.customer);
					infoList[0].label = cursor.getStr("Name");

					infoList[1].text = activity.getLang(R.string.phone);
					infoList[1].label = cursor.getStr("Phone");
					infoList[1].value = ContactType.Phone;

					infoList[2].text = activity.getLang(R.string.mobile);
					// Mobile is shown only when it differs from Phone, so one number is not listed
					// twice; the Mobile contact type is set either way.
					if (!cursor.getStr("Phone").equals(cursor.getStr("Mobile"))) {
						infoList[2].label = cursor.getStr("Mobile");
					}
					infoList[2].value = ContactType.Mobile;

					infoList[3].text = activity.getLang(R.string.address);
					infoList[3].label = address;
					infoList[3].value = ContactType.Address;
					infoList[4].text = activity.getLang(R.string.notes);
					infoList[4].label = notes;
					infoList[4].value = ContactType.Notes;
				}
			}finally{
				// The cursor is closed before the dialog is built, whether the query succeeded or
				// threw.
				if(cursor!=null )
					cursor.close();
			}

			final ListView listView = (ListView) dialog.findViewById(R.id.listView);
			listView.setAdapter(new CustomerListAdapter(activity, listView, infoList));

			final Button map = (Button) dialog.findViewById(R.id.buttonLocation);
			map.setOnClickListener(new MapLinkClickListener(latitude, longitude,
					address, activity));

			// Example: an empty latitude with an empty address disables the map button; a
			// non-empty address keeps it enabled even without coordinates.
			if ((latitude.equals("") || longitude.equals("")) && address.equals("")) {
				map.setEnabled(false);
			}

			// An empty button text hides the OK layout, so nothing can be confirmed from this
			// dialog.
			if (buttonText.equals("")) {
				dialog.findViewById(R.id.layoutOK).setVisibility(View.GONE);
			}

			((Button) dialog.findViewById(R.id.buttonOK)).setText(buttonText);
			((Button) dialog.findViewById(R.id.buttonOK))
					.setOnClickListener(new InputConfirmClickListener(this, note,
							dialog));
			((Button) dialog.findViewById(R.id.buttonCancel))
					.setOnClickListener(new DismissClickListener2(dialog));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc757", ex);
		}
	}
}
