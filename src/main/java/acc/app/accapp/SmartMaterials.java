/*
 * Bulk-imports materials typed as parallel multi-line text fields, where line i of every field
 * describes material i. clickOK reads the edit fields and, on a background thread, fills ten
 * parallel arrays with defaults, overwrites them line by line through splitLines, then calls
 * importRows. importRows first inserts any missing groups and parts into the Groups and Parts
 * tables, then hands each non-empty name row to the UI thread through MaterialFillRunnable and
 * polls waitingForUi until it is set back to false. Any text left in invalidNames is shown in a
 * dialog afterwards. startSetting and setupTabs reduce the inherited card screen to the smart
 * input tab and hide fields according to options.
 */
package acc.app.accapp;

import app.main.MaterialFillRunnable;
import app.main.BillingUtils;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.CodeGenerator;
import acc.db.arbdatabase.UiThreadPoster;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TabHost;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.ArbDBEditNull;

import com.taldavik.delivery.R;

public class SmartMaterials extends CardMaterials {

	/**
	 * Parallel row arrays indexed by line position, sized 10000 in clickOK; untouched entries keep
	 * their defaults: "" for text, "0" for prices, and the general label for group and part.
	 */
	public String[] names,ltNames,prices,prices3,groups,parts,barcodes
																,units00,units02,unit02Facts;
	/**
	 * Set true by importRows before each row is posted; the import thread polls it every 10 ms, so
	 * only one row is in flight at a time.
	 */
	public boolean waitingForUi=false;
	/**
	 * Reset at the start of each importRows; if it is non-empty at the end, it becomes the body of
	 * the check-name dialog.
	 */
	public String invalidNames="";
	/**
	 * Last name passed to addGroup or addPart, so consecutive repeats skip the database lookup;
	 * after the typed lines, every remaining row holds the general label, so only the first of
	 * those reaches the query.
	 */
	public String lastGroupName="",lastPartName="";

	// puts each trimmed line of txt into arr, starting at index 0
	public static void splitLines(SmartMaterials app,String txt,String[] arr){
		try {
			// An empty field leaves every default in arr untouched, so an untyped column falls
			// back to its defaults.
			if (txt.equals(""))return;
			int indx=-1;
			// Trimming drops leading and trailing blank lines, so a final newline adds no extra
			// row; inner blank lines still become "" entries. Example: "a\n b \nc" gives
			// arr[0]="a", arr[1]="b", arr[2]="c".
			txt=txt.trim();
			
			String tmp="";
			
			while (txt.indexOf("\n")>=0) {
				tmp = txt.substring(0,txt.indexOf("\n"));
				txt = txt.substring(txt.indexOf("\n")+1,txt.length());
				
				// More lines than arr.length throws here; it is caught and logged below, so
				// earlier lines stay filled and the rest are dropped.
				arr[++indx]=tmp.trim();
			}
			
			// The last line has no trailing newline, so the loop leaves it in txt.
			if (!txt.equals("")) arr[++indx]=txt.trim();
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc351", e);
		}
	}
	
	
	public static void importRows(SmartMaterials app){
		app.invalidNames="";
		try {
		
		// Groups and parts are created before any material row, so every row's group and part
		// already exists when it is filled; "" entries come from blank lines and are skipped.
		for (int i = 0; i < app.groups.length; i++) {
			if (!app.groups[i].equals(""))app.addGroup(app.groups[i]);
		}
		
		for (int i = 0; i < app.parts.length; i++) {
			if (!app.parts[i].equals(""))app.addPart(app.parts[i]);
		}
		
		// Rows whose name is "" are skipped, so a blank name line leaves a gap without shifting
		// the other columns.
		for (int i = 0; i < app.names.length; i++) {
			if (!app.names[i].equals("")){
				app.waitingForUi=true;
				app.runOnUiThread(new MaterialFillRunnable(app,i));
				// wait until the UI thread has handled this row
				while(app.waitingForUi)ArbGlobal.sleepThread(10);
			}
		}
		
		
		} catch (Exception e) {
			ArbGlobal.addError("Acc351", e);
		}
		
		// Runs even if the loop threw, so names collected before the failure are still reported.
		if (!app.invalidNames.equals("")){
    		new UiThreadPoster(
					app
					,AppDatabase.getLangString(R.string.meg_check_name)
					,app.invalidNames,true);
    	}
	}
	

