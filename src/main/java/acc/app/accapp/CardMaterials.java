/*
 * Backs the material card screen: it edits one row of the Materials table, covering up to five
 * units with their conversion factors, eight price rows per unit, barcodes, flags and lookups for
 * tax, group, part, price and type. startSetting wires the views and hides columns and sections
 * according to AppSettings.getMaxColumns and BillingUtils.accountMode. prepareCard lists the
 * columns that loadExtraValues reads and bindOrderParam binds, all in the same order. The loading
 * and updatingUnit flags stop listeners from acting while the code itself is filling fields or
 * switching the default-unit radios. validateInput and validateBeforeSave check the unit, factor,
 * barcode, group and tax rules before a save.
 */
package acc.app.accapp;

import app.main.AssembledMaterialsAdapter;
import app.main.BillingUtils;
import app.main.OptionLabels;
import app.main.QueryHelper;
import app.main.SetAdapterRunnable;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialTypeSpinner;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PricesEdit;
import acc.app.acclib.TaxesEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.CodeGenerator;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.RowData;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

/**
 * The card's data goes through three inherited hooks: prepareCard declares the columns,
 * loadExtraValues copies a cursor row into the views, and bindOrderParam copies the views back
 * into statement parameters.
 */
public class CardMaterials extends GeneralCardActivity{

	/**
	 * Edit fields for the five unit names, the four factors of units 2 to 5, eight price families
	 * with one field per unit column, and the remaining numeric and text attributes; each one maps
	 * to a same-named column in prepareCard.
	 */
	public ArbDBEditText unity , unit2 , unit3 , unit4, unit5,
	wholesale,wholesale2,wholesale3,wholesale4,wholesale5 ,
	wholesaleHalf , wholesaleHalf2 , wholesaleHalf3 , wholesaleHalf4 ,
	wholesaleHalf5 ,distributor , distributor2 ,distributor3 , distributor4 ,
	distributor5 ,export , export2 , export3 , export4 , export5 ,
	mafraq , mafraq2 , mafraq3 , mafraq4 , mafraq5 , consumer , consumer2 ,
	consumer3 , consumer4 , consumer5 ,last , last2 , last3 , last4 , last5 ,
	offer , offer2 , offer3 , offer4 , offer5 ,unit2Factor,unit3Factor,unit4Factor,unit5Factor ,
	qty , defaultExtra  , factory, weigh , size , form , incQty ;
		
	public TaxesEdit taxesEdit ;
	
	public ListView assembledList;
	
	public AssembledMaterialsAdapter assembledAdapter ;
	
	/**
	 * barcodeMain is a second editor for the first barcode; it is shown when only one unit column
	 * is enabled, and validateInput copies it into barcode before saving.
	 */
	public ArbDbBarcodeEdit barcode , barcode2 , barcode3 , barcode4 , barcode5 , barcodeMain ;
	
	/**
	 * Only one of these radios should be checked at a time; the checked one is stored in DefUnit
	 * as 0 for unity up to 4 for unit5.
	 */
	public RadioButton unityRadio , unit2Radio , unit3Radio , unit4Radio , unit5Radio;
	
	public CheckBox expireCheck , serialCheck , assembleCheck , priceFromDetailCheck ,
	webCheck , viewPosCheck , viewWaitersCheck ;

	public PartsEdit partsEdit;
	
	public MaterialTypeSpinner typeSpinner ;
	
	public GroupsEdit groupsEdit ;
	
	public PricesEdit pricesEdit;
	
	public static final int defaultRequestCode = 0;
	
	/**
	 * GUID that clearFields puts into taxesEdit on a new card; startSetting replaces it only when
	 * the tax setting is on and exactly one visible tax exists.
	 */
	public String defaultTaxGuid = "00000000-0000-0000-0000-000000000000" ;

	/**
	 * Currency GUID, rate and last rate of the loaded row; they are not tied to any view and are
	 * carried from loadExtraValues to bindOrderParam unchanged.
	 */
	public String currencyGuid = "00000000-0000-0000-0000-000000000000" ;

	public double currencyVal = 1 ;

	public double lastCurrencyVal = 1;
	
	/**
	 * True while code is checking or unchecking the default-unit radios, so that the listeners
	 * those calls fire return at once instead of starting another switch.
	 */
	public boolean updatingUnit = false;
	
	/**
	 * True during normal editing and false while a record is being copied into the views;
	 * showGroupName does nothing while it is false, so loading a record never replaces its stored
	 * code.
	 */
	public boolean loading = true;
	
	@Override
	public final void clearFields(boolean isFirst) {
		super.clearFields(true);
		try{

			currencyGuid = "00000000-0000-0000-0000-000000000000";
			currencyVal = 1 ;
			lastCurrencyVal = 1;

			// Done before the unit texts are cleared; setDefaultUnit holds updatingUnit so the
			// radio listeners stay quiet while unity is selected.
			setDefaultUnit(0);
			
			unity.setText("") ;
			unit2.setText("") ;
			unit3.setText("") ;
			unit4.setText("") ;
			unit5.setText("") ;
			
			unit2Factor.setText("");
			unit3Factor.setText("");
			unit4Factor.setText("");
			unit5Factor.setText("");

			wholesale.setText("");
			wholesale2.setText("");
			wholesale3.setText("");
			wholesale4.setText("");
			wholesale5.setText("");
			
			wholesaleHalf.setText("");
			wholesaleHalf2.setText("");
			wholesaleHalf3.setText("");
			wholesaleHalf4.setText("");
			wholesaleHalf5.setText("");

			distributor.setText("");
			distributor2.setText("");
			distributor3.setText("");
			distributor4.setText("");
			distributor5.setText("");

			export.setText("");
			export2.setText("");
			export3.setText("");
			export4.setText("");
			export5.setText("");

			mafraq.setText("");
			mafraq2.setText("");
			mafraq3.setText("");
			mafraq4.setText("");
			mafraq5.setText("");

			consumer.setText("");
			consumer2.setText("");
			consumer3.setText("");
			consumer4.setText("");
			consumer5.setText("");

			last.setText("");
			last2.setText("");
			last3.setText("");
			last4.setText("");
			last5.setText("");

			offer.setText("");
			offer2.setText("");
			offer3.setText("");
			offer4.setText("");
			offer5.setText("");

			qty.setText("");
			
			defaultExtra.setText("");
			
			taxesEdit.clearValue();
			
			barcode.setText("");
			barcodeMain.setText("");
			barcode2.setText("");
			barcode3.setText("");
			barcode4.setText("");
			barcode5.setText("");
			
			factory.setText("");
			weigh.setText("");
			size.setText("");
			incQty.setText("");
			form.setText("");
			
		    expireCheck.setChecked(false);
		    serialCheck.setChecked(false);
		    assembleCheck.setChecked(false);
		    priceFromDetailCheck.setChecked(false);
		    webCheck.setChecked(true);
		    viewPosCheck.setChecked(true);
		    viewWaitersCheck.setChecked(true);
		    
		    // loadExtraValues may have disabled factors of the previous record, so a new card has
		    // to unlock them.
		    unit2Factor.setEnabled(true);
		    unit3Factor.setEnabled(true);
		    unit4Factor.setEnabled(true);
		    unit5Factor.setEnabled(true);
		    
		    // The tax is set only when startSetting found a single visible tax; otherwise
		    // taxesEdit stays cleared.
		    if(!defaultTaxGuid.equals("00000000-0000-0000-0000-000000000000"))
			   taxesEdit.setGUID(defaultTaxGuid);

		    try{
				 // The assembled-materials list is rebuilt for the current GUID, and the adapter
				 // is attached on the UI thread through SetAdapterRunnable.
				 assembledAdapter = new AssembledMaterialsAdapter(this, assembledList, currentGuid);
				 
				 runOnUiThread(new SetAdapterRunnable(this));
				
			  } catch (Exception e) {
				ArbGlobal.addError("Acc215",e);
			  }
		    
		  // With a group already chosen, this regenerates the code of the new card from that
		  // group.
		  showGroupName(groupsEdit.getGUID());
		  
		}catch(Exception e){
			ArbGlobal.addError("Acc183",e);
		}
	}

