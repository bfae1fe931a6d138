/*
 * Base activity that applies the saved screen options when it is created: the orientation,
 * keep-screen-on, and whether right-to-left alignment is in use. When that alignment is on, it
 * re-aligns the child views of LinearLayouts, and it also supplies shared listeners and dialogs.
 * The favorites menu takes two steps: FavLoadClickListener starts a FavLoadThread, which reads the
 * current user's Fav rows off the UI thread and builds KeyValue items. It then posts a
 * FavLoadRunnable to the UI thread, which shows a FavoriteMenu anchored on the clicked view.
 * showQuestion reports each yes/no answer to the listener stored by setOnSetDBQuestion.
 */
package acc.db.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

import com.taldavik.delivery.R;

import java.util.Locale;

public class ArbBaseActivity extends LayoutStyler {

	/**
	 * Read in onCreate. Subclasses set it before onCreate runs, and when it is true the date check
	 * there is skipped.
	 */
	public boolean isMainActivity = false;
	/**
	 * Set by reloadOrientation. Every gravity method that has no explicit flag does nothing and
	 * returns false while this is false.
	 */
	public boolean isUseRightAutoLang = false;

	/**
	 * Shows the settings message and then finishes through quit. Any exception is logged under
	 * DB162.
	 */
	public void errorSettingClose() {
		try {
			showMes(R.string.mes_please_check_the_settings);
			quit();
		} catch (Exception e) {
			ArbGlobal.addError("DB162", e);
		}
	}

