/*
 * Runs a SQL query, turns each cursor row into a RowData cell, and lays the cells out as a grid in
 * which each list item is one line of up to ten columns. loadRows decides which optional columns
 * to read by searching the query text for their aliases. It fills the shared items array, pads the
 * last grid line with null filler cells and sets count to the number of grid lines. getView maps a
 * list position to the cells from position × columnCount onward, and bindRow draws each cell and
 * tags it with its slot index. The click, long-click and add-button listeners read that tag back
 * and route through selectRow, longPressRow or onAddClick, which update selectedIndex2, call an
 * overridable hook, repaint and notify the pick listener. loadRows must run before the grid is
 * shown, since it sets the host, items and count that every later call uses.
 */
package acc.db.arbdatabase;

import acc.app.accapp.MapTable;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.BillingUtils;
import app.main.MapTableRef;
import app.main.SyncActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

import com.taldavik.delivery.R;

/**
 * Grid adapter that loads database rows and shows them in columns.
 */
public class DbRowAdapter extends ItemSelectionAdapter {

   //region Fields

    /**
     * :: The host activity for the adapter.
     */
    public ArbBaseActivity host;

    /**
     * :: The database used to populate the adapter.
     */
    public ArbDbSQL database;
    /**
     * Returns the database that loadRows stored; loadRows then runs its query through this getter.
     */
    public ArbDbSQL getDatabase() {
        return database;
    }

    /**
     * :: The background color of empty filler cells.
     */
    public final int emptyColor = 0xffeeeeee;

    /**
     * :: The index of the selected row.
     */
    public int selectedIndex2 = 0;

    /**
     * :: If selected rows are to be colored.
     */
    public boolean highlightSelected = true;

    /**
     * :: The number of columns.
     */
    public int columnCount = 4;

    /**
     * :: How many rows were filled.
     */
    public int filledCount = 0;

    /**
     * :: The 'selected' row color (when selecting an item).
     */
    public int selectedColor = 0;

    /**
     * :: The icon resource ID used when a row has no image.
     */
    public int emptyIconRes = 0;

    /**
     * :: The guid of the default row image.
     */
    public String imageGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * :: The rows currency guid.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * :: The specific layout to use for the rows.
     */
    public int rowLayoutRes = R.layout.arb_db_row;

    /**
     * Layout of one grid line, holding the slots linearLayout1 to linearLayout10 and
     * linearLayoutIn1 to linearLayoutIn10, into which getView places one cell view per column.
     */
    public final int boxLayoutRes = R.layout.arb_box_db;

    /**
     * When true and a row has a non-empty code, bindRow shows "code- text". loadRows overwrites it
     * from its own argument and does not read the Code column when it is false.
     */
    public boolean showCode = true;

    /**
     * Set by loadRows when the query contains "as Notes". bindRow then writes notes into holdText,
     * but showPrice, when also set, overwrites that text.
     */
    public boolean showNotes = false;

    /**
     * Set from "as Notes2". createRowHolder looks up notes2Text only when this is true, so every
     * later use of notes2Text is guarded by the same flag.
     */
    public boolean showNotes2 = false;

    /**
     * Set from "as Price"; the formatted price followed by priceSuffix goes into holdText.
     */
    public boolean showPrice = false;

    /**
     * Set from "as Qty"; the quantity is appended on a new line to the cell text and is also kept
     * in qtyText.
     */
    public boolean showQty = false;

    /**
     * Set from "as Date"; dateText goes into notesText, and timeText replaces it when showTime is
     * also set.
     */
    public boolean showDate = false;

    /**
     * Set from "as Time"; a time of "00:00" is stored as an empty string, so the cell shows no
     * time.
     */
    public boolean showTime = false;

    /**
     * Derived by loadRows: true whenever rowLayoutRes is not the stock arb_db_row layout. It makes
     * images backgrounds instead of image content and enables the add button.
     */
    public boolean customRowLayout = false;

    /**
     * Overwritten by every loadRows call; when false, no main-row or per-row image is loaded and
     * bindRow hides the image view.
     */
    public boolean showImages = true;

    /**
     * Set from "as Fact"; the value is only stored on the row as fact.
     */
    public boolean showFact = false;

    /**
     * Set from "as UnityID"; the value is only stored on the row as unityId.
     */
    public boolean showUnityId = false;

    /**
     * Set from "as UnityName"; the value is only stored on the row as unityName.
     */
    public boolean showUnityName = false;

    /**
     * :: If has main row.
     */
    public boolean hasMainRow = false;

    /**
     * Shows the add image on each filled cell, but only together with a custom row layout, since
     * createRowHolder looks up imageAdd only in that case.
     */
    public boolean showAddButton = false;

    /**
     * :: Adds a suffix to row prices.
     */
    public String priceSuffix = "";

    /**
     * When true, loaded prices pass through AppDatabase.convertPrice with currencyGuid before they
     * are formatted.
     */
    public boolean convertCurrency = false;

    /**
     * :: Shrinks the columns to fit one row if there are less rows.
     */
    public boolean shrinkToFit = false;

    /**
     * :: The column count a shrink replaced, given back at the next load (0 when none).
     */
    public int shrunkColumnCount = 0;

   /**
    * :: The default/large image.
    */
   public Bitmap defaultImage = null;

    //endregion

    //region Adapters

    //region Selection

    /**
     * Triggers on row selection.
     *
     * @param row The selected row.
     */
    public void onRowSelected(RowData row) {
    }

