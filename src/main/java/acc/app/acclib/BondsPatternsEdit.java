/*
 * Declares a search field that adds nothing to DbSearchField beyond its inflation constructor.
 */
package acc.app.acclib;

import acc.db.arbdatabase.DbSearchField;

import android.content.Context;
import android.util.AttributeSet;

public class BondsPatternsEdit extends DbSearchField {

	public BondsPatternsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
