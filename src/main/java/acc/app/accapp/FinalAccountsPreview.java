/*
 * Builds a final-accounts report in several steps. It loads the account tree depth-first and books
 * each input row's amounts on its account and that account's ancestors. It then rolls leaf
 * balances into their final (group) accounts and nested groups into parent groups. Finally it lays
 * out each group with its accounts on two mirrored sets of columns, one column per level.
 * setAdapter reads the options from extras, then runs fillReport or, when rtlLayout is set, only
 * formats rows already in the adapter; addAmount and both roll-up passes depend on loadAccounts
 * listing each parent before its subtree.
 */
package acc.app.accapp;

import android.graphics.Color;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

public class FinalAccountsPreview extends ReportPreview {

	/**
	 * isCost, costIndex, priceField and costGuid are only passed to
	 * AccountQueries.calculateMaterialValue to get the amount booked on the debit and credit
	 * accounts.
	 */
	public boolean isCost = false;
	public int costIndex = 0;
	public String priceField = "";
	public String costGuid = "00000000-0000-0000-0000-000000000000";
	public String startDate = "";
	public String endDate = "";
	/**
	 * Accounts that receive that amount: credit on the row matching creditAccountGuid, debit on
	 * the row matching debitAccountGuid; setAdapter takes them from AppSettings.serverGuid and
	 * secretGuid.
	 */
	public String debitAccountGuid = "";
	public String creditAccountGuid = "";
	/**
	 * When false, non-group accounts whose net balance is zero are left out of the output.
	 */
	public boolean includeEmpty = true;
	/**
	 * When false, a negative calculated amount is clamped to zero before it is booked.
	 */
	public boolean includeNegative = true;
	/**
	 * Filled by loadAccounts in depth-first order; entry l becomes row l of table and rows.
	 */
	public ArrayList accounts;

	/**
	 * Working grid indexed [column][row] with 10000 row slots; column 6 holds the account guid, 13
	 * its code-name label, 1 the debit side and 8 the credit side as addAmount books them.
	 */
	public String[][] table;
	/**
	 * Account metadata per row, parallel to the row index of table.
	 */
	public ReportRow[] rows;
	/**
	 * Output grid with the same columns as table, in the layout later copied into the adapter.
	 */
	public String[][] resultTable;
	/**
	 * Metadata of the account behind each output row, used to pick row colours.
	 */
	public ReportRow[] visibleRows;

