/*
 * Shows one material's name, Latin name, price, unit, notes and picture for text that is typed,
 * scanned or picked in a search dialog. onCreate wires the views, takes the price column name and
 * the display currency, shows a first material and, in one account mode, keeps the system bars
 * hidden. Every lookup path ends in searchBarcode or loadMaterial, which query the Materials table
 * and fill the shared view fields. searchBarcode also works out which of the five barcodes
 * matched, so loadMaterial can read the matching price and unit columns. The overridden finish
 * ignores every close request until finishAllowed is true.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.AppContext;
import app.main.SearchFocusThread;
import app.main.SystemUiVisibilityListener;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditPos;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.SizeLevel;
import acc.db.arbdatabase.ValueHolder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbViewLCD;

import com.taldavik.delivery.R;

public class PosSearch extends ArbBaseActivity
{
    /**
     * Set only in the immersive branch of onCreate and otherwise stays 0, so onWindowFocusChanged
     * reapplies the system UI flags only in that mode.
     */
    public int sdkVersion;
    public ArbDBEditPos barcodeEdit;
    public TextView nameView, latinNameView, priceView, unityView, notesView;
    public ImageView materialImage, logoImage;
    public ArbViewLCD lcdView;

    /**
     * Base name of a Materials price column; loadMaterial appends 2 to 5 to it to reach the prices
     * of the alternative units. onCreate replaces the initial value.
     */
    public String priceType = "PriceNull";
    /**
     * Display currency chosen by loadCurrency; loadMaterial passes it to adjustByCurrency after
     * dividing the price by exchangeRate.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public String currencyCode = "";
    /**
     * Every shown price is divided by this value, so the default 1 leaves a price of 50 as 50.
     */
    public double exchangeRate = 1;
    /**
     * finish does nothing while this is false. It becomes true outside the immersive branch of
     * onCreate, when onCreate fails, or on a long press of the picture or the name.
     */
    public boolean finishAllowed = false;

    public static final int defaultPosition = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Both layouts must contain every id looked up below; a missing view makes a later
            // call throw, which jumps to the outer catch and closes the screen.
            if( AppOptions.screenLandscape == true )
                setContentView(R.layout.pos_materials_landscape);
            else
                setContentView(R.layout.pos_materials_portrait);

            setLayoutColorAndLang();

            TextView title = (TextView)findViewById(R.id.textTitle);
            title.setText(AppDatabase.getLangText(R.string.search_window));
            title.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            title.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());

            ImageView menuImage = (ImageView)findViewById(R.id.imageMenu);
            menuImage.setOnClickListener(new MenuClickListener());

            barcodeEdit = (ArbDBEditPos)findViewById(R.id.editBarcode);
            // Enter in the barcode field and a barcode handed over by the field both end in
            // searchBarcode.
            barcodeEdit.setOnKeyListener(new KeyListener());
            barcodeEdit.setOnSetBarcode(new BarcodeScanListener());

            ImageView barcodeImage = (ImageView)findViewById(R.id.imageBarcode);
            barcodeImage.setOnClickListener(new BarcodeClickListener());

            ImageView searchImage = (ImageView)findViewById(R.id.imageSearch);
            searchImage.setOnClickListener(new SearchClickListener());

            nameView = (TextView)findViewById(R.id.textName);
            latinNameView = (TextView)findViewById(R.id.textLatinName);
            priceView = (TextView)findViewById(R.id.textPrice);
            unityView = (TextView)findViewById(R.id.textUnity);
            notesView = (TextView)findViewById(R.id.textNotes);

            materialImage = (ImageView)findViewById(R.id.imageMat);
            logoImage = (ImageView)findViewById(R.id.imageLogo);

            lcdView = (ArbViewLCD)findViewById(R.id.viewLCD);

            // A long press is the screen's own way to set finishAllowed and offer to close the
            // window.
            materialImage.setOnLongClickListener(new LongClickListener());
            nameView.setOnLongClickListener(new LongClickListener());

            //---
            priceType = DbPaths.PRICE_LEVELS_EXTENDED[AppOptions.maxLoginAttempts];

            // startSetting uses logoImage and lcdView, so it must run after the lookups above.
            startSetting();

            //set text style
            applyTextStyle();

            // loadCurrency must come before the first loadMaterial, which divides by exchangeRate
            // and appends currencyCode.
            loadCurrency();

            //load material
            loadMaterial(0, AppDatabase.getDatabase().getValueGuid("Materials", "GUID", "Number < 10"));

            //---
            SearchFocusThread thread = new SearchFocusThread(this);
            thread.start();

            //immersive full screen
            if( (BillingUtils.accountMode == 5) && (AppOptions.isDemoMode == true) )
            {
                // Only account mode 5 in demo mode hides the system bars and leaves finishAllowed
                // false; any other combination lets finish work at once.
                try
                {
                    // sdkVersion is recorded only here, which is what lets onWindowFocusChanged
                    // reapply the same flags later.
                    sdkVersion = Build.VERSION.SDK_INT;
                    getWindow().getDecorView().setSystemUiVisibility(5894);

                    View decorView = getWindow().getDecorView();
                    decorView.setOnSystemUiVisibilityChangeListener(
                            new SystemUiVisibilityListener(decorView));
                }
                catch(Exception ex)
                {
                    ArbGlobal.addError("Acc334", ex);
                }
            }
            else
            {
                finishAllowed = true;
            }
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc334", ex);
            // finishAllowed is set first, so any finish call reached from errorSettingClose is not
            // ignored by the override.
            finishAllowed = true;
            errorSettingClose();
        }
    }

    /**
     * Sets the text sizes from AppOptions.typeSize, with the price twice the name size at each
     * level: Small gives name 30, price 60 and notes 20; Medium gives 40, 80 and 30; anything else
     * gives 50, 100 and 40. Colours and bold are then applied to the name, Latin name, price and
     * notes.
     */
    public final void applyTextStyle()
    {
        try
        {
            // The typeface and colours are read before anything is changed, so the later
            // setTypeface and setTextColor calls start from the layout's own font and colour.
            Typeface font = nameView.getTypeface();
            ColorStateList tColor = nameView.getTextColors();


            SizeLevel sizeMode = AppOptions.typeSize;
            if( sizeMode == SizeLevel.Small )
            {
                nameView.setTextSize(30);
                latinNameView.setTextSize(30);
                priceView.setTextSize(60);
                unityView.setTextSize(30);
                notesView.setTextSize(20);
            }
            else if( sizeMode == SizeLevel.Medium )
            {
                nameView.setTextSize(40);
                latinNameView.setTextSize(40);
                priceView.setTextSize(80);
                unityView.setTextSize(40);
                notesView.setTextSize(30);
            }
            else
            {
                // Any size that is neither Small nor Medium lands here, null included, since the
                // comparisons above simply fail for it.
                nameView.setTextSize(50);
                latinNameView.setTextSize(50);
                priceView.setTextSize(100);
                unityView.setTextSize(50);
                notesView.setTextSize(40);
            }


            nameView.setTextColor(tColor);
            latinNameView.setTextColor(tColor);
            priceView.setTextColor(-15138305);
            notesView.setTextColor(-16738752);


            nameView.setTypeface(font, Typeface.BOLD);
            latinNameView.setTypeface(font, Typeface.BOLD);
            priceView.setTypeface(font, Typeface.BOLD);
            notesView.setTypeface(font, Typeface.BOLD);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc949", ex);
        }
    }

    /**
     * Starts from the default currency code and rate 1. When isGuidNull says the configured guid
     * is set, the code is read from the Currency table and the rate from getCurrencyRate.
     */
    public final void loadCurrency()
    {
        currencyGuid = AppOptions.defaultUserGuid;
        currencyCode = AppDatabase.defaultCurrency.currencyCode;
        exchangeRate = 1;


        // The early return keeps rate 1, so loadMaterial divides prices by 1.
        if( AppDatabase.isGuidNull(currencyGuid) == true ) return;


        try
        {
            currencyCode = AppDatabase.getDatabase().getValueStr("Currency", "Code", " GUID = '" + currencyGuid + "'", "");
            // If getCurrencyRate throws, currencyCode already holds the Currency table code while
            // exchangeRate stays 1.
            exchangeRate = AppDatabase.getCurrencyRate(currencyGuid, "");
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc1199", ex);
        }
    }


    public final class MenuClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            // This goes through the overridden finish, so the menu button does nothing until
            // finishAllowed is true.
            finish();
        }
    }


    public final class BarcodeClickListener implements android.view.View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            // onActivityResult matches request code 6 to take the scan result.
            AppDatabase.startBarcodeScanner(PosSearch.this, 6);
        }
    }


    public final class KeyListener  implements View.OnKeyListener
    {
        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event)
        {
            try
            {
                // Only the key-down of Enter is consumed; every other key and action returns
                // false, so the field handles it normally.
                if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) )
                {
                    String barcode = barcodeEdit.getStr().trim();
                    searchBarcode(barcode);
                    // Returns true even when searchBarcode finds nothing, so the Enter key never
                    // reaches the field.
                    return true;
                }
            }
            catch(Exception ex)
            {
                ArbGlobal.addError("Acc294", ex);
            }

            return false;
        }
    }


    public final class BarcodeScanListener implements ArbDBEditPos.BarcodeListener
    {
        @Override
        public final void onSetBarcode(String barcode)
        {
            try
            {
                searchBarcode(barcode);
            }
            catch(Exception ex)
            {
                ArbGlobal.addError("Acc294", ex);
            }
        }
    }


    /**
     * Shows the app logo when one exists and scrolls AppOptions.customerMes on the LCD view. An
     * empty message hides the whole LCD layout instead.
     */
    @Override
    public final void startSetting()
    {
        Bitmap bit01 = AppContext.getAppImage(true);
        if( bit01 != null )
            logoImage.setImageBitmap(bit01);

        lcdView.text = AppOptions.customerMes;

        // equals is called on the message, so customerMes must not be null.
        if( lcdView.text.equals("") == false )
        {
            lcdView.timeMove = 50;
            lcdView.rowCount = 16;
            lcdView.running = true;
            // isRight is taken from whether ArbInfo.isWordArabic recognises the text as Arabic.
            lcdView.isRight = ArbInfo.isWordArabic(lcdView.text);
            lcdView.lightOff = -12115668;
            lcdView.lightOn = -16711936;      //Green
            lcdView.restart();
        }
        else
        {
            findViewById(R.id.layoutLCD).setVisibility(View.GONE);
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the scanner request started by BarcodeClickListener is handled here.
        if( requestCode == 6 )
        {
            try
            {
                if( resultCode == RESULT_OK )
                {
                    // A missing SCAN_RESULT extra or a null intent throws on trim and is logged by
                    // the outer catch.
                    final String barcode = intent.getStringExtra("SCAN_RESULT").trim();

                    try
                    {
                        // Filling the field is best effort: the search below still runs if setText
                        // throws.
                        barcodeEdit.setText(barcode);
                    }
                    catch(Exception ex)
                    {
                        ArbGlobal.addError("Acc294", ex);
                    }

                    // On a hit searchBarcode clears the field again, so the scanned text stays
                    // visible only after a miss.
                    searchBarcode(barcode);
                }
                else if( resultCode == RESULT_CANCELED )
                {
                    showMes(R.string.cancel_barcode);
                }
            }
            catch(Exception ex)
            {
                ArbGlobal.addError("Acc347", ex);
            }
        }
    }


    @SuppressLint("NewApi")
    @Override
    public final void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        try
        {
            // sdkVersion stays 0 outside the immersive branch, so the flags are reapplied when
            // focus returns only in that mode and only on API 19 or later.
            if( ( sdkVersion >= 19 ) && hasFocus )
                getWindow().getDecorView().setSystemUiVisibility(5894);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc334", ex);
        }
    }


    @Override
    public final boolean quit()
    {
        quitFinish();
        return true;
    }


    public final class SearchClickListener implements android.view.View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // Whatever the dialog selects is loaded with index 0, so the base price column and
            // Unity are shown.
            MaterialSearchDialog dialog = new MaterialSearchDialog(PosSearch.this,
                    priceType,
                    "00000000-0000-0000-0000-000000000000",
                    "00000000-0000-0000-0000-000000000000", false);
            dialog.listener = new MaterialSearchDialog.OnMaterialSelectedListener()
            {
                @Override
                public final void onSelected(String guid)
                {
                    loadMaterial(0, guid);
                }
            };
        }
    }


    public final class LongClickListener implements View.OnLongClickListener
    {
        @Override
        public final boolean onLongClick(View v)
        {
            // finishAllowed is set before the prompt, so a close started from
            // showMessageCloseWindow is not ignored by finish. Returning true consumes the long
            // press.
            finishAllowed = true;
            showMessageCloseWindow();
            return true;
        }
    }


    /**
     * Finds a material for the text and shows it. A secondary barcode mapping may first replace
     * the text. Then the five barcode columns are searched, and after that Code, Name and
     * LatinName are compared in upper case. Only rows with IsView and IsViewPos set are found, and
     * when the warehouse is hidden also only rows with Qty above 0. A hit clears the field and
     * returns true; empty text, a miss or an exception returns false.
     */
    public final boolean searchBarcode(String barcode)
    {
        try
        {
            //check secondary barcode
            ValueHolder secBar = MaterialCostHelper.lookupBarcode(barcode);
            // An empty mapped text keeps the input as it was.
            if( secBar.text.equals("") == false )
                barcode = secBar.text;

            //---define warehouse
            String warehouseSql = "";
            if( SettingsActivity.isWarehouseHidden() == true )
            {
                // Appended to both queries, so a material with no stock is found by neither search
                // when the warehouse is hidden.
                warehouseSql = " and (Qty > 0) ";
            }

            int index = 0;


            // The text is trimmed after the mapping, so a mapped value with spaces is trimmed too.
            // Blank text returns false before any Materials query.
            barcode = barcode.trim();
            if( barcode.equals("") )
                return false;

            //quotes doubled for use inside SQL literals
            String sqlBarcode = barcode.replace("'", "''");


            //---search by barcode
            String guid = AppDatabase.getDatabase().getValueGuid("Materials",
                    "GUID",
                    "" + "(IsView = 1) and " +
                            "(IsViewPos = 1) and " +
                            "(Barcode = '" + sqlBarcode + "' or " +
                            "Barcode2 = '" + sqlBarcode + "' or " +
                            "Barcode3 = '" + sqlBarcode + "' or " +
                            "Barcode4 = '" + sqlBarcode + "' or " +
                            "Barcode5 = '" + sqlBarcode + "') " + warehouseSql

            );

            // Any guid other than the all-zero one counts as a barcode hit; otherwise control
            // falls through to the code and name search.
            if( guid.equals("00000000-0000-0000-0000-000000000000") == false )
            {
                // The barcode columns are read again to learn which one matched, because the
                // search above ORs all five.
                String sqlNote = " select " +
                        "DefUnit, " +
                        "Barcode, Barcode2, Barcode3, Barcode4, Barcode5 " +
                        "from Materials " +
                        "where GUID = '" + guid + "' ";

                ArbDbCursor dt = null;
                try
                {
                    dt = AppDatabase.getDatabase().rawQuery(sqlNote);
                    dt.moveToFirst();

                    if( dt.isAfterLast() == false )
                    {
                        String barcode02    = dt.getStr("Barcode2");
                        String barcode03    = dt.getStr("Barcode3");
                        String barcode04    = dt.getStr("Barcode4");
                        String barcode05    = dt.getStr("Barcode5");

                        // index picks the price and unit used by loadMaterial: Barcode2 gives 1,
                        // Barcode3 gives 2, Barcode4 gives 3, Barcode5 gives 4, and Barcode or no
                        // exact match leaves 0. For example, the value stored in Barcode3 gives 2,
                        // so the price column named priceType plus 3 and Unit3 are shown. When two
                        // columns hold the same value, the first one checked wins.
                        if( barcode02.equals(barcode) )
                            index = 1;
                        else if( barcode03.equals(barcode) )
                            index = 2;
                        else if( barcode04.equals(barcode) )
                            index = 3;
                        else if( barcode05.equals(barcode) )
                            index = 4;
                    }
                }
                finally
                {
                    // Closing in finally releases the cursor even when reading a column throws.
                    if( dt != null )
                        dt.close();
                }

                loadMaterial(index, guid);
                barcodeEdit.setText("");
                return true;
            }

            //---search by code, name, latin name
            guid = AppDatabase.getDatabase().getValueGuid(
                    "Materials",
                    "GUID",
                    "" + "(IsView = 1) and " +
                            "(IsViewPos = 1) and " +
                            "(UPPER(Code) = '" + sqlBarcode.toUpperCase() + "' or " +
                            "UPPER(Name) = '" + sqlBarcode.toUpperCase() + "' or " +
                            "UPPER(LatinName) = '" + sqlBarcode.toUpperCase() + "')" + warehouseSql

            );


            // A code or name match always loads with index 0, the base price and Unity, since no
            // barcode column identified a unit.
            if( guid.equals("00000000-0000-0000-0000-000000000000") == false )
            {
                loadMaterial(index, guid);
                barcodeEdit.setText("");
                return true;
            }
            else
            {
                // On a miss the text is kept and selected, so typing replaces it.
                barcodeEdit.selectAll();
            }
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc401", ex);
        }


        // Also reached after any exception, which has already been logged.
        return false;
    }


    //---
    public final void loadMaterial(int index, String guid)
    {
        // Loads one visible material by guid and fills the views. The two CASE expressions turn
        // index 1 to 4 into the price column priceType plus 2 to 5 and into Unit2 to Unit5; 0 or
        // any other value gives priceType itself and Unity. For example, with priceType P and
        // index 3 the query reads P4 and Unit4.
        try
        {
            String sql = "" +
                    "select GUID, Name, LatinName, Notes, " +
                    "GroupGUID, " +
                    " Case " + index + "   " +
                    "When 1 then " + priceType + "2   " +
                    "When 2 then " + priceType + "3   " +
                    "When 3 then " + priceType + "4   " +
                    "When 4 then " + priceType + "5   " +
                    "else " + priceType + " end as Price, " +
                    " Case " + index + "   " +
                    "When 1 then Materials.Unit2    " +
                    "When 2 then Materials.Unit3    " +
                    "When 3 then Materials.Unit4    " +
                    "When 4 then Materials.Unit5    " +
                    "else Materials.Unity " +
                    " end as Unity, " +
                    " CurrencyGUID, CurrencyVal " +
                    "from Materials " +
                    " where (IsView = 1) and (IsViewPos = 1) ";


            // When no visible row has this guid, the cursor is empty and every view keeps what it
            // showed before.
            sql = sql + " and (GUID = '" + guid + "') ";

            ArbDbCursor dt = null;
            try
            {
                dt = AppDatabase.getDatabase().rawQuery(sql);

                dt.moveToFirst();
                if( dt.isAfterLast() == false )
                {
                    String textName = dt.getStr("Name");
                    String textLatinName = dt.getStr("LatinName");
                    String textUnity = dt.getStr("Unity");
                    String textNotes = dt.getStr("Notes");
                    double pr = dt.getDouble("Price");

                    //---
                    nameView.setText(textName);
                    latinNameView.setText(textLatinName);
                    unityView.setText(textUnity);
                    notesView.setText(textNotes);

                    //---
                    if( textName.equals(textLatinName) == true )
                        latinNameView.setVisibility(View.GONE);
                    else
                        latinNameView.setVisibility(View.VISIBLE);

                    // Empty notes and an empty unit are hidden, and so is a Latin name equal to
                    // the name, so the layout closes up around missing text.
                    if( textNotes.equals("") == true )
                        notesView.setVisibility(View.GONE);
                    else
                        notesView.setVisibility(View.VISIBLE);

                    if( textUnity.equals("") == true )
                        unityView.setVisibility(View.GONE);
                    else
                        unityView.setVisibility(View.VISIBLE);

                    // When isExchangeMaterialsPOS is set, the price is first converted from the record's
                    // own currency using CurrencyGUID and CurrencyVal.
                    if( AppOptions.isExchangeMaterialsPOS == true )
                    {
                        String recGuid = dt.getGuid("CurrencyGUID");

                        double recVal = dt.getDouble("CurrencyVal");
                        pr = AppDatabase.convertCurrency(recGuid, pr, recVal);
                    }

                    // The price, converted or not, is divided by the display rate and then
                    // adjusted for the display currency. For example, 100 at exchangeRate 4 gives
                    // 25 before adjustByCurrency, and it is then formatted with currencyCode
                    // appended.
                    double tempPrice = pr / exchangeRate;

                    tempPrice = AppDatabase.adjustByCurrency(currencyGuid, tempPrice);

                    priceView.setText(BillingUtils.formatAmount(tempPrice, false) + " " + currencyCode);


                    // The picture is looked for in order: an external image for the guid, then an
                    // internal one, then the app image. The picture view is hidden only when all
                    // three are null.
                    Bitmap materialBitmap = ReportStorage.loadExternalLogo(guid);
                    if( materialBitmap == null )
                            materialBitmap = ReportStorage.loadInternalImage(guid, true);

                    if( materialBitmap == null)
                    {
                        materialBitmap = AppContext.getAppImage(false);
                    }

                    if( materialBitmap != null )
                    {
                        materialImage.setImageBitmap(materialBitmap);
                        materialImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        materialImage.setVisibility(View.GONE);
                    }
                }
            }
            finally
            {
                if( dt != null )
                    dt.close();
            }
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc1200", ex);
        }
    }


    @Override
    public final void finish()
    {
        // Every finish call, including the menu button's and the one in quit, is ignored until
        // finishAllowed is true.
        if( finishAllowed == false )
            return;

        super.finish();
    }
}
