/*
 * Screen for counting stock in one store by barcode. A scanned or typed code goes through
 * processBarcode, which tries the barcode lookup helper, the material code finder, a code or name
 * search and finally a property-coded barcode. addItem hands a match to AddInventoryThread, and
 * saveItem adds the quantity to a matching InventoryStore row or inserts a new one.
 * ClearBarcodeRunnable then reloads the list on the UI thread. Typed barcode entry stays disabled
 * until applyStore receives a store, and scans, list loads and store clearing all read the store
 * from storesEdit.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.InventoryAdapter;
import app.main.InventoryFocusThread;
import app.main.InventoryStoreClearer;
import app.main.QueryHelper;

import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditPos;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.LineValues;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.PriceSettings;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SelectionMenu;
import acc.db.arbdatabase.ValueHolder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ManualInventory extends ArbBaseActivity {

	/**
	 * Fixed cost GUID written into each inserted row and passed to InventoryAdapter and
	 * reloadTitle.
	 */
	public final String costGuid = "00000000-0000-0000-0000-000000000000";

	public ArbDBEditPos barcodeEdit;
	public StoresEdit storesEdit;
	/** The store the counts are entered for (the same field as storesEdit; InventoryAdapter reads it). */
	public StoresEdit report;
	public ListView treeList;
	public TextView titleText;

	public InventoryAdapter treeAdapter;

	public static final int zero = 0;
	/**
	 * Set by the loader thread while an InventoryAdapter is being built; loadInventoryTree returns
	 * at once while it is true, so a refresh requested during a load is dropped, not queued.
	 */
	public boolean loading = false;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 6 matches the one BarcodeClickListener passes to startBarcodeScan, so only
		// results from that scan are handled here.
		if (requestCode == 6) {
			try {
				if (resultCode == RESULT_OK) {
					String barcode = data.getStringExtra("SCAN_RESULT").trim().trim();
					processBarcode(barcode);
				} else if (resultCode == RESULT_CANCELED) {
					AppDatabase.showToast(R.string.cancel_barcode);
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc347", ex);
			}
		}
	}

	/**
	 * Returns true once an item has been handed to addItem, while saving continues on a background
	 * thread. Returns false when no store is selected, the code is blank, nothing matches, or an
	 * exception is logged. Lookups run in order and the first hit wins.
	 */
	public final boolean processBarcode(String barcode) {
		try {
			final String warehouseGuid = storesEdit.getReportGUID();
			if (warehouseGuid.equals("00000000-0000-0000-0000-000000000000")) {
				showMes(R.string.mes_warehouse_must_selected);
				return false;
			}

			String processedBarcode = barcode;
			String size = "";
			String color = "";
			// lookupBarcode may map the scanned text to a material code plus size and color; an
			// empty code means no mapping, so the raw barcode is used with empty size and color.
			ValueHolder result = MaterialCostHelper.lookupBarcode(processedBarcode);
			if (!result.code.equals("")) {
				processedBarcode = result.code;
				size = result.size;
				color = (String) result.color;
			}

			processedBarcode = processedBarcode.trim();
			if (!processedBarcode.equals("")) {
				String materialGuid = AppContext.findGuid(processedBarcode, "");
				if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
					// findUnitFactor reports which unit barcode matched, so saveItem can convert
					// the count of 1 into base units.
					LineValues units = findUnitFactor(materialGuid, processedBarcode);
					addItem(warehouseGuid, materialGuid, 1.0, units.unity, units.factor, size, color);
					return true;
				}

				// Case-insensitive exact match on code, name or Latin name among rows with IsView
				// = 1; quotes are doubled, so O'NEIL becomes O''NEIL inside the SQL literal.
				String searchText = processedBarcode.toUpperCase().replace("'", "''");
				String materialBySearch = AppDatabase.getReadDb().getValueGuid("Materials", "GUID",
						"(IsView = 1) and (UPPER(Code) = '" + searchText
								+ "' or UPPER(Name) = '" + searchText
								+ "' or UPPER(LatinName) = '" + searchText + "')");
				if (!materialBySearch.equals("00000000-0000-0000-0000-000000000000")) {
					// A match by code or name carries no unit information, so it counts one base
					// unit (unity 0, factor 1).
					addItem(warehouseGuid, materialBySearch, 1.0, 0, 1.0, size, color);
					return true;
				}

				if (findByProperty(warehouseGuid, processedBarcode)) {
					return true;
				}

				// Nothing matched, so the field text is selected and the next scan or keystroke
				// replaces it.
				barcodeEdit.selectAll();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc401", ex);
		}
		return false;
	}

	/**
	 * Last fallback, for barcodes that embed a material code plus size and color property codes
	 * laid out as set in SettingsActivity. It adds one base unit only if the material exists and
	 * at least one property code resolves to a name within that material's size or color set.
	 */
	public final boolean findByProperty(String warehouseGuid, String barcode) {
		try {
			int colorTop = SettingsActivity.barcodeProprty;
			int colorLow = SettingsActivity.barcodeProprtyColor;
			// With both property settings at 0 the barcode layout has no property parts, so there
			// is nothing to decode.
			if (colorTop == 0 && colorLow == 0) {
				return false;
			}

			// barcode carries a material code followed by size and color property codes
			PriceSettings parts = AppContext.findPriceByBarcode(barcode, SettingsActivity.barcodeCode2,
					SettingsActivity.barcodeQty2, SettingsActivity.barcodeBegin2,
					SettingsActivity.barcodePrice2, colorTop, colorLow);
			String matchedCode = (String) parts.code;
			String chosenTop = (String) parts.sizeCode;
			String chosenLow = (String) parts.colorCode;

			if (matchedCode.equals("")) {
				return false;
			}
			// Without any property part this path adds nothing; plain codes were already tried by
			// processBarcode.
			if (chosenTop.equals("") && chosenLow.equals("")) {
				return false;
			}

			String materialGuid = AppContext.findGuid(matchedCode, "");
			if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
				return false;
			}

			String size = "";
			String color = "";

			if (!chosenTop.equals("")) {
				// Resolves the size code only among property items under this material's SizeGUID,
				// so a code from another material's set yields an empty name.
				String sqlTop = "select PropertyItems." + AppDatabase.getNameColumn() + " as Name from PropertyItems "
						+ " inner join Materials on Materials.SizeGUID = PropertyItems.ParentGUID "
						+ " where Materials.GUID = '" + materialGuid + "' "
						+ " and PropertyItems.Code = '" + sqlText(chosenTop) + "' ";
				size = AppDatabase.getReadDb().getValueSQL(sqlTop, "Name", "");
			}

			if (!chosenLow.equals("")) {
				// Same lookup for the color code, using the material's ColorGUID set.
				String sqlLow = "select PropertyItems." + AppDatabase.getNameColumn() + " as Name from PropertyItems "
						+ " inner join Materials on Materials.ColorGUID = PropertyItems.ParentGUID "
						+ " where Materials.GUID = '" + materialGuid + "' "
						+ " and PropertyItems.Code = '" + sqlText(chosenLow) + "' ";
				color = AppDatabase.getReadDb().getValueSQL(sqlLow, "Name", "");
			}

			// If neither code resolved, nothing is added and the false result makes processBarcode
			// treat the barcode as not found.
			if (!size.equals("") || !color.equals("")) {
				addItem(warehouseGuid, materialGuid, 1.0, 0, 1.0, size, color);
				return true;
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc107", ex);
		}
		return false;
	}

	/**
	 * Doubles single quotes for use inside a SQL string literal; String.valueOf turns null into
	 * the text "null" instead of throwing.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	// finds which of the material's unit barcodes matches and that unit's factor
	public static LineValues findUnitFactor(String materialGuid, String barcode) {
		// cell is returned unchanged when the barcode is empty, the material row is missing, or no
		// column from Barcode2 to Barcode5 matches; the main Barcode column is read but never
		// compared.
		LineValues cell = new LineValues();
		try {
			String sql = " select Barcode, Barcode2, Barcode3, Barcode4, Barcode5,"
					+ " Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact from Materials "
					+ " where GUID = '" + materialGuid + "' ";
			if (!barcode.equals("")) {
				ArbDbCursor cursor = null;
				try {
					cursor = AppDatabase.getReadDb().rawQuery(sql);
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						String barcode2 = cursor.getStr("Barcode2");
						String barcode3 = cursor.getStr("Barcode3");
						String barcode4 = cursor.getStr("Barcode4");
						String barcode5 = cursor.getStr("Barcode5");
						
						// The checks are not exclusive, so when several unit barcodes equal the
						// scan the last one wins: matches in Barcode2 and Barcode4 give unity 3
						// with Unit4Fact.
						if (barcode2.equals(barcode)) {
							cell.unity = 1;
							cell.factor = cursor.getDouble("Unit2Fact");
						}
						if (barcode3.equals(barcode)) {
							cell.unity = 2;
							cell.factor = cursor.getDouble("Unit3Fact");
						}
						if (barcode4.equals(barcode)) {
							cell.unity = 3;
							cell.factor = cursor.getDouble("Unit4Fact");
						}
						if (barcode5.equals(barcode)) {
							cell.unity = 4;
							cell.factor = cursor.getDouble("Unit5Fact");
						}
					}
				} finally {
					// Runs even when reading throws, so the cursor is closed before the exception
					// reaches the outer catch.
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc353", ex);
		}
		return cell;
	}

	/**
	 * Checks the store on the calling thread and returns at once. The write and the UI refresh
	 * happen in AddInventoryThread, so a true result from processBarcode does not mean the save
	 * succeeded.
	 */
	public final void addItem(String warehouseGuid, String materialGuid, double qty, int unity, double factor, String size, String color) {
		if (warehouseGuid.equals("00000000-0000-0000-0000-000000000000")) {
			showMes(R.string.mes_warehouse_must_selected);
			return;
		}
		new AddInventoryThread(this, warehouseGuid, materialGuid, qty, unity, factor, size, color).start();
	}

	/**
	 * Static, so the worker thread can call it with the activity passed in. Returns true only when
	 * the update or insert ran without an exception. On failure it logs, shows an error dialog,
	 * and adds a connection message if the database is unreachable.
	 */
	public static boolean saveItem(ManualInventory self, String warehouseGuid, String materialGuid, double qty, int unity, double factor, String size, String color) {
		boolean ok = false;
		// quantities are kept in the base unit
		if (unity != 0) {
			qty = qty * factor;
			unity = 0;
			factor = 1;
		}

		try {
			// A row is keyed by material, unity, store, size and color; the count check and the
			// update share these criteria, so an existing count is increased rather than
			// duplicated.
			String criteria = "MaterialGUID = '" + materialGuid + "' "
					+ "and Unity = " + unity + " "
					+ "and StoreGUID = '" + warehouseGuid + "'";
			criteria = criteria + " and Size = '" + sqlText(size) + "'";
			criteria = criteria + " and Color = '" + sqlText(color) + "'";

			String sql = "";
			if (AppDatabase.getWriteDb().getCount("InventoryStore", criteria) > 0) {
				// Adds to the stored Qty instead of overwriting it, so repeated scans accumulate;
				// after the conversion above, factor is 1 and qty * factor equals qty.
				sql = "update InventoryStore set " + "Qty = Qty + " + Double.toString(qty * factor) + " where " + criteria;
				AppDatabase.getWriteDb().execSQL(sql);
			} else {
				sql = " insert into InventoryStore " + " (MaterialGUID, Unity, Qty, Size, Color, "
						+ " CostGUID, StoreGUID, ModifiedDate, UserGUID, GUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
				// The insert binds its values as parameters; the new row gets a fresh GUID, the
				// current user and the current time.
				ArbDbStatement stmt = AppDatabase.getWriteDb().compileStatement(sql);
				stmt.bindGuid(1, materialGuid);
				stmt.bindInt(2, unity);
				stmt.bindDouble(3, qty * factor);
				stmt.bindStr(4, size);
				stmt.bindStr(5, color);
				stmt.bindGuid(6, self.costGuid);
				stmt.bindGuid(7, warehouseGuid);
				stmt.bindDateTime(8, AppDatabase.getDateTimeNow());
				stmt.bindGuid(9, AppDatabase.userGuid);
				stmt.bindGuid(10, ArbSQLGlobal.newGuid());
				stmt.executeInsert();
			}
			ok = true;
		} catch (Exception ex) {
			ArbGlobal.addError("Acc353", ex);
			self.showMesDialog(R.string.meg_error_saving);
			if (!AppDatabase.isDbConnected(self)) {
				self.showMes(R.string.meg_error_connecting_database);
			}
		}
		return ok;
	}

	/**
	 * Wires the views, then decides how the store is chosen. A session GUID is applied at once;
	 * otherwise applyStore runs when the user picks a store in storesEdit.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_inventory);

		try {
			setLayoutColorAndLang();

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setImageResource(R.drawable.arb_db_menu);
			imageMenu.setOnClickListener(new MenuClickListener());

			ImageView buttonRefresh = (ImageView) findViewById(R.id.imageRefresh);
			buttonRefresh.setOnClickListener(new RefreshClickListener());

			((LinearLayout) findViewById(R.id.layoutPrintTitle)).setVisibility(View.GONE);
			ImageView favoritesButton = (ImageView) findViewById(R.id.imageFavorites);
			favoritesButton.setOnClickListener(new FavLoadClickListener());
			favoritesButton.setOnLongClickListener(new FavDeleteLongClickListener());
			if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 12) {
				findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
			}

			ImageView barcodeImage = (ImageView) findViewById(R.id.imageBarcode);
			barcodeImage.setOnClickListener(new BarcodeClickListener());

			barcodeEdit = (ArbDBEditPos) findViewById(R.id.editBarcode);
			barcodeEdit.setOnKeyListener(new BarcodeKeyListener());
			barcodeEdit.setOnSetBarcode(new BarcodeSetListener());
			barcodeEdit.setHint(getLang(R.string.barcode));

			storesEdit = (StoresEdit) findViewById(R.id.editStores);
			// report points to the same view as storesEdit, so code that reads report sees the
			// selected store.
			report = storesEdit;
			storesEdit.loadStores(this);
			storesEdit.setHint(getLang(R.string.store));
			// Typed barcodes stay disabled until applyStore receives a store GUID.
			barcodeEdit.setEnabled(false);

			// In account mode 7 the store cannot be changed here, and the automatic store picker
			// further down is skipped as well.
			if (BillingUtils.accountMode == 7) {
				storesEdit.setEnabled(false);
			}

			titleText = (TextView) findViewById(R.id.textTitle);
			titleText.setOnClickListener(new ProcessorClickListener());
			titleText.setOnLongClickListener(new ProcessorLongClickListener());

			// When the session GUID is applied here, no listener is installed on storesEdit, so
			// later picks there do not call applyStore.
			if (!BillingUtils.userSession.guid.equals("00000000-0000-0000-0000-000000000000")) {
				applyStore(BillingUtils.userSession.guid);
			} else {
				storesEdit.setOnSetGuid(new DbSearchField.OnGuidSetListener() {

					@Override
					public void onGuidChanged(RowData data, String guid) {
						applyStore(data.guid);
					}
				});
			}

			// treeList must be assigned before loadInventoryTree, whose worker builds the adapter
			// around it.
			treeList = (ListView) findViewById(R.id.listTree);

			// Initial load with no message; it does nothing until storesEdit holds a store.
			loadInventoryTree("00000000-0000-0000-0000-000000000000", false);

			if (!AppOptions.isPartSizeProperties) {
				findViewById(R.id.layoutSize).setVisibility(View.GONE);
			}
			if (!AppOptions.isNumberedOrders) {
				findViewById(R.id.layoutColor).setVisibility(View.GONE);
			}
			findViewById(R.id.layoutUnity).setVisibility(View.GONE);

			reloadTitle();

			// Opens the store picker automatically when no store is set and the field is editable.
			if (BillingUtils.accountMode != 7 && storesEdit.isNullGuid() && storesEdit.isEnabled()) {
				storesEdit.clickButton();
			}

			if (storesEdit.isNullGuid()) {
				showMes(R.string.mes_warehouse_must_selected);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc800", ex);
		}
	}

	/**
	 * Only switches the screen into scanning mode. reloadTitle reads the store from storesEdit
	 * rather than from guid, and the list is not reloaded here.
	 */
	public final void applyStore(String guid) {
		try {
			if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
				storesEdit.setVisibility(View.GONE);
				barcodeEdit.setEnabled(true);
				new InventoryFocusThread(this).start();
				reloadTitle();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc800", ex);
		}
	}

	public final class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Caption order fixes the codes onMenuClick receives: 0 empties the store, 1 opens
				// inventory settings if the user may view settings, and 2 closes the screen.
				int[] labels = new int[] {
						R.string.delete_manual_inventory,
						R.string.inventory_settings,
						R.string.close
				};
				SelectionMenu menu = new SelectionMenu();
				menu.captions = null;
				menu.captionIds = labels;
				menu.execute(ManualInventory.this, v);
				menu.listener = new SelectionMenu.OnMenuClickListener() {

					@Override
					public void onMenuClick(int code) {
						try {
							if (code == 0) {
								confirmEmptyWarehouse();
							} else if (code == 1) {
								if (!BillingUtils.canView("setting")) {
									return;
								}
								Intent settingIntent = new Intent(ManualInventory.this, SettingInventory.class);
								startActivity(settingIntent);
							} else if (code == 2) {
								finish();
							}
						} catch (Exception ex) {
							ArbGlobal.addError("Acc955", ex);
						}
					}
				};
			} catch (Exception ex) {
				ArbGlobal.addError("Acc955", ex);
			}
		}
	}

	/**
	 * Asks before clearing and reads the store again when OK is pressed. InventoryStoreClearer
	 * then does the work in the background and receives the progress dialog; Cancel does nothing.
	 */
	public final void confirmEmptyWarehouse() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getLang(R.string.meg_want_empty_warehouse));
		builder.setCancelable(false);
		builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String warehouseGuid = storesEdit.getReportGUID();
				if (warehouseGuid.equals("00000000-0000-0000-0000-000000000000")) {
					showMes(R.string.mes_warehouse_must_selected);
				} else {
					ProgressDialog progress = ProgressDialog.show(ManualInventory.this, "", getLang(R.string.loading_please_wait), true);
					new InventoryStoreClearer(ManualInventory.this, warehouseGuid, progress).start();
				}
			}
		});
		builder.setNeutralButton(getLang(R.string.acc_cancel), new NoOpClickListener());
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds the title from the screen name, then " / store name" and " / cost name", adding each
	 * part only when its GUID differs from the all-zero value.
	 */
	public final void reloadTitle() throws Exception {
		String warehouseGuid = storesEdit.getReportGUID();
		StringBuilder title = new StringBuilder(getLang(R.string.manual_inventory));

		if (!warehouseGuid.equals("00000000-0000-0000-0000-000000000000")) {
			String warehouseName = AppDatabase.getReadDb()
				.getValueStr("Stores", AppDatabase.getNameColumn(), QueryHelper.concat3("GUID = '", warehouseGuid, "'"), "");
			title.append(" / ").append(warehouseName);
		}

		String costGuid = this.costGuid;
		if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
			String costName = AppDatabase.getReadDb()
				.getValueStr("Cost", AppDatabase.getNameColumn(), QueryHelper.concat3("GUID = '", costGuid, "'"), "");
			title.append(" / ").append(costName);
		}

		titleText.setText(title.toString());
	}

    /**
     * Passes barcodes from the edit field's own barcode callback to processBarcode; unlike the
     * Enter-key path, it shows no not-found dialog.
     */
    public final class BarcodeSetListener implements ArbDBEditPos.BarcodeListener {

        @Override
        public void onBarcode(String text) {
            try {
                processBarcode(text);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc294", ex);
            }
        }
    }

	/**
	 * Handles only an Enter key-down. The trimmed text is written back, then processed, and
	 * returning true consumes the key so the field gets no newline; other keys return false and
	 * get default handling.
	 */
	public final class BarcodeKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
			try {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						String barcode = barcodeEdit.getStr().trim();
						barcodeEdit.setText(barcode);
						if (!processBarcode(barcode)) {
							showMesDialog(R.string.mes_was_not_found_barcode);
						}
						return true;
					}
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc294", ex);
			}
			return false;
		}
	}

	/**
	 * A manual refresh passes true, so a missing store is reported to the user.
	 */
	public final class RefreshClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loadInventoryTree("00000000-0000-0000-0000-000000000000", true);
		}
	}

	public final class BarcodeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			AppDatabase.startBarcodeScan(ManualInventory.this, 6);
		}
	}

	/**
	 * Builds InventoryAdapter on a worker thread and attaches it to treeList on the UI thread.
	 * focusGuid is passed to the adapter; ClearBarcodeRunnable passes the saved material. With no
	 * store selected it returns without showing a progress dialog.
	 */
	public final void loadInventoryTree(final String focusGuid, final boolean allowMessage) {
		if (loading) {
			return;
		}
		final String warehouseGuid = storesEdit.getReportGUID();
		if (warehouseGuid.equals("00000000-0000-0000-0000-000000000000")) {
			if (allowMessage) {
				showMes(R.string.mes_warehouse_must_selected);
			}
			return;
		}

		final ProgressDialog progress = ProgressDialog.show(this, "",
				getLang(R.string.loading_please_wait), true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loading = true;
					treeAdapter = new InventoryAdapter(ManualInventory.this, treeList, focusGuid, warehouseGuid, costGuid);
					// setAdapter has to run on the UI thread, while the adapter itself is built
					// off it.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							treeList.setAdapter(treeAdapter);
						}
					});
				} catch (Exception ex) {
					ArbGlobal.addError("Acc1179", ex);
				} finally {
					// The finally block clears the flag and closes the progress dialog even when
					// building the adapter throws, so later loads are not blocked.
					loading = false;
					progress.cancel();
				}
			}
		}).start();
	}
}
