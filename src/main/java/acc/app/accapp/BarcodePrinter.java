/*
 * Screen for printing barcode labels for one material. Choosing a material fills the unit spinner
 * and a consumer price. Choosing a unit puts that unit's code in the barcode field and its
 * converted, rounded price in the price field. The print button checks the choices, saves a
 * changed resolution or printer as user options, and then starts a DatabaseSyncThread with a
 * semicolon-joined record and the copy count. The fields materialGuid and selectedUnitIndex are
 * shared by the two listeners, so each one reacts only to a real change.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.DatabaseSyncThread;
import app.main.MigrationMenu;
import app.main.UnitAdapter;

import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PrintersEdit;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.FileStorage;
import acc.db.arbdatabase.LookupEdit;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.RowData;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BarcodePrinter extends ArbBaseActivity{
	public MaterialsEdit materialsEdit;
	public Spinner unitSpinner;
	public ArbDBEditText priceEdit;
	public ArbDBEditText resolutionEdit;
	public ArbDBEditText barcodeEdit;
	public ArbDBEditText countEdit;
	public PrintersEdit printersEdit;
	public UnitAdapter unitAdapter;
	/**
	 * Position of the unit last applied to the price and barcode fields. Resetting it to -1 makes
	 * the next spinner selection always apply, because no position can equal -1.
	 */
	public int selectedUnitIndex = -1;
	/**
	 * Material now loaded. Each GUID from the lookup is compared with it, so choosing the same
	 * material again leaves the spinner and price as they are.
	 */
	public String materialGuid = "00000000-0000-0000-0000-000000000000"; 
			
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_printer);
		
		try{
			setLayoutColorAndLang();
			((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(AppUtil.getLang(R.string.barcode_printer));
			textTitle.setOnClickListener(new ProcessorClickListener());
			textTitle.setOnLongClickListener(new ProcessorLongClickListener());
			
			materialsEdit = (MaterialsEdit)findViewById(R.id.editMaterials);
			materialsEdit.infoLabel = (TextView)findViewById(R.id.textMaterials);
			materialsEdit.priceType = "Consumer";
			materialsEdit.loadMaterials(this, false);
			unitSpinner = (Spinner)findViewById(R.id.spinnerUnity);
			priceEdit = (ArbDBEditText)findViewById(R.id.editPrice);
			barcodeEdit = (ArbDBEditText)findViewById(R.id.editBarcode);
			countEdit = (ArbDBEditText)findViewById(R.id.editCount);
			countEdit.setText("1");
			resolutionEdit = (ArbDBEditText)findViewById(R.id.editPrintResolutionSticker);
			printersEdit = (PrintersEdit)findViewById(R.id.editPrinters);
			printersEdit.infoLabel = (TextView)findViewById(R.id.textPrinters);
			printersEdit.loadPrinters(this);
			// The printer chosen here is set again further down from
			// SettingsActivity.printerBarcodeGUID, which printBarcodes keeps up to date.
			printersEdit.setGUID(AppSettings.printersDef);
			
			// Price and barcode are filled only by the listeners below.
			priceEdit.setReadOnly();
			barcodeEdit.setReadOnly();
			gravityTextView(R.id.layoutCards);
			
			materialsEdit.setOnSetGuid(new LookupEdit.OnGuidSetListener() {
				@Override
				public void onGuidChanged(RowData row, String uniqueUnit) {
					String newGuid = row.guid;
					if(!materialGuid.equals(newGuid)){
						materialGuid = newGuid;
						// Forgetting the old position makes the unit listener refill price and
						// barcode for the new material's units, even if the new position equals
						// the old one.
						selectedUnitIndex = -1;
						try{
							// The lookup's second addition value is read as the sell price and
							// shown first. A later unit selection with a non-zero factor and total
							// replaces it.
							double sellPrice = ArbConvert.StrToDouble(materialsEdit.getAddition2());
							priceEdit.setText(BillingUtils.formatPrice(sellPrice / 1, true));
							try{
								unitAdapter = new UnitAdapter(BarcodePrinter.this, newGuid, "Consumer", "00000000-0000-0000-0000-000000000000");
								unitSpinner.setAdapter(unitAdapter);
								
								int defIndex = unitAdapter.defaultUnitIndex;
								// A default of 0 is left alone because a new adapter already
								// starts at position 0.
								if(defIndex != 0){
									unitSpinner.setSelection(defIndex);
								}
							}
							catch(Exception err){
								ArbGlobal.addError("Acc510", err);
							}
							
							// The unit passed by the lookup overrides the default: the first unit
							// whose code equals uniqueUnit is selected.
							if(unitAdapter != null){
								for(int i = 0; i < unitAdapter.count; i++){
									if(unitAdapter.units[i].unit.equals(uniqueUnit)){
										unitSpinner.setSelection(i);
										break;
									}
								}
							}
								
						}
						catch(Exception err){
							ArbGlobal.addError("Acc491", err);
						}
					}
				}
			});
			unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {
				@Override
		        public void onItemSelected(AdapterView<?> parent,
		                View view, int pos, long id) {
					// Callbacks for the position already applied are ignored. unitAdapter stays
					// null until a material has been chosen.
					if(selectedUnitIndex != pos && unitAdapter != null){
						selectedUnitIndex = pos;
						String unit = unitAdapter.units[pos].unit;
						double total = unitAdapter.units[pos].total;
						double factor = unitAdapter.units[pos].factor;
						
						// A unit with a zero factor or a zero total leaves the price and barcode
						// as they were.
						if(factor != 0 && total != 0){
							// With part currency on, the total is first converted with the
							// adapter's currency GUID and rate, and only then rounded.
							if(AppSettings.isPartCurrency)
							total = AppUtil.convertCurrency(unitAdapter.currencyGuid, total, unitAdapter.currencyValue);
							
							total = AppUtil.roundPrice("00000000-0000-0000-0000-000000000000", total / 1);
							
							priceEdit.setText(BillingUtils.formatAmount(total, false));
							// The unit code, not the material, fills the barcode field, so it is
							// what goes into the printed record.
							barcodeEdit.setText(unit);
						}
					}
				}
				@Override
			    public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			printersEdit.setGUID(SettingsActivity.printerBarcodeGUID);
			resolutionEdit.setQty(AppSettings.printResolutionSticker);
			
			ArbDbButton butPrint  = (ArbDbButton) findViewById(R.id.butPrint);
			butPrint.setImage(R.drawable.but_print);
			butPrint.setOnClickListener(new PrintClickListener());
			butPrint.setOnLongClickListener(new PrintLongClickListener());
		}
		catch(Exception err){
		    ArbGlobal.addError("Acc337", err);
		}
	}
	
	public final class PrintClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A tap uses the global preview setting. A long press opens the printer menu instead.
			printBarcodes(SettingsActivity.printPreview);
		}
	}
	
	public final class PrintLongClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			MigrationMenu migrationMenu = new MigrationMenu(2);
			migrationMenu.runWithPrinter(BarcodePrinter.this, v);
			return true;
		}
	}
	
	public final void printBarcodes(boolean preview){
		try{
			double resolution = resolutionEdit.getDouble();
			String printersGUID = printersEdit.getGUID();
			String materialsGUID = materialsEdit.getGUID();
			String barcode = barcodeEdit.getStr().trim();
			double price = priceEdit.getDouble();
			String unit = "";
			// Any failure while reading the selected unit's text is logged, and the unit stays
			// empty.
			if(unitAdapter != null){
				try{
					unit = unitAdapter.units != null && selectedUnitIndex < unitAdapter.units.length
							? unitAdapter.units[selectedUnitIndex].text : "";
				}
				catch(Exception err){
				    ArbGlobal.addError("Acc032", err);
				}
			}
			
			// Checks run in the order material, barcode, printer. The first one that fails shows
			// its message, and nothing is printed.
			if(materialsGUID.equals("00000000-0000-0000-0000-000000000000")){
				showMes(R.string.meg_check_material);
				return;
			}
			if(barcode.equals("")){
				showMes(R.string.meg_check_barcode);
				return;
			}
			if(printersGUID.equals("00000000-0000-0000-0000-000000000000")){
				showMes(R.string.meg_check_printer);
				return;
			}
			
			// The resolution is written to the in-memory setting and stored for the current user,
			// but only when it differs from the saved value.
			if(AppSettings.printResolutionSticker != resolution){
				AppSettings.printResolutionSticker = resolution;
				AppSettings.setDoubleOption("printResolutionSticker", AppSettings.getCurrentUserGuid(), resolution);
			}
			
			// The chosen printer becomes the barcode printer that later visits to this screen
			// select.
			if(!SettingsActivity.printerBarcodeGUID.equals(printersGUID)){
				SettingsActivity.printerBarcodeGUID = printersGUID;
				AppSettings.setUserOption("printerBarcodeGUID", printersGUID);
			}

			// material;barcode;unit;price;
			String data = materialsGUID + ";" + barcode + ";" + unit + ";" + price + ";";
			// Number of copies. With material g, barcode 123, unit Box and price 5.0, the record
			// built above is "g;123;Box;5.0;".
			int count = countEdit.getInt();
			
			// The label list starts empty. The thread receives the record, printer, preview flag,
			// labels and count, and runs on its own thread once start is called.
			PreviewLabels labels = new PreviewLabels(0);
			try{
				new DatabaseSyncThread((PrintManager2) AppContext.printManager, this, data, printersGUID, preview, labels, count).start();
			}
			catch(Exception err){
				ArbGlobal.addError("Acc882", err);
			}
		}catch(Exception err){
		    ArbGlobal.addError("Acc337", err);
		}				
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 15 with RESULT_OK is handled. The returned file is imported as the
		// Barcode report, with a language suffix applied to that name.
		if (requestCode == 15 && resultCode == RESULT_OK) {
			try{
				FileStorage.importReport(this, data, FileStorage.applyLanguageSuffix(0, "Barcode", false), false);
			}
			catch(Exception err){
				ArbGlobal.addError("Acc347", err);
			}
		}
	}
}
