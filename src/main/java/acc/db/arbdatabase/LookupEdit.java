/*
 * The only addition is a constructor that passes through to DbSearchField, so it can be inflated
 * from layout XML.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

/** A search field of another version: the same as DbSearchField. */
public class LookupEdit extends DbSearchField {

	public LookupEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
