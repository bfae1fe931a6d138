/*
 * Prepares a POS bond statement table for display. It can add a previous-balance row, nets
 * negative VAT into the amounts, computes a running balance and sets the debit, credit, VAT and
 * balance totals. The previous balance comes from the sql2 query, read for its Balance and VAT
 * fields, and only when the isPreviousBalance extra is true. Cells are indexed [column][row], with
 * debit at 2, credit at 3, VAT at 4, balance at 5, GUIDs at 8 and 9, and a red-text flag at 10.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BondPosPreview extends ReportPreview {

	@Override
	public final void setAdapter(ReportPreviewAdapter table) {
		try {
			boolean isPreviousBalance = getExtrasBool("isPreviousBalance");
			double balance = 0.0;
			double previousVat = 0.0;
			if (isPreviousBalance) {
				// getDoubleSQL gives a first Balance, which the cursor's Balance replaces when
				// sql2 returns a row. If the cursor read fails, it is logged and the getDoubleSQL
				// value stays.
				balance = AppDatabase.getDatabase().getDoubleSQL(sql2, "Balance", 0.0);
				ArbDbCursor c1 = null;
				try {
					try {
						c1 = AppDatabase.getDatabase().rawQuery(sql2);
						c1.moveToFirst();
						if (!c1.isAfterLast()) {
							balance = c1.getDouble("Balance");
							previousVat = c1.getDouble("VAT");
						}
					}
					finally {
						if (c1 != null) {
							c1.close();
						}
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc554", e);
				}

				// A zero balance adds no row, even when the previous VAT is nonzero.
				if (balance != 0.0) {
					// A negative previous VAT moves the balance away from zero and is then shown
					// as positive. For example, balance 200 with VAT -10 becomes 210 with VAT 10,
					// and balance -200 becomes -210.
					if (previousVat < 0.0) {
						if (balance < 0.0) {
							balance += previousVat;
						}
						else {
							balance -= previousVat;
						}
						previousVat *= -1.0;
					}
					// the previous balance becomes an extra first row
					String[][] tmpCells = new String[table.cells.length][table.cells[0].length + 1];
					for (int i = 0; i < table.cells.length; i++)
						tmpCells[i][0] = "";
					tmpCells[1][0] = AppDatabase.getLangString(R.string.previous_balance);
					// A positive balance goes in the debit column; otherwise its absolute value
					// goes in the credit column.
					if (balance > 0.0) {
						tmpCells[2][0] = BillingUtils.formatAmount(balance, false);
					}
					else {
						tmpCells[3][0] = BillingUtils.formatAmount(balance * -1.0, false);
					}
					tmpCells[4][0] = BillingUtils.formatAmount(previousVat, false);
					for (int cIdx = 0; cIdx < table.cells[0].length; cIdx++) {
						for (int rIdx = 0; rIdx < table.cells.length; rIdx++) {
							tmpCells[rIdx][cIdx + 1] = table.cells[rIdx][cIdx];
						}
					}
					// The widened copy replaces table.cells and initialize gets the new row count,
					// so the loop below also reads the added row like any other.
					table.cells = new String[tmpCells.length][tmpCells[0].length];
					for (int cIdx = 0; cIdx < table.cells[0].length; cIdx++) {
						for (int rIdx = 0; rIdx < table.cells.length; rIdx++) {
							table.cells[rIdx][cIdx] = tmpCells[rIdx][cIdx];
						}
					}
					table.initialize(tmpCells[0].length);
				}
			}

			double total1 = 0.0;
			double total2 = 0.0;
			double total3 = 0.0;
			// the running balance starts at zero; a previous balance is counted from its own row
			balance = 0.0;
			for (int i = 0; i < table.cells[0].length; i++) {
				double vat = ArbConvert.StrToDouble(table.cells[4][i]);
				double debit = ArbConvert.StrToDouble(table.cells[2][i]);
				double credit = ArbConvert.StrToDouble(table.cells[3][i]);
				if (debit > 0.0 && vat < 0.0) {
					debit += vat;
					vat *= -1.0;
				}
				if (credit > 0.0 && vat < 0.0) {
					credit += vat;
					vat *= -1.0;
				}
				// VAT follows the credit side when credit is positive and the debit side
				// otherwise. For example, debit 85 with VAT 15 adds 100 to the balance, and credit
				// 85 with VAT 15 subtracts 100.
				balance = balance + debit - credit;
				total3 += vat;
				total1 += debit;
				total2 += credit;
				if (credit > 0.0) {
					balance = balance - vat;
				}
				else {
					balance += vat;
				}
				table.cells[2][i] = BillingUtils.formatAmount(debit, false);
				table.cells[3][i] = BillingUtils.formatAmount(credit, false);
				table.cells[4][i] = BillingUtils.formatAmount(vat, false);
				table.cells[5][i] = BillingUtils.formatAmount(balance, false);
				// The colour checks run in order and each overrides the last, so an empty balance
				// cell wins over an empty debit or credit.
				if (table.cells[2][i].equals(""))
					table.backgroundColors[i] = new Integer(0xffe6e6e6);
				if (table.cells[3][i].equals(""))
					table.backgroundColors[i] = new Integer(0xfffffffe);
				if (table.cells[5][i].equals(""))
					table.backgroundColors[i] = new Integer(0xffcfe09b);
				if (table.cells[10][i].equals("1"))
					table.textColors[i] = new Integer(0xffff0000);
				table.rows[i].orderGuid = table.cells[8][i];
				table.rows[i].customerGuid  = table.cells[9][i];
			}
			setTotal(0, getLang(R.string.total_debtor) + ": " + BillingUtils.formatAmount(total1, true));
			setTotal(1, getLang(R.string.total_creditor) + ": " + BillingUtils.formatAmount(total2, true));
			if (total3 != 0.0)
				setTotal(2, getLang(R.string.vat) + ": " + BillingUtils.formatAmount(total3, false));
			// The balance total is the running balance after the last row, including any
			// previous-balance row.
			setTotal(3, getLang(R.string.balance) + ": " + BillingUtils.formatAmount(balance, true));
		} catch (Exception e) {
			ArbGlobal.addError("Acc472", e);
		}
	}
}
