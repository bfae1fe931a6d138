package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

/** DbSearchField under the name one screen of another version uses (ActionHandler.OnGuidSetListener). */
public class ActionHandler extends DbSearchField {

	public ActionHandler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
