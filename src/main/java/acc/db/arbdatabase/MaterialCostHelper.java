/*
 * Checks and costs materials for bills, and keeps their stored quantities up to date. It validates
 * a bill's material rows against stock limits and price limits. It computes unit costs from posted
 * purchase bills by several methods, and it looks up prices by level, branch, customer or barcode.
 * It also adds a bill's line quantities to per-material and per-store totals. Most methods build
 * SQL text, escape quoted values with sqlText, run it through AppDatabase and close the cursor in
 * a finally block. Write methods do nothing unless the database is writable and of type SQLite2.
 */
package acc.db.arbdatabase;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * Has only static members and keeps no state of its own; it reads AppOptions flags, the
 * BillingUtils session and permissions, and the AppDatabase connections.
 */
public class MaterialCostHelper {

    /**
     * Expects a cursor with material columns such as MatGUID, MatName, MatBalance, MatQty,
     * MatType, the limits, IsInput and the three reference prices. A negative stock without
     * permission, or a price under the ban price, raises an Exception with a combined message for
     * the caller. Every other finding only opens dialogs. The caller keeps ownership of the
     * cursor, because it is never closed here.
     */
    public static void checkMaterialAlerts(ArbBaseActivity _act, ArbDbCursor c) throws Exception {
        ArrayList<String> matGUIDs = new ArrayList<String>();
        String alertMsg = "";
        String purchaseMsg = "";
        String banMsg = "";
        String negativeMsg = "";
        String negativeBalMsg = "";
        String minMsg = "";
        String maxMsg = "";
        String orderLimitMsg = "";
        // The permission is read once before the loop, so every row is judged by the same answer.
        boolean allowSaleNoneMat = allowSaleNoneMaterial();

        // The cursor is rewound first, so rows the caller has already passed are still checked; on
        // return the cursor is past its last row.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String matGUID = c.getGuid("MatGUID");
            // Only the first row of each material is examined, so later rows for the same MatGUID
            // cannot add a second entry. The list lookup is linear, so the cost grows with the
            // square of the number of distinct materials.
            if (!matGUIDs.contains(matGUID)) {
                matGUIDs.add(matGUID);
                String matName =  c.getStr("MatName");
                double matBalance = c.getDouble("MatBalance");
                double matQty = c.getDouble("MatQty");
                int matType = c.getInt("MatType");
                double min = c.getDouble("MinLimit");
                double max = c.getDouble("MaxLimit");
                double order = c.getDouble("OrderLimit");
                boolean isInput = c.getBool("IsInput");
                double matPrice = c.getDouble("MatPrice");
                double alertPrice = c.getDouble("AlertPrice");
                double banPrice = c.getDouble("BanPrice");
                double purchasePrice = c.getDouble("AlertPurchase");

                // Rows whose MatType is anything other than 0 are skipped entirely, including the
                // price checks.
                if (matType == 0) {
                    //Check Alert
                    if (!isInput) {
                        // Applies only to output rows when the warehouse warning option is on.
                        // Balances that AppDatabase.isZeroBalance reports as zero are left out
                        // even if they are slightly below 0.
                        if (AppOptions.isMatWarehouseWarning && matBalance < 0 && !AppDatabase.isZeroBalance(matBalance)) {
                            negativeBalMsg += "\n" + matName;
                            negativeBalMsg += "\n" + _act.getLang(R.string.current_balance) + ": " + BillingUtils.formatPriceDecimals(matBalance, false);
                        }
                    }

                    if (!isInput) {
                        // A minimum of 0 means no minimum is set. For example, a balance of 3 with
                        // a minimum of 5 adds an entry, and a balance of 5 does not.
                        if (AppOptions.isMatMinimumWarning && matBalance < min && min != 0) {
                            minMsg += "\n" + matName;
                            minMsg += "\n" + _act.getLang(R.string.current_balance) + ": " + BillingUtils.formatPriceDecimals(matBalance, false);
                            minMsg += "\n" + _act.getLang(R.string.minimum_limit) + ": " + BillingUtils.formatPriceDecimals(min, false);
                        }
                    }
                    if (!isInput) {
                        // Here the row quantity MatQty is tested against the limit, while the
                        // message shows the balance. A maximum of 0 or less disables the check.
                        if (AppOptions.isMatMaximumWarning && matQty > max && max > 0) {
                            maxMsg += "\n" + matName;
                            maxMsg += "\n" + _act.getLang(R.string.current_balance) + ": " + BillingUtils.formatPriceDecimals(matBalance, false);
                            maxMsg += "\n" + _act.getLang(R.string.maximum_limit) + ": " + BillingUtils.formatPriceDecimals(max, false);
                        }
                    }
                    if (isInput) {
                        // Applies only to input rows. The row quantity must lie strictly between 0
                        // and the order limit: with a limit of 10, a quantity of 4 warns, while 0
                        // or 10 does not.
                        if (AppOptions.isMatOrderWarning && matQty > 0 && matQty < order && order > 0) {
                            orderLimitMsg += "\n" + matName;
                            orderLimitMsg += "\n" + _act.getLang(R.string.current_balance) + ": " + BillingUtils.formatPriceDecimals(matBalance, false);
                            orderLimitMsg += "\n" + _act.getLang(R.string.maximum_limit) + ": " + BillingUtils.formatPriceDecimals(order, false);
                        }
                    }

                    if (!isInput) {
                        // Uses the same negative-balance test as the warning above, but it is
                        // gated by the sale permission instead of an option, and its result aborts
                        // the caller.
                        if (!allowSaleNoneMat && matBalance < 0 && !AppDatabase.isZeroBalance(matBalance)) {
                            negativeMsg += "\n" + matName;
                            negativeMsg += "\n" + _act.getLang(R.string.current_balance) + ": " + BillingUtils.formatPriceDecimals(matBalance, false);
                        }
                    }
                    // Price checks apply to input and output rows alike. A zero reference price
                    // disables each check.
                    if (alertPrice != 0) {
                        if (matPrice < alertPrice) {
                            alertMsg += "\n" + matName;
                            alertMsg += "\n" + _act.getLang(R.string.alert_price) + ": " + BillingUtils.formatAmount(alertPrice, false);
                            alertMsg += "\n" + _act.getLang(R.string.current_price) + ": " + BillingUtils.formatAmount(matPrice, false);
                        }
                    }
                    // Collected separately from the alert above, because a ban finding is thrown
                    // instead of shown.
                    if (banPrice != 0) {
                        if (matPrice < banPrice) {
                            banMsg += "\n" + matName;
                            banMsg += "\n" + _act.getLang(R.string.ban_price) + ": " + BillingUtils.formatAmount(banPrice, false);
                            banMsg += "\n" + _act.getLang(R.string.current_price) + ": " + BillingUtils.formatAmount(matPrice, false);
                        }
                    }
                    // This check fires when the price is above the reference, unlike the two
                    // checks before it, which fire when it is below.
                    if (purchasePrice != 0) {
                        if (matPrice > purchasePrice) {
                            purchaseMsg += "\n" + matName;
                            purchaseMsg += "\n" + _act.getLang(R.string.sale_price) + ": " + BillingUtils.formatAmount(purchasePrice, false);
                            purchaseMsg += "\n" + _act.getLang(R.string.current_price) + ": " + BillingUtils.formatAmount(matPrice, false);

                        }
                    }
                }
            }
            // The move sits outside the duplicate test, so skipped rows still advance the cursor
            // and the loop ends.
            c.moveToNext();
        }

