/*
 * Screen for backup options: six checkboxes mapped to static flags, plus a handler that starts a
 * backup at once. onCreate binds the boxes, hides the memory option when no external storage is
 * found, applies the mode and database visibility rules, and then loads the saved flags;
 * onSettingsSaved writes them back. clickAutoBackup reads the current state of the server and one
 * checkboxes rather than the saved flags, so an unsaved change already affects a manual backup.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ReportStorage;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.main.BackupHelper;
import app.main.BillingUtils;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingBackup extends SettingsActivity{
	
	public CheckBox autoBackupCheck;
	public CheckBox zipBackupCheck;
	public CheckBox memoryBackupCheck;
	public CheckBox serverBackupCheck;
	public CheckBox oneBackupCheck;
	public CheckBox offlineBackupCheck;

    /**
     * Public, returning void and taking a View, which is the shape Android needs for a layout
     * onClick handler. Errors are logged and not shown to the user.
     */
    public void clickAutoBackup(View view) {
		try {
			BackupHelper.backupDatabase(SettingBackup.this, AppUtil.getDatabase(), serverBackupCheck.isChecked(),
										oneBackupCheck.isChecked(), true);
		} catch (Exception e) {
		    ArbGlobal.addError("Acc458", e);
		}
	}
	@Override
	public final void onSettingsSaved() {
		try { 
			// Hidden or disabled boxes are still read, so whatever state loadSettings gave them is
			// saved back.
			SettingsActivity.autoBackupEnabled = autoBackupCheck.isChecked();
			SettingsActivity.zipBackup = zipBackupCheck.isChecked();
			AppSettings.isMemoryBackup = memoryBackupCheck.isChecked();
			AppSettings.isDriveBackup = serverBackupCheck.isChecked();
			AppSettings.isOneBackup = oneBackupCheck.isChecked();
			AppSettings.isOfflineBackup = offlineBackupCheck.isChecked();
		} catch (Exception e) {
		    ArbGlobal.addError("Acc330", e);
	    }
	}
	
	
	public final void loadSettings() {
		autoBackupCheck.setChecked(SettingsActivity.autoBackupEnabled);
		zipBackupCheck.setChecked(SettingsActivity.zipBackup);
		memoryBackupCheck.setChecked(AppSettings.isMemoryBackup);
		serverBackupCheck.setChecked(AppSettings.isDriveBackup);
		oneBackupCheck.setChecked(AppSettings.isOneBackup);
		offlineBackupCheck.setChecked(AppSettings.isOfflineBackup);
	}


    /**
     * Modes 1, 11, 12, 13 and 14 keep the backup section. Any other mode, for example 15, hides
     * both its title and options layouts.
     */
    public final void applyBackupVisibility() {
        // Backup options are hidden for other account modes
        // and when no database is available
        switch (BillingUtils.accountMode) {
        case 1:
        case 12:
        case 11:
        case 14:
        case 13: break;
        default:
            findViewById(R.id.layoutTitleBackup).setVisibility(View.GONE);
            findViewById(R.id.layoutOptionBackup).setVisibility(View.GONE);
            break;
        }
        // Checked separately from the mode, so the section is hidden whenever there is no
        // database, even in an allowed mode.
        if(AppUtil.getDatabase()==null){
            findViewById(R.id.layoutTitleBackup).setVisibility(View.GONE);
            findViewById(R.id.layoutOptionBackup).setVisibility(View.GONE);
        }

		// Disabled rather than hidden, so non-admins see the stored value and it is saved back
		// unchanged.
		if(!BillingUtils.isAdmin) {
			offlineBackupCheck.setEnabled(false);
		}
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting_backup);
        try { 	
			ImageView imageView = (ImageView) this.findViewById(R.id.imageMenu);
			imageView.setOnClickListener(new SettingsActivity.MenuClickListener());
			TextView txtTitle = (TextView) this.findViewById(R.id.textTitle);
			txtTitle.setText(R.string.backup_setting);
			txtTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
			txtTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());
			setLayoutColorAndLang();
			
			autoBackupCheck = (CheckBox) this.findViewById(R.id.checkAutoBackup);
			zipBackupCheck = (CheckBox) this.findViewById(R.id.checkZipBackup);
			memoryBackupCheck = (CheckBox) this.findViewById(R.id.checkMemoryBackup);
			serverBackupCheck = (CheckBox) this.findViewById(R.id.checkServerBackup);
			oneBackupCheck = (CheckBox) this.findViewById(R.id.checkOneBackup);
			offlineBackupCheck = (CheckBox) this.findViewById(R.id.checkOfflineBackup);

			// With no external storage found, the memory box is hidden, but loadSettings still
			// sets it and onSettingsSaved still saves its state.
			if (ReportStorage.findExternalStorage() == null) {
				memoryBackupCheck.setVisibility(View.GONE);
			}

            // Both calls need every box bound above. Visibility is applied before the values are
            // loaded.
            applyBackupVisibility();
            loadSettings();
	    } catch (Exception e) {
		    ArbGlobal.addError("Acc330", e);
            this.errorSettingClose();
	    }
    } //onCreate

}
