/*
 * Dialog button handler that passes its DbRecordEditor to
 * AppDatabase.restarter.openSettingConstants, logging any exception instead of letting it escape.
 */
package acc.db.arbdatabase;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

public final class SettingsClickListener implements DialogInterface.OnClickListener{
    public final DbRecordEditor editSettings;

    public SettingsClickListener(DbRecordEditor editSettings) {
        this.editSettings=editSettings;
    }

    @Override
    public void onClick(DialogInterface dialog, int id){
        try {
            // The dialog and button id are ignored, so every button wired to this listener does
            // the same thing.
            AppDatabase.restarter.openSettingConstants(editSettings);
        } catch (Exception e) {
            ArbGlobal.addError("DB189",e);
        }
    }

}
