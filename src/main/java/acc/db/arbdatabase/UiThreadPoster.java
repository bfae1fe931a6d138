/*
 * Posting from the constructor makes creating the object the whole action. The dialog appears once
 * the activity's UI thread runs ShowMessageTask.
 */
package acc.db.arbdatabase;

/**
 * Shows a titled message dialog (with Share when allowShare) on activity's UI thread; may be created
 * on any thread.
 */
public final class UiThreadPoster {

    public UiThreadPoster(ArbBaseActivity activity, String title, String message, boolean allowShare) {
        activity.runOnUiThread(new ShowMessageTask(this, activity, allowShare, title, message));
    }
}
