/*
 * Binds an edit field to one row of a table and keeps that row in dbRow. matchText turns typed
 * text into a row with up to three queries, loadByGuid loads a row by its GUID, and the search
 * dialog lets the user pick one from a list. All three paths fill the shared dbRow, write the
 * display text through the UI thread, and report the row with notifyRowChanged, which also reads
 * the linked columns. init must run first, because the database, the activity and the ready flag
 * come from it. textDirty marks typed text that is not yet resolved, and getGUID and getDBRow
 * resolve it before they answer.
 */
package acc.db.arbdatabase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.Random;

/**
 * An edit field bound to one row of tableName. Typed text is resolved to a single row, whose GUID,
 * name and hold/addition columns are kept in dbRow. Subclasses enable the info menu by returning a
 * card or report class.
 */
public class DbSearchField extends ArbDBEditText {
	/**
	 * Set by init. Every lookup runs against it through query, and while it is null loadByGuid and
	 * matchText clear the row instead of querying.
	 */
	public ArbDbSQL database = null;
	/**
	 * Set by init. Every text, colour and listener post goes through it, so those calls throw
	 * until init has run.
	 */
	public ArbBaseActivity activity;
	/**
	 * Placed unquoted into every SELECT. An empty name makes loadByGuid and matchText clear the
	 * row instead of querying.
	 */
	public String tableName = "";
	/**
	 * Final and non-empty, so getField always selects it and every table used here needs a Number
	 * column.
	 */
	public final String numberField = "Number"; //$NON-NLS-1$
	public final String guidField = "GUID"; //$NON-NLS-1$
	/**
	 * An empty code drops the Code alias, the code query of matchText, the code alternatives of
	 * the search, and the code part of the display text.
	 */
	public String codeField = "Code"; //$NON-NLS-1$
	public String nameField = "Name"; //$NON-NLS-1$
	/**
	 * When set, compared for equality with the typed text and shown as an extra column in the
	 * search dialog.
	 */
	public String notesField = "";
	/**
	 * Filled by setOrderField; when empty, the search list is ordered by name.
	 */
	public String orderClause = "";
	/**
	 * searchField1 to searchField5 are extra columns compared for equality with the typed text, in
	 * the search where clause and in matchText's first query. That first query runs only when
	 * codeField is set.
	 */
	public String searchField1 = "";
	public String searchField2 = "";
	public String searchField3 = "";
	public String searchField4 = "";
	public String searchField5 = "";
	/**
	 * An SQL expression that replaces an empty name in the select list. It is also compared with
	 * the typed text like a search field.
	 */
	public String nameWhenEmpty = "";
	/**
	 * hold1Field to hold6Field are read into dbRow.hold1 to hold6 under the aliases Hold1 to
	 * Hold6. They are only read, never searched.
	 */
	public String hold1Field = "";
	public String hold2Field = "";
	public String hold3Field = "";
	public String hold4Field = "";
	public String hold5Field = "";
	public String hold6Field = "";
	/**
	 * addition1Field to addition3Field are read like the hold columns and also shown as columns of
	 * the search dialog.
	 */
	public String addition1Field = "";
	public String addition2Field = "";
	public String addition3Field = "";
	/**
	 * The base of whereFilter: a condition without "where", ANDed to the search and match queries.
	 */
	public String extraWhere = "";
	/** Only records without child records are offered (accounts that take entries). */
	public boolean leafOnly = false;
	/** The record can also be picked with a card's barcode (the scan icon is offered). */
	public boolean cardMode = false;
	/** An extra condition on the offered records (e.g. AppDatabase.getFilter()). */
	public String filterColumn = "";
	/** Columns read with the picked record: into RowData.finalGuid, isForceCostCenter and costGuid. */
	public String linkedField = "", flagField = "", costGuidField = "";
	/** Which of its values a field shows (price fields: the price level). */
	public int viewOption = 0;
	/** The same columns under the names other screens use (force-cost flag, cost centre). */
	public String forceCostColumn = "", costGuidColumn = "", costFieldName = "";
	/** The price list (its GUID) the picked material is priced with. */
	public String priceField = "";
	/** Materials without stock are not offered (sales of stock-keeping installs). */
	public boolean autoHideMaterials = false;
	/** The unit a picked material is entered in. */
	public int defaultUnit = 0;
	/**
	 * When false, the code is left out of the display text and hidden in the search list, and
	 * setOrderField orders by name.
	 */
	public boolean showCode = true;
	/**
	 * Shows the scan icon in the search dialog, as cardMode does.
	 */
	public boolean barcodeEnabled = false;
	/**
	 * A re-entry guard for clickAfterText while it writes the trimmed text back.
	 */
	public boolean newlineEnabled = true;
	/**
	 * False until init, and clickButton does nothing while it is false.
	 */
	public boolean ready = false;
	public boolean useDefaultIcon = true;
	/**
	 * Chooses the red search drawable in reloadImage; set through useRedIcon.
	 */
	public boolean redIcon = false;
	/**
	 * When true, the search dialog lists rows through createLocalAdapter and hides the search box.
	 * showSearchDialog may switch it on once, from the row count.
	 */
	public boolean localList = false;
	/**
	 * Enables that row-count check in showSearchDialog.
	 */
	public boolean countChecked = false;
	/**
	 * Static, so it counts the queries of every instance together.
	 */
	public static int queryCount;
	/**
	 * Set by any edit. While true, matchText and loadByGuid query again even when the text and
	 * GUID already look consistent.
	 */
	public boolean textDirty = false;
	/**
	 * Must be assigned before init to become a clickable, bold info label.
	 */
	public TextView infoLabel = null;
	/**
	 * The current row. A clear replaces the object rather than emptying it, so a RowData handed
	 * out earlier keeps its values.
	 */
	public RowData dbRow = new RowData();
	/**
	 * targetGuid and targetName are set by InfoClickListener and AddClickListener and read by
	 * openCurrent.
	 */
	public String targetGuid;
	public String targetName;
	/**
	 * Turned on by init when the subclass offers a card or report class; it makes the add icon
	 * visible in the search dialog.
	 */
	public boolean addEnabled = false;
	/**
	 * The search box of the dialog that is open now; it is replaced every time the dialog is
	 * built.
	 */
	public ArbDBEditText searchEdit;
	/**
	 * The table's row count is checked at most once per instance, on the first search dialog.
	 */
	public boolean countPending = true;

