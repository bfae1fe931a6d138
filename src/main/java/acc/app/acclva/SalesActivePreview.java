/*
 * Takes the raw activation rows loaded by the report query and rebuilds them into a
 * customer-grouped table for display. setAdapter works in two passes. The first copies the rows
 * into a scratch grid and inserts a coloured header row wherever the customer GUID column changes.
 * The second fills in the product, version and user labels and computes line prices, then writes
 * each group's subtotal back onto its header row. The cached getCustomerName and getUserName
 * lookups keep repeated GUIDs from querying again, and the computed totals go to the footer slots
 * through setTotal.
 */
package acc.app.acclva;

import acc.app.accapp.ReportPreview;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.GuidRecord;

import android.graphics.Color;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.QueryHelper;
import app.main.ReportPreviewAdapter;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SalesActivePreview extends ReportPreview {

    /**
     * Single-entry cache for getCustomerName: it holds the last GUID looked up and its name, so a
     * run of equal GUIDs costs one query.
     */
    public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public String lastCustomerName = "";


    /**
     * Single-entry cache for getUserName, working the same way as the customer cache.
     */
    public String lastUserGuid = "00000000-0000-0000-0000-000000000000";
    public String lastUserName = "";

    @Override
    public final void setAdapter(ReportPreviewAdapter t) {
        try {
            double total;
            double groupTotal;
            boolean showTotal;
            boolean isUpdateBill, isCheckBill, autoPrice;
            int activationQty;
            int groupValue;
            String productName, productId, oldGroup;
            double price, qty, priceUsd;
            isUpdateBill = getExtrasBool("isUpdateBill");
            isCheckBill = getExtrasBool("isCheckBill");
            showTotal = getExtrasBool("isShowTotal");
            autoPrice = getExtrasBool("isAutoPrice");
            ArbGlobal.addMes("isShowTotal: " + Boolean.toString(showTotal));
            // The scratch grid keeps the source column count but a fixed 100000 rows, which leaves
            // room for the data rows plus one header row per customer.
            String cellsTmp[][] = new String[t.cells.length][100000];
            int[] cellsTmpColor = new int[100000];
            int[] cellsTmpBackground = new int[100000];

            // Every scratch row starts with white text and a background of -2, and header rows
            // overwrite these below.
            for (int i = 0; i < 100000; i++) {
                cellsTmpColor[i] = Color.WHITE;
                cellsTmpBackground[i] = -2;
            }

            for (int j = 0; j < cellsTmp[1].length; j++) {
                for (int i = 0; i < cellsTmp.length; i++) {
                    cellsTmp[i][j] = "";
                }
            }


            // Insert a header row holding the customer name before each customer's rows
            groupValue = -1;
            // Column 20 is CustomerGUID in the query's column order. For GUIDs A,A,B the rows come
            // out as headerA, A1, A2, headerB, B1, so groupValue ends at 4 and the grid keeps 5
            // rows.
            oldGroup = "";
            for (int i = 0; i < t.cells[1].length; i++) {
                if (oldGroup.equals(t.cells[20][i]) == false) {
                    oldGroup = t.cells[20][i];
                    groupValue++;
                    cellsTmp[0][groupValue] = getCustomerName(oldGroup);
                    cellsTmp[20][groupValue] = t.cells[20][i];
                    cellsTmpColor[groupValue] = Color.BLUE;
                    cellsTmpBackground[groupValue] = 0xfff0ffff;
                }
                groupValue++;
                // Column 0 is skipped on data rows and stays blank. The second pass relies on that
                // blank to tell data rows from header rows.
                for (int col = 0; col < cellsTmp.length; col++) {
                    if (col != 0) {
                        cellsTmp[col][groupValue] = t.cells[col][i];
                    }
                }
            }

            // Trims the grid to the rows actually written. With no input rows groupValue stays -1,
            // and the table gets zero rows.
            t.cells = new String[cellsTmp.length][groupValue + 1];
            for (int i = 0; i < t.cells[1].length; i++) {
                for (int j = 0; j < t.cells.length; j++) {
                    t.cells[j][i] = cellsTmp[j][i];
                }
            }

            t.rowCount = t.cells[1].length;
            t.textColors = new int[t.rowCount];
            t.backgroundColors = new int[t.rowCount];
            t.rows = new GuidRecord[t.rowCount];
            for (int i = 0; i < t.rowCount; i++) {
                t.textColors[i] = cellsTmpColor[i];
                t.backgroundColors[i] = cellsTmpBackground[i];
                t.rows[i] = new GuidRecord();
            }
            total = 0;
            activationQty = 0;
            priceUsd = 0;
            groupTotal = 0;
            groupValue = -1;
            // Second pass: a header row closes the previous group, and data rows add into
            // groupTotal until the next header.
            for (int i = 0; i < t.cells[0].length; i++) {
                if (t.cells[0][i].equals("") == false) {
                    // The previous group's total is written only here, when the next header
                    // starts; the last group is closed after the loop.
                    if (groupValue != -1) {
                        t.cells[9][groupValue] = BillingUtils.formatAmount(groupTotal, false);
                        t.cells[10][groupValue] = BillingUtils.formatAmount(AppContext.activation.convertAmount(groupTotal), false);
                        if (isCheckBill) {
                            String sql =
                                    "select sum(TotalNet) as TotalNet from Bills " +
                                            "where IsRecycleBin = 0 and CustGUID = '" + t.cells[20][groupValue] + "'";
                            // Compares the customer's non-recycled bill total with the computed
                            // group total. The test is exact, so any difference marks the header
                            // in red.
                            double billedTotal = AppUtil.getBillDb().getDoubleSQL(sql, "TotalNet", 0);
                            t.cells[11][groupValue] = BillingUtils.formatAmount(billedTotal, false);
                            if (billedTotal != groupTotal) {
                                t.textColors[groupValue] = Color.RED;
                                t.backgroundColors[groupValue] = 0xff91eea4;
                            }
                        }
                    }
                    // groupValue now holds the index of the current header row, so later subtotals
                    // land on that row.
                    groupValue = i;
                    groupTotal = 0;
                } else {
                    // Columns 18 and 19 carry AppID and Bills; these choose the system label, the
                    // product name and the version text.
                    productName = t.cells[18][i];
                    productId = t.cells[19][i];
                    if (productName.equals("com.taldavik.windows")) {
                        t.cells[7][i] = getLang(R.string.windows);
                        t.textColors[i] = Color.BLACK;
                    } else {
                        t.cells[7][i] = getLang(R.string.android);
                        t.textColors[i] = 0xff170faf;
                    }

                    qty = ArbConvert.StrToDouble(t.cells[6][i]);
                    price = 0;

                    // Without the activation_options permission, price stays 0, so line and group
                    // amounts are zero and the footer totals are skipped.
                    if (BillingUtils.canView("activation_options")) {
                        // A stored price of -1 means none was set, and the option price is used
                        // instead. Any other stored price keeps its value and gets a distinct text
                        // colour. Example: qty 3, stored -1, option price 10 gives a line amount
                        // of 30.
                        price = ArbConvert.StrToDouble(t.cells[9][i]);
                        double priceAg = AppContext.activation.optionPrice(productName, productId);
                        // priceUsd always accumulates the option price, even when a stored price
                        // is used. It feeds only the auto-price footer.
                        priceUsd += priceAg * qty;
                        if (price != -1) {
                            t.textColors[i] = 0xff03682e;
                        } else {
                            price = priceAg;
                        }
                    }
                    total += price * qty;
                    // The int accumulator takes the double quantity through compound assignment,
                    // which narrows the sum to int.
                    activationQty += qty;
                    groupTotal += price * qty;
                    t.cells[8][i] = getLang(ActivationUtil.getProductName(productName, productId));
                    t.cells[9][i] = BillingUtils.formatAmount(price * qty, false);
                    t.cells[10][i] = BillingUtils.formatAmount(AppContext.activation.convertAmount(price * qty), false);
                    if (productId.equals("full") || productId.equals("pos") || productId.equals("acc") || productId.equals("accpos")) {
                        t.cells[12][i] = getLang(R.string.full_version_2);
                    } else {
                        if (productId.equals("demo") || productId.equals("google")) {
                            t.cells[12][i] = getLang(R.string.limited_version);
                        } else {
                            t.cells[12][i] = productId;
                        }
                    }
                    t.cells[13][i] = getUserName(t.cells[21][i]);
                    // Column 22 is IsBlock; blocked rows override the product colour set above.
                    if (ArbConvert.StrToBool(t.cells[22][i])) {
                        t.textColors[i] = -2;
                        t.backgroundColors[i] = Color.RED;
                    }
                    t.setRecordId(i, ArbConvert.StrToInt(t.cells[1][i]));
                }
                t.setCustomerGuid(i, t.cells[20][i]);
            }

            // Closes the last group, since no further header row triggers the flush inside the
            // loop.
            if (groupValue != -1) {
                t.cells[9][groupValue] = BillingUtils.formatAmount(groupTotal, false);
                t.cells[10][groupValue] = BillingUtils.formatAmount(AppContext.activation.convertAmount(groupTotal), false);
                if (isCheckBill) {
                    String sql =
                            "select sum(TotalNet) as TotalNet from Bills " +
                                    "where IsRecycleBin = 0 and CustGUID = '" + t.cells[20][groupValue] + "'";
                    double billedTotal = AppUtil.getBillDb().getDoubleSQL(sql, "TotalNet", 0);
                    t.cells[11][groupValue] = BillingUtils.formatAmount(billedTotal, false);
                    if (billedTotal != groupTotal) {
                        t.textColors[groupValue] = Color.RED;
                        t.backgroundColors[groupValue] = 0xff91eea4;
                    }
                }
            }

            if (activationQty != 0) {
                setTotal(0, AppUtil.getString(R.string.activation_qty) + ": " + BillingUtils.formatPriceDecimals(activationQty, false));
            }
            // Footer slot 1 shows the unconverted total only for Turkey, slot 2 the auto price
            // when requested, and slot 3 always the converted net.
            if (total != 0 && showTotal) {
                double totalf = AppContext.activation.convertAmount(total);
                if (AppContext.activation.country.equals("Turkey")) {
                    setTotal(1, AppUtil.getString(R.string.price) + ": " + BillingUtils.formatAmount(total, false));
                }
                if (autoPrice) {
                    setTotal(2, AppUtil.getString(R.string.auto_price) + ": " + BillingUtils.formatAmount(AppContext.activation.convertAmount(priceUsd), false));
                }
                setTotal(3, AppUtil.getString(R.string.net) + ": " + BillingUtils.formatAmount(totalf, false));

                if (isUpdateBill) {
                    // Pushes the converted total outward only when the report set isUpdateBill,
                    // which it does only for an unfiltered full-only run.
                    AppContext.activation.updateBillTotal(totalf);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc025", e);
        }
    }




    /**
     * Returns an empty name for the all-zero GUID without a query. A customer that is not found
     * gets the localised "unknown" text.
     */
    public final String getCustomerName(String guid) throws Exception {
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            return "";
        }
        if (lastCustomerGuid.equals(guid)) {
            return lastCustomerName;
        }
        lastCustomerGuid = guid;
        lastCustomerName = AppUtil.getLookupDb().getValueStr("Customers", "Name", QueryHelper.dbConcat2("GUID = '", guid, "'"), getLang(R.string.unknown));
        return lastCustomerName;
    }

    /**
     * Same scheme as getCustomerName, except a missing user yields an empty string.
     */
    public final String getUserName(String guid) throws Exception {
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            return "";
        }
        if (lastUserGuid.equals(guid)) {
            return lastUserName;
        }
        lastUserGuid = guid;
        lastUserName = AppUtil.getLookupDb().getValueStr("Users", "Name", QueryHelper.dbConcat2("GUID = '", guid, "'"), "");
        return lastUserName;
    }

    @Override
    public final ArbDbSQL getDbSql() {
        // Serves the preview from the activation database, the same one the report checks for null
        // on start.
        return AppContext.activation.database;
    }
}
