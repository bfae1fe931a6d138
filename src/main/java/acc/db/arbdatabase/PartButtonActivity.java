/*
 * Base activity that builds panels of part buttons or check boxes from parallel key and value
 * arrays, stores each button's key and value in buttons, and routes clicks to the overridable
 * clickPart and clickLongPart hooks. restartButtonMain must run before a build, since it allocates
 * buttons and checkBox and resets the running indexes that getPartMain advances. With isEnableFAV
 * set, a long press starts FavCheckThread, whose answer comes back through showQuestionFav;
 * confirming runs saveQuestionFav on a background thread to delete or insert the Fav row for the
 * current user.
 */
package acc.db.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PartButtonActivity extends ArbBaseActivity {

	// **********************************************

	public PartButtonActivity() {

	}

	/**
	 * Filled by getCheckMain at indexCheck; getCheckBoxPart searches it first by tag, then by
	 * text.
	 */
	private CheckBox[] checkBox;
	/**
	 * Index of the last check box placed; -1 means none has been placed since restartButtonMain.
	 */
	private int indexCheck = -1;

	/**
	 * Key and value of each built button, indexed by the number stored as the button's view tag;
	 * restartButtonMain fills every slot with an empty KeyValue.
	 */
	KeyValue[] buttons;
	/**
	 * Incremented before each getButtonMain call, so the first button after a reset gets index 0.
	 */
	private int indexButton = -1;

	/**
	 * When true, a long press manages favourites instead of calling clickLongPart.
	 */
	public boolean isEnableFAV = false;

	// **********************************************

	private void clickFAV(View v) {
		// The tag is the button's index in buttons, set by getButtonMain.
		int i = (int) v.getTag();
		final FavCheckThread favCheckThread = new FavCheckThread(this, i);
		favCheckThread.start();
	}

	/**
	 * Runs on the UI thread through FavShowRunnable. remove is true when a Fav row already exists;
	 * it picks the delete or the add question, and OK passes the same flag and index on to
	 * saveQuestionFav.
	 */
	final void showQuestionFav(final boolean remove, final int index) {
		try {

			String mes;

			if (remove) {
				mes = getLang(R.string.mes_want_delete_favorites);
			} else {
				mes = getLang(R.string.mes_want_add_favorites);
			}

			final AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setMessage(mes);
			// Back and outside touches don't close it, so only OK or the neutral button ends the
			// dialog.
			alertDlg.setCancelable(false);
			alertDlg.setPositiveButton(AppDatabase.translate(R.string.acc_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							saveQuestionFav(remove, index);
						}
					});

			alertDlg.setNeutralButton(AppDatabase.translate(R.string.acc_cancel), new NoOpClickListener());
			alertDlg.create().show();

		} catch (Exception ex) {
			ArbGlobal.addError("DB102", ex);
		}

	}

	/**
	 * The write runs on a new thread so the database call stays off the UI thread; a failure is
	 * only logged and the user gets no message.
	 */
	private void saveQuestionFav(final boolean remove, final int index) {
		new Thread() {
			@Override
			public void run() {
				try {

					if (remove) {

						String sql = "delete from Fav where ButGUID = '" + buttons[index].key + "' and UserGUID = '"
								+ AppDatabase.userGuid + "'";
						AppDatabase.getDatabase().execSQL(sql);

					} else {

						// The new row's Number is one above the current maximum; e.g. with rows
						// numbered 1 to 4 it becomes 5.
						int MaxNumberFav = AppDatabase.getDatabase().getValueMax("Fav", "Number", "") + 1;

						String sql = " insert into Fav " + " (Number, GUID, ButGUID, Name, UserGUID) " + " values "
								+ " (" + Integer.toString(MaxNumberFav) + ", " + "'" + ArbSQLGlobal.newGuid() + "', "
								+ "'" + buttons[index].key + "', " + "'" + buttons[index].value + "', " + "'"
								+ AppDatabase.userGuid + "'" + ")";

						AppDatabase.getDatabase().execSQL(sql);

					}
				} catch (Exception ex) {
					ArbGlobal.addError("DB386", ex);
				}
			}
		}.start();

	}

	// **********************************************

	public void startPart() {

	}

	/**
	 * The caller must advance indexCheck first. The box starts checked, shows value and keeps key
	 * as its tag, which getCheckBoxPart matches against.
	 */
	private View getCheckMain(String key, String value) {
		try {
			View v = getLayoutInflater().inflate(R.layout.arb_db_main_check, null);

			checkBox[indexCheck] = (CheckBox) v.findViewById(R.id.arb_db_check_main);
			checkBox[indexCheck].setText(value);
			checkBox[indexCheck].setTag(key);
			checkBox[indexCheck].setChecked(true);

			return v;

		} catch (Exception ex) {
			ArbGlobal.addError("DB095", ex);
		}
		return null;
	}

	/**
	 * i becomes the tag read by both click listeners. Layout choice: account mode 14 gives the
	 * smart layout, isLandscape the big one, otherwise the normal one.
	 */
	public View getButtonMain(String value, int i, int counter, boolean isLandscape) {

		try {

			// A separator gets no button and no listeners, yet getPartMain still uses up an index
			// for it and stores its key and value in buttons.
			if (value.equals("-")) {

				View v = getLayoutInflater().inflate(R.layout.arb_db_main_border, null);
				return v;

			} else {

				LayoutInflater layoutInflater = getLayoutInflater();
				
				View v = null;
				
				if (BillingUtils.accountMode == 14) {
					//smart
					v = layoutInflater.inflate(R.layout.arb_db_main_button_smart, null);
				}
				else if (isLandscape) {
					v = layoutInflater.inflate(R.layout.arb_db_main_button_big, null);
				}
				else {
					v = layoutInflater.inflate(R.layout.arb_db_main_button, null);
				}

				ArbDbButton b = (ArbDbButton) v.findViewById(R.id.arb_db_button_main);
				b.setText(value);
				b.setTag(i);
				
				// Only the plain portrait case gets the fixed vertical height from resources; the
				// other cases keep the size set by their layout files.
				if (AppOptions.screenLandscape || (BillingUtils.accountMode == 14) || (isLandscape)) {

				}
				else {
					int h;					
					h = (int) getResources().getDimension(R.dimen.button_main_height_vertical);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, h);
					b.setLayoutParams(layoutParams);
				}
			

				b.setOnClickListener(new PartClickListener());
				b.setOnLongClickListener(new PartLongClickListener());

				// *************************************************

				if (AppOptions.isShowIcon) {

					// The part's image (counter holds its drawable, e.g. SettingMain's imageR) shows
					// above the text only with the show-icon option on and a non-zero image.
					if (counter != 0) {

						//smart
						if (isLandscape || BillingUtils.accountMode == 14) {
							b.isLarge = true;
						}

						int mode = BillingUtils.accountMode;

						// small portrait buttons in modes 1 and 12 show no image
						if (!((mode == 1 || mode == 12) && !isLandscape && !AppOptions.screenLandscape)) {
							b.setIcon(counter);
						}
					}

				}

				return v;
			}

		} catch (Exception ex) {
			ArbGlobal.addError("DB094", ex);
		}
		return null;
	}

	/**
	 * Matches case-insensitively, first by tag across every box, then by visible text; e.g. key
	 * "abc" finds a box tagged "ABC" even when another box's text is "abc". Returns null when
	 * neither pass matches or on error.
	 */
	public CheckBox getCheckBoxPart(String key, String value) {
		int i;
		try {

			for (i = 0; i < checkBox.length; i++) {
				if (checkBox[i] != null) {
					if (checkBox[i].getTag() != null) {
						String tag = checkBox[i].getTag().toString().toLowerCase();
						if (tag.equals(key.toLowerCase())) {
							return checkBox[i];
						}
					}
				}
			}

			for (i = 0; i < checkBox.length; i++) {
				if (checkBox[i] != null) {
					String text = checkBox[i].getText().toString().toLowerCase();
					if (text.equals(value.toLowerCase())) {
						return checkBox[i];
					}
				}
			}

		} catch (Exception ex) {
			ArbGlobal.addError("DB101", ex);
		}
		return null;
	}

	public View getPartMain(String partName, String[] key, String[] value, boolean isButton, boolean isLandscape) {
		try {

			// The array ends up all zeros, so no button in this part gets an icon.
			int[] counter = new int[key.length];
			for (int i = 0; i < key.length; i++) {
				counter[i] = 0;
			}

			return getPartMain(partName, key, value, isButton, counter, isLandscape);

		} catch (Exception ex) {
			ArbGlobal.addError("DB099", ex);
		}
		return null;
	}

	/**
	 * key, value and counter are parallel and must be at least key.length long. Entries with an
	 * empty key are skipped and use no index. isButton picks buttons or check boxes.
	 */
	public View getPartMain(String partName, String[] key, String[] value, boolean isButton, int[] counter,
			boolean isLandscape) {

		try {

			int i;
			LayoutInflater layoutInflater = getLayoutInflater();

			// **********************

			View v = null;

			if (isLandscape) {
				v = layoutInflater.inflate(R.layout.arb_db_main_part_vertical, null);
			} else {
				v = layoutInflater.inflate(R.layout.arb_db_main_part, null);
			}

			TextView textView = (TextView) v.findViewById(R.id.arb_db_text_part);
			textView.setText(partName.toUpperCase());

			// ************

			LinearLayout layout = (LinearLayout) v.findViewById(R.id.arb_db_layout_part);

			LinearLayout.LayoutParams layoutParams;

			// Landscape parts stack at full width with their content's height; portrait parts take
			// an equal weighted share of the parent's width.
			if (isLandscape) {
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			else {
				layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1.0f;
			}

			layout.setLayoutParams(layoutParams);

			// *****************************************************************

			for (i = 0; i < key.length; i++) {

				if (isButton) {

					if (!key[i].equals("")) {

						LinearLayout lay = (LinearLayout) v.findViewById(R.id.layout_button);

						// Increment before building so the view's tag and the buttons slot written
						// below share one index.
						indexButton++;
						View t = getButtonMain(value[i], indexButton, counter[i], isLandscape);
						lay.addView(t);

						buttons[indexButton].key = key[i];
						buttons[indexButton].value = value[i];

					}

				} else {

					if (!key[i].equals("")) {

						LinearLayout lay = (LinearLayout) v.findViewById(R.id.layout_button);

						// Same pattern for check boxes: advance first, since getCheckMain writes
						// checkBox at indexCheck.
						indexCheck++;
						View vcheck = getCheckMain(key[i], value[i]);

						// getCheckMain returns null after a logged error, and that entry is left
						// out of the panel.
						if (vcheck != null) {
							lay.addView(vcheck);
						}
					}

				}

			}

			return v;
		} catch (Exception ex) {
			ArbGlobal.addError("DB170", ex);
		}
		return null;
	}

	public View getPartMain(String partName, String[] key, String[] value, int[] counter, boolean isLandscape) {
		try {
			return getPartMain(partName, key, value, true, counter, isLandscape);
		} catch (Exception ex) {
			ArbGlobal.addError("DB098", ex);
		}
		return null;
	}

	public View getPartMainButton(String partName, String[] key, String[] value, boolean isLandscape) {
		try {

			int[] counter = new int[key.length];
			for (int i = 0; i < key.length; i++) {
				counter[i] = 0;
			}

			return getPartMain(partName, key, value, true, counter, isLandscape);

		} catch (Exception ex) {
			ArbGlobal.addError("DB097", ex);
		}
		return null;
	}

	/**
	 * Call before building a new set of parts; without it the indexes carry on from the previous
	 * build and old entries stay in buttons.
	 */
	public void restartButtonMain() {
		try {

			indexCheck = -1;
			indexButton = -1;

			// Both arrays hold 255 entries, which is the most buttons or check boxes one build can
			// place.
			buttons = new KeyValue[255];
			checkBox = new CheckBox[255];

			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = new KeyValue();
				buttons[i].key = "";
				buttons[i].value = "";
			}

			for (int i = 0; i < 25; i++) {
				checkBox[i] = null;
			}

		} catch (Exception ex) {
			ArbGlobal.addError("DB093", ex);
		}

	}

	// *********************************************************

	public boolean checkPartMain(String[] key) {
		// True when at least one key is neither empty nor "-", so the part holds something other
		// than separators; e.g. {"", "-", "k1"} gives true and {"-", ""} gives false.
		try {

			for (int i = 0; i < key.length; i++) {
				if (!key[i].equals("")) {
					if (!key[i].equals("-")) {
						return true;
					}
				}
			}

		} catch (Exception ex) {
			ArbGlobal.addError("DB096", ex);
		}
		return false;
	}

	// ****************************************************************

	public final class PartClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			try {
				// The tag is the index set in getButtonMain, so the KeyValue passed is the one
				// stored for this button.
				clickPart(buttons[(int) v.getTag()]);
			} catch (Exception ex) {
				ArbGlobal.addError("DB102", ex);
			}

		}

	}

	public final class PartLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {

			try {

				if (isEnableFAV) {

					clickFAV(v);

				} else {

					clickLongPart(buttons[(int) v.getTag()]);

				}

			} catch (Exception ex) {
				ArbGlobal.addError("DB102", ex);
			}

			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}

	}

	/**
	 * Subclasses override these hooks; the base versions do nothing and return true.
	 */
	public boolean clickPart(KeyValue value) {
		return true;
	}

	public boolean clickLongPart(KeyValue value) {
		return true;
	}

	// ****************************************************************

}
