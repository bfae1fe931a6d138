/*
 * Posts a ShowMessageTask to the activity's UI thread, so the constructor can be called from any
 * thread.
 */
package acc.db.arbdatabase;

public final class MessageDialog {

    public MessageDialog(final ArbBaseActivity activity,
                         final String title,
                         final String body,
                         final boolean canShare) {
        // Show the message on the UI thread
        activity.runOnUiThread(new ShowMessageTask(this, activity, canShare, title, body));
    }
}