	/**
	 * Reads input rows from items.cells, indexed [column][row] with column 6 as the account guid,
	 * and replaces items.cells with the laid-out report; the working grids hold at most 10000
	 * accounts.
	 */
	public final void fillReport(ReportPreviewAdapter items) throws Exception {
		int colors = AppDatabase.getGroupColor();
		double total = 0.0;

		// The calculated amount is fetched only when at least one of the two target accounts is a
		// non-zero guid.
		if (!debitAccountGuid.equals("00000000-0000-0000-0000-000000000000")
				|| !creditAccountGuid.equals("00000000-0000-0000-0000-000000000000")) {
			total = AccountQueries.calculateMaterialValue(costIndex, priceField,
					startDate, endDate, costGuid, isCost);
		}
		if (total < 0 && !includeNegative)
			total = 0;

		// Every slot starts as "" so StrToDouble and equals can run on unused slots;
		// table[1].length is the 10000-row capacity that later loops walk.
		table = new String[items.cells.length][(int) 10000];
		rows = new ReportRow[10000];
		visibleRows=new ReportRow[10000];
		for (int j = 0; j < table[1].length; j++)
			for (int i = 0; i < table.length; i++) {
				table[i][j] = "";
				rows[j] = new ReportRow();
				visibleRows[j]=new ReportRow();
			}

		accounts = new ArrayList();

		// The zero guid as parent selects the top-level accounts, which get level 1.
		loadAccounts(0, "00000000-0000-0000-0000-000000000000");

		int acCount = -1;
		for (int l = 0; l < accounts.size(); l++) {
			acCount++;
			// The latin name is used only when AppSettings.isAccepting is set and the latin name
			// is non-empty; code 101 with name Cash gives "101-Cash".
			if (AppSettings.isAccepting
					&& !((AccountNode) accounts.get(l)).latinName.equals(""))
				table[13][acCount] = ((AccountNode) accounts.get(l)).code + "-"
						+ ((AccountNode) accounts.get(l)).latinName;
			else
				table[13][acCount] = ((AccountNode) accounts.get(l)).code + "-"
						+ ((AccountNode) accounts.get(l)).name;

			table[6][acCount] = ((AccountNode) accounts.get(l)).guid;
			rows[acCount].hasChildren = ((AccountNode) accounts.get(l)).hasChildren;
			rows[acCount].isGroup = ((AccountNode) accounts.get(l)).isGroup;
			rows[acCount].finalGuid = ((AccountNode) accounts.get(l)).finalGuid;
			rows[acCount].guid = ((AccountNode) accounts.get(l)).guid;
			rows[acCount].level = ((AccountNode) accounts.get(l)).level;
			rows[acCount].parentGuid = ((AccountNode) accounts.get(l)).parentGuid;
		}

		// Column 8 of each input row is passed as d and column 1 as c; acCount, now the last
		// account index, bounds the guid search.
		for (int k = 0; k < items.cells[0].length; k++) {
			addAmount(items.cells[6][k],
					acCount,
					ArbConvert.StrToDouble((String) items.cells[8][k]),
					ArbConvert.StrToDouble((String) items.cells[1][k]));
		}

		// With includeNegative set, a total of -100 on the credit account calls addAmount with d =
		// 0 and c = -100, so d > c and 100 is added to the debit column.
		if (total != 0) {
			for (int l = 0; l <= acCount; l++) {
				if (table[6][l].equals(creditAccountGuid)) {
					addAmount(table[6][l], acCount, 0, total);
				} else if (table[6][l].equals(debitAccountGuid)) {
					addAmount(table[6][l], acCount, total, 0);
				}
			}
		}

		// Sum the balances of leaf accounts into their final (group) account
		for (int i = 0; i < table[1].length; i++) {
			// A group's own balance is the net of every leaf whose finalGuid names it, written on
			// the larger side: credits 300 and debits 120 give credit 180. The other side is not
			// reset here.
			if (rows[i].isGroup) {
				double cr = 0.0;
				double db = 0.0;
				String guid = rows[i].guid;
				for (int k = 0; k < table[1].length; k++)
					if (!rows[k].hasChildren
							&& rows[k].finalGuid.equals(guid)) {
						cr += ArbConvert.StrToDouble(table[8][k]);
						db += ArbConvert.StrToDouble(table[1][k]);
					}
				if (cr > db)
					table[8][i] = Double.toString(cr - db);
				else
					table[1][i] = Double.toString(db - cr);
			}
		}

		// Add nested group balances into their parent groups, bottom up
		for (int i = table[1].length - 1; i >= 0; i--) {
			// Walking the pre-order list backwards makes each child group final before its parent
			// is reached. Own debit 50 plus child credit 80 gives credit 30 and a cleared debit.
			if (rows[i].isGroup) {
				double cr = ArbConvert.StrToDouble(table[8][i]);
				double db = ArbConvert.StrToDouble(table[1][i]);
				String guid = rows[i].guid;
				for (int k = 0; k < table[1].length; k++)
					if (rows[k].isGroup && rows[k].parentGuid.equals(guid)) {
						cr += ArbConvert.StrToDouble(table[8][k]);
						db += ArbConvert.StrToDouble(table[1][k]);
					}
				if (cr > db) {
					table[8][i] = Double.toString(cr - db);
					table[1][i] = "";
				} else {
					table[1][i] = Double.toString(db - cr);
					table[8][i] = "";
				}
			}
		}

		// Sized for one output row per loaded account.
		resultTable = new String[table.length][acCount + 1];
		for (int r = 0; r < resultTable.length; r++)
			for (int c = 0; c < resultTable[1].length; c++)
				resultTable[r][c] = "";

		int index = -1;
		double debitNet = 0.0;
		double creditNet = 0.0;
		StringBuilder alignList = new StringBuilder(
				"00\n01\n01\n03\n04\n05\n06");
		alignList.append("\n07");

		// Each group, in account order, becomes a header row: a positive credit goes to columns 13
		// and 7, a positive debit to 6 and 0, otherwise only the label goes in 13.
		for (int m = 0; m < table[1].length; m++) {
			if (rows[m].isGroup) {
				double db = 0.0;
				if (ArbConvert.StrToDouble(table[8][m]) > 0) {
					index++;
					resultTable[13][index] = table[13][m];
					resultTable[7][index] = table[8][m];
					visibleRows[index]=rows[m];
				} else {
					db = ArbConvert.StrToDouble(table[1][m]);
					index++;
					if (db > 0) {
						resultTable[6][index] = table[13][m];
						resultTable[0][index] = table[1][m];
						visibleRows[index]=rows[m];
					} else {
						resultTable[13][index] = table[13][m];
						visibleRows[index]=rows[m];
					}
				}
			} else
				continue;
			// After the header, every loaded account whose finalGuid is this group follows beneath
			// it, in account order.
			String guid = rows[m].guid;
			boolean isDebit = false;
			int level = 0;
			for (int k = 0; k < resultTable[1].length; k++) {
				if (rows[k].finalGuid.equals(guid)) {
					double cr = ArbConvert.StrToDouble(table[8][k]);
					double db = ArbConvert.StrToDouble(table[1][k]);
					// The side comes from the latest level-1 account and carries over to the rows
					// under it. Credit above debit puts them in columns 13 and 7..12, otherwise in
					// 6 and 0..5.
					if (rows[k].level == 1) {
						if (cr > db) {
							isDebit = true;
						} else {
							isDebit = false;
						}
					}
					if (!rows[k].isGroup && !includeEmpty
							&& ((cr - db) == 0.0))
						continue;
					index++;
					if (isDebit) {
						resultTable[13][index] = table[13][k];
						level = rows[k].level;
						if (level == 1) {
							resultTable[7][index] = Double.toString(cr - db);
							// debitNet sums only level-1 amounts on this side, so amounts already
							// contained in them at deeper levels are not counted twice.
							debitNet += cr - db;
						} else if (level == 2) {
							resultTable[8][index] = Double.toString(cr - db);
						} else if (level == 3) {
							resultTable[9][index] = Double.toString(cr - db);
						} else if (level == 4) {
							resultTable[10][index] = Double.toString(cr - db);
						} else if (level == 5) {
							resultTable[11][index] = Double.toString(cr - db);
						} else
							resultTable[12][index] = Double.toString(cr - db);
						visibleRows[index]=rows[k];
					} else {
						resultTable[6][index] = table[13][k];
						level = rows[k].level;

						if (rows[k].level == 1) {
							resultTable[0][index] = Double.toString(db - cr);
							// creditNet likewise sums only level-1 amounts, the ones placed in
							// column 0.
							creditNet += db - cr;
						} else if (level == 2) {
							resultTable[1][index] = Double.toString(db - cr);
						} else if (level == 3) {
							resultTable[2][index] = Double.toString(db - cr);
						} else if (level == 4) {
							resultTable[3][index] = Double.toString(db - cr);
						} else if (level == 5) {
							resultTable[4][index] = Double.toString(db - cr);
						} else
							resultTable[5][index] = Double.toString(db - cr);
						visibleRows[index]=rows[k];
					}
				}
			}
		}

		alignList.append("\n08");

		// The output has index + 1 rows; items.cells is rebuilt to that size from resultTable.
		items.initialize(index + 1);

		items.cells = new String[resultTable.length][(int) index + 1];
		for (int c = 0; c < items.cells[1].length; c++)
			for (int r = 0; r < items.cells.length; r++)
				items.cells[r][c] = resultTable[r][c];

		alignList.append("\n09");

		// Only amount columns 0..5 and 7..12 are formatted; columns 6 and 13 hold labels.
		for (int i = 0; i < items.cells[1].length; i++) {
			items.cells[8][i] = BillingUtils.formatAmountText(items.cells[8][i]);
			items.cells[1][i] = BillingUtils.formatAmountText(items.cells[1][i]);
			items.cells[9][i] = BillingUtils.formatAmountText(items.cells[9][i]);
			items.cells[2][i] = BillingUtils.formatAmountText(items.cells[2][i]);
			items.cells[10][i] = BillingUtils.formatAmountText(items.cells[10][i]);
			items.cells[3][i] = BillingUtils.formatAmountText(items.cells[3][i]);
			items.cells[11][i] = BillingUtils.formatAmountText(items.cells[11][i]);
			items.cells[4][i] = BillingUtils.formatAmountText(items.cells[4][i]);
			items.cells[12][i] = BillingUtils.formatAmountText(items.cells[12][i]);
			items.cells[5][i] = BillingUtils.formatAmountText(items.cells[5][i]);
			items.cells[7][i] = BillingUtils.formatAmountText(items.cells[7][i]);
			items.cells[0][i] = BillingUtils.formatAmountText(items.cells[0][i]);
		}

		items.textColors = new int[items.cells[1].length];
		items.backgroundColors = new int[items.cells[1].length];
		items.rowCount=items.cells[1].length;
		
		// Group rows get the database group colour with green text; leaf accounts get blue text
		// and other parents black, both on near-white. Every branch overwrites the white default.
		for (int i = 0; i < items.cells[1].length; i++) {
			items.textColors[i] = Color.WHITE;
			if (visibleRows[i].isGroup) {
				items.backgroundColors[i] = colors;
				items.textColors[i] = Color.rgb(0, 128, 1);
			} else {
				if (!visibleRows[i].hasChildren) {
					items.backgroundColors[i] = Color.rgb(255, 255, 254);
					items.textColors[i] = Color.rgb(70, 53, 216);
				} else {
					items.backgroundColors[i] = Color.rgb(255, 255, 254);
					items.textColors[i] = Color.BLACK;
				}
			}
		}

		// Total 0 shows debitNet, the level-1 amounts in column 7, and total 1 shows creditNet,
		// those in column 0.
		setTotal(0, AppDatabase.getString(R.string.total_debit) + ": "
				+ BillingUtils.formatAmount(debitNet, false));

		setTotal(1, AppDatabase.getString(R.string.total_credit) + ": "
				+ BillingUtils.formatAmount(creditNet, false));
	}

