/*
 * Base screen for editing one database row as a card: it turns billing and option settings into
 * add, modify, delete and browse rights, wires a toolbar of tagged buttons, and moves between rows
 * by their number column with SQL built for MSSQL (top 1) or other engines (limit 1). currentId
 * and currentGuid name the shown row; -1 with the zero GUID is the state of a card not yet stored,
 * and most save, delete and lock checks branch on it. Slow work runs on worker threads behind a
 * wait dialog, with view changes posted back through runOnUiThread. loadPermissions has to run
 * before startSetting, which hides toolbar layouts from the levels it finds.
 */
package acc.db.arbdatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

import com.taldavik.delivery.R;

import app.main.BillingUtils;
import app.main.QueryHelper;
import app.main.StringUtil;
import app.main.SyncActivity2;

/**
 * Reads the inherited tableName, numberField, guidField, defaultFilter, extraWhere, changed and
 * dialog; subclasses can override the hooks that are empty or trivial here, such as
 * updateDocument, insert2, getCardInfo, validate, clear and the on...Requested chain.
 */
public class DbRecordEditor extends DbSearchDialog {

	/**
	 * Passed as the show argument of startSave by clickSave; being final true, that argument is
	 * always true from there.
	 */
	public final boolean closeAfterSave = true;
	/**
	 * Set by the base updateDocument and insert2; finish reads it with syncOnFinish to choose
	 * between syncing and asking to save, and clears it after syncing.
	 */
	public boolean transactionSaved = false;
	/**
	 * True only while saveNewRecord runs, whose finally resets it; validateInput also resets it to
	 * false when it starts.
	 */
	public boolean inSave = false;
	/**
	 * Comma separated list of quoted values built by addQuotedValue and handed to SyncTableThread
	 * by syncAfterClose; adding a and then b gives 'a', 'b'.
	 */
	public String whereClause = "";
	/**
	 * When true, closeIfFinishing posts QuitAfterCheckTask; loadExtras sets it from extrasLoaded
	 * after using an extra, while queryRecord and onItemSelected2 clear it.
	 */
	public boolean closeAfter = false;
	/**
	 * Set by readRecordFields for a security level 2 row owned by another user when the user is
	 * not an admin; clearFields resets it.
	 */
	public boolean readOnly = false;
	/**
	 * Makes image storage use the Attachments table and an 800 resize, and makes
	 * validateBeforeSave run checkRecordUnchanged on stored rows.
	 */
	public boolean isAttachment = false;
	/**
	 * isMerged, isInvoiceLinked and printedLock each switch on one refusal in
	 * checkRecordUnchanged: a row with IsExport set, a row another non-recycled row references, a
	 * printed row.
	 */
	public boolean isMerged = false;
	public boolean isInvoiceLinked = false;
	public boolean printedLock = false;
	/**
	 * Loaded from IsRecycleBin only when useRecycleBin is false; while true, checkModifyAllowed
	 * refuses every modify, add and delete check that passes through it.
	 */
	public boolean inRecycleBin = false;
	/**
	 * Also picks which prompt text deleteRecord shows.
	 */
	public boolean useRecycleBin = true;
	/**
	 * Both come from the SecurityID column: securityLevel drives the icon and readOnly, while
	 * securityId decides in checkModifyAllowed whether ownership is checked (values 1 and 2).
	 */
	public int securityLevel = 0;
	public int securityId = 0;

	/**
	 * userGuid is the owner used by High-level checks and becomes the current user on a blank
	 * card; originalUserGuid and modifiedDate keep the values read from the row so
	 * checkRecordUnchanged can see whether the row was saved again since.
	 */
	public String userGuid = "";
	public String originalUserGuid = "";
	public String modifiedDate = "";
	/**
	 * Lets finish call syncAfterClose after a save instead of asking to save changes.
	 */
	public boolean syncOnFinish = false;

	/**
	 * currentId holds the numberField value of the shown row; -1 with the zero GUID is what
	 * clearFields, resetIds, saveNewRecord and copyRecord set for a card not yet stored.
	 */
	public int currentId = -1;
	public String currentGuid = "00000000-0000-0000-0000-000000000000";
	public String defaultGuid = "00000000-0000-0000-0000-000000000000";

	/**
	 * Hides the New layout in startSetting when false; loadPermissions clears it for Printers in
	 * account mode 14.
	 */
	public boolean allowNew = true;
	/**
	 * When true, clearFields fills codeEdit from CodeGenerator.generateCodeWhere under
	 * defaultFilter instead of leaving it empty.
	 */
	public boolean hasCodeField = true;
	public ArbDBEditText codeEdit;
	public ArbDBEditText nameEdit;
	public ArbDBEditText latinNameEdit;
	/**
	 * hasLatinName and hasCode let startSetting hide the latin name and code layouts when the
	 * matching AppOptions flags are off.
	 */
	public boolean hasLatinName = true;
	public ArbDBEditText notesEdit = null;
	public ArbDBEditText orderEdit;
	public ArbDBEditText fieldEdit;
	public CheckBox isViewCheckBox;
	public ArbDBEditTotal numberEdit;
	/**
	 * hasCard turns on the card image views and handlers in startSetting; hasColor shows the color
	 * button and adds the Color column.
	 */
	public boolean hasCard = false;
	public boolean hasColor = false;
	public boolean hasCode = true;
	/**
	 * Holds what AppDatabase.toColorValue returns in setColor and is the color the picker opens
	 * with.
	 */
	public int colorValue = 0xffffff;
	/**
	 * cardBitmap is an image picked or taken but not saved yet; cardImageUri is the MediaStore
	 * entry the camera writes to, read back for request 13.
	 */
	public Bitmap cardBitmap;
	public Uri cardImageUri;
	public Button colorButton;
	public ImageView favoritesImage;
	/**
	 * Being final true, startSetting always finds and wires the toolbar views.
	 */
	public final boolean hasGrid = true;
	/**
	 * Each of these gets an Integer tag in startSetting that ToolbarClickListener maps to an
	 * action.
	 */
	public ImageView nextImage;
	public ImageView firstImage;
	public ImageView priorImage;
	public ImageView lastImage;
	public ImageView deleteImage;
	public ImageView modifiedImage;
	public ImageView newImage;
	public ImageView addImage;
	public ImageView gridImage;
	public ImageView securityImage;
	public ImageView cardImage;
	/**
	 * Replaces the title text in reloadTitle when not empty.
	 */
	public String titleText2 = "";

	/**
	 * loadExtrasOnStart makes startSetting end with loadExtras; extrasLoaded is copied into
	 * closeAfter when an intent extra was used.
	 */
	public boolean loadExtrasOnStart = true;
	public boolean extrasLoaded = false;
	/**
	 * Computed by refreshNavigationState: canNavNext is true when rows with a smaller number exist
	 * and enables first and prior, canNavPrev covers larger numbers and enables last and next.
	 */
	public boolean canNavNext = true;
	public boolean canNavPrev = true;
	/**
	 * Set while changeState's worker thread runs; a call arriving meanwhile returns at once
	 * instead of starting a second refresh.
	 */
	public boolean stateBusy = false;
	/**
	 * Read and cleared by the first threaded changeState, so only that refresh shows a wait
	 * dialog.
	 */
	public boolean refreshAfter = true;
	/**
	 * True after the delete-image button reset the card image, so saveCardImage deletes the stored
	 * image; loadCardImage and a new pick set it false again.
	 */
	public boolean imageChanged = false;
	/**
	 * Final true, so checkModifyAllowed always applies its ownership check to stored rows.
	 */
	public final boolean checkFlag = true;

	/**
	 * Rights resolved by loadPermissions; the get...Access methods return them unless a mode field
	 * forces a value.
	 */
	public AccessLevel addLevel = AccessLevel.Allow;
	public AccessLevel modifyLevel = AccessLevel.Allow;
	public AccessLevel deleteLevel = AccessLevel.Allow;
	public AccessLevel browseLevel = AccessLevel.Allow;
	public AccessLevel viewLevel = AccessLevel.Allow;
	/**
	 * Mode values: 3 forces Allow, 2 forces Block, any other value such as the default 1 falls
	 * back to the matching level; setStateTypes sets the modify, delete and browse modes together.
	 */
	public int addMode = 1, modifyMode = 1, deleteMode = 1, browseMode = 1;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public boolean update(final boolean realTime, final boolean ifNeeded)
			throws Exception {
		return updateDocument(realTime, ifNeeded);
	}

	public boolean updateDocument(final boolean realTime, final boolean ifNeeded) throws Exception {
		// The base version only calls onCardClosed and sets transactionSaved, then reports
		// success; update and insert2 are the points a subclass overrides.
		onCardClosed();
		transactionSaved = true;
		return true;
	}

	public void onCardClosed() {
		addMes("isAfterTransactionSave");
	}

	@Override
	public String getExtraColumns() {
		// The leading comma lets the text follow other columns; without hasColor nothing is added.
		if (hasColor) {
			return " , Color as Color ";
		}
		return "";
	}