    /**
     * Selects the cell at a slot index, as tagged by bindRow. Out-of-range indexes, including the
     * -1 tag of filler cells, and null slots return with no effect. Otherwise the order is: store
     * the index, call onRowSelected, repaint so bindRow draws the highlight, then notify the pick
     * listener.
     */
    public final void selectRow(final int index) {

        try {

            // Invalid index
            if (index < 0 || index >= this.items.length) { return; }

            final RowData item = this.items[index];
            // Slots after the last loaded row are null fillers, so this check keeps a tap on one
            // from selecting anything.
            if (item == null) { return; }

            // Set selected
            this.selectedIndex2 = index;

            // ++++ Trigger selected
            this.onRowSelected(item);

            // Repaint rows
            this.notifyDataSetChanged();

            RowData selEventData = this.items[index];

            // Fire base event
            if (this.pickListener() != null) {
                this.pickListener().onItemSelected(selEventData);
            }

        } catch (Exception ex) {
            // Any failure in the hook or the listener is logged and swallowed, so a tap never
            // throws into the view system.
            ArbGlobal.addError("DB109", ex);
        }
    }

    //endregion Selection

    //region Long Pressed

    /**
     * Triggers on row long click.
     *
     * @param row The clicked row.
     */
    public void onRowLongPress(RowData row) {
    }

