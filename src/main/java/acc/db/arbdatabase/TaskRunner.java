/*
 * Requests the device's location and hands it to task, by installing task as the listener before
 * the request.
 */
package acc.db.arbdatabase;

import arb.mhm.arbactivity.ArbCompatActivity;

/** Runs task with the device's location once it is found. */
public class TaskRunner extends LocationHelper {
    public OnLocationListener task;

    @Override
    public void start(ArbCompatActivity context) {
        listener = task;
        requestLocation(context);
    }
}
