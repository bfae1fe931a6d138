/*
 * Builds and renders a tax report for one TaxID. renderPages reads the merge option, then either
 * calls a stored procedure whose rows are printed directly, or runs an inline query of item sales
 * grouped by group and material and passes it to buildTaxSummary. buildTaxSummary reshapes those
 * rows into an in-memory cursor of group header rows, optional item rows, payment-type totals and
 * grand VAT totals. Either cursor is printed through SmartPrinter under the "MigrateTax" layout,
 * and all cursors are closed before returning.
 */
package app.main;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import com.taldavik.delivery.R;
import report.ExportMode;
import report.SmartPrinter;

public final class TaxReport extends BillPrinter {
	/**
	 * taxId selects the Pos rows; copies, pageCount and detailed are passed unchanged to
	 * SmartPrinter.
	 */
	public final int     taxId, copies, pageCount;
	public final boolean detailed;

	/**
	 * Expects bills rows with GroupName, TotalItemsBeforeVAT, VATValueItems, VATRateItems,
	 * MaterialName and MaterialLatinName columns; leaves bills rewound to its first row and
	 * returns a new cursor the caller must close.
	 */
	public static ArbDbCursor buildTaxSummary(ArbDbCursor bills, int taxId,
			boolean merge) throws Exception {
		// Each Pos row adds PayCash to TotalCash and PayBank to TotalBank whatever its pay type,
		// while TotalNet goes to the column for its PayType. Example: PayType 2, TotalNet 100,
		// PayCash 20, PayBank 0 adds 20 to TotalCash and 100 to TotalBank. The SQL ends at the
		// TaxID comparison, which QueryHelper.appendInt completes with taxId.
		String sql1 = QueryHelper.appendInt(taxId, new StringBuilder(" select "
				+ " Min(DateTime) as DateFrom, "
				+ " Max(DateTime) as DateTo, "
				+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 0 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end +"
				+ " Pos.PayCash "
				+ " ) as TotalCash, "
				+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 2 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end +"
				+ " Pos.PayBank "
				+ " ) as TotalBank, "
				+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 1 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end "
				+ " ) as TotalFutures, "
				+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 3 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end "
				+ " ) as TotalCreditCard, "
				+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 4 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end "
				+ " ) as TotalGiftCard, "
				+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 5 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end "
				+ " ) as TotalPayPal "
				+ " from Pos "
				+ " where Pos.TaxID = "));
		ArbDbCursor totalCursor = null;
		String dateFrom, dateTo;
		double totalCash, totalBank, totalFutures, totalCreditCard, totalGiftCard, totalPayPal;
		try {
			totalCursor = AppDatabase.mainDb().rawQuery(sql1);
			totalCursor.moveToFirst();
			// When no row comes back, dates become empty strings and every payment total is zero.
			if (!totalCursor.isAfterLast()) {
				dateFrom = totalCursor.getDateTime("DateFrom");
				dateTo = totalCursor.getDateTime("DateTo");
				totalCash = totalCursor.getDouble("TotalCash");
				totalBank = totalCursor.getDouble("TotalBank");
				totalFutures = totalCursor.getDouble("TotalFutures");
				totalCreditCard = totalCursor.getDouble("TotalCreditCard");
				totalGiftCard = totalCursor.getDouble("TotalGiftCard");
				totalPayPal = totalCursor.getDouble("TotalPayPal");
			} else {
				dateFrom = "";
				dateTo = "";
				totalCash = 0;
				totalBank = 0;
				totalFutures = 0;
				totalCreditCard = 0;
				totalGiftCard = 0;
				totalPayPal = 0;
			}
		} finally {
			if (totalCursor != null)
				totalCursor.close();
		}
		// "-/-" marks an unused slot
		String[] groupNames = new String[bills.getCountRow()];
		// Names are kept in first-seen order, which follows the bills query ordering. The array
		// has one slot per bills row, so every distinct group fits.
		for (int i = 0; i < groupNames.length; i++)
			groupNames[i] = "-/-";
		int groupCount = 0;
		bills.moveToFirst();
		// Each row's group is looked up across every slot, costing rows times rows comparisons.
		while (!bills.isAfterLast()) {
			String groupName = bills.getStr("GroupName");
			boolean no_match = true;
			for (int i = 0; i < groupNames.length; i++)
				if (groupNames[i].equals(groupName)) {
					no_match = false;
					break;
				}
			if (no_match) {
				groupNames[groupCount] = groupName;
				groupCount++;
				ArbGlobal.addMes("groupName: " + groupName);
			}
			bills.moveToNext();
		}
		// Example: 5 bills rows in 2 groups give 2 summary rows without merge and 7 with it, one
		// header per group plus one per item.
		int totalRows = groupCount;
		if (merge) {
			totalRows += bills.getCountRow();
		}
		ArbDbCursor summary = AppDatabase.mainDb().memoryQuery(
				totalRows);
		bills.moveToFirst();
		int colCount = bills.getColumnCount();
		// The summary takes every bills column with its type, so item fields can be copied across
		// by name.
		for (int i = 0; i < colCount; i++) {
			String field = bills.getColumnName(i);
			summary.AddColumns(bills.getFieldType(field), field);
		}
		// Extra columns follow the copied ones; TypeRow 0 marks group headers and 1 marks item
		// rows.
		summary.AddColumns(TypeField.Integer, "TypeRow");
		summary.AddColumns(TypeField.Integer, "TaxID");
		summary.AddColumns(TypeField.DateTime, "DateFrom");
		summary.AddColumns(TypeField.DateTime, "DateTo");
		summary.AddColumns(TypeField.String, "Name");
		summary.AddColumns(TypeField.String, "LatinName");
		summary.AddColumns(TypeField.Double, "TotalItemsAfterVAT");
		summary.AddColumns(TypeField.Double, "TotalItemsBeforeVATTotal");
		summary.AddColumns(TypeField.Double, "VATValueItemsTotal");
		summary.AddColumns(TypeField.Double, "TotalItemsAfterVATTotal");
		summary.AddColumns(TypeField.Double, "TotalCash");
		summary.AddColumns(TypeField.Double, "TotalBank");
		summary.AddColumns(TypeField.Double, "TotalFutures");
		summary.AddColumns(TypeField.Double, "TotalCreditCard");
		summary.AddColumns(TypeField.Double, "TotalGiftCard");
		summary.AddColumns(TypeField.Double, "TotalPayPal");
		summary.moveToFirst();
		double total_before = 0, total_vat = 0, total_after = 0;

		// Each group rescans all of bills, so output rows come out grouped in first-seen order
		// even if a group's bills rows are not adjacent.
		for (int j = 0; j < groupNames.length; j++)
			if (!groupNames[j].equals("-/-")) {
				bills.moveToFirst();
				double group_before = 0, group_vat = 0, group_after = 0;
				boolean first = true;
				int group_row = 0;
				while (!bills.isAfterLast()) {
					// The header row is written once per group before any matching, copying every
					// column from the first bills row, then overriding name, type 0, ids, dates,
					// QtyItems and payment totals.
					if (first) {
						for (int i = 0; i < colCount; i++) {
							String field = bills.getColumnName(i);
							summary.SetValue(field, bills.getStr(i));
						}
						summary.SetValue("Name", groupNames[j]);
						summary.SetValue("LatinName", groupNames[j]);
						summary.SetValue("TypeRow", 0);
						summary.SetValue("TaxID", taxId);
						summary.SetValue("DateFrom", dateFrom);
						summary.SetValue("DateTo", dateTo);
						summary.SetValue("QtyItems", 0);
						summary.SetValue("TotalCash", totalCash);
						summary.SetValue("TotalBank", totalBank);
						summary.SetValue("TotalFutures", totalFutures);
						summary.SetValue("TotalCreditCard", totalCreditCard);
						summary.SetValue("TotalGiftCard", totalGiftCard);
						summary.SetValue("TotalPayPal", totalPayPal);
						// Remembered so the group's sums can be written back into this header
						// after the scan.
						group_row = summary.getIndexRow();
						summary.moveToNext();
						first = false;
					}
					if (bills.getStr("GroupName").equals(groupNames[j])) {
						double before = bills.getDouble("TotalItemsBeforeVAT"), vat = bills
								.getDouble("VATValueItems"), after;
						// تأكد إذا كانت القيمة بالسالب وقم بطرحها
						if (vat < 0) {
							vat *= -1;
							after = before;
							before -= vat;
						} else {
							after = before + vat;
						}

						// Grand totals collect across all groups; group totals reset for each
						// group.
						total_before += before;
						total_vat += vat;
						total_after += after;
						
						group_before+=before;
						group_vat+=vat;
						group_after+=after;
						
						// With merge, each matching bills row also becomes a detail row with
						// TypeRow 1, its own material names and the sign-corrected amounts.
						if (merge) {
							for (int i = 0; i < colCount; i++) {
								String field = bills.getColumnName(i);
								summary.SetValue(field, bills.getStr(i));
							}

							// دور على قيمة VATRateItems واقلبها للصواب
							double vat2 = bills.getDouble("VATRateItems");
							// Only a negative rate is rewritten; a positive one was already copied
							// from bills above.
							if (vat2 < 0) {
								summary.SetValue("VATRateItems", vat2 * -1);
							}

							summary.SetValue("Name", bills
									.getStr("MaterialName"));
							summary.SetValue("LatinName", bills
									.getStr("MaterialLatinName"));
							summary.SetValue("TypeRow", 1);
							summary.SetValue("TaxID", taxId);
							summary.SetValue("TotalItemsBeforeVAT", before);
							summary.SetValue("VATValueItems", vat);
							summary.SetValue("TotalItemsAfterVAT", after);
							summary.SetValue("TotalCash", totalCash);
							summary.SetValue("TotalBank", totalBank);
							summary.SetValue("TotalFutures", totalFutures);
							summary.SetValue("TotalCreditCard", totalCreditCard);
							summary.SetValue("TotalGiftCard", totalGiftCard);
							summary.SetValue("TotalPayPal", totalPayPal);
							summary.moveToNext();
						}
					}
					bills.moveToNext();
				}

				// Moves back to the header, writes the group sums over the values copied from
				// bills, then returns to the next free row so later writes do not overwrite it.
				if(group_row!=-1){
					int index = summary.getIndexRow();
					summary.moveToIndex(group_row);
					summary.SetValue("TotalItemsBeforeVAT", group_before);
					summary.SetValue("VATValueItems", group_vat);
					summary.SetValue("TotalItemsAfterVAT", group_after);
					summary.moveToIndex(index);
				}
			}
		
		// Grand totals land only on the first summary row.
		summary.moveToFirst();
		summary.SetValue("TotalItemsBeforeVATTotal", total_before);
		summary.SetValue("VATValueItemsTotal", total_vat);
		summary.SetValue("TotalItemsAfterVATTotal", total_after);
		bills.moveToFirst();
		return summary;
	}