	/**
	 * Appends the children of guid, ordered by Code, to accounts and recurses into each one right
	 * after adding it, so the list is a pre-order walk. level is the parent's level, and children
	 * get level + 1. Returns true when guid has at least one child; the caller stores this as
	 * hasChildren.
	 */
	public final boolean loadAccounts(int level, String guid) throws Exception {
		String query;
		boolean hasChild = false;

		query = " select GUID, Name, Code, LatinName, Type, FinalGUID from Accounts  where ParentGUID = '"
				+ guid + "' " + " order by Code ";
		ArbDbCursor cr = AppDatabase.getDatabase().rawQuery(query);
		try {
			cr.moveToFirst();
			while (!cr.isAfterLast()) {
				hasChild = true;
				AccountNode acc = new AccountNode();
				acc.guid = cr.getGuid("GUID");
				acc.code = cr.getStr("Code");
				acc.name = cr.getStr("Name");
				acc.latinName = cr.getStr("LatinName");
				// Type 2 marks a group account, which the report treats as a final account.
				acc.isGroup = cr.getInt("Type") == 2 ? true : false;
				acc.finalGuid = cr.getGuid("FinalGUID");
				acc.parentGuid = guid;
				acc.level = level + 1;
				accounts.add(acc);
				int c = accounts.size()-1;
				if (loadAccounts(((AccountNode) accounts.get(c)).level, ((AccountNode)accounts.get(c)).guid))
					((AccountNode) accounts.get(c)).hasChildren = true;
				cr.moveToNext();
			}
		} finally {
			// The cursor is closed even when a nested call throws.
			if (cr != null)
				cr.close();
		}
		return hasChild;
	}

