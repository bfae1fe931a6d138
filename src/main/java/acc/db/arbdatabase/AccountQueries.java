/*
 * Account helpers over the Accounts table and its entry lines: they check balance limits for a
 * cursor of accounts, insert an account, keep stored Debit and Credit totals, collect an account
 * subtree, and compute balances and stock value. Tree reads go to secondaryDb, while balances and
 * writes use primaryDb. Inserts are copied to secondaryDb when the SQL feature is on.
 * buildQuotedChildGuids gives getAccountNetTotal the quoted subtree list for its IN clause. The
 * only instance state is nodes and lastIndex, which loadChildNodes fills.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import app.main.BillingUtils;

import java.util.ArrayList;

public final class AccountQueries {

	/**
	 * Pre-order list of the account tree built by loadChildNodes. It is sized on first use to the
	 * row count of Accounts in secondaryDb, so every account has a slot.
	 */
	public GuidRecord[] nodes;
	/**
	 * Index of the last filled slot in nodes, where -1 means empty. Each loadChildNodes call,
	 * nested ones included, appends after it.
	 */
	public int lastIndex = -1;

	/**
	 * Walks every row of cursor from the first; the rows must carry AccGUID, AccName, MaxBalance,
	 * AccBalance, WarnBalance and TypeBalance. An account repeated on several rows is checked only
	 * on its first row. A breached rule shows a dialog and the walk goes on, but a user lacking
	 * the matching allow_ right gets the message thrown instead, and the remaining rows go
	 * unchecked.
	 */
	public static void checkAccountLimits(ArbBaseActivity activity, ArbDbCursor cursor) throws Exception {
		ArrayList<String> checked = new ArrayList<String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String accountGuid = cursor.getGuid("AccGUID");
			if (!checked.contains(accountGuid)) {
				checked.add(accountGuid);
				String title = cursor.getStr("AccName");
				double maxBalance = cursor.getDouble("MaxBalance");
				double balance = cursor.getDouble("AccBalance");
				int warnBalance = cursor.getInt("WarnBalance");
				int typeBalance = cursor.getInt("TypeBalance");
				// The check runs when the warning setting is on or when the user lacks the right,
				// so a user without the right is held to the limit even with warnings off.
				if (AppSettings.isAccBalancesWarning || !BillingUtils.canView("allow_balance_account")) {
					if (warnBalance != 0) {
						String body = "";
						if (warnBalance == 1) {
							// Mode 1 limits the debit side: with MaxBalance 1000, a balance of
							// 1200 breaches and 900 does not.
							if (maxBalance < balance) {
								body = AppDatabase.translate("Account") + ": " + title;
								body += "\n" + AppDatabase.translate("Account exceeded the maximum balance");
								body += "\n" + AppDatabase.translate("Estimated budget") + ": " + BillingUtils.formatAmount(maxBalance, true);
								body += "\n" + AppDatabase.translate("Current balance") + ": " + BillingUtils.formatAmount(balance, true);
								if (!BillingUtils.canView("allow_balance_account")) {
									throw new Exception(body);
								}
								activity.showMesDialog(body);
							}
						} else if (warnBalance == 2) {
							// Mode 2 limits the credit side by negating the limit. With MaxBalance
							// 1000, a balance of -1200 breaches because -1000 > -1200, and the
							// message shows the budget as -1000.
							double maxBalance2 = maxBalance * (-1);
							if (maxBalance2 > balance) {
								body = AppDatabase.translate("Account") + ": " + title;
								body += "\n" + AppDatabase.translate("Account exceeded the maximum balance");
								body += "\n" + AppDatabase.translate("Estimated budget") + ": " + BillingUtils.formatAmount(maxBalance2, true);
								body += "\n" + AppDatabase.translate("Current balance") + ": " + BillingUtils.formatAmount(balance, true);
								if (!BillingUtils.canView("allow_balance_account")) {
									throw new Exception(body);
								}
								activity.showMesDialog(body);
							}
						}
					}
				}
				if (AppSettings.isAccNatureWarning || !BillingUtils.canView("allow_nature_account")) {
					if (typeBalance != 0) {
						String body = "";
						// Mode 1 flags a balance that turns negative (creditor), and mode 2 one
						// that turns positive (debitor); a zero balance triggers neither.
						if (typeBalance == 1) {
							if (balance < 0) {
								body = AppDatabase.translate("Account") + ": " + title;
								body += "\n" + AppDatabase.translate("Please note the nature of the account has become creditor");
								body += "\n" + AppDatabase.translate("Current balance") + ": " + BillingUtils.formatAmount(balance, true);
								if (!BillingUtils.canView("allow_nature_account")) {
									throw new Exception(body);
								}
								activity.showMesDialog(body);
							}
						} else if (typeBalance == 2) {
							if (balance > 0) {
								body = AppDatabase.translate("Account") + ": " + title;
								body += "\n" + AppDatabase.translate("Please note the nature of the account has become debitor");
								body += "\n" + AppDatabase.translate("Current balance") + ": " + BillingUtils.formatAmount(balance, true);
								if (!BillingUtils.canView("allow_nature_account")) {
									throw new Exception(body);
								}
								activity.showMesDialog(body);
							}
						}
					}
				}
			}
			cursor.moveToNext();
		}
	}

	/**
	 * Adds an account whose row is built from the account with GUID code, and returns parentGuid,
	 * which becomes the new row's Guid; a zero GUID is first replaced by a fresh one. Number is
	 * one above the largest existing Number. When no account has GUID code, the insert selects no
	 * row and adds nothing, but parentGuid is still returned.
	 */
	public static String insertAccount(int typeBalance, String code, String latinName, String name2, String parentGuid, boolean allowAppendToSecondary) throws Exception {
		if (parentGuid.equals("00000000-0000-0000-0000-000000000000")) {
			parentGuid = ArbSQLGlobal.newGuid();
		}
		// An empty name2 falls back to latinName for the Name column.
		String name = name2.equals("") ? latinName : name2;
		String sql = " select Max(Number) As Num from Accounts ";
		int number = AppDatabase.primaryDb().getIntSQL(sql, "Num", 0);
		String newCode = CodeGenerator.generateCode("Accounts", code, "", true);
		// ParentGUID, FinalGUID and Type are copied from the account selected by "code"
		sql = " insert into Accounts ( Number,  Code,  Name,  LatinName,  ParentGUID,  FinalGUID,  Type,  TypeBalance,  Notes,  IsView,  ModifiedDate,  UserGUID,  Guid  )  Select ";
		// Literals pass through escapeLiteral, so a quote in a name is doubled instead of ending
		// the SQL string.
		sql += Integer.toString(number + 1) + ", '" + escapeLiteral(newCode) + "', '" + escapeLiteral(latinName) + "', '" + escapeLiteral(name) + "', GUID,  FinalGUID,  Type, " + Integer.toString(typeBalance) + ",  '', 1, '" + AppDatabase.getDateTimeNow() + "', '" + AppDatabase.userGuid + "', '" + escapeLiteral(parentGuid) + "'  from Accounts  where GUID = '" + escapeLiteral(code) + "'";
		AppDatabase.primaryDb().execSQL(sql);
		// The identical statement goes to secondaryDb only when the SQL feature is on and the
		// caller allows it, so both stores get the same row with the same Guid.
		if (AppSettings.isSqlFeatureEnabled() && allowAppendToSecondary)
			AppDatabase.secondaryDb().execSQL(sql);
		// The new account is linked to the current user only in accountMode 7, for a locked,
		// active, non-admin user whose store GUID is the zero GUID. In every other case the
		// UserAcc insert is skipped.
		boolean skipUserAcc = true;
		if (BillingUtils.accountMode == 7) {
			SettingsData userSettings = BillingUtils.userSettings;
			if (userSettings.isLocked && !BillingUtils.isAdmin && userSettings.storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
				skipUserAcc = !BillingUtils.userSettings.isActive;
			}
		}
		if (!skipUserAcc) {
			sql = " insert into UserAcc (GUID, UserGUID, AccountGUID) values ('" + ArbSQLGlobal.newGuid() + "', '" + AppDatabase.userGuid + "', '" + parentGuid + "')";
			AppDatabase.primaryDb().execSQL(sql);
			if (AppSettings.isSqlFeatureEnabled())
				AppDatabase.secondaryDb().execSQL(sql);
			// Touching Users.ModifiedDate runs only when online, and a failure is only logged; the
			// inserts above are not undone.
			try {
				if (!AppDatabase.session.isOffline) {
					sql = " update Users set ModifiedDate = '" + AppDatabase.getDateTimeNow() + "'";
					AppDatabase.primaryDb().execSQL(sql);
				}
			} catch (Exception ignore) {
				ArbGlobal.addError("DB108", ignore);
			}
		}
		return parentGuid;
	}

	/**
	 * Doubles each single quote, the SQL way to put a quote inside a '...' literal; for example,
	 * O'Neil becomes O''Neil.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Lists the GUIDs under table in the Accounts tree, depth-first in Code order, as
	 * comma-separated quoted GUIDs, with table itself first when leaveEmpty is true. Calls past
	 * level 10 return an empty string, so accounts more than eleven levels below the root are left
	 * out. A failing query is logged and its call contributes an empty string. Example: root R
	 * with child A (whose child is A1) and child B gives " 'R', 'A',  'A1', 'B'".
	 */
	public static String buildChildGuidList(int level, String table, boolean leaveEmpty) {
		String result = "";
		if (level > 10)
			return "";
		String guidList = leaveEmpty ? (" '" + table + "'") : "";
		String sql = " select GUID from Accounts  where ParentGUID = '" + table + "'  order by Code ";
		try {
			ArbDbCursor cursor = AppDatabase.secondaryDb().rawQuery(sql);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String guid = cursor.getGuid("GUID");
					// The first GUID in an empty list gets no leading comma; the next line adds
					// the closing quote in both cases.
					guidList = guidList.equals("") ? (guidList + " '" + guid) : (guidList + ", '" + guid);
					guidList += "'";
					String r = buildChildGuidList(level + 1, guid, false);
					if (!r.equals("")) {
						// The subtree's text is joined with a comma unless nothing precedes it.
						guidList = guidList.equals("") ? (guidList + " ") : (guidList + ", ");
						guidList += r;
					}
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			result = guidList;
		} catch (Exception e) {
			ArbGlobal.addError("DB009", e);
		}
		return result;
	}

	/**
	 * Adds (addMode) or subtracts the sums of one entry's lines to the stored Debit and Credit of
	 * each account the entry touches. It does nothing unless the database is writable and the
	 * primary store is SQLite2. The subqueries read the entry's EntryBondsItems rows, so a
	 * subtraction must run while those rows still exist, and an addition after they are written;
	 * otherwise no account matches and the totals stay unchanged.
	 */
	public static void updateAccountTotals(String parentGuid, boolean addMode) throws Exception {
		if (!AppSettings.isWritableDb())
			return;
		if (AppDatabase.primaryDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2)
			return;
		String operator = "";
		if (addMode)
			operator = "+";
		else
			operator = "-";
		String sql = " update Accounts set ";
		sql += " Debit = Debit " + operator + " (select sum(Debit) from EntryBondsItems where EntryBondsItems.ParentGUID = '" + parentGuid + "' and EntryBondsItems.AccountGUID = Accounts.GUID),";
		sql += " Credit = Credit " + operator + " (select sum(Credit) from EntryBondsItems where EntryBondsItems.ParentGUID = '" + parentGuid + "' and EntryBondsItems.AccountGUID = Accounts.GUID),";
		sql += " ModifiedDate = '" + AppDatabase.getDateTimeNow() + "'";
		sql += "  where GUID in (select AccountGUID from EntryBondsItems where EntryBondsItems.ParentGUID = '" + parentGuid + "')";
		AppDatabase.primaryDb().execSQL(sql);
	}

	/**
	 * Appends the children of parentGuid to nodes in Code order, each followed at once by its own
	 * subtree, so nodes ends in pre-order. It returns true when parentGuid has at least one child,
	 * and that result sets hasChildren on the parent's node. Children get level + 1, so a call at
	 * level 0 gives top accounts level 1. There is no depth limit, and errors are logged and
	 * return false.
	 */
	public final boolean loadChildNodes(int level, String parentGuid) {
		boolean result = false;
		try {
			if (nodes == null) {
				nodes = new GuidRecord[AppDatabase.secondaryDb().getCount("Accounts")];
			}
			String sql = " select GUID, Name, Code, LatinName from Accounts  where ParentGUID = '" + parentGuid + "'  order by Code ";
			ArbDbCursor cursor = AppDatabase.secondaryDb().rawQuery(sql);
			boolean found;
			try {
				cursor.moveToFirst();
				found = false;
				while (!cursor.isAfterLast()) {
					lastIndex++;
					nodes[lastIndex] = new GuidRecord(0);
					nodes[lastIndex].guid = cursor.getGuid("GUID");
					nodes[lastIndex].code = cursor.getStr("Code");
					nodes[lastIndex].name = cursor.getStr("Name");
					nodes[lastIndex].latinName = cursor.getStr("LatinName");
					// keep the index: the recursive call advances lastIndex
					int index = lastIndex;
					nodes[index].level = level + 1;
					if (loadChildNodes(nodes[index].level, nodes[index].guid)) {
						nodes[index].hasChildren = true;
					}
					cursor.moveToNext();
					found = true;
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			result = found;
		} catch (Exception e) {
			ArbGlobal.addError("DB341", e);
		}
		return result;
	}

	/**
	 * Sums Debit minus Credit of posted, non-recycled entry lines over the account and its whole
	 * subtree from buildQuotedChildGuids; the zero GUID gives 0 at once. A non-zero costGuid keeps
	 * only lines of that cost centre or of its direct child centres, not deeper ones.
	 */
	public static double getAccountNetTotal(String accountGuid, String costGuid) {
		if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
			return 0;
		}
		double result = 0;
		try {
			String accountList = buildQuotedChildGuids(accountGuid);
			String sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  where EntryBondsItems.AccountGUID in (" + accountList + ") ";
			sql += " and (EntryBonds.IsRecycleBin = 0)";
			sql += " and (EntryBonds.IsPosted = 1) ";
			if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
				sql += " and (EntryBondsItems.CostGUID = '" + costGuid + "'";
				sql += " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
			}
			ArbDbCursor cursor = null;
			try {
				cursor = AppDatabase.primaryDb().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					result = cursor.getDouble("Total");
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB481", e);
		}
		return result;
	}

	/**
	 * Level 0 with leaveEmpty true puts tableAccounts itself first, so the list covers the account
	 * and its subtree inside an SQL IN (...) clause.
	 */
	public static String buildQuotedChildGuids(String tableAccounts) {
		return buildChildGuidList(0, tableAccounts, true);
	}

	/**
	 * Returns the account's CostGUID only when stock can be managed, the account is not the zero
	 * GUID, and its row has IsForceCostCenter set. Every other case, including a missing row or a
	 * failed query, gives the zero GUID. The return inside try still runs the finally block, so
	 * the cursor is closed on every path.
	 */
	public static String getForcedCostGuid(String accountGuid) {
		if (!AppSettings.canManageStock()) {
			return "00000000-0000-0000-0000-000000000000";
		}
		if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
			return "00000000-0000-0000-0000-000000000000";
		}
		ArbDbCursor cursor = null;
		try {
			String sql = " select IsForceCostCenter, CostGUID from Accounts  where GUID = '" + accountGuid + "'";
			cursor = AppDatabase.secondaryDb().rawQuery(sql);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				boolean isForce = cursor.getBool("IsForceCostCenter");
				if (isForce) {
					return cursor.getGuid("CostGUID");
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB201", e);
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception ignore) {
				ArbGlobal.addError("DB201", ignore);
			}
		}
		return "00000000-0000-0000-0000-000000000000";
	}

	public static double getAccountBalance(String accountGuid, String customerGuid, boolean loadFromSaved) {
		if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
			return 0;
		}
		double balance = 0;
		try {
			String sql = "";
			// With stored procedures, the balance comes from proGetBalanceAccount and is returned
			// at once, so loadFromSaved and customerGuid play no part on that path.
			if (AppSettings.usesStoredProcs()) {
				sql = " exec proGetBalanceAccount '" + AppDatabase.getDateTimeNow() + "', '" + accountGuid + "', '" + AppDatabase.session.guid + "', '00000000-0000-0000-0000-000000000000', '', 1";
				return AppDatabase.primaryDb().getDoubleSQL(sql, "Balance", 0.0);
			} else {
				// loadFromSaved reads the Debit and Credit stored on the account row, the columns
				// updateAccountTotals adjusts; otherwise the posted, non-recycled entry lines are
				// summed.
				if (loadFromSaved) {
					sql = " select (Accounts.Debit - Accounts.Credit) as Total from Accounts";
					sql += "  where Accounts.GUID = '" + accountGuid + "' ";
				} else {
					sql = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  where EntryBondsItems.AccountGUID = '" + accountGuid + "' ";
					sql += " and (EntryBonds.IsRecycleBin = 0)";
					sql += " and (EntryBonds.IsPosted = 1) ";
				}
				ArbDbCursor cursor = null;
				try {
					cursor = AppDatabase.primaryDb().rawQuery(sql);
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						balance += cursor.getDouble("Total");
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
				// For a customer, unexported POS sales with PayType 1 and unexported, non-recycled
				// PosBonds against the account are added on top. Example: entry lines give 70; a
				// sale of 20 on a pattern with TypeMerge 0 adds 20; one of 5 with TypeMerge 1
				// subtracts 5; a PosBonds row with Credit 10 adds 10; the result is 95.
				if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
					sql = "  select  sum(Pos.TotalNet *      case PosPatterns.TypeMerge        when 1 then -1        else 1      end  ) as Total from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID where (Pos.CustomerGUID = '" + customerGuid + "')";
					sql += " and (Pos.IsRecycleBin = 0)";
					sql += " and (Pos.PayType = " + Integer.toString(1) + ")";
					sql += " and (Pos.IsExport = 0) ";
					cursor = null;
					try {
						cursor = AppDatabase.primaryDb().rawQuery(sql);
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {
							balance += cursor.getDouble("Total");
						}
					} finally {
						if (cursor != null)
							cursor.close();
					}
					sql = " select sum(Credit-Debit) as Total from PosBonds where (ContraAccGUID = '" + accountGuid + "')";
					sql += " and (IsExport = 0)";
					sql += " and (PosBonds.IsRecycleBin = 0) ";
					cursor = null;
					try {
						cursor = AppDatabase.primaryDb().rawQuery(sql);
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {
							balance += cursor.getDouble("Total");
						}
					} finally {
						if (cursor != null)
							cursor.close();
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB481", e);
		}
		return balance;
	}

	/**
	 * Values the net stock moved by posted, non-recycled bills dated from fromDate to toDate
	 * inclusive; each material's quantity counts positive on input patterns and negative
	 * otherwise. Without addMode, the price is the SQL expression funcName, which is also grouped
	 * on, so a material with several prices gives one row per price. With addMode, the query
	 * returns 0 and the price comes per material from MaterialCostHelper.getCostByMethod. Example:
	 * 10 bought and 4 sold at 2.5 give (10 - 4) × 2.5 = 15. Errors reach the caller.
	 */
	public static double calculateMaterialValue(int accountMode, String funcName, String fromDate, String toDate, String costGuid, boolean addMode) throws Exception {
		String sql = " select Materials.GUID as MatGUID  ,sum(  \t  BillItems.Qty *  \t  case BillsPatterns.IsInput  \t    When 1 then 1  \t    else -1  \t  end   ) as Qty  ,";
		sql += (addMode ? "0" : funcName) + " as Price  from Bills   inner join BillItems ON Bills.GUID = BillItems.ParentGUID   inner join BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID  inner join Materials ON Materials.GUID = BillItems.MaterialGUID ";
		sql += " where Bills.Date >= '" + fromDate + "' and Bills.Date <= '" + toDate + "' and (Bills.IsRecycleBin = 0)  and (Bills.IsPosted = 1) ";
		// As in getAccountNetTotal, only the cost centre itself and its direct child centres
		// match.
		if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
			sql += " and (Bills.CostGUID = '" + costGuid + "'";
			sql += " or Bills.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
		}
		sql += " group by Materials.GUID" + (addMode ? "" : ", " + funcName);
		ArbDbCursor cursor = null;
		double value = 0;
		try {
			cursor = AppDatabase.primaryDb().rawQuery(sql);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String guid = cursor.getGuid("MatGUID");
				double qty = cursor.getDouble("Qty");
				double price = cursor.getDouble("Price");
				if (addMode) {
					price = MaterialCostHelper.getCostByMethod(guid, accountMode, false, false, fromDate, toDate);
				}
				value += qty * price;
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return value;
	}


}