    /**
     * Long-press counterpart of selectRow. It stores the index, calls onRowLongPress and repaints,
     * then does further work only when the callback is a MapTableRef.
     */
    public final void longPressRow(final int index) {

        try {

            // Invalid index
            if (index < 0 || index >= this.items.length) { return; }

            // Set selected
            this.selectedIndex2 = index;

            // ++++ Trigger selected
            this.onRowLongPress(this.items[index]);

            // Repaint rows
            this.notifyDataSetChanged();

            RowData selEventData = this.items[index];

            // Fire callback
            if (this.callback instanceof MapTableRef) {

                // Only the table map acts on a long press.
                MapTableRef mapTable = (MapTableRef) this.callback;

                try {

                    // When the row's extra0Guid is the empty guid, the table list of the current
                    // showroom is reloaded. Any other value prints that table's bill from
                    // extra0Guid and extra1Guid, which loadRows fills only when the query aliases
                    // Extra0GUID and Extra1GUID.
                    if (selEventData.extra0Guid.equals("00000000-0000-0000-0000-000000000000")) {

                        MapTable t = mapTable.table;

                        t.reloadTablesAsync(t.showroomGuid);

                    } else {
                        // Print table bill
                        MapTable.printTableBill(mapTable.table, selEventData.extra0Guid, selEventData.extra1Guid);
                    }

                } catch (Exception ex) {
                    // A failed reload or print is logged under its own code, apart from the outer
                    // handler, after the selection and repaint have already happened.
                    ArbGlobal.addError("Acc464", ex);
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB249", ex);
        }
    }

    //endregion Long Pressed

    //region Add Button

    /**
     * Triggers on button add click.
     *
     * @param row The clicked row holding the button.
     */
    public void onAddClick(RowData row) {
    }

    //endregion Add Button

    //endregion Adapters

    public final RowHolder createRowHolder() {
        // Inflates one cell view from rowLayoutRes and keeps its child views in a RowHolder;
        // getView calls this once per column when it builds a new grid line. Optional views are
        // looked up and shown from the flags of the latest load, so a holder keeps the visibility
        // it got when it was created. On any failure the error is logged and null is returned.
        try {

            // Create holder
            final RowHolder h = new RowHolder();

            // Get row layout
            LayoutInflater inflater = (this.progressDialog != null ?
                    this.progressDialog.getLayoutInflater() : this.host.getLayoutInflater());
            // The inflater comes from the dialog when the rows are shown in one, otherwise from
            // the host activity. The view is inflated with no parent, and getView adds it to the
            // column's inner layout afterwards.
            View rowView = inflater.inflate(this.rowLayoutRes, null);

            // Fill holder
            h.root = (LinearLayout) rowView.findViewById(R.id.linearLayout);
            h.nameText = (TextView) rowView.findViewById(R.id.textName);
            h.holdText = (TextView) rowView.findViewById(R.id.textHold);
            h.notesText = (TextView) rowView.findViewById(R.id.textNotes);
            if (this.showNotes2) {
                h.notes2Text = (TextView) rowView.findViewById(R.id.textNotes2);
            }
            // The add image exists only in custom layouts, so it is looked up only when both flags
            // hold; bindRow repeats the same test before it touches addImage.
            if (this.customRowLayout && this.showAddButton) {
                h.addImage = (ImageView) rowView.findViewById(R.id.imageAdd);
                h.addImage.setVisibility(View.VISIBLE);
            }

            // Apply style
            AppDatabase.applyTextStyle(this.host, h.nameText);
            AppDatabase.applyTextStyle(this.host, h.holdText);
            AppDatabase.applyTextStyle(this.host, h.notesText);
            if (this.showNotes2) {
                AppDatabase.applyTextStyle(this.host, h.notes2Text);
            }

            // holdText carries notes or price, and notesText carries date or time. Each one is
            // made visible only when one of its fields is loaded, and otherwise keeps the
            // visibility set in its layout.
            if (this.showNotes || this.showPrice) {
                h.holdText.setVisibility(View.VISIBLE);
            }
            if (this.showDate || this.showTime) {
                h.notesText.setVisibility(View.VISIBLE);
            }
            if (this.showNotes2) {
                h.notes2Text.setVisibility(View.VISIBLE);
            }

            h.imageView = (ImageView) rowView.findViewById(R.id.imageView);

            // Return instance
            return h;

        } catch (Exception ex) {
            ArbGlobal.addError("DB107", ex);
            return null;
        }
    }

    /**
     * :: Gets the selected row guid, or the empty guid when nothing is selected.
     */
    public final String getSelectedGuid() {
        // After loadRows the index is -1, so the empty guid is returned until a cell is chosen. A
        // selected null filler slot throws inside the try, is logged, and also falls through to
        // the empty guid.
        try {
            if (this.selectedIndex2 >= 0 && this.selectedIndex2 < this.items.length) {
                return this.items[this.selectedIndex2].guid;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB248", ex);
        }
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public final int getCount() {
        // The count is of grid lines, not rows: loadRows sets it to the number of filled cells
        // divided by columnCount, rounded up.
        return this.count;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself rather than a RowData, since each list item stands for a
        // whole line of several cells.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Whether row images are loaded from internal storage.
     */
    public boolean usesSpecialRows() {
        // True only when this adapter object is also a SyncActivity. loadRows then loads each
        // row's image from internal storage by the row's guid.
        return (this instanceof SyncActivity);
    }

    /**
     * Reads extra columns into the adapter rows.
     */
    public void bindExtraColumns(ArbDbCursor dr, int index) throws Exception {
    }

    /**
     * Builds a background that shows selectedColor while pressed and itemColor otherwise.
     * StateListDrawable uses the first state that matches, so the wild-card entry must come after
     * the pressed entry, or it would match every state.
     */
    public final StateListDrawable createSelector(int itemColor) {

        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(this.selectedColor));
        sd.addState(StateSet.WILD_CARD, new ColorDrawable(itemColor));

        // Return
        return sd;
    }

    /**
     * Before loading rows.
     */
    public void beforeLoad() {
    }

    /**
     * Loads rows from a passed database table.
     *
     * @param host        The source activity.
     * @param dialog      The dialog hosting the rows, if any.
     * @param database    The source database.
     * @param sql         SQL query string.
     * @param showCode    If the code is to be included.
     * @param nameField   Not used.
     * @param dateFormat  "Date" to format the row text as a date.
     * @param rowLayoutId The row layout, or -1 to keep the current one.
     * @param showImages  If row images are shown.
     */
    public void loadRows(ArbBaseActivity host, Dialog dialog, ArbDbSQL database,
                         final String sql, boolean showCode, final String nameField,
                         final String dateFormat, int rowLayoutId, boolean showImages) {

        // A shrink holds for its own load only
        if (this.shrunkColumnCount > 0) {
            // A column count narrowed by the previous load is restored first, so the shrink test
            // below starts from the configured width. Example: 4 columns narrowed to 2 for two
            // rows start again from 4 on the next load.
            this.columnCount = this.shrunkColumnCount;
            this.shrunkColumnCount = 0;
        }

        // Before loading rows
        this.beforeLoad();

        // Fill
        if (rowLayoutId != -1) {
            // Passing -1 keeps the layout from an earlier call or the field's initial value.
            this.rowLayoutRes = rowLayoutId;
        }

        // Set layout
        this.showImages = showImages;
        this.customRowLayout = (this.rowLayoutRes != R.layout.arb_db_row);

        // Field Names
        boolean loadHold1 = (sql.indexOf("as Hold1") > 0);
        // Optional columns are detected by a case-sensitive search of the query text for "as
        // Alias"; because the test is indexOf > 0, a match at the very start of the text is not
        // counted.
        boolean loadHold2 = (sql.indexOf("as Hold2") > 0);
        boolean loadHold3 = (sql.indexOf("as Hold3") > 0);
        boolean loadHold4 = (sql.indexOf("as Hold4") > 0);
        boolean loadHold5 = (sql.indexOf("as Hold5") > 0);
        boolean loadHold6 = (sql.indexOf("as Hold6") > 0);
        // The bare "Hold" alias is read only when none of Hold1 to Hold6 is present, since "as
        // Hold" is also found inside "as Hold1". Its value is stored in hold1.
        boolean loadHold = (!loadHold1 && !loadHold2 && !loadHold3 && !loadHold4 && !loadHold5 && !loadHold6 && sql.indexOf("as Hold") > 0);

        boolean loadExtra0 = (sql.indexOf("as Extra0GUID") > 0);
        boolean loadExtra1 = (sql.indexOf("as Extra1GUID") > 0);
        boolean loadExtra2 = (sql.indexOf("as Extra2GUID") > 0);

        // The currency adjustment needs both the currency guid and its exchange value in the
        // result.
        boolean loadCurrency = (sql.indexOf("as CurrencyGUID") > 0 && sql.indexOf("as CurrencyVal") > 0);

        // These flags stay on the adapter after the load; createRowHolder and bindRow read them to
        // decide which text views to show and fill.
        this.showNotes = (sql.indexOf("as Notes") > 0);
        this.showNotes2 = (sql.indexOf("as Notes2") > 0);
        this.showPrice = (sql.indexOf("as Price") > 0);
        this.showQty = (sql.indexOf("as Qty") > 0);
        this.showFact = (sql.indexOf("as Fact") > 0);
        this.showUnityId = (sql.indexOf("as UnityID") > 0);
        this.showUnityName = (sql.indexOf("as UnityName") > 0);
        this.showDate = (sql.indexOf("as Date") > 0);
        this.showTime = (sql.indexOf("as Time") > 0);
        boolean loadColor = (sql.indexOf("as Color") > 0);

        // Adjust
        if (this.columnCount <= 0) this.columnCount = 1;
        // Clamped to the range 1 to 10 because getView has exactly ten column holders and slots; a
        // count of zero would also make the line count below divide by zero.
        if (this.columnCount > 10) this.columnCount = 10;

        // Fill fields
        this.host = host;
        // Kept for inflating views later: createRowHolder and getView use the dialog's inflater
        // when it is not null, otherwise the host's.
        this.progressDialog = dialog;
        this.database = database;
        this.showCode = showCode;

        // Load default image
        if (!this.imageGuid.equals("00000000-0000-0000-0000-000000000000")) {
            // A default image is loaded only when imageGuid differs from its initial value. The
            // field is not cleared otherwise, so an image loaded by an earlier call stays in
            // place.
            this.defaultImage = ReportStorage.loadInternalImage(this.imageGuid, true);
        }

        // Prepare
        ArbDbCursor r; int rows;
        try {

            // Get selected
            this.selectedColor = AppDatabase.getSelectedColor();
            // Selection is reset on every load, so no cell is highlighted, and getSelectedGuid
            // gives the empty guid until a cell is tapped.
            this.selectedIndex2 = -1;

            String sqlString = sql;

            r = this.getDatabase().rawQuery(sqlString);

        } catch (Exception ex) {
            // A failed query sets count to 0 and leaves items untouched, so getCount reports no
            // lines.
            AppDatabase.logError("DB334", ex, sql);
            count = 0; return;
        }

        int rowIndex;
        int itemColor;
        String rowGuid, rowCode, rowName;
        String rowText = "";

        try {

            // The array gets columnCount spare slots beyond the row count, plus one for a main
            // row. That leaves room for the filler loop at the end, which needs at most
            // columnCount - 1 slots.
            rows = r.getCountRow();

            // Add columns to prevent invalid count
            rows += this.columnCount;

            // Adjust default rows
            if (this.hasMainRow) rows++;

            // Create rows
            this.items = new RowData[rows];

            // ++++ Create default top row
            rowIndex = -1;
            // The main row takes slot 0 with the empty guid and the localized "main" caption. Its
            // image is decoded from arb_db_main only when images are on, and rowIndex starts at 0
            // instead of -1, so read rows begin at slot 1.
            if (this.hasMainRow) {
                // Initialize main row
                rows++;
                String rowCaption = this.host.getLang(R.string.main);
                this.items[0] = new RowData();
                this.items[0].number = 0;
                this.items[0].code = "";
                this.items[0].name = rowCaption;
                this.items[0].guid = "00000000-0000-0000-0000-000000000000";
                this.items[0].text = this.host.getLang(R.string.main);
                // ++++ Main row image
                if (this.showImages) {
                    this.items[0].image = android.graphics.BitmapFactory.decodeResource(this.host.getResources(), R.drawable.arb_db_main);
                }
                // Increase index
                rowIndex = 0;
            }

            // ++++ Read rows
            r.moveToFirst();
            // itemColor carries over between rows: without a Color column every row stays white,
            // and with one it is replaced for each row.
            itemColor = Color.WHITE;
            while (!r.isAfterLast()) {

                rowGuid = r.getGuid("GUID");
                int rowNumber = r.getInt("Number");
                rowCode = (this.showCode ? r.getStr("Code") : "");
                rowName = r.getStr("Name").trim();

                // The display text is the trimmed name with each two-character sequence "/n"
                // turned into a real line break.
                rowText = r.getStr("Name").trim().replace("/n", "\n").trim();

                if (this.showQty) {
                    // The quantity is appended on its own line to the display text, and is also
                    // stored in qtyText below.
                    rowText += "\n" + BillingUtils.formatPriceDecimals(r.getDouble("Qty"), false);
                }

                if (loadColor) {

                    int itemColorReal = r.getInt("Color");

                    // The stored integer becomes a display color through
                    // ArbConvert.getColorHexTrans.
                    itemColor = ArbConvert.getColorHexTrans(itemColorReal);
                }

                // Format for grid
                if (dateFormat.equals("Date")) rowText = BillingUtils.truncateDate(rowText);

                // ++++ Create row
                this.items[++rowIndex] = new RowData();
                // The pre-increment on the array access above puts the first read row in slot 0,
                // or in slot 1 after a main row.
                this.items[rowIndex].number = rowNumber;
                this.items[rowIndex].code = rowCode;
                this.items[rowIndex].name = rowName;
                this.items[rowIndex].guid = rowGuid;
                this.items[rowIndex].text = rowText;
                // ++++ Hold
                if (loadHold) {
                    // Stored in hold1, the same field that Hold1 fills; the two flags are never
                    // both true.
                    this.items[rowIndex].hold1 = r.getStr("Hold");
                }
                // ++++ Hold 1
                if (loadHold1) {
                    this.items[rowIndex].hold1 = r.getStr("Hold1");
                }
                // ++++ Hold 2
                if (loadHold2) {
                    this.items[rowIndex].hold2 = r.getStr("Hold2");
                }
                // ++++ Hold 3
                if (loadHold3) {
                    this.items[rowIndex].hold3 = r.getStr("Hold3");
                }
                // ++++ Hold 4
                if (loadHold4) {
                    this.items[rowIndex].hold4 = r.getStr("Hold4");
                }
                // ++++ Hold 5
                if (loadHold5) {
                    this.items[rowIndex].hold5 = r.getStr("Hold5");
                }
                // ++++ Hold 6
                if (loadHold6) {
                    this.items[rowIndex].hold6 = r.getStr("Hold6");
                }
                // ++++ Extra 0 GUID
                if (loadExtra0) {
                    // Extra guids are read only when the query aliases them; longPressRow uses
                    // extra0Guid and extra1Guid for table rows.
                    this.items[rowIndex].extra0Guid = r.getGuid("Extra0GUID");
                }
                // ++++ Extra 1 GUID
                if (loadExtra1) {
                    this.items[rowIndex].extra1Guid = r.getGuid("Extra1GUID");
                }
                // ++++ Extra 2 GUID
                if (loadExtra2) {
                    this.items[rowIndex].extra2Guid = r.getGuid("Extra2GUID");
                }
                if (this.showNotes) {
                    this.items[rowIndex].notes = r.getStr("Notes");
                }
                if (this.showNotes2) {
                    this.items[rowIndex].notes2 = r.getStr("Notes2");
                }
                if (this.showPrice) {
                    double p = r.getDouble("Price");
                    if (this.convertCurrency) { // Convert the currency
                        // Converted to the adapter's currencyGuid before it is formatted to text.
                        p = AppDatabase.convertPrice(this.currencyGuid, p);
                    }
                    this.items[rowIndex].priceText = BillingUtils.formatAmount(p, false);
                }
                // ++++ Save quantity
                if (this.showQty) {
                    this.items[rowIndex].qtyText = BillingUtils.formatPriceDecimals(r.getDouble("Qty"), false);
                }
                // ++++ Save fact factor
                if (this.showFact) {
                    this.items[rowIndex].fact = r.getStr("Fact");
                }
                // ++++ Save unity id
                if (this.showUnityId) {
                    this.items[rowIndex].unityId = r.getStr("UnityID");
                }
                // ++++ Save unity name
                if (this.showUnityName) {
                    this.items[rowIndex].unityName = r.getStr("UnityName");
                }
                if (this.showDate) {
                    // Date and Time are read as date-time values and reduced by BillingUtils to
                    // date text or time text.
                    this.items[rowIndex].dateText = BillingUtils.truncateDate(r.getDateTime("Date"));
                }
                if (this.showTime) {
                    this.items[rowIndex].timeText = BillingUtils.extractTime(r.getDateTime("Time"));
                    if (this.items[rowIndex].timeText.equals("00:00")) {
                        this.items[rowIndex].timeText = "";
                    }
                }

                // Adjusting price or currency code

                if (loadCurrency && this.showPrice && AppOptions.isExchangeMaterialsPOS) {
                    // ++++ Get raw price and currency exchange factor
                    String currency = r.getGuid("CurrencyGUID");
                    // Only when AppOptions.isExchangeMaterialsPOS is set: the price is first
                    // converted from the row's own currency with its stored factor, then
                    // optionally to currencyGuid, and the result replaces the price text set
                    // above.
                    double factor = r.getDouble("CurrencyVal");
                    double price = r.getDouble("Price");
                    // ++++ Adjust price
                    double total = AppDatabase.convertAmount(currency, price, factor);
                    if (this.convertCurrency) { // Convert the currency
                        total = AppDatabase.convertPrice(this.currencyGuid, total);
                    }
                    this.items[rowIndex].priceText = BillingUtils.formatAmount(total, false);
                }

                // Row image
                if (this.usesSpecialRows() && this.showImages) {
                    // Only when usesSpecialRows holds; otherwise rows have no image of their own,
                    // and bindRow falls back to defaultImage or emptyIconRes.
                    this.items[rowIndex].image = ReportStorage.loadInternalImage(this.items[rowIndex].guid, true);
                }

                // bindRow uses this color unless backgroundColor is non-zero. Next,
                // bindExtraColumns lets a subclass read further columns while the cursor is still
                // on this row, and filledCount tracks the slots used so far, main row included.
                this.items[rowIndex].color = itemColor;

                if (loadColor && itemColor == Color.WHITE) {
                    this.items[rowIndex].color = Color.WHITE;
                }

                // Read extra columns
                this.bindExtraColumns(r, rowIndex);

                // ++++ Save rows filled
                this.filledCount = rowIndex + 1;

                // Next row
                r.moveToNext();
            }

        } catch (Throwable th) {

            // Any failure while reading closes the cursor first. An Exception is then logged with
            // the query and sets count to 0; an Error is rethrown after the close.
            try {
                if (r != null) {
                    r.close();
                }
            } catch (Exception ex) {
                AppDatabase.logError("DB334", ex, sql);
                count = 0; return;
            }

            if (th instanceof Exception) {
                AppDatabase.logError("DB334", (Exception) th, sql);
                count = 0; return;
            }

            throw (Error) th;
        }

        try {
            // On the normal path the cursor is closed here; a failure to close also leaves no
            // lines to show.
            r.close();
        } catch (Exception ex) {
            AppDatabase.logError("DB334", ex, sql);
            count = 0; return;
        }

        // Count
        try {

            // rows now counts filled cells, main row included. Example without a main row: 10 rows
            // in 4 columns give 10 / 4 = 2 with remainder 2, so 3 grid lines and 12 cells.
            rows = (rowIndex + 1);

            int r2;
            if (rows % this.columnCount == 0) { r2 = (int) (rows / this.columnCount); }
            else { r2 = (int) ((rows / this.columnCount) + 1); }

            // Set in one row
            this.count = r2;
            // The shrink applies only when all cells fit on one line with columns to spare. For
            // example, 2 rows in 4 columns become 2 columns, and 4 is kept in shrunkColumnCount
            // for the next load to restore.
            if (this.shrinkToFit && this.count == 1 && this.columnCount > rows) {
                this.shrunkColumnCount = this.columnCount;
                this.columnCount = rows;
            }

            // Clear the filler cells of the last row
            while ((this.count * this.columnCount) > rows) {
                // Makes every slot from the last row to the end of the last line null, so bindRow
                // draws it as an empty filler. In the example above, slots 10 and 11 are cleared.
                this.items[rows++] = null;
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB027", ex);
        }

        // Remove -1
        if (this.count < 1) { this.count = 0; }
    }

    //region Getter

    /**
     * Gets the view.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Holder item
        View view;
        // Builds or reuses one grid line. A new view gets one RowHolder per column up to
        // columnCount, each added to its slot, with the slot made visible, and the holders are
        // stored in the view's tag. A reused view gets its holders back from that tag, and cells
        // are then bound in column order.
        ColumnHolders holders;
        int i = 0;

        view = convertView;

        try {

            LayoutInflater inflater = (this.progressDialog != null ?
                    this.progressDialog.getLayoutInflater() : this.host.getLayoutInflater());

            // Create new row and add controls to it
            if (view == null) {

                // Create holders
                holders = new ColumnHolders();

                // Column 1
                view = inflater.inflate(this.boxLayoutRes, null);
                holders.column1 = this.createRowHolder();
                holders.column1.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
                holders.column1.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn1);
                // Column 1 is always present; slots 2 to 10 are set visible only when columnCount
                // reaches them.
                holders.column1.innerLayout.addView(holders.column1.root);

                // Column 2
                if (this.columnCount >= 2) {
                    holders.column2 = this.createRowHolder();
                    holders.column2.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout2);
                    holders.column2.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn2);
                    holders.column2.innerLayout.addView(holders.column2.root);
                    view.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
                }

                // Column 3
                if (this.columnCount >= 3) {
                    holders.column3 = this.createRowHolder();
                    holders.column3.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout3);
                    holders.column3.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn3);
                    holders.column3.innerLayout.addView(holders.column3.root);
                    view.findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
                }

                // Column 4
                if (this.columnCount >= 4) {
                    holders.column4 = this.createRowHolder();
                    holders.column4.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout4);
                    holders.column4.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn4);
                    holders.column4.innerLayout.addView(holders.column4.root);
                    view.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
                }

                // Column 5
                if (this.columnCount >= 5) {
                    holders.column5 = this.createRowHolder();
                    holders.column5.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout5);
                    holders.column5.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn5);
                    holders.column5.innerLayout.addView(holders.column5.root);
                    view.findViewById(R.id.linearLayout5).setVisibility(View.VISIBLE);
                }

                // Column 6
                if (this.columnCount >= 6) {
                    holders.column6 = this.createRowHolder();
                    holders.column6.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout6);
                    holders.column6.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn6);
                    holders.column6.innerLayout.addView(holders.column6.root);
                    view.findViewById(R.id.linearLayout6).setVisibility(View.VISIBLE);
                }

                // Column 7
                if (this.columnCount >= 7) {
                    holders.column7 = this.createRowHolder();
                    holders.column7.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout7);
                    holders.column7.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn7);
                    holders.column7.innerLayout.addView(holders.column7.root);
                    view.findViewById(R.id.linearLayout7).setVisibility(View.VISIBLE);
                }

                // Column 8
                if (this.columnCount >= 8) {
                    holders.column8 = this.createRowHolder();
                    holders.column8.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout8);
                    holders.column8.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn8);
                    holders.column8.innerLayout.addView(holders.column8.root);
                    view.findViewById(R.id.linearLayout8).setVisibility(View.VISIBLE);
                }

                // Column 9
                if (this.columnCount >= 9) {
                    holders.column9 = this.createRowHolder();
                    holders.column9.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout9);
                    holders.column9.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn9);
                    holders.column9.innerLayout.addView(holders.column9.root);
                    view.findViewById(R.id.linearLayout9).setVisibility(View.VISIBLE);
                }

                // Column 10
                if (this.columnCount >= 10) {
                    holders.column10 = this.createRowHolder();
                    holders.column10.outerLayout = (LinearLayout) view.findViewById(R.id.linearLayout10);
                    holders.column10.innerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutIn10);
                    holders.column10.innerLayout.addView(holders.column10.root);
                    view.findViewById(R.id.linearLayout10).setVisibility(View.VISIBLE);
                }

                // Bind
                view.setTag(holders);

            } else {
                // Get back
                holders = (ColumnHolders) view.getTag();
            }

            // Add columns as required
            i = position * this.columnCount;
            // First slot of this line, for example slot 8 for position 2 with 4 columns. A
            // position past the array returns the view unbound.
            if (i >= this.items.length) {
                return view;
            }

            // Fill Row 1
            this.bindRow(holders.column1, this.items[i], i);

            // Fill Row 2
            if (this.columnCount >= 2) {
                // Each further column takes the next slot; the array was sized in loadRows so that
                // the last line's slots exist.
                this.bindRow(holders.column2, this.items[++i], i);
            }
            // Fill Row 3
            if (this.columnCount >= 3) {
                this.bindRow(holders.column3, this.items[++i], i);
            }
            // Fill Row 4
            if (this.columnCount >= 4) {
                this.bindRow(holders.column4, this.items[++i], i);
            }
            // Fill Row 5
            if (this.columnCount >= 5) {
                this.bindRow(holders.column5, this.items[++i], i);
            }
            // Fill Row 6
            if (this.columnCount >= 6) {
                this.bindRow(holders.column6, this.items[++i], i);
            }
            // Fill Row 7
            if (this.columnCount >= 7) {
                this.bindRow(holders.column7, this.items[++i], i);
            }
            // Fill Row 8
            if (this.columnCount >= 8) {
                this.bindRow(holders.column8, this.items[++i], i);
            }
            // Fill Row 9
            if (this.columnCount >= 9) {
                this.bindRow(holders.column9, this.items[++i], i);
            }
            // Fill Row 10
            if (this.columnCount >= 10) {
                this.bindRow(holders.column10, this.items[++i], i);
            }

        } catch (Exception ex) {
            // Errors are logged together with count and columnCount.
            ArbGlobal.addError("DB495", ex, this.count + "_" + this.columnCount);
        }

        // Media
        refreshSystem(this.host == null ? AppDatabase.appContext : this.host);

        // Return
        return view;
    }

    /**
     * Draws one cell. A RowData fills the text, image and colors and tags the cell with its slot
     * index. A null slot is drawn as an empty filler tagged -1, which the click handlers ignore
     * through their index checks.
     */
    public final void bindRow(RowHolder h, RowData item, final int index) {

        final int emptyItemColor = this.emptyColor;

        try {

            // Fill grid row
            if (item != null) {

                // With codes shown and a non-empty code, the text is "code- text"; otherwise it is
                // just the text, and an empty text falls back to the name. Example: code "12" and
                // text "Tea" give "12- Tea".
                h.nameText.setText((!item.code.equals("") && this.showCode) ? item.code + "- " +
                        (item.text.equals("") ? item.name : item.text) : (item.text.equals("") ? item.name : item.text));

                if (this.showNotes) {
                    h.holdText.setText(item.notes);
                }
                if (this.showPrice) {
                    // Set after the notes, so with both flags on the price wins in holdText.
                    h.holdText.setText(item.priceText + this.priceSuffix);
                }
                if (this.showDate) {
                    h.notesText.setText(item.dateText);
                }
                if (this.showTime) {
                    // Likewise, the time replaces the date in notesText.
                    h.notesText.setText(item.timeText);
                }
                if (this.showNotes2) {
                    h.notes2Text.setText(item.notes2);
                }

                h.outerLayout.setTag(index);
                // New listeners are attached on every bind. They read the slot index from the view
                // tag, so a recycled view always reports the cell it currently shows.
                h.outerLayout.setOnClickListener(new RowClickListener());
                h.outerLayout.setOnLongClickListener(new RowLongClickListener());

                if (this.customRowLayout && this.showAddButton) {
                    h.addImage.setVisibility(View.VISIBLE);
                    h.addImage.setTag(index);
                    h.addImage.setOnClickListener(new AddClickListener());
                }

                // Set image
                h.root.setBackgroundResource(R.drawable.arb_db_but_more);
                if (this.showImages) {
                    h.imageView.setVisibility(View.VISIBLE);

                    // Custom layouts set images as backgrounds and the stock layout sets them as
                    // image content. Both follow the same order: row image, then defaultImage,
                    // then emptyIconRes, otherwise the view is hidden.
                    if (this.customRowLayout) {
                        BitmapDrawable bd;
                        // Set db-row image
                        if (item.image != null) {
                            bd = new BitmapDrawable(AppDatabase.appContext.getResources(), item.image);
                            h.imageView.setBackgroundDrawable(bd);
                        }
                        // Set default image
                        else if (this.defaultImage == null) {
                            // No default image
                            if (this.emptyIconRes != 0) {
                                h.imageView.setBackgroundResource(this.emptyIconRes);
                            } else {
                                h.imageView.setVisibility(View.GONE);
                            }
                        }
                        // Set default image
                        else {
                            bd = new BitmapDrawable(AppDatabase.appContext.getResources(), this.defaultImage);
                            h.imageView.setBackgroundDrawable(bd);
                        }
                    } else {
                        // Set db-row image
                        if (item.image != null) {
                            h.imageView.setImageBitmap(item.image);
                        }
                        // Set default image
                        else if (this.defaultImage == null) {
                            // No default image
                            if (this.emptyIconRes != 0) {
                                h.imageView.setImageResource(this.emptyIconRes);
                            } else {
                                h.imageView.setVisibility(View.GONE);
                            }
                        }
                        // Set default image
                        else {
                            h.imageView.setImageBitmap(this.defaultImage);
                        }
                    }
                } else {
                    h.imageView.setVisibility(View.GONE);
                }

                // Set select
                if (this.selectedIndex2 == index && this.highlightSelected) {
                    // The selected cell is painted flat in selectedColor. Other cells get a
                    // selector from backgroundColor when it is non-zero, otherwise from the loaded
                    // color, and show selectedColor only while pressed.
                    h.root.setBackgroundColor(this.selectedColor);
                    h.innerLayout.setBackgroundColor(this.selectedColor);
                    h.nameText.setBackgroundColor(this.selectedColor);
                } else {
                    int rowColor = item.backgroundColor != 0 ? item.backgroundColor : item.color;
                    h.root.setBackgroundDrawable(this.createSelector(rowColor));
                    h.innerLayout.setBackgroundDrawable(this.createSelector(rowColor));
                    h.nameText.setBackgroundDrawable(this.createSelector(rowColor));
                }

                h.outerLayout.setBackgroundResource(R.drawable.arb_db_border_box);
            }
            // Empty filler cell
            else {

                // Filler cells clear their text and paint every part in emptyColor, so a view
                // reused from a filled line shows nothing of the old row.
                h.nameText.setText("");
                h.holdText.setText("");
                h.notesText.setText("");
                if (this.showNotes2) {
                    h.notes2Text.setText("");
                }

                h.nameText.setBackgroundColor(emptyItemColor);
                h.holdText.setBackgroundColor(emptyItemColor);
                h.notesText.setBackgroundColor(emptyItemColor);
                if (this.showNotes2) {
                    h.notes2Text.setBackgroundColor(emptyItemColor);
                }

                // The clear icon is shown only when images are on and an empty icon is set;
                // otherwise the image view is hidden.
                if (!this.showImages || this.emptyIconRes == 0) {
                    h.imageView.setVisibility(View.GONE);
                } else {
                    if (this.customRowLayout) {
                        h.imageView.setBackgroundResource(R.drawable.arb_db_row_clear);
                    } else {
                        h.imageView.setImageResource(R.drawable.arb_db_row_clear);
                    }
                }

                if (this.customRowLayout && this.showAddButton) {
                    h.addImage.setVisibility(View.INVISIBLE);
                }

                // Bind click
                h.outerLayout.setTag(-1);
                // With tag -1, a tap or long press on a filler stops at the index checks in
                // selectRow and longPressRow.
                h.outerLayout.setOnClickListener(new RowClickListener());
                h.outerLayout.setOnLongClickListener(new RowLongClickListener());

                // Reset row
                h.root.setBackgroundColor(emptyItemColor);
                h.outerLayout.setBackgroundColor(emptyItemColor);
                h.innerLayout.setBackgroundColor(emptyItemColor);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB108", ex);
        }
    }

    //endregion Getter

    //region Holders

    public final class ColumnHolders {

        /**
         * One holder per possible column; columns above the columnCount in effect when the view
         * was built stay null.
         */
        public RowHolder column1;
        public RowHolder column2;
        public RowHolder column3;
        public RowHolder column4;
        public RowHolder column5;
        public RowHolder column6;
        public RowHolder column7;
        public RowHolder column8;
        public RowHolder column9;
        public RowHolder column10;
    }

    public final class RowHolder {

        /**
         * root is the inflated cell, while innerLayout and outerLayout come from the grid-line
         * layout. bindRow colors all three and tags outerLayout with the slot index.
         */
        public LinearLayout root;
        public LinearLayout outerLayout;
        public LinearLayout innerLayout;
        public TextView nameText;
        public TextView holdText;
        public ImageView addImage;
        public TextView notesText;
        public TextView notes2Text;
        public ImageView imageView;

    }

    //endregion Holders

    //region Listeners

    public final class RowClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            try {

                // The tag is the slot index set by bindRow, or -1 for a filler, which selectRow
                // rejects.
                int index = (int) view.getTag();

                selectRow(index);

            } catch (Exception ex) {
                ArbGlobal.addError("DB079", ex);
            }
        }
    }

    public final class RowLongClickListener implements View.OnLongClickListener {

        @Override
        public final boolean onLongClick(View view) {
            try {

                int index = (int) view.getTag();

                // The handler always returns true, even when longPressRow fails, which consumes
                // the long press so no click follows it.
                longPressRow(index);

            } catch (Exception ex) {
                ArbGlobal.addError("DB069", ex);
            }

            // Consume the long click
            return true;
        }
    }

    /**
     * Handles the add image in a cell. For a valid, non-null slot it follows the same steps as
     * selectRow but calls onAddClick instead of onRowSelected, so an add also selects the cell and
     * notifies the pick listener.
     */
    public final class AddClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            try {

                int index = (int) view.getTag();

                // The -1 filler tag is ignored here; the length and null checks below cover
                // out-of-range and filler slots.
                if (index >= 0) {

                    try {

                        if (index < items.length) {

                            RowData item = items[index];

                            if (item != null) {

                                // Set selected
                                selectedIndex2 = index;

                                // ++++ Trigger selected
                                onAddClick(item);

                                // Repaint rows
                                notifyDataSetChanged();

                                RowData selEventData = items[index];

                                // Fire base event
                                if (pickListener() != null) {
                                    pickListener().onItemSelected(selEventData);
                                }
                            }
                        }

                    } catch (Exception ex) {
                        // Logged under the same code that selectRow uses for its failures.
                        ArbGlobal.addError("DB109", ex);
                    }
                }

            } catch (Exception ex) {
                ArbGlobal.addError("DB079", ex);
            }
        }
    }

    //endregion Listeners
}
