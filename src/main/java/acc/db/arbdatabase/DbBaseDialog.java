/*
 * Base activity for edit screens that tracks unsaved changes and shows a wait dialog while work
 * runs. initLayout walks the layout_main tree and hooks text, check-box and radio-button views, so
 * any edit calls setChanged(true). It then starts startRefreshThread, which clears the flag at
 * once and again after 500 ms, so values filled in while the screen loads are not counted. When
 * changed is set, finish and the back key both route through askSaveChanges, and only quitFinish
 * actually closes the activity. disableViewAndShowWait and enableViewAndDismissWait run on the UI
 * thread and share progressDialog.
 */
package acc.db.arbdatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class DbBaseDialog extends ArbBaseActivity {

	public ProgressDialog progressDialog;
	public boolean changed = false;
	/**
	 * When false, setChanged ignores its argument and changed keeps its current value.
	 */
	public boolean trackChanges = true;
	public boolean reloadOnQuit = false;
	/**
	 * Read once when the activity object is created; later changes to AppOptions.isShowProcesses
	 * do not reach it.
	 */
	public boolean waitByDefault = AppOptions.isShowProcesses;

	public void setChanged(boolean b) {
		if (trackChanges) {
			changed = b;
		}
	}

	/**
	 * Recursive walk over a layout's children. TabHost is tested before FrameLayout, and TabWidget
	 * before LinearLayout, because each is a subclass of the latter. Views of types not listed
	 * here get no listener.
	 */
	public final void attachChangeListeners(LinearLayout layout) {
		try {
			int count = layout.getChildCount();
			for (int i = 0; i < count; ++i) {
				View view = layout.getChildAt(i);
				if (view instanceof TabHost) {
					try {
						ViewGroup g = (ViewGroup) view;
						int c = g.getChildCount();
						for (int j = 0; j < c; ++j) {
							View v = g.getChildAt(j);
							// A tab strip directly inside a TabHost goes to setElement instead of
							// being searched for layouts.
							if (v instanceof TabWidget) {
								setElement((TabWidget) v);
							} else if (v instanceof FrameLayout) {
								attachLayoutListeners((FrameLayout) v);
							}
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB041", e);
					}
				} else if (view instanceof FrameLayout) {
					attachLayoutListeners((FrameLayout) view);
				} else if (view instanceof TabWidget) {
					try {
						ViewGroup g = (ViewGroup) view;
						int c = g.getChildCount();
						for (int j = 0; j < c; ++j) {
							View v = g.getChildAt(j);
							if (v instanceof FrameLayout) {
								attachLayoutListeners((FrameLayout) v);
							}
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB039", e);
					}
				} else if (view instanceof ScrollView) {

					try {
						ViewGroup g = (ViewGroup) view;
						int c = g.getChildCount();
						for (int j = 0; j < c; ++j) {
							View v = g.getChildAt(j);
							if (v instanceof LinearLayout) {
								attachChangeListeners((LinearLayout) v);
							}
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB038", e);
					}
				} else if (view instanceof LinearLayout) {
					attachChangeListeners((LinearLayout) view);
				} else if (view instanceof ClearableEditText) {
					// All three watcher callbacks mark the form changed, so one keystroke sets the
					// flag several times with the same result.
					try {
						((ClearableEditText) view).addTextChangedListener(new TextWatcher() {
							@Override
							public void afterTextChanged(Editable s) {
								setChanged(true);
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								setChanged(true);
							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								setChanged(true);
							}
						});
					} catch (Exception e) {
						ArbGlobal.addError("DB021", e);
					}
				} else if (view instanceof CheckBox) {
					// setOnClickListener replaces any click listener the check box already had;
					// the same holds for the radio button below.
					try {
						((CheckBox) view).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setChanged(true);
							}
						});
					} catch (Exception ignored) {
					}
				} else if (view instanceof RadioButton) {
					try {
						((RadioButton) view).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setChanged(true);
							}
						});
					} catch (Exception ignored) {
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB020", e);
		}

	}

	/**
	 * The WaitThread is always started from the UI thread, even when this method is called from
	 * another thread.
	 */
	public final void startRefreshThread() {
		try {
			setChanged(false);
			if (Looper.myLooper() != Looper.getMainLooper()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WaitThread thread = new WaitThread(DbBaseDialog.this);
						thread.start();
					}
				});
			} else {
				WaitThread thread = new WaitThread(this);
				thread.start();
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB038", e);
		}
	}

	public void closeDialogWait(View view) {
		enableViewAndDismissWait(view, false);
	}

	/**
	 * With no change, the screen closes at once. Otherwise a non-cancelable dialog offers three
	 * buttons: OK calls onSaveConfirmed, Cancel keeps the screen open, and No quits without
	 * saving.
	 */
	public void askSaveChanges() {
		try {
			if (!changed) {
				quit();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(DbBaseDialog.this);
				builder.setMessage(AppDatabase.getText(R.string.meg_want_save_changes));
				builder.setCancelable(false);
				builder.setPositiveButton(AppDatabase.getText(R.string.acc_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// onSaveConfirmed is empty here, so a subclass must save and then call
						// quit itself to close the screen.
						DbBaseDialog.this.onSaveConfirmed();
					}
				});
				builder.setNeutralButton(AppDatabase.getText(R.string.acc_cancel), new NoOpClickListener());
				builder.setNegativeButton(AppDatabase.getText(R.string.acc_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quit();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		} catch (Exception e) {
			ArbGlobal.addError("DB432", e);
		}

	}

	/**
	 * The dialog is dismissed only when wait is true. A dialog opened with forceWaitDialog while
	 * waitByDefault is false must therefore be closed with forceWaitDialog true as well.
	 */
	public final void enableViewAndDismissWait(final View v, boolean forceWaitDialog) {
		final boolean wait = waitByDefault || forceWaitDialog;
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (v != null) {
							v.setEnabled(true);
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB031", e);
					}

					try {
						if (wait && progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB150", e);
					}
				}
			});
		} catch (Exception e) {
			ArbGlobal.addError("DB218", e);
		}
	}

	public void onSaveConfirmed() {
	}

	/**
	 * Any finish call, including the one from onBackPressed, asks about unsaved changes;
	 * quitFinish calls super.finish to really close.
	 */
	@Override
	public void finish() {
		askSaveChanges();
	}

	/**
	 * Requires a LinearLayout with id layout_main in f. Listeners are attached first, so the reset
	 * after 500 ms also clears changes made while the screen's values are being loaded.
	 */
	public final void initLayout(DbBaseDialog f) {

		try {

			LinearLayout layout = f.findViewById(R.id.layout_main);
			attachChangeListeners(layout);

			startRefreshThread();

		} catch (Exception e) {
			ArbGlobal.addError("DB043", e);
		}
	}

	/**
	 * Handles a FrameLayout container by walking only its LinearLayout children.
	 */
	public final void attachLayoutListeners(FrameLayout view) {
		try {
			int count = view.getChildCount();
			for (int i = 0; i < count; ++i) {
				View v = view.getChildAt(i);
				if (v instanceof LinearLayout) {
					attachChangeListeners((LinearLayout) v);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB040", e);
		}
	}

	public final void showWaitMessage(int id) {
		disableViewAndShowWait(null, id, false);
	}

	public final void showWaitMessage(View v, int id, boolean forceWaitDialog) {
		disableViewAndShowWait(v, id, forceWaitDialog);
	}

	/**
	 * Disables v and, when wait is true, replaces any showing dialog with a new indeterminate one
	 * that displays the text for id. The new dialog is stored in progressDialog so that
	 * enableViewAndDismissWait can close it.
	 */
	public final void disableViewAndShowWait(final View v, final int id, boolean forceWaitDialog) {
		try {
			final boolean wait = waitByDefault || forceWaitDialog;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (v != null) {
							v.setEnabled(false);
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB202", e);
					}

					try {
						if (wait && progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (wait) {
							progressDialog = ProgressDialog.show(DbBaseDialog.this, "", AppDatabase.getText(id), true);
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB202", e);
					}
				}
			});
		} catch (Exception e) {
			ArbGlobal.addError("DB202", e);
		}
	}

	/**
	 * A changed form goes through finish, and so through askSaveChanges; an unchanged one takes
	 * the default back action.
	 */
	@Override
	public void onBackPressed() {

		try {
			if (!changed) {
				super.onBackPressed();
			} else {
				this.finish();
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB202", e);
		}
	}

	@Override
	public boolean quit() {

		quitFinish();

		return true;
	}

	/**
	 * When reloadOnQuit is set, reloadBalance runs before the activity closes.
	 */
	@Override
	public final void quitFinish() {
		try {
			if (reloadOnQuit) {
				AppDatabase.restarter.reloadBalance("quit");
			}

			super.finish();
		} catch (Exception e) {
			ArbGlobal.addError("DB202", e);
		}
	}
}
