/*
 * Adds runtime permission checks and app lifecycle helpers to an activity. checkPermission reports
 * whether a permission is granted, and requests it when it is missing and no rationale is due. The
 * permissionX helpers check related groups through it. restartApp relaunches the package and then
 * kills the process through closeAll.
 */
package acc.db.arbdatabase;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import arb.mhm.arbstandard.ArbGlobal;

public class PermissionActivity extends PartButtonActivity {

    public boolean isDoubleClose = false;

    /**
     * Returns true only when the permission is already granted. A request with code 23 is made
     * only when no rationale is due, and false is returned either way, so callers must check again
     * after the user answers. If an exception occurs, the initial true is returned.
     */
    public boolean checkPermission(@NonNull String perm)
    {
        boolean isPermit = true;
        try {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        perm)) {
                    ActivityCompat.requestPermissions(this, new String[]{perm}, 23);
                }
                isPermit = false;
            }
        } catch (Exception ex) {
            addError("DB486", ex);
        }
        return isPermit;
    }

    public boolean isShowProgram = false;

    public void reloadLanguageDB() {
        ArbGlobal.addMes("reloadLanguageDB");
    }

    public void closeAll() {

        super.finish();
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    public boolean openConnection()
    {
        return true;
    }
    /**
     * All five permissions are checked, but only the multicast result is returned.
     */
    public boolean permissionFullWifi(){
        checkPermission(Manifest.permission.INTERNET);
        checkPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        checkPermission(Manifest.permission.CHANGE_WIFI_STATE);
        checkPermission(Manifest.permission.ACCESS_WIFI_STATE);
        return checkPermission(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }
    public boolean permissionREAD_PHONE_STATE(){
        return checkPermission( Manifest.permission.READ_PHONE_STATE);
    }
    public boolean permissionREAD_BLUETOOTH_CONNECT(){
        boolean result = true;
        try {
            // Below Android 12 (S), BLUETOOTH_CONNECT is not a runtime permission, so true is
            // returned without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                result = checkPermission( Manifest.permission.BLUETOOTH_CONNECT);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public boolean permissionACCESS_COARSE_LOCATION(){
        ArbGlobal.addMes("******permissionACCESS_COARSE_LOCATION***********");
        // Fine location is requested as well, but only the coarse result is returned.
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        return checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);//اطلاعات موقعیت دستگاه
    }
    public boolean permissionBLUETOOTH(){
        // Only the BLUETOOTH_ADMIN result is returned.
        checkPermission(Manifest.permission.BLUETOOTH);
        return checkPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }
    public boolean permissionWRITE_EXTERNAL_STORAGE(){
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    public boolean permissionREAD_CALL_LOG(){
        return checkPermission( Manifest.permission.READ_CALL_LOG);
    }
    /**
     * The result is discarded; callers cannot learn whether the camera permission is granted.
     */
    public void permissionCAMERA(){
        checkPermission(Manifest.permission.CAMERA);
    }

    public void restartApp() {
        try {
            // The launch intent is started before closeAll, so the new start is queued before the
            // process exits.
            Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(i);
            this.closeAll();
        } catch (Exception e) {
            ArbGlobal.addError("DB349", e);
        }
    }

    public void showDatabaseManagement(final boolean canUpdateDB, final String folderAsarCardPath) {
    }

    @Override
    public void showProcessorMes() {
            // Posts to the UI thread so it can be called from any thread; a failure to start the
            // activity is ignored.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(PermissionActivity.this, ArbDbProcessorActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            });
        }

    public void showProgram() {

    }
}
