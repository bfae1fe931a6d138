/*
 * Disconnects the drive client of the given DriveBackup when run, logging any exception instead of
 * throwing it.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class DisconnectTask implements Runnable{
    public final DriveBackup connection;
    public DisconnectTask(DriveBackup ac){
        connection = ac;
    }
    @Override
    public final void run() {
        try{
        	connection.driveClient.disconnect();
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc673", e);
        }
    }
}