	@Override
	public final int bindOrderParam(ArbDbStatement stm, int cur) throws SQLException {

		// A row whose currency is still the all-zero GUID is saved with
		// AppDatabase.defaultCurrency and rates of 1, so a stored row never keeps that GUID.
		if(currencyGuid.equals("00000000-0000-0000-0000-000000000000")){
			
			 currencyGuid = AppDatabase.defaultCurrency.guid;
			 currencyVal = 1 ;
			 lastCurrencyVal = 1;
			
		}
		
		// Only this first call adds 1 to the incoming position; after it, each returned value is
		// used as the next position directly.
		cur = QueryHelper.bindString(unity, stm, cur+1, cur+1, 1);
        cur = QueryHelper.bindString(unit2, stm, cur, cur, 1);
        cur = QueryHelper.bindString(unit3, stm, cur, cur, 1);
        cur = QueryHelper.bindString(unit4, stm, cur, cur, 1);
        cur = QueryHelper.bindString(unit5, stm, cur, cur, 1);

		int defUnit = 0;
		
		try{
			// Radios are tested from unit5 down, so if several were checked the highest unit wins;
			// for example, unit3Radio alone gives 2. On an exception defUnit remains 0, which is
			// unity.
			defUnit = unit5Radio.isChecked() ? 4 :
				    unit4Radio.isChecked() ? 3 : 
			        unit3Radio.isChecked() ? 2 : 
			        unit2Radio.isChecked() ? 1 : 0 ;
        
        }catch(Exception e){
	        ArbGlobal.addError("Acc539",e);
        }
        
        stm.bindInt(cur, defUnit);
        
		 // bindInt does not return a position, so the counter is advanced by hand before the
		 // factors are bound.
		 cur = cur+1;

		cur = QueryHelper.bindDoubleText(unit2Factor, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(unit3Factor, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(unit4Factor, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(unit5Factor, stm, cur, cur, 1);

		cur = QueryHelper.bindDoubleText(wholesale, stm, cur, cur, 1);
		cur = QueryHelper.bindDoubleText(wholesale2, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(wholesale3, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(wholesale4, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(wholesale5, stm, cur, cur, 1);
  
        cur = QueryHelper.bindDoubleText(wholesaleHalf , stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(wholesaleHalf2 , stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(wholesaleHalf3 , stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(wholesaleHalf4 , stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(wholesaleHalf5 , stm, cur, cur, 1);

        cur = QueryHelper.bindDoubleText(distributor, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(distributor2, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(distributor3, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(distributor4, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(distributor5, stm, cur, cur, 1);
  
        cur = QueryHelper.bindDoubleText(export, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(export2, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(export3, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(export4, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(export5, stm, cur, cur, 1);
  
        cur = QueryHelper.bindDoubleText(mafraq, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(mafraq2, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(mafraq3, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(mafraq4, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(mafraq5, stm, cur, cur, 1);

        cur = QueryHelper.bindDoubleText(consumer, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(consumer2, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(consumer3, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(consumer4, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(consumer5, stm, cur, cur, 1);
        
        cur = QueryHelper.bindDoubleText(last, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(last2, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(last3, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(last4, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(last5, stm, cur, cur, 1);

        cur = QueryHelper.bindDoubleText(offer, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(offer2, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(offer3, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(offer4, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(offer5, stm, cur, cur, 1);

        cur = QueryHelper.bindDoubleText(qty, stm, cur, cur, 1);
        
        cur = QueryHelper.bindDoubleText(defaultExtra, stm, cur, cur, 1);
        
        stm.bindGuid(cur, taxesEdit.getGUID());
        cur = cur + 1 ;

        // Barcodes are bound from their raw strings through bindStr rather than through
        // QueryHelper.
        stm.bindStr(cur, barcode.getStr());
        cur = cur + 1 ;
        stm.bindStr(cur, barcode2.getStr());
        cur = cur + 1 ;
        stm.bindStr(cur, barcode3.getStr());
        cur = cur + 1 ;
        stm.bindStr(cur, barcode4.getStr());
        cur = cur + 1 ;
        stm.bindStr(cur, barcode5.getStr());
        cur = cur + 1 ;

        cur = QueryHelper.bindString(factory, stm, cur, cur, 1);
        cur = QueryHelper.bindDoubleText(weigh, stm, cur, cur, 1);
        cur = QueryHelper.bindString(size, stm, cur, cur, 1);
        
        cur = QueryHelper.bindDoubleText(incQty, stm, cur, cur, 1);
        
        cur = QueryHelper.bindString(form, stm, cur, cur, 1);

        // The part, group and price lookups are bound as strings, while the tax and currency use
        // bindGuid.
        stm.bindStr(cur, partsEdit.getGUID());
        cur = cur + 1 ;
        
        stm.bindStr(cur, groupsEdit.getGUID());
        cur = cur + 1 ;

        stm.bindStr(cur, pricesEdit.getGUID());
        cur = cur + 1 ;

        stm.bindGuid(cur, currencyGuid);
        cur = cur + 1 ;

        stm.bindDouble(cur, currencyVal);

        cur = cur + 1 ;

        stm.bindDouble(cur, lastCurrencyVal);
        cur = cur + 1 ;

        // The stored Type is the spinner's position index, and loadExtraValues restores it through
        // setIndex.
        stm.bindInt(cur, typeSpinner.getIndex());
        cur = cur + 1 ;

		
        cur = QueryHelper.bindCheck(expireCheck, stm, cur, cur, 1);
        cur = QueryHelper.bindCheck(serialCheck, stm, cur, cur, 1);
        cur = QueryHelper.bindCheck(assembleCheck, stm, cur, cur, 1);
        cur = QueryHelper.bindCheck(priceFromDetailCheck, stm, cur, cur, 1);
        cur = QueryHelper.bindCheck(webCheck, stm, cur, cur, 1);
        cur = QueryHelper.bindCheck(viewPosCheck, stm, cur, cur, 1);
       // The last value is bound at cur without advancing it, and that position is what the method
       // returns.
       stm.bindBool(cur, viewWaitersCheck.isChecked());
        
		return cur;
	}

	@Override
	public final void loadRecordById(String guid, int from) {
		
        loading = false;

	    super.loadRecordById(guid, from);
		
		try{
			 assembledAdapter = new AssembledMaterialsAdapter(this, assembledList, currentGuid);
			 
			 runOnUiThread(new SetAdapterRunnable(this));
			
		  } catch (Exception e) {
			ArbGlobal.addError("Acc215",e);
		  }

		loading = true;
	}

	@Override
	public void startSetting() {

		titleText2 = getLang(R.string.card_materials);
		tableName = "Materials";

		// Permissions are tied to this screen key.
		setupPermissions("card_materials", false, false);
		
		barcodeField = "Barcode";
		
		barcodeField2 = "Barcode2";
		barcodeField3 = "Barcode3";
		
		barcodeField4 = "Barcode4";
		barcodeField5 = "Barcode5";

		hasBarcodes = true;
		
		hasCodeField = false;
		
		// PosItems, BillItems and AssembleMaterial are registered as tables related to Materials.
		addRelatedTable("PosItems");
		
		addRelatedTable("BillItems");
		addRelatedTable("AssembleMaterial");
		
		hasCard = true;
		
		hasColor = true;
		
		hasOrder = true;
		
		unity = findViewById(R.id.editUnity);
		unit2 = findViewById(R.id.editUnit2) ;
		unit3 = findViewById(R.id.editUnit3);
		unit4 = findViewById(R.id.editUnit4);
		unit5 = findViewById(R.id.editUnit5);
		
		unit2Factor = findViewById(R.id.editUnit2Fact);
		unit3Factor = findViewById(R.id.editUnit3Fact);
		unit4Factor = findViewById(R.id.editUnit4Fact);
		unit5Factor = findViewById(R.id.editUnit5Fact);
		
		wholesale = findViewById(R.id.editWholesale);
		wholesale2 = findViewById(R.id.editWholesale2);
		wholesale3 = findViewById(R.id.editWholesale3);
		wholesale4 = findViewById(R.id.editWholesale4);
		wholesale5 = findViewById(R.id.editWholesale5);
		
		wholesaleHalf = findViewById(R.id.editWholesaleHalf);
		wholesaleHalf2 = findViewById(R.id.editWholesaleHalf2);
		wholesaleHalf3 = findViewById(R.id.editWholesaleHalf3);
		wholesaleHalf4 = findViewById(R.id.editWholesaleHalf4);
		wholesaleHalf5 = findViewById(R.id.editWholesaleHalf5);

		distributor = findViewById(R.id.editDistributor);
		distributor2 = findViewById(R.id.editDistributor2);
		distributor3 = findViewById(R.id.editDistributor3);
		distributor4 = findViewById(R.id.editDistributor4);
		distributor5 = findViewById(R.id.editDistributor5);

		export = findViewById(R.id.editExport);
		export2 = findViewById(R.id.editExport2);
		export3 = findViewById(R.id.editExport3);
		export4 = findViewById(R.id.editExport4);
		export5 = findViewById(R.id.editExport5);

		mafraq = findViewById(R.id.editMafraq);
		mafraq2 = findViewById(R.id.editMafraq2);
		mafraq3 = findViewById(R.id.editMafraq3);
		mafraq4 = findViewById(R.id.editMafraq4);
		mafraq5 = findViewById(R.id.editMafraq5);

		consumer = findViewById(R.id.editConsumer);
		consumer2 = findViewById(R.id.editConsumer2);
		consumer3 = findViewById(R.id.editConsumer3);
		consumer4 = findViewById(R.id.editConsumer4);
		consumer5 = findViewById(R.id.editConsumer5);

		last = findViewById(R.id.editLast);
		last2 = findViewById(R.id.editLast2);
		last3 = findViewById(R.id.editLast3);
		last4 = findViewById(R.id.editLast4);
		last5 = findViewById(R.id.editLast5);

		offer = findViewById(R.id.editOffer);
		offer2 = findViewById(R.id.editOffer2);
		offer3 = findViewById(R.id.editOffer3);
		offer4 = findViewById(R.id.editOffer4);
		offer5 = findViewById(R.id.editOffer5);
		
		qty = findViewById(R.id.editQty);
		
		defaultExtra = findViewById(R.id.editDefExtra);
		
		expireCheck = findViewById(R.id.checkIsExpire);
		assembleCheck = findViewById(R.id.checkIsAssemble);
		priceFromDetailCheck = findViewById(R.id.checkIsPriceFromDetail);
		serialCheck = findViewById(R.id.checkIsSerial);
		webCheck = findViewById(R.id.checkIsWeb);
		viewPosCheck = findViewById(R.id.checkIsViewPos);
		viewWaitersCheck = findViewById(R.id.checkIsViewWaiters);
		
		taxesEdit = findViewById(R.id.editTaxes);
		// Each lookup editor gets a TextView label to show the name of the chosen row.
		taxesEdit.infoLabel = (TextView) findViewById(R.id.textTax);
		
		taxesEdit.loadTaxes(this);
		
		barcode = findViewById(R.id.editBarcode);
		barcodeMain = findViewById(R.id.editBarcodeMain);
		barcode2 = findViewById(R.id.editBarcode2);
		barcode3 = findViewById(R.id.editBarcode3);
		barcode4 = findViewById(R.id.editBarcode4);
		barcode5 = findViewById(R.id.editBarcode5);
		
		factory = findViewById(R.id.editFactory);
		weigh = findViewById(R.id.editWeigh);
		size = findViewById(R.id.editSize);
		incQty = findViewById(R.id.editIncQty);
		form = findViewById(R.id.editForm);

		assembledList = findViewById(R.id.listAssembled);

		ImageView addAssembledImg = findViewById(R.id.imageAddAdapter);
		addAssembledImg.setVisibility(View.VISIBLE);
		
		findViewById(R.id.textNumberAdapter).setVisibility(View.GONE);
		
		groupsEdit = findViewById(R.id.editGroups);
		groupsEdit.infoLabel = (TextView) findViewById(R.id.textGroups);
		groupsEdit.loadGroups(this, false);
		
		// When the user picks a group, the card code is regenerated from that group through
		// showGroupName; this listener does nothing while loading is false.
		groupsEdit.setOnSetGuid(new DbSearchField.OnGuidSetListener() {
			
			@Override
			public void onGuidChanged(RowData row, String guid) {
				showGroupName(row.guid);
				
			}
		});
		
		partsEdit = findViewById(R.id.editParts);
		partsEdit.infoLabel = (TextView) findViewById(R.id.textParts);
		partsEdit.loadParts(this);
		
		pricesEdit = findViewById(R.id.editPrices);
		pricesEdit.infoLabel = (TextView) findViewById(R.id.textPrices);
		// The prices lookup reads the Prices table, lists only rows with IsView=1 and cannot add
		// new rows from here.
		pricesEdit.tableName = "Prices";
		pricesEdit.nameField = AppDatabase.getNameField();
		pricesEdit.viewOption = AppSettings.pricesViewOption;
		pricesEdit.extraWhere = "(IsView=1)";
		pricesEdit.addEnabled = false;
		pricesEdit.init(this, AppDatabase.getDatabase());
		
		typeSpinner = findViewById(R.id.spinnerType);
		try {
			typeSpinner.setItemsWithNumbers(this, null, OptionLabels.warehouseTypes);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229",e);
		}
		
		int mode = BillingUtils.accountMode;
		
		// In these account modes the whole price section is hidden.
		if(mode == 12 || mode == 15 || mode == 13)
		   findViewById(R.id.layoutPrices).setVisibility(View.GONE);
			
		// owner and requestCode tell each barcode editor which activity receives its scan result
		// and with which code; onActivityResult maps the codes back to fields. barcode and
		// barcodeMain both use 10, so one scan fills both.
		barcode.owner = this;
		barcode.requestCode = 10;
		
		barcodeMain.owner = this;
		barcodeMain.requestCode = 10;
		
		barcode2.owner = this;
		barcode2.requestCode = 20;

		barcode3.owner = this;
		barcode3.requestCode = 30;

		barcode4.owner = this;
		barcode4.requestCode = 40;

		barcode5.owner = this;
		barcode5.requestCode = 50;
		
		ImageView batchImage = findViewById(R.id.imageDiscovery);
		// The discovery icons get a listener that does nothing and are then hidden.
		batchImage.setOnClickListener(new EmptyClickListener());
		batchImage.setVisibility(View.GONE);
		
		ImageView batchMainImage = findViewById(R.id.imageDiscoveryMain);
		batchMainImage.setOnClickListener(new EmptyClickListener());
		batchMainImage.setVisibility(View.GONE);

		unityRadio =  findViewById(R.id.radioDefaultUnity);
		unit2Radio =  findViewById(R.id.radioDefaultUnit2);
		unit3Radio =  findViewById(R.id.radioDefaultUnit3);
		unit4Radio =  findViewById(R.id.radioDefaultUnit4);
		unit5Radio =  findViewById(R.id.radioDefaultUnit5);

		hasTabs = true;

		// Each radio calls selectDefaultUnitRadio with its own unit index whenever its state
		// changes, whether it was checked or unchecked.
		unityRadio.setOnCheckedChangeListener((buttonView, isChecked) -> selectDefaultUnitRadio(this, 0));

		unit2Radio.setOnCheckedChangeListener((buttonView, isChecked) -> selectDefaultUnitRadio(this, 1));

		unit3Radio.setOnCheckedChangeListener((buttonView, isChecked) -> selectDefaultUnitRadio(this, 2));

		unit4Radio.setOnCheckedChangeListener((buttonView, isChecked) -> selectDefaultUnitRadio(this, 3));

		unit5Radio.setOnCheckedChangeListener((buttonView, isChecked) -> selectDefaultUnitRadio(this, 4));
		
		// Tabs are built before the column limits below are applied; setupTabs reads the same
		// getMaxColumns value to decide whether the units tab exists.
		setupTabs();
		
		// Each unit column N above the configured maximum loses its price fields and unit layouts;
		// for example, a maximum of 3 hides columns 4 and 5 and keeps 2 and 3.
		if(AppSettings.getMaxColumns() < 2){
			consumer2.setVisibility(View.GONE);
			wholesale2.setVisibility(View.GONE);
			wholesaleHalf2.setVisibility(View.GONE);
			distributor2.setVisibility(View.GONE);
			export2.setVisibility(View.GONE);
			mafraq2.setVisibility(View.GONE);
			last2.setVisibility(View.GONE);
			offer2.setVisibility(View.GONE);
			findViewById(R.id.layoutSecondUnit).setVisibility(View.GONE);
			findViewById(R.id.layoutBoxUnit2).setVisibility(View.GONE);
		}
		
		if(AppSettings.getMaxColumns() < 3){
			consumer3.setVisibility(View.GONE);
			wholesale3.setVisibility(View.GONE);
			wholesaleHalf3.setVisibility(View.GONE);
			distributor3.setVisibility(View.GONE);
			export3.setVisibility(View.GONE);
			mafraq3.setVisibility(View.GONE);
			last3.setVisibility(View.GONE);
			offer3.setVisibility(View.GONE);
			findViewById(R.id.layoutThirdUnit).setVisibility(View.GONE);
			findViewById(R.id.layoutBoxUnit3).setVisibility(View.GONE);
		}
		
		if(AppSettings.getMaxColumns() < 4){
			consumer4.setVisibility(View.GONE);
			wholesale4.setVisibility(View.GONE);
			wholesaleHalf4.setVisibility(View.GONE);
			distributor4.setVisibility(View.GONE);
			export4.setVisibility(View.GONE);
			mafraq4.setVisibility(View.GONE);
			last4.setVisibility(View.GONE);
			offer4.setVisibility(View.GONE);
			findViewById(R.id.layoutFourthUnit).setVisibility(View.GONE);
			findViewById(R.id.layoutBoxUnit4).setVisibility(View.GONE);
		}
		
		if(AppSettings.getMaxColumns() < 5){
			consumer5.setVisibility(View.GONE);
			wholesale5.setVisibility(View.GONE);
			wholesaleHalf5.setVisibility(View.GONE);
			distributor5.setVisibility(View.GONE);
			export5.setVisibility(View.GONE);
			mafraq5.setVisibility(View.GONE);
			last5.setVisibility(View.GONE);
			offer5.setVisibility(View.GONE);
			findViewById(R.id.layoutFiveUnit).setVisibility(View.GONE);
			findViewById(R.id.layoutBoxUnit5).setVisibility(View.GONE);
		}

 		// Mode 13 also hides the offer row and the unit title row.
 		if(BillingUtils.accountMode == 13){
			findViewById(R.id.layoutOffer).setVisibility(View.GONE);
			findViewById(R.id.layoutUnitTital).setVisibility(View.GONE);
		}
		
		findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
		
		boolean showPos = false ;
		
		// The POS visibility checkbox is shown only when isPartPos is set and the account mode is
		// 1, 11 or 7.
		if(AppSettings.isPartPos) {

			mode = BillingUtils.accountMode;

			if (mode == 1 || mode == 11 || mode == 7)
				showPos = true;
		}
				
		if(!showPos)
		   findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
		
		if(!AppSettings.isSessionOne())
		   findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
		     
		// Mode 14 hides most price families; the block below then removes the remaining price,
		// detail and waiters sections for the same mode.
		if(BillingUtils.accountMode == 14){
            findViewById(R.id.layoutOffer).setVisibility(View.GONE);
			findViewById(R.id.layoutMafraq).setVisibility(View.GONE);
			findViewById(R.id.layoutExport).setVisibility(View.GONE);
			findViewById(R.id.layoutDistributor).setVisibility(View.GONE);
			findViewById(R.id.layoutWholesaleHalf).setVisibility(View.GONE);

        }
		
		if(BillingUtils.accountMode == 14){
			findViewById(R.id.layoutLastMat).setVisibility(View.GONE);
			findViewById(R.id.layoutWholesale).setVisibility(View.GONE);
			findViewById(R.id.layoutPrices).setVisibility(View.GONE);
			findViewById(R.id.layoutParts).setVisibility(View.GONE);
			findViewById(R.id.layoutType).setVisibility(View.GONE);
			findViewById(R.id.layoutSize).setVisibility(View.GONE);
			findViewById(R.id.layoutIncQty).setVisibility(View.GONE);
			findViewById(R.id.layoutWeigh).setVisibility(View.GONE);
			findViewById(R.id.layoutForm).setVisibility(View.GONE);
			findViewById(R.id.layoutFactory).setVisibility(View.GONE);
			findViewById(R.id.layoutQty).setVisibility(View.GONE);
			findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
        }
	        	        
		addAssembledImg.setOnClickListener(new QuickInputClickListener());
		
		// When tax is required on material cards, a default tax is looked up once so that
		// clearFields can preselect it.
		if(AppSettings.isImposeTaxCardMaterial) {

			try {

				ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery("select GUID from Taxes where IsView = 1 ");

				try {
					// a single visible tax becomes the default for new cards
					if (cursor.getCountRow() == 1) {
						cursor.moveToFirst();
						if (!cursor.isAfterLast())
							defaultTaxGuid = cursor.getGuid("GUID");
					}

				} finally {
					cursor.close();
				}

			}catch(Exception e){
				ArbGlobal.addError("Acc183",e);
			}
		}
		
		// Runs after all fields and flags above are set, because the superclass relies on them.
		super.startSetting();
		
		// Aligns the text views inside the general, price and unity sections.
		gravityTextView(R.id.layoutGeneralFull);
		gravityTextView(R.id.layoutPriceFull);
		gravityTextView(R.id.layoutUnityFull);
		
		((TextView)findViewById(R.id.textCardImage)).setGravity(Gravity.CENTER);
		
	    try {
			// The consumer price label is made bold and blue to stand out among the price rows.
			TextView txtPrice = findViewById(R.id.textConsumer);

			txtPrice.setTypeface(null, Typeface.BOLD);
			txtPrice.setTextColor(Color.BLUE);

		} catch (Exception e2) {
			ArbGlobal.addError("Acc009",e2);
		}
         
	}

	@Override
	public final void loadExtraValues(ArbDbCursor cursor) throws Exception {

		loading = false;

	    unity.setText(cursor.getStr("Unity"));
	    unit2.setText(cursor.getStr("Unit2"));
	    unit3.setText(cursor.getStr("Unit3"));
	    unit4.setText(cursor.getStr("Unit4"));
	    unit5.setText(cursor.getStr("Unit5"));
	    
	    setDefaultUnit(cursor.getInt("DefUnit"));
	    
	    unit2Factor.setQty(cursor.getDouble("Unit2Fact"));
	    unit3Factor.setQty(cursor.getDouble("Unit3Fact"));
	    unit4Factor.setQty(cursor.getDouble("Unit4Fact"));
	    unit5Factor.setQty(cursor.getDouble("Unit5Fact"));

	    wholesale.setPrice(cursor.getDouble("Wholesale"));
	    wholesale2.setPrice(cursor.getDouble("Wholesale2"));
	    wholesale3.setPrice(cursor.getDouble("Wholesale3"));
	    wholesale4.setPrice(cursor.getDouble("Wholesale4"));
	    wholesale5.setPrice(cursor.getDouble("Wholesale5"));

	    wholesaleHalf.setPrice(cursor.getDouble("WholesaleHalf"));
	    wholesaleHalf2.setPrice(cursor.getDouble("WholesaleHalf2"));
	    wholesaleHalf3.setPrice(cursor.getDouble("WholesaleHalf3"));
	    wholesaleHalf4.setPrice(cursor.getDouble("WholesaleHalf4"));
	    wholesaleHalf5.setPrice(cursor.getDouble("WholesaleHalf5"));

	    distributor.setPrice(cursor.getDouble("Distributor"));
	    distributor2.setPrice(cursor.getDouble("Distributor2"));
	    distributor3.setPrice(cursor.getDouble("Distributor3"));
	    distributor4.setPrice(cursor.getDouble("Distributor4"));
	    distributor5.setPrice(cursor.getDouble("Distributor5"));

	    export.setPrice(cursor.getDouble("Export"));
	    export2.setPrice(cursor.getDouble("Export2"));
	    export3.setPrice(cursor.getDouble("Export3"));
	    export4.setPrice(cursor.getDouble("Export4"));
	    export5.setPrice(cursor.getDouble("Export5"));

	    mafraq.setPrice(cursor.getDouble("Mafraq"));
	    mafraq2.setPrice(cursor.getDouble("Mafraq2"));
	    mafraq3.setPrice(cursor.getDouble("Mafraq3"));
	    mafraq4.setPrice(cursor.getDouble("Mafraq4"));
	    mafraq5.setPrice(cursor.getDouble("Mafraq5"));

	    consumer.setPrice(cursor.getDouble("Consumer"));
	    consumer2.setPrice(cursor.getDouble("Consumer2"));
	    consumer3.setPrice(cursor.getDouble("Consumer3"));
	    consumer4.setPrice(cursor.getDouble("Consumer4"));
	    consumer5.setPrice(cursor.getDouble("Consumer5"));

	    last.setPrice(cursor.getDouble("Last"));
	    last2.setPrice(cursor.getDouble("Last2"));
	    last3.setPrice(cursor.getDouble("Last3"));
	    last4.setPrice(cursor.getDouble("Last4"));
	    last5.setPrice(cursor.getDouble("Last5"));
	    
	    offer.setPrice(cursor.getDouble("Offer"));
	    offer2.setPrice(cursor.getDouble("Offer2"));
	    offer3.setPrice(cursor.getDouble("Offer3"));
	    offer4.setPrice(cursor.getDouble("Offer4"));
	    offer5.setPrice(cursor.getDouble("Offer5"));
	    
	    qty.setQty(cursor.getDouble("Qty"));
	    
	    defaultExtra.setPrice(cursor.getDouble("DefExtra"));
	    
	    taxesEdit.setGUID(cursor.getGuid("TaxGUID"));
	    
	    barcode.setText(cursor.getStr("Barcode"));
	    // barcodeMain mirrors the Barcode column so that single-column layouts show the same
	    // value.
	    barcodeMain.setText(cursor.getStr("Barcode"));
	    barcode2.setText(cursor.getStr("Barcode2"));
	    barcode3.setText(cursor.getStr("Barcode3"));
	    barcode4.setText(cursor.getStr("Barcode4"));
	    barcode5.setText(cursor.getStr("Barcode5"));
	    
	    factory.setText(cursor.getStr("Factory"));
	    weigh.setQty(cursor.getDouble("Weigh"));
	    size.setText(cursor.getStr("Size"));

	    incQty.setQty(cursor.getDouble("IncQty"));
	    
	    form.setText(cursor.getStr("Form"));

	    partsEdit.setGUID(cursor.getStr("PartGUID"));
	    
	    groupsEdit.setGUID(cursor.getStr("GroupGUID"));
	    
	    pricesEdit.setGUID(cursor.getStr("PriceGUID"));
	    
	    // Currency fields go to members rather than views and are written back unchanged by
	    // bindOrderParam.
	    currencyGuid = cursor.getGuid("CurrencyGUID");
	    currencyVal = cursor.getDouble("CurrencyVal");
	    lastCurrencyVal = cursor.getDouble("LastCurrencyVal");


	    expireCheck.setChecked(cursor.getBool("IsExpire"));
	    serialCheck.setChecked(cursor.getBool("IsSerial"));
	    assembleCheck.setChecked(cursor.getBool("IsAssemble"));
	    priceFromDetailCheck.setChecked(cursor.getBool("IsPriceFromDetail"));
	    
	    webCheck.setChecked(cursor.getBool("IsWeb"));
	    viewPosCheck.setChecked(cursor.getBool("IsViewPos"));
	    viewWaitersCheck.setChecked(cursor.getBool("IsViewWaiters"));
	    
	    // a unit factor stays editable only while it is still zero
	    if(!SettingsActivity.reservedFlag) {
	    	
	    	unit2Factor.setEnabled(cursor.getDouble("Unit2Fact") == 0);
		    unit3Factor.setEnabled(cursor.getDouble("Unit3Fact") == 0);
		    unit4Factor.setEnabled(cursor.getDouble("Unit4Fact") == 0);
		    unit5Factor.setEnabled(cursor.getDouble("Unit5Fact") == 0);

	    }else {
	    	
	    	// With reservedFlag set, the factor lock applies only when BillItems or PosItems rows
	    	// in the main database reference this material's GUID. Otherwise the factors keep
	    	// their current enabled state.
	    	int bCount = AppDatabase.getMainDatabase().getCount("BillItems", "MaterialGUID = '" + cursor.getGuid("GUID") + "'");
	    	int pCount = AppDatabase.getMainDatabase().getCount("PosItems", "MaterialGUID = '" + cursor.getGuid("GUID") + "'");
			
	    	// For example, a material with 3 bill lines and a stored Unit2Fact of 12 gets
	    	// unit2Factor disabled, while a factor still at 0 stays editable.
	    	if((bCount + pCount) > 0) {
	    		
	    		unit2Factor.setEnabled(cursor.getDouble("Unit2Fact") == 0);
			    unit3Factor.setEnabled(cursor.getDouble("Unit3Fact") == 0);
			    unit4Factor.setEnabled(cursor.getDouble("Unit4Fact") == 0);
			    unit5Factor.setEnabled(cursor.getDouble("Unit5Fact") == 0);
		    	
	    	}
	    	
	    }

	    // Runs last, before loading goes back to true.
	    typeSpinner.setIndex(cursor.getInt("Type"));
	    
	   loading = true;
		
	}

	@Override
	public final void setupLayout(){
	    setContentView(R.layout.card_materials);
	    
	     startSetting();
		
	}

	/**
	 * Click handler with no action, given to the discovery icons that startSetting hides.
	 */
	public final class EmptyClickListener implements View.OnClickListener{

		 @Override
	     public void onClick(View arg0) {
			
	     }		
	}
	
	/**
	 * Opens the assembled-material edit dialog for the current card, which needs a saved card GUID
	 * to attach its rows to.
	 */
	public final class QuickInputClickListener implements View.OnClickListener{

		 @Override
	     public void onClick(View arg0) {
	    	 
	    	 try {
	      			// While currentGuid is still the all-zero GUID, the user gets the
	      			// card-must-be-saved message and no dialog opens.
	      			if(currentGuid.equals("00000000-0000-0000-0000-000000000000"))
	      			    showMes(R.string.mes_card_must_saved);
	      			else
	      				 assembledAdapter.showEditDialog(true);
	      			
	    		} catch (Exception e) {
	    			ArbGlobal.addError("Acc765",e);
	    		}
	    	 
	     }		
	}
	
	@Override
	public final void prepareCard() {
		addColumn("Unity");
		addColumn("Unit2");
		addColumn("Unit3");
		addColumn("Unit4");
		addColumn("Unit5");
		
		// DefUnit holds the default unit's index, 0 for unity through 4 for unit5.
		addColumn("DefUnit");
		
		addColumn("Unit2Fact");
		addColumn("Unit3Fact");
		addColumn("Unit4Fact");
		addColumn("Unit5Fact");

		addColumn("Wholesale");
		addColumn("Wholesale2");
		addColumn("Wholesale3");
		addColumn("Wholesale4");
		addColumn("Wholesale5");
		
		addColumn("WholesaleHalf");
		addColumn("WholesaleHalf2");
		addColumn("WholesaleHalf3");
		addColumn("WholesaleHalf4");
		addColumn("WholesaleHalf5");

		addColumn("Distributor");
		addColumn("Distributor2");
		addColumn("Distributor3");
		addColumn("Distributor4");
		addColumn("Distributor5");

		addColumn("Export");
		addColumn("Export2");
		addColumn("Export3");
		addColumn("Export4");
		addColumn("Export5");

		addColumn("Mafraq");
		addColumn("Mafraq2");
		addColumn("Mafraq3");
		addColumn("Mafraq4");
		addColumn("Mafraq5");

		addColumn("Consumer");
		addColumn("Consumer2");
		addColumn("Consumer3");
		addColumn("Consumer4");
		addColumn("Consumer5");

		addColumn("Last");
		addColumn("Last2");
		addColumn("Last3");
		addColumn("Last4");
		addColumn("Last5");

		addColumn("Offer");
		addColumn("Offer2");
		addColumn("Offer3");
		addColumn("Offer4");
		addColumn("Offer5");

		addColumn("Qty");

		addColumn("DefExtra");

		addColumn("TaxGUID");

		addColumn("Barcode");
		addColumn("Barcode2");
		addColumn("Barcode3");
		addColumn("Barcode4");
		addColumn("Barcode5");
		
		addColumn("Factory");
		addColumn("Weigh");
		addColumn("Size");

		addColumn("IncQty");
		
		addColumn("Form");

		addColumn("PartGUID");

		addColumn("GroupGUID");

		addColumn("PriceGUID");
		
		addColumn("CurrencyGUID");

		addColumn("CurrencyVal");

		addColumn("LastCurrencyVal");

		addColumn("Type");

		addColumn("IsExpire");
		addColumn("IsSerial");
		addColumn("IsAssemble");
		addColumn("IsPriceFromDetail");
		addColumn("IsWeb");
		addColumn("IsViewPos");
		addColumn("IsViewWaiters");
		
	}

	
	/**
	 * Writes a new card code into codeEdit, generated by CodeGenerator from this table and the
	 * group GUID. It does nothing while a record is loading or when the group is the all-zero
	 * GUID, so a loaded record keeps its own code.
	 */
	public final void showGroupName(String guid){

		if(!loading)
			return;

		if(guid.equals("00000000-0000-0000-0000-000000000000"))
			return;

		String code = CodeGenerator.generateCode(tableName, guid, "", true);

		codeEdit.setText(code);

	}
	

	/**
	 * Checks the radio for a stored DefUnit value, clearing all five first. updatingUnit is held
	 * throughout so the listeners those setChecked calls fire return early. Values other than 1 to
	 * 4, such as 0 or 7, select unity.
	 */
	public final void setDefaultUnit(int defUnit){
		
		try {
			updatingUnit = true;
			
			unityRadio.setChecked(false);
			unit2Radio.setChecked(false);
			unit3Radio.setChecked(false);
			unit4Radio.setChecked(false);
			unit5Radio.setChecked(false);
			
			if(defUnit == 4)
				unit5Radio.setChecked(true);
			else if(defUnit == 3)
				unit4Radio.setChecked(true);
			else if(defUnit == 2)
				unit3Radio.setChecked(true);
			else if(defUnit == 1)
				unit2Radio.setChecked(true);
			else
				unityRadio.setChecked(true);
				
			updatingUnit = false;
		
		  } catch (Exception e) {
			ArbGlobal.addError("Acc540",e);
		  }
	}
	
	/**
	 * Listener target for the five radios: it makes the radio at defUnit the only one checked.
	 * Because it unchecks and checks radios itself, it first sets updatingUnit so the nested
	 * listener calls return, and it returns at once if a change is already in progress. For
	 * example, tapping unit3Radio calls this with 2; unit3Radio ends checked and the other four
	 * unchecked.
	 */
	public static void selectDefaultUnitRadio(CardMaterials materials, int defUnit){

		try {

			if (materials.updatingUnit)
				return;

			materials.updatingUnit = true;

			materials.unityRadio.setChecked(false);
			materials.unit2Radio.setChecked(false);
			materials.unit3Radio.setChecked(false);
			materials.unit4Radio.setChecked(false);
			materials.unit5Radio.setChecked(false);

			if(defUnit == 4)
				materials.unit5Radio.setChecked(true);
			else if(defUnit == 3)
				materials.unit4Radio.setChecked(true);
			else if(defUnit == 2)
				materials.unit3Radio.setChecked(true);
			else if(defUnit == 1)
				materials.unit2Radio.setChecked(true);
			else
				materials.unityRadio.setChecked(true);

			materials.updatingUnit = false;

		} catch (Exception e){
			ArbGlobal.addError("Acc538",e);
		}
	}
	
	/**
	 * Builds the tab host: general and price tabs are always added, the units tab only when at
	 * least two unit columns are allowed, and the assembled tab only in account modes 1 and 12.
	 */
	public void setupTabs(){
		
		try{
			    TabHost tabHost = findViewById(R.id.tab_host);
			    tabHost.setup();
			    
			    TabHost.TabSpec generalTab = tabHost.newTabSpec("tabGeneral");
			    generalTab.setIndicator(getLang(R.string.general));
			    generalTab.setContent(R.id.tabGeneral);
			    
			    tabHost.addTab(generalTab);
			    
			    TabHost.TabSpec unitTab = tabHost.newTabSpec("tabUnity");
			    unitTab.setIndicator(getLang(R.string.units));
			    unitTab.setContent(R.id.tabUnity);

			    // Without a units tab the second barcode editor would be unreachable, so
			    // barcodeMain is shown on the general tab instead.
			    if(AppSettings.getMaxColumns() >= 2)
			       tabHost.addTab(unitTab);
			    else
   				   findViewById(R.id.layoutBarcodeMain).setVisibility(View.VISIBLE);
			      			    
			    
			    TabHost.TabSpec priceTab = tabHost.newTabSpec("tabPrice");
			    priceTab.setIndicator(getLang(R.string.price));
			    priceTab.setContent(R.id.tabPrice);
			    
			    tabHost.addTab(priceTab);
			    
			    TabHost.TabSpec assembleTab = tabHost.newTabSpec("tabAssembled");
			    assembleTab.setIndicator(getLang(R.string.assembled_material));
			    assembleTab.setContent(R.id.tabAssembled);

			    int mode = BillingUtils.accountMode;
			    
			    if(mode == 1 || mode == 12)
			    	tabHost.addTab(assembleTab);
			    
			    TabHost.TabSpec quickTab = tabHost.newTabSpec("tabQuick");
			    quickTab.setIndicator(getLang(R.string.smart_input));
			    quickTab.setContent(R.id.tabQuick);
			    
			    // The first added tab, general, is the one shown at start.
			    tabHost.setCurrentTab(0);
			    
		} catch (Exception e) {
			ArbGlobal.addError("Acc196",e);
		}
	    
	}
	
	@Override
    public final void onActivityResult(int arg0, int arg1, Intent arg2) {
		
		super.onActivityResult(arg0, arg1, arg2);
	
		 if (arg0 == 10 || arg0 == 20 || arg0 == 30 || arg0 == 40  || arg0 == 50  ) {  

			 try {

				    if (arg1 == RESULT_OK){

					    String barString = arg2.getStringExtra("SCAN_RESULT").trim();

					    if(arg0 == 10){
						   barcode.setText(barString.trim());
						   barcodeMain.setText(barString.trim());
						}
					    else if(arg0 == 20)
						         barcode2.setText(barString.trim());
						else if(arg0 == 30)
						         barcode3.setText(barString.trim());
						else if(arg0 == 40)
						         barcode4.setText(barString.trim());
						else if(arg0 == 50)
							     barcode5.setText(barString.trim());
					    
				    }else if (arg1 == RESULT_CANCELED) {
				    	
				    	 AppDatabase.showToast(R.string.cancel_barcode);
				    }
				  

			} catch (Exception e) {
				ArbGlobal.addError("Acc347",e);
			}
					
		 }
		
    }

    @Override
	public final String getExtraColumns(){
		
		return " , case IsAssemble "+ 
		  "     when 1 then 65535 "+
		  "     else -1 "+
		  "   end as Color ";
	}
	
	@Override
	public final boolean validateInput() {
	
		try {

			// With a single unit column only barcodeMain is visible, so its text becomes the first
			// barcode before anything is checked or saved.
			if(AppSettings.getMaxColumns() < 2) {

				barcode.setText(barcodeMain.getStr());

			}

			if(groupsEdit.isNullGuid()){
				
				AppDatabase.showToast(R.string.meg_check_group);
				return false;
			}

			String unit2Text = unit2.getStr().trim();
			String barcode2Text = barcode2.getStr().trim();

			// For example, unit2 empty with barcode2 set to 123 fails, because a barcode on a unit
			// with no name is not accepted.
			if(unit2Text.equals("") && !barcode2Text.equals("")) {
				AppDatabase.showToast(R.string.meg_make_second_factor);
				return false;
			}

			if(AppSettings.isImposeTaxCardMaterial && taxesEdit.isNullGuid()){
				
				AppDatabase.showToast(R.string.meg_check_tax);
				return false;
			}

			boolean unit2isDefault = unit2Radio.isChecked();
			double unit2Factor1 = unit2Factor.getDouble();

			// A unit that has a name, or is the default, needs a factor; for example, unit2 named
			// Box with a factor of 0 fails, and so does an empty unit2 chosen as the default.
			if((!unit2Text.equals("") || unit2isDefault) && unit2Factor1 == 0) {
				AppDatabase.showToast(R.string.meg_make_second_factor);
				return false;
			}

			String unit3Text = unit3.getStr().trim();
			String barcode3Text = barcode3.getStr().trim();

			if(unit3Text.equals("") && !barcode3Text.equals("")) {
				AppDatabase.showToast(R.string.meg_make_third_factor);
				return false;
			}

			boolean unit3isDefault = unit3Radio.isChecked();
			double unit3Factor1 = unit3Factor.getDouble();

			if((!unit3Text.equals("") || unit3isDefault) && unit3Factor1 == 0) {
				AppDatabase.showToast(R.string.meg_make_third_factor);
				return false;
			}

			String unit4Text = unit4.getStr().trim();
			String barcode4Text = barcode4.getStr().trim();

			if(unit4Text.equals("") && !barcode4Text.equals("")) {
				AppDatabase.showToast(R.string.meg_make_third_fourth);
				return false;
			}

			boolean unit4isDefault = unit4Radio.isChecked();
			double unit4Factor1 = unit4Factor.getDouble();

			if((!unit4Text.equals("") || unit4isDefault) && unit4Factor1 == 0) {
				AppDatabase.showToast(R.string.meg_make_third_fourth);
				return false;
			}

			String unit5Text = unit5.getStr().trim();
			String barcode5Text = barcode5.getStr().trim();

			if(unit5Text.equals("") && !barcode5Text.equals("")) {
				AppDatabase.showToast(R.string.meg_make_third_fifth);
				return false;
			}

			boolean unit5isDefault = unit5Radio.isChecked();
			double unit5Factor1 = unit5Factor.getDouble();

			if((!unit5Text.equals("") || unit5isDefault) && unit5Factor1 == 0) {
				AppDatabase.showToast(R.string.meg_make_third_fifth);
				return false;
			}

		 } catch (Exception e) {
	            ArbGlobal.addError("Acc1010",e);
		 }

		return super.validateInput();
	}
	

	@Override
	public final boolean validateBeforeSave() throws Exception{

		String barcodeStr = barcode.getStr().trim();
		String barcode2Str = barcode2.getStr().trim();
		String barcode3Str = barcode3.getStr().trim();
		String barcode4Str = barcode4.getStr().trim();
		String barcode5Str = barcode5.getStr().trim();
		
		if(!barcodeStr.equals(""))
		   if(!AppDatabase.isBarcodeUnique(tableName, barcodeStr, currentGuid)){
			   AppDatabase.showToast(R.string.repeater_barcode);
			   return false;
		   }
		
		if(!barcode2Str.equals(""))
		   if(!AppDatabase.isBarcodeUnique(tableName, barcode2Str, currentGuid)){
			   AppDatabase.showToast(R.string.repeater_barcode);
			   return false;
		   }

		if(!barcode3Str.equals(""))
		   if(!AppDatabase.isBarcodeUnique(tableName, barcode3Str, currentGuid)){
			   AppDatabase.showToast(R.string.repeater_barcode);
			   return false;
		   }

		if(!barcode4Str.equals(""))
			   if(!AppDatabase.isBarcodeUnique(tableName, barcode4Str, currentGuid)){
				   AppDatabase.showToast(R.string.repeater_barcode);
				   return false;
			   }

		if(!barcode5Str.equals(""))
			   if(!AppDatabase.isBarcodeUnique(tableName, barcode5Str, currentGuid)){
				   AppDatabase.showToast(R.string.repeater_barcode);
				   return false;
			   }
		
		return super.validateBeforeSave();
	}
	
}
