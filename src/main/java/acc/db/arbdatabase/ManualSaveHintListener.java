package acc.db.arbdatabase;

import android.content.DialogInterface;

import com.taldavik.delivery.R;

/** Shows a hint that the user must save manually. */
public final class ManualSaveHintListener implements DialogInterface.OnClickListener {
	public final DbRecordEditor owner;

	public ManualSaveHintListener(DbRecordEditor owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The pressed button is ignored; any click shows the save-manually message.
		owner.showMes(R.string.mes_please_click_save_manually);
	}
}
