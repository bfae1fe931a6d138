/*
 * Static helpers for the activation register screens, built on AppContext.activation. One side
 * turns a stored index into a type label; the other reads the distinct customers in
 * ActivationMovement and picks the first of them.
 */
package acc.app.acclva;

import app.main.AppContext;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Names and lists of the activation register screens, read from AppContext.activation (its
 * activation types and its database). Without the register's database (this program has none) the
 * lists are empty, so the reports stop with their "no customer" message.
 */
public final class ActivationUtil {

	private ActivationUtil() {
	}

	/** The app id stored for the activation type at index of AppContext.activation.activationTypes. */
	public static String getAppId(int index) {
		// The app id is the index as decimal text, e.g. 2 gives "2", which getTypeName parses
		// back.
		return Integer.toString(index);
	}

	/** The label (string resource) of an activation type given by its stored index; unknown otherwise. */
	public static int getTypeName(String appId, String type) {
		int[] types = AppContext.activation.activationTypes;
		// Only type is read: "1" gives types[1], and text that is not a number or is out of range
		// gives the unknown label.
		int index = ArbConvert.StrToInt(type, -1);
		if (index >= 0 && index < types.length)
			return types[index];
		return R.string.unknown;
	}

	/** The label of a sold product: its activation type's label. */
	public static int getProductName(String productName, String productId) {
		// productId is used as the type index.
		return getTypeName(productName, productId);
	}

	/** The customers that have activation records, as a quoted SQL list ("" when none). */
	public static String getCustomerGuids() {
		ArbDbSQL db = AppContext.activation.database;
		// Without the register's database the list is "".
		if (db == null)
			return "";
		String list = "";
		ArbDbCursor cursor = null;
		try {
			cursor = db.rawQuery(" select distinct CustomerGUID from ActivationMovement ");
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				list += (list.equals("") ? "" : ", ") + "'" + cursor.getGuid("CustomerGUID") + "'";
		} catch (Exception e) {
			// A failed read is logged and returns whatever was gathered so far.
			ArbGlobal.addError("Acc1801", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/** The customer the register has selected (the first with records); "" without the register. */
	public static String getSelectedCustomerGuid() {
		String list = getCustomerGuids();
		if (list.equals(""))
			return "";
		// The list always starts with a quote, so the first GUID runs from index 1 to the next
		// quote, e.g. "'g1', 'g2'" gives g1.
		int end = list.indexOf('\'', 1);
		return list.substring(1, end);
	}
}
