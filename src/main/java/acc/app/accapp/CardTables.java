/*
 * Edits rows of the Tables table with four extra columns: a host GUID, a showroom GUID, a persons
 * count and an IsMaterialOpen flag. startSetting looks up each widget and fills the two pickers.
 * The other overrides then move these four values between the widgets and the record in one fixed
 * order: prepareCard registers the names, bindOrderParam binds them and loadExtraValues reads them
 * back by name.
 */
package acc.app.accapp;

import acc.app.acclib.ShowroomsEdit;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardTables extends GeneralCardActivity{
    public WaitersEdit hostsEdit;
    public ShowroomsEdit showroomsEdit;
    public ArbDBEditText personsEdit;
    public CheckBox isMaterialOpenCheckBox;


	/**
	 * The afterSave argument is not passed on; the base reset always receives true. Any exception
	 * from the widget resets is logged under Acc183 instead of being thrown.
	 */
	@Override
	public final void clearFields(boolean afterSave) {
		super.clearFields(true);
		try {
			hostsEdit.clearValue();
			showroomsEdit.clearValue();
			personsEdit.setText("");
			isMaterialOpenCheckBox.setChecked(false);
		} catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}
    @Override
    public final int bindOrderParam( ArbDbStatement prepStmt , int bindParamIndex ) throws SQLException {
            // Each line increments before binding. Entering with n binds HostGUID at n+1,
            // ShowroomGUID at n+2, Persons at n+3 and IsMaterialOpen at n+4, then returns n+4.
            // This keeps the order in which prepareCard registers the names.
            bindParamIndex += 1; prepStmt.bindGuid (bindParamIndex,  hostsEdit.getGUID 	     () ); //HostGUID
            bindParamIndex += 1; prepStmt.bindGuid (bindParamIndex,  showroomsEdit.getGUID   () ); //ShowroomGUID
            bindParamIndex += 1; prepStmt.bindInt  (bindParamIndex,  personsEdit.getInt      () ); //Persons
            bindParamIndex += 1; prepStmt.bindBool (bindParamIndex,  isMaterialOpenCheckBox.isChecked() ); //IsMaterialOpen
    return bindParamIndex;
    }
    @Override
    public final void loadExtraValues(ArbDbCursor cursor) throws Exception{
       hostsEdit.setGUID ( cursor.getGuid ("HostGUID")      );
       showroomsEdit.setGUID (  cursor.getGuid ("ShowroomGUID")  );
       personsEdit.setInt (cursor.getInt ("Persons")   );
       isMaterialOpenCheckBox.setChecked( cursor.getBool("IsMaterialOpen") );
    }	
	@Override
	public final void setupLayout() {
		setContentView(R.layout.card_tables);
		startSetting();
	}
	@Override
	public final void prepareCard() {
		addExtraField("HostGUID"      );
		addExtraField("ShowroomGUID"  );
		addExtraField("Persons"       );
		addExtraField("IsMaterialOpen");
	}

	@Override
	public final void startSetting() {
		TextView title = (TextView) findViewById(R.id.textTitle);
		title.setText( getLang(R.string.card_tables));
		tableName   = "Tables";
		setupPermissions("card_tables",false,false);
		hasOrder = true;
		addLinkedTable ("Pos");
		
		hostsEdit 	 	  = (WaitersEdit) findViewById(R.id.editHosts);
		hostsEdit.infoLabel = ((TextView) findViewById(R.id.textHosts));
		hostsEdit.applyDefaults(this);

		showroomsEdit              = (ShowroomsEdit) findViewById(R.id.editShowrooms);
		showroomsEdit.infoLabel        = ((TextView) findViewById(R.id.textShowrooms));
		showroomsEdit.loadShowrooms(this);
		
		// personsEdit is written with getInt on save and filled with setInt on load, so it holds a
		// whole number; clearFields empties it to blank text.
		personsEdit        = (ArbDBEditText) findViewById  (R.id.editPersons);
		isMaterialOpenCheckBox   = (CheckBox     ) findViewById(R.id.checkIsMaterialOpen);
		hasExtraFields=true;
		super.startSetting();
	}	
}