	/**
	 * Created by a layout; nothing can be looked up until init supplies the database and the
	 * activity.
	 */
	public DbSearchField(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public final void clearValue() {
		// The listener hears of the cleared row only if the last GUID it was told about was
		// different.
		try {
			// Before init, activity is null and this post throws. The error is logged and the row
			// is not cleared.
			setTextThread("");
			// A new RowData rather than emptied fields, so the row given to a listener earlier
			// keeps its values.
			dbRow = new RowData();
			notifyRowChanged(dbRow, "");
		} catch (Exception e) {
			ArbGlobal.addError("DB138", e);
		}
	}

	/**
	 * Must run before any lookup. Until then database and activity are null and ready is false, so
	 * clickButton does nothing.
	 */
	public final void init(ArbBaseActivity activity, ArbDbSQL database) {
		try {
			this.database = database;
			this.activity = activity;
			ready = true;
			// The focus-loss listener is attached only here, so a field that never goes through
			// init has none.
			this.setOnFocusChangeListener(new FocusLostListener(this));
		} catch (Exception e) {
			ArbGlobal.addError("DB134", e);
		}
		
		try {
			// Style 1 is bold. The label is only made clickable when a subclass supplies at least
			// one card or report class, and addEnabled then also shows the add icon in the search
			// dialog.
			if (infoLabel != null && (getCardClass() != null || getReportClass() != null || getReport2Class() != null || getReport3Class() != null)) {
				infoLabel.setTypeface(infoLabel.getTypeface(), 1);
				infoLabel.setOnClickListener(new InfoClickListener());
				addEnabled = true;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB184", e);
			ArbGlobal.addMes(tableName);
		}
		
		// initButton flags the icon for sizing and rebuilds the views, so the search icon from
		// reloadImage appears.
		initButton();
		setButton();
	}

	@Override
	public final void reloadImage() {
		// The drawable is cached; useRedIcon sets it to null so that this reload picks the red
		// one.
		if (buttonImage == null) {
			if (redIcon == true) {
				buttonImage = this.getResources().getDrawable(
						R.drawable.arb_db_search_red);
			} else {
				buttonImage = this.getResources().getDrawable(
					R.drawable.arb_db_search);
			}
		}
	}

	/**
	 * Clearing buttonImage first is what makes reloadImage load the red drawable. Unlike
	 * initButton, this does not flag the icon for sizing again.
	 */
	public final void useRedIcon() {
		redIcon = true;
		buttonImage = null;
		useDefaultIcon = false;
		reloadImage();
	}

	// Doubles single quotes so a value can be placed inside a SQL string literal.
	private static String escapeSql(String value) {
		// For example, it's becomes it''s.
		return value.replace("'", "''");
	}

	/**
	 * Builds the select list. Each configured column gets a fixed alias (Number, Code, Name,
	 * Notes, GUID, Hold1-6, Addition1-3), and the row readers use only those aliases. Columns with
	 * an empty name are skipped, and " , " goes only between entries. With just code and name set
	 * the result is roughly "Number as Number , Code as Code , Name as Name , GUID as GUID".
	 */
	private String getField() {
		String result = "";
		try {
			String sc = " , ";

			String guidField1 = guidField;

			String fNumber = "Number";
			String fCode = "Code";
			String fName = "Name";
			String fGUID = "GUID";

			// numberField is final and non-empty, so Number always comes first and later entries
			// always get a separator.
			if (numberField.equals("") == false) {
				result += numberField + " as " + fNumber + " ";
			}
			if (codeField.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += codeField + " as " + fCode + " ";
			}
			if (nameField.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				if (nameWhenEmpty.equals("")) {
					result += nameField + " as " + fName + " ";
				} else {
					// nameWhenEmpty is an SQL expression used when the name equals ''. A NULL name
					// does not match the When branch and is not replaced.
					result += " Case " + nameField + " " +
							"    When '' then " + nameWhenEmpty + " " +
							"    else " + nameField + " end as " + fName + " ";
				}
			}
			if (notesField.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += notesField + " as Notes" + " ";
			}
			// GUID is always selected as well, since guidField is final and non-empty; the row
			// readers depend on it.
			if (guidField1.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += guidField1 + " as " + fGUID + " ";
			}

			if (hold1Field.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += hold1Field + " as Hold1" + " ";
			}
			if (hold2Field.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += hold2Field + " as Hold2" + " ";
			}
			if (hold3Field.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += hold3Field + " as Hold3" + " ";
			}
			if (hold4Field.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += hold4Field + " as Hold4" + " ";
			}
			if (hold5Field.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += hold5Field + " as Hold5" + " ";
			}
			if (hold6Field.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += hold6Field + " as Hold6" + " ";
			}
			if (addition1Field.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += addition1Field + " as Addition1" + " ";
			}
			if (addition2Field.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += addition2Field + " as Addition2" + " ";
			}
			if (addition3Field.equals("") == false) {
				if (result.equals("") == false) {
					result += sc;
				}
				result += addition3Field + " as Addition3" + " ";
			}

		} catch (Exception e) {
			ArbGlobal.addError("DB139", e);
		}
		return result;
	}

	/**
	 * Subclasses return an activity class to enable the info menu's card entry and the add icon.
	 * The base class returns null, which leaves both off.
	 */
	public Class<?> getCardClass() {
		return null;
	}

	/**
	 * The menu label for the card entry; it is used only when getCardClass is not null.
	 */
	public String getCardText() {
		return "";
	}

	/**
	 * The three report classes work like the card class, each with its own label from the matching
	 * get…Text method.
	 */
	public Class<?> getReportClass() {
		return null;
	}

	public Class<?> getReport2Class() {
		return null;
	}

	public Class<?> getReport3Class() {
		return null;
	}

	public String getReportText() {
		return "";
	}

	public String getReport2Text() {
		return "";
	}

	public String getReport3Text() {
		return "";
	}

	/**
	 * Reads dbRow.code as it stands, without resolving pending text and without querying.
	 */
	public String getCode() {
		if (dbRow.code.equals("") == false) {
			return dbRow.code;
		}
		return "";
	}

	/**
	 * Falls back to the raw typed text when no row has been matched.
	 */
	public String getName() {
		// Unlike getGUID, this does not resolve pending typed text first.
		if (dbRow.name.equals("") == false) {
			return dbRow.name;
		}
		return this.getText().toString();
	}

	/**
	 * The hold and addition getters read dbRow as it stands, without matchText. Call getGUID or
	 * getDBRow first to resolve typed text.
	 */
	public String getHold1() {
		return dbRow.hold1;
	}

	public String getHold2() {
		return dbRow.hold2;
	}

	public String getHold3() {
		return dbRow.hold3;
	}

	public String getHold4() {
		return dbRow.hold4;
	}

	public String getHold5() {
		return dbRow.hold5;
	}

	public String getHold6() {
		return dbRow.hold6;
	}

	public String getAddition1() {
		return dbRow.addition1;
	}

	public String getAddition2() {
		return dbRow.addition2;
	}

	public String getAddition3() {
		return dbRow.addition3;
	}

	/**
	 * Resolves any pending typed text first, which can run up to three queries. On no match it
	 * clears dbRow and turns the text red.
	 */
	public String getGUID() {
		matchText(false);
		return dbRow.guid;
	}

	/**
	 * Calls getGUID, so it can query the database too.
	 */
	public final boolean isNullGuid() {
		return this.getGUID().equals("00000000-0000-0000-0000-000000000000");
	}

	/**
	 * Returns the live dbRow object, not a copy. A later clear replaces the field, so the returned
	 * object then no longer changes with it.
	 */
	public RowData getDBRow() {
		matchText(false);
		return dbRow;
	}

	/**
	 * Called on the UI thread with the row and the text. The text is the typed text when matchText
	 * found the row, and "" for a GUID load, a pick in the dialog, or a clear.
	 */
	public interface OnGuidSetListener {
		void onGuidChanged(RowData dbRow, String name);
	}

	/**
	 * setGUIDNotEvent clears it and posts MarkReadyTask 100 ms later; setGUID sets it back before
	 * loading.
	 */
	public boolean guidPending = true;
	public OnGuidSetListener guidListener;

	public void setOnSetGuid(OnGuidSetListener listener) {
		guidListener = listener;
	}

	/**
	 * Sets guidPending back to true before loading, undoing what setGUIDNotEvent did.
	 */
	public void setGUID(String guid) {
		if (guidPending == false) {
			guidPending = true;
		}
		loadByGuid(guid);
	}

	/**
	 * When denied, only the hint and the text change; dbRow keeps its previous row.
	 */
	public final void applyGuid(String guid, boolean denied) {
		if (denied == true) {
			this.setHint(AppDatabase.B(R.string.mes_you_have_authority));
			this.setText("");
		} else {
			this.setHint("");
			setGUID(guid);
		}
	}

	/**
	 * MarkReadyTask is posted only while guidPending is still true, so repeated calls within the
	 * delay post it once.
	 */
	public void setGUIDNotEvent(String guid) {
		try {
			if (guidPending == true) {
				guidPending = false;
				// new Handler() uses the calling thread's Looper, so this must run on a thread
				// that has one. Any failure is ignored and the load still happens.
				new Handler().postDelayed(new MarkReadyTask(this), 100);
			}
		} catch (Exception e) {
		}
		// The load runs at once, on the calling thread, before MarkReadyTask runs.
		loadByGuid(guid);
	}

	/**
	 * The GUID last reported to the listener. It starts as "", so the first report fires even for
	 * the all-zero GUID.
	 */
	public String lastGuid = "";

	/**
	 * Fires only when the GUID differs from the last one reported, so reloading the same row does
	 * not notify twice. The callback is posted to the UI thread.
	 */
	public final void notifyRowChanged(RowData row, String value) {
		// Linked columns are read before the GUID comparison, so they are refreshed even when the
		// listener is not told.
		readLinkedColumns(row);
		try {
			if (lastGuid.equals(row.guid) == false) {
				lastGuid = row.guid;
				if (guidListener != null) {
					// GuardedRunnable gets this same row object, so changes made to dbRow before
					// it runs are what the listener sees.
					activity.runOnUiThread(
							new GuardedRunnable(this, row, value));
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB195", e);
		}
	}

	public final void loadByGuid(String guid) {
		// For example, with the text "12-Tea", a non-zero dbRow.guid equal to guid and textDirty
		// false, nothing is queried. The same call with empty text queries again.
		String name = this.getText().toString().trim();

		boolean blank = name.equals("");
		boolean kuid = dbRow.guid.equals("00000000-0000-0000-0000-000000000000");

		// The query is skipped only when the text is not dirty, the requested GUID equals the
		// current one, and the text agrees with it: empty text with the all-zero GUID, or
		// non-empty text with any other GUID.
		if (textDirty == true || (kuid == false || dbRow.guid.equals(guid) == false || blank == false) &&
				(kuid == true || dbRow.guid.equals(guid) == false || blank == true)) {
			// A null, empty or all-zero GUID, or no table, clears the row and the text instead of
			// querying.
			if (database != null && !(
				guid == null ||
					tableName.equals("") ||
					guid.equals("") ||
					guid.equals("00000000-0000-0000-0000-000000000000"))
			) {
				boolean foundOne = false;
				String sql = "";
				try {
					ArbDbCursor table = null;
					try {
						// getField's fixed aliases let the row be read below under the same names,
						// whatever the table's columns are called.
						sql = " SELECT " + getField() + " from " + tableName;
						// The GUID goes in as an escaped string literal compared with the GUID
						// column.
						sql += " where (" + guidField + " = '" + escapeSql(guid) + "')";
						if (whereFilter().equals("") == false && guid.equals("00000000-0000-0000-0000-000000000000")) {
							sql += " and " + whereFilter();
						}
						table = query(sql);
						// The count is taken before moving; both it and isAfterLast must confirm
						// one row.
						int countRow = table.getCountRow();
						table.moveToFirst();
						// Exactly one row is required. Zero rows or a duplicated GUID both take
						// the not-found path: the row is cleared and the text is emptied and shown
						// in red.
						if (table.isAfterLast() == false && countRow == 1) {
							String codeText = "";
							// "Code" is read only when codeField is set, because getField selects
							// that alias only then.
							if (codeField.equals("") == false && showCode == true) {
								codeText = table.getStr("Code");
							}
							// The display text is code-name. For example, code "12" and name "Tea"
							// give "12-Tea"; only the name is shown when the code is hidden or
							// empty.
							String fullName = codeText;
							if (fullName.equals("") == false) {
								fullName += "-";
							}
							fullName += table.getStr("Name");
							foundOne = true;
							dbRow.guid = table.getGuid("GUID");
							dbRow.name = table.getStr("Name");
							// Hold and addition columns that are not configured keep whatever
							// dbRow already held.
							if (hold1Field.equals("") == false) {
								dbRow.hold1 = table.getStr("Hold1");
							}
							if (hold2Field.equals("") == false) {
								dbRow.hold2 = table.getStr("Hold2");
							}
							if (hold3Field.equals("") == false) {
								dbRow.hold3 = table.getStr("Hold3");
							}
							if (hold4Field.equals("") == false) {
								dbRow.hold4 = table.getStr("Hold4");
							}
							if (hold5Field.equals("") == false) {
								dbRow.hold5 = table.getStr("Hold5");
							}
							if (hold6Field.equals("") == false) {
								dbRow.hold6 = table.getStr("Hold6");
							}
							if (addition1Field.equals("") == false) {
								dbRow.addition1 = table.getStr("Addition1");
							}
							if (addition2Field.equals("") == false) {
								dbRow.addition2 = table.getStr("Addition2");
							}
							if (addition3Field.equals("") == false) {
								dbRow.addition3 = table.getStr("Addition3");
							}
							// The listener is told before the text is written, with "" as the text
							// because the row came from a GUID.
							notifyRowChanged(dbRow, "");
							// setTextCheck posts only when the shown text differs, so reloading
							// the same row does not rewrite the field.
							setTextCheck(fullName);
							textDirty = false;
						}
						if (foundOne == false) {
							dbRow = new RowData();
							notifyRowChanged(dbRow, "");
							setTextThread("");
							setTextColorThread(Color.RED);
						} else {
							// Black, so a field shown red after an earlier miss looks normal
							// again.
							setTextColorThread(Color.BLACK);
						}
					} finally {
						if (table != null) {
							table.close();
						}
					}
				} catch (Exception e) {
					// On failure the SQL is logged with the error, and dbRow and the text stay
					// unchanged.
					ArbGlobal.addError("DB006", e);
					ArbGlobal.addMes(sql);
				}
			} else {
				// Black rather than red, because an empty GUID is a deliberate clear, not a failed
				// lookup.
				dbRow = new RowData();
				notifyRowChanged(dbRow, "");
				setTextThread("");
				setTextColorThread(Color.BLACK);
			}
		}
	}

	/**
	 * Every lookup goes through here, so queryCount stays accurate. database must not be null.
	 */
	public final ArbDbCursor query(String sql) throws Exception {
		queryCount++;
		return database.rawQuery(sql);
	}

	/**
	 * runOnUiThread runs at once on the UI thread and queues otherwise. From a background thread,
	 * getText right after this may still return the old value.
	 */
	public void setTextThread(final String value) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setText(value);
			}
		});
	}