	/**
	 * Only direct children that are LinearLayouts are changed: each is set to left gravity and
	 * then walked by gravityTextView. Exceptions are swallowed without logging.
	 */
	public void gravityLayoutView(LinearLayout layout) {
		try {
			int count1 = layout.getChildCount();
			for (int i = 0; i < count1; i++) {
				View view1 = layout.getChildAt(i);
				if (view1 instanceof LinearLayout) {
					LinearLayout layout1 = (LinearLayout) view1;
					layout1.setGravity(Gravity.LEFT);
					gravityTextView(layout1);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true only when the flag is on and the id resolves to a LinearLayout. A missing view
	 * or wrong type is logged as DB327 and returns false.
	 */
	public boolean gravityLayoutView(int viewId) {
		try {
			if (isUseRightAutoLang) {
				LinearLayout layout2 = findViewById(viewId);
				layout2.setGravity(Gravity.LEFT);
				gravityLayoutView(layout2);
				return true;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB327", e);
		}
		return false;
	}

	/**
	 * Walks the tree depth-first through nested LinearLayouts. Radio buttons and check boxes are
	 * aligned right, plain text views left, and views of any other type are left alone.
	 */
	public void gravityTextView(LinearLayout layout) {
		try {
			int count1 = layout.getChildCount();
			for (int i = 0; i < count1; i++) {
				View view1 = layout.getChildAt(i);
				if (view1 instanceof LinearLayout) {
					LinearLayout layout1 = (LinearLayout) view1;
					gravityTextView(layout1);
				} else if (view1 instanceof RadioButton) {
					RadioButton view2 = (RadioButton) view1;
					view2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				} else if (view1 instanceof CheckBox) {
					CheckBox view2 = (CheckBox) view1;
					view2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				} else if (view1 instanceof Button) {
					// buttons keep their own gravity
				} else if (view1 instanceof EditText) {
					// edit fields keep their own gravity
				} else if (view1 instanceof TextView) {
					TextView txt1 = (TextView) view1;
					txt1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			}
		} catch (Exception e) {

		}
	}

	public boolean gravityTextView(int viewId) {
		try {
			if (isUseRightAutoLang) {
				// If the id names a view that is not a LinearLayout, the cast throws and the
				// method returns false after logging DB322.
				gravityTextView((LinearLayout) findViewById(viewId));
				return true;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB322", e);
		}
		return false;
	}

	public boolean gravityTextView(Dialog alert, int viewId) {
		try {
			// Delegates with the activity's isUseRightAutoLang flag. The boolean from the
			// three-argument call is not passed on.
			gravityTextView(alert, viewId, isUseRightAutoLang);
		} catch (Exception e) {
			ArbGlobal.addError("DB326", e);
		}
		return false;
	}

	/**
	 * The parameter shadows the field, so the caller decides whether to align, and the view is
	 * looked up in the dialog rather than in the activity.
	 */
	public boolean gravityTextView(Dialog alert, int viewId, boolean isUseRightAutoLang) {
		if (isUseRightAutoLang) {
			try {
				gravityTextView((LinearLayout) alert.findViewById(viewId));
				return true;
			} catch (Exception e) {
				ArbGlobal.addError("DB321", e);
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so the orientation request and isUseRightAutoLang are
		// set before any code that follows in a subclass's onCreate.
		reloadOrientation();
		try {
			if (AppOptions.isKeepScreen) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB104", e);
		}
		hideKeyboardStart();
		if (!isMainActivity) {
			checkCorrectDate();
		}
	}

	private void checkCorrectDate() {

	}

	/**
	 * Always returns true. quitFinish calls the superclass finish, so a finish override in a
	 * subclass of this class is not invoked.
	 */
	public boolean quit() {quitFinish(); return true;}

	public void quitFinish() { super.finish();}

	/**
	 * The orientation follows the sensor within landscape or portrait, chosen by
	 * AppOptions.isScreenLandscape. The right-to-left flag starts as ArbInfo.isAutoArabic. It is
	 * forced to true only when isUseRightLang and isAlignRightAuto are set, lastRunMode is 1, the
	 * device is not auto-Arabic and auto-rotation is on. If auto-rotation is off, the flag stays
	 * false.
	 */
	public void reloadOrientation() {
		try {
			if (AppOptions.isScreenLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB104", e);
		}
		try {
			isUseRightAutoLang = ArbInfo.isAutoArabic(this);
			if (AppOptions.isUseRightLang && AppOptions.lastRunMode == 1 && AppOptions.isAlignRightAuto) {
				if (!ArbInfo.isAutoArabic(this)) {
						// getInt falls back to 0 when the system setting is absent, which counts
						// as rotation off.
						boolean accelerometerRotation = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) ? true : false;
					if (accelerometerRotation) {
						// force a right-to-left layout direction
						Configuration configuration = getResources().getConfiguration();
						configuration.setLayoutDirection(new Locale("ar"));
						// Updating the resources' configuration makes layouts inflated afterwards
						// use the right-to-left direction taken from the Arabic locale.
						getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
						isUseRightAutoLang = true;
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB104", e);
		}
	}

	public void setEndHistory() {

	}

	public void removeAfterFav() {
			
	}
	
	/**
	 * Runs the Fav query off the UI thread. The view is kept so the menu can later be anchored on
	 * it.
	 */
	public final class FavLoadThread extends Thread {

		private final FavLoadClickListener listener;
		private final View view;

		public FavLoadThread(FavLoadClickListener listener, View view) {
			super();
			this.listener = listener;
			this.view = view;
		}

		@Override
		public void run() {
			// Index of the last filled slot. It starts at -1 so that ++countFav fills from 0, and
			// a value still at -1 after the loop means nothing was added.
			int countFav = -1;
			KeyValue[] keyValues = null;
			ArbDbCursor cursor = null;
			try {
				String SQL = " select Number, ButGUID, Name from Fav where UserGUID = '" + AppDatabase.userGuid + "' order by Number";
				cursor = AppDatabase.getDatabase().rawQuery(SQL);
				int countRow = cursor.getCountRow();
				if (countRow > 0) {
					boolean isMoreOption = false;
					// The sync entry is offered only when sync is enabled and the database type is
					// not SQLite2.
					if (AppOptions.syncEnabled && AppDatabase.sqlClass.type != ArbSQLClass.TypeSQL.SQLite2) {
						isMoreOption = true;
					}
					boolean isSetting = BillingUtils.canView("setting");
					ArbGlobal.addMes("isSync: " + isMoreOption);
					// reserve slots for the setting and sync entries
					if (isSetting) {
						countRow++;
					}
					if (isMoreOption) {
						countRow = countRow + 1;
					}
					// Example: with 3 Fav rows, setting viewable and sync on, the array has 5
					// slots. Slot 0 is the setting entry, slot 1 the sync entry, and favorites
					// fill from slot 2.
					keyValues = new KeyValue[countRow];
					if (isSetting) {
						keyValues[++countFav] = new KeyValue();
						keyValues[countFav].value = getLang(R.string.acc_setting);
						keyValues[countFav].key = "setting";
					}
					if (isMoreOption) {
						keyValues[++countFav] = new KeyValue();
						keyValues[countFav].value = getLang(R.string.sync);
						keyValues[countFav].key = "sync";
					}
				} else {
					// With no rows the array is empty, the loop adds nothing and countFav stays
					// -1, so the hint message is shown instead of a menu.
					keyValues = new KeyValue[countRow];
				}
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					String guidString = cursor.getGuid("ButGUID");
					// Rows whose button fails BillingUtils.canView are skipped. The slots reserved
					// for them stay null at the end of the array.
					if (BillingUtils.canView(guidString)) {
						keyValues[++countFav] = new KeyValue();
						cursor.getInt("Number");
						keyValues[countFav].value = cursor.getStr("Name");
						keyValues[countFav].key = cursor.getGuid("ButGUID");
					}
				}
				cursor.close();
				// Nulling the closed cursor keeps the finally block from closing it a second time.
				cursor = null;
				if (countFav != -1) {
					// The menu touches views, so it is built and shown on the UI thread through
					// FavLoadRunnable.
					runOnUiThread(new FavLoadRunnable(this, keyValues));
				} else {
					showMes(R.string.mes_add_favorites_buttons_main_screen);
				}
			} catch (Exception e) {
				ArbGlobal.addError("DB374", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

	}

	public final class FavLoadRunnable implements Runnable {

		private final FavLoadThread thread;
		private final  KeyValue[] items;

		public FavLoadRunnable(FavLoadThread thread, KeyValue[] items) {
			this.thread = thread;
			this.items = items;
		}

		@Override
		public void run() {
			// Shows the items exactly as the thread built them, anchored on the view whose click
			// started the thread.
			FavoriteMenu menu = new FavoriteMenu();
			menu.menuItems = items;
			menu.show(ArbBaseActivity.this, thread.view);
		}

	}
	public final class FavLoadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Each click starts a new thread and a new query.
			new FavLoadThread(this, view).start();
		}

	}

	public final class FavDeleteLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			try {
				AlertDialog.Builder alert = new AlertDialog.Builder(ArbBaseActivity.this);
				alert.setMessage(getLang(R.string.mes_want_delete_all_favorites));
				alert.setCancelable(false);
				alert.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							String SQL = "delete from Fav where UserGUID = '" + AppDatabase.userGuid + "'";
							AppDatabase.getDatabase().execSQL(SQL);
							removeAfterFav();
						} catch (Exception e) {
							ArbGlobal.addError("DB102", e);
						}
					}
				});
				// The no-op listener only supplies the button. Pressing it closes the dialog and
				// keeps all favorites.
				alert.setNeutralButton(getLang(R.string.acc_cancel), new NoOpClickListener());
				alert.create().show();
			} catch (Exception e){
				ArbGlobal.addError("DB375", e);
			}
			return true;
		}

	}

	public static final class NoOpClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		
		}
	}

	public void setLayoutColorAndLang() {
		// The language is applied before the colours. Both work on the view with id layout_main,
		// so the content layout needs that id.
		setLayoutMainLang();
		setLayoutMainColor();
	}

	public void setLayoutMainColor() {
		AppDatabase.setLayoutColor(this, null, R.id.layout_main, false);
	}

	public void setLayoutMainLang() {
		AppDatabase.setLayoutLang(this, R.id.layout_main);
	}

	public final class ProcessorLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			showProcessorMes();
			return true;
		}
	}

	public final class ProcessorClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// When unlicensed, the click does nothing. Otherwise it resets the processor's
			// counters.
			if (LicenseManager.isUnlicensed()) {
				return;
			}
			ArbDbProcessorActivity.resetCounters();
		}
	}