	@Override
	public final void setAdapter(ReportPreviewAdapter items) {
		// Exceptions from either path are caught and reported under code Acc1067 rather than
		// rethrown.
		try {
			startDate = getExtrasStr("StartDate");
			endDate = getExtrasStr("EndDate");
			debitAccountGuid = AppSettings.serverGuid;
			creditAccountGuid = AppSettings.secretGuid;
			includeEmpty = getExtrasBool("isEmptyAccounts");
			includeNegative = getExtrasBool("isNegativeBalance");
			isCost = getExtrasBool("isCost");
			costIndex = getExtrasInt("indexCost");
			priceField = getExtrasStr("fieldPrice");
			costGuid = getExtrasGUID("costGUID");

			// With rtlLayout (a stored-procedure report) set, items already hold report rows and are only formatted.
			if(rtlLayout){
				formatCostReport(items);
			}
			else {
				fillReport(items);
			}

		} catch(Exception e){
			ArbGlobal.addError("Acc1067", e);
		}
	}

	/**
	 * Books d and c on the slot whose guid matches, within slots 0..accounts. The row itself gets
	 * only the net (d - c in column 1 or c - d in column 8), while its ancestors get d and c in
	 * full. Ancestors are found by walking upward, which relies on loadAccounts listing every
	 * parent before its subtree. The search starts one level above the row itself, then one row
	 * per lower level is updated until level 1. Example: A(1) > B(2) > C(3), d = 50, c = 20 on C
	 * gives C debit +30, and B and A debit +50, credit +20.
	 */
	public final void addAmount(String guid, int accounts, double d, double c) {
		// Every slot up to accounts is checked, so a guid found in no slot books nothing.
		for (int k = 0; k <= accounts; k++) {
			if (table[6][k].equals(guid)) {
				if (d > c)
					table[1][k] = Double.toString(ArbConvert
							.StrToDouble(table[1][k])
							+ (d - c));
				else
					table[8][k] = Double.toString(ArbConvert
							.StrToDouble(table[8][k])
							+ (c - d));
				// Add the amounts to the parent accounts above this row
				boolean isEnough = false;
				// level is the ancestor level sought next; a level-1 row seeks level 0, which no
				// loaded account has, so only its own row changes.
				int level = rows[k].level - 1;
				for (int j = k - 1; j >= 0 && !isEnough; j--) {
					// Only the nearest earlier row with children at the sought level is taken; in
					// pre-order that is the parent. A sought level of -1 takes the first such row
					// and adopts its level.
					if ((rows[j].hasChildren && (level == -1 || rows[j].level == level))) {
						if(level==-1)
							level=rows[j].level;
						table[8][j] = Double.toString(ArbConvert
								.StrToDouble(table[8][j])
								+ c);
						table[1][j] = Double.toString(ArbConvert
								.StrToDouble(table[1][j])
								+ d);
						level=level-1;
						// Reaching level 0 ends the walk once the level-1 ancestor is booked.
						if(level==0)
							isEnough=true;
					} else
						continue;
				}
			}
		}
	}