	public void clickOK(View v){
		
		// While the cash-drawer flag is set, the click does nothing.
		if (AppOptions.isCashDrawerOpen)return;		

		try {
			
		
			// The fields are final so the worker thread below can read them.
			final ArbDBEditNull editName=(ArbDBEditNull)findViewById(R.id.editName2);
			final ArbDBEditNull editLtName=(ArbDBEditNull)findViewById(R.id.editLatinName2);
			final ArbDBEditNull editPrice=(ArbDBEditNull)findViewById(R.id.editPrice2);
			final ArbDBEditNull editPrice3=(ArbDBEditNull)findViewById(R.id.editPrice3);
			final ArbDBEditNull editGroup=(ArbDBEditNull)findViewById(R.id.editGroup2);
			final ArbDBEditNull editPart=(ArbDBEditNull)findViewById(R.id.editPart2);
			final ArbDBEditNull editBarcode=(ArbDBEditNull)findViewById(R.id.editBarcodeA2);
			final ArbDBEditNull editUnit00=(ArbDBEditNull)findViewById(R.id.editUnity00);
			final ArbDBEditNull editUnit02=(ArbDBEditNull)findViewById(R.id.editUnity02);
			final ArbDBEditNull editUnit02Fact=(ArbDBEditNull)findViewById(R.id.editUnit02Fact);
			// The dialog is cancelled in the finally block, so it closes whether the import
			// succeeds or fails.
			final ProgressDialog progressDialog=ProgressDialog.show(this, "", AppDatabase.getLangString(R.string.sync_please_wait),true);
			new Thread() {
			      @Override
					public void run() {
			          try {
			        	  
			        	  // Caps one import at 10000 rows; see splitLines for longer input.
			        	  final int max=10000;
			        	  names = new String[max];
			        	  ltNames = new String[max];
			        	  prices = new String[max];
			        	  prices3 = new String[max];
			        	  groups = new String[max];
			        	  parts = new String[max];
			        	  barcodes= new String[max];
			        	  units00 = new String[max];
			        	  units02 = new String[max];
			        	  unit02Facts = new String[max];
			        	  for (int i = 0; i < names.length; i++) {
			        		  names[i]="";
			        		  ltNames[i]="";
			        		  prices[i]="0";
			        		  prices3[i]="0";
			        		  // Rows without a group or part line fall into the general group and
			        		  // part, which addGroup and addPart create if absent.
			        		  groups[i]=AppDatabase.getLangString(R.string.general);
			        		  parts[i]=AppDatabase.getLangString(R.string.general);
			        		  barcodes[i]="";
			        		  units00[i]="";
			        		  units02[i]="";
			        		  unit02Facts[i]="";
						}

			        	  splitLines(SmartMaterials.this,editName.getStr(),names);
			        	  splitLines(SmartMaterials.this,editLtName.getStr(),ltNames);
			        	  splitLines(SmartMaterials.this,editPrice.getStr(),prices);
			        	  splitLines(SmartMaterials.this,editPrice3.getStr(),prices3);
			        	  splitLines(SmartMaterials.this,editGroup.getStr(),groups);
			        	  splitLines(SmartMaterials.this,editPart.getStr(),parts);
			        	  splitLines(SmartMaterials.this,editBarcode.getStr(),barcodes);
			        	  splitLines(SmartMaterials.this,editUnit00.getStr(),units00);
			        	  splitLines(SmartMaterials.this,editUnit02.getStr(),units02);
			        	  splitLines(SmartMaterials.this,editUnit02Fact.getStr(),unit02Facts);
			        	  
			        	  // Runs on this worker thread, so its polling loop blocks only this
			        	  // thread, not the UI.
			        	  importRows(SmartMaterials.this);
			        	  
			          } catch (Exception e) {
			    		  ArbGlobal.addError("Acc351", e);
			    	  }finally{
			    		  progressDialog.cancel();
			    	  }
			      }
			   }.start();
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc733", e);
		}
	}
	

	@Override
	public final void setupTabs(){
			
		try {
			
			TabHost tabs = (TabHost)findViewById(R.id.tab_host);
			tabs.setup();
			
			// Tabs for general, units and price are built but never added, so index 0 below is the
			// smart input tab.
			TabHost.TabSpec spec1 = tabs.newTabSpec("tabGeneral");
	        spec1.setIndicator(getLang(R.string.general));
	        spec1.setContent(R.id.tabGeneral);
	        
			
	        TabHost.TabSpec spec2 = tabs.newTabSpec("tabUnity");
	        spec2.setIndicator(getLang(R.string.units));
	        spec2.setContent(R.id.tabUnity);
	        
	        
	        TabHost.TabSpec spec4 = tabs.newTabSpec("tabPrice");
	        spec4.setIndicator(getLang(R.string.price));
	        spec4.setContent(R.id.tabPrice);
		
	        TabHost.TabSpec spec6 = tabs.newTabSpec("tabQuick");
	        spec6.setIndicator(getLang(R.string.smart_input));
	        spec6.setContent(R.id.tabQuick);
	        
	        // only the smart input tab is shown
	        tabs.addTab(spec6);
	        
	        tabs.setCurrentTab(0);
	        
		} catch (Exception e) {
			ArbGlobal.addError("Acc196", e);
		}
		
	}

