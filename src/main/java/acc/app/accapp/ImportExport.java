/*
 * Screen for moving the app's master-data tables between the database and CSV files through
 * TableCsv, and for picking a single file to import for one table. startPart builds the button
 * panels from localized labels. Those same label strings are later the keys that clickPart
 * compares against and that getCheckBoxPart uses to find each table's checkbox. The checkbox
 * states persist as boolean options: loadSyncSettings fills them once the panels exist, and
 * saveSyncSettings stores them on finish and before every batch action. A picked file comes back
 * in onActivityResult and goes to a started ImportThread with a progress dialog. The static
 * helpers create a placeholder group and part and attach materials that lack one.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.ImportThread;
import app.main.StringUtil;
import app.main.TableCsv;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.KeyValue;
import acc.db.arbdatabase.PartButtonActivity;
import acc.db.arbdatabase.TableNames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ImportExport extends PartButtonActivity{
	/**
	 * Each label field holds a localized string set in startPart and doubles as an identifier:
	 * clickPart compares the clicked key against it, and getCheckBoxPart finds the table's
	 * checkbox by it. All of them stay empty until startPart runs.
	 */
	public String accountsName      = "";
	public String customersName     = "";
	public String waitersName       = "";
	public String tablesName        = "";
	public String partsName         = "";
	public String groupsName        = "";
	public String materialsName     = "";
	public String storesName        = "";
	public String notesName         = "";
	public String printersName      = "";
	public String taxesName         = "";
	public String employeesName     = "";
	public String salarySystemName  = "";
	public String galleryName       = "";
	
	/**
	 * Labels of the sync panel. The two batch labels and the example label are filled only when
	 * ArbDeveloper.isApp is set, and the first four are cleared again when
	 * BillingUtils.accountMode is 14.
	 */
	public String defaultName       = "";
	public String importName        = "";
	public String exportName        = "";
	public String importAllName     = "";
	public String exportAllName     = "";
	public String exampleName       = "";
	public String resetStateName    = "";
	
	@Override
	public final void finish() {
		// Stores the checkbox states before closing, so leaving through the menu image or any
		// other finish path keeps the user's table choices.
		saveSyncSettings();
		
		super.finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.import_export);
		// Any failure below is logged under Acc334, the same tag used in clickPart and
		// loadSyncSettings, so that tag alone does not tell the three apart.
		try{
			setLayoutMainLang();
			
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(AppDatabase.getLangStr(R.string.import_export));
			textTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
			textTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			// Back on the menu image calls the overridden finish, which saves settings first.
			imageMenu.setOnClickListener(new BackClickListener());
			// Order matters here: startPart must create the checkboxes before loadSyncSettings can
			// set them from the stored options.
			startPart();
			loadSyncSettings();
			
			AppContext.instance.permissionWRITE_EXTERNAL_STORAGE();
			

			setLayoutMainColor();
		}catch(Exception e){ArbGlobal.addError("Acc334", e);}
	}

	@Override
	public final void startPart(){
		try{
			restartButtonMain();
	        LinearLayout layout_parts = (LinearLayout) findViewById(R.id.layout_parts);
			// Labels are read again from AppDatabase.getLangStr on every call, so they follow the
			// current language; clickPart and every checkbox lookup depend on these exact strings.
			accountsName      = AppDatabase.getLangStr(R.string.accounts);
			customersName     = AppDatabase.getLangStr(R.string.customers);
			waitersName      = AppDatabase.getLangStr(R.string.waiters);
			tablesName       = AppDatabase.getLangStr(R.string.tables);
			partsName        = AppDatabase.getLangStr(R.string.parts);
			groupsName       = AppDatabase.getLangStr(R.string.groups);
			materialsName    = AppDatabase.getLangStr(R.string.materials);
			storesName       = AppDatabase.getLangStr(R.string.stores);
			notesName        = AppDatabase.getLangStr(R.string.notes);
			printersName     = AppDatabase.getLangStr(R.string.printers);
			taxesName        = AppDatabase.getLangStr(R.string.taxes);
			employeesName    = AppDatabase.getLangStr(R.string.employee);
			salarySystemName = AppDatabase.getLangStr(R.string.salary_system);
			galleryName      = AppDatabase.getLangStr(R.string.gallery);
			// Both data panels list the same fourteen labels in the same order, and each array is
			// passed as both of getPartMain's array arguments.
			String[] arrayOptions = {accountsName, customersName, waitersName, tablesName, partsName, groupsName, materialsName, storesName, notesName, printersName, taxesName, employeesName, salarySystemName, galleryName};
			// When accountMode is 13, 4 or 14, neither the options panel nor the import panel is
			// added, so no per-table checkboxes exist and the load and save methods return early.
			if(BillingUtils.accountMode != 13 && BillingUtils.accountMode != 4 && BillingUtils.accountMode != 14) layout_parts.addView(getPartMain(AppDatabase.getLangStr(R.string.options), arrayOptions, arrayOptions, false, false));
			String[] arrayUpdate = {accountsName, customersName, waitersName, tablesName, partsName, groupsName, materialsName, storesName, notesName, printersName, taxesName, employeesName, salarySystemName, galleryName};
			if(BillingUtils.accountMode != 13 && BillingUtils.accountMode != 4 && BillingUtils.accountMode != 14) layout_parts.addView(getPartMain(AppDatabase.getLangStr(R.string.import1), arrayUpdate, arrayUpdate, true, false));
			defaultName    = AppDatabase.getLangStr(R.string.default1);
			importName     = AppDatabase.getLangStr(R.string.import1);
			exportName     = AppDatabase.getLangStr(R.string.export);
			resetStateName = AppDatabase.getLangStr(R.string.reset_state_record);
			if(ArbDeveloper.isApp){
				importAllName  = AppDatabase.getLangStr(R.string.import_all);
				exportAllName  = AppDatabase.getLangStr(R.string.export_all);
				exampleName    = AppDatabase.getLangStr(R.string.example);
			}
			// In mode 14 the four main sync labels are blanked, but the sync panel below is still
			// built.
			if(BillingUtils.accountMode == 14){
				defaultName    = "";
				importName     = "";
				exportName     = "";
				resetStateName = "";
			}
			// The sync panel is always added; its array holds a literal "-" entry between
			// resetStateName and the three developer labels.
			String[] arrayBackup = {defaultName, importName, exportName, resetStateName, "-", importAllName, exportAllName, exampleName};
			layout_parts.addView(getPartMain(AppDatabase.getLangStr(R.string.sync), arrayBackup, arrayBackup, true, false));
		}catch(Exception e){ArbGlobal.addError("Acc119", e);}
	}
	
	@Override 
	public final boolean clickPart(KeyValue part){
			// The clicked key is compared with each label in turn and the first equal one wins.
			// The method returns true whether a label matched, none matched, or an exception was
			// logged.
			super.clickPart(part);
			try{
				// defaultName runs exportCheckedTables, importName runs importCheckedTables and
				// exportName runs clearCheckedTables; each of the three saves the checkbox states
				// before touching any table.
				if(part.key.equals(defaultName)){
					exportCheckedTables();
					return true;
				}else if(part.key.equals(importName)){
					importCheckedTables();
					return true;
				}else if(part.key.equals(exportName)){
					clearCheckedTables();
					return true;
				}else if(part.key.equals(resetStateName)){
					// Removes every row of UserStatus at once, with no confirmation step in this
					// method.
					AppDatabase.getDb().execSQL("delete from UserStatus");
				return true;
				}else if(part.key.equals(importAllName)){
					try{
						TableCsv tableCsv = new TableCsv(AppDatabase.getDb(), DbPaths.getDbFolder());
						String[] tableNames = TableNames.TABLE_NAMES;
						// Processes the first 86 entries of TableNames.TABLE_NAMES in array order.
						// A single try wraps the loop, so an exception on one table skips every
						// later one and is logged as Acc082.
						for(int i=0;i<86;i++) tableCsv.importTableDefault(tableNames[i], false);
						}catch(Exception e){ArbGlobal.addError("Acc082", e);}
					return true;
				}else if(part.key.equals(exportAllName)){
					try{
						TableCsv tableCsv = new TableCsv(AppDatabase.getDb(), DbPaths.getDbFolder());
						String[] tableNames = TableNames.TABLE_NAMES;
						// Same loop shape as import-all, calling exportTable for each name; the
						// first exception ends the loop and is logged as Acc083.
						for(int i=0;i<86;i++) tableCsv.exportTable(tableNames[i]);
						}catch(Exception e){ArbGlobal.addError("Acc083", e);}
					return true;
				}else if(part.key.equals(exampleName)){
					AppContext.instance.startDemoDB(this);
				return true;
				}else if(part.key.equals(accountsName)){
					// Each data label starts a file selection with its own request code, 5 for
					// accounts up to 18 for gallery in panel order. onActivityResult passes that
					// code unchanged to ImportThread, so changing a number here changes what
					// ImportThread receives.
					AppDatabase.selectImportFile(this, 5);
					return true;
				}else if(part.key.equals(customersName)){
					AppDatabase.selectImportFile(this, 6);
					return true;
				}else if(part.key.equals(waitersName)){
					AppDatabase.selectImportFile(this, 7);
					return true;
				}else if(part.key.equals(tablesName)){
					AppDatabase.selectImportFile(this, 8);
					return true;
				}else if(part.key.equals(partsName)){
					AppDatabase.selectImportFile(this, 9);
					return true;
				}else if(part.key.equals(groupsName)){
					AppDatabase.selectImportFile(this, 10);
					return true;
				}else if(part.key.equals(materialsName)){
					AppDatabase.selectImportFile(this, 11);
					return true;
				}else if(part.key.equals(storesName)){
					AppDatabase.selectImportFile(this, 12);
					return true;
				}else if(part.key.equals(notesName)){
					AppDatabase.selectImportFile(this, 13);
					return true;
				}else if(part.key.equals(printersName)){
					AppDatabase.selectImportFile(this, 14);
					return true;
				}else if(part.key.equals(taxesName)){
					AppDatabase.selectImportFile(this, 15);
					return true;
				}else if(part.key.equals(employeesName)){
					AppDatabase.selectImportFile(this, 16);
					return true;
				}else if(part.key.equals(salarySystemName)){
					AppDatabase.selectImportFile(this, 17);
					return true;
				}else if(part.key.equals(galleryName)){
					AppDatabase.selectImportFile(this, 18);
					return true;
				
				}
			}catch(Exception e){ArbGlobal.addError("Acc334", e);}
		return true;
	}
	
	/**
	 * Bound to the menu image in onCreate; it goes through the overridden finish, so the checkbox
	 * states are saved.
	 */
	public final class BackClickListener implements View.OnClickListener{@Override public final void onClick(View v){finish();}}
	
	/**
	 * Inserts one row into Groups and returns its new GUID. Number is one above
	 * AppDatabase.getMaxNumber("Groups"), so a maximum of 7 gives 8, and Code comes from
	 * TableNames.generateCodeWhere.
	 */
	public static String insertGroup(String groupName) throws Exception {
        String groupGUID="";
        int number=0;
	
		number=AppDatabase.getMaxNumber("Groups")+1;
        
        String code= TableNames.generateCodeWhere("Groups","");
        groupGUID=ArbSQLGlobal.newGuid();
        
        // Escape single quotes for the SQL literals below
        if(groupName != null) groupName = groupName.replace("'", "''");
        
        boolean exists=false;
        // The duplicate check uses the escaped name, so a name such as O'Brien is compared as
        // written. If any group already has that name, it is replaced by StringUtil.concat of
        // "Export" and the new code, and that replacement fills both Name and LatinName.
        if(AppDatabase.getDb().getCount("Groups", "Name='"+groupName+"'") > 0)exists=true;

        if(exists)groupName=StringUtil.concat("Export", code);
        String s=" Insert into Groups "; 
        s+= " (";
        s+= "Number";
        s+= ", ";
        s+= "Code";
        s+= ", ";
        s+= "Name";
        s+= ", ";
        s+= "LatinName";
        s+= ", ";
        s+= "Notes";
        s+= ", ";
        s+= "Ord";
        s+= ", ";
        s+= "Color";
        s+= ", ";
        s+= "IsView";
        s+= ", ";
        s+= "IsWeb";
        s+= ", ";
        s+= "IsViewPos";
        s+= ", ";
        s+= "IsViewWaiters";
        s+= ", ";
        s+= "ParentGUID";
        s+= ", ";
        s+= "ModifiedDate";
        s+= ", ";
        s+= "UserGUID";
        s+= ", ";
        s+= "GUID";
        s+= ") ";
        // Values follow the column list in order: empty Notes, Ord 0, Color -1, the four view
        // flags set to 1, ParentGUID as the all-zero GUID, then the current time,
        // AppDatabase.userGUID and the new GUID.
        s+= " values (";
        s+= Integer.toString(number);
        s+= ", ";
        s+=" '"+code+"' ";
        s+= ", ";
        s+=" '"+groupName+"' ";
        s+= ", ";
        s+=" '"+groupName+"' ";
        s+= ", ";
        s+=" '"+""+"' ";
        s+= ", ";
        s+=" "+0+" ";
        s+= ", ";
        s+=" "+-1+" ";
        s+= ", ";
        s+=" "+1+" ";
        s+= ", ";
        s+=" "+1+" ";
        s+= ", ";
        s+=" "+1+" ";
        s+= ", ";
        s+=" "+1+" ";
        s+= ", ";
        // The all-zero GUID is the same value fixUngroupedRecords treats as an unset reference.
        s+=" '"+"00000000-0000-0000-0000-000000000000"+"' ";
        s+= ", ";
        s+=" '"+AppDatabase.getDateTimeNow()+"' ";
        s+= ", ";
        s+=" '"+AppDatabase.userGUID+"' ";
        s+= ", ";
        s+=" '"+groupGUID+"' ";
        s+= ") ";
        AppDatabase.getDb().execSQL(s);
        
        return groupGUID;
    }
	
	/**
	 * Creates one Parts row and returns its GUID; Number and Code are derived the same way as in
	 * insertGroup.
	 */
	public static String insertPart() throws Exception {
        String partGUID="";
		String s="";
        boolean recordExists=false;
        int number=0;
        
        number=AppDatabase.getMaxNumber("Parts")+1;
        
        String code=TableNames.generateCodeWhere("Parts","");
		
		String name = "Export";
		partGUID=ArbSQLGlobal.newGuid();
        
        recordExists=false;
        // The name is a fixed literal, so it needs no escaping. If a part named Export already
        // exists, the name becomes StringUtil.concat of "Export" and the new code.
        if(AppDatabase.getDb().getCount("Parts", "Name='"+name+"'") > 0)recordExists=true;        
        if(recordExists)name=StringUtil.concat("Export", code);
        
		s=" Insert into Parts "; 
        s+= " (";
        s+= "Number";
        s+= ", ";
        s+= "Code";
        s+= ", ";
        s+= "Name";
        s+= ", ";
        s+= "LatinName";
        s+= ", ";
        s+= "Notes";
        s+= ", ";
        s+= "IsView";
        s+= ", ";
        s+= "PrinterGUID";
        s+= ", ";
        s+= "ParentGUID";
        s+= ", ";
        s+= "ModifiedDate";
        s+= ", ";
        s+= "UserGUID";
        s+= ", ";
        s+= "GUID";
        s+= ") ";
        s+= " values (";
        s+= Integer.toString(number);
        s+= ", ";
        s+=" '"+code+"' ";
        s+= ", ";
        s+=" '"+name+"' ";
        s+= ", ";
        s+=" '"+name+"' ";
        s+= ", ";
        s+=" '"+""+"' ";
        s+= ", ";
        // IsView is 1, and both PrinterGUID and ParentGUID below get the all-zero GUID.
        s+=" "+1+" ";
        s+= ", ";
        s+=" '"+"00000000-0000-0000-0000-000000000000"+"' ";
        s+= ", ";
        s+=" '"+"00000000-0000-0000-0000-000000000000"+"' ";
        s+= ", ";
        s+=" '"+AppDatabase.getDateTimeNow()+"' ";
        s+= ", ";
        s+=" '"+AppDatabase.userGUID+"' ";
        s+= ", ";
        s+=" '"+partGUID+"' ";
        s+= ") ";
        AppDatabase.getDb().execSQL(s);

        return partGUID;
    }
	
	// Assigns materials without a group or part to newly created records
	public static void fixUngroupedRecords(ImportExport s){
		
		try{
			// A material counts as ungrouped when GroupGUID is null or the all-zero GUID; COALESCE
			// folds both cases into one comparison, and the part check below uses the same test.
			if(AppDatabase.getDb().getCount("Materials", " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ") > 0){
				ArbDbCursor c = null;
				// An error in the group step is logged as Acc026 and the cursor is closed in
				// finally; the part step below still runs afterwards.
				try{
					
					// Grouping by Notes yields one row per distinct Notes value, and each becomes
					// one new group named after it, or "Export" when Notes is empty. Example:
					// notes "Drinks", "Drinks" and "" give two groups, and the two Drinks
					// materials share one group GUID.
					c = AppDatabase.getDb().rawQuery(" select COALESCE(Notes, '') as Notes from Materials  where  COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'  group by COALESCE(Notes, '') ");
					for (c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
						String notes  = c.getStr("Notes");
						String sGroup = "Export";
						if(!notes.equals("")) sGroup = notes;
						String groupGUID = insertGroup(sGroup);
						// The update matches only rows that are still ungrouped and have this
						// exact Notes value, escaped for the literal. It clears Notes once that
						// text has served as the group name.
						String sql = " update Materials set ";
						      sql += " GroupGUID = '"+groupGUID+"' ";
						      sql += " , Notes = '' ";
						      sql += " where ";
						      sql += " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";
						      sql += " and COALESCE(Notes, '') = '"+notes.replace("'", "''")+"'";
						AppDatabase.getDb().execSQL(sql);
					}
					
				}catch(Exception ins){ArbGlobal.addError("Acc026", ins);
				}finally{if(c != null){c.close();}}
			}
			// Every material without a part shares one new part from insertPart, whatever its
			// Notes.
			if(AppDatabase.getDb().getCount("Materials", " COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ") > 0){
				String partGUID = insertPart();
				String sql = " update Materials set ";
  					   sql += " PartGUID = '"+partGUID+"' ";
  					   sql += " where ";
  					   sql += " COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";
  				 AppDatabase.getDb().execSQL(sql);
			}
		}catch(Exception e){ArbGlobal.addError("Acc473", e);
		}
	}
	
	/**
	 * Calls TableCsv.exportHeader for each checked table in the fixed panel order; the waiters
	 * checkbox maps to the Hosts table. One try covers all tables, so the first exception stops
	 * the rest and is logged as Acc169.
	 */
	public final void exportCheckedTables() {
		saveSyncSettings();
		try{
			TableCsv tableCsv = new TableCsv(AppDatabase.getDb(), DbPaths.getDbFolder());
			if(getCheckBoxPart(accountsName, accountsName).isChecked()) tableCsv.exportHeader("Accounts");
			if(getCheckBoxPart(customersName, customersName).isChecked()) tableCsv.exportHeader("Customers");
			if(getCheckBoxPart(waitersName, waitersName).isChecked()) tableCsv.exportHeader("Hosts");
			if(getCheckBoxPart(tablesName, tablesName).isChecked()) tableCsv.exportHeader("Tables");
			if(getCheckBoxPart(partsName, partsName).isChecked()) tableCsv.exportHeader("Parts");
			if(getCheckBoxPart(groupsName, groupsName).isChecked()) tableCsv.exportHeader("Groups");
			if(getCheckBoxPart(materialsName, materialsName).isChecked()) tableCsv.exportHeader("Materials");
			if(getCheckBoxPart(storesName, storesName).isChecked()) tableCsv.exportHeader("Stores");
			if(getCheckBoxPart(notesName, notesName).isChecked()) tableCsv.exportHeader("Notes");
			if(getCheckBoxPart(printersName, printersName).isChecked()) tableCsv.exportHeader("Printers");
			if(getCheckBoxPart(taxesName, taxesName).isChecked()) tableCsv.exportHeader("Taxes");
			if(getCheckBoxPart(employeesName, employeesName).isChecked()) tableCsv.exportHeader("Employees");
			if(getCheckBoxPart(salarySystemName, salarySystemName).isChecked()) tableCsv.exportHeader("SalarySystems");
			if(getCheckBoxPart(galleryName, galleryName).isChecked()) tableCsv.exportHeader("Gallery");
		}catch(Exception e){ArbGlobal.addError("Acc169", e);}
	}
	
	/**
	 * Follows the same pattern with TableCsv.exportTable and is reached from the button labelled
	 * exportName; the first exception stops later tables and is logged as Acc078.
	 */
	public final void clearCheckedTables() {
		saveSyncSettings();
		try{
			TableCsv tableCsv = new TableCsv(AppDatabase.getDb(), DbPaths.getDbFolder());
			if(getCheckBoxPart(accountsName, accountsName).isChecked()) tableCsv.exportTable("Accounts");
			if(getCheckBoxPart(customersName, customersName).isChecked()) tableCsv.exportTable("Customers");
			if(getCheckBoxPart(waitersName, waitersName).isChecked()) tableCsv.exportTable("Hosts");
			if(getCheckBoxPart(tablesName, tablesName).isChecked()) tableCsv.exportTable("Tables");
			if(getCheckBoxPart(partsName, partsName).isChecked()) tableCsv.exportTable("Parts");
			if(getCheckBoxPart(groupsName, groupsName).isChecked()) tableCsv.exportTable("Groups");
			if(getCheckBoxPart(materialsName, materialsName).isChecked()) tableCsv.exportTable("Materials");
			if(getCheckBoxPart(storesName, storesName).isChecked()) tableCsv.exportTable("Stores");
			if(getCheckBoxPart(notesName, notesName).isChecked()) tableCsv.exportTable("Notes");
			if(getCheckBoxPart(printersName, printersName).isChecked()) tableCsv.exportTable("Printers");
			if(getCheckBoxPart(taxesName, taxesName).isChecked()) tableCsv.exportTable("Taxes");
			if(getCheckBoxPart(employeesName, employeesName).isChecked()) tableCsv.exportTable("Employees");
			if(getCheckBoxPart(salarySystemName, salarySystemName).isChecked()) tableCsv.exportTable("SalarySystems");
			if(getCheckBoxPart(galleryName, galleryName).isChecked()) tableCsv.exportTable("Gallery");
		}catch(Exception e){ArbGlobal.addError("Acc078", e);}
	}
	
	/**
	 * Calls importTableDefault with false for each checked table in panel order, so Parts and
	 * Groups are imported before Materials. The first exception stops later tables and is logged
	 * as Acc080.
	 */
	public final void importCheckedTables() {
		saveSyncSettings();
		try{
			TableCsv tableCsv = new TableCsv(AppDatabase.getDb(), DbPaths.getDbFolder());
			if(getCheckBoxPart(accountsName, accountsName).isChecked()) tableCsv.importTableDefault("Accounts", false);
			if(getCheckBoxPart(customersName, customersName).isChecked()) tableCsv.importTableDefault("Customers", false);
			if(getCheckBoxPart(waitersName, waitersName).isChecked()) tableCsv.importTableDefault("Hosts", false);
			if(getCheckBoxPart(tablesName, tablesName).isChecked()) tableCsv.importTableDefault("Tables", false);
			if(getCheckBoxPart(partsName, partsName).isChecked()) tableCsv.importTableDefault("Parts", false);
			if(getCheckBoxPart(groupsName, groupsName).isChecked()) tableCsv.importTableDefault("Groups", false);
			if(getCheckBoxPart(materialsName, materialsName).isChecked()) tableCsv.importTableDefault("Materials", false);
			if(getCheckBoxPart(storesName, storesName).isChecked()) tableCsv.importTableDefault("Stores", false);
			if(getCheckBoxPart(notesName, notesName).isChecked()) tableCsv.importTableDefault("Notes", false);
			if(getCheckBoxPart(printersName, printersName).isChecked()) tableCsv.importTableDefault("Printers", false);
			if(getCheckBoxPart(taxesName, taxesName).isChecked()) tableCsv.importTableDefault("Taxes", false);
			if(getCheckBoxPart(employeesName, employeesName).isChecked()) tableCsv.importTableDefault("Employees", false);
			if(getCheckBoxPart(salarySystemName, salarySystemName).isChecked()) tableCsv.importTableDefault("SalarySystems", false);
			if(getCheckBoxPart(galleryName, galleryName).isChecked()) tableCsv.importTableDefault("Gallery", false);
		}catch(Exception e){ArbGlobal.addError("Acc080", e);}
	}
	
	/**
	 * Each option defaults to true, so with nothing stored every table starts checked. The keys
	 * must match those in saveSyncSettings; the waiters box uses isSyncHosts and the salary box
	 * uses isSyncSalarySystem.
	 */
	public final void loadSyncSettings() {
		try{
			// Modes 13, 4 and 14 build no options panel, so there are no boxes to fill or store.
			if(getCheckBoxPart(accountsName, accountsName) == null) return;
			getCheckBoxPart(accountsName, accountsName).setChecked(AppOptions.getBoolOption("isSyncAccounts", true));
			getCheckBoxPart(customersName, customersName).setChecked(AppOptions.getBoolOption("isSyncCustomers", true));
			getCheckBoxPart(waitersName, waitersName).setChecked(AppOptions.getBoolOption("isSyncHosts", true));
			getCheckBoxPart(tablesName, tablesName).setChecked(AppOptions.getBoolOption("isSyncTables", true));
			getCheckBoxPart(partsName, partsName).setChecked(AppOptions.getBoolOption("isSyncParts", true));
			getCheckBoxPart(groupsName, groupsName).setChecked(AppOptions.getBoolOption("isSyncGroups", true));
			getCheckBoxPart(materialsName, materialsName).setChecked(AppOptions.getBoolOption("isSyncMaterials", true));
			getCheckBoxPart(storesName, storesName).setChecked(AppOptions.getBoolOption("isSyncStores", true));
			getCheckBoxPart(notesName, notesName).setChecked(AppOptions.getBoolOption("isSyncNotes", true));
			getCheckBoxPart(printersName, printersName).setChecked(AppOptions.getBoolOption("isSyncPrinters", true));
			getCheckBoxPart(taxesName, taxesName).setChecked(AppOptions.getBoolOption("isSyncTaxes", true));
			getCheckBoxPart(employeesName, employeesName).setChecked(AppOptions.getBoolOption("isSyncEmployees", true));
			getCheckBoxPart(salarySystemName, salarySystemName).setChecked(AppOptions.getBoolOption("isSyncSalarySystem", true));
			getCheckBoxPart(galleryName, galleryName).setChecked(AppOptions.getBoolOption("isSyncGallery", true));
		}catch(Exception e){ArbGlobal.addError("Acc334", e);}
	}
	
	/**
	 * Writes the fourteen boxes back under the same keys loadSyncSettings reads. It runs from
	 * finish and at the start of each of the three batch actions.
	 */
	public final void saveSyncSettings() {
		try{
			// Modes 13, 4 and 14 build no options panel, so there are no boxes to fill or store.
			if(getCheckBoxPart(accountsName, accountsName) == null) return;
			AppOptions.setBoolOption("isSyncAccounts", getCheckBoxPart(accountsName, accountsName).isChecked());
			AppOptions.setBoolOption("isSyncCustomers", getCheckBoxPart(customersName, customersName).isChecked());
			AppOptions.setBoolOption("isSyncHosts", getCheckBoxPart(waitersName, waitersName).isChecked());
			AppOptions.setBoolOption("isSyncTables", getCheckBoxPart(tablesName, tablesName).isChecked());
			AppOptions.setBoolOption("isSyncParts", getCheckBoxPart(partsName, partsName).isChecked());
			AppOptions.setBoolOption("isSyncGroups", getCheckBoxPart(groupsName, groupsName).isChecked());
			AppOptions.setBoolOption("isSyncMaterials", getCheckBoxPart(materialsName, materialsName).isChecked());
			AppOptions.setBoolOption("isSyncStores", getCheckBoxPart(storesName, storesName).isChecked());
			AppOptions.setBoolOption("isSyncNotes", getCheckBoxPart(notesName, notesName).isChecked());
			AppOptions.setBoolOption("isSyncPrinters", getCheckBoxPart(printersName, printersName).isChecked());
			AppOptions.setBoolOption("isSyncTaxes", getCheckBoxPart(taxesName, taxesName).isChecked());
			AppOptions.setBoolOption("isSyncEmployees", getCheckBoxPart(employeesName, employeesName).isChecked());
			AppOptions.setBoolOption("isSyncSalarySystem", getCheckBoxPart(salarySystemName, salarySystemName).isChecked());
			AppOptions.setBoolOption("isSyncGallery", getCheckBoxPart(galleryName, galleryName).isChecked());
		}catch(Exception e){ArbGlobal.addError("Acc335", e);}
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled selection, returns before any
		// dialog is shown.
		if(resultCode != Activity.RESULT_OK) return;
		try{
			Uri selectedUri = data.getData();
			// Only the Uri's path string goes to ImportThread, together with the request code
			// chosen in clickPart.
			String selectedPath = selectedUri.getPath();
			// The dialog is indeterminate and is handed to ImportThread along with this activity.
			ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.sync_please_wait), true);
			ImportThread importThread = new ImportThread(this, requestCode, selectedPath, progressDialog);
			importThread.start();
		}catch(Exception e){ArbGlobal.addError("Acc352", e);}
	}
}
