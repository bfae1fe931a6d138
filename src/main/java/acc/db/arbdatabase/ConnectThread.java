package acc.db.arbdatabase;

import app.main.AppContext;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Work that needs the database, run off the UI thread. Three kinds, by constructor:
 * - a screen to open: connects, then opens targetClass with the given menu items on the UI thread;
 * - a card's save result: runs one of the owner's result handlers (onSubmitAccepted or onDeleteResult);
 * - a record of a search field: connects, then opens the record's card.
 */
public final class ConnectThread extends Thread {
	public AppContext appContext;
	public Class targetClass;
	public AppContext.MenuItem[] items;
	public ProgressDialog progressDialog;

	public boolean isRemote;
	public DbRecordEditor owner;
	public boolean option1;
	public boolean option2;

	public DbSearchField handler;
	public String guid;
	public String name;
	public Class recordClass;
	public ProgressDialog dialog;

	public ConnectThread(AppContext activity, Class targetClass, AppContext.MenuItem[] menuItems, ProgressDialog progressDialog) {
		appContext = activity; this.targetClass = targetClass; items = menuItems;
        this.progressDialog = progressDialog;
    }

    public ConnectThread(DbRecordEditor dbRecordEditor, boolean remote, boolean option1, boolean option2) {
        this.owner = dbRecordEditor;
        this.isRemote = remote;
        this.option1 = option1;
        this.option2 = option2;
    }

    public ConnectThread(DbSearchField handler, String guid, String name, Class recordClass, ProgressDialog dialog) {
        super();
        this.handler = handler;
        this.guid = guid;
        this.name = name;
        this.recordClass = recordClass;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
		if (owner != null) {
			runResult();
		} else if (handler != null) {
			runRecord();
		} else {
			runScreen();
		}
	}

	private void runScreen() {
		final AppContext activity = appContext;
		final ProgressDialog progressDialog = this.progressDialog;
		try {
			// Only showActivity is posted to the UI thread. The failure message is shown from this
			// thread.
			if(AppDatabase.tryConnect(activity)){
				activity.runOnUiThread(new ShowActivityRunnable(this));
			} else {
				activity.showMes(R.string.meg_error_connecting_database);
			}
		}catch (Exception e) {
			ArbGlobal.addError("DB352", e);
		}finally {
	        progressDialog.cancel();
	    }
	}

    private void runResult() {
        boolean remote = this.isRemote;
        boolean option2 = this.option2;
        boolean option1 = this.option1;
        DbRecordEditor dbRecordEditor = this.owner;
        try {
            // isRemote true calls onSubmitAccepted; false calls onDeleteResult.
            if (remote) {
                dbRecordEditor.onSubmitAccepted(option1, option2);
            } else {
                dbRecordEditor.onDeleteResult(option1, option2);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB272", e);
        }
    }

    /**
     * The connection check decides whether the record opens or an error message is shown. The
     * progress dialog is cancelled in finally, whether it succeeds, fails or throws.
     */
    private void runRecord() {
        try {
            DbSearchField handler2 = handler;
            if (AppDatabase.tryConnect(handler2.activity)) {
                handler2.activity.runOnUiThread(new ConnectRunnable(this));
            } else {
                AppDatabase.t0(R.string.meg_error_connecting_database);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB357", e);
        } finally {
            dialog.cancel();
        }
    }
}
