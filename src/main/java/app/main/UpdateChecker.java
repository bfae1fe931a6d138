/*
 * Checks a web service for a newer app version and, if one is found, asks the user whether to
 * update. checkUpdate runs top to bottom: it records today's date in AppOptions, sends app details
 * to a primary host and then to a fallback, and parses the version and download url into the
 * shared ref. It then compares versions and shows a question whose answer goes to
 * UpdateDialogListener.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.LaunchMode;
import acc.db.arbdatabase.ReportFormatUtils;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class UpdateChecker {
  public ProgressDialog progressDialog;

  public String _urlDownWeb = "";
  public String _versionWeb = "";

  public static void checkUpdate(final UpdateChecker ref, final MainActivity activity, final LaunchMode launchMode) {
    ArbGlobal.addMes("checkUpdate:00");
    try {
      final String today = AppDatabase.getDateNow();
      // In Auto mode at most one check runs per day, because the stored date becomes today's as
      // soon as a check starts.
      if (launchMode == LaunchMode.Auto && AppOptions.checkUpdate.equals(today)) return;

      int curr;
      int newV;

      ArbGlobal.addMes("checkUpdate:01");
      if (!AppOptions.checkUpdate.equals(today)) {
        AppOptions.checkUpdate = today;
        AppOptions.saveSettingsNow();
      }

      ArbGlobal.addMes("checkUpdate:02");

      String params = "&type_system=android&package_name=" + activity.getApplicationContext().getPackageName();
      params += "&version=" + ArbGlobal.getVersionCode(activity);
      params += "&active_id=" + AppOptions.activityID;
      params += "&country=" + ReportFormatUtils.countryName(AppDatabase.getCountryCode(true));
      params += "&agent=" + AppOptions.displayAgent;
      params += "&compile_sdk=34";

      // Cleared first so that a failed or malformed response leaves no values from an earlier
      // call.
      ref._versionWeb = "";
      ref._urlDownWeb = "";
      // The dummy 1=2 parameter lets every field in params begin with an ampersand.
      final String link1 = "https://updates.example/download/check_update_auto.php?1=2" + params;
      String check = ArbInternet.getHtmlsURL(link1, "").trim();
      if (check.equals("")) {
        final String link2 = "https://backup-updates.example/app/check_update_app.php?1=2" + params;
        check = ArbInternet.getHtmlsURL(link2, "").trim();
      }
      ArbGlobal.addMes("*******Res: " + check);
      // Response: version;download url;...
      if (check.indexOf(";") > 0) {
        // For a reply such as 2.4.0;u;rest, the version becomes 2.4.0 and the url becomes u.
        final int p1 = check.indexOf(";");
        ref._versionWeb = (check.substring(0, p1)).trim();
        check = check.substring(p1 + 1, check.length());

        final int p2 = check.indexOf(";");
        ref._urlDownWeb = check.substring(0, p2).trim();
        check = check.substring(p2 + 1, check.length());
      }

      ArbGlobal.addMes("*******Version: " + ref._versionWeb);
      ArbGlobal.addMes("*******UrlDownWeb: " + ref._urlDownWeb);
      // A version with no dot after its first character ends the check with no message. Dots are
      // removed before comparing, so 2.4.0 becomes 240.
      if (!ref._versionWeb.equals("") && ref._versionWeb.indexOf(".") > 0) {
        //get current version
        String name = ArbGlobal.getVersionName(activity);
        curr = ArbConvert.StrToInt(name.replace(".", ""));
        newV = ArbConvert.StrToInt(ref._versionWeb.replace(".", ""));
      } else return;
      // The empty branch means go on to the prompt; Reinstall also proceeds when both versions are
      // equal.
      if (curr < newV || (curr==newV && launchMode == LaunchMode.Reinstall)) {
      } else {
        ArbGlobal.addMes("There is no new update");
        if (launchMode != LaunchMode.Auto) activity.showMesDialog(AppDatabase.translate("There is no new update"));
        return;
      }

      ArbGlobal.addMes("A new update is available from the version: " + newV);
      String s = AppDatabase.translate("New update? Would you like to update the version?");
      if (launchMode == LaunchMode.Developer)
        s = AppDatabase.translate("New beta update? Would you like to update the version?");
      else if (launchMode == LaunchMode.Reinstall)
        s = AppDatabase.translate("Would you like to reinstall the version?");

      activity.showQuestion(

          s, 100);

      // The listener receives ref, which still holds the parsed version and url after this method
      // returns.
      activity.setOnSetDBQuestion(new UpdateDialogListener(ref, activity));

    } catch (final Exception ex) {
      ArbGlobal.addError("Acc1151", ex);
    }
  }
}
