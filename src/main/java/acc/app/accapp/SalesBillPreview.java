/*
 * Formats the rows of a sales bill report and writes its footer totals, and takes a deleted bill
 * back out of the recycle bin. setAdapter first copies the display flags and option id from the
 * screen's extras into the fields. It then picks one of two row formatters by layout direction.
 * Each formatter rewrites the table cells in place, sums the money columns and writes each enabled
 * total into a numbered slot. onTitleSet treats the title as a bill GUID and, inside one database
 * transaction, clears the recycle-bin mark on the bill and its entry, restores quantities, and
 * refreshes the bill only when it was found.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.QueryHelper;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppUtil;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;
import report.BillRefresher;

/**
 * Preview screen whose output depends on the fields below, so the formatters give correct results
 * only after setAdapter has read them.
 */
public class SalesBillPreview extends ReportPreview
{
	/**
	 * When set, each row's employee GUID is also set from column 22, the same value used as its
	 * entry GUID.
	 */
	public boolean deletedBill;
	/**
	 * Enables the footer line for the column 6 sum, written to slot 9.
	 */
	public boolean showTotalMaterials;
	/**
	 * This and the next eight flags each enable one footer total: showTotal uses slot 0, and the
	 * rest follow in declaration order up to showTotalNet in slot 8. showVat also enables the
	 * negative VAT move in formatPreviewRows.
	 */
	public boolean showTotal;
	public boolean showDiscount;
	public boolean showExtra;
	public boolean showTax;
	public boolean showVat;
	public boolean showTotalFinal;
	public boolean showPayCash;
	public boolean showPayBank;
	public boolean showTotalNet;
	/**
	 * Only values 1 and 2 make formatPreviewRows negate return rows; any other value leaves them
	 * as stored, and formatPreviewRowsAlt never reads it.
	 */
	public int optionId;

