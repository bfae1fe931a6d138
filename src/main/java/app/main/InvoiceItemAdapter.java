/*
 * Holds the lines of an invoice as DocumentState rows and provides the line editor dialog, a
 * price-choice dialog, pre-save checks and the totals computation for those rows. Loops visit rows
 * 0 to itemCount-1 and skip any row whose guid indexOfMaterial finds in guidCache. The editor
 * reads items[selectedRow] into its fields and writes them back on OK, then calls onRowSaved,
 * onEditDone and onDataChanged. computeTotals recomputes each row's derived amounts and stores the
 * line sum in extra, which validatePrices and checkOriginalInvoice later read. The base
 * getCurrencyCode, getUnitFactor, onDataChanged, onRowSaved and onPriceSelected throw, so a
 * subclass supplies them.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.app.acclib.CostEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.StringHelper;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.DocumentState;
import acc.db.arbdatabase.LineValues;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.NumericState;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SqlText;
import acc.db.arbdatabase.StateFlags;
import acc.db.arbdatabase.TitledDialog;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Callers fill items, itemCount and selectedRow and set the flag fields before opening a dialog;
 * the flags are read when the dialog is built and when its listeners run.
 */
public abstract class InvoiceItemAdapter extends BaseAdapter
{
	public ListView listView;
	public PosRecord activity;
	/**
	 * Only indexes below itemCount are read; validatePrices, checkOriginalInvoice,
	 * checkNegativeStock, checkZeroPrice, totalCostAt and countPricedRows require every entry in
	 * that range to be non-null, while the other loops skip nulls.
	 */
	public DocumentState[] items;

	/**
	 * Copied into materialsEdit.hasPosReport each time the edit dialog is built.
	 */
	public boolean autoHideOnSave = false;

	public TitledDialog editDialog;
	public MaterialsEdit materialsEdit;
	public CostEdit costEdit;
	public StoresEdit storesEdit;
	public ArbDBEditText qtyEdit;
	public ArbDBEditText priceEdit;
	public ArbDBEditText totalEdit;
	public ArbDBEditText vatEdit;
	public ArbDBEditText vatCelsiusEdit;
	public ArbDBEditText discEdit;
	public ArbDBEditText discCelsiusEdit;
	public ArbDBEditText extraEdit;
	public ArbDBEditText extraCelsiusEdit;
	public ArbDBEditText bonusQtyEdit;
	public Spinner unitySpinner;

	public TitledDialog priceDialog;
	
	/**
	 * Both dialogs and their click listeners read and write this row, so it must hold a valid
	 * index before showEditDialog or showPriceDialog runs.
	 */
	public int selectedRow = -1;
	public boolean canCancelOrder = true;
	/**
	 * When false, the unit row is hidden, loadUnits returns at once and no spinner listener is
	 * installed, so on OK the row's rate, barcode and unit are set only if selectedUnityIndex is
	 * not -1.
	 */
	public boolean unityEnabled = true;
	public boolean readOnlyMode = false;
	public boolean priceVisible = true;
	public boolean notesVisible = true;
	public boolean vatVisible = false;
	public boolean vatCelsiusVisible = false;
	public boolean discVisible = false;
	public boolean discCelsiusVisible = false;
	public boolean extraVisible = false;
	public boolean extraCelsiusVisible = false;
	public boolean bonusQtyVisible = false;
	/**
	 * Hides both VAT fields in the editor and is passed to applyAdjustment when a row is saved.
	 */
	public boolean vatNotApplicable = false;
	
	/**
	 * Passed to applyAdjustment, together with vatNotApplicable, when a row is saved.
	 */
	public boolean costAutoFill = false;
	public boolean costVisible = false;
	public boolean storeVisible = false;

	/**
	 * When false the price field is read-only, and the total field too if priceLocked is set.
	 */
	public boolean priceEditable = true;
	public boolean totalEditable = true;
	/**
	 * Besides locking the total, this skips the limit checks in validatePrices and makes
	 * checkNegativeStock pass at once.
	 */
	public boolean priceLocked = false;
	/**
	 * Gates the limit checks in validatePrices and the whole of checkNegativeStock.
	 */
	public boolean checkStockEnabled = true;
	/**
	 * Chooses what the total watcher recomputes: the price as total / quantity when true, the
	 * quantity as total / price when false.
	 */
	public boolean unitPriceFromTotal = false;
	public boolean optionalFlag = false;
	/**
	 * Copied into materialsEdit.onlyInStock each time the edit dialog is built.
	 */
	public boolean autoHideMaterials = false;

	/**
	 * Returned to materialsEdit through its StoreGuidSource, which reads this field at call time,
	 * so a change after the dialog opens is still seen.
	 */
	public String storeGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Also spliced as a column name into the queries in the material listener and in
	 * ItemClickListener; an empty value makes the OK query select 0 as Price.
	 */
	public String priceColumn = ""; // Name of the price column in Materials
	/**
	 * Number of leading entries of items that every loop visits.
	 */
	public int itemCount = 0;
	public int defaultVatRate = 0;
	public int lastFocusedRow = -1;
	public int pendingRow = -1;
	public int costFieldIndex = -1;
	public int textColor = Color.BLACK;
	/**
	 * Highest guidCache index indexOfMaterial searches; -1 means no index is searched and no row
	 * is skipped.
	 */
	public int maxIndex = -1;
	public final String[] guidCache = new String[1000]; // rows whose GUID is listed here are skipped
	/**
	 * Passed to every UnitAdapter that loadUnits builds.
	 */
	public String unityGuid = "00000000-0000-0000-0000-000000000000";
	public boolean isNewInvoice = true;
	/**
	 * Spinner position last applied; -1 means no unit was chosen, and on OK the row's unit fields
	 * are then left as they were.
	 */
	public int selectedUnityIndex = -1;
	/**
	 * Replaced by loadUnits on each material change; the spinner listener and ItemClickListener
	 * read units from whichever adapter is current.
	 */
	public UnitAdapter unityAdapter;

	// Flag: true while one edit field change is being propagated to the others.
	// Prevents the 3 watchers from firing each other in a loop.
	public boolean textSyncing = false;

	// True while showEditDialog() is building the dialog, so the listeners
	// ignore the events fired by filling in the fields.
	public boolean loadingInProgress = true;

	/**
	 * Compared in the material listener to drop repeated notifications for the same material.
	 */
	public String lastMaterialGuid = "00000000-0000-0000-0000-000000000000";

	/**
	 * Hook called on OK after onRowSaved and before onDataChanged; the base version does nothing.
	 */
	public void onEditDone() { }


