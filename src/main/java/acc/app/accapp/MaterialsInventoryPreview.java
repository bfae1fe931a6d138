/*
 * Formats an inventory report for display, using options read from the intent extras. Cells are
 * indexed [column][row]: column 5 is quantity, 7 is unit cost, 8 is value, 10 is the material GUID
 * and 11 is the cost factor. Zero-quantity rows can be dropped first. Costs may be recomputed by a
 * chosen method, and each row is coloured by the sign of its quantity. Quantity and value totals
 * are then set.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.MaterialCostHelper;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class MaterialsInventoryPreview extends ReportPreview {
    public boolean isCost = false;
    public int costIndex = 0;
    public String dateFrom3 = "";
    public String dateTo3 = "";
    public boolean includeTax = true;
    public boolean includeEmptyMaterials = true;
    /**
     * Column-major scratch buffer that holds the kept rows while the cell grid is rebuilt.
     */
    public String[][] nonZeroRows;

    @Override
    public final void setAdapter(ReportPreviewAdapter r) {
        try {
            this.isCost = this.getExtrasBool("isCost");
            this.costIndex = this.getExtrasInt("indexCost");
            this.dateFrom3 = this.getExtrasStr("dateFrom");
            this.dateTo3 = this.getExtrasStr("dateTo");
            this.includeTax = this.getExtrasBool("isIncludeTax");
            this.includeEmptyMaterials = this.getExtrasBool("isEmptyMaterials");
            if (this.isCost) {
                ArbGlobal.addMes("indexCost: " + Integer.toString(this.costIndex));
            }

            // Compacts the rows whose quantity is not zero. For quantities 3, 0 and -1, rows 0 and
            // 2 move to positions 0 and 1, giving rowCount 2. The adapter is then re-initialised
            // and the grid reallocated to exactly that many rows.
            if (!this.includeEmptyMaterials && !this.rtlLayout) {
                // Keep only the rows whose quantity is not zero
                this.nonZeroRows = new String[r.cells.length][r.cells[1].length];
                int lastRow = -1;
                for (int row = 0; row < r.cells[1].length; ++row) {
                    if (ArbConvert.StrToDouble(r.cells[5][row]) != 0.0) {
                        ++lastRow;
                        for (int column = 0; column < r.cells.length; ++column) {
                            this.nonZeroRows[column][lastRow] = r.cells[column][row];
                        }
                    }
                }

                int rowCount = lastRow + 1;
                r.initialize(rowCount);
                r.cells = new String[this.nonZeroRows.length][rowCount];

                for (int row = 0; row < r.cells[1].length; ++row) {
                    for (int column = 0; column < r.cells.length; ++column) {
                        r.cells[column][row] = this.nonZeroRows[column][row];
                    }
                }
            }

            double totalQty = 0.0;
            double totalValue = 0.0;

            for (int row = 0; row < r.cells[1].length; ++row) {
                double qty = ArbConvert.StrToDouble(r.cells[5][row]);
                double cost = ArbConvert.StrToDouble(r.cells[7][row]);
                // In cost mode the unit cost comes from the material GUID in column 10, using the
                // selected method, tax flag and date range. It is multiplied by column 11: a
                // factor of 2 with a unit cost of 1.5 gives 3.
                if (this.isCost && !this.rtlLayout) {
                    double unitCost = MaterialCostHelper.getCostByMethod(
                            r.cells[10][row], this.costIndex, this.includeTax, false,
                            this.dateFrom3, this.dateTo3);
                    cost = ArbConvert.StrToDouble(r.cells[11][row]) * unitCost;
                }

                // Zero, positive and negative quantities each get their own text colour.
                if (qty == 0.0) {
                    r.textColors[row] = -16738752;
                } else if (qty > 0.0) {
                    r.textColors[row] = -16777216;
                } else {
                    r.textColors[row] = -65536;
                }

                r.cells[5][row] = BillingUtils.formatPriceDecimals(qty, false);
                r.cells[7][row] = BillingUtils.formatAmount(cost, false);
                // Value is cost times quantity: a cost of 2.5 and a quantity of 4 give 10. Totals
                // add the raw doubles before any formatting.
                double value = cost * qty;
                r.cells[8][row] = BillingUtils.formatAmount(value, false);
                r.setMaterialGuid(row, r.cells[10][row]);

                totalQty += qty;
                totalValue += value;
            }

            this.setTotal(0, this.getLang(R.string.qty) + ": "
                    + BillingUtils.formatAmount(totalQty, true));
            // The value total is shown only when prices are visible, while the quantity total is
            // always set.
            if (this.showPrices) {
                this.setTotal(1, this.getLang(R.string.total)
                        + ": " + BillingUtils.formatAmount(totalValue, true));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1023", ex);
        }

    }
}
