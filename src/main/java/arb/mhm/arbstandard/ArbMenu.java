/*
 * Shows a list of rows built afresh at each opening and sends the tapped row back as a code.
 * execute empties the row lists, calls the startMenu hook to refill them and wraps them in one
 * adapter. It then shows that adapter in a ListPopupWindow anchored to the view or in an
 * AlertDialog. A tap goes through clickRow, which closes whichever window is open and then calls
 * clickMenu. Subclasses override startMenu and clickMenu, and optionally getIcon and
 * setSizeTextView.
 */
package arb.mhm.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pop-up list of rows. A subclass fills it in startMenu (title in menu, rows through addRow)
 * and answers a tap in clickMenu with the row's code; execute shows it, as a list dropping from
 * the view it was opened from (isListMenu) or as a dialog (also when there is no such view).
 */
public class ArbMenu {

	/** The title of the menu. */
	public String menu = "";
	/** The code of the row shown as chosen, -1 for none. */
	public int rowSelect = -1;
	/** True: the rows drop down from the view the menu was opened from; false: a dialog. */
	public boolean isListMenu = true;
	public Activity activityMenu;
	/** The view the menu was opened from. */
	public View view;
	public AlertDialog dialog;
	public ListPopupWindow popup;
	/**
	 * codes and names are parallel lists: index i of each describes the same row, since addRow is
	 * the only adder and execute clears both together.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<String> names = new ArrayList<String>();

	public void startMenu() {
	}

	public void clickMenu(int pCode) {
	}

	public void setSizeTextView(TextView pText) {
	}

	/** The icon drawn before the row's name, 0 for none. */
	public int getIcon(int pPosition) {
		return 0;
	}

	public void addRow(int pCode, String pName) {
		codes.add(pCode);
		names.add(pName);
	}

	public int getCountRow() {
		return codes.size();
	}

	public String getRowName(int pIndex) {
		return names.get(pIndex);
	}

	public int getRowCode(int pIndex) {
		return codes.get(pIndex);
	}

	/**
	 * Runs the menu's row as if tapped: closes the list and calls clickMenu with its code.
	 */
	public void clickRow(int pIndex) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (popup != null) {
			popup.dismiss();
		}
		// Dismissing first means clickMenu can open another menu or dialog without the old one
		// still on top.
		clickMenu(codes.get(pIndex));
	}

	/**
	 * Builds the rows afresh and shows them; pView is the view the menu was opened from.
	 */
	public void execute(final Activity pActivity, View pView) {
		try {
			activityMenu = pActivity;
			view = pView;
			codes.clear();
			names.clear();
			// Clearing before startMenu keeps rows from piling up when the same menu is opened
			// twice.
			startMenu();
			BaseAdapter adapter = new BaseAdapter() {
				public int getCount() {
					return codes.size();
				}

				public Object getItem(int position) {
					return names.get(position);
				}

				public long getItemId(int position) {
					// The row's code serves as its item id.
					return codes.get(position);
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(pActivity);
					// This is 12 dp in pixels; at a density of 2 the padding is 24 px.
					int pad = (int) (12 * pActivity.getResources().getDisplayMetrics().density);
					text.setPadding(pad, pad, pad, pad);
					text.setText(names.get(position));
					// rowSelect is compared with the row's code, not its position.
					text.setBackgroundColor(codes.get(position) == rowSelect ? Color.LTGRAY : Color.TRANSPARENT);
					// getIcon's value is a drawable resource id, and 0 draws no icon.
					text.setCompoundDrawablesRelativeWithIntrinsicBounds(getIcon(position), 0, 0, 0);
					text.setCompoundDrawablePadding(pad);
					// This is called last, so a subclass's sizing overrides the defaults set
					// above.
					setSizeTextView(text);
					return text;
				}
			};
			AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						clickRow(position);
					} catch (Exception e) {
						ArbGlobal.addError("ArbMenu002", e);
					}
				}
			};
			// Both are reset so that clickRow only dismisses the window shown by this call.
			dialog = null;
			popup = null;
			// A view with no window token is not attached to a window and cannot anchor a popup,
			// so the dialog is used instead.
			if (isListMenu && pView != null && pView.getWindowToken() != null) {
				popup = new ListPopupWindow(pActivity);
				popup.setAdapter(adapter);
				popup.setAnchorView(pView);
				popup.setModal(true);
				// The width is a fixed 240 dp, for example 480 px at density 2.
				popup.setContentWidth((int) (240 * pActivity.getResources().getDisplayMetrics().density));
				popup.setOnItemClickListener(click);
				popup.show();
			} else {
				ListView list = new ListView(pActivity);
				list.setAdapter(adapter);
				list.setOnItemClickListener(click);
				dialog = new AlertDialog.Builder(pActivity).setTitle(menu).setView(list).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbMenu001", e);
		}
	}
}