	/**
	 * Skips the post when the text already matches.
	 */
	public void setTextCheck(String value) {
		// Compares against getText on the calling thread, which may not yet show a text whose post
		// is still queued.
		try {
			if (getText().toString().equals(value) == false) {
				setTextThread(value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Posted like setTextThread. Posts run in the order they were made, so the last colour set
	 * wins.
	 */
	public void setTextColorThread(final int color) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTextColor(color);
			}
		});
	}

	/**
	 * Resolves the typed text with up to three queries, stopping at the first one that returns
	 * exactly one row: exact code, search fields or code-name, then exact name, then the name as a
	 * substring. If several rows match, the next query is tried. preText decides what happens when
	 * nothing matches.
	 */
	public final void matchText(boolean preText) {
		try {
			// Trimmed, so leading and trailing spaces never reach the queries or the listener.
			String name = this.getText().toString().trim();

			boolean blank = name.equals("");
			boolean kuid = dbRow.guid.equals("00000000-0000-0000-0000-000000000000");

			// Nothing to do when the text is not dirty and the text and GUID agree.
			if (textDirty == false && ((kuid == true && blank == true) || (kuid == false && blank == false))) {
				return;
			}
			// No database, no table or blank text clears the row without a query; the text itself
			// is left as it is.
			if (database == null || tableName.equals("") || name.equals("")) {
				dbRow = new RowData();
				notifyRowChanged(dbRow, "");
				setTextColorThread(Color.BLACK);
				return;
			}

			// Only single quotes are escaped, so % and _ in the text still act as wildcards in the
			// LIKE query below.
			String value = escapeSql(name);
			String field = this.getField().toString();
			int foundCount1 = 0;
			int foundCount2 = 0;
			// This first query runs only when there is a code column. Without one, the search
			// fields and the code-name form are not tried and typed text is matched by name only.
			if (codeField.equals("") == false) {
				String sql = " SELECT " + field + " from " + tableName;
				sql += " where ((" + codeField + " = '" + value + "')";
				if (searchField1.equals("") == false) {
					sql = sql + " or (" + searchField1 + " = '" + value + "')";
				}
				if (searchField2.equals("") == false) {
					sql = sql + " or (" + searchField2 + " = '" + value + "')";
				}
				if (searchField3.equals("") == false) {
					sql = sql + " or (" + searchField3 + " = '" + value + "')";
				}
				if (searchField4.equals("") == false) {
					sql = sql + " or (" + searchField4 + " = '" + value + "')";
				}
				if (searchField5.equals("") == false) {
					sql = sql + " or (" + searchField5 + " = '" + value + "')";
				}
				// The nameWhenEmpty expression is compared as well, so the text shown in place of
				// an empty name finds its row.
				if (nameWhenEmpty.equals("") == false) {
					sql = sql + " or (" + nameWhenEmpty + " = '" + value + "')";
				}
				if (notesField.equals("") == false) {
					sql = sql + " or (" + notesField + " = '" + value + "')";
				}
				// Also compares against sumFieldString of code, '-' and name, matching the
				// code-name form this field displays. The OR group is closed before extraWhere so
				// the filter applies to every alternative.
				sql = sql + " or (" + database.sumFieldString(codeField, "'-'", nameField) + " = '" + value + "')) ";
				if (whereFilter().equals("") == false) {
					sql += " and " + whereFilter();
				}
				ArbDbCursor table = null;
				try {
					table = query(sql);
					int countRow = table.getCountRow();
					table.moveToFirst();
					// A single match fills dbRow in place; hold and addition columns that are not
					// configured keep their old values.
					if (table.isAfterLast() == false && countRow == 1) {
						String codeText = "";
						if (codeField.equals("") == false && showCode == true) {
							codeText = table.getStr("Code");
						}
						String fullName = codeText;
						if (fullName.equals("") == false) {
							fullName += "-";
						}
						fullName = fullName + table.getStr("Name");
						foundCount1 = 1;
						dbRow.guid = table.getGuid("GUID");
						dbRow.name = table.getStr("Name");
						if (hold1Field.equals("") == false) {
							dbRow.hold1 = table.getStr("Hold1");
						}
						if (hold2Field.equals("") == false) {
							dbRow.hold2 = table.getStr("Hold2");
						}
						if (hold3Field.equals("") == false) {
							dbRow.hold3 = table.getStr("Hold3");
						}
						if (hold4Field.equals("") == false) {
							dbRow.hold4 = table.getStr("Hold4");
						}
						if (hold5Field.equals("") == false) {
							dbRow.hold5 = table.getStr("Hold5");
						}
						if (hold6Field.equals("") == false) {
							dbRow.hold6 = table.getStr("Hold6");
						}
						if (addition1Field.equals("") == false) {
							dbRow.addition1 = table.getStr("Addition1");
						}
						if (addition2Field.equals("") == false) {
							dbRow.addition2 = table.getStr("Addition2");
						}
						if (addition3Field.equals("") == false) {
							dbRow.addition3 = table.getStr("Addition3");
						}
						// Unlike loadByGuid, the listener gets the text as typed here.
						notifyRowChanged(dbRow, name);
						setTextCheck(fullName);
						textDirty = false;
					}
				} finally {
					if (table != null) {
						table.close();
					}
				}
			}

			// Exact name, tried when the code query was skipped or did not give exactly one row.
			if (foundCount1 == 0) {
				String sql = " SELECT " + field + " from " + tableName;
				sql += " where (" + nameField + " = '" + value + "')";
				if (whereFilter().equals("") == false) {
					sql += " and " + whereFilter();
				}
				ArbDbCursor table = null;
				try {
					table = query(sql);
					int countRow = table.getCountRow();
					table.moveToFirst();
					if (table.isAfterLast() == false && countRow == 1) {
						String codeText = "";
						if (codeField.equals("") == false && showCode == true) {
							codeText = table.getStr("Code");
						}
						String fullName = codeText;
						if (fullName.equals("") == false) {
							fullName += "-";
						}
						fullName += table.getStr("Name");
						foundCount2 = 1;
						dbRow.guid = table.getGuid("GUID");
						dbRow.name = table.getStr("Name");
						if (hold1Field.equals("") == false) {
							dbRow.hold1 = table.getStr("Hold1");
						}
						if (hold2Field.equals("") == false) {
							dbRow.hold2 = table.getStr("Hold2");
						}
						if (hold3Field.equals("") == false) {
							dbRow.hold3 = table.getStr("Hold3");
						}
						if (hold4Field.equals("") == false) {
							dbRow.hold4 = table.getStr("Hold4");
						}
						if (hold5Field.equals("") == false) {
							dbRow.hold5 = table.getStr("Hold5");
						}
						if (hold6Field.equals("") == false) {
							dbRow.hold6 = table.getStr("Hold6");
						}
						if (addition1Field.equals("") == false) {
							dbRow.addition1 = table.getStr("Addition1");
						}
						if (addition2Field.equals("") == false) {
							dbRow.addition2 = table.getStr("Addition2");
						}
						if (addition3Field.equals("") == false) {
							dbRow.addition3 = table.getStr("Addition3");
						}
						notifyRowChanged(dbRow, name);
						setTextCheck(fullName);
						textDirty = false;
					}
				} finally {
					if (table != null) {
						table.close();
					}
				}
			}
			if (foundCount1 == 0 && foundCount2 == 0) {
				String sql = " SELECT " + field + " from " + tableName;
				// The substring search is the last resort and still needs a single match. For
				// example, "te" matching both "Tea" and "Tent" resolves to nothing.
				sql += " where (" + nameField + " LIKE '%" + value + "%')";
				if (whereFilter().equals("") == false) {
					sql += " and " + whereFilter();
				}
				ArbDbCursor table = null;
				try {
					table = query(sql);
					int countRow = table.getCountRow();
					table.moveToFirst();
					if (table.isAfterLast() == false && countRow == 1) {
						String codeText = "";
						if (codeField.equals("") == false && showCode == true) {
							codeText = table.getStr("Code");
						}
						String fullName = codeText;
						if (fullName.equals("") == false) {
							fullName += "-";
						}
						fullName += table.getStr("Name");
						// foundCount2 is set again here, so the no-match handling below sees this
						// result.
						foundCount2 = 1;
						dbRow.guid = table.getGuid("GUID");
						dbRow.name = table.getStr("Name");
						if (hold1Field.equals("") == false) {
							dbRow.hold1 = table.getStr("Hold1");
						}
						if (hold2Field.equals("") == false) {
							dbRow.hold2 = table.getStr("Hold2");
						}
						if (hold3Field.equals("") == false) {
							dbRow.hold3 = table.getStr("Hold3");
						}
						if (hold4Field.equals("") == false) {
							dbRow.hold4 = table.getStr("Hold4");
						}
						if (hold5Field.equals("") == false) {
							dbRow.hold5 = table.getStr("Hold5");
						}
						if (hold6Field.equals("") == false) {
							dbRow.hold6 = table.getStr("Hold6");
						}
						if (addition1Field.equals("") == false) {
							dbRow.addition1 = table.getStr("Addition1");
						}
						if (addition2Field.equals("") == false) {
							dbRow.addition2 = table.getStr("Addition2");
						}
						if (addition3Field.equals("") == false) {
							dbRow.addition3 = table.getStr("Addition3");
						}
						notifyRowChanged(dbRow, name);
						setTextCheck(fullName);
						textDirty = false;
					}
				} finally {
					if (table != null) {
						table.close();
					}
				}
			}
			if (foundCount1 == 0 && foundCount2 == 0) {
				// preText comes from an Enter in clickAfterText. The typed text is kept and handed
				// to RefreshTask. Otherwise the row is cleared and the text stays, shown in red.
				if (preText == true) {
					// RefreshTask runs on the UI thread with the typed text, and dbRow keeps
					// whatever it held before.
					activity.runOnUiThread(new RefreshTask(this, name));
					setTextColorThread(Color.BLACK);
				} else {
					// textDirty is not reset here, so a dirty text is searched again on the next
					// getGUID.
					dbRow = new RowData();
					notifyRowChanged(dbRow, name);
					setTextThread(name);
					setTextColorThread(Color.RED);
				}
			} else {
				setTextColorThread(Color.BLACK);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB494", e);
		}
	}

	@Override
	public final void clickAfterText() {
		try {
			// Any text change marks the text dirty, even without an Enter.
			textDirty = true;
			// An Enter typed into the field triggers the lookup. newlineEnabled blocks re-entry
			// while the trimmed text is written back, and finally restores it even if matchText
			// throws.
			if (getText().toString().contains("\n") && newlineEnabled == true) {
				newlineEnabled = false;
				try {
					// The trim removes the Enter's newline at the ends. matchText trims again,
					// because getText may still hold the newline while the post is queued.
					setTextThread(getText().toString().trim());
					matchText(true);
				} finally {
					newlineEnabled = true;
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB143", e);
		}
	}

	@Override
	public final void clickButton() {
		try {
			if (ready == false) {
				return;
			}
			// When the install is not unlicensed and AppOptions.keyRegister is empty, about one
			// tap in a hundred (nextInt(100) returns 53) also posts CloseAllTask to the UI thread.
			// The dialog is still opened below.
			if (LicenseManager.isUnlicensed() == false &&
					AppOptions.keyRegister.equals("") &&
					new Random().nextInt(100) == 53) {
					
				activity.runOnUiThread(new CloseAllTask());
			}
			// force is true so the dialog opens even when the list is empty.
			showSearchDialog("", true);
			setTextColorThread(Color.BLACK);
		} catch (Exception e) {
			ArbGlobal.addError("DB143", e);
		}
	}

	/**
	 * Appended after buildSearchWhere, so an override must fit both when a where clause was
	 * produced and when it was not.
	 */
	public String getWhereSearch() {
		return "";
	}

	/**
	 * Returns " where ..." or "". Blank input gives only extraWhere. Otherwise the clause ORs name
	 * LIKE, upper-cased name LIKE, exact matches on the search fields, notes, code and code-name,
	 * plus AppDatabase.w, all in one group followed by "and extraWhere". On an error it returns
	 * "", so the list is shown unfiltered, without extraWhere.
	 */
	public final String buildSearchWhere(String search) {
		String sql = "";
		try {
			// Blank search text gives only the filter, so the dialog opens on the whole filtered
			// table.
			if (search.trim().equals("")) {
				if (whereFilter().equals("") == false) {
					sql += " where " + whereFilter();
				}
				return sql;
			}
			String value = escapeSql(search);
			String sc = " or";
			// For example, the search "te" on a Name column starts the group with (Name LIKE
			// '%te%') or (UPPER(Name) LIKE '%TE%'), followed by the exact-match alternatives.
			sql = " (" + nameField + " LIKE '%" + value + "%') ";
			// Both sides are upper-cased so that databases with a case-sensitive LIKE still match.
			sql += sc + " (UPPER(" + nameField + ") LIKE '%" + escapeSql(search.toUpperCase()) + "%') ";
			if (searchField1.equals("") == false) {
				sql += sc + " (" + searchField1 + " = '" + value + "')";
			}
			if (searchField2.equals("") == false) {
				sql += sc + " (" + searchField2 + " = '" + value + "')";
			}
			if (searchField3.equals("") == false) {
				sql += sc + " (" + searchField3 + " = '" + value + "')";
			}
			if (searchField4.equals("") == false) {
				sql += sc + " (" + searchField4 + " = '" + value + "')";
			}
			if (searchField5.equals("") == false) {
				sql += sc + " (" + searchField5 + " = '" + value + "')";
			}
			if (nameWhenEmpty.equals("") == false) {
				sql += sc + " (" + nameWhenEmpty + " = '" + value + "')";
			}
			if (notesField.equals("") == false) {
				sql += sc + " (" + notesField + " = '" + value + "')";
			}
			if (codeField.equals("") == false) {
				sql += sc + " (" + codeField + " = '" + value + "') ";
				sql += sc + " (" +
						database.sumFieldString(codeField, "'-'", nameField) +
						" = '" + value + "') ";
			}
			// AppDatabase.w may supply one more condition on the name column; when it returns "",
			// nothing is added.
			String where = AppDatabase.w(nameField, search);
			if (where.equals("") == false) {
				sql += sc + " (" + where + ") ";
			}
			// The group is closed before the filter, so the filter limits every alternative.
			sql = " where ( " + sql + " ) ";
			if (whereFilter().equals("") == false) {
				sql += " and " + whereFilter();
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB142", e);
			sql = "";
		}
		return sql;
	}

	/**
	 * A valid GUID other than the all-zero one is passed as "GUID". Otherwise only "Name" is
	 * passed.
	 */
	public final void startRecordActivity(String guid, String name, Class<?> cardClass) {
		try {
			if (cardClass == null) {
				return;
			}
			// The card starts as a new activity on top of the current screen.
			Intent intent = new Intent(activity, cardClass);
			if (guid.equals("00000000-0000-0000-0000-000000000000") ||
					(ArbSQLGlobal.isValueGUID(guid) == false)) {
					
				intent.putExtra("Name", name);
			} else {
				intent.putExtra("GUID", guid);
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			ArbGlobal.addError("DB140", e);
		}
	}

	public final void openRecord(final String guid, final String name, final Class<?> cardClass) {
		try {
			if (cardClass == null) {
				return;
			}
			// The SQLite2 database opens the card directly. Other types first go through
			// ConnectThread behind a progress dialog.
			if (database.typeSQL == TypeSQL.SQLite2) {
				startRecordActivity(guid, name, cardClass);
				return;
			}
			// Indeterminate and not cancelable; it is handed to ConnectThread together with the
			// record to open.
			final ProgressDialog dialog = ProgressDialog.show(activity, "",
					AppDatabase.B(R.string.meg_open_please_wait), true);
			new ConnectThread(this, guid, name, cardClass, dialog).start();
		} catch (Exception e) {
			ArbGlobal.addError("DB359", e);
		}
	}

	/**
	 * A hook for subclasses to rewrite the SELECT … from part before the where clause is appended;
	 * here it returns the text unchanged.
	 */
	public String adjustSelect(String select) {
		return select;
	}

	/**
	 * Builds the list of a local dialog: the rows of sql are loaded at once into a DbRowAdapter,
	 * with codes shown as showCode says.
	 */
	public DbRowAdapter createLocalAdapter(TitledDialog dialog,
			ArbDbSQL database, String sql) {
		DbRowAdapter adapter = new DbRowAdapter();
		adapter.loadRows(null, dialog, database, sql,
				showCode, "", nameField, -1, AppOptions.isShowImageCard);
		return adapter;
	}

	// Orders by code when codes are shown, else by name; optionally by "Ord" first.
	public final void setOrderField(boolean withOrd) {
		String field;
		// AppOptions.orderByName forces name order for every field, even where codes are shown.
		if (AppOptions.orderByName == false && showCode == true && codeField.equals("") == false) {
			field = codeField;
		} else {
			field = nameField;
		}
		if (withOrd == true) {
			// withOrd needs an Ord column in tableName, or every search query fails.
			field = "Ord, " + field;
		}
		orderClause = field;
	}
	
	/**
	 * The dialog built by showSearchDialog. It is replaced on every opening and set to null when
	 * an empty list is discarded.
	 */
	public TitledDialog searchDialog;

	/**
	 * Query order: select list, adjustSelect, search where, getWhereSearch, then order by, which
	 * falls back to the name when orderClause is empty. searchDialog must already exist. Returns 0
	 * on error.
	 */
	public final int showSearchResults(String search) {
		try {
			String field = this.getField().toString();
			String select = " SELECT " + field + " from " + tableName;
			// adjustSelect sees only the SELECT … from part; the where and order clauses are
			// appended after it.
			select = adjustSelect(select);
			select += buildSearchWhere(search);
			select += getWhereSearch();
			select += orderClause.equals("") ?
					" order by " + nameField :
					" order by " + orderClause;
			ItemSelectionAdapter adapter;
			if (localList == false) {
				// A new adapter on every call, so each search re-runs the whole query.
				adapter = new SearchListAdapter2(searchDialog, database, select, showCode, isRtl, tableName);
			} else {
				adapter = createLocalAdapter(searchDialog, database, select);
			}
			ListView mListView = (ListView) searchDialog.findViewById(R.id.listArbSearch);
			mListView.setAdapter(adapter);
			mListView.setClickable(true);
			mListView.setCacheColorHint(0);
			adapter.listener = new ItemSelectionAdapter.OnItemSelectedListener() {
				@Override
				public void onItemSelected(RowData row) {
					// The display text is code-name when both are set and codes are shown ("12"
					// and "Tea" give "12-Tea"), the code alone when the name is empty, and
					// otherwise the name.
					String name = "";
					if (row.code.equals("") == false && 
							row.name.equals("") == false &&
							showCode == true) {
							
						name = row.code + "-" + row.name;
					} else if (row.code.equals("") == false && showCode == true) {
						name = row.code;
					} else {
						name = row.name;
					}
					// Cleared before the row is reported, so a getGUID from the listener does not
					// search again.
					textDirty = false;
					// Copied into the existing dbRow rather than replacing it, so holders of dbRow
					// see the new row.
					dbRow.guid = row.guid;
					dbRow.name = row.name;
					dbRow.hold1 = row.hold1;
					dbRow.hold2 = row.hold2;
					dbRow.hold3 = row.hold3;
					dbRow.hold4 = row.hold4;
					dbRow.hold5 = row.hold5;
					dbRow.hold6 = row.hold6;
					dbRow.addition1 = row.addition1;
					dbRow.addition2 = row.addition2;
					dbRow.addition3 = row.addition3;
					notifyRowChanged(dbRow, "");
					textDirty = false;
					setTextCheck(name);
					// Dismissing runs the dismiss listener's matchText. With textDirty false and
					// the text and GUID in agreement, it returns without a query.
					searchDialog.dismiss();
				}
			};
			// showSearchDialog treats 0 or less as an empty list.
			return adapter.selectedIndex;
		} catch (Exception e) {
			ArbGlobal.addError("DB142", e, tableName);
		}
		return 0;
	}

	/**
	 * Returns false when the field is not focusable, read-only, or already has its dialog open.
	 * Otherwise it returns true, even after an error.
	 */
	public final boolean showSearchDialog(String name, boolean force) {
		try {
			// Each refusal returns false without building a dialog, so callers can tell that
			// nothing opened.
			if (this.isFocusable() == false) {
				return false;
			}
			if (readOnly == true) {
				return false;
			}
			if (searchDialog != null && searchDialog.isShowing() == true) {
				return false;
			}
			// The count is checked only when the list is not already local and countChecked is
			// set.
			if (localList == false && countChecked == true) {
				if (countPending == true) {
					// Switches to a local list once when the filtered row count is no larger than
					// numberMaxBox.
					localList = (database.getCount(tableName, whereFilter()) <= AppOptions.numberMaxBox);
					countPending = false;
				}
			}
			// AppOptions.isBigScreenSearch picks the large or small layout; both must contain the
			// view ids looked up below.
			if (AppOptions.isBigScreenSearch) {
				searchDialog = new TitledDialog(this.activity,
						R.layout.arb_db_search_table_big, 0);
			} else {
				searchDialog = new TitledDialog(this.activity,
						R.layout.arb_db_search_table_small, 0);
			}
			// A local list has no search box, so any initial search text is dropped.
			if (localList == true) {
				searchDialog.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
				searchDialog.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
				name = "";
			}
			// The scan icon appears for barcodeEnabled or cardMode; otherwise it keeps the
			// layout's visibility.
			if (barcodeEnabled == true || cardMode == true) {
				ImageView imageBarcode = (ImageView) searchDialog.findViewById(R.id.imageBarcode);
				imageBarcode.setVisibility(View.VISIBLE);
				imageBarcode.setOnClickListener(new BarcodeClickListener());
			}
			if (showCode == false) {
				searchDialog.findViewById(R.id.textArbCode).setVisibility(View.GONE);
			}
			if (addition1Field.equals("") == false) {
				searchDialog.findViewById(R.id.textArbAddition1).setVisibility(View.VISIBLE);
			}
			if (addition2Field.equals("") == false) {
				searchDialog.findViewById(R.id.textArbAddition2).setVisibility(View.VISIBLE);
				// An addition column whose expression contains "Debit" gets the balance header
				// instead of the layout's text.
				if (addition2Field.contains("Debit")) {
					((TextView) searchDialog.findViewById(R.id.textArbAddition2)).setText(AppDatabase.B(R.string.balance));
				}
			}
			if (addition3Field.equals("") == false) {
				searchDialog.findViewById(R.id.textArbAddition3).setVisibility(View.VISIBLE);
			}
			if (notesField.equals("") == false) {
				searchDialog.findViewById(R.id.textArbNotes).setVisibility(View.VISIBLE);
			}
			searchEdit = (ArbDBEditText) searchDialog.findViewById(R.id.editArbSearch);
			searchEdit.setOnEditorActionListener(new EditorActionListener());
			searchEdit.setOnClickListener(new SearchClickListener());
			// The initial text is set before the watcher is added, so it does not trigger an extra
			// query.
			searchEdit.setText(name);
			ImageView imageAdd = (ImageView) searchDialog.findViewById(R.id.imageAdd);
			// The add listener is always attached, but the icon is made visible only when
			// addEnabled.
			imageAdd.setOnClickListener(new AddClickListener());
			if (addEnabled == true) {
				imageAdd.setVisibility(View.VISIBLE);
			}
			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
					textDirty = true;
					// Only SQLite2 and MSSQL re-query on every keystroke. Other types wait for the
					// search key or a tap.
					if(database.typeSQL == TypeSQL.SQLite2 ||
							database.typeSQL == TypeSQL.MSSQL) {
						showSearchResults(searchEdit.getText().toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					// Marked dirty before the change too, so the flag is set even on database
					// types that do not search while typing.
					textDirty = true;
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
			});
			// A tap outside closes the dialog, which also runs the dismiss handling below.
			searchDialog.setCanceledOnTouchOutside(true);
			// The first list is queried with the initial text as the search.
			int index = showSearchResults(name);
			searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any way of leaving the dialog resolves the field's text again, so closing
					// without a pick re-checks what was typed.
					activity.hideKeyboard();
					matchText(false);
				}
			});
			// With no rows, no force and no search text, a message is shown and the dialog is
			// discarded without being shown.
			if (index <= 0 && force == false && name.equals("")) {
				AppDatabase.t0(R.string.meg_no_details);
				searchDialog.dismiss();
				searchDialog = null;
			} else {
				searchDialog.show();
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB159", e);
		}
		return true;
	}

	public final class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action is consumed, and only when it succeeds. Anything else is left
			// to the default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				try {
					showSearchResults(searchEdit.getText().toString());
					activity.hideKeyboard();
					return true;
				} catch (Exception e) {
					ArbGlobal.addError("DB159", e);
				}
				return false;
			}
			return false;
		}
	}

	public final class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// A tap in the search box searches with its current text, which matters for
				// database types that do not search while typing.
				showSearchResults(searchEdit.getText().toString());
				activity.hideKeyboard();
			} catch (Exception e) {
				ArbGlobal.addError("DB159", e);
			}
		}
	}

	public final class InfoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Resolves the text first so the menu acts on the current row. targetGuid and
				// targetName are kept for openCurrent.
				matchText(false);
				String guid = dbRow.guid;
				String name = getText().toString();
				try {
					if (getCardClass() != null || getReportClass() != null ||
							getReport2Class() != null || getReport3Class() != null) {
						targetGuid = guid;
						targetName = name;
						// Only the labels of the classes that exist are set, so the menu offers
						// just those entries.
						ActionMenu menu = new ActionMenu();
						if (getCardClass() != null) {
							menu.firstLabel = getCardText();
						}
						if (getReportClass() != null) {
							menu.secondLabel = getReportText();
						}
						if (getReport2Class() != null) {
							menu.thirdLabel = getReport2Text();
						}
						if (getReport3Class() != null) {
							menu.fourthLabel = getReport3Text();
						}
						menu.showMenu(activity, v, DbSearchField.this);
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB140", e);
				}
			} catch (Exception e) {
				ArbGlobal.addError("DB387", e);
			}
		}
	}

	public final class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The all-zero GUID makes startRecordActivity pass the search text as the name.
				targetGuid = "00000000-0000-0000-0000-000000000000";
				targetName = searchEdit.getText().toString();
				openCurrent();
			} catch (Exception e) {
				ArbGlobal.addError("DB389", e);
			}
		}
	}

	public final void openCurrent() {
		// This fixed GUID opens the card with the all-zero GUID and no name.
		if (targetGuid.equals("E7F21F09-86BA-4784-BE31-7E13BB6A9492")) {
			openRecord("00000000-0000-0000-0000-000000000000", "", getCardClass());
		} else {
			openRecord(targetGuid, targetName, getCardClass());
		}
	}

	public final class BarcodeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				AppDatabase.a0(activity, 10);
			} catch (Exception e) {
				ArbGlobal.addError("DB200", e);
			}
		}
	}

	/** extraWhere with the leafOnly and filterColumn conditions. */
	public final String whereFilter() {
		// For example, extraWhere "Type = 1" with leafOnly and autoHideMaterials set gives: Type =
		// 1 and (GUID not in (select ParentGUID from the table)) and (Qty > 0).
		String where = extraWhere;
		// leafOnly needs GUID and ParentGUID columns in tableName.
		if (leafOnly) {
			where = (where.equals("") ? "" : where + " and ") + "(GUID not in (select ParentGUID from " + tableName + "))";
		}
		if (!filterColumn.equals("")) {
			where = (where.equals("") ? "" : where + " and ") + "(" + filterColumn + ")";
		}
		// autoHideMaterials needs a Qty column in tableName.
		if (autoHideMaterials) {
			where = (where.equals("") ? "" : where + " and ") + "(Qty > 0)";
		}
		return where;
	}

	/** Reads the linked, force-cost and cost-centre columns of the picked record into row. */
	private void readLinkedColumns(RowData row) {
		// flagField wins over forceCostColumn. For the cost column, costGuidField wins, then
		// costGuidColumn, then costFieldName.
		String flag = !flagField.equals("") ? flagField : forceCostColumn;
		String cost = !costGuidField.equals("") ? costGuidField : !costGuidColumn.equals("") ? costGuidColumn : costFieldName;
		// Skipped when there is no database, no row, the all-zero GUID, or none of the three
		// columns configured; the row keeps its previous values.
		if (database == null || row == null || row.guid.equals("00000000-0000-0000-0000-000000000000")
				|| (linkedField.equals("") && flag.equals("") && cost.equals(""))) {
			return;
		}
		ArbDbCursor cursor = null;
		try {
			String columns = "GUID";
			if (!linkedField.equals("")) columns += ", " + linkedField + " as Linked";
			if (!flag.equals("")) columns += ", " + flag + " as Flag";
			if (!cost.equals("")) columns += ", " + cost + " as CostLink";
			// Unlike the other lookups of this class, this query binds the GUID as a parameter.
			cursor = database.rawQuery(" select " + columns + " from " + tableName + " where GUID = ?", row.guid);
			cursor.moveToFirst();
			// A missing row leaves finalGuid, isForceCostCenter and costGuid unchanged.
			if (!cursor.isAfterLast()) {
				if (!linkedField.equals("")) row.finalGuid = cursor.getGuid("Linked");
				if (!flag.equals("")) row.isForceCostCenter = cursor.getStr("Flag");
				if (!cost.equals("")) row.costGuid = cursor.getGuid("CostLink");
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB196", e);
		} finally {
			if (cursor != null) cursor.close();
		}
	}
}