        // The negative-stock exception is tested first, so when both problems occur the ban
        // message is never reported. Either exception stops the method before any dialog opens.
        // Because each entry starts with a line break, a blank line separates the translated
        // header from the first material.
        if (!negativeMsg.equals("")) {
            negativeMsg = AppDatabase.translate("The amount of material in the warehouses has become negative") + "\n" + negativeMsg;
            throw new Exception(negativeMsg);
        }
        if (!banMsg.equals("")) {
            banMsg = AppDatabase.translate("You do not have the power to sell at less than the cost price") + "\n" + banMsg;
            throw new Exception(banMsg);
        }
        // The dialogs are independent, so several can open one after another. The alert and
        // purchase findings share the same title resource.
        if (!alertMsg.equals("")) {
            _act.showMesDialog(R.string.mes_please_aware_that_price_less_allowable, alertMsg);
        }
        if (!purchaseMsg.equals("")) {
            _act.showMesDialog(R.string.mes_please_aware_that_price_less_allowable, purchaseMsg);
        }
        if (!negativeBalMsg.equals("")) {
            _act.showMesDialog(R.string.mes_amount_material_warehouses_negative, negativeBalMsg);
        }
        if (!minMsg.equals("")) {
            _act.showMesDialog(R.string.mes_amount_material_less_than_minimum, minMsg);
        }
        if (!maxMsg.equals("")) {
            _act.showMesDialog(R.string.mes_amount_material_less_than_maximum, maxMsg);
        }
        if (!orderLimitMsg.equals("")) {
            _act.showMesDialog(R.string.mes_amount_material_less_than_order, orderLimitMsg);
        }

    }

    /**
     * When subOrAdd is 0, returns the negated share of percent already contained in a gross
     * amount: amount 110 and percent 10 give -(110 - 110/1.1) = -10. Any other mode returns
     * percent of the amount: amount 200 and percent 5 give 10. A percent of 0 returns 0 in both
     * modes.
     */
    public static double calcPercentAmount(int subOrAdd, double amount, double percent) {
        if (percent == 0)
            return 0;

        double retValue;
        if (subOrAdd == 0)
            retValue = (amount - (amount / (1 + (percent / 100)))) * -1;
        else
            retValue = ((amount * (percent)) / 100);

        // Rounds by formatting the value to text and parsing it back, so the precision follows
        // BillingUtils.formatAmount; that text must be readable by ArbConvert.StrToDouble.
        retValue = ArbConvert.StrToDouble(BillingUtils.formatAmount(retValue, false));
        return retValue;
    }

    /**
     * Returns the price of one material for a price level and a unit slot, reading it from the
     * columns named by DbPaths.PRICE_LEVELS_EXTENDED. It returns 0 when the material row is
     * missing or the query fails.
     */
    public static double getUnitPrice(String materialGUID, int priceLevel, int unity) {
        // priceLevel must be a valid index into the array. This lookup sits before the try, so a
        // bad index reaches the caller instead of being logged.
        String price = DbPaths.PRICE_LEVELS_EXTENDED[priceLevel];
        double retVal = 0;
        String sql = "";
        // An entry of "0" stands for no price column: zero prices are selected, but the unit
        // factors are still read.
        if (price.equals("0")) {
            sql += " select" +
                    " Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, " +
                    " 0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
        } else {
            // The entry is used as a column name, and the digits 2 to 5 are appended for the other
            // unit slots. An entry X reads X, X2, X3, X4 and X5.
            sql += " select" +
                    " Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, " +
                    price + " as Price1, " +
                    price + "2 as Price2, " +
                    price + "3 as Price3, " +
                    price + "4 as Price4, " +
                    price + "5 as Price5 ";
        }

        sql += " from Materials " +
                " where GUID = '" + sqlText(materialGUID) + "' ";
        ArbDbCursor c = null;
        try {
            c = AppDatabase.getDb().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {

                double price1 = c.getDouble("Price1");
                double price2 = c.getDouble("Price2");
                double price3 = c.getDouble("Price3");
                double price4 = c.getDouble("Price4");
                double price5 = c.getDouble("Price5");

                double unit2Fact = c.getDouble("Unit2Fact");
                double unit3Fact = c.getDouble("Unit3Fact");
                double unit4Fact = c.getDouble("Unit4Fact");
                double unit5Fact = c.getDouble("Unit5Fact");

                ArbGlobal.addMes("priceField: " + price);

                // An entry of LAST, in any letter case, replaces the stored prices with the latest
                // purchase cost, with no date limit. The other slots are scaled by their unit
                // factors: a cost of 2 with Unit2Fact 12 gives price2 = 24.
                if (price.toUpperCase().equals("LAST")) {
                    price1 = getLastPurchaseCost(materialGUID, "", false, false);
                    price2 = (price1 * unit2Fact);
                    price3 = (price1 * unit3Fact);
                    price4 = (price1 * unit4Fact);
                    price5 = (price1 * unit5Fact);
                }

                // A unity of 1 to 4 picks slots 2 to 5; 0 or any other value falls back to the
                // base price1.
                if (unity == 1) {
                    retVal = price2;
                } else if (unity == 2) {
                    retVal = price3;
                } else if (unity == 3) {
                    retVal = price4;
                } else if (unity == 4) {
                    retVal = price5;
                } else {
                    retVal = price1;
                }
            }
        } catch (Exception ex) {
            // The error is logged and retVal keeps its value, which is 0 unless the failure came
            // after it was set.
            ArbGlobal.addError("DB287", ex);
        } finally {
            // A failure while closing is swallowed, so it cannot replace the value about to be
            // returned.
            try {
                if (c != null)
                    c.close();
            } catch (Exception ex) {
            }
        }
        return retVal;
    }

    /**
     * Maps a unit or option index to a price-level code. Values not listed keep the default 9:
     * unity 3 gives 11 and unity 20 gives 9. Indexes 0 and 4 both give 8, and 5 and 6 both give
     * 13.
     */
    public static int unitToCode(int unity) {
        int priceLevel = 9;
        switch (unity) {
            case 0:
                priceLevel = 8;
                break;
            case 1:
                priceLevel = 9;
                break;
            case 2:
                priceLevel = 10;
                break;
            case 3:
                priceLevel = 11;
                break;
            case 4:
                priceLevel = 8;
                break;
            case 5:
                priceLevel = 13;
                break;
            case 6:
                priceLevel = 13;
                break;
            case 7:
                priceLevel = 1;
                break;
            case 8:
                priceLevel = 2;
                break;
            case 9:
                priceLevel = 3;
                break;
            case 10:
                priceLevel = 4;
                break;
            case 11:
                priceLevel = 5;
                break;
            case 12:
                priceLevel = 6;
                break;
            case 13:
                priceLevel = 7;
                break;
        }
        return priceLevel;
    }

    //Update
    public static void applyBillItemQty(String tableBillItems,
                                        String billGUID,
                                        String storeGUID,
                                        boolean isInvert,
                                        boolean isPOSInvoice) throws Exception {
        // Both guards return silently, so callers cannot tell an applied bill from a skipped one.
        if (!AppOptions.isWritableDb()) return;
        if (AppDatabase.getSqlDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2) return;

        String s = "";

        // POS invoice lines are read without a StoreGUID, and the storeGUID argument is used for
        // each line. Other bills use each line's own StoreGUID.
        if (!isPOSInvoice) {
            s += " select MaterialGUID, Qty, BonusQty  ,StoreGUID ";
        } else {
            s += " select MaterialGUID, Qty, BonusQty ";
        }

        // Reads every item of one bill from the named items table, matched on ParentGUID.
        s += " from " + tableBillItems + " where ParentGUID = '" + sqlText(billGUID) + "' ";

        ArbDbCursor c = null;
        try {
            c = AppDatabase.getSqlDb().rawQuery(s);
            String matGUID;
            double qty = 0;
            double bonusQty = 0;
            String sgGUID = "";
            c.moveToFirst();
            while (!c.isAfterLast()) {
                matGUID = c.getGuid("MaterialGUID");
                qty = c.getDouble("Qty");
                bonusQty = c.getDouble("BonusQty");
                // Negation lets the same routine subtract what a plain call added: a quantity of 5
                // becomes -5.
                if (isInvert) { qty = qty * -1; bonusQty = bonusQty * -1; }

                if (isPOSInvoice) {
                    // The POS path adds the bonus quantity into the stock change. The other path
                    // adds only Qty.
                    updateStorePosQty(matGUID, storeGUID, qty, bonusQty);
                } else {
                    sgGUID = c.getGuid("StoreGUID");
                    updateStoreQty(matGUID, sgGUID, qty);
                }

                c.moveToNext();
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Finds the BarcodeMat row for a scanned barcode and returns the Materials barcode of the unit
     * selected by DefUnit, along with size and color. If nothing matches, or the query fails, the
     * holder comes back unfilled.
     */
    public static ValueHolder lookupBarcode(String barcode) {
        ValueHolder retObject = new ValueHolder(0);
        try {
            ArbDbCursor c = null;
            // quotes are doubled so the barcode cannot break out of the SQL literal
            String safeBarcode = barcode == null ? null : barcode.replace("'", "''");
            // DefUnit 0 to 4 selects Barcode to Barcode5. A NULL DefUnit becomes -1 through
            // Coalesce and, like any other value, yields an empty string.
            String sql = "" +
            "select " +
            "  case Coalesce(BarcodeMat.DefUnit, -1) " +
            "   when 0 then Materials.Barcode " +
            "   when 1 then Materials.Barcode2 " +
            "   when 2 then Materials.Barcode3 " +
            "   when 3 then Materials.Barcode4 " +
            "   when 4 then Materials.Barcode5 " +
            "   else '' " +
            "  end as Barcode " +
            ", BarcodeMat.Size, BarcodeMat.Color " +
            " from BarcodeMat " +
            "  inner join Materials on Materials.GUID = BarcodeMat.MaterialGUID " +
            " where BarcodeMat.Barcode = '" + safeBarcode + "'";
            try {
                c = AppDatabase.getDb().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    retObject.str = c.getStr("Barcode");
                    // Size and color are read only if the cursor reports those columns, so the
                    // holder fields otherwise keep their initial values.
                    if (c.isFieldFound("Size")) {
                        retObject.int64 = c.getStr("Size");
                    }
                    if (c.isFieldFound("Color")) {
                        retObject.num = c.getStr("Color");
                    }
                    // The barcode screens read the same values as code, size and color.
                    retObject.code = retObject.str;
                    retObject.size = retObject.int64;
                    retObject.color = retObject.num;
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB287", ex);
            } finally {
                // A failure in close is caught by the outer handler, which returns a fresh empty
                // holder and drops any values already found.
                if (c != null) c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB278", ex);
            return new ValueHolder(0);
        }
        return retObject;
    }

    /**
     * The sign of factor picks the mode of calcPercentAmount. A positive factor adds a plain
     * percentage: amount 110 with factor 10 gives 11. A negative factor takes the magnitude and
     * extracts it as an included share: amount 110 with factor -10 gives -10.
     */
    public static double calcSignedPercent(double amount, double factor) {
        int subType = 1;
        if (factor < 0) {
            factor = factor * -1;
            subType = 0;
        }
        return calcPercentAmount(subType, amount, factor);
    }

    //costType 0=Max
    //1 =Average
    //2=Last
    //3=LastWithTotals
    //4=Max
    //5=Average
    public static double getCostByMethod(String materialGUID,
                                         int costType,
                                         boolean addVAT,
                                         boolean notVAT,
                                         String dateFrom,
                                         String dateTo) {
        // Returns 0 if the chosen method throws; the error is logged under DB288.
        double retValue = 0;
        try {
            if (costType == 0) {
                retValue = getMaxPurchaseCost(materialGUID, dateFrom, dateTo, addVAT, notVAT);
            } else if (costType == 1) {
                //Weighted Average
                retValue = getWeightedAverageCost(materialGUID, dateFrom, dateTo, addVAT, notVAT);
            } else if (costType == 2) {
                // The last-cost methods take only the end date; dateFrom is not used for them.
                retValue = getLastPurchaseCost(materialGUID, dateTo, addVAT, notVAT);
            } else if (costType == 3) {
                retValue = getLastCostWithTotals(materialGUID, dateTo, addVAT, notVAT);
            } else if (costType == 4) {
                retValue = getMaxPurchaseCost(materialGUID, dateFrom, dateTo, addVAT, notVAT);
            } else if (costType == 5) {
                retValue = getAverageCost(materialGUID, dateFrom, dateTo, addVAT, notVAT);
            } else if (costType == 6) {
                // Code 6 also uses the running average, like code 5.
                retValue = getAverageCost(materialGUID, dateFrom, dateTo, addVAT, notVAT);
            } else if (costType == 7) {
                // Codes 7 to 13 ignore the dates and VAT flags, and return the base-unit price of
                // price levels 1 to 7 through getUnitPrice.
                retValue = getUnitPrice(materialGUID, 1, 0);
            } else if (costType == 8) {
                retValue = getUnitPrice(materialGUID, 2, 0);
            } else if (costType == 9) {
                retValue = getUnitPrice(materialGUID, 3, 0);
            } else if (costType == 10) {
                retValue = getUnitPrice(materialGUID, 4, 0);
            } else if (costType == 11) {
                retValue = getUnitPrice(materialGUID, 5, 0);
            } else if (costType == 12) {
                retValue = getUnitPrice(materialGUID, 6, 0);
            } else if (costType == 13) {
                retValue = getUnitPrice(materialGUID, 7, 0);
            } else {
                // Any unlisted code, negative ones included, falls back to the last purchase cost.
                retValue = getLastPurchaseCost(materialGUID, dateTo, addVAT, notVAT);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB288", ex);
        }
        return retValue;
    }

    /**
     * Replays the material's posted, non-recycled bill lines in date order and keeps a running
     * stock count Ls and a moving average cost AvC. If the average ends at 0, it falls back to the
     * last purchase cost. Both dates are compared as text against Bills.Date.
     */
    public static double getAverageCost(String GUID, String startDate, String fnDate, boolean taxes, boolean BonusTotal) {
        String sql = "";
        double tms;
        int bs;
        double qty;
        double VAT;

        double Ls = 0;

        double lsR;
        boolean InVoi;
        double AvC = 0;

        double Exd;
        double Dis;

        boolean affectCostPrice;

        double totalBill;
        double totalExtra;
        double totalDisc;

        // Price is converted to a base-unit price by dividing by the line unit's factor, and a
        // zero factor is treated as 1.
        sql += " select";
        sql += "  (BillItems.Price)";
        sql += "           /";
        sql += "   case BillItems.Unity";
        sql += "      when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end";
        sql += "      when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end";
        sql += "      when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end";
        sql += "      when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end";
        sql += "  else 1";
        sql += "  end as Price";

        // For a nonzero factor, the division and multiplication cancel, so Qty equals
        // BillItems.Qty. A factor of 0 is divided as 1 but multiplied as 0, so that line's Qty
        // comes out 0 and the qty test below skips it.
        sql += "  ,  case BillItems.Unity";
        sql += "      when 1 then (BillItems.Qty) / case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end";
        sql += "      when 2 then (BillItems.Qty) / case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end";
        sql += "      when 3 then (BillItems.Qty) / case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end";
        sql += "      when 4 then (BillItems.Qty) / case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end";
        sql += "  else (BillItems.Qty)";
        sql += "  end";
        sql += "  *";
        sql += "  case BillItems.Unity";
        sql += "      when 1 then Materials.Unit2Fact";
        sql += "      when 2 then Materials.Unit3Fact";
        sql += "      when 3 then Materials.Unit4Fact";
        sql += "      when 4 then Materials.Unit5Fact";
        sql += "  else 1";
        sql += "  end as Qty";


        sql += "      , BillItems.Extra";
        sql += "      , BillItems.Disc";
        sql += "      , BillItems.VAT";

        sql += "      , (Bills.Total) as TotalBill";
        sql += "      , (Bills.Disc) as TotalDisc";
        sql += "      , (Bills.Extra) as TotalExtra";

        sql += "      , IsInput";
        sql += "      , BillType";
        sql += "      , IsAffectCostPrice";

        sql += "      from Bills";
        sql += "      inner join BillItems on BillItems.ParentGUID = Bills.GUID";
        sql += "      inner join Materials on BillItems.MaterialGUID = Materials.GUID";
        sql += "      INNER JOIN BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID";
        // Unlike the other cost methods, both bounds are always applied, and both are inclusive.
        sql += "      where (Bills.Date >= '" + sqlText(startDate) + "' and Bills.Date <= '" + sqlText(fnDate) + "')";
        sql += "      and (MaterialGUID = '" + sqlText(GUID) + "')";

        {
            sql += "      and (Bills.IsPosted = 1)";
            sql += "      and (Bills.IsRecycleBin = 0)";
        }

        // Chronological order is required, because each step depends on the Ls and AvC left by the
        // earlier lines.
        sql += "      order by Bills.Date, Bills.Number ";

        ArbDbCursor Cur = null;
        try {
            Cur = AppDatabase.getSqlDb().rawQuery(sql);
            Cur.moveToFirst();
            while (!Cur.isAfterLast()) {
                bs = Cur.getInt("BillType");
                tms = Cur.getDouble("Price");
                qty = Cur.getDouble("Qty");
                Exd = Cur.getDouble("Extra");
                Dis = Cur.getDouble("Disc");
                VAT = Cur.getDouble("VAT");
                InVoi = Cur.getBool("IsInput");

                totalBill = Cur.getDouble("TotalBill");
                totalExtra = Cur.getDouble("TotalExtra");
                totalDisc = Cur.getDouble("TotalDisc");
                affectCostPrice = Cur.getBool("IsAffectCostPrice");

                // Only bill types 0, 4 and 2 can change the average. Rows of every other type
                // still change the stock count below.
                if ((bs == 0 || bs == 4 || bs == 2) && qty != 0) {
                    // bill-level extra and discount are spread using the raw unit price
                    double unitCost = tms;
                    // Builds a landed unit cost from the base price. It adds the line extra per
                    // unit, subtracts the line discount per unit, and adds VAT per unit only when
                    // taxes is set, VAT and the cost are positive, and BonusTotal is false. It
                    // then adds the line's value-weighted share of the bill extra and subtracts
                    // its share of the bill discount. For example, price 10, qty 5, line extra 5,
                    // bill extra 20 on a total of 200 give 10 + 1 + 1 = 12.
                    unitCost += ((Exd != 0) ? (Exd / qty) : (0));
                    unitCost -= ((Dis != 0) ? (Dis / qty) : (0));
                    unitCost += ((!BonusTotal && (VAT > 0 && unitCost > 0 && taxes)) ? (VAT / qty) : (0));
                    unitCost += ((totalExtra != 0 && totalBill != 0) ? ((tms * qty) * totalExtra / totalBill / qty) : (0));
                    unitCost -= ((totalDisc != 0 && totalBill != 0) ? ((tms * qty) * totalDisc / totalBill / qty) : (0));

                    if (affectCostPrice) {
                        if (bs == 0 || bs == 4) {
                            if (qty != 0) {
                                if (Ls > 0) {
                                    // New stock is blended with the stock on hand. With 10 units
                                    // at 8, buying 5 at 12 gives (60 + 80) / 15 = 9.33.
                                    AvC = ((unitCost * qty) + (AvC * Ls)) / (qty + Ls);
                                } else {
                                    // When the running stock is zero or negative, the average
                                    // restarts at the latest unit cost.
                                    AvC = unitCost;
                                }
                            }
                        } else if (bs == 2) {
                            if (Ls > 0) {
                                // Type 2 removes its quantity from the pool at its own unit cost.
                                // With 10 units at 9, removing 4 at 6 gives (90 - 24) / 6 = 11. A
                                // remainder of exactly 0 leaves AvC unchanged.
                                lsR = Ls - qty;
                                if (lsR != 0) {
                                    AvC = ((AvC * Ls) - (unitCost * qty)) / lsR;
                                }
                            }
                        }
                    }
                }

                //Remaining
                if (InVoi) {
                    // The stock count moves for every row, whatever its type or cost flag: input
                    // rows add their quantity and other rows subtract it.
                    Ls = Ls + qty;
                } else {
                    Ls = Ls + (qty * -1);
                }
                Cur.moveToNext();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB287", ex);
            // A query failure returns 0 directly, without the last-cost fallback below.
            return 0;
        } finally {
            try {
                if (Cur != null)
                    Cur.close();
            } catch (Exception ex) {
            }
        }
        if (AvC == 0) {
            // Reached when no line qualified or the average came out exactly 0.
            return getLastPurchaseCost(GUID, fnDate, taxes, BonusTotal);
        } else {
            return AvC;
        }
    }

    /**
     * Takes the newest posted, non-recycled input line with a nonzero quantity from a
     * cost-affecting pattern, up to fnDate. Its cost per base unit includes the line extra minus
     * discount per unit, and per-unit VAT is applied according to the flags. With no such line it
     * reads Materials.Last, and on any error it returns 0.
     */
    public static double getLastPurchaseCost(String GUID, String fnDate, boolean taxes, boolean BonusTotal) {
        String sql = "";
        try {
            // MSSQL limits the result with TOP 1 here, and other engines add LIMIT 1 after the
            // ORDER BY.
            if (AppDatabase.getSqlDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql += " select  top 1 ";
            } else {
                sql += " select ";
            }

            // VAT is divided by the line quantity, so it is a per-unit amount comparable with
            // Amount.
            sql += " (BillItems.VAT / BillItems.Qty) as VAT,";
            sql += " BillItems.Price / ";
            sql += " Case BillItems.Unity ";
            sql += "   When 1 then Materials.Unit2Fact ";
            sql += "   When 2 then Materials.Unit3Fact ";
            sql += "   When 3 then Materials.Unit4Fact ";
            sql += "   When 4 then Materials.Unit5Fact ";
            sql += "   else 1 ";
            sql += " end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty) ";
            sql += " as Amount ";

            sql += " from BillItems ";
            sql += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            sql += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            sql += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";

            sql += " where (BillItems.MaterialGUID = '" + sqlText(GUID) + "') ";

            sql += " and (BillItems.Qty <> 0) ";

            sql += " and (IsInput = 1)";
            sql += " and (BillsPatterns.IsAffectCostPrice = 1) ";

            {
                sql += " and (Bills.IsPosted = 1) ";
                sql += " and (Bills.IsRecycleBin = 0) ";
            }
            // An empty fnDate adds no upper bound. A null fnDate throws at equals and ends in the
            // catch below as 0.
            if (!fnDate.equals("")) {
                sql += " and (Bills.Date <= '" + sqlText(fnDate) + "') ";
            }
            sql += " order by Bills.Date DESC, Bills.Number DESC ";
            if (AppDatabase.getSqlDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT 1 ";
            }

            ArbDbCursor c = null;
            try {
                c = AppDatabase.getSqlDb().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    double retAmount = c.getDouble("Amount");
                    // BonusTotal set skips VAT entirely. Otherwise, positive VAT is added only
                    // when taxes is set, and negative VAT lowers the cost only when taxes is not
                    // set; both cases need a positive amount. For example, an amount of 10 with
                    // per-unit VAT of 1.5 and taxes set gives 11.5.
                    if (!BonusTotal) {
                        double VAT = c.getDouble("VAT");
                        if (retAmount > 0 && VAT > 0 && taxes) {
                            retAmount = retAmount + VAT;
                        }
                        if (retAmount > 0 && VAT < 0 && !taxes) {
                            retAmount = retAmount + VAT;
                        }
                    }
                    return retAmount;
                } else {
                    // With no qualifying purchase, the stored Materials.Last value is used, with 0
                    // as its default.
                    return AppDatabase.getDb().getValueDouble("Materials", "Last", "GUID = '" + sqlText(GUID) + "'", 0);
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB284", ex);
            return 0;
        }
    }

    /**
     * Picks the same newest purchase line as getLastPurchaseCost, then scales its cost by that
     * bill's ratio of TotalFinal to Total. With no line or an error it returns 0, because there is
     * no Materials.Last fallback here.
     */
    public static double getLastCostWithTotals(String GUID, String fnDate, boolean taxes, boolean BonusTotal) {
        String sql = "";
        try {
            if (AppDatabase.getSqlDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql += " select  top 1 ";
            } else {
                sql += " select ";
            }

            sql += " (BillItems.VAT / BillItems.Qty) as VAT, ";
            sql += " BillItems.Price / ";
            sql += " Case BillItems.Unity ";
            sql += "   When 1 then Materials.Unit2Fact ";
            sql += "   When 2 then Materials.Unit3Fact ";
            sql += "   When 3 then Materials.Unit4Fact ";
            sql += "   When 4 then Materials.Unit5Fact ";
            sql += "   else 1 ";
            sql += " end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty) ";
            sql += " as Amount, Bills.Total as BillTotal, Bills.TotalFinal as BillTotalFinal ";

            sql += " from BillItems ";
            sql += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            sql += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            sql += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";

            sql += " where BillItems.MaterialGUID = '" + sqlText(GUID) + "' ";

            sql += " and (BillItems.Qty <> 0) ";

            sql += " and (IsInput = 1)";
            sql += " and (BillsPatterns.IsAffectCostPrice = 1) ";


            {
                sql += " and (Bills.IsPosted = 1) ";
                sql += " and (Bills.IsRecycleBin = 0) ";
            }
            if (!fnDate.equals("")) {
                sql += " and (Bills.Date <= '" + sqlText(fnDate) + "') ";
            }

            sql += " order by Bills.Date DESC, Bills.Number DESC ";

            if (AppDatabase.getSqlDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT 1 ";
            }

            ArbDbCursor c = null;
            try {
                c = AppDatabase.getSqlDb().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    double retAmount = c.getDouble("Amount");
                    double BillTotal = c.getDouble("BillTotal");
                    double BillTotalFinal = c.getDouble("BillTotalFinal");
                    if (!BonusTotal) {
                        double VAT = c.getDouble("VAT");
                        if (retAmount > 0 && VAT > 0 && taxes) {
                            retAmount = retAmount + VAT;
                        }
                        if (retAmount > 0 && VAT < 0 && !taxes) {
                            retAmount = retAmount + VAT;
                        }
                    }

                    if (BillTotal != 0) {
                        // Scales by the bill's final-to-gross ratio: a cost of 10 on a bill with
                        // Total 200 and TotalFinal 180 gives 90 * 10 / 100 = 9. A Total of 0
                        // leaves the cost unscaled.
                        retAmount = ((BillTotalFinal * 100) / BillTotal) * retAmount / 100;
                    }
                    return retAmount;
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB280", ex);
        }
        return 0;
    }

    /**
     * Returns the highest base-unit purchase price among qualifying lines in the optional date
     * range, with that line's per-unit VAT applied by the same flag rules. Unlike the last-cost
     * methods, line extra and discount are left out of Amount. It returns 0 when nothing matches
     * or on error.
     */
    public static double getMaxPurchaseCost(String GUID, String startDate, String fnDate, boolean taxes, boolean BonusTotal) {
        String sql = "";
        try {
            if (AppDatabase.getSqlDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql += " select  top 1 ";
            } else {
                sql += " select ";
            }
            sql += " (BillItems.VAT / BillItems.Qty) as VAT,";
            sql += " (";
            sql += "  BillItems.Price / ";
            sql += " Case BillItems.Unity ";
            sql += "   When 1 then Materials.Unit2Fact ";
            sql += "   When 2 then Materials.Unit3Fact ";
            sql += "   When 3 then Materials.Unit4Fact ";
            sql += "   When 4 then Materials.Unit5Fact ";
            sql += "   else 1 ";
            sql += " end ";
            sql += " ) as Amount ";

            sql += " from BillItems ";
            sql += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            sql += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            sql += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";

            sql += " where BillItems.MaterialGUID = '" + sqlText(GUID) + "' ";

            sql += " and (BillItems.Qty <> 0) ";

            sql += " and (IsInput = 1)";
            sql += " and (BillsPatterns.IsAffectCostPrice = 1) ";

            {
                sql += " and (Bills.IsPosted = 1) ";
                sql += " and (Bills.IsRecycleBin = 0) ";
            }

            // Each date bound is added only when its string is not empty, so either end can be
            // left open.
            if (!startDate.equals("")) {
                sql += " and (Bills.Date >= '" + sqlText(startDate) + "') ";
            }

            if (!fnDate.equals("")) {
                sql += " and (Bills.Date <= '" + sqlText(fnDate) + "') ";
            }

            // The sort repeats the Amount expression, so the first row is the most expensive line
            // per base unit.
            sql += " order by ";
            sql += " (";
            sql += "  BillItems.Price / ";
            sql += " Case BillItems.Unity ";
            sql += "   When 1 then Materials.Unit2Fact ";
            sql += "   When 2 then Materials.Unit3Fact ";
            sql += "   When 3 then Materials.Unit4Fact ";
            sql += "   When 4 then Materials.Unit5Fact ";
            sql += "   else 1 ";
            sql += " end ";
            sql += " ) DESC ";
            if (AppDatabase.getSqlDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT 1 ";
            }

            ArbDbCursor RSR = null;
            try {
                RSR = AppDatabase.getSqlDb().rawQuery(sql);
                RSR.moveToFirst();
                if (!RSR.isAfterLast()) {
                    double retAmount = RSR.getDouble("Amount");
                    if (BonusTotal == false) {
                        double VAT = RSR.getDouble("VAT");
                        if (retAmount > 0 && VAT > 0 && taxes) {
                            retAmount = retAmount + VAT;
                        }
                        if (retAmount > 0 && VAT < 0 && !taxes) {
                            retAmount = retAmount + VAT;
                        }
                    }
                    return retAmount;
                }
            } finally {
                if (RSR != null)
                    RSR.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB285", ex);
        }
        return 0;
    }

    /**
     * Computes one aggregate cost: the total line value net of extra and discount, divided by unit
     * factors, over the total quantity including bonus units. Bonus units therefore dilute the
     * cost: lines of 10 at 5 with 2 bonus, and 10 at 7, give 120 / 22 = 5.45. Total VAT is added
     * before dividing, which makes it per unit.
     */
    public static double getWeightedAverageCost(String GUID, String startDate, String fnDate, boolean taxes, boolean BonusTotal) {
        String sql = "";
        try {
            sql += " select ";
            sql += " sum(BillItems.VAT) as VAT, ";
            // BonusQty is counted in the divisor but adds nothing to Amount.
            sql += " sum(BillItems.Qty + BillItems.BonusQty) as Qty, ";
            sql += " sum( ";
            sql += " (BillItems.Price * BillItems.Qty + BillItems.Extra - BillItems.Disc) ";
            sql += " /";
            sql += "Case BillItems.Unity ";
            sql += "   When 1 then Materials.Unit2Fact ";
            sql += "   When 2 then Materials.Unit3Fact ";
            sql += "   When 3 then Materials.Unit4Fact ";
            sql += "   When 4 then Materials.Unit5Fact ";
            sql += "   else 1 ";
            sql += " end ";
            sql += " ) as Amount ";

            sql += " from BillItems ";
            sql += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            sql += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            sql += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";

            sql += " where BillItems.MaterialGUID = '" + sqlText(GUID) + "' ";

            sql += " and (BillItems.Qty <> 0) ";

            sql += " and (IsInput = 1)";
            sql += " and (BillsPatterns.IsAffectCostPrice = 1) ";


            {
                sql += " and (Bills.IsPosted = 1) ";
                sql += " and (Bills.IsRecycleBin = 0) ";
            }

            if (!startDate.equals("")) {
                sql += " and (Bills.Date >= '" + sqlText(startDate) + "') ";
            }

            if (!fnDate.equals("")) {
                sql += " and (Bills.Date <= '" + sqlText(fnDate) + "') ";
            }


            ArbDbCursor c = null;
            try {
                c = AppDatabase.getSqlDb().rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    double retAmount = c.getDouble("Amount");
                    if (BonusTotal == false) {
                        double VAT = c.getDouble("VAT");
                        if (retAmount > 0 && VAT > 0 && taxes) {
                            retAmount = retAmount + VAT;
                        }
                        if (retAmount > 0 && VAT < 0 && !taxes) {
                            retAmount = retAmount + VAT;
                        }
                    }

                    double Qty = c.getDouble("Qty");
                    // A summed quantity of 0 falls back to the last purchase cost up to fnDate.
                    if (Qty != 0) {
                        return retAmount / Qty;
                    } else
                        return getLastPurchaseCost(GUID, fnDate, taxes, BonusTotal);
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB286", ex);
        }
        // Reached only after an exception, because an aggregate query without grouping returns one
        // row.
        return 0;
    }

    /**
     * Returns the stored line price of the customer's most recent sale of the material in the
     * given unit, taken from posted, non-recycled output bills whose pattern affects customer
     * prices. It returns 0 when nothing matches or on error. The price is not converted to base
     * units.
     */
    public static double getCustomerLastPrice(final int unity, final String matGUID, final String custGUID) {
        try {
            String sql = "";
            sql += (AppDatabase.getSqlDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) ? " select  top 1 " : " select ";
            sql += "  BillItems.Price as Price from BillItems ";
            sql += " inner join Bills on Bills.GUID = BillItems.ParentGUID ";
            sql += " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID ";
            sql += " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";

            sql += " where BillItems.MaterialGUID = '" + sqlText(matGUID) + "' ";
            sql += " and (IsInput = 0)";
            sql += " and (BillsPatterns.IsAffectCustPrice = 1) ";

            sql += " and (Bills.IsPosted = 1) ";
            sql += " and (Bills.IsRecycleBin = 0) ";
            sql += " and (BillItems.Unity = " + Integer.toString(unity) + ") ";
            // When custGUID equals this fixed GUID literal, the customer filter is left out, and
            // the newest matching sale to any customer is used.
            if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and (Bills.CustGUID = '" + sqlText(custGUID) + "') ";
            // Sales are ranked by bill number only, not by date.
            sql += " order by Bills.Number DESC ";
            if (AppDatabase.getSqlDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT 1 ";
            }
            return AppDatabase.getSqlDb().getDoubleSQL(sql, "Price", 0);
        } catch (Exception ex) {
            ArbGlobal.addError("DB279", ex);
            return 0;
        }
    }

    /**
     * Returns salePrice unchanged when cost is 0, or when minPrice equals cost. When salePrice
     * equals minPrice it returns the margin salePrice - cost instead of a price. Otherwise it
     * divides salePrice by (1 + percent/100), rounded as in calcPercentAmount.
     */
    public static double calcPriceWithMargin(double cost, double actFactW, double salePrice, double minPrice) {
        if (cost == 0) {
            return salePrice;
        }
        if (salePrice == minPrice) {
            return salePrice - cost;
        }
        double actFact = 0;
        actFact = minPrice - cost;
        if (actFact == 0) {
            return salePrice;
        }
        if (actFactW == 0) {
            // With no explicit factor, the percent is cost * 100 / (minPrice - cost): cost 80 with
            // minPrice 100 gives 400, so a salePrice of 120 returns 120 / 5 = 24.
            actFact = ((cost * 100) / actFact);
        } else {
            // An explicit factor is used as a magnitude: a factor of -20 or 20 with salePrice 120
            // returns 100.
            if (actFactW < 0) {
                actFactW = actFactW * -1;
            }
            actFact = actFactW;
        }
        return calcPercentAmount(0, salePrice, actFact) + salePrice;
    }

    /**
     * Reads a branch-specific price for the session's branch, the given price index and the unity
     * column. A unity outside 1 to 4 reads PriceUnit1. defaultValue is returned when no row exists
     * or the query fails.
     */
    public static double getBranchPrice(String GUID, int priceIndex, int unity, double defaultValue) {
        try {
            String sql = "";
            sql += (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) ? " select  top 1 " : " select ";
            sql += " case " + Integer.toString(unity)
                    + "   When 1 then PriceUnit2 "
                    + "   When 2 then PriceUnit3 "
                    + "   When 3 then PriceUnit4 "
                    + "   When 4 then PriceUnit5 "
                    + "   else PriceUnit1 "
                    + " end as Price ";
            sql += " from PriceBranch ";
            // Integers are concatenated directly and only string values go through sqlText.
            sql += " where PriceBranch.PriceID = " + Integer.toString(priceIndex);
            sql += " and PriceBranch.BranchGUID = '" + sqlText(BillingUtils.userSession.branchGuid) + "'";
            sql += " and PriceBranch.MaterialGUID = '" + sqlText(GUID) + "'";
            if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT 1 ";
            }
            return AppDatabase.getDb().getDoubleSQL(sql, "Price", defaultValue);
        } catch (Exception ex) {
            ArbGlobal.addError("DB278", ex);
            return defaultValue;
        }
    }

    /**
     * Returns the permission that lets sales go on with negative stock. When it is absent,
     * checkMaterialAlerts throws on such rows.
     */
    public static boolean allowSaleNoneMaterial() {
        return BillingUtils.canView("allow_sale_none_material");
    }

    /**
     * Doubles each single quote so the value stays inside a quoted SQL literal: a'b becomes a''b.
     * A null value is returned as null, and Java concatenation then turns it into the text null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Adds qty to the material's overall Qty and then to its per-store row in StoresInventory. A
     * negative qty subtracts. Like applyBillItemQty, it does nothing unless the database is
     * writable and SQLite2.
     */
    public static void updateStoreQty(String matGUID, String storeGUID, double qty) throws Exception {
        if (!AppOptions.isWritableDb()) return;
        if (AppDatabase.getSqlDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2) return;

        String sql = "";
        // The quantity is written as Double.toString text, so a negative change reads as Qty +
        // -3.0.
        sql += "" +
                " update Materials set" +
                "  Qty = Qty + " + Double.toString(qty) +
                ", ModifiedDate = '" + AppDatabase.getDateTimeNow() + "' " +
                " where GUID = '" + sqlText(matGUID) + "'";
        AppDatabase.getSqlDb().execSQL(sql);

        // With this fixed GUID literal as the store, only the material total is changed.
        if (storeGUID.equals("00000000-0000-0000-0000-000000000000")) return;

        String whereS = "" +
                "MaterialGUID = '" + sqlText(matGUID) + "' " +
                "and StoreGUID = '" + sqlText(storeGUID) + "'";
        ArbDbStatement stmt;
        // Updates an existing store row, or inserts a new one with qty as its opening quantity and
        // a fresh GUID. The existence test and the write are separate statements.
        if (AppDatabase.getSqlDb().getCount("StoresInventory", whereS) > 0) {
            stmt = AppDatabase.getSqlDb().compileStatement("" +
                    " update StoresInventory set " +
                    " Qty = Qty + ? " +
                    ", ModifiedDate = ? " +
                    " where MaterialGUID = ? " +
                    "and StoreGUID = ? " +
                    " ");
            stmt.bindDouble(1, qty);
            stmt.bindDateTime(2, AppDatabase.getDateTimeNow());
            stmt.bindGuid(3, matGUID);
            stmt.bindGuid(4, storeGUID);
            stmt.executeUpdate();
        } else {
            stmt = AppDatabase.getSqlDb().compileStatement("" +
                    " insert into StoresInventory " +
                    " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
                    " values " +
                    " (?, ?, ?, ?, ?)" +
                    " ");
            stmt.bindGuid(1, ArbSQLGlobal.newGuid());
            stmt.bindGuid(2, matGUID);
            stmt.bindGuid(3, storeGUID);
            stmt.bindDouble(4, qty);
            stmt.bindDateTime(5, AppDatabase.getDateTimeNow());
            stmt.executeInsert();
        }
    }

    /**
     * Works like updateStoreQty but for POS stock: Materials.QtyPos and the StoresPos table.
     */
    public static void updateStorePosQty(String matGUID, String storeGUID, double qty, double bonusQty) throws Exception {
        if (!AppOptions.isWritableDb()) return;
        if (AppDatabase.getSqlDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2) return;

        // Bonus units are folded in before any write, so both the total and the store row change
        // by qty + bonusQty.
        qty = qty + bonusQty;

        String sql = "";
        sql += "" +
                " update Materials set" +
                "  QtyPos = QtyPos + " + Double.toString(qty) +
                ", ModifiedDate = '" + AppDatabase.getDateTimeNow() + "' " +
                " where GUID = '" + sqlText(matGUID) + "'";
        AppDatabase.getSqlDb().execSQL(sql);

        // The same fixed GUID literal skips the per-store POS row.
        if (storeGUID.equals("00000000-0000-0000-0000-000000000000")) return;

        String whereS = "" +
                "MaterialGUID = '" + sqlText(matGUID) + "' " +
                "and StoreGUID = '" + sqlText(storeGUID) + "'";
        ArbDbStatement stmt;
        // Updates an existing StoresPos row, or inserts a new one with a fresh GUID and the
        // combined quantity.
        if (AppDatabase.getSqlDb().getCount("StoresPos", whereS) > 0) {
            stmt = AppDatabase.getSqlDb().compileStatement("" +
                    " update StoresPos set " +
                    " Qty = Qty + ? " +
                    ", ModifiedDate = ?" +
                    " where MaterialGUID = ? " +
                    "and StoreGUID = ? " +
                    " ");
            stmt.bindDouble(1, qty);
            stmt.bindDateTime(2, AppDatabase.getDateTimeNow());
            stmt.bindGuid(3, matGUID);
            stmt.bindGuid(4, storeGUID);
            stmt.executeUpdate();
        } else {
            stmt = AppDatabase.getSqlDb().compileStatement("" +
                    " insert into StoresPos " +
                    " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
                    " values " +
                    " (?, ?, ?, ?, ?)" +
                    " ");
            stmt.bindGuid(1, ArbSQLGlobal.newGuid());
            stmt.bindGuid(2, matGUID);
            stmt.bindGuid(3, storeGUID);
            stmt.bindDouble(4, qty);
            stmt.bindDateTime(5, AppDatabase.getDateTimeNow());
            stmt.executeInsert();
        }
    }

}
