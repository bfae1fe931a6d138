/*
 * Lets the user choose the storage folders for documents and request file-access permission. The
 * two document buttons open the system folder-tree picker with request codes 11 and 12.
 * onActivityResult tells them apart by code, keeps persistable read/write access to the chosen
 * URI, and stores it in AppOptions.documentSDCard or AppOptions.documentExternal. It then saves
 * the settings immediately, creates the default report folders and closes the screen through
 * finishAndApplySettings. loadPaths runs from onCreate to enable or disable the buttons and show
 * the current data path.
 */
package acc.app.accapp;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.StorageUtil;
import acc.db.arbdatabase.AppOptions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.delivery.R;

public class SettingFolder extends SettingsActivity {

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        try {
            // Code 11 comes from clickDocumentSDCard and code 12 from clickDocumentExternal. A
            // cancelled picker, or any other code, changes nothing.
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
                Uri uri = resultData.getData();
                // Persistable permission keeps access to the tree after a restart, so the URI
                // stored in AppOptions stays usable later.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                AppOptions.documentSDCard = uri.toString();
                // Settings are saved before createDefaultFolders, so the new location is already
                // stored when the folders are created.
                AppOptions.saveSettingsNow();
                ReportStorage.createDefaultFolders();
                ((TextView)findViewById(R.id.textPathFile)).setText(uri.toString());
                finishAndApplySettings();
            }

            if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
                Uri uri = resultData.getData();
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                AppOptions.documentExternal = uri.toString();
                AppOptions.saveSettingsNow();
                ReportStorage.createDefaultFolders();
                ((TextView)findViewById(R.id.textPathFile)).setText(uri.toString());
                finishAndApplySettings();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc657", ex);
        }
    }

    //-----------------------------------
    // تحديد المجلد الخارجي
    //-----------------------------------
    public void clickDocumentExternal(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The request code 12 must match the branch in onActivityResult that stores
            // documentExternal.
            startActivityForResult(intent, 12);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc458", ex);
        }
    }

    //-----------------------------------
    // تحديد مجلد sdcard
    //-----------------------------------
    public void clickDocumentSDCard(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The request code 11 routes the result to the branch that stores documentSDCard.
            startActivityForResult(intent, 11);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc458", ex);
        }
    }

    //-----------------------------------
    // شاهد على اليوتيوب
    //-----------------------------------
    public void clickHelp(View v) {
        try {
            String url;
            // A lastRunMode of 1 selects the first video ID and any other mode selects the second.
            url = AppOptions.lastRunMode == 1 ? "uK7Hm2d60qA" : "LhaCByBCITI";
            ArbInternet.openYoutube(this, url);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc458", ex);
        }
    }

    //-----------------------------------
    // طلب صلاحية الوصول لجميع الملفات
    //-----------------------------------
    public void clickPermissionsFilesAll(View v) {

        try {
            // The all-files access screen is opened only on API level 30 or later and only while
            // the app is not yet the storage manager; otherwise the click does nothing.
            if (Build.VERSION.SDK_INT >= 30) {
                if (!Environment.isExternalStorageManager()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    // The package URI opens the permission page for this app directly rather than
                    // the general list.
                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc458", ex);
        }
    }

    //-----------------------------------
    // تحميل مسار قاعدة البيانات
    //-----------------------------------
    public final void loadPaths(){

        // Errors here are logged only, so the screen stays open with whatever was set before the
        // failure.
        try {

            // تعطيل زر sdcard إذا لم يتم العثور على كرت الذاكرة الإضافي

            if (ReportStorage.findExternalStorage() == null)
                findViewById(R.id.butDocumentSDCard).setEnabled(false);

            // تعطيل زر المجلد الخارجي إذا كانت الكتابة إلى الذاكرة الخارجية ممكنة

            if (StorageUtil.canWriteExternal())
                findViewById(R.id.butDocumentExternal).setEnabled(false);

            // مسار ملفات البيانات
            ((TextView)findViewById(R.id.textPathFile)).setText(StorageUtil.getExternalRoot().getPath() + DbPaths.getDbFolder() + "\n" + AppOptions.documentExternal);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Used for the menu image on this screen, so tapping it finishes and applies settings instead
     * of opening a menu.
     */
    public final class ReloadClickListener implements View.OnClickListener{

        @Override
        public final void onClick(View v) {
            finishAndApplySettings();
        }
    }

    //-----------------------------------
    // إنشاء الواجهة
    //-----------------------------------
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_folder);

        try {

            ImageView img = (ImageView) findViewById(R.id.imageMenu);
            // Unlike the other settings screens, the menu image here closes and applies settings
            // through ReloadClickListener.
            img.setOnClickListener(new ReloadClickListener());

            TextView txt = (TextView) findViewById(R.id.textTitle);
            txt.setText(R.string.device_memory_access_permissions);
            txt.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            txt.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());

            setLayoutColorAndLang();

            // Runs after the layout and language are set up, because it looks up and changes the
            // buttons and path text.
            loadPaths();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

}