	/**
	 * Returns false only when some line's unit value is below the cost given by the user's
	 * maxValue method; lines below the minValue-method cost and lines with price 0 only raise
	 * warnings. Each problem kind collects its lines' names in one slot of result, each after a
	 * newline, so one message lists them all.
	 */
	public final boolean validatePrices()
	{
		// With stored procedures in use the check is skipped and passes.
		if (AppOptions.usesStoredProcs()) return true;
		String[] result = {"", "", ""};
		for (int i = 0; i < itemCount; i++)
		{
			if (indexOfMaterial(items[i].guid) != -1) continue;
			if (items[i].quantity == 0) continue;
			
			// unitPrice is the entered price; unitPriceExcludingTax is the line sum computeTotals
			// stored in extra divided by quantity, e.g. a sum of 100 over 4 units gives 25.
			double unitPrice = items[i].totalDiscount;
			double unitPriceExcludingTax = items[i].extra / items[i].quantity;
			
			// Limits apply only when stock checks are on, prices are not locked and at least one
			// of the user's two cost methods is set; -1 marks a method as unset.
			if (checkStockEnabled && !priceLocked && items[i].quantity != 0 && (BillingUtils.user.minValue != -1 || BillingUtils.user.maxValue != -1))
			{
				if (unitPrice == 0)
				{
					if (SettingsActivity.worthlessWarning)
						result[2] = result[2] + "\n" + items[i].note;
				}
				
				ArbGlobal.addMes("fact: " + items[i].rate);
				
				if (BillingUtils.user.minValue != -1)
				{
					// Cost by the user's minValue method scaled by the line's unit rate, e.g. cost
					// 6 at rate 5 gives 30, so a unit value of 25 lists the line in result[1]. A
					// cost of 0 disables this comparison.
					double price = MaterialCostHelper.getCostByMethod(items[i].reference, BillingUtils.user.minValue, false, true, "", "") * items[i].rate;
				
					if (price != 0)
					{
						ArbGlobal.addMes("AlertPrice: " + price);
						if (unitPriceExcludingTax < price)
							result[1] = result[1] + "\n" + items[i].note;
					}				
				}
				
				if (BillingUtils.user.maxValue != -1)
				{
					// Same comparison with the maxValue method; a line listed here blocks the
					// save.
					double price = MaterialCostHelper.getCostByMethod(items[i].reference, BillingUtils.user.maxValue, false, true, "", "") * items[i].rate;
					
					if (price != 0)
					{
						ArbGlobal.addMes("BanPrice: " + price);
						if (unitPriceExcludingTax < price)
							result[0] = result[0] + "\n" + items[i].note;
					}
				}
			}
		}
		
		// The blocking case shows a dialog and returns before either warning is shown.
		if (!result[0].equals("")) // less than cost price
		{
			activity.showMesDialog(activity.getLang(R.string.mes_you_have_power_sell_less_than_cost_price) + result[0]);
			return false;
		}
		
		if (!result[1].equals("")) // less than allowable price
		{
			activity.showMes(activity.getLang(R.string.mes_please_aware_price_less_allowable_price) + result[1]);
		}

		if (!result[2].equals("")) // quantity but zero price
		{
			activity.showMes(activity.getLang(R.string.mes_there_material_without_amount) + result[2]); // warning only
		}

		return true;
	}

    
	/**
	 * Compares each counted line with the same material on the original invoice stored in
	 * tableName and stops at the first problem, showing a message and returning false. Customer
	 * names are compared case-insensitively. When only the price differs, the user is asked and a
	 * LineItemUpdateCallback for that row is registered, and the method still returns false.
	 */
	public final boolean checkOriginalInvoice(String tableName, String guid, String customer, String customerAccount, boolean isAdditional) throws Exception
	{
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
		{
			activity.showMesDialog(R.string.meg_there_error_original_invoice);
			return false;
		}
		if (!customer.toUpperCase().equals(customerAccount.toUpperCase()))
		{
			activity.showMesDialog(R.string.meg_customer_name_does_match_original_invoice);
			return false;
		}
		
		String name = "";
		
		// The outer loop checks lines one by one; each line's material is looked up again even if
		// an earlier line had the same material.
		for (int i = 0; i < itemCount; i++)
		{
			if (indexOfMaterial(items[i].guid) != -1) continue;
			if (items[i].quantity == 0) continue;
			
			name = items[i].reference;
			
			// Total base quantity of every counted line with this material, matched
			// case-insensitively, so split lines are checked together, e.g. 2 units at rate 12
			// plus 6 at rate 1 gives 30.
			double sumOfQty = 0;

			for (int r = 0; r < itemCount; r++)
			{
				if (indexOfMaterial(items[r].guid) != -1) continue;
				if (items[r].quantity == 0) continue;
				if (name.toUpperCase().equals(items[r].reference.toUpperCase()))
					sumOfQty += items[r].quantity * items[r].rate;
			}
			
			// The line's price per base unit: the stored line sum less a positive rounding value,
			// over quantity times rate, e.g. sum 120, rounding 20, quantity 2, rate 5 gives 10.
			double qtyPrice = items[i].extra;
			if (items[i].rounding > 0) qtyPrice -= items[i].rounding;
			double actualPrice = qtyPrice / (items[i].quantity * items[i].rate);

		    double qty = 0;
	        double price = 0;
	        double disc = 0;
	        double extra = 0;
	        
			// Sums every row of the original invoice that carries this material.
			StringBuilder builder = StringUtil.newBuilder(" select sum(Qty) as TotalQty, sum(VAT) as VAT, sum(Disc) as Disc, sum(Extra) as Extra, sum(TotalFinal) as TotalFinal from ",
					tableName, " where ParentGUID = ").append(SqlText.quoteGuid(guid)).append(" and MaterialGUID = ");
			String q = QueryHelper.appendQuoted(items[i].reference, builder);
		
	        ArbDbCursor reader = AppDatabase.getReadConnection().rawQuery(q);
	            
	        try
	        {
	            reader.moveToFirst();
	            
	            // With no rows or a zero total quantity every value stays 0 and the line is
	            // reported as not found. Otherwise the price is the final total less positive VAT
	            // per base unit, e.g. TotalFinal 1100, VAT 100, TotalQty 100 gives 10; discount
	            // and extra are per base unit as well.
	            if (!reader.isAfterLast() && reader.getDouble("TotalQty") != 0)
	            {
                    price = reader.getDouble("TotalFinal");
                    if (reader.getDouble("VAT") > 0) price -= reader.getDouble("VAT");
                    disc = reader.getDouble("Disc") / reader.getDouble("TotalQty");
		            extra = reader.getDouble("Extra") / reader.getDouble("TotalQty");
                    price = price / reader.getDouble("TotalQty");
                    qty = reader.getDouble("TotalQty");
	            }
	        }
	        finally
	        {
                reader.close();
	        }

            if (qty == 0)
            {
            	activity.showMesDialog(items[i].note, activity.getLang(R.string.mes_was_not_found) + " " + items[i].note);
            	
            	return false;
            }

            // The quantity limit applies only when isAdditional is set and compares the combined
            // base quantity from sumOfQty with the original's.
            if (isAdditional && sumOfQty > qty) // Old Qty < Returned Qty
            {
            	activity.showMesDialog(items[i].note, activity.getLang(R.string.mes_qty_return_correspond_original_invoice));
            	
                return false;
            }
	            
            // The difference is scaled by 1000 before the near-zero test, so only very small price
            // differences pass as equal.
            if (!AppDatabase.isNearZero((price - actualPrice) * 1000))
            {
                // Scales the per-base-unit values to the line's unit; gt is the price before
                // discount and extra, e.g. price 10, disc 1, extra 0.5 gives 10.5.
                price *= items[i].rate;
                disc *= items[i].rate;
                extra *= items[i].rate;

                double gt = 0;

                gt = price + disc - extra;

                String mes = activity.getLang(R.string.mes_material_price_values_differ_from_original_price);
                
                // Price, discount and extra lines are added only when they carry information; the
                // original price is always added last, before the adjust question.
                if (gt != price)
                	mes = QueryHelper.appendDouble(gt, QueryHelper.newBuilderPair(mes, "\n").append(activity.getLang(R.string.price)).append(": "));
                
                if (disc != 0)
                	mes = QueryHelper.appendDouble(disc, QueryHelper.newBuilderPair(mes, "\n").append(activity.getLang(R.string.disc)).append(": "));
                
                if (extra != 0)
                	mes = QueryHelper.appendDouble(extra, QueryHelper.newBuilderPair(mes, "\n").append(activity.getLang(R.string.extra)).append(": "));
                
                mes = QueryHelper.appendDouble(price, QueryHelper.newBuilderPair(mes, "\n").append(activity.getLang(R.string.original_price)).append(": "));
                mes = QueryHelper.newBuilderPair(mes, "\n\n").append(activity.getLang(R.string.mes_you_want_adjust_price_automatically)).toString();
                
                mes = QueryHelper.appendAll3(new StringBuilder(), items[i].note, "\n", mes);
                
                // The question is tied to row i and the callback carries the adjusted values; the
                // method returns false now whatever the answer.
                activity.showQuestion(mes, i);
            	activity.setOnSetDBQuestion(new LineItemUpdateCallback(this, i, gt, disc, sumOfQty, extra));
            
            	return false;
            }
		}
		
		return true;
	}
	
	
	/**
	 * Builds and shows the editor for items[selectedRow] and returns early if it is already
	 * showing. Fields are filled from the row in a fixed mapping (price from totalDiscount, VAT
	 * from rounding, vatCelsius from adjustment, disc from totalTax, discCelsius from costTotal,
	 * extra from netTotal, extraCelsius from grossTotal, bonus quantity from discount) that
	 * ItemClickListener mirrors when writing back, so both must change together. Errors are logged
	 * under Acc701.
	 */
	public final void showEditDialog()
	{
		try
		{
			if (editDialog != null && editDialog.isShowing()) return;
			
			loadingInProgress = true; // prevent spurious onItemSelected and watcher events until dialog is fully loaded
			// Cleared so that the first material picked in this dialog is not dropped as a repeat.
			lastMaterialGuid = "00000000-0000-0000-0000-000000000000";

			editDialog = new TitledDialog(activity, R.layout.edit_details_material, R.string.details);
			editDialog.alignForLocale();
						
			materialsEdit = (MaterialsEdit)editDialog.findViewById(R.id.editMaterials);
			materialsEdit.infoLabel = (TextView)editDialog.findViewById(R.id.textMaterial);
			materialsEdit.priceType = priceColumn;
			materialsEdit.hasPosReport = autoHideOnSave;
			ArbGlobal.addMes("********isAutoHideMat:" + autoHideMaterials);
			materialsEdit.onlyInStock = autoHideMaterials;
			// Materials are loaded before the row's material is set into the field.
			materialsEdit.loadMaterials(activity, false);
            materialsEdit.setGUID(items[selectedRow].reference);

            costEdit = (CostEdit)editDialog.findViewById(R.id.editCost);
			costEdit.loadCosts(activity);
			costEdit.setGUID(items[selectedRow].itemGuid);

			storesEdit = (StoresEdit)editDialog.findViewById(R.id.editStore);
			storesEdit.loadStores(activity);
			storesEdit.setGUID(items[selectedRow].storeGuid);

			qtyEdit = (ArbDBEditText)editDialog.findViewById(R.id.editQty);
			qtyEdit.setText(BillingUtils.trimTrailingZeros(items[selectedRow].quantity));
			// The chosen unit's factor is kept in this tag; it starts at 1 and the spinner
			// listener replaces it.
			qtyEdit.setTag(1); // unit factor
			priceEdit = (ArbDBEditText)editDialog.findViewById(R.id.editPrice);
			priceEdit.setText(BillingUtils.formatNumber(items[selectedRow].totalDiscount, true));
			totalEdit = (ArbDBEditText)editDialog.findViewById(R.id.editTotal);
			// The total is derived as quantity times price rather than read from the row.
			totalEdit.setText(BillingUtils.formatNumber(items[selectedRow].quantity * items[selectedRow].totalDiscount, true));
			vatEdit = (ArbDBEditText)editDialog.findViewById(R.id.editVAT);
			vatEdit .setText(BillingUtils.formatNumber(items[selectedRow].rounding, true));
			vatCelsiusEdit = (ArbDBEditText)editDialog.findViewById(R.id.editVATCelsius);
			vatCelsiusEdit.setText(BillingUtils.formatNumber(items[selectedRow].adjustment, true));
			discEdit = (ArbDBEditText)editDialog.findViewById(R.id.editDisc);
			discEdit .setText(BillingUtils.formatNumber(items[selectedRow].totalTax, true));
			discCelsiusEdit = (ArbDBEditText)editDialog.findViewById(R.id.editDiscCelsius);
			discCelsiusEdit.setText(BillingUtils.formatNumber(items[selectedRow].costTotal, true));
			extraEdit = (ArbDBEditText)editDialog.findViewById(R.id.editExtra);
			extraEdit .setText(BillingUtils.formatNumber(items[selectedRow].netTotal, true));
			extraCelsiusEdit = (ArbDBEditText)editDialog.findViewById(R.id.editExtraCelsius);
			extraCelsiusEdit.setText(BillingUtils.formatNumber(items[selectedRow].grossTotal, true));
			bonusQtyEdit = (ArbDBEditText)editDialog.findViewById(R.id.editBonusQty);
			bonusQtyEdit.setText(BillingUtils.formatNumber(items[selectedRow].discount, true));
			
			// A non-editable price also locks the total only when priceLocked is set;
			// totalEditable can lock the total on its own.
			if (!priceEditable)
			{
				priceEdit.setReadOnly();
				if (priceLocked) totalEdit.setReadOnly();
			}

			if (!totalEditable)
				totalEdit.setReadOnly();
			
			if (!priceVisible)
			{
				editDialog.findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				editDialog.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
			}
			
			if (!notesVisible)
				editDialog.findViewById(R.id.layoutNotes).setVisibility(View.GONE);

			// vatNotApplicable hides both VAT fields whatever their visibility flags say.
			if (!vatVisible || vatNotApplicable)
				editDialog.findViewById(R.id.layoutVAT).setVisibility(View.GONE);

			if (!vatCelsiusVisible || vatNotApplicable)
				editDialog.findViewById(R.id.layoutVATCelsius).setVisibility(View.GONE);
			
			if (!discVisible)
				editDialog.findViewById(R.id.layoutDisc).setVisibility(View.GONE);

			if (!discCelsiusVisible)
				editDialog.findViewById(R.id.layoutDiscCelsius).setVisibility(View.GONE);

			if (!extraVisible)
				editDialog.findViewById(R.id.layoutExtra).setVisibility(View.GONE);

			if (!extraCelsiusVisible)
				editDialog.findViewById(R.id.layoutExtraCelsius).setVisibility(View.GONE);

			if (!bonusQtyVisible)
				editDialog.findViewById(R.id.layoutBonusQty).setVisibility(View.GONE);

			if (!costVisible)
				editDialog.findViewById(R.id.layoutCost).setVisibility(View.GONE);

			if (!storeVisible)
				editDialog.findViewById(R.id.layoutStore).setVisibility(View.GONE);
			
			// Without the named permission both discount fields are read-only; the extra fields
			// follow the same rule below.
			if (!BillingUtils.canView("allow_modife_disc"))
			{
				discEdit.setReadOnly();
				discCelsiusEdit.setReadOnly();
			}

			if (!BillingUtils.canView("allow_modife_extra"))
			{
				extraEdit.setReadOnly();
				extraCelsiusEdit.setReadOnly();
			}
			
			if (unityEnabled)
			{
				// unitySpinner must be found before loadUnits runs, because loadUnits sets its
				// adapter.
				unitySpinner = (Spinner)editDialog.findViewById(R.id.spinnerUnity);
				loadUnits(items[selectedRow].reference);
			}
			else
				editDialog.findViewById(R.id.layoutUnity).setVisibility(View.GONE);

			// On a real material change it looks the price up from priceColumn, resets the
			// quantity to one unit, reloads the units and selects the one whose unit equals
			// accountNumber.
			materialsEdit.setOnSetGuid(new DbSearchField.OnGuidSetListener()
			{
				@Override
				public void onGuidChanged(RowData obj, final String accountNumber)
				{
					if (loadingInProgress) return; // ignore events while showEditDialog() fills in the fields
					final String key = obj.guid;
					// Repeated notifications for the same material are dropped, so a price or
					// quantity the user typed is not reset.
					if (lastMaterialGuid.equals(key)) return;
					lastMaterialGuid = key;
					// Reset so the spinner listener does not treat the new material's first
					// selection as unchanged.
					selectedUnityIndex = -1;
					double price = 0;

					try
					{
						// A priceColumn of "0" skips the lookup and leaves the price 0; a failed
						// lookup is logged and also gives 0.
						if (!priceColumn.equals("0"))
							price = AppDatabase.getConnection().getValueDouble("Materials", priceColumn, "GUID = '" + key + "'", 0);
					}
					catch (Exception ex)
					{
						ArbGlobal.addError("Acc491", ex);
						price = 0;
					}
						
					try
					{
						// The looked-up price is divided by getUnitFactor before it is shown.
						priceEdit.setText(BillingUtils.formatNumber(price / getUnitFactor(), true));
						qtyEdit.setText(BillingUtils.trimTrailingZeros(1)); // one unit is default
						qtyEdit.setTag(1); // unit factor

						loadUnits(key);

						// Stops at the first unit whose unit value equals accountNumber.
						if (unityEnabled && unityAdapter != null)
							for (int i = 0; i < unityAdapter.count; i++)
								if (unityAdapter.units[i].unit.equals(accountNumber))
								{
									unitySpinner.setSelection(i);
									break;
								}
					}
					catch (Exception ex) { ArbGlobal.addError("Acc491", ex); }
				}
			});
			
			
			// Lets the material picker ask for the current store at the time it needs it.
			materialsEdit.setOnGetStoreGUID(new MaterialsEdit.StoreGuidSource() {
                @Override
                public String getGuid() {
                    return storeGuid;
                }
            });
			
			if (unityEnabled)
			{
				// Shows the chosen unit's price in the price field and records the unit's factor
				// in the quantity tag.
				unitySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						if (loadingInProgress) return; // ignore events while showEditDialog() fills in the fields
						if (selectedUnityIndex == position) return; // same unit selected - nothing to update
						if (unityAdapter == null) return;

						int ii = position;
						selectedUnityIndex = position;

						LineValues unit = unityAdapter.units[ii];
						double price = unit.total;
						double val = unit.factor;

						// Stored before the zero check, so a unit without a price still updates
						// the factor.
						qtyEdit.setTag(val);
					    
						// A zero factor or zero price leaves the price field as it was.
						if (val == 0 || price == 0) return;
						
						// With part currency the price is first converted from the unit adapter's
						// currency; it is then divided by getUnitFactor and converted to
						// getCurrencyCode's currency, e.g. 12 with a factor of 1 and no currency
						// change shows 12.
						if (AppOptions.isPartCurrency)
							price = AppDatabase.convertCurrency(unityAdapter.currencyGuid, price, unityAdapter.currencyValue); 

						price /= getUnitFactor();
						price = AppDatabase.convertToCurrency(getCurrencyCode(), price);
						
						priceEdit.setText(BillingUtils.formatAmount(price, false));
					}

					
					@Override
					public void onNothingSelected(AdapterView<?> parent) { }
				});
				
