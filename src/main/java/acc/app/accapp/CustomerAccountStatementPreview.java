/*
 * Builds the rows, colours and footer totals of a customer account statement preview from the item
 * rows already in the adapter and from posted journal lines, queried by date, user and cost
 * filters. In the statement path, buildStatement walks the adapter rows grouped by customer and
 * entry and writes into large scratch column arrays. Along the way it calls loadBondRows,
 * loadEntryBondRows and getPreviousBalance, which append at the row index passed in and add to the
 * shared totalDebit and totalCredit fields. The scratch rows are then optionally reordered by
 * sortRows, copied back into the adapter and formatted. buildBalanceReport instead only formats
 * and sums rows the adapter already holds.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.GuidRecord;

import android.graphics.Color;
import android.os.Bundle;

import java.util.Arrays;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class CustomerAccountStatementPreview extends ReportPreview {

	/**
	 * Account GUIDs read by loadAccountGuids. It stays null when that query returns no rows, and
	 * then buildStatement skips its trailing per-account blocks.
	 */
	public String[] accountGuids = null;

	/**
	 * Index of the last used slot in visitedAccountGuids, with -1 meaning none; loadEntryBondRows
	 * increments it before writing, so the first GUID lands at index 0.
	 */
	public int visitedCount = 0;

	/**
	 * GUIDs passed to loadEntryBondRows so far. buildStatement compares each accountGuids entry
	 * against slots 0..visitedCount and builds a block only for GUIDs not found there; the array
	 * doubles in length when full.
	 */
	public String[] visitedAccountGuids = null;

	/**
	 * Date bounds from the extras, pasted into every query: the loaders keep lines dated between
	 * them inclusive, while getPreviousBalance sums lines dated strictly before dateFrom2.
	 */
	public String dateFrom2 = "";
	public String dateTo2 = "";
	/**
	 * userGuid and costGuid each add a query condition only when they differ from the all-zero
	 * GUID; the cost condition matches the cost itself or any cost whose ParentGUID is it.
	 */
	public String userGuid = "";
	public String costGuid = "";
	public boolean showDetails = true;
	public boolean showOrderData = false;
	/**
	 * Scratch grid indexed [column][row], with the column count taken from the adapter; it is
	 * copied into adapter.cells once the rows are final.
	 */
	public String[][] cells = null;
	/**
	 * Four keys per row: [0] the 1-based position the row was written at, [1] entry number or
	 * date, [2] customer number used as group key, [3] a level code ("0" name row, "1" previous
	 * balance, "10" entry rows, "100" total rows). sortRows moves these together with cells, so
	 * [0] later finds the row's entries in the colour and GUID arrays, which are not moved.
	 */
	public String[][] rowInfo = null;
	/**
	 * Text colour per original row position, looked up through rowInfo[0] after any sort; -1 until
	 * some branch sets it.
	 */
	public int[] rowColors = null;
	/**
	 * GUID of the journal entry behind each loaded bond row, keyed by original row position; it
	 * becomes the groupGuid of the adapter row.
	 */
	public String[] rowGuids;
	/**
	 * Running debit and credit of the current customer or account block; the loaders add to them
	 * too, and each block's total rows reset them to zero.
	 */
	public double totalDebit = 0;
	public double totalCredit = 0;
	/**
	 * Text from the extras pasted as the contents of an IN list on BondsPatternsGUID in
	 * loadBondRows; empty means no pattern condition.
	 */
	public String patternsWhere = "";

	/**
	 * When rtlLayout is set, only the adapter's existing rows are formatted and totalled;
	 * otherwise the whole statement is rebuilt. Any exception, including writing past the fixed
	 * row capacity of buildStatement, is logged under Acc037 and the adapter keeps whatever state
	 * it had reached.
	 */
	@Override
	public final void setAdapter(ReportPreviewAdapter adapter) {
		try {
			if (rtlLayout) {
				buildBalanceReport(adapter);
			} else {
				buildStatement(adapter);
			}
		} catch (Exception E1) {
			ArbGlobal.addError("Acc037", E1);
		}
	}

	/**
	 * Per customer, in the adapter's order, this emits a name row, a previous-balance row, and for
	 * each entry a head row followed by discount, extra, tax and payment rows. Next come the item
	 * rows and a bill-value row, then the customer's bond and standalone entry rows, and last the
	 * total and current-balance rows. Adapter rows must arrive grouped by customer name in column
	 * 5, since every change of name closes the block.
	 */
	public final void buildStatement(ReportPreviewAdapter adapter) throws Exception {

		// Reset so loadEntryBondRows starts recording at index 0; loadAccountGuids runs now so
		// accountGuids is ready for the trailing account loop.
		visitedCount = -1;
		visitedAccountGuids = new String[1000];
		loadAccountGuids();

		String customerName = "";
		String entryNumber = "";
		double grandDebit = 0;
		double grandCredit = 0;
		// Counts closed blocks; the footer shows debtor and creditor totals only when it exceeds
		// 1.
		double totalCount = 0;
		// entryGuid holds the key of the current entry, and debit and credit hold that entry's
		// pending bill-value amounts, which are written as a separate row when the entry or
		// customer changes or the loop ends.
		String entryGuid = "";
		String debit = "";
		String credit = "";
		String customerGuid = "";
		String customerNumber = "";

		// Get Extra info
		dateFrom2 = getExtrasStr("dateFrom");
		dateTo2 = getExtrasStr("dateTo");
		userGuid = getExtrasGUID("UserGUID");
		costGuid = getExtrasGUID("costGUID");
		showDetails = getExtrasBool("isDetails");
		showOrderData = getExtrasBool("isOrderData");
		String reconciliationGUID = getExtrasGUID("ReconciliationGUID");
		patternsWhere = getExtrasStr("patternsWhere");
		boolean isShowCustomerName = getExtrasBool("isShowCustomerName");

		// Prepare columns
		cells = new String[adapter.cells.length][100000];
		// All scratch arrays share a fixed capacity of 100000 rows; writing beyond it throws, and
		// setAdapter catches that.
		rowInfo = new String[4][100000];
		rowColors = new int[100000];
		int[] backgroundClolores = new int[100000];
		String[] accountGUIDs = new String[100000];
		String[] bondGUIDs = new String[100000];
		rowGuids = new String[100000];
		String[] customerGuids = new String[100000];
		String[] materialGuids = new String[100000];
		// Every slot gets a default so rows never touched by a branch still map to a colour and a
		// non-null GUID when copied to the adapter.
		for (int row = 0; row < rowColors.length; row++) {
			rowColors[row] = -1;
			backgroundClolores[row] = -723724;
			accountGUIDs[row] = "00000000-0000-0000-0000-000000000000";
			bondGUIDs[row] = "00000000-0000-0000-0000-000000000000";
			rowGuids[row] = "00000000-0000-0000-0000-000000000000";
			customerGuids[row] = "00000000-0000-0000-0000-000000000000";
			materialGuids[row] = "00000000-0000-0000-0000-000000000000";
		}
		for (int row = 0; row < cells[1].length; row++) {
			for (int col = 0; col < cells.length; col++) {
				cells[col][row] = "";
			}
		}
		// rowInfo[0] ends holding row+1 for every row: the pass for column 0 clears it, but each
		// later pass writes it again before clearing its own column.
		for (int row = 0; row < rowInfo[1].length; row++) {
			for (int col = 0; col < rowInfo.length; col++) {
				rowInfo[0][row] = Integer.toString(row + 1);
				rowInfo[col][row] = "";
			}
		}
		// Index of the last written row; every emitter increments before writing, so -1 means
		// nothing written yet.
		int row = -1;

		// Loop in Item data
		for (int item = 0; item < adapter.cells[1].length; item++) {
			// A change of customer name closes the previous block and opens a new one; on the
			// first item customerName and entryGuid are empty, so only the opening steps run.
			if (!customerName.equals(adapter.cells[5][item])) {
				ArbGlobal.addMes("Cus: 00");
				// Set total entry and resets
				if (!entryGuid.equals("") && (!credit.equals("") || !debit.equals(""))) {
					// Flushes the last entry's bill-value row before the block closes, so its
					// amounts land in this customer's totals. entryGuid is cleared so the entry
					// check for the new item does not write it again.
					row++;
					rowInfo[3][row] = "10";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = entryNumber;
					cells[7][row] = debit;
					cells[8][row] = credit;
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
					cells[9][row] = getLang(R.string.bill_value);

					// Color the row
					if (!credit.equals("0") && !credit.equals("")) {
						// A nonzero credit wins and colours the row red; otherwise a nonzero debit
						// colours it green. The text "0" counts as absent.
						rowColors[row] = Color.RED;
					} else if (!debit.equals("0") && !debit.equals("")) {
						rowColors[row] = Color.rgb(0, 128, 0);
					}
					entryGuid = "";
					credit = "";
					debit = "";
					entryNumber = "";
				}
				ArbGlobal.addMes("Cus: 01");
				// Add the total rows of the previous customer
				if (!customerName.equals("")) {
					// The customer's bond rows and standalone entry rows are appended before the
					// totals; both loaders add into totalDebit and totalCredit, so the total row
					// includes them.
					ArbGlobal.addMes("Cus: 25");
					row = loadBondRows(row, customerGuid, customerNumber);
					row = loadEntryBondRows(row, customerGuid, customerNumber);
					row++;
					rowInfo[3][row] = "100";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = "";
					cells[9][row] = getLang(R.string.total);
					cells[7][row] = Double.toString(totalDebit);
					cells[8][row] = Double.toString(totalCredit);
					grandDebit += totalDebit;
					grandCredit += totalCredit;
					totalCount++;
					rowColors[row] = -5767168;
					backgroundClolores[row] = -1579547; // LightGrayValue

					// The current balance puts the net on the larger side: debit 700 and credit
					// 250 give 450 in the debit column and an empty credit. Equal sides put 0.0 in
					// the credit column.
					row++;
					rowInfo[3][row] = "100";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = "";
					cells[9][row] = getLang(R.string.current_balance);
					if (totalDebit > totalCredit) {
						cells[7][row] = Double.toString(totalDebit - totalCredit);
						cells[8][row] = "";
					} else {
						cells[7][row] = "";
						cells[8][row] = Double.toString(totalCredit - totalDebit);
					}
					// Reset so the next block's totals start from zero.
					totalDebit = 0;
					totalCredit = 0;
					rowColors[row] = -5767168;
					backgroundClolores[row] = -1579547; // LightGrayValue

				}
				ArbGlobal.addMes("Cus: 02");
				// Remember the new customer
				customerName = adapter.cells[5][item];
				// Customer GUID and number come from adapter columns 22 and 25; the number becomes
				// rowInfo[2], the key sortRows groups by last.
				customerGuid = adapter.cells[22][item];
				customerNumber = adapter.cells[25][item];

				// Set the customer name
				if (isShowCustomerName) {
					row++;
					rowInfo[3][row] = "0";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = "";
					cells[0][row] = customerName;
					customerGuids[row] = customerGuid;
					materialGuids[row] = customerNumber;
					rowColors[row] = -65537;
					backgroundClolores[row] = -10559619;
					rowColors[row] = -13945117;
					backgroundClolores[row] = -3803963;

				}

				ArbGlobal.addMes("Cus: 03");
				// Add Previous Balance info
				double previousBalance = getPreviousBalance(customerNumber, "00000000-0000-0000-0000-000000000000");
				// customerNumber is passed as the customer key together with the all-zero account
				// GUID, so getPreviousBalance selects lines through the Customers table.
				if (previousBalance != 0) {
					row++;
					rowInfo[3][row] = "1";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = "";
					cells[9][row] = getLang(R.string.previous_balance);
					// The sign picks the side: 300 goes to debit as 300, -120 goes to credit as
					// 120. The formatted text is parsed back to add it to the totals.
					if (previousBalance > 0) {
						cells[7][row] = BillingUtils.formatAmountPlain(previousBalance);
					} else {
						cells[8][row] = BillingUtils.formatAmountPlain(previousBalance * (-1));
					}
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
					rowColors[row] = Color.BLUE;
				}
			}

			// The entry key joins adapter columns 0, 2 and 1. A new key first flushes the previous
			// entry's bill-value row, then starts a new head row.
			if (!entryGuid.equals(adapter.cells[0][item] + adapter.cells[2][item] + adapter.cells[1][item])) {
				// Add last entry info
				if (!entryGuid.equals("") && (!credit.equals("") || !debit.equals(""))) {
					row++;
					rowInfo[3][row] = "10";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = entryNumber;
					cells[7][row] = debit;
					cells[8][row] = credit;
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
					cells[9][row] = getLang(R.string.bill_value);

					if (!credit.equals("0") && !credit.equals("")) {
						rowColors[row] = Color.RED;
					} else if (!debit.equals("0") && !debit.equals("")) {
						rowColors[row] = Color.rgb(0, 128, 0);
					}
				}

				entryGuid = adapter.cells[0][item] + adapter.cells[2][item] + adapter.cells[1][item];
				entryNumber = adapter.cells[0][item];
				row++;
				rowInfo[3][row] = "10";
				rowInfo[2][row] = customerNumber;
				rowInfo[1][row] = entryNumber;

				// The head row copies only columns 0, 1, 2, 7 and 8 from the item, and its debit
				// and credit count toward the block totals.
				for (int col = 0; col < cells.length; col++) {

					if (1 == col || 2 == col || 0 == col || 7 == col || 8 == col) {
						cells[col][row] = adapter.cells[col][item];

						if (7 == col) {
							totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
						}
						if (8 == col) {
						    totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
						}

					}
				}

				// Columns 17 and 26 to 30 give the payment type and the discount, extra, tax, cash
				// and bank amounts; column 3 gives isEntryRegester.
				int PaymentType = ArbConvert.StrToInt(adapter.cells[17][item]);
				double discount = ArbConvert.StrToDouble(adapter.cells[26][item]);
				double extra = ArbConvert.StrToDouble(adapter.cells[27][item]);
				double tax = ArbConvert.StrToDouble(adapter.cells[28][item]);
				double cashPaid = ArbConvert.StrToDouble(adapter.cells[29][item]);
				double bankPaid = ArbConvert.StrToDouble(adapter.cells[30][item]);
				boolean isEntryRegester = ArbConvert.StrToBool(adapter.cells[3][item],  true);

				// Set Description
				if(PaymentType == 1) {
					// Type 1 is labelled as futures and clears the pending debit and credit, so no
					// bill-value row follows such an entry.
					cells[9][row] = getLang(R.string.futures);
					
					if (!showDetails) {
						cells[21][row] = adapter.cells[21][item];
					}
					debit = "";
					credit = "";
				}
				else{
				// Types 2 to 5 choose their own label and anything else falls back to cash. The
				// pending amounts take adapter column 8 as debit and column 7 as credit.
				if (PaymentType == 5) {
					cells[9][row] = getLang(R.string.paypal);
				} else if (PaymentType == 4) {
					cells[9][row] = getLang(R.string.gift_card);
				} else if (PaymentType == 3) {
					cells[9][row] = getLang(R.string.credit_card);
				} else if (PaymentType == 2) {
					cells[9][row] = getLang(R.string.bank);
				} else {
					cells[9][row] = getLang(R.string.cash);
				}
				debit = adapter.cells[8][item];
				credit = adapter.cells[7][item];

				if (!showDetails) {
					cells[21][row] = adapter.cells[21][item];
				}
				}

				cells[19][row] = adapter.cells[19][item];

				if (!showDetails) {
					cells[4][row] = adapter.cells[4][item];
				}
				
				// Set color for Entry Regester 
				if (isEntryRegester) { 
					// The head row's colour follows isEntryRegester: green when true, red
					// otherwise.
					rowColors[row] = Color.rgb(0, 128, 0);
				} else {
					rowColors[row] = Color.RED;
				}

				// Add Discount and Extra if exists.
				if (discount != 0) {
					// This block and the extra, tax, cash and bank blocks below each add one row
					// under the same entry for a nonzero amount, written to column 16 rather than
					// to columns 7 or 8.
					row++;
					rowInfo[3][row] = "10";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = entryNumber;
					cells[16][row] = BillingUtils.formatAmountPlain(discount);
					cells[9][row] = getLang(R.string.discount1);
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
					rowColors[row] = -6291369;
				}
				if (extra != 0) {
					row++;
					rowInfo[3][row] = "10";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = entryNumber;
					cells[16][row] = BillingUtils.formatAmountPlain(extra);
					cells[9][row] = getLang(R.string.acc_extra);
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
					rowColors[row] = -6291369;
				}
				if (tax != 0) {
					row++;
					rowInfo[3][row] = "10";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = entryNumber;
					cells[16][row] = BillingUtils.formatAmountPlain(tax);
					cells[9][row] = getLang(R.string.tax);
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
					rowColors[row] = -6291369;
				}
				if (cashPaid != 0 ) {
					row++;
					rowInfo[3][row] = "10";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = entryNumber;
					cells[16][row] = BillingUtils.formatAmountPlain(cashPaid);
					cells[9][row] = getLang(R.string.cash_payment);
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
					rowColors[row] = -6291369;
				}
				if (bankPaid != 0 ) {
					row++;
					rowInfo[3][row] = "10";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = entryNumber;
					cells[16][row] = BillingUtils.formatAmountPlain(bankPaid);
					cells[9][row] = getLang(R.string.bank_payment);
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
					rowColors[row] = -6291369;
				}

			}
			// Add info for item
			if (showDetails) {
				// With showDetails every adapter item gets its own row. Columns 0, 2, 7 and 8 are
				// left empty, so item amounts never enter the block totals.
				row++;
				rowInfo[3][row] = "10";
				rowInfo[2][row] = customerNumber;
				rowInfo[1][row] = entryNumber;
				for (int col = 0; col < cells.length; col++) {
					if (9 == col) {
						// Column 9 gets the name from column 11, prefixed with the code from
						// column 10 and a dash when AppSettings.isShowCode is set (for example
						// "A12-Paper"). The account GUID from column 24 is kept for the row.
						if (cells[col][row].equals("")) {
							String identity = adapter.cells[11][item];
							if (AppSettings.isShowCode){
								identity =  adapter.cells[10][item] + "-" + identity;
							}
							cells[9][row] = identity;
							accountGUIDs[row] = adapter.cells[24][item];
						}
					} else {
						if (2 == col || 0 == col || 7 == col || 8 == col) {

						} else {
							cells[col][row] = adapter.cells[col][item];
						}
					}
				}
				// Item rows take column 19 from adapter column 31, unlike head rows, which take it
				// from column 19.
				cells[19][row] = adapter.cells[31][item];
				cells[21][row] = adapter.cells[21][item];

			}
		}

		// Add last entry info
		if (!entryGuid.equals("") && (!credit.equals("") || !debit.equals(""))) {
			// The loop never flushes the final entry's bill-value row, so it is written here
			// before the last customer's totals.
			row++;
			rowInfo[3][row] = "10";
			rowInfo[2][row] = customerNumber;
			rowInfo[1][row] = entryNumber;
			cells[7][row] = debit;
			cells[8][row] = credit;
			totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
			totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
			cells[9][row] = getLang(R.string.bill_value);

			if (!credit.equals("0") && !credit.equals("")) {
				rowColors[row] = Color.RED;
			} else if (!debit.equals("0") && !debit.equals("")) {
				rowColors[row] = Color.rgb(0, 128, 0);
			}
		}

		// add total row for last customer
		if (!customerName.equals("")) {
			// This repeats the closing sequence from inside the loop for the last customer, whose
			// block is never closed by a change of name.
			ArbGlobal.addMes("Cus: 50");
			row = loadBondRows(row, customerGuid, customerNumber);
			row = loadEntryBondRows(row, customerGuid, customerNumber);
			row++;
			rowInfo[3][row] = "100";
			rowInfo[2][row] = customerNumber;
			rowInfo[1][row] = "";
			cells[9][row] = getLang(R.string.total);
			cells[7][row] = Double.toString(totalDebit);
			cells[8][row] = Double.toString(totalCredit);
			grandDebit += totalDebit;
			grandCredit += totalCredit;
			totalCount++;
			rowColors[row] = -5767168;
			backgroundClolores[row] = -1579547; // LightGrayValue

			// add Balance
			row++;
			rowInfo[3][row] = "100";
			rowInfo[2][row] = customerNumber;
			rowInfo[1][row] = "";
			cells[9][row] = getLang(R.string.current_balance);
			if (totalDebit > totalCredit) {
				cells[7][row] = Double.toString(totalDebit - totalCredit);
				cells[8][row] = "";
			} else {
				cells[7][row] = "";
				cells[8][row] = Double.toString(totalCredit - totalDebit);
			}
			totalDebit = 0;
			totalCredit = 0;
			rowColors[row] = -5767168;
			backgroundClolores[row] = -1579547; // LightGrayValue
		}

		// Add the accounts whose entries are not listed yet
		if (accountGuids != null) {
			// Each GUID from loadAccountGuids that was not already passed to loadEntryBondRows
			// gets its own block: a name row, a previous balance, entry and bond rows, and the
			// total and balance rows.
			for (int a = 0; a < accountGuids.length; a++) {
				String accountGuid = accountGuids[a];
				ArbGlobal.addMes("accountGUID: " + accountGuid);
				// Name and key prefer the linked customer: COALESCE returns the customer's GUID
				// and name when a Customers row points at the account, and the account's own
				// otherwise.
				String dataStr = " select Coalesce(Customers.GUID, Accounts.GUID) as GUID," +
						 " Coalesce(Customers." + AppDatabase.getNameColumn() + ", Accounts." + AppDatabase.getNameColumn() + ") as Name" +
						 " from Accounts " +
						 " left join Customers on Customers.AccountGUID = Accounts.Guid " +
						 " where Accounts.Guid = '" + accountGuid + "' ";

				boolean visited = true;
				// Linear scan of slots 0..visitedCount; a match clears the flag and the account is
				// skipped.
				for (int v = 0; v <= visitedCount; v++) {
					if (visitedAccountGuids[v].equals(accountGuid)) {
						visited = false;
					}
				}
				if (visited == true) {

					
					{
						customerNumber = AppDatabase.getDb().getValueSQL(dataStr, "GUID", "00000000-0000-0000-0000-000000000000");
						row++;
						rowInfo[3][row] = "0";
						rowInfo[2][row] = customerNumber;
						rowInfo[1][row] = "";
						cells[0][row] = AppDatabase.getDb().getValueSQL(dataStr, "Name", "");
						ArbGlobal.addMes(cells[0][row]);
						customerGuids[row] = accountGuid;
						rowColors[row] = -65537;
						backgroundClolores[row] = -10559619;
						rowColors[row] = -13945117;
						backgroundClolores[row] = -3803963;
					}
					// firstRow is the slot after the name row, so the totals summed later start at
					// the previous-balance row and exclude the name row.
					ArbGlobal.addMes("Cus: 55");
					// The totals below start with the previous balance row
					int firstRow = row + 1;
					double previousBalance = getPreviousBalance("00000000-0000-0000-0000-000000000000", accountGuid);
					if (previousBalance != 0) {
						row++;
						rowInfo[3][row] = "1";
						rowInfo[2][row] = customerNumber;
						rowInfo[1][row] = "";
						cells[9][row] = getLang(R.string.previous_balance);
						if (previousBalance > 0) {
							cells[7][row] = BillingUtils.formatAmountPlain(previousBalance);
						} else {
							cells[8][row] = BillingUtils.formatAmountPlain(previousBalance * (-1));
						}
						totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
						totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);
						rowColors[row] = Color.BLUE;
					}

					// Add the entry and bond rows of the account
					int maxRowsOld = row;
					maxRowsOld = loadEntryBondRows(maxRowsOld, accountGuid, customerNumber);
					maxRowsOld = loadBondRows(maxRowsOld, accountGuid, customerNumber);
					// The loaders and the previous-balance step have already added into totalDebit
					// and totalCredit, so these are reset and recomputed from the rows between
					// firstRow and maxRowsOld. For example, a previous balance of 100 debit plus
					// entries of 40 debit and 60 credit gives 140 and 60.
					totalDebit = 0;
					totalCredit = 0;
					for (int r = firstRow; r <= maxRowsOld; r++) {
						totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][r]);
						totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][r]);
					}

					row = maxRowsOld;
					row++;
					rowInfo[3][row] = "100";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = "";
					cells[9][row] = getLang(R.string.total);
					cells[7][row] = Double.toString(totalDebit);
					cells[8][row] = Double.toString(totalCredit);
					grandDebit += totalDebit;
					grandCredit += totalCredit;
					totalCount++;
					rowColors[row] = -5767168;
					backgroundClolores[row] = -1579547; // LightGrayValue

					row++;
					rowInfo[3][row] = "100";
					rowInfo[2][row] = customerNumber;
					rowInfo[1][row] = "";
					cells[9][row] = getLang(R.string.current_balance);
					if (totalDebit > totalCredit) {
						cells[7][row] = Double.toString(totalDebit - totalCredit);
						cells[8][row] = "";
					} else {
						cells[7][row] = "";
						cells[8][row] = Double.toString(totalCredit - totalDebit);
					}
					totalDebit = 0;
					totalCredit = 0;
					rowColors[row] = -5767168;
					backgroundClolores[row] = -1579547; // LightGrayValue
				}
			}
		}

		// Three bubble-sort passes run by rowInfo column 1, then 3, then 2. Equal keys keep their
		// order, so the last key dominates. Rows end up grouped by customer number, and within a
		// customer they run "0", "1", "10", "100", with ties ordered by entry number or date.
		if (showOrderData) {
			// Sort the row
			int sortRows = row + 1;

			sortRows(1, sortRows);
			sortRows(3, sortRows);
			sortRows(2, sortRows);
		}

		// Set the new value
		adapter.cells = new String[cells.length][row + 1];

		// remember cell value
		for (int i = 0; i < adapter.cells[1].length; i++) {
			// Rows 0..row are copied into a grid sized row+1, so with nothing written the adapter
			// gets zero rows.
			for (int d = 0; d < adapter.cells.length; d++) {
				adapter.cells[d][i] = cells[d][i];
			}
		}

		double totalQtyOfPcs = 0;
		double qtyPerPack = 0;

		// A row with a nonzero price in column 14 gets quantity (column 12) times price, plus
		// column 15 when positive, written to column 16. Quantity 3, price 2.5 and 1 in column 15
		// give 8.5; the columns are then formatted as text.
		for (int i = 0; i < adapter.cells[1].length; i++) {

			if (ArbConvert.StrToDouble(adapter.cells[14][i]) != 0) {
				double price = ArbConvert.StrToDouble(adapter.cells[14][i]);
				double qty = ArbConvert.StrToDouble(adapter.cells[12][i]);
				double value = qty * price;
				if (ArbConvert.StrToDouble(adapter.cells[15][i]) > 0) {
					value = value + ArbConvert.StrToDouble(adapter.cells[15][i]);
				}
				adapter.cells[16][i] = BillingUtils.formatAmountPlain(value);
			}
			adapter.cells[12][i] = BillingUtils.formatPriceText(adapter.cells[12][i]);
			adapter.cells[14][i] = BillingUtils.formatAmountText(adapter.cells[14][i]);
			adapter.cells[15][i] = BillingUtils.formatAmountText(adapter.cells[15][i]);

			adapter.cells[7][i] = BillingUtils.formatPriceText(adapter.cells[7][i]);
			adapter.cells[8][i] = BillingUtils.formatAmountText(adapter.cells[8][i]);
			// The quantity total is parsed from the already formatted column 12 text.
			qtyPerPack = (double) (ArbConvert.strToFloat(adapter.cells[12][i]));

			totalQtyOfPcs = totalQtyOfPcs + qtyPerPack;
		}

		for (int i = 0; i < adapter.cells[1].length; i++) {

			// A non-empty column 4 gets ": " and column 1 appended, and column 23 then supplies
			// the bond GUID for that display row.
			if (!adapter.cells[4][i].equals("")) {
				adapter.cells[4][i] = adapter.cells[4][i] + ": " + (adapter.cells[1][i]);
				if (!adapter.cells[23][i].equals("")) {
					bondGUIDs[i] = adapter.cells[23][i];
				}
			}
			// A debit or credit that is exactly "0" after formatting is shown blank.
			for (int c = 7; c <= 8; c++) {
				if (adapter.cells[c][i].equals("0")) {
					adapter.cells[c][i] = "";
				}
			}
		}

		// remember the color
		adapter.rowCount = adapter.cells[1].length;
		adapter.textColors = new int[adapter.rowCount];
		adapter.backgroundColors = new int[adapter.rowCount];
		adapter.rows = new GuidRecord[adapter.rowCount];

		for (int i = 0; i < adapter.rowCount; i++) {
			// Colours and most GUIDs are read through rowInfo[0], because sortRows moved cells and
			// rowInfo but not these arrays; bondGUIDs was filled by display row and is read
			// directly. Every row carries the reconciliation GUID as noteGuid.
			int src = ArbConvert.StrToInt(rowInfo[0][i]) - 1;
			adapter.textColors[i] = rowColors[src];
			adapter.backgroundColors[i] = backgroundClolores[src];
			adapter.rows[i] = new GuidRecord();
			adapter.rows[i].accountGuid = accountGUIDs[src];
			adapter.rows[i].bondGuid = bondGUIDs[i];
			adapter.rows[i].groupGuid = rowGuids[src];
			adapter.rows[i].customerGuid = customerGuids[src];
			adapter.rows[i].materialGuid = materialGuids[src];
			adapter.rows[i].noteGuid = reconciliationGUID;
		}

		// Add the footer *
		if (totalCount > 1) {
			// Debtor and creditor totals appear only when more than one block was closed.
			setTotal(0, getLang(R.string.total_debtor) + ": " + BillingUtils.formatAmount(grandDebit, true));
			setTotal(1, getLang(R.string.total_creditor) + ": " + BillingUtils.formatAmount(grandCredit, true));
		}
		// The balance is always shown as grand debit minus grand credit; the quantity total
		// appears only with showDetails.
		setTotal(3, getLang(R.string.balance) + ": " + BillingUtils.formatAmount(grandDebit - grandCredit, true));
		if (showDetails) {
			String totalStr = ": " + BillingUtils.formatPriceDecimals(totalQtyOfPcs, true);
			setTotal(4, getLang(R.string.qty) + totalStr);
		}
	}

	// Sort the Array
	public final void sortRows(int sortColNumber, int sortRows) {
		// Bubble sort on rowInfo[sortColNumber] over rows 0..sortRows-1 using String.compareTo, so
		// "9" sorts after "10". Passes repeat until one makes no swap. Equal keys never swap,
		// which keeps earlier orderings and lets successive calls build a multi-key order. Only
		// cells and rowInfo are moved.
		boolean foundOne = true;
		String previous = "";
		String current = "";
		while (foundOne) {
			foundOne = false;

			for (int d = 0; d < (sortRows - 1); d++) {
				previous = rowInfo[sortColNumber][d];
				current = rowInfo[sortColNumber][d + 1];
				if (previous.compareTo(current) > 0) {
					// Swap the cells of both rows
					for (int col2 = 0; col2 < cells.length; col2++) {
						String value1 = cells[col2][d];
						String value2 = cells[col2][d + 1];
						cells[col2][d] = value2;
						cells[col2][d + 1] = value1;
					}

					// Swap the row info of both rows
					for (int col2 = 0; col2 < rowInfo.length; col2++) {
						String value1 = rowInfo[col2][d];
						String value2 = rowInfo[col2][d + 1];
						rowInfo[col2][d] = value2;
						rowInfo[col2][d + 1] = value1;
					}
					foundOne = true;
				}
			}
		}
	}

	// *** Get Data from database
	public final int loadEntryBondRows(int row, String accountGuid, String customerNumber2) {
		// Appends one row per posted, non-recycled journal line of accountGuid dated within the
		// range whose entry has no bill and no bond, ordered by entry number. Rows start after
		// row, and the last index written is returned. accountGuid is recorded in
		// visitedAccountGuids first, even if the query then fails, and each line adds to
		// totalDebit and totalCredit.
		try {

			// Get Data
			visitedCount++;
			// Doubling keeps room: with 1000 slots, the GUID arriving at index 1000 first grows
			// the array to 2000.
			if (visitedCount >= visitedAccountGuids.length) {
				visitedAccountGuids = Arrays.copyOf(visitedAccountGuids, visitedAccountGuids.length * 2);
			}
			visitedAccountGuids[visitedCount] = accountGuid;
			String dataStr = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes" +
					 " , Coalesce(Users." + AppDatabase.getNameColumn() + ", '') as UserName" +
					 " from EntryBonds " +
					 " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
					 " left join Bills on Bills.EntryGUID = EntryBonds.GUID " +
					 " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
					 " left join Users on Users.Guid = EntryBonds.UserGUID " +
					 " where EntryBonds.Date >= '" + dateFrom2 + "' and EntryBonds.Date <= '" + dateTo2 + "'";

			dataStr = dataStr + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

			// Handle User
			if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
				dataStr = dataStr + " and EntryBonds.UserGUID = '" + userGuid + "'";
			}

			// Handle Cost
			if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
				dataStr = dataStr + " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" +
						costGuid + "'))";
			}

			// COALESCE turns a missing Bills or Bonds join into the same all-zero GUID it is
			// compared with, so only entries with no matching bill and no matching bond pass.
			dataStr = dataStr + " and (EntryBondsItems.AccountGUID = '" + accountGuid + "') " +
					 " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') " +
					 " and (COALESCE(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') " +

					 " order by EntryBonds.Number ";
			ArbDbCursor cursor = null;
			try {
				cursor = AppDatabase.getDb().rawQuery(dataStr);

				// Fill Array
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					row++;
					rowInfo[3][row] = "10";
					rowInfo[2][row] = customerNumber2;
					// rowInfo[1] takes the first ten characters of the date text, so these rows
					// sort among themselves by that text.
					rowInfo[1][row] = cursor.getDate("Date").substring(0, 10);
					rowColors[row] = -13555837;
					cells[0][row] = cursor.getDate("Date").substring(0, 10);
					cells[4][row] = getLang(R.string.entry_bonds);
					cells[1][row] = cursor.getStr("Number");
					cells[7][row] = cursor.getStr("Debit");
					cells[8][row] = cursor.getStr("Credit");
					cells[9][row] = cursor.getStr("Notes");
					cells[20][row] = cursor.getStr("UserName");
					rowGuids[row] = cursor.getGuid("GUID");

					// Calculate totals
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);

					cursor.moveToNext();

				}

			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception E1) {
			// On failure the error is logged as Acc007 and the row index reached so far is
			// returned, so rows already written stay counted; the finally block closes the cursor
			// either way.
			ArbGlobal.addError("Acc007", E1);
		}
		return row;

	}

	// *** Get Data from database
	public final int loadBondRows(int row, String accountGuid, String customerNumber2) {
		// Uses the same row layout as loadEntryBondRows, but for lines whose entry is linked to a
		// bond. The inner joins drop lines without a bond or bond pattern, column 4 holds the
		// pattern name and column 21 holds NumberRegester. It does not record the account as
		// visited, and failures are logged as Acc017 with the rows written so far kept.
		try {

			// Get Data

			String dataStr = " select EntryBonds.GUID, Bonds.Number, Bonds.NumberRegester, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit," +
					 " Coalesce(BondsPatterns." + AppDatabase.getNameColumn() + ", '') as BondName, EntryBondsItems.Notes, Coalesce(Users." + AppDatabase.getNameColumn() + ", '') as UserName" +
					 " from EntryBonds " +
					 " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID " +
					 " inner join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
					 " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +
					 " left join Users on Users.Guid = EntryBonds.UserGUID " +
					 " where EntryBonds.Date >= '" + dateFrom2 + "' and EntryBonds.Date <= '" + dateTo2 + "'";

			dataStr = dataStr + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

			// Handle User
			if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
				dataStr = dataStr + " and EntryBonds.UserGUID = '" + userGuid + "'";
			}

			// Handle the Pattern
			if (!patternsWhere.equals("")) {
				// patternsWhere is pasted as the contents of the IN list, so it must already be
				// valid SQL list text, or the query fails and no rows are added.
				dataStr = dataStr + " and BondsPatternsGUID in (" + patternsWhere + ")";
			}

			// Handle Cost
			if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
				dataStr = dataStr + " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" +
						costGuid + "'))";
			}

			dataStr = dataStr + " and (EntryBondsItems.AccountGUID = '" + accountGuid + "') " +
					 " order by EntryBonds.Number ";
			ArbDbCursor cursor = null;
			try {
				cursor = AppDatabase.getDb().rawQuery(dataStr);

				// Fill Array
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					row++;
					rowInfo[3][row] = "10";
					rowInfo[2][row] = customerNumber2;
					rowInfo[1][row] = cursor.getDate("Date").substring(0, 10);
					rowColors[row] = Color.BLACK; // Black
					cells[0][row] = cursor.getDate("Date").substring(0, 10);
					cells[4][row] = cursor.getStr("BondName");
					cells[1][row] = cursor.getStr("Number");
					cells[7][row] = cursor.getStr("Debit");
					cells[8][row] = cursor.getStr("Credit");
					cells[9][row] = cursor.getStr("Notes");
					cells[20][row] = cursor.getStr("UserName");
					cells[21][row] = cursor.getStr("NumberRegester");
					rowGuids[row] = cursor.getGuid("GUID");

					// Calculate totals
					totalDebit = totalDebit + ArbConvert.StrToDouble(cells[7][row]);
					totalCredit = totalCredit + ArbConvert.StrToDouble(cells[8][row]);

					cursor.moveToNext();

				}

			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception E1) {
			ArbGlobal.addError("Acc017", E1);
		}
		return row;

	}

	// Balance of the customer, or of the account when given, before the start date
	public final double getPreviousBalance(String customerGuid, String accountGuid) throws Exception {
		// Sums debit minus credit over posted, non-recycled, nonzero lines dated strictly before
		// dateFrom2, applying the user and cost filters; COALESCE and the default make it 0 when
		// nothing matches. A non-zero account GUID selects that account alone; otherwise it sums
		// the accounts linked to customerGuid in Customers. Debits of 500 and credits of 200 give
		// 300.
		String dataStr = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds " +
				" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
				" where EntryBonds.Date < '" + dateFrom2 + "' and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0))  ";

		dataStr = dataStr + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

		// Handle Account or Customer
		if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
			dataStr = dataStr + " and (EntryBondsItems.AccountGUID = '" + accountGuid + "' )";
		} else {
			dataStr = dataStr + " and (EntryBondsItems.AccountGUID in (select AccountGUID from Customers where GUID = '" + customerGuid + "') )";
		}

		// Handle User
		if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
			dataStr = dataStr + " and EntryBonds.UserGUID = '" + userGuid + "' ";
		}

		// Handle Cost
		if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
			dataStr = dataStr + " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" +
					costGuid + "'))";
		}
		return AppDatabase.getDb().getDoubleSQL(dataStr, "Balance", 0.0);
	}

	/**
	 * Runs the query held in the inherited sql2 and keeps its AccountGUID column in row order.
	 * With no rows, accountGuids keeps its previous value; failures are logged as Acc016 along
	 * with the query text.
	 */
	public final void loadAccountGuids() {
		ArbDbCursor cursor = null;
		try {
			try {
				cursor = AppDatabase.getDb().rawQuery(sql2);
				if (!(cursor.getCountRow() == 0)) {
					accountGuids = new String[cursor.getCountRow()];
					cursor.moveToFirst();
					int i = -1;
					while (!cursor.isAfterLast()) {
						i++;
						accountGuids[i] = cursor.getStr("AccountGUID");
						cursor.moveToNext();
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc016", e);
			ArbGlobal.addMes(sql2);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Formats the rows the adapter already holds and sums only those whose column 9 equals the
	 * currentBalanceText extra, so each block counts once through its current-balance row. The
	 * comparison runs before getLang translates column 9 in the same pass; reversing that order
	 * would stop the matches. adapter.rows must already hold one record per row, since GUIDs from
	 * columns 22 to 25 and 32 are copied into them.
	 */
	public final void buildBalanceReport(ReportPreviewAdapter adapter) {
		showDetails = getExtrasBool("isDetails");
		double grandDebit = 0;
		double grandCredit = 0;
		double totalCount = 0;
		double totalQtyOfPcs = 0;
		double totalGiftOfPcs = 0;

		String currentBalanceTXT = getExtrasStr("currentBalanceText");

		adapter.setRowColors(33, 34);
		for (int i = 0; i < adapter.cells[0].length; i++) {
			if (adapter.cells[9][i].equals(currentBalanceTXT)) {
				grandDebit = grandDebit + ArbConvert.StrToDouble(adapter.cells[7][i]);
				grandCredit = grandCredit + ArbConvert.StrToDouble(adapter.cells[8][i]);
				totalCount++;
			}

			adapter.cells[9][i] = getLang(adapter.cells[9][i]);
			adapter.cells[12][i] = BillingUtils.formatPriceText(adapter.cells[12][i]);
			adapter.cells[13][i] = BillingUtils.formatPriceText(adapter.cells[13][i]);
			adapter.cells[14][i] = BillingUtils.formatAmountText(adapter.cells[14][i]);
			adapter.cells[15][i] = BillingUtils.formatAmountText(adapter.cells[15][i]);
			adapter.cells[7][i] = BillingUtils.formatPriceText(adapter.cells[7][i]);
			adapter.cells[8][i] = BillingUtils.formatAmountText(adapter.cells[8][i]);

			double qtyPerPack = (double) (ArbConvert.strToFloat(adapter.cells[12][i]));
			totalQtyOfPcs = totalQtyOfPcs + qtyPerPack;

			// Column 13 quantities are summed separately and shown as the gift total only with
			// showDetails and a nonzero sum.
			double qtyOfGifts = (double) (ArbConvert.strToFloat(adapter.cells[13][i]));
			totalGiftOfPcs = totalGiftOfPcs + qtyOfGifts;

			adapter.rows[i].accountGuid = adapter.cells[24][i];
			adapter.rows[i].bondGuid = adapter.cells[23][i];
			adapter.rows[i].groupGuid = adapter.cells[32][i];
			adapter.rows[i].customerGuid = adapter.cells[22][i];
			adapter.rows[i].materialGuid = adapter.cells[25][i];

		}

		// Add the footer *
		if (totalCount > 1) {
			setTotal(0, getLang(R.string.total_debtor) + ": " + BillingUtils.formatAmount(grandDebit, true));
			setTotal(1, getLang(R.string.total_creditor) + ": " + BillingUtils.formatAmount(grandCredit, true));
		}

		// The net balance reuses grandDebit; a balance of exactly zero leaves footer slot 3 unset,
		// unlike buildStatement, which always sets it.
		grandDebit = grandDebit - grandCredit;
		if (grandDebit != 0) {
			setTotal(3, getLang(R.string.balance) + ": " + BillingUtils.formatAmount(grandDebit, true));
		}

		if (showDetails) {
			String totalStr = ": " + BillingUtils.formatPriceDecimals(totalQtyOfPcs, true);
			setTotal(4, getLang(R.string.qty) + totalStr);
		}
		if (showDetails && totalGiftOfPcs != 0) {
			String totalStr = ": " + BillingUtils.formatPriceDecimals(totalGiftOfPcs, true);
			setTotal(5, getLang(R.string.gift) + totalStr);
		}

	}
}
