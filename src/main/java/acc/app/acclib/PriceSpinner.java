/*
 * Offers price levels in a spinner and checks whether the user may view the selected level.
 * fillPriceItems picks one of two label sets and database paths, depending on whether quantities
 * are involved. checkPermission then maps the selected index to a permission key.
 */
package acc.app.acclib;

import app.main.BillingUtils;
import app.main.OptionLabels;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DatabaseSpinner;
import acc.db.arbdatabase.DbPaths;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PriceSpinner extends DatabaseSpinner {

    public PriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void fillPriceItems(ArbBaseActivity activity, boolean isQuantity) {
        try {
            // Quantity mode pairs priceLevelsWithCost with PRICE_LEVELS. Otherwise priceLevels is
            // paired with PRICE_LEVELS_EXTENDED.
            if (isQuantity) {
                setItemsWithNumbers(activity, DbPaths.PRICE_LEVELS, OptionLabels.priceLevelsWithCost);
            } else {
            	setItemsWithNumbers(activity, DbPaths.PRICE_LEVELS_EXTENDED, OptionLabels.priceLevels);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
    }
    
    /**
     * Index 0 needs no permission. Indices 1 to 8 each need their own key; for example, index 8
     * passes only when "priceCostLastPurchase" is viewable. Any other index shows the
     * price-permission message and returns false.
     */
    public final boolean checkPermission() {
    	int index = getIndex();
    	if (index == 0) {
    		return true;
    	} else if (index == 1 && BillingUtils.canView("priceWholesale")) {
    		return true;
    	} else if (index == 2 && BillingUtils.canView("priceWholesaleHalf")) {
    		return true;
    	} else if (index == 3 && BillingUtils.canView("priceDistributor")) {
    		return true;
    	} else if (index == 4 && BillingUtils.canView("priceExport")) {
    		return true;
    	} else if (index == 5 && BillingUtils.canView("priceMafraq")) {
    		return true;
    	} else if (index == 6 && BillingUtils.canView("priceConsumer")) {
    		return true;
    	} else if (index == 7 && BillingUtils.canView("priceOffer")) {
    		return true;
    	} else if (index == 8 && BillingUtils.canView("priceCostLastPurchase")) {
    		return true;
    	} else {
    		AppDatabase.showMessage(R.string.mes_you_have_permission_view_price);
    		return false;
    	}
    }

}
