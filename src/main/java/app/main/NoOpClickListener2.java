package app.main;

/**
 * Serves as a dialog button listener when the button needs no action.
 */
public final class NoOpClickListener2 implements android.content.DialogInterface.OnClickListener
{
	@Override
	public void onClick(android.content.DialogInterface dialog, int which)
	{
		// nothing to do; the dialog simply closes
	}
}