				// Restores the row's saved unit by matching unit text to the row's barcode; with
				// no break the last match wins. selectedUnityIndex is set first so a selection
				// event for that position is ignored by the listener.
				for (int i = 0; i < unityAdapter.count; i++)
				{
					if (unityAdapter.units[i].text.equals(items[selectedRow].barcode))
					{
						selectedUnityIndex = i;
						unitySpinner.setSelection(i);
					}
				}
			}

			// The notes field shows and later saves the row's code.
			ArbDBEditText edit = (ArbDBEditText)editDialog.findViewById(R.id.editNotes);
			edit.setText(items[selectedRow].code);

			// The quantity and price watchers keep the total at quantity times price, e.g. 3 and 4
			// give 12; textSyncing is raised around the update so the total watcher does not
			// answer the setText.
			qtyEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s)
				{
					if (loadingInProgress) return;
					if (textSyncing) return;
					
					textSyncing = true;
					double qty   = qtyEdit.getDouble();
					double price = priceEdit.getDouble();
					totalEdit.setText(BillingUtils.formatNumber(price * qty, true));
					textSyncing = false;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{ }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{ }
			});

			priceEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s)
				{
					if (loadingInProgress) return;
					if (textSyncing) return;
					
					textSyncing = true;
					double qty   = qtyEdit.getDouble();
					double price = priceEdit.getDouble();
					totalEdit.setText(BillingUtils.formatNumber(price * qty, true));
					textSyncing = false;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{ }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{ }
			});

			// Editing the total back-solves price or quantity per unitPriceFromTotal and skips a
			// zero divisor, e.g. total 15 with price 4 gives quantity 3.75.
			totalEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s)
				{
					if (loadingInProgress) return;
					if (textSyncing) return;
					
					textSyncing = true;
					if (unitPriceFromTotal)
					{
						// Price = Total / Qty
						double qty   = qtyEdit.getDouble();
						double total = totalEdit.getDouble();
						if (qty != 0) priceEdit.setText(BillingUtils.formatNumber(total / qty, true));
					}
					else
					{
						// Qty = Total / Price
						double price = priceEdit.getDouble();
						double total = totalEdit.getDouble();
						if (price != 0) qtyEdit.setText(BillingUtils.formatNumber(total / price, true));
					}
					textSyncing = false;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{ }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{ }
			});

			((Button)editDialog.findViewById(R.id.buttonOK)).setTag(1);
			((Button)editDialog.findViewById(R.id.buttonOK)).setOnClickListener(new ItemClickListener());
			((Button)editDialog.findViewById(R.id.buttonCancel)).setTag(0);
			((Button)editDialog.findViewById(R.id.buttonCancel)).setOnClickListener(new ItemClickListener());
			// Touching outside does not close the editor, so only OK or Cancel end it.
			editDialog.setCanceledOnTouchOutside(false);

			editDialog.show();
			// The listeners act on events only from here on.
			loadingInProgress = false;
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc701", ex);
		}
	}

    /**
     * Lets a subclass change a line's netTotal while computeTotals runs; when it returns true,
     * computeTotals rereads netTotal as that line's extra. The base version returns false.
     */
    public boolean isRowAdjustable(final int index, final double qty, final double totalNotTax, final double tax)
    {
        return false;
    }

    /**
     * Currency that the spinner listener converts unit prices into; the base version throws a
     * NullPointerException.
     */
    public String getCurrencyCode()
    {
    	throw null;
    }

    /**
     * Divisor applied to material and unit prices before they are shown; the base version throws a
     * NullPointerException.
     */
    public double getUnitFactor()
    {
    	throw null;
    }

	/**
	 * Handles both editor buttons by their Integer tag: 1 saves the row and closes, any other tag
	 * only closes. A failed check on OK returns before dismiss, so the editor stays open.
	 */
	public final class ItemClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
        	try
        	{
	            if ((Integer)v.getTag() == 1)
	            {
					double qty = qtyEdit.getDouble();
					// A negative quantity is refused without cancel permission.
					if (!canCancelOrder && qty < 0)
					{
						AppDatabase.showMessageResource(R.string.mes_you_not_have_authority_cancel_order);
			           	return;
					}
					
	            	String s = materialsEdit.getGUID();
	            	
	            	if (s.equals("00000000-0000-0000-0000-000000000000"))
	            	{
	                	AppDatabase.showMessageResource(R.string.meg_check_material);
	            		return;
	            	}
            	
					// Reads the chosen material's name, barcode and tax values.
					String str  = " select Materials.GUID, Materials." + AppDatabase.getNameColumn() + " as Name, Materials.Barcode, ";
					str += priceColumn.equals("") ? " 0 as Price " : priceColumn + " as Price ";
					str += " , Coalesce(Taxes." + AppDatabase.getNameColumn() + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType ";
					str += " from Materials ";
					str += " left join Taxes on Taxes.GUID = Materials.TaxGUID ";
					str += " where Materials.GUID = '" + s + "' ";

					ArbDbCursor r = AppDatabase.getConnection().rawQuery(str);

					try
					{
						r.moveToFirst();

						// When the material row is missing, the line keeps its old material fields
						// and only the values below are written.
						if (!r.isAfterLast())
						{
							items[selectedRow].reference = r.getGuid("GUID");
							items[selectedRow].note = r.getStr("Name");
							items[selectedRow].unit = r.getStr("Barcode"); // material's Barcode column
							r.getStr("TaxName");
							items[selectedRow].taxPrice = r.getDouble("TaxPrice");
							items[selectedRow].taxType = r.getInt("TaxType");
							// applyAdjustment runs with the new tax values before quantity and
							// price are written.
							items[selectedRow].applyAdjustment(vatNotApplicable, costAutoFill);
						}
					}
	        		finally
	        		{
	            		r.close();
	        		}
					
					items[selectedRow].quantity = qty; //without factor of unit
					items[selectedRow].totalDiscount = priceEdit.getDouble();
					
        			// A chosen unit overrides the price level, rate, barcode and unit, replacing
        			// the material barcode written into unit above.
        			int ii = selectedUnityIndex;

					if (ii != -1)
					{
						items[selectedRow].priceLevel = unityAdapter.units[ii].count;
						items[selectedRow].rate = unityAdapter.units[ii].factor;
						items[selectedRow].barcode = unityAdapter.units[ii].text;
						items[selectedRow].unit = unityAdapter.units[ii].unit;
					}

					// Mirrors the mapping showEditDialog uses to fill these fields.
					items[selectedRow].totalTax = discEdit.getDouble();
					items[selectedRow].costTotal = discCelsiusEdit.getDouble();
					items[selectedRow].netTotal = extraEdit.getDouble();
					items[selectedRow].grossTotal = extraCelsiusEdit.getDouble();
					items[selectedRow].rounding = vatEdit.getDouble();
					items[selectedRow].adjustment = vatCelsiusEdit.getDouble();
					items[selectedRow].discount = bonusQtyEdit.getDouble();

					ArbDBEditText e = (ArbDBEditText)editDialog.findViewById(R.id.editNotes);

					items[selectedRow].description = costEdit.getStr();
					items[selectedRow].summary = storesEdit.getStr();
					items[selectedRow].itemGuid = costEdit.getGUID();
					items[selectedRow].storeGuid = storesEdit.getGUID();
					items[selectedRow].code = e.getStr();

					// The hooks run in this order: onRowSaved, onEditDone, onDataChanged.
					onRowSaved();
					onEditDone();
					onDataChanged();
	            }

	            // Reached for Cancel as well; the keyboard is hidden afterwards.
	            editDialog.dismiss();

				if (activity != null)
					activity.hideKeyboard();
        	}
			catch (Exception ex)
			{
    			ArbGlobal.addError("Acc765", ex);
			}
        }
    }
    
	
	/**
	 * Shows the row's price tiers and costs as buttons, and does nothing unless accountMode is 1
	 * or 12 and act is set. PriceButtonClickListener writes the tapped value to
	 * items[selectedRow], not to data, so selectedRow must be data's row.
	 */
	public final void showPriceDialog(PosRecord act, DocumentState data)
	{
	    if (!(BillingUtils.accountMode == 1 || BillingUtils.accountMode ==  12)) return;
	    if (act == null) return;
	    
		try
		{
			if (priceDialog != null && priceDialog.isShowing()) return;

			priceDialog = new TitledDialog(act, R.layout.dialog_edit_price, 0);
			priceDialog.setTitleText(data.note);
			
			String category = "";

			// priceLevel picks the column set: level 0 uses the plain names and level n the suffix
			// n+1, e.g. level 1 reads Wholesale2.
			if (data.priceLevel > 0) category = Integer.toString(data.priceLevel + 1);

            String q = " select Wholesale" + category + " as Wholesale, WholesaleHalf" + category + " as WholesaleHalf, Distributor" + category + " as Distributor, Export" + category + " as Export, Mafraq" + category + " as Mafraq, Consumer" + category + " as Consumer, Last" + category 
		 		     + " as Last, Offer" + category + " as " + "Offer" + " from Materials where GUID = '" + data.reference + "' ";
			
            double whosale = 0;
            double half = 0;
            double distrib = 0;
            double export = 0;
            double mafraq = 0;
            double consumer = 0;
            double offer = 0;
            double lastCost = 0;
            double avgCost = 0;
            double midCost = 0;
            double maxCost = 0;
            double lastCostDE = 0;
            
            ArbDbCursor r = AppDatabase.getConnection().rawQuery(q);

            try
            {
                r.moveToFirst();

                if (!r.isAfterLast())
                {
					// Each value is read only with its permission; an unread value stays 0 and its
					// button is hidden below. Costs are scaled by the row's rate, e.g. a cost of 2
					// at rate 12 gives 24.
					if (BillingUtils.canView("priceWholesale"))  		whosale  = r.getDouble("Wholesale");
					if (BillingUtils.canView("priceWholesaleHalf")) 	half     = r.getDouble("WholesaleHalf");
					if (BillingUtils.canView("priceDistributor"))  		distrib  = r.getDouble("Distributor");
					if (BillingUtils.canView("priceExport"))  		    export   = r.getDouble("Export");
					if (BillingUtils.canView("priceMafraq"))  		    mafraq   = r.getDouble("Mafraq");
					if (BillingUtils.canView("priceConsumer"))  	    consumer = r.getDouble("Consumer");
					if (BillingUtils.canView("priceOffer"))  		    offer    = r.getDouble("Offer");
					if (BillingUtils.canView("priceCostLastPurchase"))  lastCost = data.rate * MaterialCostHelper.getLastPurchaseCost(data.reference, "", false, true);
					if (BillingUtils.canView("priceCostAveragePurchase")) avgCost  = data.rate * MaterialCostHelper.getAverageCost(data.reference, "", "", false, true);
					if (BillingUtils.canView("priceCostMiddle")) 		  midCost  = data.rate * MaterialCostHelper.getWeightedAverageCost(data.reference, "", "", false, true);
					if (BillingUtils.canView("priceCostMaximum")) 		  maxCost  = data.rate * MaterialCostHelper.getMaxPurchaseCost(data.reference, "", "", false, true);
					if (BillingUtils.canView("priceCostLastDeductionsAdditions")) lastCostDE  = data.rate * MaterialCostHelper.getLastCostWithTotals(data.reference, "", false, true);
                }
            }
            finally
            {
                r.close();
            }
					
			// Each tag is a Double because PriceButtonClickListener casts it back to Double.
			Button btn = (Button)priceDialog.findViewById(R.id.buttonWholesale);
			btn.setTag(whosale);
			btn.setText(AppDatabase.getLang(R.string.wholesale) + ": " + BillingUtils.formatAmount(whosale, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (whosale == 0) btn.setVisibility(View.GONE);

			btn = (Button)priceDialog.findViewById(R.id.buttonWholesaleHalf);
			btn.setTag(half);
			btn.setText(AppDatabase.getLang(R.string.wholesale_half) + ": " + BillingUtils.formatAmount(half, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (half == 0) btn.setVisibility(View.GONE);

			btn = (Button)priceDialog.findViewById(R.id.buttonDistributor);
			btn.setTag(distrib);
			btn.setText(AppDatabase.getLang(R.string.distributor) + ": " + BillingUtils.formatAmount(distrib, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (distrib == 0) btn.setVisibility(View.GONE);
			
			btn = (Button)priceDialog.findViewById(R.id.buttonExport);
			btn.setTag(export);
			btn.setText(AppDatabase.getLang(R.string.export) + ": " + BillingUtils.formatAmount(export, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (export == 0) btn.setVisibility(View.GONE);
			
			btn = (Button)priceDialog.findViewById(R.id.buttonMafraq);
			btn.setTag(mafraq);
			btn.setText(AppDatabase.getLang(R.string.mafraq) + ": " + BillingUtils.formatAmount(mafraq, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (mafraq == 0) btn.setVisibility(View.GONE);

			btn = (Button)priceDialog.findViewById(R.id.buttonOffer);
			btn.setTag(offer);
			btn.setText(AppDatabase.getLang(R.string.offer) + ": " + BillingUtils.formatAmount(offer, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (offer == 0) btn.setVisibility(View.GONE);
			
			// Consumer is the only price button never hidden, even when 0.
			btn = (Button)priceDialog.findViewById(R.id.buttonConsumer);
			btn.setTag(consumer);
			btn.setText(AppDatabase.getLang(R.string.consumer) + ": " + BillingUtils.formatAmount(consumer, true));
			btn.setOnClickListener(new PriceButtonClickListener());

			btn = (Button)priceDialog.findViewById(R.id.buttonLast);
			btn.setTag(lastCost);
			btn.setText(AppDatabase.getLang(R.string.the_last) + ": " + BillingUtils.formatAmount(lastCost, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (lastCost == 0) btn.setVisibility(View.GONE);

			btn = (Button)priceDialog.findViewById(R.id.buttonAvg);
			btn.setTag(avgCost);
			btn.setText(AppDatabase.getLang(R.string.average_purchase) + ": " + BillingUtils.formatAmount(avgCost, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (avgCost == 0) btn.setVisibility(View.GONE);
			
			btn = (Button)priceDialog.findViewById(R.id.buttonMiddle);
			btn.setTag(midCost);
			btn.setText(AppDatabase.getLang(R.string.middle) + ": " + BillingUtils.formatAmount(midCost, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (midCost == 0) btn.setVisibility(View.GONE);

			btn = (Button)priceDialog.findViewById(R.id.buttonLastDE);
			btn.setTag(lastCostDE);
			btn.setText(AppDatabase.getLang(R.string.last_deductions_additions) + ": " + BillingUtils.formatAmount(lastCostDE, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			// Also hidden when it repeats the last purchase cost.
			if (lastCostDE == 0 || lastCostDE == lastCost) btn.setVisibility(View.GONE);

			btn = (Button)priceDialog.findViewById(R.id.buttonMax);
			btn.setTag(maxCost);
			btn.setText(AppDatabase.getLang(R.string.maximum) + ": " +  BillingUtils.formatAmount(maxCost, false));
			btn.setOnClickListener(new PriceButtonClickListener());
			if (maxCost == 0) btn.setVisibility(View.GONE);
			
			// Cancel button
			btn = (Button)priceDialog.findViewById(R.id.buttonCancel);
			// -1.0 marks cancel for the click listener.
			btn.setTag(-1.0);
			btn.setOnClickListener(new PriceButtonClickListener());
			priceDialog.setCanceledOnTouchOutside(true);
			
			priceDialog.show();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc483", ex);
		}
	}
	
	
	/**
	 * Writes the tapped value as the row's price, runs onDataChanged then onPriceSelected, and
	 * closes the dialog. A tag of -1 only closes it; any other value, including a 0 shown on the
	 * consumer button, is applied.
	 */
	public final class PriceButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
        	try
        	{
		    	double price = (Double)v.getTag();
		    	
        		if (price != -1)
        		{
                    items[selectedRow].totalDiscount = price;
                    
        		    onDataChanged();
        		    onPriceSelected();
        		}
        		
        		priceDialog.dismiss();
        	}
			catch (Exception ex)
			{
    			ArbGlobal.addError("Acc488", ex);
			}
        }
    }

	
	/**
	 * Passes at once when stock checks are off, prices are locked, the database is not writable or
	 * sale without stock is allowed. Otherwise it shows one error for each selected line whose
	 * checkCreditLimit fails and returns false if any did; an exception is logged and the result
	 * reached so far is returned.
	 */
	public final boolean checkNegativeStock()
	{
		if (!checkStockEnabled) return true;
		if (priceLocked) return true;
		if (!AppOptions.isWritableDb()) return true;
		if (MaterialCostHelper.allowSaleNoneMaterial()) return true;

		boolean result = true;
			
		try
		{
			for (int r = 0; r < itemCount; r++)
			{
				if (indexOfMaterial(items[r].guid) != -1) continue;
				
				if (!items[r].checkCreditLimit() && items[r].selected)
				{
					AppDatabase.showErrorMessage(AppDatabase.getLang(R.string.mes_amount_material_warehouses_negative) + " \"" + items[r].note + "\"");
					result = false;
				}
			}
		}
		catch  (Exception ex)
		{
			ArbGlobal.addError("Acc681", ex);
		}

		return result;
	}

	
	/**
	 * Unlike the other checks this returns true when a problem is found: the first counted line
	 * with price 0 is reported, whatever its quantity, and the scan stops.
	 */
	public final boolean checkZeroPrice()
	{
		try
		{
			for (int r = 0; r < itemCount; r++)
			{
				if (indexOfMaterial(items[r].guid) != -1) continue;

				if (items[r].totalDiscount == 0)
				{
					AppDatabase.showErrorMessage(AppDatabase.getLang(R.string.mes_material_cannot_saved_zero_price) + " " + items[r].note);
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc681", ex);
		}

        return false;
	}
	

	/**
	 * Sums quantity times rate times the material's cost for the given store, using cost method
	 * code 5 and the fixed date argument; an exception is logged and the partial sum is returned.
	 */
	public final double totalCostAt(String store)
	{
		double result = 0;
		try
		{
			for (int r = 0; r < itemCount; r++)
			{
				if (indexOfMaterial(items[r].guid) != -1) continue;
				
				if (items[r].quantity != 0)
					result += items[r].quantity * items[r].rate * MaterialCostHelper.getCostByMethod(items[r].reference, 5, false, false, "2000-01-01", store);
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc680", ex);
		}
		
		return result;
	}

	
	/**
	 * Recomputes each counted line's derived amounts, writing some back into the row, and totals
	 * them: discount takes opposite-sign VAT, tax same-sign VAT, balance the line sums, total the
	 * margin prices, amount the quantities plus discount fields, count the lines. flag is set once
	 * any line is counted. Rows with a percentage field have their amount fields overwritten here.
	 */
	public final NumericState computeTotals()
	{
		double dis, vat, vatEffective, totals, disEffective, extra, extraEffective, net, pro, qty, rs, rc, note, fact, sum;
		
		NumericState r = new NumericState();
		
        for (int i = 0; i < itemCount; i++)
        {
        	if (items[i] == null) continue;
        	if (indexOfMaterial(items[i].guid) != -1) continue;

        	qty    = items[i].quantity;
        	dis    = items[i].discount;
        	pro    = items[i].totalDiscount;
        	net    = qty * pro;
        	note   = items[i].balance;

        	// A nonzero balance percentage replaces the discount field with that share of the
        	// quantity, truncated, e.g. 10 on 25 gives 2.
        	if (note != 0) items[i].discount = (int)(note * qty / 100);
			// For a non-taxable line with a paidAmount, totalTax becomes paidAmount per base unit
			// times quantity.
			if (!items[i].taxable && items[i].paidAmount != 0) items[i].totalTax = items[i].paidAmount * qty * items[i].rate;

			vat     	   = items[i].rounding;
       		vatEffective   = items[i].adjustment;
       		totals  	   = items[i].totalTax;
       		disEffective   = items[i].costTotal;
       		extra          = items[i].netTotal;
       		extraEffective = items[i].grossTotal;
       		
       		// Percentage fields override amounts: costTotal 10 on net 200 sets totalTax 20, and
       		// grossTotal sets netTotal the same way.
       		if (disEffective != 0) totals = items[i].totalTax = disEffective * net / 100;
       		if (extraEffective != 0) extra = items[i].netTotal = extraEffective * net / 100;  
			if (isRowAdjustable(i, qty, net, totals)) extra = items[i].netTotal;
       		// A nonzero adjustment percentage recomputes rounding from net plus extra minus
       		// discount.
       		if (vatEffective != 0)
       		{
       			vat = MaterialCostHelper.calcSignedPercent(net + extra - totals, vatEffective);
       			items[i].rounding = vat;
       		}
       		
       		// rs takes VAT whose sign is opposite to the quantity, negated, and rc VAT with the
       		// same sign; both skip lines with price 0.
       		rs = 0;
            if (vat < 0 && qty > 0 && pro != 0) rs += -1 * vat;
            if (vat > 0 && qty < 0 && pro != 0) rs += -1 * vat;

            rc = 0;
            if (vat > 0 && qty > 0 && pro != 0) rc += vat;
            if (vat < 0 && qty < 0 && pro != 0) rc += vat;

            r.discount += rs;
			r.tax 	   += rc;

			// Only same-sign VAT enters the line sum kept in extra, e.g. quantity 2, price 50,
			// discount 10, extra 5, rounding 9 gives 100 + 5 - 10 + 9 = 104.
			sum     	= net + extra - totals + rc;
			items[i].extra = sum;
			r.balance  += sum;
			r.total    += MaterialCostHelper.calcPriceWithMargin(rs, vatEffective, net, sum);
			// dis is the discount field as read before the balance recalculation above.
			r.amount   += qty + dis;
			fact         = items[i].rate;
			r.flag  	= true;
        	r.count++;
        }
        
        return r;
	}

	
	/**
	 * Counts the lines not skipped by indexOfMaterial that have a nonzero quantity; an exception
	 * is logged and the count so far returned.
	 */
	public int countPricedRows()
	{
		int count = 0;

		try
		{
			for (int r = 0; r < itemCount; r++)
			{
				if (indexOfMaterial(items[r].guid) != -1) continue;
				if (items[r].quantity != 0) count++;
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc681", ex);
		}

        return count;
	}
	
	
	/**
	 * Linear search of guidCache from 0 to maxIndex that returns the first matching index or -1. A
	 * null entry reached in that range throws, which is logged and also yields -1.
	 */
	public final int indexOfMaterial(String material)
	{
        try
        {
            for (int i = 0; i <= maxIndex; i++)
               if (guidCache[i].equals(material)) return i;
        }
        catch (Exception ex)
        {
        	ArbGlobal.addError("Acc220", ex);
        }

        return -1;
	}
	
	
	/**
	 * Adds up rounding over counted lines with nonzero quantity: the first pass takes values
	 * opposite in sign to the quantity, the second those with the same sign, e.g. -3 on quantity 2
	 * and 5 on quantity 1 give 2. An exception stops only the pass in which it occurs.
	 */
	public final double sumAdditionsDeductions()
	{
		double dis = 0;

		for (int i = 0; i < itemCount; i++)
		{
			try
			{
				if (items[i] == null) continue;
				if (indexOfMaterial(items[i].guid) != -1) continue;
				if (items[i].rounding < 0 && items[i].quantity > 0) dis += items[i].rounding;
				if (items[i].rounding > 0 && items[i].quantity < 0) dis += items[i].rounding;
			}
			catch (Exception ex)
			{
				ArbGlobal.addError("Acc740", ex);
	            break;
	        }
		}

        for (int i = 0; i < itemCount; i++)
        {
            try
            {
				if (items[i] == null) continue;
				if (indexOfMaterial(items[i].guid) != -1) continue;
                if (items[i].rounding > 0 && items[i].quantity > 0) dis += items[i].rounding;
                if (items[i].rounding < 0 && items[i].quantity < 0) dis += items[i].rounding;
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("Acc741", ex);
                break;
            }
        }
        
        return dis;
	}


	/**
	 * Hook run after a row or price changes and after a fixed discount or extra is applied; the
	 * base version throws a NullPointerException.
	 */
	public void onDataChanged()
	{
		throw null;
	}


	/**
	 * Hook run first when OK saves a row; the base version throws a NullPointerException.
	 */
	public void onRowSaved()
	{
		throw null;
	}


	/**
	 * Builds a new unit list for the material and attaches it to unitySpinner, which must already
	 * be found. The default unit is selected only when it is not the first, since a spinner starts
	 * at position 0.
	 */
	public final void loadUnits(String guid)
	{
        if (!unityEnabled) return;

		try
		{
			unityAdapter = new UnitAdapter(activity, guid, priceColumn, unityGuid);
			unitySpinner.setAdapter(unityAdapter);

			if (unityAdapter.defaultUnitIndex != 0)
				unitySpinner.setSelection(unityAdapter.defaultUnitIndex);
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc510", ex);
		}
	}


	/**
	 * If a counted line has costTotal above 0, weight is the last such value and visible is true;
	 * otherwise weight is the sum of totalTax and visible false. enabled is set only when weight
	 * ends positive; otherwise a fresh StateFlags is returned.
	 */
	public final StateFlags getFixedDiscount()
	{
		double w = 0;

		StateFlags c = new StateFlags();

		for (int i = 0; i < itemCount; i++)
           if (items[i] != null)
           {
               if (indexOfMaterial(items[i].guid) == -1)
               {
                   if (items[i].costTotal > 0) w = items[i].costTotal;
               }
           }

        if (w > 0)
        {
            c.weight = w;
            c.visible = true;
        }
        else
        {
            for (int i = 0; i < itemCount; i++)
            {
                if (items[i] == null) continue;
                if (indexOfMaterial(items[i].guid) == -1) w += items[i].totalTax;
            }

            if (w > 0)
            {
            	c.weight = w;
            	c.visible = false;
            }
            else
                return c;
        }

        c.enabled = true;

		return c;
	}
    
    
	/**
	 * With manual true, writes discountValue into costTotal of every non-null line, counted or
	 * not. Otherwise spreads it as amounts in proportion to each counted line's price times
	 * quantity and clears costTotal, e.g. 30 over lines worth 100 and 200 gives 10 and 20.
	 */
	public final void applyFixedDiscount(double discountValue, boolean manual)
	{
	    if (manual)
	    {
	    	for (int i = 0; i < itemCount; i++)
	        {
	    		if (items[i] == null) continue;
	    		items[i].costTotal = discountValue;
	        }
	    }
	    else
	    {
	        double x = 0;

	        for (int i = 0; i < itemCount; i++)
	        {
	    		if (items[i] == null) continue;
	            if (indexOfMaterial(items[i].guid) == -1)
	                x += items[i].totalDiscount * items[i].quantity;
	        }
	        // A zero value total returns without onDataChanged, leaving every line unchanged.
	        if (x == 0) return;

	        // discountValue becomes a ratio of line value, 0.1 in the example above.
	        discountValue = discountValue / x;

	        for (int i = 0; i < itemCount; i++)
	        {
	    		if (items[i] == null) continue;
	            if (indexOfMaterial(items[i].guid) == -1)
	            {
                    items[i].costTotal = 0;
	                items[i].totalTax = items[i].totalDiscount * items[i].quantity * discountValue;
	            }
	        }
	    }

        onDataChanged();
	}


	/**
	 * If a counted line has grossTotal above 0, weight is the last such value and visible is true;
	 * otherwise weight is the sum of netTotal and visible false. enabled is set only when weight
	 * ends positive.
	 */
	public final StateFlags getFixedExtra()
	{
		double total = 0;
		StateFlags c = new StateFlags();
		
		for (int i = 0; i < itemCount; i++)
			if (items[i] != null)
				if (indexOfMaterial(items[i].guid) == -1)
					if (items[i].grossTotal > 0) total = items[i].grossTotal;

        if (total > 0)
        {
            c.weight = total;
            c.visible = true;
        }
        else
        {
            for (int i = 0; i < itemCount; i++)
            {
                if (items[i] == null) continue;
                if (indexOfMaterial(items[i].guid) == -1) total += items[i].netTotal;
            }

            if (total > 0)
            {
                c.weight = total;
                c.visible = false;
            }
            else
                return c;
        }

        c.enabled = true;
        
		return c;
	}


	/**
	 * With autoPercentage true, writes value into grossTotal of every non-null line. Otherwise
	 * spreads it into netTotal in proportion to each counted line's price times quantity and
	 * clears grossTotal; a zero value total returns without onDataChanged.
	 */
	public final void applyFixedExtra(double value, boolean autoPercentage)
	{
		if (autoPercentage)
		{
			for (int i = 0; i < itemCount; i++)
		    {
				if (items[i] == null) continue;
		    	items[i].grossTotal = value;
			}
		}
		else
		{
			double x = 0;

			for (int i = 0; i < itemCount; i++)
			{
				if (items[i] == null) continue;
			    if (indexOfMaterial(items[i].guid) == -1)
			        x += items[i].totalDiscount * items[i].quantity;
			}
			if (x == 0) return;

	        value = value / x;

	        for (int i = 0; i < itemCount; i++)
	        {
	            if (items[i] == null) continue;
				if (indexOfMaterial(items[i].guid) == -1)
				{
					items[i].grossTotal = 0;
					items[i].netTotal = items[i].totalDiscount * items[i].quantity * value;
				}
			}
		}

        onDataChanged();
	}
	
	/**
	 * Hook run after a price is taken from the price dialog; the base version throws a
	 * NullPointerException.
	 */
	public void onPriceSelected()
	{
		throw null;
	}
	
}
