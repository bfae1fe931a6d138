/*
 * Exercises database reads on a background thread and reports each stage through addMes. It
 * initializes the database, reads the GUID of the Pos row with Number = 1, repeats that read 200
 * times, then reads it once more and reports it.
 */
package app.main;

import acc.app.accapp.TestActivity;

import acc.db.arbdatabase.AppDatabase;
import arb.mhm.arbstandard.ArbGlobal;

public final class LoadSelectThread extends Thread{
    public final TestActivity activity;

    public LoadSelectThread(TestActivity parentActivity){
        activity = parentActivity;
    }

    @Override
    public final void run(){

        activity.addMes("loadSelect:Start");

        try {
            if(AppDatabase.initialize(activity)){
                activity.addMes("loadSelect:01");

                String result = AppDatabase.getInstance().getValueGuid("Pos", "GUID", "Number = 1");

                activity.addMes(result);

                // The 200 results overwrite each other and are never shown; only the reads before
                // and after the loop are reported.
                for(int i = 0; i < 200; i++){
                    result = AppDatabase.getInstance().getValueGuid("Pos", "GUID", "Number = 1");
                }

                result = AppDatabase.getInstance().getValueGuid("Pos", "GUID", "Number = 1");

                activity.addMes(result);
            }
            else{
                activity.addMes("loadSelect:00");
            }
        }
        catch (Exception ex) {
            activity.addMes(ex.getMessage());
        }

        finally {
            // Runs on success, failure or exception alike, then reports and clears
            // ArbGlobal.messageMain so the next run starts empty.
            activity.addMes("loadSelect:END");
            activity.addMes(ArbGlobal.messageMain);
            ArbGlobal.messageMain = "";
        }
    }
}
