/*
 * Records a customer visit on a worker thread, then refreshes the visit list and starts a location
 * lookup on the UI thread. run inserts a VisitsList row for today with the next number for the
 * current user, zero coordinates and IsConform false. The progress dialog is cancelled whether the
 * insert succeeds or fails. Only after a successful insert does it post the list reload and a
 * LocationFinder whose LocationCallback gets the new visit's GUID and notes.
 */
package app.main;

import static acc.db.arbdatabase.DbGlobal.getDatabase;
import static acc.db.arbdatabase.DbGlobal.getDateNow;
import static acc.db.arbdatabase.DbGlobal.getDateTimeNow;
import static acc.db.arbdatabase.DbGlobal.userGuid;

import acc.app.accapp.VisitedList;
import acc.db.arbdatabase.LocationFinder;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class SaveVisitThread extends Thread {

    public final VisitedList visitedList;

    public final String customerGuid;

    public final String notes;

    public final ProgressDialog progressDialog;


    public SaveVisitThread(VisitedList visitedList, String custguid, String visNotes,
                           ProgressDialog progDialog) {

        this.visitedList = visitedList;
        this.customerGuid = custguid;
        this.notes = visNotes;
        this.progressDialog = progDialog;
    }


    @Override
    public final void run() {

        ProgressDialog dialog = progressDialog;

        // Generated before the insert so the same GUID can be passed to the location callback.
        String guid = ArbSQLGlobal.newGuid();

        try {
            // Without a connection nothing is saved, but the finally block still closes the
            // progress dialog.
            if (!getDatabase().checkConnect()) {
                return;
            }

            String where = " UserGUID = '" + userGuid + "' and Date = '" + getDateNow() + "'";
            // Numbering is per user and per date: with visits up to 3 today, the new visit gets 4.
            int number = getDatabase().getValueMax("VisitsList", "Number", where) + 1;

            ArbDbStatement statement = getDatabase().compileStatement(
                    " insert into VisitsList  (GUID, Number, Date, CustomerGUID, Notes, Latitude, Longitude, IsConform, ModifiedDate, UserGUID) values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            int index = 1;

            statement.bindGuid(index, guid);
            statement.bindInt(++index, number);
            statement.bindDate(++index, getDateNow());
            statement.bindGuid(++index, customerGuid);
            statement.bindStr(++index, notes);
            statement.bindStr(++index, "0");// latitude
            statement.bindStr(++index, "0");// longitude
            statement.bindBool(++index, false);//is conform

            statement.bindDateTime(++index, getDateTimeNow());
            statement.bindGuid(++index, userGuid);
            statement.executeInsert();
        } catch (Exception e) {
            ArbGlobal.addError("Acc753", e);
            return;
        } finally {
            // Runs on every exit from the try, including the early return and the error path.
            dialog.cancel();
        }

        Runnable updateTask = new Runnable(){

            @Override
            public final void run() {

                try {
                    visitedList.loadList();
                    try {
                        LocationFinder finder = new LocationFinder();
                        finder.listener = new LocationCallback(visitedList, guid, notes);
                        finder.start(visitedList);
                    }
                    catch (Exception e) {
                        ArbGlobal.addError("Acc1173", e);
                    }
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc247", e);
                }
            }
        };

        // Reloading the list and starting the location lookup run on the activity's thread, not on
        // this worker.
        visitedList.runOnUiThread(updateTask);
    }
}
