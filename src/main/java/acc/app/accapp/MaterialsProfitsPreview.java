/*
 * Rewrites, in place, the number cells of the rows the report query produced. It reads the cost
 * mode and dates from the extras and builds the opening-balance map from sql2 once. Then, per row,
 * it derives cost, profit and ratio, formats every cell and adds to the footer sums. Each row's
 * raw values are parsed before its cells are overwritten with formatted text.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.MaterialCostHelper;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.HashMap;

/**
 * Preview for the materials profits report. The query sends Balance, PurchasesCost, Profit and
 * ProfitRatio as 0; they are worked out here per row: the opening balance from sql2 (stock moved
 * before the start date), the cost of the sold quantity (the cost method of indexCost when isCost,
 * else the chosen price column), and profit = sales - cost with its ratio to cost.
 */
public class MaterialsProfitsPreview extends ReportPreview {
	public boolean isCost;
	public int indexCost;
	public boolean includeTax;
	public String startDate = "", endDate = "";

	@Override
	public final void setAdapter(ReportPreviewAdapter adapter) {
		try {
			isCost = getExtrasBool("isCost");
			indexCost = getExtrasInt("indexCost");
			includeTax = getExtrasBool("isIncludeTax");
			startDate = getExtrasStr("StartDate");
			endDate = getExtrasStr("EndDate");
			// Built once before the loop and keyed by upper-case GUID, so each row costs a single
			// map lookup.
			HashMap<String, Double> balances = openingBalances();

			double totalSales = 0, totalCost = 0, totalProfit = 0;
			// Columns: 2 MaterialName, 3 Unity, 4 Balance, 5 PurchasesQty, 6 SalesQty,
			// 7 PurchasesCost, 8 SalesCost (sales value), 9 Profit, 10 ProfitRatio, 12 MaterialGUID,
			// 13 UnitFact, 15 MaterialPrice, 18 VAT.
			for (int row = 0; row < adapter.cells[1].length; row++) {
				String guid = adapter.cells[12][row];
				double unitFact = ArbConvert.StrToDouble(adapter.cells[13][row]);
				// A zero unit factor counts as 1, which keeps the cost product and the balance
				// division below finite.
				if (unitFact == 0)
					unitFact = 1;
				double salesQty = ArbConvert.StrToDouble(adapter.cells[6][row]);
				double sales = ArbConvert.StrToDouble(adapter.cells[8][row]);
				if (includeTax)
					sales += ArbConvert.StrToDouble(adapter.cells[18][row]);
				double unitCost = isCost
						? MaterialCostHelper.getCostByMethod(guid, indexCost, includeTax, false, startDate, endDate)
						: ArbConvert.StrToDouble(adapter.cells[15][row]);
				// Worked example: 10 sold, unit cost 2 and factor 1 give a cost of 20. With sales
				// of 30, profit is 10 and the ratio is 100 * 10 / 20 = 50%. A zero cost shows a 0%
				// ratio instead of dividing.
				double cost = salesQty * unitCost * unitFact;
				double profit = sales - cost;
				double ratio = cost != 0 ? 100.0 * profit / cost : 0;
				// This key and the map's keys are both upper-cased, so GUID letter case cannot
				// break the match. A material missing from sql2 shows a balance of 0.
				Double balance = balances.get(guid.toUpperCase());

				// The map holds base units, and dividing by the factor converts to the row's unit.
				// For example, 24 with a factor of 12 shows 2.
				adapter.cells[4][row] = BillingUtils.formatPriceDecimals(balance == null ? 0 : balance / unitFact, false);
				adapter.cells[5][row] = BillingUtils.formatPriceText(adapter.cells[5][row]);
				adapter.cells[6][row] = BillingUtils.formatPriceText(adapter.cells[6][row]);
				adapter.cells[7][row] = BillingUtils.formatAmount(cost, false);
				adapter.cells[8][row] = BillingUtils.formatAmount(sales, false);
				adapter.cells[9][row] = BillingUtils.formatAmount(profit, false);
				adapter.cells[10][row] = BillingUtils.formatAmount(ratio, false) + "%";
				adapter.rows[row].accountGuid = guid;
				totalSales += sales;
				totalCost += cost;
				totalProfit += profit;
			}
			// The footer ratio comes from the summed profit and cost, not from an average of the
			// row ratios.
			double totalRatio = totalCost != 0 ? 100.0 * totalProfit / totalCost : 0;
			setTotal(0, getLang(R.string.total) + ": " + BillingUtils.formatAmount(totalSales, true));
			setTotal(1, getLang(R.string.cost) + ": " + BillingUtils.formatAmount(totalCost, true));
			setTotal(2, getLang(R.string.profit) + ": " + BillingUtils.formatAmount(totalProfit, true));
			setTotal(3, getLang(R.string.profit_ratio) + ": " + BillingUtils.formatAmount(totalRatio, true) + "%");
		} catch (Exception e) {
			ArbGlobal.addError("Acc368", e);
		}
	}

	/** Base-unit stock of each material before the start date, from sql2 (empty: none asked). */
	public final HashMap<String, Double> openingBalances() {
		HashMap<String, Double> map = new HashMap<String, Double>();
		if (sql2 == null || sql2.equals(""))
			return map;
		ArbDbCursor cursor = null;
		try {
			cursor = AppDatabase.getDatabase().rawQuery(sql2);
			// A material can appear on several rows of sql2; their Qty values are added together.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				String guid = cursor.getGuid("MaterialGUID").toUpperCase();
				Double old = map.get(guid);
				map.put(guid, (old == null ? 0 : old) + cursor.getDouble("Qty"));
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc369", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return map;
	}
}
