/*
 * Callback type of a DatabaseSpinner: onSet runs when the user has picked an item.
 */
package acc.db.arbdatabase;

/** Listener of a DatabaseSpinner that is told when the user picked an item. */
public interface SpinnerHandler extends DatabaseSpinner.SpinnerSetListener {
    void onSet();
}
