/*
 * Runs on its own thread and sends the product prefix to the configured server endpoint through
 * ArbError.uploadInfo. If the reply starts with "true" and, after "true;" is removed, with
 * "VersionLow:", the rest is parsed as an integer. When that number differs from the installed
 * versionCode, it is stored as the VersionAppMini option. For example, "true;VersionLow:42" stores
 * 42. Failures are logged as Acc998.
 */
package app.main;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbError;
import arb.mhm.arbstandard.ArbGlobal;

public final class VersionCheckThread extends Thread {

    @Override
    public final void run() {
        try {
            ArbError err = new ArbError();
            String result = err.uploadInfo(acc.db.arbdatabase.LicenseManager.getProductPrefix() ,acc.db.arbdatabase.AppDatabase.serverInfo.endpoint);
            if (result.indexOf("true") == 0) {
                result = result.replace("true;", "");
                if (result.indexOf("VersionLow:") == 0) {
                    result = result.replace("VersionLow:", "");
                    int ver = ArbConvert.StrToInt(result);
                    if (ver != acc.db.arbdatabase.AppDatabase.versionCode) {
                        acc.db.arbdatabase.AppOptions.setIntOption(ver, "VersionAppMini", "00000000-0000-0000-0000-000000000000");
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc998", ex);
        }
    }
}
