/*
 * Lists the cost-method labels in a spinner and checks the chosen entry against a permission for
 * each index. fillPolicyItems loads the labels. checkPermission reads the current index and maps
 * each of indices 0 through 5 to its own permission key, so the order of OptionLabels.costMethods
 * must match that mapping.
 */
package acc.app.acclib;

import app.main.BillingUtils;
import app.main.OptionLabels;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PricePolicySpinner extends DatabaseSpinner {

    public PricePolicySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public final void fillPolicyItems(ArbBaseActivity activity) {
        try {
        	setItemsWithNumbers(activity, null, OptionLabels.costMethods);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
    }
    
    /**
     * Returns true only when the selected index is 0 to 5 and its key is viewable. Any other
     * index, or a key that is not viewable, shows the price-permission message and returns false.
     */
    public final boolean checkPermission() {
    	int index = getIndex();
    	if (index == 0 && BillingUtils.canView("priceCostMaximum")) {
    		return true;
    	} else if (index == 1 && BillingUtils.canView("priceCostMiddle")) {
    		return true;
    	} else if (index == 2 && BillingUtils.canView("priceCostLastPurchase")) {
    		return true;
    	} else if (index == 3 && BillingUtils.canView("priceCostLastDeductionsAdditions")) {
    		return true;
    	} else if (index == 4 && BillingUtils.canView("priceCostDefault1")) {
    		return true;
    	} else if (index == 5 && BillingUtils.canView("priceCostAveragePurchase")) {
    		return true;
    	} else {
    		AppDatabase.showMessage(R.string.mes_you_have_permission_view_price);
    		return false;
    	}
    }

}
