/*
 * Edits a branch record in the "Branchs" table through the generic card screen. startSetting binds
 * the views and listeners, prepareCard registers the extra columns, loadExtraValues fills the
 * editors from a cursor, and bindOrderParam writes them back in that same column order. Four image
 * slots each keep a stored GUID, a pending picked bitmap and a pending-delete flag. The pickers
 * and delete buttons change only that pending state, and validateInput writes or clears the image
 * files and updates the GUIDs before it hands off to the base validation, after it checks the
 * chosen tax system against the licence and the enabled tax features. When the screen closes,
 * finish reloads the app-wide current and user branch.
 */
package acc.app.accapp;

import app.main.OptionLabels;
import app.main.QueryHelper;
import acc.db.arbdatabase.AppDatabase;

import acc.app.acclib.StoresEdit;
import acc.app.acclib.TaxSystemSpinner;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.FileStorage;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.LicenseManager;
import acc.db.arbdatabase.LocationHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardBranchs extends GeneralCardActivity {

	/**
	 * The text editors are found in startSetting, filled in loadExtraValues, emptied in
	 * clearFields and bound in bindOrderParam, so a new field must be added to all four places and
	 * to prepareCard.
	 */
	public ArbDBEditText phone;
	public ArbDBEditText mobile;
	public ArbDBEditText address;
	public ArbDBEditText email;
	public ArbDBEditText country;
	public ArbDBEditText city;
	public ArbDBEditText district;
	public ArbDBEditText streetName;
	public ArbDBEditText buildingNo;
	public ArbDBEditText companyInfo;
	public ArbDBEditText printInfo;
	public ArbDBEditText printLatinInfo;
	public ArbDBEditText companyLatinInfo;
	public ArbDBEditText dialingCode;
	public ArbDBEditText webUrl;
	public ArbDBEditText taxNumber;
	public ArbDBEditText vatNumber;
	public ArbDBEditText commercialRegistry;
	public TaxSystemSpinner taxSystemSpinner;
	public ArbDBEditText latitude;
	public ArbDBEditText longitude;
	public StoresEdit stores;

	/**
	 * Image slot 2 has four parts: the view it shows in, a picked bitmap that is not yet saved,
	 * the GUID stored in the ScreenGUID column, and a flag that asks validateInput to drop the
	 * stored image.
	 */
	public ImageView imageCard2;
	public Bitmap bitmapCard2;
	public String screenGuid = "00000000-0000-0000-0000-000000000000";
	public boolean deleteCard2Image = false;

	/**
	 * Image slot 3 follows the same pattern as slot 2 and is stored in the Photo00GUID column.
	 */
	public ImageView imageCard3;
	public Bitmap bitmapCard3;
	public String photo00Guid = "00000000-0000-0000-0000-000000000000";
	public boolean deleteCard3Image = false;

	/**
	 * Image slot 4 follows the same pattern and is stored in the Photo01GUID column.
	 */
	public ImageView imageCard4;
	public Bitmap bitmapCard4;
	public String photo01Guid = "00000000-0000-0000-0000-000000000000";
	public boolean deleteCard4Image = false;

	/**
	 * Image slot 5 follows the same pattern and is stored in the Photo02GUID column.
	 */
	public ImageView imageCard5;
	public Bitmap bitmapCard5;
	public String photo02Guid = "00000000-0000-0000-0000-000000000000";
	public boolean deleteCard5Image = false;

	// ========================================
	// Layout and init methods
	//
	// ========================================
	@Override
	public final void setupLayout() {
		setContentView(R.layout.card_branchs);
		// All view lookups and listener wiring happen in startSetting, so the layout must be set
		// first.
		startSetting();
	}

	@Override
	public final void clearFields(boolean initBrowsing) {
		// The base fields are always cleared with true, whatever initBrowsing the caller passes.
		super.clearFields(true);

		try {
			phone.setText("");
			mobile.setText("");
			address.setText("");
			latitude.setText("");
			longitude.setText("");
			email.setText("");

			taxNumber.setText("");
			commercialRegistry.setText("");
			printInfo.setText("");
			vatNumber.setText("");

			country.setText("");
			city.setText("");
			district.setText("");
			streetName.setText("");
			buildingNo.setText("");

			companyInfo.setText("");
			printLatinInfo.setText("");
			webUrl.setText("");
			dialingCode.setText("");
			companyLatinInfo.setText("");

			stores.clearValue();

			// Each GUID is reset to the zero GUID before its show method runs. showCardNImage also
			// nulls the pending bitmap and clears the delete flag, so no earlier pick or delete
			// carries over into a new record.
			screenGuid = "00000000-0000-0000-0000-000000000000";
			photo00Guid = "00000000-0000-0000-0000-000000000000";
			photo01Guid = "00000000-0000-0000-0000-000000000000";
			photo02Guid = "00000000-0000-0000-0000-000000000000";
			showCard2Image(screenGuid);
			showCard3Image(photo00Guid);
			showCard4Image(photo01Guid);
			showCard5Image(photo02Guid);

		} catch (Exception e) {
			// Any failure here is logged and clearing stops at that point, so the fields after the
			// failing one keep their old values.
			ArbGlobal.addError("Acc183", e);
		}
	}

	@Override
	public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
		// Column names read here must match those registered in prepareCard and bound in
		// bindOrderParam.
		taxSystemSpinner.setNumber(cursor.getInt("TaxSystem"));
		phone.setText(cursor.getStr("Phone"));
		mobile.setText(cursor.getStr("Mobile"));
		address.setText(cursor.getStr("Address"));
		latitude.setText(cursor.getStr("Latitude"));
		longitude.setText(cursor.getStr("Longitude"));
		email.setText(cursor.getStr("Email"));

		taxNumber.setText(cursor.getStr("TaxNumber"));
		commercialRegistry.setText(cursor.getStr("CommercialRegistry"));
		printInfo.setText(cursor.getStr("PrintInfo"));
		vatNumber.setText(cursor.getStr("VatNumber"));

		country.setText(cursor.getStr("Country"));
		city.setText(cursor.getStr("City"));
		district.setText(cursor.getStr("District"));
		streetName.setText(cursor.getStr("StreetName"));
		buildingNo.setText(cursor.getStr("BuildingNo"));

		companyInfo.setText(cursor.getStr("CompanyInfo"));
		printLatinInfo.setText(cursor.getStr("PrintLatinInfo"));
		dialingCode.setText(cursor.getStr("DialingCode"));
		webUrl.setText(cursor.getStr("WebURL"));
		companyLatinInfo.setText(cursor.getStr("CompanyLatinInfo"));

		// Only the GUIDs are read from the cursor. The bitmaps themselves are fetched from
		// FileStorage when the show methods run.
		screenGuid = cursor.getGuid("ScreenGUID");
		photo00Guid = cursor.getGuid("Photo00GUID");
		photo01Guid = cursor.getGuid("Photo01GUID");
		photo02Guid = cursor.getGuid("Photo02GUID");

		stores.setGUID(cursor.getGuid("StoreGUID"));

		try {
			// The image refresh is posted to the main thread because the show methods change
			// ImageViews. It runs after the four GUID fields above have already been assigned.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showCard2Image(screenGuid);
					showCard3Image(photo00Guid);
					showCard4Image(photo01Guid);
					showCard5Image(photo02Guid);
				}
			});
		} catch (Exception e) {
			ArbGlobal.addError("DB004", e);
		}
	}

	@Override
	public final int bindOrderParam(ArbDbStatement dbStatement, int field) throws SQLException {
		// The parameters follow the same order as prepareCard: TaxSystem, then twenty text
		// columns, then the five GUIDs ending with StoreGUID. For example, if field arrives as 3,
		// TaxSystem binds at 4 and the first text value binds at 5.
		dbStatement.bindInt(++field, taxSystemSpinner.getNumber());
		// bindString returns the index for the next parameter
		field = QueryHelper.bindString(phone, dbStatement, ++field, field, 1);
		field = QueryHelper.bindString(mobile, dbStatement, field, field, 1);
		field = QueryHelper.bindString(address, dbStatement, field, field, 1);
		field = QueryHelper.bindString(latitude, dbStatement, field, field, 1);
		field = QueryHelper.bindString(longitude, dbStatement, field, field, 1);
		field = QueryHelper.bindString(email, dbStatement, field, field, 1);
		field = QueryHelper.bindString(taxNumber, dbStatement, field, field, 1);
		field = QueryHelper.bindString(commercialRegistry, dbStatement, field, field, 1);
		field = QueryHelper.bindString(printInfo, dbStatement, field, field, 1);
		field = QueryHelper.bindString(vatNumber, dbStatement, field, field, 1);
		field = QueryHelper.bindString(country, dbStatement, field, field, 1);
		field = QueryHelper.bindString(city, dbStatement, field, field, 1);
		field = QueryHelper.bindString(district, dbStatement, field, field, 1);
		field = QueryHelper.bindString(streetName, dbStatement, field, field, 1);
		field = QueryHelper.bindString(buildingNo, dbStatement, field, field, 1);
		field = QueryHelper.bindString(companyInfo, dbStatement, field, field, 1);
		field = QueryHelper.bindString(printLatinInfo, dbStatement, field, field, 1);
		field = QueryHelper.bindString(dialingCode, dbStatement, field, field, 1);
		field = QueryHelper.bindString(webUrl, dbStatement, field, field, 1);
		field = QueryHelper.bindString(companyLatinInfo, dbStatement, field, field, 1);
		// bindString has already returned the next free index, so the first GUID binds at field
		// with no pre-increment, and each later GUID pre-increments. The method returns the index
		// of the last parameter it bound.
		dbStatement.bindGuid(field, screenGuid);
		dbStatement.bindGuid(++field, photo00Guid);
		dbStatement.bindGuid(++field, photo01Guid);
		dbStatement.bindGuid(++field, photo02Guid);
		dbStatement.bindGuid(++field, stores.getGUID());
		return field;
	}

	@Override
	public final void prepareCard() {
		// The registration order here is the order of the values that bindOrderParam binds.
		addExtraField("TaxSystem");
		addExtraField("Phone");
		addExtraField("Mobile");
		addExtraField("Address");
		addExtraField("Latitude");
		addExtraField("Longitude");
		addExtraField("Email");
		addExtraField("TaxNumber");
		addExtraField("CommercialRegistry");
		addExtraField("PrintInfo");
		addExtraField("VatNumber");
		addExtraField("Country");
		addExtraField("City");
		addExtraField("District");
		addExtraField("StreetName");
		addExtraField("BuildingNo");
		addExtraField("CompanyInfo");
		addExtraField("PrintLatinInfo");
		addExtraField("DialingCode");
		addExtraField("WebUrl");
		addExtraField("CompanyLatinInfo");
		addExtraField("ScreenGUID");
		addExtraField("Photo00GUID");
		addExtraField("Photo01GUID");
		addExtraField("Photo02GUID");
		addExtraField("StoreGUID");
	}

	@Override
	public final boolean canDelete() {
		boolean canDelete = super.canDelete();
		// The branch whose GUID equals AppSettings.defaultAppKey can never be deleted, even if the
		// base class allows it. The user is shown a message instead.
		if (canDelete && currentGuid.equals(AppSettings.defaultAppKey)) {
			showMes(R.string.meg_card_can_not_delete_used);
			canDelete = false;
		}
		return canDelete;
	}

	@Override
	public final void startSetting() {
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(AppUtil.getResText(R.string.card_company_branches));

		tableName = "Branchs";
		// The permission key and the role table set here feed getAddAccess and getModifyAccess,
		// which the image listeners check.
		setupPermissions("card_branchs", false, false);

		hasCard = true;
		hasColor = false;
		hasOrder = false;
		setRoleTable("Users");

		phone = (ArbDBEditText) findViewById(R.id.editPhone);
		mobile = (ArbDBEditText) findViewById(R.id.editMobile);
		address = (ArbDBEditText) findViewById(R.id.editAddress);
		latitude = (ArbDBEditText) findViewById(R.id.editLatitude);
		longitude = (ArbDBEditText) findViewById(R.id.editLongitude);
		email = (ArbDBEditText) findViewById(R.id.editEmail);

		taxNumber = (ArbDBEditText) findViewById(R.id.editTaxNumber);
		commercialRegistry = (ArbDBEditText) findViewById(R.id.editCommercialRegistry);
		taxSystemSpinner = (TaxSystemSpinner) findViewById(R.id.spinnerTaxSystem);
		try {
			// A failure to load the tax system options is logged, and setup still continues.
			taxSystemSpinner.setItemsWithNumbers(this, null, OptionLabels.taxSystems);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}
		printInfo = (ArbDBEditText) findViewById(R.id.editPrintInfo);
		vatNumber = (ArbDBEditText) findViewById(R.id.editVatNumber);

		country = (ArbDBEditText) findViewById(R.id.editCountry);
		city = (ArbDBEditText) findViewById(R.id.editCity);
		district = (ArbDBEditText) findViewById(R.id.editDistrict);
		streetName = (ArbDBEditText) findViewById(R.id.editStreetName);
		buildingNo = (ArbDBEditText) findViewById(R.id.editBuildingNo);

		companyInfo = (ArbDBEditText) findViewById(R.id.editCompanyInfo);
		printLatinInfo = (ArbDBEditText) findViewById(R.id.editPrintLatinInfo);
		companyLatinInfo = (ArbDBEditText) findViewById(R.id.editCompanyLatinInfo);
		dialingCode = (ArbDBEditText) findViewById(R.id.editDialingCode);
		webUrl = (ArbDBEditText) findViewById(R.id.editWebURL);

		stores = (StoresEdit) findViewById(R.id.editStores);
		// The stores editor gets its label before loadStores runs.
		stores.infoLabel = (TextView) findViewById(R.id.textStores);
		stores.loadStores(this);

		ImageView imageLocation = (ImageView) findViewById(R.id.imageLocation2);
		imageLocation.setOnClickListener(new LocationClickListener());
		ImageView imageWeb = (ImageView) findViewById(R.id.imageWeb);
		imageWeb.setOnClickListener(new MapClickListener());

		// Images
		imageCard2 = (ImageView) findViewById(R.id.imageCard2);
		// Tag 0 marks an image view and tag 1 marks a delete button. Each slot's listener class
		// switches on this tag, so one class handles both views of a slot.
		imageCard2.setTag(0);
		TextView textCardImage = (TextView) findViewById(R.id.textCardImage2);
		// The "400*400" text matches the size that validateInput resizes this slot to when
		// AppSettings.isLocked is set.
		textCardImage.setText(getLang(R.string.customer_screen) + "\n400*400");
		ImageView imageDeleteImage2 = (ImageView) findViewById(R.id.imageDeleteImage2);
		imageDeleteImage2.setTag(1);
		// These calls show the default drawable and hide the delete row until a record is loaded,
		// since no image is stored under the zero GUID.
		showCard2Image("00000000-0000-0000-0000-000000000000");

		imageCard3 = (ImageView) findViewById(R.id.imageCard3);
		imageCard3.setTag(0);
		textCardImage = (TextView) findViewById(R.id.textCardImage3);
		textCardImage.setText(getLang(R.string.image_1));
		ImageView imageDeleteImage3 = (ImageView) findViewById(R.id.imageDeleteImage3);
		imageDeleteImage3.setTag(1);
		showCard3Image("00000000-0000-0000-0000-000000000000");

		imageCard4 = (ImageView) findViewById(R.id.imageCard4);
		imageCard4.setTag(0);
		textCardImage = (TextView) findViewById(R.id.textCardImage4);
		textCardImage.setText(getLang(R.string.image_2));
		ImageView imageDeleteImage4 = (ImageView) findViewById(R.id.imageDeleteImage4);
		imageDeleteImage4.setTag(1);
		showCard4Image("00000000-0000-0000-0000-000000000000");

		imageCard5 = (ImageView) findViewById(R.id.imageCard5);
		imageCard5.setTag(0);
		textCardImage = (TextView) findViewById(R.id.textCardImage5);
		textCardImage.setText(getLang(R.string.image_3));
		ImageView imageDeleteImage5 = (ImageView) findViewById(R.id.imageDeleteImage5);
		imageDeleteImage5.setTag(1);
		showCard5Image("00000000-0000-0000-0000-000000000000");

		// Images can be picked or deleted only on SQLite2 or MySQL connections. On any other
		// connection the delete buttons are hidden and the image views get no click listener.
		if (AppUtil.dbConnection.type == ArbSQLClass.TypeSQL.SQLite2 || AppUtil.dbConnection.type == ArbSQLClass.TypeSQL.MySQL) {
			imageCard2.setOnClickListener(new Card2ImageClickListener());
			imageDeleteImage2.setOnClickListener(new Card2ImageClickListener());
			imageCard3.setOnClickListener(new Card3ImageClickListener());
			imageDeleteImage3.setOnClickListener(new Card3ImageClickListener());
			imageCard4.setOnClickListener(new Card4ImageClickListener());
			imageDeleteImage4.setOnClickListener(new Card4ImageClickListener());
			imageCard5.setOnClickListener(new Card5ImageClickListener());
			imageDeleteImage5.setOnClickListener(new Card5ImageClickListener());
		} else {
			imageDeleteImage2.setVisibility(View.GONE);
			imageDeleteImage3.setVisibility(View.GONE);
			imageDeleteImage4.setVisibility(View.GONE);
			imageDeleteImage5.setVisibility(View.GONE);
		}

		// recordReady is set and the base setup runs only after all the editors are bound. The
		// labels after the call are set afterwards, presumably so the base setup does not
		// overwrite them.
		recordReady = true;
		super.startSetting();
		textCardImage = (TextView) findViewById(R.id.textCardImage);
		textCardImage.setText(getLang(R.string.image_logo_printing) + "\n500*250");
		textCardImage = (TextView) findViewById(R.id.textCardImage2);
		textCardImage.setGravity(Gravity.CENTER);
		textCardImage = (TextView) findViewById(R.id.textCardImage3);
		textCardImage.setGravity(Gravity.CENTER);
		textCardImage = (TextView) findViewById(R.id.textCardImage4);
		textCardImage.setGravity(Gravity.CENTER);
		textCardImage = (TextView) findViewById(R.id.textCardImage5);
		textCardImage.setGravity(Gravity.CENTER);
	}

	/**
	 * The shared handler for slot 2's image view (tag 0) and delete button (tag 1).
	 */
	public final class Card2ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Input is ignored only when both add and modify access are Block. Either level
				// alone is enough to change the image.
				if (getAddAccess() == AccessLevel.Block && getModifyAccess() == AccessLevel.Block)
					return;

				switch ((Integer) v.getTag()) {
				case 0:
					try {
						// A slot that has a stored image and is not marked for deletion is shown
						// full size. In every other case the picker opens.
						Bitmap bitmap = deleteCard2Image || screenGuid.equals("00000000-0000-0000-0000-000000000000") ? null
								: FileStorage.loadInternalImage(screenGuid, true);
						if (bitmap != null) {
							ArbDialogImage dialogImage = new ArbDialogImage();
							dialogImage.Execute(CardBranchs.this, bitmap);
						} else {
							// Request code 18 sends the picked image back to the slot 2 branch of
							// onActivityResult.
							AppUtil.startPicker(CardBranchs.this, "image/*", 18, false);
							FileStorage.createDefaultFolders();
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB028", e);
					}
					break;
				case 1:
					// The order matters here: showCard2Image resets deleteCard2Image to false, so
					// the flag must be set after the call. Otherwise the delete would be lost.
					showCard2Image("00000000-0000-0000-0000-000000000000");
					deleteCard2Image = true;
					break;
				}
			} catch (Exception e) {
				ArbGlobal.addError("DB120", e);
			}
		}
	}

	/**
	 * Slot 3 works like slot 2, but its picker uses request code 19 and its image lives in
	 * photo00Guid.
	 */
	public final class Card3ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (getAddAccess() == AccessLevel.Block && getModifyAccess() == AccessLevel.Block)
					return;

				switch ((Integer) v.getTag()) {
				case 0:
					try {
						Bitmap bitmap = deleteCard3Image || photo00Guid.equals("00000000-0000-0000-0000-000000000000") ? null
								: FileStorage.loadInternalImage(photo00Guid, true);
						if (bitmap != null) {
							ArbDialogImage dialogImage = new ArbDialogImage();
							dialogImage.Execute(CardBranchs.this, bitmap);
						} else {
							AppUtil.startPicker(CardBranchs.this, "image/*", 19, false);
							FileStorage.createDefaultFolders();
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB028", e);
					}
					break;
				case 1:
					showCard3Image("00000000-0000-0000-0000-000000000000");
					deleteCard3Image = true;
					break;
				}
			} catch (Exception e) {
				ArbGlobal.addError("DB120", e);
			}
		}
	}

	/**
	 * Slot 4 works like slot 2, but its picker uses request code 20 and its image lives in
	 * photo01Guid.
	 */
	public final class Card4ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (getAddAccess() == AccessLevel.Block && getModifyAccess() == AccessLevel.Block)
					return;

				switch ((Integer) v.getTag()) {
				case 0:
					try {
						Bitmap bitmap = deleteCard4Image || photo01Guid.equals("00000000-0000-0000-0000-000000000000") ? null
								: FileStorage.loadInternalImage(photo01Guid, true);
						if (bitmap != null) {
							ArbDialogImage dialogImage = new ArbDialogImage();
							dialogImage.Execute(CardBranchs.this, bitmap);
						} else {
							AppUtil.startPicker(CardBranchs.this, "image/*", 20, false);
							FileStorage.createDefaultFolders();
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB028", e);
					}
					break;
				case 1:
					showCard4Image("00000000-0000-0000-0000-000000000000");
					deleteCard4Image = true;
					break;
				}
			} catch (Exception e) {
				ArbGlobal.addError("DB120", e);
			}
		}
	}

	/**
	 * Slot 5 works like slot 2, but its picker uses request code 21 and its image lives in
	 * photo02Guid.
	 */
	public final class Card5ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (getAddAccess() == AccessLevel.Block && getModifyAccess() == AccessLevel.Block)
					return;

				switch ((Integer) v.getTag()) {
				case 0:
					try {
						Bitmap bitmap = deleteCard5Image || photo02Guid.equals("00000000-0000-0000-0000-000000000000") ? null
								: FileStorage.loadInternalImage(photo02Guid, true);
						if (bitmap != null) {
							ArbDialogImage dialogImage = new ArbDialogImage();
							dialogImage.Execute(CardBranchs.this, bitmap);
						} else {
							AppUtil.startPicker(CardBranchs.this, "image/*", 21, false);
							FileStorage.createDefaultFolders();
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB028", e);
					}
					break;
				case 1:
					showCard5Image("00000000-0000-0000-0000-000000000000");
					deleteCard5Image = true;
					break;
				}
			} catch (Exception e) {
				ArbGlobal.addError("DB120", e);
			}
		}
	}

	public final class MapClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The raw editor text is placed in the query with no check. For latitude 24.7 and
			// longitude 46.6 the query becomes "q=loc:24.7,46.6".
			String url = "http://maps.google.com/maps?q=loc:" + latitude.getStr() + "," + longitude.getStr();
			ArbInternet.openURL(CardBranchs.this, url);
		}
	}

	public final class LocationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				LocationHelper locationHelper = new LocationHelper();
				// The callback runs once a location arrives, after onClick has returned, and it
				// overwrites both coordinate fields.
				locationHelper.onLocationListener = new LocationHelper.OnLocationListener() {
					@Override
					public void onLocation(ArbClass.ArbTLocation arbTLocation) {
						latitude.setDouble2(arbTLocation.lat);
						longitude.setDouble2(arbTLocation.lon);
					}
				};
				locationHelper.requestLocation(CardBranchs.this);
			} catch (Exception e) {
				ArbGlobal.addError("Acc983", e);
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			Bitmap bmpCard2 = null;
			// Each request code from 18 to 21 maps to one image slot, matching the codes the click
			// listeners pass to startPicker.
			if (requestCode == 18) {
				try {
					// A cancelled or failed pick leaves bmpCard2 null, so the branch below only
					// logs a message and leaves the slot unchanged.
					if (resultCode == RESULT_OK) {
						deleteCard2Image = false;
						bmpCard2 = ArbImage.getBitmapSdcard(this, data);
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB381", e);
				}
				if (bmpCard2 != null) {
					deleteCard2Image = false;
					// The pick is only held in memory here and shown in the view. It is written to
					// storage in validateInput, and setModified marks the record as needing a
					// save.
					bitmapCard2 = bmpCard2;
					imageCard2.setImageBitmap(bitmapCard2);
					findViewById(R.id.linearDeleteImage2).setVisibility(View.VISIBLE);
					setModified(true);
					data = null;
				} else {
					ArbGlobal.addMes("bmpCard2: Null");
				}
			}

			Bitmap bmpCard3 = null;
			if (requestCode == 19) {
				try {
					if (resultCode == RESULT_OK) {
						deleteCard3Image = false;
						bmpCard3 = ArbImage.getBitmapSdcard(this, data);
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB381", e);
				}
				if (bmpCard3 != null) {
					deleteCard3Image = false;
					bitmapCard3 = bmpCard3;
					imageCard3.setImageBitmap(bitmapCard3);
					findViewById(R.id.linearDeleteImage3).setVisibility(View.VISIBLE);
					setModified(true);
					data = null;
				} else {
					ArbGlobal.addMes("bmpCard3: Null");
				}
			}

			Bitmap bmpCard4 = null;
			if (requestCode == 20) {
				try {
					if (resultCode == RESULT_OK) {
						deleteCard4Image = false;
						bmpCard4 = ArbImage.getBitmapSdcard(this, data);
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB381", e);
				}
				if (bmpCard4 != null) {
					deleteCard4Image = false;
					bitmapCard4 = bmpCard4;
					imageCard4.setImageBitmap(bitmapCard4);
					findViewById(R.id.linearDeleteImage4).setVisibility(View.VISIBLE);
					setModified(true);
					data = null;
				} else {
					ArbGlobal.addMes("bmpCard4: Null");
				}
			}
			Bitmap bmpCard5 = null;
			if (requestCode == 21) {
				try {
					if (resultCode == RESULT_OK) {
						deleteCard5Image = false;
						bmpCard5 = ArbImage.getBitmapSdcard(this, data);
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB381", e);
				}
				if (bmpCard5 != null) {
					deleteCard5Image = false;
					bitmapCard5 = bmpCard5;
					imageCard5.setImageBitmap(bitmapCard5);
					findViewById(R.id.linearDeleteImage5).setVisibility(View.VISIBLE);
					setModified(true);
				} else {
					ArbGlobal.addMes("bmpCard5: Null");
				}
			}

		} catch (Exception e) {
			ArbGlobal.addError("DB018", e);
		}
	}

	@Override
	public final void finish() {
		// Once the screen closes, the cached current and user branches are reloaded from the
		// database, so edits made here take effect across the app.
		super.finish();
		try {
			// currentBranch comes from the default app key, and userBranch comes from the
			// database's branch GUID.
			AppUtil.currentBranch = AppUtil.getBranch(AppSettings.defaultAppKey);
			AppUtil.userBranch = AppUtil.getBranch(AppDatabase.branchGuid);
		} catch (Exception e) {
			ArbGlobal.addError("DB059", e);
		}
	}

	/**
	 * If no bitmap is stored for the given GUID, the slot shows the default drawable and its
	 * delete row is hidden. Otherwise it shows the stored image with the delete row visible.
	 */
	public final void showCard2Image(String guid) {
		try {
			// When the view is not yet bound, only the pending bitmap is cleared and the delete
			// flag keeps its value.
			if (imageCard2 == null) {
				bitmapCard2 = null;
			} else {
				Bitmap bitmap = FileStorage.loadInternalImage(guid, true);
				if (bitmap == null) {
					imageCard2.setImageResource(R.drawable.arb_db_image_card);
					findViewById(R.id.linearDeleteImage2).setVisibility(View.GONE);
				} else {
					imageCard2.setImageBitmap(bitmap);
					findViewById(R.id.linearDeleteImage2).setVisibility(View.VISIBLE);
				}
				// Displaying a stored image drops any pending pick and delete request, so only a
				// later pick or delete gets saved.
				bitmapCard2 = null;
				deleteCard2Image = false;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB018", e);
		}
	}

	/**
	 * Shows slot 3's stored image in the same way as showCard2Image.
	 */
	public final void showCard3Image(String guid) {
		try {
			if (imageCard3 == null) {
				bitmapCard3 = null;
			} else {
				Bitmap bitmap = FileStorage.loadInternalImage(guid, true);
				if (bitmap == null) {
					imageCard3.setImageResource(R.drawable.arb_db_image_card);
					findViewById(R.id.linearDeleteImage3).setVisibility(View.GONE);
				} else {
					imageCard3.setImageBitmap(bitmap);
					findViewById(R.id.linearDeleteImage3).setVisibility(View.VISIBLE);
				}
				bitmapCard3 = null;
				deleteCard3Image = false;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB018", e);
		}
	}

	/**
	 * Shows slot 4's stored image in the same way as showCard2Image.
	 */
	public final void showCard4Image(String guid) {
		try {
			if (imageCard4 == null) {
				bitmapCard4 = null;
			} else {
				Bitmap bitmap = FileStorage.loadInternalImage(guid, true);
				if (bitmap == null) {
					imageCard4.setImageResource(R.drawable.arb_db_image_card);
					findViewById(R.id.linearDeleteImage4).setVisibility(View.GONE);
				} else {
					imageCard4.setImageBitmap(bitmap);
					findViewById(R.id.linearDeleteImage4).setVisibility(View.VISIBLE);
				}
				bitmapCard4 = null;
				deleteCard4Image = false;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB018", e);
		}
	}

	/**
	 * Shows slot 5's stored image in the same way as showCard2Image.
	 */
	public final void showCard5Image(String guid) {
		try {
			if (imageCard5 == null) {
				bitmapCard5 = null;
			} else {
				Bitmap bitmap = FileStorage.loadInternalImage(guid, true);
				if (bitmap == null) {
					imageCard5.setImageResource(R.drawable.arb_db_image_card);
					findViewById(R.id.linearDeleteImage5).setVisibility(View.GONE);
				} else {
					imageCard5.setImageBitmap(bitmap);
					findViewById(R.id.linearDeleteImage5).setVisibility(View.VISIBLE);
				}
				bitmapCard5 = null;
				deleteCard5Image = false;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB018", e);
		}
	}

	@Override
	public final boolean validateInput() {
		// Save Card2 Screen
		try {
			// A pending delete takes priority over a pending pick. After clearing the cache the
			// GUID goes back to the zero GUID, so bindOrderParam stores it.
			if (deleteCard2Image) {
				String oldGuid = screenGuid;
				try {
					FileStorage.clearImageCache(oldGuid);
					screenGuid = "00000000-0000-0000-0000-000000000000";
				} catch (Exception e) {
					ArbGlobal.addError("DB035", e);
				}
			} else {
				if (bitmapCard2 != null) {
					try {
						// A new GUID is created only when the slot has none yet. Otherwise the new
						// image overwrites the files of the existing GUID.
						if (screenGuid.equals("00000000-0000-0000-0000-000000000000"))
							screenGuid = ArbSQLGlobal.newGuid();
						FileStorage.saveImageFile(bitmapCard2, screenGuid);
						if (AppSettings.isLocked)
							bitmapCard2 = ArbImage.getResizedBitmap(bitmapCard2, 400.0F, 400.0F);
						FileStorage.saveInternalImage(bitmapCard2, screenGuid);
					} catch (Exception e) {
						ArbGlobal.addError("DB019", e);
						// If saving fails, the GUID is reset so the record does not point at a
						// half-written image.
						screenGuid = "00000000-0000-0000-0000-000000000000";
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB019", e);
		}

		// Save Card3 Screen
		try {
			if (deleteCard3Image) {
				String oldGuid = photo00Guid;
				try {
					FileStorage.clearImageCache(oldGuid);
					photo00Guid = "00000000-0000-0000-0000-000000000000";
				} catch (Exception e) {
					ArbGlobal.addError("DB035", e);
				}
			} else {
				if (bitmapCard3 != null) {
					try {
						if (photo00Guid.equals("00000000-0000-0000-0000-000000000000"))
							photo00Guid = ArbSQLGlobal.newGuid();
						FileStorage.saveImageFile(bitmapCard3, photo00Guid);
						// Slots 3 to 5 save the original first and then an internal copy capped by
						// resizeToMaxWidth.
						bitmapCard3 = resizeToMaxWidth(bitmapCard3);
						FileStorage.saveInternalImage(bitmapCard3, photo00Guid);
					} catch (Exception e) {
						ArbGlobal.addError("DB019", e);
						photo00Guid = "00000000-0000-0000-0000-000000000000";
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB019", e);
		}

		// Save Card4 Screen
		try {
			if (deleteCard4Image) {
				String oldGuid = photo01Guid;
				try {
					FileStorage.clearImageCache(oldGuid);
					photo01Guid = "00000000-0000-0000-0000-000000000000";
				} catch (Exception e) {
					ArbGlobal.addError("DB035", e);
				}
			} else {
				if (bitmapCard4 != null) {
					try {
						if (photo01Guid.equals("00000000-0000-0000-0000-000000000000"))
							photo01Guid = ArbSQLGlobal.newGuid();
						FileStorage.saveImageFile(bitmapCard4, photo01Guid);
						bitmapCard4 = resizeToMaxWidth(bitmapCard4);
						FileStorage.saveInternalImage(bitmapCard4, photo01Guid);
					} catch (Exception e) {
						ArbGlobal.addError("DB019", e);
						photo01Guid = "00000000-0000-0000-0000-000000000000";
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB019", e);
		}

		// Save Card5 Screen
		try {
			if (deleteCard5Image) {
				String oldGuid = photo02Guid;
				try {
					FileStorage.clearImageCache(oldGuid);
					photo02Guid = "00000000-0000-0000-0000-000000000000";
				} catch (Exception e) {
					ArbGlobal.addError("DB035", e);
				}
			} else {
				if (bitmapCard5 != null) {
					try {
						if (photo02Guid.equals("00000000-0000-0000-0000-000000000000"))
							photo02Guid = ArbSQLGlobal.newGuid();
						FileStorage.saveImageFile(bitmapCard5, photo02Guid);
						bitmapCard5 = resizeToMaxWidth(bitmapCard5);
						FileStorage.saveInternalImage(bitmapCard5, photo02Guid);
					} catch (Exception e) {
						ArbGlobal.addError("DB019", e);
						photo02Guid = "00000000-0000-0000-0000-000000000000";
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB019", e);
		}

		try {
			int taxSystemValue = taxSystemSpinner.getNumber();
			// Any tax system other than 0 is refused when LicenseManager reports the app as
			// unlicensed.
			if (taxSystemValue != 0 && LicenseManager.isUnlicensed()) {
				showMes(R.string.meg_tax_system_cannot_used_beta_version);
				return false;
			}
			// A value of 0 is refused only when the licence is not version 1 and the tax system
			// mode is 3.
			if(taxSystemValue == 0 && !LicenseManager.instance.isVersion1 && AppUtil.getTaxSystemMode(false) == 3) {
				AppUtil.showMessageRes(R.string.meg_please_select_tax_system);
				return false;
			}

			// Each nonzero tax system value needs a specific tax feature to be enabled. For
			// example, a value of 5 passes only if hasTaxFeature(2) is true. Values with no rule
			// here, such as 9, pass this block.
			if (taxSystemValue != 0) {
				boolean bValid = true;
				if (taxSystemValue == 1 && !AppUtil.hasTaxFeature(3))
					bValid = false;
				if (taxSystemValue == 2 && !AppUtil.hasTaxFeature(3))
					bValid = false;
				if (taxSystemValue == 5 && !AppUtil.hasTaxFeature(2))
					bValid = false;
				if (taxSystemValue == 3 && !AppUtil.hasTaxFeature(9))
					bValid = false;
				if (taxSystemValue == 4 && !AppUtil.hasTaxFeature(7))
					bValid = false;
				if (taxSystemValue == 6 && !AppUtil.hasTaxFeature(5))
					bValid = false;
				if (taxSystemValue == 8 && !AppUtil.hasTaxFeature(8))
					bValid = false;
				if (taxSystemValue == 7 && !AppUtil.hasTaxFeature(6))
					bValid = false;
				if (!bValid) {
					AppUtil.showMessageRes(R.string.meg_tax_system_compatible_activation);
					return false;
				}
			}

			// Even after the feature check passes, values 2 and 3 always end validation with an
			// authorization message and a false return.
			if (taxSystemValue == 2) {
				showMes(R.string.meg_please_verify_authorization);
				return false;
			}
			if (taxSystemValue == 3) {
				showMes(R.string.meg_please_verify_authorization);
				return false;
			}
		} catch (Exception e) {
			// If any of these checks throws, the error is logged and validation falls through to
			// the base class as if the checks had passed.
			ArbGlobal.addError("Acc1010", e);
		}

		return super.validateInput();
	}

	public static Bitmap resizeToMaxWidth(Bitmap bitmap) {
		int maxWidth = 1600;
		// Images 1600 pixels wide or less are returned unchanged. A 3200 by 2400 image gives 3200
		// / 1600 = 2 and a height of 2400 / 2 = 1200, so it becomes 1600 by 1200.
		if (bitmap.getWidth() > maxWidth) {
			// The width ratio is an integer division, so a 2400 by 1800 image gives a ratio of 1,
			// keeps the height 1800 and is resized to 1600 by 1800.
			int maxHeight = bitmap.getHeight() / (bitmap.getWidth() / maxWidth);
			return ArbImage.getResizedBitmap(bitmap, maxWidth, maxHeight);
		}
		return bitmap;
	}

}