	/**
	 * Cells are column-major, cells[column][row], and are overwritten in place. With no rows every
	 * total stays 0, but each enabled footer line is still written.
	 */
	public final void formatPreviewRows(ReportPreviewAdapter table)
	{
		double total = 0;
		double totalMatsq = 0;
		double totalDiscq = 0;
		double totalExtraq = 0;
		double totalTaxq = 0;
		double totalNetq = 0;
		double totalFinalq = 0;
		double totalCashq = 0;
		double totalBankq = 0;
		double totalVATq = 0;
		
		// The row count comes from column 0, so every other column read here must have at least
		// that many entries.
		for (int row = 0; row < table.cells[0].length; row++)
		{
			// Column 18 holds the row's return flag as text.
			boolean isReturn = ArbConvert.StrToBool(table.cells[18][row]);

			// A negative VAT is moved into the total column and shown as positive
			if (showVat)
			{
				// Literals with a leading zero such as 07 are octal; values 0 to 7 are unchanged,
				// but 08 would not compile, so columns 8 and up must be written without the zero.
				double fees = ArbConvert.StrToDouble(table.cells[07][row]);
				if (fees < 0)
				{
					double fees_amt = ArbConvert.StrToDouble(table.cells[8][row]);
					// Example: column 7 "-5" and column 8 "100" become column 8 "95.0" and column
					// 7 "5.0"; the reads below see these adjusted strings.
					table.cells[8][row] = Double.toString(fees_amt + fees);
					table.cells[07][row] = Double.toString(fees * -1);
				}
			}

			// All of these reads come after the VAT move, so the totals and the shown amounts use
			// the adjusted values.
			double amt = ArbConvert.StrToDouble(table.cells[06][row]);
			double mat = ArbConvert.StrToDouble(table.cells[8][row]);
			double disc = ArbConvert.StrToDouble(table.cells[9][row]);
			double extra = ArbConvert.StrToDouble(table.cells[10][row]);
			double tax = ArbConvert.StrToDouble(table.cells[11][row]);
			double net = ArbConvert.StrToDouble(table.cells[12][row]);
			double net_g = ArbConvert.StrToDouble(table.cells[15][row]);
			double cash_pay = ArbConvert.StrToDouble(table.cells[13][row]);
			double bank_pay = ArbConvert.StrToDouble(table.cells[14][row]);
			double vat = ArbConvert.StrToDouble(table.cells[07][row]);

			// Same as isReturn with optionId 1 or 2. Example: a return row with column 8 at 95
			// becomes -95, lowering the slot 0 total and showing as negative.
			if (isReturn && optionId == 1 || isReturn && optionId == 2)
			{
				mat = mat * -1;
				amt = amt * -1;
				disc = disc * -1;
				extra = extra * -1;
				tax = tax * -1;
				net = net * -1;
				net_g = net_g * -1;
				cash_pay = cash_pay * -1;
				bank_pay = bank_pay * -1;
				vat = vat * -1;
			}
			
			// Column 8 feeds the slot 0 total and column 6 feeds the slot 9 total.
			total += mat; 
			totalMatsq += amt;
			totalDiscq += disc;
			totalExtraq += extra;
			totalTaxq += tax;
			
			totalNetq += net; 
			totalFinalq += net_g;
			totalCashq += cash_pay;
			totalBankq += bank_pay;
			totalVATq += vat;
			
			
			// Column 3 is replaced by the time that extractTime takes from its own text.
			table.cells[03][row] = BillingUtils.extractTime(table.cells[03][row]);
			
			// Cells are rebuilt from the possibly negated doubles, so negated return rows display
			// with their sign flipped.
			table.cells[06][row] = BillingUtils.formatAmount(amt, false);
			table.cells[8][row] = BillingUtils.formatAmount(mat, false);
			
			table.cells[9][row] = BillingUtils.formatAmount(disc, false);
			table.cells[10][row] = BillingUtils.formatAmount(extra, false);
			table.cells[11][row] = BillingUtils.formatAmount(tax, false);
			table.cells[12][row] = BillingUtils.formatAmount(net, false);
			
			table.cells[13][row] = BillingUtils.formatAmount(cash_pay, false);
			table.cells[14][row] = BillingUtils.formatAmount(bank_pay, false);
			table.cells[15][row] = BillingUtils.formatAmount(net_g, false);
			table.cells[07][row] = BillingUtils.formatAmount(vat, false);
			
			// Column 22 supplies the GUID attached to each row.
			table.setEntryGuid(row, table.cells[22][row]);

			if (deletedBill)
			{
				table.setEmployeeGuid(row, table.cells[22][row]);
			}
		}

		// Each footer block builds the localized label plus ": " and passes the summed money to a
		// fixed slot; a disabled flag writes nothing to its slot.
		if (showTotalMaterials)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.total_material, arb_sb, ": ");
			// The material line has its own slot, 9, after the totals' slots 0 to 8.
			QueryHelper.appendMoneyToPreview(totalMatsq, true, arb_sb, this, 9);
		}
		if (showTotal)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.total, arb_sb, ": ");
			// total holds the column 8 sum.
			QueryHelper.appendMoneyToPreview(total, true, arb_sb, this, 0);
		}

		if (showDiscount)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.discount, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalDiscq, true, arb_sb, this, 1);
		}

		if (showExtra)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.acc_extra, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalExtraq, true, arb_sb, this, 2);
		}

		if (showTax)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.tax, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalTaxq, true, arb_sb, this, 3);
		}

		if (showVat)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.vat, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalVATq, true, arb_sb, this, 4);
		}

		if (showTotalFinal)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.net, arb_sb, ": ");
			// Slot 5 receives the column 12 sum, while slot 8 below receives the column 15 sum.
			QueryHelper.appendMoneyToPreview(totalNetq, true, arb_sb, this, 5);
		}
		
		if (showPayCash)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.cash_payment, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalCashq, true, arb_sb, this, 6);
		}
		
		if (showPayBank)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.bank_payment, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalBankq, true, arb_sb, this, 7);
		}
		
		if (showTotalNet)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.acc_final, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalFinalq, true, arb_sb, this, 8);
		}
	}

	/**
	 * Unlike formatPreviewRows, this path neither moves negative VAT nor negates return rows, so
	 * optionId and column 18 are ignored. Each cell is reformatted from its own stored text.
	 */
	public final void formatPreviewRowsAlt(ReportPreviewAdapter table)
	{
		double total = 0;
		double totalVATq = 0;
		double totalMatsq = 0;
		double totalDiscq = 0;
		double totalExtraq = 0;
		double totalTaxq = 0;
		double totalNetq = 0;
		double totalFinalq = 0;
		double totalCashq = 0;
		double totalBankq = 0;
		
		for (int row = 0; row < table.cells[0].length; row++)
		{
			double amt = ArbConvert.StrToDouble(table.cells[06][row]);
			double mat = ArbConvert.StrToDouble(table.cells[8][row]);
			double disc = ArbConvert.StrToDouble(table.cells[9][row]);
			double extra = ArbConvert.StrToDouble(table.cells[10][row]);
			double tax = ArbConvert.StrToDouble(table.cells[11][row]);
			// Column 12 feeds the slot 5 total, as in formatPreviewRows; the VAT total reads
			// column 7 separately below.
			double vat = ArbConvert.StrToDouble(table.cells[12][row]);
			double net = ArbConvert.StrToDouble(table.cells[15][row]);
			double cash_pay = ArbConvert.StrToDouble(table.cells[13][row]);
			double bank_pay = ArbConvert.StrToDouble(table.cells[14][row]);

			total += mat;
			totalMatsq += amt;
			totalDiscq += disc;
			totalExtraq += extra;
			totalTaxq += tax;
			totalNetq += vat; 
			totalCashq += cash_pay;
			totalBankq += bank_pay;
			totalFinalq += net;
			totalVATq += ArbConvert.StrToDouble(table.cells[07][row]);
			
			
			table.cells[03][row] = BillingUtils.extractTime(table.cells[03][row]);
			
			// formatAmountText works on the original strings, so the displayed text and the summed
			// values come from the same cell contents.
			table.cells[06][row] = BillingUtils.formatAmountText(table.cells[06][row]);
			table.cells[8][row] = BillingUtils.formatAmountText(table.cells[8][row]);
			
			table.cells[9][row] = BillingUtils.formatAmountText(table.cells[9][row]);
			table.cells[10][row] = BillingUtils.formatAmountText(table.cells[10][row]);
			table.cells[11][row] = BillingUtils.formatAmountText(table.cells[11][row]);
			table.cells[12][row] = BillingUtils.formatAmountText(table.cells[12][row]);
			
			table.cells[13][row] = BillingUtils.formatAmountText(table.cells[13][row]);
			table.cells[14][row] = BillingUtils.formatAmountText(table.cells[14][row]);
			table.cells[15][row] = BillingUtils.formatAmountText(table.cells[15][row]);
			table.cells[07][row] = BillingUtils.formatAmountText(table.cells[07][row]);
			
			table.setEntryGuid(row, table.cells[22][row]);

			if (deletedBill)
			{
				table.setEmployeeGuid(row, table.cells[22][row]);
			}
		}

		if (showTotalMaterials)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.total_material, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalMatsq, true, arb_sb, this, 9);
		}
		if (showTotal)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.total, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(total, true, arb_sb, this, 0);
		}

		if (showDiscount)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.discount, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalDiscq, true, arb_sb, this, 1);
		}

		if (showExtra)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.acc_extra, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalExtraq, true, arb_sb, this, 2);
		}

		if (showTax)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.tax, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalTaxq, true, arb_sb, this, 3);
		}

		if (showVat)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.vat, arb_sb, ": ");
			// The VAT line sums column 7 as stored in this layout.
			QueryHelper.appendMoneyToPreview(totalVATq, true, arb_sb, this, 4);
		}

		if (showTotalFinal)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.net, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalNetq, true, arb_sb, this, 5);
		}
		
		if (showPayCash)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.cash_payment, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalCashq, true, arb_sb, this, 6);
		}
		
		if (showPayBank)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.bank_payment, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalBankq, true, arb_sb, this, 7);
		}
		
		if (showTotalNet)
		{
			final StringBuilder arb_sb = new StringBuilder();
			QueryHelper.appendLang(this, R.string.acc_final, arb_sb, ": ");
			QueryHelper.appendMoneyToPreview(totalFinalq, true, arb_sb, this, 8);
		}
	}

	/**
	 * Uses the title as a bill GUID. When the bill exists, it clears the recycle-bin mark on both
	 * the bill and its entry, stamps them with this device, time and user, and restores
	 * quantities, all in one transaction.
	 */
	@Override
	public final void onTitleSet(String title)
	{
		AppUtil.getDatabase().transactionBegin();

		try
		{
            String arb_str = " select BillsPatternsGUID, EntryGUID";
            // Single quotes are doubled so a quote in the title stays inside the SQL literal;
            // String.valueOf turns a null title into the text "null".
            arb_str += " from Bills where GUID = '" + String.valueOf(title).replace("'", "''") + "'";
            ArbDbCursor arb_cur = AppUtil.getDatabase().rawQuery(arb_str);

			boolean arb_not_empty = false;
			try
			{
				// Whether isAfterLast is true right after moveToFirst shows whether any bill
				// matched; only the first row is used.
				arb_cur.moveToFirst();
				if (!arb_cur.isAfterLast())
				{
					arb_not_empty = true;

					String entry_guid = arb_cur.getGuid("EntryGUID");

					// Take the bill and its entry back out of the recycle bin
					arb_str = " update Bills set ";
					arb_str += " IsRecycleBin = ?, ";
					arb_str += " DeviceSave = ?, ";
					arb_str += " ModifiedDate = ?, ";
					arb_str += " UserGUID = ? ";
					arb_str += " where GUID = ? ";
					// Parameter indexes are 1-based and follow the order of the ? marks above.
					ArbDbStatement arb_spn1 = AppUtil.getDatabase().compileStatement(arb_str);
					arb_spn1.bindBool(1, false);
					arb_spn1.bindInt(2, AppUtil.getDeviceId());
					arb_spn1.bindDateTime(3, AppUtil.getDateTimeNow());
					arb_spn1.bindGuid(4, AppUtil.userGuid);
					arb_spn1.bindGuid(5, title);
					arb_spn1.executeUpdate();

					arb_str = " update EntryBonds set ";
					arb_str += " IsRecycleBin = ?, ";
					arb_str += " ModifiedDate = ?, ";
					arb_str += " UserGUID = ? ";
					arb_str += " where GUID = ? ";
					ArbDbStatement arb_spn2 = AppUtil.getDatabase().compileStatement(arb_str);
					arb_spn2.bindBool(1, false);
					arb_spn2.bindDateTime(2, AppUtil.getDateTimeNow());
					arb_spn2.bindGuid(3, AppUtil.userGuid);
					arb_spn2.bindGuid(4, entry_guid);
					arb_spn2.executeUpdate();
					// A posted bill's quantities go back into its store.
					BillingUtils.restoreBillQty(title);
				}

				// Marked successful whether or not a bill was found; with no match nothing has
				// been changed.
				AppUtil.getDatabase().transactionSuccess();

				if (arb_not_empty == true)
				{
					// Refresh runs only when a bill was found.
					BillRefresher.refresh(title);
			    }
			}
			finally
			{
				// The cursor is closed even when an update throws; the exception then reaches the
				// outer catch.
				arb_cur.close();
			}

		}
		catch (Exception e)
		{
			// Any failure is logged under Acc020, and the transaction is then rolled back.
			ArbGlobal.addError("Acc020", e);
			AppUtil.getDatabase().transactionRollback();
		}
	}

	@Override
	public final void setAdapter(ReportPreviewAdapter table)
	{
		try
		{	
			// All flags must be read before formatting because both formatters read them.
			deletedBill = getExtrasBool("isDeletedBill");
			showTotalMaterials = getExtrasBool("isShowTotalMats");
			showTotal = getExtrasBool("isShowTotal");
			showDiscount = getExtrasBool("isShowDisc");
			showExtra = getExtrasBool("isShowExtra");
			showTax = getExtrasBool("isShowTax");
			showVat = getExtrasBool("isShowVAT");
			showTotalFinal = getExtrasBool("isShowTotalFinal");
			showPayCash = getExtrasBool("isShowPayCash");
			showPayBank = getExtrasBool("isShowPayBank");
			showTotalNet = getExtrasBool("isShowTotalNet");
			optionId = getExtrasInt("optionID");
			
			// rtlLayout chooses between the two formatters.
			if (rtlLayout) formatPreviewRowsAlt(table); 
			else formatPreviewRows(table);
		}
		catch (Exception e) { ArbGlobal.addError("Acc025", e); }
	}

	/** Shows text in the totals slot index (QueryHelper.appendMoneyToPreview writes the totals here). */
	public final void setViewText(int index, String text) {
		// The index passes through unchanged, so slots 0 to 9 written by the formatters map
		// directly to setTotal's index.
		setTotal(index, text);
	}
}