	/**
	 * Returns null when the option read fails, when the query yields no rows, or on any other
	 * exception, which is logged as Acc606.
	 */
	@Override
	public final Bitmap[] renderPages(ExportMode mode) {
		try {
			boolean merge;
			try {
				// The merge option defaults to true, so item detail rows are included unless it is
				// turned off.
				merge = AppOptions.getBoolOption(
						"merger_and_send_billing_155", true);
			} catch (Exception e) {
				ArbGlobal.addError("Acc606", e);
				return null;
			}
			boolean enabled = this.enabled;
			int taxId = this.taxId;
			String sql;
			// The stored procedure receives the tax id, the merge and Arabic flags, and the
			// localized labels for each payment type and VAT, and its rows are printed without
			// reshaping.
			if (enabled) {
				sql = "exec proMigrateTaxPrint "
						+ Integer.toString(taxId);
				sql += ", " + SqlText.booleanToSql(merge);
				sql += ", " + SqlText.booleanToSql(arabicMode);
				sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.cash));
				sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.futures));
				sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.bank));
				sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.vat));
				sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.credit_card));
				sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.gift_card));
				sql += ", " + SqlText.quoteUnicode(getAlternateText(R.string.paypal));
			} else {
				sql = " select ";
				sql += groupColumns();
				sql += materialColumns();
				// Quantities are divided by the unit factor chosen by PosItems.Unity, and grouping
				// by VATCelsius gives one row per material and rate. Example: Qty 24, BonusQty 12,
				// Unity 1, Unit2Fact 12, Price 10, Extra 0, Disc 2 gives QtyItems 3 and
				// TotalItemsBeforeVAT 18, since bonus quantity is counted but not priced.
				sql += "   sum("
						+ "     (PosItems.Qty + PosItems.BonusQty)"
						+ "     /"
						+ "     case PosItems.Unity"
						+ "          When 1 then Materials.Unit2Fact"
						+ "          When 2 then Materials.Unit3Fact"
						+ "          When 3 then Materials.Unit4Fact"
						+ "          When 4 then Materials.Unit5Fact"
						+ "          else 1"
						+ "       end"
						+ "    ) as QtyItems,"
						+ "        sum("
						+ "     (PosItems.Qty"
						+ "     /"
						+ "     case PosItems.Unity"
						+ "          When 1 then Materials.Unit2Fact"
						+ "          When 2 then Materials.Unit3Fact"
						+ "          When 3 then Materials.Unit4Fact"
						+ "          When 4 then Materials.Unit5Fact"
						+ "          else 1"
						+ "       end)"
						+ "     * PosItems.Price"
						+ "     + PosItems.Extra"
						+ "     - PosItems.Disc"
						+ "    ) as TotalItemsBeforeVAT,"
						+ "     sum(PosItems.Vat) as VATValueItems,"
						+ "    PosItems.VATCelsius as VATRateItems"
						+ "  from Pos"
						+ "   inner join PosItems on PosItems.ParentGUID = Pos.GUID"
						+ "     inner join Materials on Materials.GUID = PosItems.MaterialGUID"
						+ "   inner join Groups on Groups.GUID = Materials.GroupGUID"
						+ "  where Pos.TaxID = " + Integer.toString(taxId)
						+ " group by"
						+ "  Groups.Ord,"
						+ "  Groups.Code,"
						+ "  Groups.Name,"
						+ "  Groups.LatinName,"
						+ "  Materials.GUID,"
						+ "  Materials.Ord,"
						+ "  Materials.Code,"
						+ "  Materials.Name,"
						+ "  Materials.LatinName,"
						+ "  Materials.Weigh,"
						+ "  Materials.Size,"
						+ "  Materials.Form,"
						+ "  Materials.Unity,"
						+ "  Materials.Notes," + "  PosItems.VATCelsius"
						+ "  order by" + " Groups.Ord," + " Groups.Code,"
						+ " Materials.Ord," + " Materials.Name,"
						+ " Materials.LatinName ";
			}
			ArbDbCursor cursor = null;
			try {
				cursor = AppDatabase.mainDb().rawQuery(sql);
				cursor.moveToFirst();
				if (cursor.getCountRow() == 0)
					return null;
				if (enabled) {
					SmartPrinter printer = new SmartPrinter(cursor,
							"MigrateTax", arabicMode, copies, pageCount, detailed);
					return printDocument(printer, mode, cursor);
				} else {
					ArbDbCursor summary = null;
					try {
						summary = buildTaxSummary(cursor, taxId, merge);
						SmartPrinter printer = new SmartPrinter(summary,
								"MigrateTax", arabicMode, copies, pageCount, detailed);
						return printDocument(printer, mode, summary);
					} finally {
						// The summary is closed before the source cursor, once printing has
						// finished with it.
						if (summary != null)
							summary.close();
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc606", ex);
			return null;
		}
	}

	/**
	 * Only the report parameters and arabicMode are set here; enabled, which picks the
	 * stored-procedure path, is not set by this constructor.
	 */
	public TaxReport(int taxId, boolean arabicMode, int copies, int pageCount,
			boolean detailed) {
		this.arabicMode = arabicMode;
		this.taxId = taxId;
		this.copies = copies;
		this.pageCount = pageCount;
		this.detailed = detailed;
	}
}