	/**
	 * Used when rtlLayout is set. Each row's customerGuid is taken from column 14, or from column
	 * 15 when 14 is empty, and is left unchanged when both are empty. The amount columns 0..5 and
	 * 7..12 are then formatted in place.
	 */
	public final void formatCostReport(ReportPreviewAdapter items){
		items.setRowColors(16, 17);
		for (int i = 0; i < items.cells[0].length; i++) {
			if (!items.cells[14][i].equals(""))
				items.rows[i].customerGuid = items.cells[14][i];
			else if (!items.cells[15][i].equals(""))
				items.rows[i].customerGuid = items.cells[15][i];

			items.cells[1][i] = BillingUtils.formatAmountText(items.cells[1][i]);
			items.cells[2][i] = BillingUtils.formatAmountText(items.cells[2][i]);
			items.cells[3][i] = BillingUtils.formatAmountText(items.cells[3][i]);
			items.cells[4][i] = BillingUtils.formatAmountText(items.cells[4][i]);
			items.cells[5][i] = BillingUtils.formatAmountText(items.cells[5][i]);
			items.cells[0][i] = BillingUtils.formatAmountText(items.cells[0][i]);
			items.cells[8][i] = BillingUtils.formatAmountText(items.cells[8][i]);
			items.cells[9][i] = BillingUtils.formatAmountText(items.cells[9][i]);
			items.cells[10][i] = BillingUtils.formatAmountText(items.cells[10][i]);
			items.cells[11][i] = BillingUtils.formatAmountText(items.cells[11][i]);
			items.cells[12][i] = BillingUtils.formatAmountText(items.cells[12][i]);
			items.cells[7][i] = BillingUtils.formatAmountText(items.cells[7][i]);
		}
	}

	/**
	 * One account as read by loadAccounts; hasChildren is set only after its subtree has been
	 * loaded.
	 */
	public final class AccountNode {
		public String guid = "00000000-0000-0000-0000-000000000000";
		public String finalGuid = "00000000-0000-0000-0000-000000000000";
		public String parentGuid = "00000000-0000-0000-0000-000000000000";
		public String code = "";
		public String name = "";
		public String latinName = "";
		public boolean hasChildren = false;
		public boolean isGroup = false;
		public int level = 0;
	}

	/**
	 * Per-row copy of AccountNode metadata used by the balance passes and the colouring. Unused
	 * slots keep the defaults, so they count as neither groups nor parents.
	 */
	public final class ReportRow {
		public boolean hasChildren = false;
		public boolean isGroup = false;
		public String finalGuid = "00000000-0000-0000-0000-000000000000";
		public String guid = "00000000-0000-0000-0000-000000000000";
		public int level = 0;
		public String parentGuid = "00000000-0000-0000-0000-000000000000";
	}
}