	@Override
	public final void startSetting(){
		 
		 // The inherited setup runs first, so the views hidden below already exist in the layout.
		 super.startSetting();
		 
		 this.findViewById(R.id.layoutTitle2).setVisibility(View.GONE);
		 this.findViewById(R.id.layoutCode).setVisibility(View.GONE);
		 this.findViewById(R.id.layoutName).setVisibility(View.GONE);
		 this.findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
		 
		 // With fewer than two columns allowed, the unit fields are hidden.
		 if (AppOptions.getMaxColumns()<2) {
			 this.findViewById(R.id.textUnity00).setVisibility(View.GONE);
			 this.findViewById(R.id.editUnity00).setVisibility(View.GONE);
			 this.findViewById(R.id.textUnity02).setVisibility(View.GONE);
			 this.findViewById(R.id.editUnity02).setVisibility(View.GONE);
			 this.findViewById(R.id.textUnit02Fact).setVisibility(View.GONE);
			 this.findViewById(R.id.editUnit02Fact).setVisibility(View.GONE);
		 }
		 
		 if(!AppOptions.isShowLatinName){
			 this.findViewById(R.id.textLatinName2).setVisibility(View.GONE);
			 this.findViewById(R.id.editLatinName2).setVisibility(View.GONE);
		 }
		 if(!AppOptions.isShowLatinName){
			 this.findViewById(R.id.textLatinName2).setVisibility(View.GONE);
			 this.findViewById(R.id.editLatinName2).setVisibility(View.GONE);
		 }
		 
		 // The part field is shown only in session one and outside account modes 12 and 13.
		 if(!AppOptions.isSessionOne()
				 || BillingUtils.accountMode==12 || BillingUtils.accountMode==13){
			 this.findViewById(R.id.textPart2).setVisibility(View.GONE);
			 this.findViewById(R.id.editPart2).setVisibility(View.GONE);
		 }
		 
		 if(BillingUtils.accountMode==14){
			 this.findViewById(R.id.textBarcode00).setVisibility(View.GONE);
			 this.findViewById(R.id.editBarcodeA2).setVisibility(View.GONE);
			 this.findViewById(R.id.textPrice300).setVisibility(View.GONE);
			 this.findViewById(R.id.editPrice3).setVisibility(View.GONE);
		 }
		 
	}
	
	
	public final void addGroup(String name){
		try {
			
			// Same name as the previous call: returns without querying.
			if (lastGroupName.equals(name))return;
			lastGroupName=name;
			// quotes are doubled so the name stays inside its SQL literal
			String sqlName=name.replace("'", "''");
			// An existing group with this exact name is reused and not inserted again.
			int found=AppDatabase.getDb().getCount("Groups", "Name='"+sqlName+"'");
			if (found>0)return;
			
			// The number is one above the current maximum, and the code comes from CodeGenerator.
			int max = AppDatabase.getMaxNumber("Groups") + 1;
			String ord=CodeGenerator.generateCodeWhere("Groups", "");
			String parentGuid="00000000-0000-0000-0000-000000000000";
			// Written in order into IsViewPos, IsViewWaiters, IsView and IsWeb.
			String g0="1",g1="1",g2="1",g3="0";
			
			String id=ArbSQLGlobal.newGuid();

			// The name fills both Name and LatinName; the generated ord goes into Code, while the
			// Ord column gets literal 0 and Color gets -1.
			String sql = " Insert into Groups "
					+" (Number, Code, Name, LatinName, Notes, Ord, Color, IsViewPos, IsViewWaiters, IsView, IsWeb, ParentGUID, ModifiedDate, UserGUID, GUID) "
					+" values ("+Integer.toString(max)+", '"+ord+"', '"+sqlName+"', '"+sqlName+"', '',"
					+" "+"0, -1, "+g0+", "+g1+", "+g2+", "+g3+", '"+parentGuid+"'"
					+", '"+AppDatabase.getDateTimeNow()+"', '"+AppDatabase.userGuid+"', '"+id+"') ";
			AppDatabase.getDb().execSQL(sql);
			
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc351", e);
		}
		
	}
	
	public final void addPart(String name) {
		try {
			
			if (lastPartName.equals(name))return;
			lastPartName=name;
			// quotes are doubled so the name stays inside its SQL literal
			String sqlName=name.replace("'", "''");
			// An existing part with this exact name is reused and not inserted again.
			int found=AppDatabase.getDb().getCount("Parts", "Name='"+sqlName+"'");
			if (found>0)return;
			
			int max = AppDatabase.getMaxNumber("Parts") + 1;
			String ord=CodeGenerator.generateCodeWhere("Parts", "");
			String id=ArbSQLGlobal.newGuid();
			String printerGuid="00000000-0000-0000-0000-000000000000";
			String parentGuid="00000000-0000-0000-0000-000000000000";

			// Same pattern as addGroup: the name fills both Name and LatinName, IsView is 1, and
			// Notes is empty.
			String sql = " Insert into Parts "
					+" (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ModifiedDate, UserGUID, GUID) "
					+" values ("+Integer.toString(max)+", '"+ord+"', '"+sqlName+"', '"+sqlName+"', '"+""+"'"
					+", "+"1"+", '"+printerGuid+"', '"+parentGuid+"'"
					+", '"+AppDatabase.getDateTimeNow()+"', '"+AppDatabase.userGuid+"', '"+id+"') ";

			AppDatabase.getDb().execSQL(sql);
			

		} catch (Exception e) {
			ArbGlobal.addError("Acc351", e);
		}
	}
	
}