	public boolean validateInput() {
		// Checks run in order: recycle bin and ownership, then add or modify rights by whether the
		// card is stored, then the screen's validate.
		inSave = false;
		try {
			if (!checkModifyAllowed()) {
				return false;
			}
			// A card with the zero GUID needs the add right; a stored one needs modify, and at
			// High only its owner, compared case-insensitively with the current user, may change
			// it.
			if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
				if (getAddAccess() == AccessLevel.Block) {
					showMes(R.string.mes_you_have_power_modify);
					return false;
				}
			} else {
				if (getModifyAccess() == AccessLevel.Block) {
					showMes(R.string.mes_you_have_power_modify);
					return false;
				} else if ((getModifyAccess() == AccessLevel.High)
						&& (!(userGuid.toUpperCase()
								.equals(AppDatabase.userGuid.toUpperCase())))) {
					showMesDialog(R.string.mes_you_have_permission_modification);
					return false;
				}
			}
			return validate();
		} catch (Exception er) {
			ArbGlobal.addError("DB379", er);
			return false;
		}
	}

	public final boolean checkModifyAllowed() {

		// A recycled row is refused before any right is looked at.
		if (inRecycleBin) {
			showMesDialog(R.string.mes_invoice_cannot_modified_recycle_bin);
			return false;
		}
		// Only stored rows are checked: admins pass, rows whose securityId is not 1 or 2 pass, and
		// for 1 or 2 the user who saved the row must be the current one; securityId 2 saved by
		// another user shows a message and returns false.
		if (checkFlag && (!currentGuid.equals("00000000-0000-0000-0000-000000000000"))) {
			if (BillingUtils.isAdmin) {
				return true;
			}
			if ((securityId != 1) && (securityId != 2)) {
				return true;
			}
			if (!(originalUserGuid.toUpperCase()
					.equals(AppDatabase.userGuid.toUpperCase()))) {
				showMes(R.string.mes_you_have_power_modify);
				return false;
			}
		}
		return true;
	}

	public final void startSave(final View view, final boolean show,
			final boolean realTime, final boolean isClose) {
		// Validation runs on the calling thread before the wait dialog opens, so a refusal leaves
		// no dialog to close; the save itself runs on SaveThread.
		if (!validateInput()) {
			return;
		}
		openDialogWait(view, R.string.save_please_wait, false);
		new SaveThread(this, view, show, realTime, isClose).start();
	}

	// Dispatches to insert or update depending on whether the card is new.
	public final boolean saveRecord(final boolean realTime,
			final boolean ifNeeded) throws Exception {
		// Same rights as validateInput, but a Block refusal returns false without a message, and
		// the insert path has no owner check.
		if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
			if (getAddAccess() == AccessLevel.Block) {
				return false;
			}
			return insert(realTime, ifNeeded);
		}
		if (getModifyAccess() == AccessLevel.Block) {
			return false;
		}
		if ((getModifyAccess() == AccessLevel.High)
				&& (!(userGuid.toUpperCase()
						.equals(AppDatabase.userGuid.toUpperCase())))) {
			showMesDialog(R.string.mes_you_have_permission_modification);
			return false;
		}
		return update(realTime, ifNeeded);
	}

	/** After a save (see ConnectThread): the screen's reload hooks. */
	public void onSubmitAccepted(final boolean show, final boolean realTime) {
		// onSubmitAccepted, onRecordChanged and onReloadRequested form a chain of override points
		// ending in an empty onReloadRequested; overriding one link stops the calls below it
		// unless it calls super.
		onRecordChanged(show, realTime);
	}

	public void onRecordChanged(final boolean clear, final boolean requery) {
		onReloadRequested(clear, requery);
	}

	public void onReloadRequested(final boolean force, final boolean loadRecord) {
	}

	public void onPostLoad() {
	}

	public void onModifyResult(boolean b, boolean c) {
		// Results follow the same pattern: onDeleteResult goes to onModifyResult,
		// onRecordRefreshed and finally the empty onClearRequested.
		onRecordRefreshed(b, c);
	}

	public void onRecordRefreshed(final boolean clear, final boolean requery) {
		onClearRequested(clear, requery);
	}

	public void onClearRequested(final boolean clear, final boolean unused) {
	}

	/** After a save or delete: the form's result handler (cards refresh their view here). */
	public void onDeleteResult(boolean status, boolean hasChanged) {
		onModifyResult(status, hasChanged);
	}

	/** The card shown now: the one that changed data on another screen refreshes it. */
	public static DbRecordEditor current = null;

	@Override
	public void onResume() {
		super.onResume();
		// Set on each resume, so it refers to the editor resumed last.
		current = this;
	}

	/** Another screen moved a record to the recycle bin: the open card starts a new record. */
	public static void setCurrentGuid(String guid) {
		// setCurrentGuid, refreshList and setStatusText all pass their argument straight to
		// ChangeNotifier.notifyChanged; none of them touches the editor directly.
		ChangeNotifier.notifyChanged(guid);
	}

	/** Another screen changed the records the open card lists. */
	public static void refreshList(String table) {
		ChangeNotifier.notifyChanged(table);
	}

	public static void setStatusText(String text) {
		ChangeNotifier.notifyChanged(text);
	}

	/** Updates the navigation and state icons on the UI thread. */
	public void refreshForm() {
		// Also called from worker threads; the navigation counts then run on the UI thread, unlike
		// changeState's threaded path.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					refreshNavigationState();
				} catch (Exception er) {
					ArbGlobal.addError("DB104", er);
				}
			}
		});
	}

	public void refreshView() {
		refreshForm();
	}

	public final boolean saveIfAllowed(final boolean realTime, final boolean ifNeeded) throws Exception {
		return saveRecord(realTime, ifNeeded);
	}

	public final void syncAfterClose() {
		try {
			// Sync starts only with a connected server, autoSync on, a non-SQLite2 connection and
			// a table name; the progress dialog and whereClause go to SyncTableThread.
			if (AppOptions.isServerConnected()) {
				String table = tableName;
				String values = whereClause;
				try {
					if (AppDatabase.settings.autoSync
							&& AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2
							&& !table.equals("")) {
						ProgressDialog progress = ProgressDialog.show(this, "",
								AppDatabase.getText(R.string.sync_please_wait), true);
						new SyncTableThread(table, this, values, progress).start();
					}
				} catch (Exception er) {
					ArbGlobal.addError("DB193", er);
				}
			}
		} catch (Exception er) {
			ArbGlobal.addError("DB157", er);
		}
	}

	// Appends a quoted value to the comma separated list used for syncing.
	public final void addQuotedValue(final String value) {
		StringBuilder builder;
		// The first value opens with a quote; later ones add a comma and a quote after the
		// existing list, and concat closes the quote.
		if (whereClause.equals("")) {
			builder = new StringBuilder("'");
		} else {
			builder = new StringBuilder();
			builder.append(whereClause);
			builder.append(", '");
		}
		whereClause = StringUtil.concat(builder, value, "'");
	}

	public static void closeIfFinishing(final DbRecordEditor editor) {
		// Static so a worker thread can pass the editor; the quit task is posted to the UI thread
		// only when closeAfter is set.
		ArbGlobal.addMes("checkCloseAfter:00");

		if (editor.closeAfter) {
			ArbGlobal.addMes("checkCloseAfter:01");

			editor.runOnUiThread(new QuitAfterCheckTask(editor));
		}
	}

	public boolean insert(final boolean realTime, final boolean ifNeeded)
			throws Exception {
		// insert, insertDocument and insert2 are nested override points; the base insert2 does
		// what updateDocument does.
		return insertDocument(realTime, ifNeeded);
	}

	public boolean insertDocument(final boolean realTime, final boolean ifNeeded) throws Exception {
		return insert2(realTime, ifNeeded);
	}

	public boolean insert2(final boolean realTime, final boolean ifNeeded)
			throws Exception {
		onCardClosed();
		transactionSaved = true;
		return true;
	}

	// Resolves the add/modify/delete/browse permissions of this card and
	// restricts the browse filter accordingly.
	public final void loadPermissions(final String permissionKey,
			final boolean allowWhenLocked, final boolean forceReadOnly) {
		// Starts from the four BillingUtils.getAccess results for permissionKey; later rules
		// overwrite earlier ones, so their order decides the outcome.
		addLevel = BillingUtils.getAccess("AddID", permissionKey);
		modifyLevel = BillingUtils.getAccess("ModifiedID", permissionKey);
		deleteLevel = BillingUtils.getAccess("DeleteID", permissionKey);
		browseLevel = BillingUtils.getAccess("BrowseID", permissionKey);
		// Restricted users lose add, modify and delete except on Pos, Printers and Customers;
		// Printers and Customers then get modify back in account modes 2 and 3, and add in mode 2.
		if (AppDatabase.isRestrictedUser() && !tableName.equals("Pos")
				&& !tableName.equals("Printers")
				&& !tableName.equals("Customers")) {
			addLevel = AccessLevel.Block;
			modifyLevel = AccessLevel.Block;
			deleteLevel = AccessLevel.Block;
		}
		if (tableName.equals("Printers") || tableName.equals("Customers")) {
			int mode = BillingUtils.accountMode;
			if (mode == 2 || mode == 3) {
				if (mode == 2) {
					addLevel = AccessLevel.Allow;
				}
				modifyLevel = AccessLevel.Allow;
			}
		}
		// Further exceptions: Bonds in mode 15 lose modify and delete, Printers in mode 14 lose
		// add, delete and New, restricted users always lose delete, and mode 10 blocks everything
		// including view.
		if (tableName.equals("Bonds") && BillingUtils.accountMode == 15) {
			modifyLevel = AccessLevel.Block;
			deleteLevel = AccessLevel.Block;
		}
		if (tableName.equals("Printers") && BillingUtils.accountMode == 14) {
			allowNew = false;
			addLevel = AccessLevel.Block;
			deleteLevel = AccessLevel.Block;
		}
		if (AppDatabase.isRestrictedUser()) {
			deleteLevel = AccessLevel.Block;
		}
		if (BillingUtils.accountMode == 10) {
			addLevel = AccessLevel.Block;
			modifyLevel = AccessLevel.Block;
			deleteLevel = AccessLevel.Block;
			viewLevel = AccessLevel.Block;
		}
		// The subclass hooks run after the table rules; if add or modify is then open, view is
		// forced to Allow, so mode 10 with a hook returning Allow for add ends with view allowed.
		addLevel = adjustAddPermission(addLevel);
		modifyLevel = adjustModifyPermission(modifyLevel);
		if (addLevel != AccessLevel.Block || modifyLevel != AccessLevel.Block) {
			viewLevel = AccessLevel.Allow;
		}
		// Lock and read-only come last so no earlier rule or hook can reopen what they block;
		// read-only also blocks view.
		if (AppDatabase.settings.locked && !allowWhenLocked) {
			addLevel = AccessLevel.Block;
			modifyLevel = AccessLevel.Block;
			deleteLevel = AccessLevel.Block;
		}
		if (AppOptions.readOnlyMode || forceReadOnly) {
			addLevel = AccessLevel.Block;
			modifyLevel = AccessLevel.Block;
			deleteLevel = AccessLevel.Block;
			viewLevel = AccessLevel.Block;
		}
		// Browsing at High limits lists to rows whose UserGUID is the current user; Block adds (1
		// = 2), which no row satisfies. Both join any existing extraWhere with and, set
		// defaultFilter to (1 = 1) when empty, and append again on each call.
		if (browseLevel == AccessLevel.High) {
			if (defaultFilter.equals("")) {
				defaultFilter = " (1 = 1) ";
			}
			if (!extraWhere.equals("")) {
				extraWhere = extraWhere + " and ";
			}
			extraWhere = extraWhere + " " + tableName + ".UserGUID = '"
					+ AppDatabase.userGuid + "'";
		} else if (browseLevel == AccessLevel.Block) {
			if (defaultFilter.equals("")) {
				defaultFilter = " (1 = 1) ";
			}
			if (!extraWhere.equals("")) {
				extraWhere = extraWhere + " and ";
			}
			extraWhere = extraWhere + " (1 = 2) ";
		}
	}

	public final void moveToRecord(final int move, final String guid,
			final boolean isAfterTransactionSave) {
		try {
			// The zero GUID loads nothing but still updates state and navigation, which is what
			// queryRecord relies on when its query finds no row.
			if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
				currentId = move;
				currentGuid = guid;
				runOnUiThread(new HighlightTotalRunnable(this, move, false));
				// After a save the load goes through onItemSelected2 with its wait dialog and
				// LoadRecordTask; otherwise loadRecordById runs on the calling thread.
				if (isAfterTransactionSave) {
					onItemSelected2(move, guid);
				} else {
					loadRecordById(guid, move);
				}
			}

			// The state refresh is skipped after a save, leaving only refreshForm.
			if (!isAfterTransactionSave) {
				changeState(1);
			}
			refreshForm();
		} catch (Exception er) {
			// On failure the error is logged and shown, and the finally posts newRecord to the UI
			// thread even if showing the message throws.
			try {
				ArbGlobal.addError("DB103", er, tableName);
				showMesDialog(R.string.mes_there_error_with_transition,
						er.getMessage());
			} finally {
				runOnUiThread(new Runnable() {
					public void run() {
						newRecord();
					}
				});
			}
		}
	}

	@Override
	public void onItemSelected2(final int i, final String sGuid) {
		// closeAfter is cleared here, so loadExtras has to set it after this call for it to stay.
		closeAfter = false;
		showDialogWait(R.string.meg_get_please_wait);
		new LoadRecordTask(this, sGuid, i).start();
	}

	public final void loadRecordFromId(final int recordNumber, final String guid) {
		try {
			// A failed load empties the form on the UI thread.
			loadRecordById(guid, recordNumber);
		} catch (Exception er) {
			ArbGlobal.addError("DB209", er);
			resetFormOnUi();
		}
	}

	public final void resetFormOnUi() {
		runOnUiThread(new Runnable() {
			public void run() {
				resetForm();
			}
		});
	}

	public void resetForm() {
		clearFields(true);
	}

	public final void queryRecord(final String query) {
		// These defaults make an empty result move to -1 with the zero GUID, which moveToRecord
		// treats as no row.
		int recordNumber = -1;
		String guid = "00000000-0000-0000-0000-000000000000";
		ArbDbCursor cursor = null;
		try {
			String idField = this.numberField;
			String guidColumn = this.guidField;
			closeAfter = false;
			try {
				// Only the first row is read; an empty numberField leaves -1, and an empty
				// guidField or GUID value leaves the zero GUID. The cursor is closed before
				// moveToRecord runs.
				cursor = AppDatabase.getDb().rawQuery(query, true);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					if (!idField.equals("")) {
						recordNumber = cursor.getInt(idField);
					}
					if (!guidColumn.equals("")) {
						String fetchedGuid = cursor.getGuid(guidColumn);
						if (!fetchedGuid.equals("")) {
							guid = fetchedGuid;
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			moveToRecord(recordNumber, guid, false);
		} catch (Exception er) {
			ArbGlobal.addError("DB010", er);
		}
	}

	public final class ToolbarClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			try {
				// Tags from startSetting: 1 add, 2 search, 3 last, 4 next, 5 prior, 6 first, 7
				// delete, 8 modify, 9 new, 10 security; a view without an Integer tag throws and
				// is logged.
				int t = (Integer) v.getTag();
				if (t == 1) {
					startAdd();
				} else if (t == 2) {
					clickDialogSearch(v);
				} else if (t == 6) {
					loadFirstRecord(true);
				} else if (t == 5) {
					loadPriorRecord();
				} else if (t == 4) {
					loadNextRecord(true);
				} else if (t == 3) {
					loadLastRecord();
				} else if (t == 9) {
					newRecord();
				} else if (t == 8) {
					startModify();
				} else if (t == 7) {
					deleteRecord();
				} else if (t == 10) {
					clickSecurity(v);
				}
			} catch (Exception er) {
				ArbGlobal.addError("DB377", er);
			}
		}
	}

	public void startAdd() {
		// The record limit is checked first with a dialog; validateInput then judges by the
		// current GUID, so Add on a stored card needs the modify right.
		if (!checkRecordLimit(true)) {
			return;
		}
		if (!validateInput()) {
			return;
		}
		openDialogWait(null, R.string.meg_add_please_wait, false);
		new SaveThread2(this).start();
	}

	public boolean saveNewRecord() {
		// Puts the editor on a blank card: ids reset, fields cleared, then moveToRecord with
		// isAfterTransactionSave true, which loads nothing and skips changeState.
		inSave = true;
		try {
			currentId = -1;
			currentGuid = "00000000-0000-0000-0000-000000000000";
			resetForm();
			moveToRecord(currentId, currentGuid, true);
			refreshForm();
		} catch (Exception er) {
			ArbGlobal.addError("DB009", er);
			return false;
		} finally {
			inSave = false;
		}
		return true;
	}

	public final void resetIds() {
		currentGuid = "00000000-0000-0000-0000-000000000000";
		currentId = -1;
	}

	public final void changeState(final int state) {
		// Tablet-style layouts only hide layouts and skip the navigation refresh, and before
		// startSetting wires the toolbar nothing happens; the state argument only reaches the log.
		if (isTabletLayout()) {
			try {
				runOnUiThread(new HideLayoutsRunnable(this));
			} catch (Exception er) {
				ArbGlobal.addError("DB149", er);
			}
			return;
		}
		if (firstImage == null) {
			return;
		}
		ArbGlobal.addMes("stateButton: " + state);
		// Non-SQLite2 connections count on a worker thread unless ArbGlobal.isRunThread() is
		// already true; stateBusy drops overlapping calls.
		if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
			if (((!ArbGlobal.isRunThread()))) {
				if (this.stateBusy) {
					return;
				}
				this.stateBusy = true;
				final boolean refresh2 = refreshAfter;
				refreshAfter = false;
				if (refresh2) {
					openDialogWait(null, R.string.save_please_wait, false);
				}
				new Thread() {
					public void run() {
						try {
							ArbGlobal.addMes("stateButtonT: " + state);
							refreshNavigationState();
						} catch (Exception er) {
							ArbGlobal.addError("DB317", er, tableName);
							AppDatabase.checkConnection(DbRecordEditor.this);
						} finally {
							stateBusy = false;
							if (refresh2) {
								closeDialogWait(null);
							}
						}
					}
				}.start();
				return;
			}
		}
		// SQLite2, or a call made while isRunThread() is true, refreshes on the calling thread.
		try {
			ArbGlobal.addMes("stateButtonN: " + state);
			refreshNavigationState();
		} catch (Exception er) {
			ArbGlobal.addError("DB014", er);
		}
	}

	// Counts the records before and after the current one to enable the
	// navigation buttons.
	public final void refreshNavigationState() throws Exception {
		// Both flags start true, so a blank card with stored rows keeps every navigation button
		// on.
		canNavNext = true;
		canNavPrev = true;
		// For a blank card, getCardInfo (null in the base class) can supply the counts; a
		// readCount of 0 falls back to a query.
		if (currentId == -1) {
			CountPair curInfo = getCardInfo();
			int nLast = 0;
			int nPrior = 0;

			if (curInfo != null) {
				nLast = curInfo.readCount;
				nPrior = curInfo.writeCount;
			}

			if (nLast == 0) {
				// The procedure gets the quoted table, id -1 and both filters and returns Number
				// and CountRow; otherwise the count under extraWhere is used and the number is one
				// more than AppDatabase.getMaxNumber, e.g. 41 gives 42, taken under defaultFilter
				// when set.
				if (AppOptions.usesStoredProcs()) {
					String sqlExecProcCardInfo = "exec " + "proTableCardInfo"
							+ " " + SqlText.quote(tableName) + "," + " "
							+ Integer.toString(-1) + ", " + userFilter() + ", "
							+ nameFilter();
					ArbDbCursor cursorLast = AppDatabase.getDb().rawQuery(
							sqlExecProcCardInfo);
					try {
						cursorLast.moveToFirst();

						if (!cursorLast.isAfterLast()) {
							nLast = cursorLast.getInt("Number");
							nPrior = cursorLast.getInt("CountRow");
						}
					} finally {
						if (cursorLast != null) {
							cursorLast.close();
						}
					}
				} else {
					nPrior = AppDatabase.getDb().getCount(tableName, extraWhere);
					nLast = (!defaultFilter.equals("") ? (AppDatabase.getMaxNumber(tableName,
							defaultFilter)) : (AppDatabase.getMaxNumber(tableName, extraWhere))) + 1;
				}
			}
			// With no rows there is nowhere to go, so both directions are disabled.
			if (nPrior == 0) {
				canNavNext = false;
				canNavPrev = false;
			}
			// nLast is the number shown for the blank card.
			runOnUiThread(new HighlightTotalRunnable(this, nLast, true));
		} else {
			int nNext = 0;
			int nLast = 0;
			// For a stored row, Smaller and Larger or two counts give the rows below and above
			// currentId under extraWhere; numbers 3, 5, 8 with currentId 3 give 0 and 2, disabling
			// first and prior and enabling last and next.
			if (AppOptions.usesStoredProcs()) {
				String sqlExecProcCardInfo = "exec " + "proTableCardInfo" + " "
						+ SqlText.quote(tableName) + "," + " "
						+ Integer.toString(currentId) + ", " + userFilter()
						+ ", " + nameFilter();
				ArbDbCursor cursorNL = AppDatabase.getDb()
						.rawQuery(sqlExecProcCardInfo);
				try {
					cursorNL.moveToFirst();

					if (!cursorNL.isAfterLast()) {
						nNext = cursorNL.getInt("Smaller");
						nLast = cursorNL.getInt("Larger");
					}
				} finally {
					if (cursorNL != null) {
						cursorNL.close();
					}
				}
			} else {
				// Each condition is numberField < or > currentId, joined to extraWhere by and when
				// that is set.
				StringBuilder sqlLast = new StringBuilder(" ").append(numberField)
						.append(" < ");
				String sqlFinal2 = QueryHelper.appendInt(currentId, sqlLast);
				if (!extraWhere.equals("")) {
					sqlLast = QueryHelper.newBuilderPair(sqlFinal2, " and ");
					sqlFinal2 = sqlLast.append(extraWhere).toString();
				}
				nNext = AppDatabase.getDb().getCount(tableName, sqlFinal2);
				StringBuilder sqlFinal = StringUtil.builderOf(" ", numberField, " > ");
				sqlFinal2 = QueryHelper.appendInt(currentId, sqlFinal);
				if (!extraWhere.equals("")) {
					sqlFinal = QueryHelper.newBuilderPair(sqlFinal2, " and ");
					sqlFinal2 = sqlFinal.append(extraWhere).toString();
				}
				nLast = AppDatabase.getDb().getCount(tableName, sqlFinal2);
			}
			canNavNext = ((nNext != 0));
			canNavPrev = ((nLast != 0));
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// UpdateButtonsRunnable is posted again from the UI thread, so it runs after
					// these enable calls; grid stays on if either direction has rows.
					runOnUiThread(new UpdateButtonsRunnable(DbRecordEditor.this));
					firstImage.setEnabled(canNavNext);
					priorImage.setEnabled(canNavNext);
					lastImage.setEnabled(canNavPrev);
					nextImage.setEnabled(canNavPrev);
					gridImage.setEnabled(canNavNext || canNavPrev);
				} catch (Exception er) {
					ArbGlobal.addError("DB014", er);
				}

			}
		});
	}

	/**
	 * Returning null makes refreshNavigationState query the database for a blank card.
	 */
	public CountPair getCardInfo() throws Exception {
		return null;
	}

	public final void setModState(final int state) {
		// setModState and setNavState post a button update only when the mode really changes;
		// setNavState sets deleteMode.
		if (modifyMode != state) {
			modifyMode = state;
			runOnUiThread(new UpdateButtonsRunnable(this));
		}
	}

	public final void setNavState(final int state) {
		if (deleteMode != state) {
			deleteMode = state;
			runOnUiThread(new UpdateButtonsRunnable(this));
		}
	}

	public final void copyRecord() {
		// Keeps the field values but drops the ids so the next save takes the insert path; changed
		// is set so leaving asks to save.
		try {
			currentId = -1;
			currentGuid = "00000000-0000-0000-0000-000000000000";
			setSaveEnabled(true);
			changeState(4);
			renewItemGuids();
			changed = true;
			showMesDialog(R.string.mes_copy_form_successfully);
		} catch (Exception er) {
			ArbGlobal.addError("DB033", er);
			showMesDialog(er);
			// The cast requires this editor to be a SyncActivity2 at run time.
			runOnUiThread(new NewRecordRunnable((SyncActivity2) this));
		}
	}

	public void renewItemGuids() throws Exception {
	}

	public void setSaveEnabled(final boolean enabled) {
		// Mode 1 lets the loaded levels decide; mode 2 blocks modify, delete and browse. addMode
		// is left as it is.
		if (enabled) {
			setStateTypes(1);
		} else {
			setStateTypes(2);
		}
	}

	public final void setStateTypes(final int state) {
		// All three modes are set together, and one UI update is posted only if any of them
		// changed.
		boolean x = false;
		if (modifyMode != state) {
			modifyMode = state;
			x = true;
		}
		if (deleteMode != state) {
			deleteMode = state;
			x = true;
		}
		if (browseMode != state) {
			browseMode = state;
			x = true;
		}
		if (x) {
			runOnUiThread(new UpdateButtonsRunnable(this));
		}
	}

	@Override
	public void startSetting() {
		// Order matters: parent setup, style and menu handlers come first, views are found before
		// the visibility rules use them, and loadExtras runs last once every view exists.
		super.startSetting();
		setLayoutColorAndLang();
		applyStyle(this);
		final View menuButton = this.findViewById(R.id.imageMenu);
		menuButton.setOnClickListener(new CloseClickListener());
		menuButton.setOnLongClickListener(new LongClickMenuListener());

		// The tags here must match those ToolbarClickListener decodes.
		if (hasGrid) {
			gridImage = ((ImageView) findViewById(R.id.imageGrid));
			gridImage.setTag(2);
			gridImage.setOnClickListener(new ToolbarClickListener());
			addImage = ((ImageView) findViewById(R.id.imageAdd));
			addImage.setTag(1);
			addImage.setOnClickListener(new ToolbarClickListener());
			deleteImage = ((ImageView) findViewById(R.id.imageDelete));
			deleteImage.setTag(7);
			deleteImage.setOnClickListener(new ToolbarClickListener());
			newImage = ((ImageView) findViewById(R.id.imageNew));
			newImage.setTag(9);
			newImage.setOnClickListener(new ToolbarClickListener());
			modifiedImage = ((ImageView) findViewById(R.id.imageModified));
			modifiedImage.setTag(8);
			modifiedImage.setOnClickListener(new ToolbarClickListener());
			codeEdit = ((ArbDBEditText) findViewById(R.id.editCode));
			nameEdit = ((ArbDBEditText) findViewById(R.id.editName));
			latinNameEdit = ((ArbDBEditText) findViewById(R.id.editLatinName));
			notesEdit = ((ArbDBEditText) findViewById(R.id.editNotes));
			orderEdit = ((ArbDBEditText) findViewById(R.id.editOrder));
			fieldEdit = ((ArbDBEditText) findViewById(R.id.editField));
			isViewCheckBox = ((CheckBox) findViewById(R.id.checkIsView));
			favoritesImage = ((ImageView) findViewById(R.id.imageFavorites));
			favoritesImage.setOnClickListener(new FavLoadClickListener());
			favoritesImage.setOnLongClickListener(new FavDeleteLongClickListener());

			// Favorites show, and the security layout stays, only in account modes 1, 11, 12 and
			// 15.
			if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 12
					|| BillingUtils.accountMode == 15
					|| BillingUtils.accountMode == 11) {
				findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
			}

			lastImage = ((ImageView) findViewById(R.id.imageLast));
			lastImage.setTag(3);
			lastImage.setOnClickListener(new ToolbarClickListener());
			nextImage = ((ImageView) findViewById(R.id.imageNext));
			nextImage.setTag(4);
			nextImage.setOnClickListener(new ToolbarClickListener());
			numberEdit = ((ArbDBEditTotal) findViewById(R.id.editNumber));
			// A locked database marks the number field with a fixed background color.
			if (AppDatabase.settings.locked)
				numberEdit.setBackgroundColor(0xffffa500);

			priorImage = ((ImageView) findViewById(R.id.imagePrior));
			priorImage.setTag(5);
			priorImage.setOnClickListener(new ToolbarClickListener());
			firstImage = ((ImageView) findViewById(R.id.imageFirst));
			firstImage.setTag(6);
			firstImage.setOnClickListener(new ToolbarClickListener());
			securityImage = ((ImageView) findViewById(R.id.imageSecurity));
			securityImage.setTag(10);
			securityImage.setOnClickListener(new ToolbarClickListener());

			// Right-to-left arrow images replace the defaults when isUseRightAutoLang is set.
			if (isUseRightAutoLang) {
				lastImage.setImageResource(R.drawable.arb_db_arrow_last_r);
				nextImage.setImageResource(R.drawable.arb_db_arrow_next_r);
				priorImage.setImageResource(R.drawable.arb_db_arrow_prior_r);
				firstImage.setImageResource(R.drawable.arb_db_arrow_first_r);
			}

			if (BillingUtils.accountMode != 1 && BillingUtils.accountMode != 12
					&& BillingUtils.accountMode != 15
					&& BillingUtils.accountMode != 11) {
				findViewById(R.id.layoutSecurity).setVisibility(View.GONE);
			}

			// The card image starts from loadCardImage with the zero GUID; its click, long click
			// and delete handlers are set only with isSaveImageMSSQL or a SQLite2 or MySQL
			// connection, and otherwise the delete button is hidden.
			if (hasCard) {
				cardImage = ((ImageView) findViewById(R.id.imageCard));
				cardImage.setTag(0);
				final ImageView imageDeleteImage = (ImageView) findViewById(R.id.imageDeleteImage);
				imageDeleteImage.setTag(1);

				loadCardImage("00000000-0000-0000-0000-000000000000");
				((TextView) findViewById(R.id.textCardImage)).setText("400*400");
				if (AppOptions.isSaveImageMSSQL
						|| AppDatabase.connection.type == ArbSQLClass.TypeSQL.SQLite2
						|| AppDatabase.connection.type == ArbSQLClass.TypeSQL.MySQL) {
					cardImage.setOnClickListener(new CardImageClickListener());
					cardImage
							.setOnLongClickListener(new CardImageLongClickListener());
					imageDeleteImage.setOnClickListener(new CardImageClickListener());
				} else {
					imageDeleteImage.setVisibility(View.GONE);
				}
			}
			if (hasColor) {
				findViewById(R.id.layoutColor).setVisibility(View.VISIBLE);
				colorButton = ((Button) findViewById(R.id.buttontColor));

				colorButton.setOnClickListener(new ColorPickClickListener());
				// setColor(-1) sets the starting color through AppDatabase's conversions.
				setColor(-1);
			}

			// These rules follow loadPermissions' levels: restricted users lose Add and Modify
			// outside Printers and Customers, those two tables in modes 2 and 3 lose grid, New and
			// arrows, and blocked rights hide their layouts.
			if (AppDatabase.isRestrictedUser()) {
				if (!(tableName.equals("Printers")) && !(tableName.equals("Customers"))) {
					findViewById(R.id.layoutAdd).setVisibility(View.GONE);
					findViewById(R.id.layoutModified).setVisibility(View.GONE);
				}
			}
			if (tableName.equals("Printers") || tableName.equals("Customers")) {
				if (BillingUtils.accountMode == 2 || BillingUtils.accountMode == 3) {
					findViewById(R.id.layoutGrid).setVisibility(View.GONE);
					findViewById(R.id.layoutNew).setVisibility(View.GONE);
					findViewById(R.id.layoutArrowMain).setVisibility(View.GONE);
				}
			}
			if (!allowNew) {
				findViewById(R.id.layoutNew).setVisibility(View.GONE);
			}
			if (addLevel == AccessLevel.Block) {
				findViewById(R.id.layoutAdd).setVisibility(View.GONE);
			}
			if (modifyLevel == AccessLevel.Block) {
				findViewById(R.id.layoutModified).setVisibility(View.GONE);
			}
			// When New is not allowed and add and modify are both blocked, the three layouts
			// become INVISIBLE instead of GONE, so they keep their space.
			if (!allowNew) {
				if (addLevel == AccessLevel.Block
						&& modifyLevel == AccessLevel.Block) {
					findViewById(R.id.layoutNew).setVisibility(View.INVISIBLE);
					findViewById(R.id.layoutAdd).setVisibility(View.INVISIBLE);
					findViewById(R.id.layoutModified).setVisibility(View.INVISIBLE);
				}
			}
			if (deleteLevel == AccessLevel.Block) {
				findViewById(R.id.layoutDelete).setVisibility(View.GONE);
			}
		}

		setHidePortrait(R.id.layoutArrowMain);

		try {

			// A missing layout throws here and is only logged as a message.
			if ((!AppOptions.isShowLatinName) && hasLatinName) {
				findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
			}

			if ((!AppOptions.isShowCodeCard) && hasCode) {
				findViewById(R.id.layoutCode).setVisibility(View.GONE);
			}
		} catch (Exception ex1) {
			ArbGlobal.addMes("Not ShowLatinName" + ex1.getMessage());
		}
		reloadTitle();
		try {
			int idLayoutForSize = R.id.layoutCards;
			gravityTextView(idLayoutForSize);
			if (hasCard) {
				final TextView vwTextCardImage = (TextView) findViewById(R.id.textCardImage);
				vwTextCardImage.setGravity(Gravity.CENTER);
			}
		} catch (Exception err) {
			ArbGlobal.addError("DB323", err);
		}

		if (loadExtrasOnStart) {
			loadExtras();
		}
	}

	public final class ColorPickClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			try {
				// Color changes need add or modify; a chosen color marks the card modified before
				// it is applied.
				if (getAddAccess() == AccessLevel.Block
						&& getModifyAccess() == AccessLevel.Block) {
					return;
				}

				Dialog d = new ArbColorPickerDialog(DbRecordEditor.this,
						colorValue,
						new ArbColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void colorSelected(Integer color) {
								setModified(true);
								setColor(color);
							}
						});
				d.setTitle(getLang(R.string.pick_color));
				d.show();
			} catch (Exception er) {
				ArbGlobal.addError("DB037", er);
			}
		}
	}

	public final void setColor(final int color) {
		try {
			// colorButton is found only when hasColor, so it is touched only then; colorValue is
			// updated either way.
			colorValue = AppDatabase.toColorValue(color);
			if (hasColor) {
				colorButton.setBackgroundColor(AppDatabase.toDisplayColor(color));
			}
		} catch (Exception er) {
			ArbGlobal.addError("DB037", er);
		}
	}

	// Returns false and offers the settings screen when the date lies outside
	// the fiscal year.
	public final boolean checkFiscalDate(final String date) {
		try {
			// Dates compare as integers after dropping a midnight time and the dashes, so
			// YYYY-MM-DD becomes YYYYMMDD and numeric order matches date order; both bounds are
			// inclusive.
			int day = ArbConvert.StrToInt(date.replace(" 00:00:00", "").replace("-", ""));
			int startDay = ArbConvert.StrToInt(AppOptions.fiscalStartDate.replace("-", ""));
			int endDay = ArbConvert.StrToInt(AppOptions.fiscalEndDate.replace("-", ""));
			final boolean inside = startDay <= day && endDay >= day;
			// The warning is posted to the UI thread and the result returned at once, without
			// waiting for the user.
			if (!inside) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String message = getLang(R.string.mes_date_outside_fiscal_year_period)
								+ "\n" + getLang(R.string.mes_date_can_changed_from)
								+ "\n" + getLang(R.string.setting)
								+ ">>" + getLang(R.string.constants)
								+ ">>" + getLang(R.string.closing_date);
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								DbRecordEditor.this);
						builder.setMessage(message);
						builder.setCancelable(false);
						builder.setPositiveButton(getLang(R.string.go_to_settings),
								new SettingsClickListener(DbRecordEditor.this));
						builder.setNegativeButton(getLang(R.string.close),
								new EmptyDialogClickListener());
						builder.create().show();
					}
				});
			}
			return inside;
		} catch (Exception er) {
			ArbGlobal.addError("DB189", er);
			return true;
		}
	}

	public final class LongClickMenuListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long click even if the menu fails.
			try {
				new ProcessorMenu().show(DbRecordEditor.this, v);
			} catch (Exception err) {
				ArbGlobal.addError("DB376", err);
			}
			return true;
		}
	}

	public final class CardImageLongClickListener implements
			View.OnLongClickListener {
		@Override
		public boolean onLongClick(final View v) {
			try {
				// A MediaStore entry is created first so the camera writes to a known URI, which
				// onActivityResult reads back for request 13.
				AppDatabase.permissions.permissionCAMERA();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "New Picture");
				values.put(MediaStore.Images.Media.DESCRIPTION,
						"From your Camera");
				cardImageUri = getContentResolver()
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cardImageUri);
				startActivityForResult(intent, 13);
			} catch (Exception er) {
				ArbGlobal.addError("DB380", er);
			}

			return true;
		}

	}

	public final class CardImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			try {
				if (getAddAccess() == AccessLevel.Block
						&& getModifyAccess() == AccessLevel.Block) {
					return;
				}
				// Tag 1 is the delete-image button; loadCardImage clears imageChanged, so setting
				// it true has to come after that call.
				int t = (Integer) v.getTag();
				if (t == 1) {
					loadCardImage("00000000-0000-0000-0000-000000000000");
					imageChanged = true;
				} else if (t == 0) {
					// Tag 0 is the card image: for a stored card whose image is unchanged, a saved
					// image opens in the viewer; otherwise the picker opens with request 5.
					try {
						Bitmap bitmap = null;
						if ((!"00000000-0000-0000-0000-000000000000".equals(currentGuid))
								&& (!imageChanged)) {
							bitmap = ReportStorage.loadInternalImage(
									currentGuid, true);
						}
						if (bitmap != null) {
							ArbDialogImage imageDialog = new ArbDialogImage();
							imageDialog.Execute(DbRecordEditor.this, bitmap);
						} else {
							AppDatabase.pickContent(
									DbRecordEditor.this, "image/*", 5, false);
							ReportStorage.createDefaultFolders();
						}
					} catch (Exception er) {
						ArbGlobal.addError("DB028", er);
					}
				}
			} catch (Exception er) {
				ArbGlobal.addError("DB120", er);
			}
		}
	}

	public void clearFields(final boolean isNewCard) {
		try {
			// Views are null-checked because startSetting finds them by id and a layout may lack
			// some of them.
			readOnly = false;
			if (codeEdit != null) {
				if (hasCodeField) {
					codeEdit.setText(CodeGenerator.generateCodeWhere(
							tableName,
							defaultFilter));
				} else {
					codeEdit.setText("");
				}
			}
			if (nameEdit != null) {
				nameEdit.setHint("");
				nameEdit.setText("");
			}
			if (latinNameEdit != null) {
				latinNameEdit.setHint("");
				latinNameEdit.setText("");
			}
			if (notesEdit != null) {
				notesEdit.setHint("");
				notesEdit.setText("");
			}
			if (orderEdit != null) {
				orderEdit.setText("");
			}
			if (fieldEdit != null) {
				fieldEdit.setText("");
			}
			if (isViewCheckBox != null) {
				isViewCheckBox.setChecked(true);
			}
			AppDatabase.getDateTimeNow();
			// userGuid becomes the current user so High-level owner checks pass on a blank card;
			// originalUserGuid and modifiedDate keep their old values.
			userGuid = AppDatabase.userGuid;
			securityLevel = 0;
			inRecycleBin = false;
			securityId = 0;
			setSecurityIcon(0);
			currentId = -1;
			currentGuid = "00000000-0000-0000-0000-000000000000";
			// setSaveEnabled(true) puts the modes back to 1 so the loaded levels decide again.
			this.setSaveEnabled(true);
			if (hasCard) {
				loadCardImage("00000000-0000-0000-0000-000000000000");
			}
			// A document screen empties its own fields too.
			clear();
		} catch (Exception er) {
			AppDatabase.addError("DB461", er, tableName);
		}

		// A separate try, so state and navigation still refresh when clearing a field fails.
		try {
			changeState(0);
			if (nameEdit != null) {
				nameEdit.requestFocus();
			}
			refreshForm();
		} catch (Exception er) {
			ArbGlobal.addError("DB033", er);
		}
	}

	public final void loadCardImage(final String guidCard) {
		try {
			// Without the card view, as before startSetting or with hasCard false, only cardBitmap
			// is cleared.
			if (cardImage == null) {
				cardBitmap = null;
				return;
			}
			Bitmap bitmap = ReportStorage.loadInternalImage(guidCard, true);
			// A null bitmap shows the placeholder and hides the delete button; a found image shows
			// with it.
			if (bitmap == null) {
				cardImage.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
			} else {
				cardImage.setImageBitmap(bitmap);
				findViewById(R.id.linearDeleteImage)
						.setVisibility(View.VISIBLE);
			}
			// A pending pick or removal is dropped, since both are reset after every load.
			cardBitmap = null;
			imageChanged = false;
		} catch (Exception er) {
			ArbGlobal.addError("DB018", er);
		}
	}

	public boolean validateBeforeSave() throws Exception {
		addMes("isBeforeTransactionSave:00");
		// Only stored rows with isAttachment set go through checkRecordUnchanged here; everything
		// else passes.
		if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
			if (isAttachment) {
				if (!checkRecordUnchanged(currentGuid)) {
					return false;
				}
			}
		}
		addMes("isBeforeTransactionSave:01");
		return true;
	}

	public boolean checkBeforeSave(final View view) {
		try {
			// Each failure closes the wait dialog for the given view, so this runs while that
			// dialog is open.
			if (!AppDatabase.checkConnection(DbRecordEditor.this)) {
				showMes(R.string.meg_error_connecting_database);
				closeDialogWait(view);
				return false;
			}
			if (!validateBeforeSave()) {
				showMes(R.string.meg_error_saving);
				closeDialogWait(view);
				return false;
			}
			return true;
		} catch (Exception er) {
			ArbGlobal.addError("DB479", er);
			closeDialogWait(view);
			return false;
		}
	}

	public void deleteRecord() {
		try {
			// canDelete runs before the prompt; the prompt cannot be dismissed without a button,
			// and OK starts DeleteCardTask behind a wait dialog.
			if (!canDelete()) {
				return;
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(useRecycleBin ? getLang(R.string.meg_delete_record)
					: getLang(R.string.meg_want_transfer_record_recycle_bin));
			builder.setCancelable(false);
			builder.setPositiveButton(getLang(R.string.acc_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							showDialogWait(R.string.meg_delete_please_wait);
							new DeleteCardTask(DbRecordEditor.this).start();
						}
					});
			builder.setNegativeButton(getLang(R.string.acc_cancel),
					new CancelClickListener());
			final AlertDialog alert1 = builder.create();
			alert1.show();
		} catch (Exception er) {
			ArbGlobal.addError("DB029", er);
		}
	}

	public void deleteRecord2() throws Exception {
		// Removes the row by GUID; escapeText doubles any quotes in the GUID.
		execSql("delete from " + tableName + " where GUID = '"
				+ escapeText(currentGuid) + "'");
	}

	private static String escapeText(final String value) {
		// Doubles each single quote for an SQL string literal, so a'b becomes a''b.
		return value.replace("'", "''");
	}

	public static void execSql(final String sql) throws Exception {
		// An empty statement is skipped rather than sent.
		if (sql.equals("")) {
			return;
		}
		AppDatabase.getDb().execSQL(sql);
	}

	public final void loadNextRecord(final boolean showDlg) {
		String idField = this.numberField;
		String guidColumn = this.guidField;
		try {
			StringBuilder byComma;
			String query = "Select ";
			// For numberField Number, guidField GUID, table Stores, currentId 7 and no extraWhere
			// this builds Select  Number, GUID from Stores Where Number > 7 order by Number limit
			// 1; MSSQL puts top 1 after Select instead of the limit.
			if (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				query = "Select  " + " top 1 ";
			}
			query = query + " " + idField;
			if (!guidColumn.equals("")) {
				byComma = (QueryHelper.newBuilder(query)).append(", ");
				query = byComma.append(guidColumn).toString();
			}
			query = query + " from " + tableName;
			query = query + " Where " + idField + " > "
					+ Integer.toString(currentId);
			query = addWhereClause(query);
			byComma = QueryHelper.newBuilder(query).append(" order by ");
			query = byComma.append(idField).toString();
			if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				query = query + " limit 1 ";
			}
			// showDlg picks the threaded load with a wait dialog; false runs on the calling
			// thread.
			if (showDlg) {
				queryRecordAsync(query);
			} else {
				queryRecord(query);
			}
		} catch (Exception er) {
			ArbGlobal.addError("DB013", er);
		}
	}

	public final void loadPriorRecord() {
		String idField = this.numberField;
		String guidColumn = this.guidField;
		// A blank card has no prior row, so it goes to the first one.
		if (currentId == -1) {
			loadFirstRecord(true);
			return;
		}
		try {
			StringBuilder byComma;
			String query = "Select ";
			if (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				query = "Select  " + " top 1 ";
			}
			query = query + " " + idField;
			if (!guidColumn.equals("")) {
				byComma = (QueryHelper.newBuilder(query)).append(", ");
				query = byComma.append(guidColumn).toString();
			}
			query = query + " from " + tableName;
			query = query + " Where " + idField + " < "
					+ Integer.toString(currentId);
			query = addWhereClause(query);
			byComma = QueryHelper.newBuilder(query).append(" order by ");
			// Descending order under < currentId picks the nearest smaller number.
			query = byComma.append(idField).append(" DESC").toString();
			if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				query = query + " limit 1 ";
			}
			queryRecordAsync(query);
		} catch (Exception er) {
			ArbGlobal.addError("DB504", er);
		}
	}

	public void newRecord() {
		saveNewRecord();
	}

	public final void loadLastRecord() {
		String idField = this.numberField;
		String guidColumn = this.guidField;
		try {
			StringBuilder byComma;
			String query = "Select ";
			if (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				query = "Select  " + " top 1 ";
			}
			query = query + " " + idField;
			if (!guidColumn.equals("")) {
				byComma = (QueryHelper.newBuilder(query)).append(", ");
				query = byComma.append(guidColumn).toString();
			}
			query = query + " from " + tableName;
			// With no Where yet, addWhereClause starts one from extraWhere.
			query = addWhereClause(query);
			byComma = QueryHelper.newBuilder(query).append(" order by ");
			query = byComma.append(idField).append(" DESC").toString();
			if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				query = query + " limit 1 ";
			}
			queryRecordAsync(query);
		} catch (Exception er) {
			ArbGlobal.addError("DB011", er);
		}
	}

	public final void loadFirstRecord(final boolean showDlg) {
		String idField = this.numberField;
		String guidColumn = this.guidField;
		try {
			StringBuilder byComma;
			String query = "Select ";
			if (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				query = query + " top 1 ";
			}
			query = query + " " + idField;
			if (!guidColumn.equals("")) {
				byComma = (QueryHelper.newBuilder(query)).append(", ");
				query = byComma.append(guidColumn).toString();
			}
			query = query + " from " + tableName;
			query = addWhereClause(query);
			byComma = QueryHelper.newBuilder(query).append(" order by ");
			// Ascending order without a number condition picks the smallest number.
			query = byComma.append(idField).toString();
			if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				query = query + " limit 1 ";
			}

			if (showDlg) {
				queryRecordAsync(query);
			} else {
				queryRecord(query);
			}
		} catch (Exception er) {
			ArbGlobal.addError("DB348", er);
		}
	}

	public final String addWhereClause(String query) {
		// Empty extraWhere returns the query unchanged; otherwise it joins with and when WHERE
		// already appears, compared in upper case, or starts a where clause.
		if (!extraWhere.equals("")) {
			StringBuilder byComma;
			if (query.toUpperCase().indexOf("WHERE") > 0) {
				byComma = QueryHelper.newBuilder(query).append(" and ");
				query = byComma.append(extraWhere).toString();
			} else {
				byComma = QueryHelper.newBuilder(query).append(" where ");
				query = byComma.append(extraWhere).toString();
			}
		}
		return query;
	}

	public final void queryRecordAsync(final String query) {
		// The wait dialog closes in the worker's finally, so it also closes when the query throws.
		showDialogWait(R.string.meg_get_please_wait);
		new Thread() {
			public void run() {
				try {
					queryRecord(query);
				} catch (Exception er) {
					ArbGlobal.addError("DB209", er);
				} finally {
					closeDialogWait(null);
				}
			}
		}.start();
	}

	public void clickSecurity(final View view) {
		// The security menu opens only when BillingUtils.canView allows confidentiality.
		if (BillingUtils.canView("confidentiality")) {
			SecurityLevelMenu secLevelMenu = new SecurityLevelMenu();
			secLevelMenu.showMenu(this, view);
		}
	}

	public final void setSecurityIcon(final int level) {
		// Before the view exists the level is not recorded either; 2 shows high, 1 medium, any
		// other value low.
		if (securityImage == null) {
			return;
		}
		try {
			securityLevel = level;
			if (level == 2) {
				securityImage.setImageResource(R.drawable.confidentiality_high);
			} else if (level == 1) {
				securityImage
						.setImageResource(R.drawable.confidentiality_medium);
			} else {
				securityImage.setImageResource(R.drawable.confidentiality_low);
			}
		} catch (Exception er) {
			ArbGlobal.addError("DB460", er);
		}
	}

	public void clickSave(final View view) {
		// Saves with show true from closeAfterSave, realTime true and isClose false.
		startSave(view, closeAfterSave, true, false);
	}

	public final void loadExtras() {
		boolean loaded = false;
		try {
			// A GUID extra other than the zero GUID loads that row; closeAfter is set after
			// onItemSelected2, which clears it.
			String stringExtra = getExtrasGUID("GUID");
			if (!stringExtra.equals("00000000-0000-0000-0000-000000000000")) {
				ArbGlobal.addMes("loadExtras guid:" + stringExtra);
				onItemSelected2(-1, stringExtra);
				this.closeAfter = extrasLoaded;
				loaded = true;
			}
		} catch (Exception er) {
			ArbGlobal.addError("DB060", er);
			loaded = false;
		}
		// Without a usable GUID the form is cleared and a Name extra is put in through
		// setCodeText, which writes nameEdit.
		if (!loaded) {
			resetForm();
			try {
				String stringExtra = getExtrasStr("Name");
				if (!stringExtra.equals("")) {
					ArbGlobal.addMes("loadExtras name:" + stringExtra);
					setCodeText(stringExtra.trim());
					this.closeAfter = extrasLoaded;
				}
			} catch (Exception er) {
				ArbGlobal.addError("DB060", er);
			}
			refreshForm();
		}
	}

	public void setCodeText(final String s) {
		nameEdit.setText(s);
	}

	@Override
	public void finish() {
		// After a save with syncOnFinish set the table is synced and the flag cleared; otherwise
		// askSaveChanges decides. This override does not call super.finish itself.
		if ((transactionSaved) && (syncOnFinish)) {
			syncAfterClose();
			transactionSaved = false;
		} else {
			askSaveChanges();
		}

	}

	public final AccessLevel getModifyAccess() {
		// Special roles (account modes 6, 8 and 10) are blocked first; modifyMode 3 or 2 then
		// overrides modifyLevel, and the log calls only trace that override.
		if (isSpecialRole()) {
			return AccessLevel.Block;
		}
		if (modifyMode == 3) {
			ArbGlobal.addMes("typeModifiedTemp: Allow");
		} else if (modifyMode == 2) {
			ArbGlobal.addMes("typeModifiedTemp: Block");
		}
		if (modifyMode == 3) {
			return AccessLevel.Allow;
		} else if (modifyMode == 2) {
			return AccessLevel.Block;
		}
		return this.modifyLevel;
	}

	public final AccessLevel getDeleteAccess() {
		// Same order for delete: special role, then deleteMode, then deleteLevel.
		if (isSpecialRole()) {
			return AccessLevel.Block;
		}
		if (deleteMode == 3) {
			return AccessLevel.Allow;
		} else if (deleteMode == 2) {
			return AccessLevel.Block;
		}
		return deleteLevel;
	}

	public final AccessLevel getAddAccess() {
		// Same order for add, with addMode over addLevel.
		if (isSpecialRole()) {
			return AccessLevel.Block;
		}
		if (addMode == 3) {
			return AccessLevel.Allow;
		} else if (addMode == 2) {
			return AccessLevel.Block;
		}
		return addLevel;
	}

	// ---------------------------------------------------------------- the record screens' settings
	// (bills, vouchers, journal entries set these; the names are those their screens use)
	public String dateField = "Date", orderField = "", recordFilter = "", recycleFilter = "", numberFilter = "";
	public String numberColumn = "Number", dateColumn = "Date", orderColumn = "";
	public String recordGuid = "00000000-0000-0000-0000-000000000000", selectedGuid = "00000000-0000-0000-0000-000000000000",
			bondPatternGuid = "00000000-0000-0000-0000-000000000000";
	/** The screen offers its search list. */
	public boolean hasSearch = false;
	public boolean hasDetails = false, isDocument = false, isDocumentForm = false, useSearch = true, isEditable = true,
			canNavigate = true, canSearch = true;
	public int currentNumber = 0;

	/** The filter that keeps recycled records out of the lists. */
	public String getRecycleFilter() {
		return recycleFilter;
	}

	/** Extra checks of a screen before a save; true lets the save go on. */
	public boolean validate() {
		return true;
	}

	/** Hook of the document screens: fresh GUIDs for their detail lines (a copy is saved as new). */
	public void regenerateDetailGuids() throws Exception {
	}

	/** Hook of the document screens: empties their own fields when the form is cleared. */
	public void clear() {
	}

	public void loadingStart(final android.app.Dialog dialog, final int resId, final boolean force) {
		// Opens the shared wait dialog with resId.
		openDialogWait(null, resId, force);
	}

	public void refreshState() {
		refreshForm();
	}

	public void refreshControls() {
		refreshForm();
	}

	/** 1 enables modify, delete and browse, 2 blocks them. */
	public void setSaveState(final int state) {
		setStateTypes(state);
	}

	public void setEditMode(final int state) {
		// setEditMode behaves like setSaveState.
		setStateTypes(state);
	}

	public void setMenuState(final int state) {
		// setMenuState and setNavigationMode go to changeState, where the state only reaches the
		// log.
		changeState(state);
	}

	public void setNavigationMode(final int state) {
		changeState(state);
	}

	/** The date lies in the open fiscal period. */
	public boolean checkDate(final String date) {
		return checkFiscalDate(date);
	}

	/** The shown record may be changed (its save right). */
	public boolean createModify() {
		return getSaveAccess() != AccessLevel.Block;
	}

	public boolean isNotModified() {
		// Reads the inherited changed flag.
		return !changed;
	}

	/** Printing is allowed; a refusal is told. */
	public boolean canPrint(final View view) {
		if (getPrintAccess() == AccessLevel.Block) {
			showMes(R.string.mes_you_have_power_modify);
			return false;
		}
		return true;
	}

	public void finishAfterPrint() {
		quit();
	}

	/** Marks the form unchanged (off) while it is refilled, or changed. */
	public void saveIfAllowedOff(final boolean off) {
		// Passing true marks the form unchanged, false marks it changed.
		setChanged(!off);
	}

	/**
	 * Prints the shown voucher on the user's printer, or shows it first when preview is asked: a
	 * POS bond as its receipt (8), an entry as an entry (4), any other voucher as a bond (3).
	 */
	public void printJournal(final boolean latin, final String userGuid, final boolean preview, final boolean barcode,
			final PreviewLabels labels) {
		// The table name picks the print type; the GUID is captured before the thread starts, so
		// moving to another row meanwhile does not change what prints.
		final int type = tableName.equals("PosBonds") ? 8 : tableName.equals("EntryBonds") ? 4 : 3;
		final String guid = currentGuid;
		new Thread() {
			@Override
			public void run() {
				acc.app.accapp.PrintManager2.printBitmap((acc.app.accapp.PrintManager2) app.main.AppContext.printManager, DbRecordEditor.this,
						guid, "00000000-0000-0000-0000-000000000000", type, barcode, userGuid,
						acc.app.accapp.SettingsActivity.printRemoteSystem, preview, false, labels, 1);
			}
		}.start();
	}

	/** Prints the shown voucher on the default printer. */
	public void printVoucher(final boolean latin, final String userGuid, final boolean preview, final boolean barcode,
			final PreviewLabels labels) {
		printJournal(latin, userGuid, preview, barcode, labels);
	}

	/** Right to save the shown record: add for a new one, modify for a stored one. */
	public final AccessLevel getSaveAccess() {
		// Chooses add or modify by the zero GUID, the same split saveRecord makes.
		return currentGuid.equals("00000000-0000-0000-0000-000000000000") ? getAddAccess() : getModifyAccess();
	}

	/** Printing needs the browse right. */
	public final AccessLevel getPrintAccess() {
		return getNewAccess();
	}

	/** Sending an order adds a record. */
	public final AccessLevel getOrderAccess() {
		return getAddAccess();
	}

	/** The card's rights under permissionKey (loadPermissions under the name the screens use). */
	public final void setupPermissions(final String permissionKey, final boolean allowWhenLocked, final boolean forceReadOnly) {
		loadPermissions(permissionKey, allowWhenLocked, forceReadOnly);
	}

	public final AccessLevel getNewAccess() {
		// Same pattern as the other rights, with browseMode over viewLevel.
		if (isSpecialRole()) {
			return AccessLevel.Block;
		}
		if (browseMode == 3) {
			return AccessLevel.Allow;
		} else if (browseMode == 2) {
			return AccessLevel.Block;
		}
		return viewLevel;
	}

	public static boolean isSpecialRole() {
		// Account modes 10, 8 and 6 are blocked from every right in the get...Access methods.
		int mode = BillingUtils.accountMode;
		return mode == 10 || mode == 8 || mode == 6;
	}

	public AccessLevel adjustAddPermission(AccessLevel level) {
		// Runs in loadPermissions after the table rules but before lock and read-only, so a
		// subclass can loosen or tighten add but cannot lift those two.
		return level;
	}

	public AccessLevel adjustModifyPermission(AccessLevel level) {
		// Same place in loadPermissions as adjustAddPermission, for modify.
		return level;
	}

	public void clickDialogSearch(final View view) {
		// Blocked browsing ignores the click; the connection check runs on a worker, the search
		// dialog opens on the UI thread, and the wait dialog closes in finally even when no
		// connection stops the search from opening.
		if (browseLevel == AccessLevel.Block) {
			return;
		}
		openDialogWait(view, R.string.loading_please_wait, false);

		final View one = view;
		new Thread() {
			public void run() {
				try {
					if (AppDatabase.getDb().checkConnect()) {
						runOnUiThread(new Runnable() {
							public void run() {
								showSearchDialog();
							}
						});
					}
				} catch (Exception er) {
					ArbGlobal.addError("DB457", er, tableName);
				} finally {
					closeDialogWait(one);
				}
			}
		}.start();
	}

	@Override
	public final void askSaveChanges() {
		try {
			// An open dialog is dismissed and the method returns, so a call while a dialog shows
			// only closes that dialog.
			if ((dialogOpen) && (dialog != null) && (dialog.isShowing())) {
				dialog.dismiss();
				return;
			}
		} catch (Exception er) {
			ArbGlobal.addError("DB150", er);
		}
		// Restricted users leave at once when nothing changed; otherwise they are asked, with
		// ManualSaveHintListener on OK.
		if (AppDatabase.isRestrictedUser()) {
			try {
				if (!changed) {
					quit();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							this);
					builder.setMessage(this
							.getLang(R.string.meg_want_save_changes));
					builder.setCancelable(false);
					builder.setPositiveButton(getLang(R.string.acc_ok),
							new ManualSaveHintListener(this));
					builder.setNeutralButton(getLang(R.string.acc_cancel),
							new NoOpClickListener3());
					builder.setNegativeButton(getLang(R.string.acc_no),
							new QuitDialogListener(this));
					final AlertDialog alert = builder.create();
					alert.show();
				}
			} catch (Exception er) {
				ArbGlobal.addError("DB162", er);
			}
		} else {
			try {
				// Others are asked only if changed, the card is not a new one over the record
				// limit, and the matching right is open; a new Users card on an unlicensed SQLite2
				// database with one user fails the limit, shows a message and quits without
				// asking.
				if (this.changed
						&& !(currentGuid.equals("00000000-0000-0000-0000-000000000000")
								&& !checkRecordLimit(false))) {
					boolean isNew = currentGuid.equals("00000000-0000-0000-0000-000000000000");
					if (isNew ? getAddAccess() != AccessLevel.Block
							: getModifyAccess() != AccessLevel.Block) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(this
								.getLang(R.string.meg_want_save_changes));
						builder.setCancelable(false);
						builder.setPositiveButton(getLang(R.string.acc_ok),
								new acc.db.arbdatabase.CloseClickListener(this));
						builder.setNeutralButton(getLang(R.string.acc_cancel),
								new NoOpClickListener4());
						builder.setNegativeButton(getLang(R.string.acc_no),
								new QuitClickListener(this));
						final AlertDialog alert = builder.create();
						alert.show();
						return;
					}
				}
				quit();
			} catch (Exception er) {
				ArbGlobal.addError("DB162", er);
			}
		}
	}

	public void loadRecordById(final String sGuid, int idx) throws Exception {
		// currentGuid is set before the number lookup; idx -1 is looked up by GUID and stays -1 if
		// no row matches. The base version loads no fields, only the number display and card
		// image.
		currentGuid = sGuid;
		if (idx == -1) {
			idx = AppDatabase.getDb().getValueInt(tableName, numberField,
					guidField + " = '" + escapeText(sGuid) + "'", -1);
		}
		currentId = idx;
		runOnUiThread(new HighlightTotalRunnable(this, idx, false));
		runOnUiThread(new Runnable() {
			public void run() {
				if (hasCard) {
					loadCardImage(sGuid);
				}
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the gallery pick (5) and camera (13) results are handled.
		if (requestCode != 5 && requestCode != 13) {
			return;
		}
		Bitmap bitmap = null;
		try {

			if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
				// A picked image overrides an earlier removal: with imageChanged false,
				// saveCardImage saves cardBitmap instead of deleting.
				imageChanged = false;

				try {
					bitmap = ArbImage.getBitmapSdcard(this, data);
				} catch (Exception err) {
					ArbGlobal.addError("DB381", err);
				}
			}

			if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
				try {
					bitmap = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), cardImageUri);
				} catch (Exception er) {
					ArbGlobal.addError("DB382", er);
				}
			}
			if (bitmap != null) {
				imageChanged = false;
				cardBitmap = bitmap;
				// cardImage is used without a null check; both requests start from its handlers.
				cardImage.setImageBitmap(bitmap);
				findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
				setModified(true);
			} else {
				ArbGlobal.addMes("bmpCard: Null");
			}
		} catch (Exception err) {
			ArbGlobal.addError("DB018", err);
		}
	}

	public final boolean isTabletLayout() {
		// Account modes 2, 3, 5, 6 and 8 and blocked browsing always use the tablet layout;
		// otherwise a tablet or landscape screen uses it only when the arrow option is off, and a
		// phone in portrait always does.
		if (BillingUtils.accountMode == 2 || BillingUtils.accountMode == 5
				|| BillingUtils.accountMode == 3
				|| BillingUtils.accountMode == 6
				|| BillingUtils.accountMode == 8) {
			return true;
		}
		if (browseLevel == AccessLevel.Block) {
			return true;
		}
		boolean gridForPhoneLandscape = (!AppOptions.isShowArrowsMoveRecords);
		if (ArbGlobal.isTab(this) || AppOptions.screenLandscape) {
			return gridForPhoneLandscape;
		}
		return true;
	}

	public final boolean checkRecordUnchanged(String currentGuid) throws Exception
	{
		String select;
		// With isInvoiceLinked the select also counts non-recycled rows whose ReferenceGUID is
		// this row.
		if (isInvoiceLinked) {
			select = StringUtil.concat(new StringBuilder(
					" select ta.*, Users.Name as UserName ,(select COUNT(*) from "),
					tableName,
					" where IsRecycleBin = 0 and ReferenceGUID = ta.GUID) as OriginalCount ");
		} else {
			select = " select ta.*, Users.Name as UserName ";
		}
		StringBuilder byComma = QueryHelper.newBuilderPair(select, " from ");
		String sql = byComma
				.append(tableName)
				.append(" as ta ").append(" left join Users on Users.GUID = ta.UserGUID ")
				.append(" where ta.GUID = '")
				.append(escapeText(currentGuid)).append("'").toString();
		final ArbDbCursor cursor = AppDatabase.getDb().rawQuery(sql);
		try {
			cursor.moveToFirst();
			// A row that no longer exists passes every check.
			if (!(cursor.isAfterLast())) {
				String date = cursor.getDate("Date");
				String modDate = cursor.getDateTime("ModifiedDate");
				String userID = cursor.getGuid("UserGUID");

				// A record dated on or before AppOptions.displayPhone is refused when
				// policyFreeze is set, and only warned about otherwise.
				if (AppOptions.typeFreeze != 0) {
					int day = ArbDateTime.getDayOfDate(date);
					int dayPhone = ArbDateTime
							.getDayOfDate(AppOptions.displayPhone);

					if (day <= dayPhone) {
						if (AppOptions.policyFreeze != 0) {
							showMesDialog(R.string.mes_date_within_freeze_period);
							return false;
						} else {
							showMes(R.string.mes_date_within_freeze_period_would_like_continue);
						}
					}
				}

				// modifiedDate and originalUserGuid were kept by readRecordFields; any difference
				// means the row was saved since, and the save is refused naming that user.
				if ((!modifiedDate.equals(modDate))
						|| (!originalUserGuid.equals(userID))) {
					String userName = cursor.getStr("UserName");

					showMesDialog(getLang(R.string.mes_card_updated_another_user)
							+ " " + userName + "\n"
							+ getLang(R.string.mes_you_can_not_save));
					return false;
				}

				// Remaining refusals: merged rows with IsExport set, printed rows under
				// printedLock while sync is not active, and linked rows another row references.
				if (isMerged && cursor.getBool("IsExport")) {

					showMesDialog(R.string.mes_card_merged_another_user_save);
					return false;
				}
				if (printedLock && (!AppOptions.isSyncActive())
						&& (cursor.getInt("Printer") > 0)) {
					showMesDialog(R.string.mes_have_permission_modify_after_printing);
					return false;
				}

				if ((isInvoiceLinked && cursor.getInt("OriginalCount") > 0)) {
					showMesDialog(R.string.mes_invoice_linked_second_invoice_cannot_modified);
					return false;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	public final String userFilter() {
		// defaultFilter wins over extraWhere; the text gets a leading and, doubled quotes and SQL
		// quoting, so x = 'y' becomes and x = ''y'' inside quotes. When loadPermissions restricts
		// browsing it sets defaultFilter to (1 = 1), which is then what passes here.
		String filter = defaultFilter;
		if (filter.equals("")) {
			filter = extraWhere;
		}
		if (filter.trim().equals("")) {
			return SqlText.quoteText("");
		}
		return SqlText.quoteText(" and " + filter.replace("'", "''"));
	}

	public final String nameFilter() {
		// Always extraWhere, so a browse restriction from loadPermissions reaches the procedure
		// through this argument.
		String filter = extraWhere;
		if (filter.trim().equals("")) {
			return SqlText.quoteText("");
		}
		return SqlText.quoteText(" and " + filter.replace("'", "''"));
	}

	public final boolean canModify() {
		// Same rules as saveRecord's stored branch, without messages; a new card always passes.
		if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
			return true;
		}
		if (getModifyAccess() == AccessLevel.Block) {
			return false;
		}
		if ((getModifyAccess() == AccessLevel.High)
				&& (!(userGuid.toUpperCase()
						.equals(AppDatabase.userGuid.toUpperCase())))) {
			return false;
		}
		return true;
	}

	public final void saveCardImage(final String guid) {
		try {
			// This runs on a background thread. imageChanged means the image was removed, so the
			// cache and the stored row are deleted. Otherwise a picked bitmap is saved in full,
			// then resized when AppOptions.isLocked (Branchs 500x250, Gallery 800x400,
			// attachments 800, others 400x400) and saved again.
			final boolean removed = imageChanged;
			// Both values are captured before the thread starts; removal wins over a picked
			// bitmap, and with neither the thread does nothing.
			final Bitmap picked = cardBitmap;
			new Thread() {
				public void run() {
					if (removed) {
						try {
							ReportStorage.clearImageCache(guid);
							deleteImageSql(guid);
						} catch (Exception er) {
							ArbGlobal.addError("DB035", er);
						}
					} else {
						Bitmap bitmap = picked;
						if (bitmap != null) {
							try {
								ReportStorage.saveOriginalImage(bitmap, guid);
								if (AppOptions.isLocked) {
									// Shrink the stored image depending on the table
									if (tableName.toLowerCase().equals(
											"Branchs".toLowerCase())) {
										bitmap = ArbImage
												.getResizedBitmap(bitmap,
														500.0f, 250.0f);
									} else if (tableName.toLowerCase().equals(
											"Gallery".toLowerCase())) {
										bitmap = ArbImage
												.getResizedBitmap(bitmap,
														800.0f, 400.0f);
									} else if (isAttachment) {
										bitmap = ArbImage
												.getResizedBitmap(bitmap,
														800.0f);
									} else {
										bitmap = ArbImage
												.getResizedBitmap(bitmap,
														400.0f, 400.0f);
									}
								}
								ReportStorage.saveResizedImage(bitmap, guid);
								// The resized bitmap is what saveImageSql stores, and only on
								// MSSQL.
								saveImageSql(bitmap, guid);
							} catch (Exception er) {
								ArbGlobal.addError("DB019", er);
							}
						}
					}
				}
			}.start();
		} catch (Exception er) {
			ArbGlobal.addError("DB019", er);
		}
	}

	public final void saveImageSql(final Bitmap bitmap, final String guid) {
		if (bitmap == null) {
			return;
		}
		try {
			// Delete then insert keeps one row per GUID; the data goes in through bound
			// parameters.
			if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				return;
			}
			String strTimeField = "Images";
			if (isAttachment) {
				strTimeField = "Attachments";
			}
			AppDatabase.getDb().execSQL(
					"delete from " + strTimeField + " where GUID = '"
							+ escapeText(guid) + "'");
			String sql = "insert into " + strTimeField
					+ " (GUID, Data) values (?, ?)";
			ArbDbStatement statement = AppDatabase.getDb().compileStatement(sql);
			statement.bindGuid(1, guid);
			statement.bindBitmap(2, bitmap);
			statement.executeInsert();
			ArbGlobal.addMes("saveImageSQL: " + sql);
		} catch (Exception er) {
			ArbGlobal.addError("DB033", er);
		}
	}

	public final void deleteImageSql(final String guid) {
		try {
			// Only MSSQL connections keep images in a table here.
			if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				return;
			}
			String strTimeField = isAttachment ? "Attachments" : "Images";
			AppDatabase.getDb().execSQL(
					"delete from " + strTimeField + " where GUID = '"
							+ escapeText(guid) + "'");

		} catch (Exception er) {
			ArbGlobal.addError("DB033", er);
		}
	}

	public boolean canDelete() {
		try {
			// Only the High-level owner refusal shows a message; a Block refusal returns silently,
			// while checkModifyAllowed may show its own.
			if (!checkModifyAllowed()) {
				return false;
			}
			if (getDeleteAccess() == AccessLevel.Block) {
				return false;
			}
			if ((getDeleteAccess() == AccessLevel.High)
					&& (!(userGuid.toUpperCase().equals(AppDatabase.userGuid.toUpperCase())))) {
				showMesDialog(R.string.mes_you_have_permission_delete);
				return false;
			}
			return true;
		} catch (Exception er) {
			ArbGlobal.addError("DB457", er, tableName);
			return false;
		}
	}

	// Limits the number of records per table for unlicensed local databases.
	public final boolean checkRecordLimit(boolean showMessage) {
		// Licensed apps, non-SQLite2 connections and tables not listed have no limit.
		if (LicenseManager.isUnlicensed() == false)
			return true;
		if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
			return true;
		}
		int recordLimit = -1;
		if (tableName.equals("Users")) {
			recordLimit = 1;
		} else if (tableName.equals("Hosts")) {
			recordLimit = 1;
		} else if (tableName.equals("Branchs")) {
			recordLimit = 1;
		} else if (tableName.equals("Stores")) {
			recordLimit = 2;
		} else if (tableName.equals("Cost")) {
			recordLimit = 2;
		} else if (tableName.equals("Currency")) {
			recordLimit = 2;
		} else if (tableName.equals("Materials")) {
			recordLimit = 1000;
		} else if (tableName.equals("Customers")) {
			recordLimit = 1000;
		} else if (tableName.equals("Groups")) {
			recordLimit = 10;
		} else if (tableName.equals("Parts")) {
			recordLimit = 10;
		} else if (tableName.equals("Taxes")) {
			// Taxes has limit 0, so the count test is skipped and every add is refused.
			recordLimit = 0;
		}
		if (recordLimit == -1) {
			return true;
		}
		try {
			// A table is full once its count reaches the limit, so Stores with 2 rows refuses a
			// third; showMessage chooses a dialog over a short message, and errors log and refuse.
			if (recordLimit > 0
					&& AppDatabase.getDb().getCount(tableName) < recordLimit) {
				return true;
			}
			String message = getLang(R.string.meg_service_not_supported_limited)
					+ "\n"
					+ getLang(R.string.meg_maximum_number_records) + ": "
					+ recordLimit;
			if (showMessage) {
				showMesDialog(message);
			} else {
				showMes(message);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB503", e);
		}
		return false;
	}

	public final boolean isReadOnly() {
		// Read-only when both rights are blocked, or when the right for the current kind of card,
		// add for new and modify for stored, is blocked.
		if ((getModifyAccess() == AccessLevel.Block)
				&& (getAddAccess() == AccessLevel.Block))

		{
			return true;
		} else if (currentGuid.equals("00000000-0000-0000-0000-000000000000")
				&& (getAddAccess() == AccessLevel.Block)) {
			return true;
		} else if ((!currentGuid.equals("00000000-0000-0000-0000-000000000000"))
				&& (getModifyAccess() == AccessLevel.Block)) {
			return true;
		}
		return false;
	}

	public final boolean isLocked() {
		// New cards are never locked; stored ones are when modify is blocked or, at High, another
		// user owns them.
		if ((currentGuid.equals("00000000-0000-0000-0000-000000000000"))) {
			return false;
		}
		if (getModifyAccess() == AccessLevel.Block) {
			return true;
		}
		if ((getModifyAccess() == AccessLevel.High)
				&& (!(userGuid.toUpperCase()
						.equals(AppDatabase.userGuid.toUpperCase())))) {
			return true;
		}
		return false;
	}

	public void startModify() {
		// Same checks as startSave, then SaveTask behind a modify wait dialog.
		if (!validateInput()) {
			return;
		}
		openDialogWait(null, R.string.meg_modified_please_wait, false);
		new SaveTask(this).start();
	}

	public final void readRecordFields(final ArbDbCursor cursor) throws Exception {
		readOnly = false;
		// IsRecycleBin is read only when useRecycleBin is false; otherwise inRecycleBin keeps its
		// value.
		if (!useRecycleBin) {
			inRecycleBin = cursor.getBool("IsRecycleBin");
		}
		// SecurityID and UserGUID each fill two fields; originalUserGuid and modifiedDate become
		// the baseline checkRecordUnchanged compares against.
		securityLevel = cursor.getInt("SecurityID");
		securityId = cursor.getInt("SecurityID");
		userGuid = cursor.getGuid("UserGUID");
		originalUserGuid = cursor.getGuid("UserGUID");
		cursor.getDateTime("ModifiedDate");
		modifiedDate = cursor.getDateTime("ModifiedDate");
		// Non-admins get a read-only card for security level 2 rows of another user.
		if ((!BillingUtils.isAdmin)) {
			if (securityLevel == 2)
				if (!(userGuid.toUpperCase()
						.equals(AppDatabase.userGuid.toUpperCase()))) {
					readOnly = true;
				}
		}
		// The icon changes on the UI thread because this can run on a worker.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					setSecurityIcon(securityLevel);
				} catch (Exception er) {
					ArbGlobal.addError("DB189", er);
				}
			}
		});
	}

	public final void reloadTitle() {
		try {
			// Listeners are attached first, so the title stays clickable even when titleText2 is
			// null.
			TextView vwText = ((TextView) findViewById(R.id.textTitle));
			vwText.setOnClickListener(new ProcessorClickListener());
			vwText.setOnLongClickListener(new ProcessorLongClickListener());
			if (titleText2 == null) {
				return;
			}
			if (!titleText2.equals("")) {
				vwText.setText(titleText2);
			}
		} catch (Exception er) {
			ArbGlobal.addError("DB036", er);
		}
	}
}