	/**
	 * Opens ArbDbProcessorActivity unless LicenseManager reports the app as unlicensed. Failures
	 * are logged as DB074.
	 */
	public void showProcessorMes() {
		try {
			if (LicenseManager.isUnlicensed()) {
				return;
			}
			Intent Intent = new Intent(ArbBaseActivity.this, ArbDbProcessorActivity.class);
			startActivity(Intent);
		} catch (Exception e) {
			ArbGlobal.addError("DB074", e);
		}
	}

	public void setHidePortrait(final int viewId) {
		// Posted to the UI thread, so it can be called from any thread. The view is shown on
		// tablets or in landscape and hidden with GONE otherwise, and each failure is logged as
		// DB343.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isVisible = false;
					boolean isTab = false;
					try {
						isTab = ArbGlobal.isTab(ArbBaseActivity.this);
					} catch (Exception e) {
						ArbGlobal.addError("DB343", e);
						return;
					}
					try {
						if (isTab || AppOptions.isScreenLandscape || ArbBaseActivity.this.findViewById(viewId) == null) {
							isVisible = true;
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB343", e);
						return;
					}
					if (isVisible) {
						ArbBaseActivity.this.findViewById(viewId).setVisibility(View.VISIBLE);
					} else {
						ArbBaseActivity.this.findViewById(viewId).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB343", e);
				}
			}
		});
	}

	public final class CloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Closes the window at once. showMessageCloseWindow asks the user first.
				finish();
			} catch (Exception e) {
				ArbGlobal.addError("DB239", e);
			}
		}

	}

	public void showMessageCloseWindow() {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getLang(R.string.meg_do_you_want_close_window));
			alert.setCancelable(false);
			alert.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ArbBaseActivity.this.finish();
				}
			});
			// Cancel only cancels the dialog and leaves the window open.
			alert.setNegativeButton(getLang(R.string.acc_cancel), new CancelClickListener());
			alert.create().show();
		} catch (Exception e) {
			ArbGlobal.addError("DB239", e);
		}
	}

	public static final class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	// ---- the yes/no question of the record screens (AppContext, PosRecord)

	public DialogActivity.QuestionListener questionListener;

	/** The listener told the answer of the next showQuestion. */
	public void setOnSetDBQuestion(DialogActivity.QuestionListener listener) {
		// Only one listener is held, and a later call replaces it.
		questionListener = listener;
	}

	/** Asks a yes/no question; the answer goes with id to the listener set by setOnSetDBQuestion. */
	public void showQuestion(final String message, final int id) {
		// The dialog is built on the UI thread, so it can be called from any thread. Because it is
		// not cancelable, it closes only through one of the two buttons. The listener is read at
		// click time, so if it is null the answer is dropped.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AlertDialog.Builder b = new AlertDialog.Builder(ArbBaseActivity.this);
					b.setMessage(message);
					b.setCancelable(false);
					b.setPositiveButton(getString(arb.mhm.arbstandard.R.string.arb_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (questionListener != null) questionListener.onAnswer(id, true);
						}
					});
					b.setNegativeButton(getString(arb.mhm.arbstandard.R.string.arb_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (questionListener != null) questionListener.onAnswer(id, false);
						}
					});
					b.create().show();
				} catch (Exception e) {
					ArbGlobal.addError("Acc1137", e);
				}
			}
		});
	}
}
