/*
 * Any text change in the watched field clears the owner's debitEdit, but only while owner.ready is
 * true. The flag is lowered during the clear, so watchers that test the same flag ignore the
 * change that setText causes.
 */
package app.main;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextClearWatcher implements TextWatcher
{
	public TextClearWatcher(BaseBondAdapter owner)
	{
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}
	@Override
	public void afterTextChanged(Editable s)
	{
		if (owner.ready)
		{
			owner.ready = false;
			owner.debitEdit.setText("");
			owner.ready = true;
		}
	}

	public final BaseBondAdapter owner;
}
