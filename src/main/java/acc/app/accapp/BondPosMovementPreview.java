/*
 * Post-processes the rows of the POS bond movement report for display, and through onTitleSet
 * takes a POS bond out of the recycle bin. setAdapter walks the result table row by row: it nets a
 * negative VAT into the debit or credit, reformats the amounts, colours rows and copies GUIDs onto
 * each row. It then sets the debit, credit and VAT totals. onTitleSet updates the PosBonds row
 * inside one database transaction and refreshes the bill only when a row was changed.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;
import report.BillRefresher;

public class BondPosMovementPreview extends ReportPreview  {

	@Override
	public final void setAdapter(ReportPreviewAdapter table) {
		try {
			double total1 = 0.0;
			double total2 = 0.0;
			double total3 = 0.0;
			boolean isDeletedBill = getExtrasBool("isDeletedBill");
			// table.cells is indexed [column][row], so cells[0].length is the row count. The
			// column numbers match the option order of BondPosMovementReport: 6 Debit, 7 Credit, 8
			// VAT, 13 BondGUID, 14 AccGUID and 15 IsRecycleBin.
			for (int i = 0; i < table.cells[0].length; i++) {
				table.cells[1][i] = table.cells[1][i] + ": " + table.cells[0][i];
				double vat = ArbConvert.StrToDouble(table.cells[8][i]);
				double debit = ArbConvert.StrToDouble(table.cells[6][i]);
				double credit = ArbConvert.StrToDouble(table.cells[7][i]);
				// A negative VAT is netted into a positive debit and then shown as positive. For
				// example, debit 100 with VAT -15 becomes debit 85 and VAT 15; the credit check
				// then sees VAT 15 and leaves the credit alone.
				if (debit > 0.0 && vat < 0.0) {
					debit += vat;
					vat *= -1.0;
				}
				if (credit > 0.0 && vat < 0.0) {
					credit += vat;
					vat *= -1.0;
				}
				total3 += vat;
				total1 += debit;
				total2 += credit;
				table.cells[6][i] = BillingUtils.formatAmount(debit, false);
				table.cells[7][i] = BillingUtils.formatAmount(credit, false);
				table.cells[8][i] = BillingUtils.formatAmount(vat, false);
				// The credit check runs after the debit check, so a row with both cells empty ends
				// with the credit colour.
				if (table.cells[6][i].equals(""))
					table.backgroundColors[i] = new Integer(0xffe6e6e6);
				if (table.cells[7][i].equals(""))
					table.backgroundColors[i] = new Integer(0xfffffffe);
				if (table.cells[15][i].equals("1"))
					table.textColors[i] = new Integer(0xffff0000);
				table.rows[i].orderGuid = table.cells[13][i];
				table.rows[i].customerGuid  = table.cells[14][i];
				try {
					if(isDeletedBill && table.rows.length >i)
						table.rows[i].hostGuid = table.rows[i].orderGuid;
				} catch (Exception e) {
					ArbGlobal.addError("Acc043", e);
				}
			}

			setTotal(0, getLang(R.string.total_debtor) + ": " + BillingUtils.formatAmount(total1, true));
			setTotal(1, getLang(R.string.total_creditor) + ": " + BillingUtils.formatAmount(total2, true));
			// The VAT total is only shown when the summed VAT is nonzero, while the debit and
			// credit totals are always set.
			if (total3 != 0.0)
				setTotal(2, getLang(R.string.vat) + ": " + BillingUtils.formatAmount(total3, false));
		} catch (Exception e) {
			ArbGlobal.addError("Acc472", e);
		}
	}

    @Override
    public final void onTitleSet(String titleTag) {
		AppDatabase.getDatabase().transactionBegin();
		try {
			// titleTag is used as the PosBonds GUID to look up; the update runs only if that
			// lookup returns a row.
			String sql2 = " select BondsPatternsGUID from PosBonds where GUID = '" + titleTag + "'";
			ArbDbCursor c2 = AppDatabase.getDatabase().rawQuery(sql2);
			boolean updated = false;
			try {
				c2.moveToFirst();
				if (!c2.isAfterLast()) {
					c2.getGuid("BondsPatternsGUID");
					String sql3 = " update PosBonds set  IsRecycleBin = ?,  DeviceSave = ?,  ModifiedDate = ?,  UserGUID = ?  where GUID = ? ";
					ArbDbStatement stat3 = AppDatabase.getDatabase().compileStatement(sql3);
					stat3.bindBool(1, false);
					stat3.bindInt(2, AppDatabase.getDeviceNumber());
					stat3.bindDateTime(3, AppDatabase.getDateTimeNow());
					stat3.bindGuid(4, AppDatabase.userGuid);
					stat3.bindGuid(5, titleTag);
					stat3.executeUpdate();
					updated = true;
				}

				// transactionSuccess is called whether or not a row was found, but BillRefresher
				// runs only after an actual update.
				AppDatabase.getDatabase().transactionSuccess();
				if (updated)
					BillRefresher.refresh(titleTag);
			}
			finally {
				c2.close();
			}
		} catch (Exception e) {
			// Any failure in the lookup or update is logged and the transaction begun at the top
			// is rolled back.
			ArbGlobal.addError("Acc020", e);
			AppDatabase.getDatabase().transactionRollback();
		}
	}

}
