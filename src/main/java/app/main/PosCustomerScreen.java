/*
 * Drives a customer-facing display. show binds the text, image and LCD views from a BaseScreen, or
 * from the Presentation when that is null. loadMaterials then reads the visible POS materials into
 * materials, and showNextMaterial fills the views from the entry at currentIndex. loadMaterials
 * also starts a 15 s one-shot Timer whose ScreenRefreshTask advances the entry while cycling is
 * true and reschedules itself until dismiss clears visible. setMaterialGuid jumps straight to one
 * material, and setMessageText writes the bill total onto the LCD.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppGlobal;
import acc.db.arbdatabase.ImageUtils;
import acc.db.arbdatabase.SizeLevel;
import acc.db.arbdatabase.opt;

import android.app.Presentation;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbViewLCD;

import com.taldavik.delivery.R;

import java.util.Timer;

/**
 * Customer-facing display that shows one material at a time and advances every 15 s while cycling
 * is true. Views come from either a BaseScreen or a Presentation.
 */
final public class PosCustomerScreen {

    /**
     * Null until show binds them from the layout; showNextMaterial and updateLogo write to them
     * and log any failure through their catch blocks.
     */
    public TextView nameText;
    public TextView latinNameText;
    public TextView priceText;
    public TextView notesText;

    public TextView logoText;

    public TextView totalText;

    public ImageView matImage;
    public ImageView logoImage;

    public Presentation presentation;

    public BaseScreen activity;

    public ArbViewLCD lcdView;

    /**
     * One row read by loadMaterials; price comes from whichever column priceColumn names, aliased
     * as Price in the query.
     */
    public static final class Material {
        public String guid;
        public String name;
        public String latinName;
        public double price;
        public String notes;
    }

    /**
     * Filled in cursor order by loadMaterials and sized by the row count, so index order is the
     * display order.
     */
    public Material[] materials;
    /**
     * Read by ScreenRefreshTask on each tick: false keeps the current material on screen while the
     * timer chain keeps running.
     */
    public boolean cycling = true;
    /**
     * Cleared by dismiss; the next ScreenRefreshTask tick then returns without scheduling another,
     * which ends the chain.
     */
    public boolean visible = true;

    /**
     * Spliced as a column name straight into the select list of loadMaterials; show sets it before
     * loading.
     */
    public String priceColumn = "PriceNull";

    public String extraText = "";

    /** The bill's total shown on the LCD line. */
    public void setMessageText(String text) {
        // Before show binds lcdView the call does nothing; invalidate makes the view redraw with
        // the new text.
        if (lcdView != null) {
            lcdView.text = text;
            lcdView.invalidate();
        }
    }

    /** Text shown after the total (the currency). */
    public void setExtraText(String text) {
        extraText = text;
    }

    /** Shows the material of the line just entered in place of the cycling ones. */
    public void setMaterialGuid(android.app.Presentation owner, String materialGuid) {
        // Nothing happens before materials are loaded or when no entry has the given guid.
        if (materials == null) return;
        for (int i = 0; i < materials.length; i++) {
            if (materials[i] != null && materials[i].guid.equals(materialGuid)) {
                // Steps one back so the increment in showNextMaterial lands on i: a match at 3
                // sets 2, then 3 is shown; a match at 0 sets -1, then 0.
                currentIndex = i - 1;
                showNextMaterial();
                return;
            }
        }
    }

    /** Starts or stops going through the materials every 15 s. */
    public void setCycling(boolean on) {
        cycling = on;
    }

    public PosCustomerScreen() {
        // Starts at -1 so the first showNextMaterial shows index 0.
        this.currentIndex = -1;
    }

    /**
     * Must run before the other methods since it binds every view; price is the Materials column
     * used for prices. A failure in the binding block is logged and the styling block below still
     * runs.
     */
    public final void show(BaseScreen act, Presentation pres, String price) {
        this.activity = act;
        this.presentation = pres;
        this.priceColumn = price;

        try {
            ArbGlobal.addMes("AppPosScreen: Create");

            // A non-null BaseScreen wins; pres is used only when act is null, so one of the two
            // must be given.
            if (act != null) {
                totalText = act.findViewById(R.id.textTotal);
                nameText = act.findViewById(R.id.textName);
                latinNameText = act.findViewById(R.id.textLatinName);
                priceText = act.findViewById(R.id.textPrice);
                notesText = act.findViewById(R.id.textNotes);
                matImage = act.findViewById(R.id.imageMat);
                logoImage = act.findViewById(R.id.imageLogo);
                logoText = act.findViewById(R.id.textLogo);
                lcdView = act.findViewById(R.id.viewLCD);
            } else {
                totalText = pres.findViewById(R.id.textTotal);
                nameText = pres.findViewById(R.id.textName);
                latinNameText = pres.findViewById(R.id.textLatinName);
                priceText = pres.findViewById(R.id.textPrice);
                notesText = pres.findViewById(R.id.textNotes);
                matImage = pres.findViewById(R.id.imageMat);
                logoImage = pres.findViewById(R.id.imageLogo);
                logoText = pres.findViewById(R.id.textLogo);
                lcdView = pres.findViewById(R.id.viewLCD);
            }

            if (!SettingsActivity.showPrice)
                priceText.setVisibility(View.GONE);

            // Loads, shows the first material and starts the refresh timer before the logo is set.
            loadMaterials();

            updateLogo();

            Bitmap logo = AppContext.getAppImage(true);
            logoImage.setImageBitmap(logo);

            // The LCD scrolls customerMes only when it is non-empty; its layout is shown then and
            // hidden otherwise, and updateLogo hides the logo text in the same case.
            this.lcdView.text = opt.customerMes;
            if (!opt.customerMes.equals("")) {
                this.lcdView.timeMove = 50;
                this.lcdView.rowCount = 16;
                this.lcdView.running = true;
                // Arabic text makes the LCD run from the right.
                boolean isArabic = ArbInfo.isWordArabic(opt.customerMes);
                this.lcdView.isRight = isArabic;
                this.lcdView.lightOff = 0xFF47212C;
                this.lcdView.lightOn = ArbConvert.getColorHexTrans(SettingsActivity.greenColor);
                this.lcdView.restart();

                if (act != null)
                    act.findViewById(R.id.layoutLCD).setVisibility(View.VISIBLE);
                else
                    pres.findViewById(R.id.layoutLCD).setVisibility(View.VISIBLE);
            } else {
                if (act != null)
                    act.findViewById(R.id.layoutLCD).setVisibility(View.GONE);
                else
                    pres.findViewById(R.id.layoutLCD).setVisibility(View.GONE);
            }

            // Long tap asks to close the window
            matImage.setOnLongClickListener(new MessageCloseListener());
        } catch (Exception e) {
            ArbGlobal.addError("Acc052", e);
        }

        try {
            // Keeps the layout's own typeface and name colours, so only size, weight and the fixed
            // colours below change.
            Typeface typeface = nameText.getTypeface();
            ColorStateList colorList = nameText.getTextColors();

            // Sizes follow opt.typeSize in sp: Small gives 30 for names, 20 for price and notes,
            // 150 for the total; Medium 40/30/200; any other level 60/50/300.
            if (opt.typeSize == SizeLevel.Small) {
                nameText.setTextSize(30);
                latinNameText.setTextSize(30);
                priceText.setTextSize(20);
                notesText.setTextSize(20);
                logoText.setTextSize(30);
                totalText.setTextSize(150);
            } else if (opt.typeSize == SizeLevel.Medium) {
                nameText.setTextSize(40);
                latinNameText.setTextSize(40);
                priceText.setTextSize(30);
                notesText.setTextSize(30);
                logoText.setTextSize(40);
                totalText.setTextSize(200);
            } else {
                nameText.setTextSize(60);
                latinNameText.setTextSize(60);
                priceText.setTextSize(50);
                notesText.setTextSize(50);
                logoText.setTextSize(60);
                totalText.setTextSize(300);
            }

            nameText.setTextColor(colorList);
            latinNameText.setTextColor(colorList);
            priceText.setTextColor(0xFF1901FF);
            notesText.setTextColor(0xFF009640);
            logoText.setTextColor(0xFF009640);
            totalText.setTextColor(0xFF009640);

            nameText.setTypeface(typeface, Typeface.BOLD);
            latinNameText.setTypeface(typeface, Typeface.BOLD);
            priceText.setTypeface(typeface, Typeface.BOLD);
            notesText.setTypeface(typeface, Typeface.BOLD);
            logoText.setTypeface(typeface, Typeface.BOLD);
            totalText.setTypeface(typeface, Typeface.BOLD);
        } catch (Exception e) {
            ArbGlobal.addError("Acc949", e);
        }
    }

    public int currentIndex;

    /**
     * An empty result returns before the first material is shown, so no timer is started and the
     * views keep their layout content.
     */
    public final void loadMaterials() {

        try {
            String sql = "";

            // MSSQL caps rows with TOP here, and other databases get LIMIT appended after ORDER
            // BY. Both use opt.showMaxSearch.
            if (AppGlobal.db().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql = "select ";
                sql += " top " + Integer.toString(opt.showMaxSearch);
            } else {
                sql = "select ";
            }

            sql += " GUID, Name, LatinName, " + priceColumn + " as Price, Notes, GroupGUID " +
                    "from Materials " +
                    "where (IsView = 1) " +
                    "and (IsViewPos = 1) ";

            // Only materials whose group is itself visible on both flags are kept.
            sql += " and (GroupGUID in (select GUID from Groups where (IsView = 1) and (IsViewPos = 1))) ";

            // Without screenServiceMat only rows with Type 0 are kept.
            if (!SettingsActivity.screenServiceMat)
                sql += " and (Type = 0) ";

            // When groupsPosDefault holds a group list, notShowGroups chooses between dropping
            // those groups and keeping only them.
            if (!SettingsActivity.groupsPosDefault.equals("00000000-0000-0000-0000-000000000000")) {
                if (SettingsActivity.notShowGroups)
                    sql += " and (Materials.GroupGUID not in (" + AppContext.toSqlList(SettingsActivity.groupsPosDefault) + ")) ";
                else
                    sql += " and (Materials.GroupGUID in (" + AppContext.toSqlList(SettingsActivity.groupsPosDefault) + ")) ";
            }

            // Group first, then Ord, which is also the order the display cycles through.
            sql += " order by GroupGUID, Ord ";

            if (AppGlobal.db().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                sql += " LIMIT " + Integer.toString(opt.showMaxSearch);

            ArbDbCursor dbResult = null;

            try {
                dbResult = AppGlobal.db().rawQuery(sql);

                ArbGlobal.addMes("reloadMats Screen: " + Integer.toString(dbResult.getCountRow()));

                // Create an array of the materials to show
                int counter = -1;
                // Length comes from the cursor's row count; counter starts at -1 and is
                // pre-incremented, so rows fill indexes 0 to n-1.
                this.materials = new Material[dbResult.getCountRow()];
                for (dbResult.moveToFirst(); !dbResult.isAfterLast(); dbResult.moveToNext()) {
                    ++counter;

                    this.materials[counter] = new Material();

                    this.materials[counter].guid = dbResult.getStr("GUID");
                    this.materials[counter].name = dbResult.getStr("Name");
                    this.materials[counter].latinName = dbResult.getStr("LatinName");
                    this.materials[counter].price = dbResult.getDouble("Price");
                    this.materials[counter].notes = dbResult.getStr("Notes");
                }
            } finally {
                // Closes the cursor even when reading a row throws.
                if (dbResult != null)
                    dbResult.close();
            }

            if (this.materials.length == 0)
                return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1194", e);
        }

        // Resets so the display restarts at the first material after each reload.
        this.currentIndex = -1;
        this.showNextMaterial();

        // new Handler() binds to the calling thread's Looper, so ScreenRefreshTask posts its view
        // updates back to this thread; the Timer fires once after 15000 ms and each tick schedules
        // the next.
        Handler handler = new Handler();
        ScreenRefreshTask supdate = new ScreenRefreshTask(this, handler);
        new Timer().schedule(supdate, 15000);
    }

    public final void showNextMaterial() {
        try {
            // Wraps past the end: with 5 materials, index 4 becomes 5 and is reset to 0.
            ++this.currentIndex;

            if (this.currentIndex >= this.materials.length)
                this.currentIndex = 0;

            // Falls back from the external logo file for this guid to its internal image, then the
            // app image, then the material drawable.
            Bitmap img = ImageUtils.loadExternalLogo(this.materials[this.currentIndex].guid);
            if (img == null)
                img = ImageUtils.loadInternalImage(this.materials[this.currentIndex].guid, true);
            if (img == null)
                img = AppContext.getAppImage(false);

            if (img != null)
                this.matImage.setImageBitmap(img);
            else
                this.matImage.setImageResource(R.drawable.material);

            this.nameText.setText(this.materials[this.currentIndex].name);

            this.latinNameText.setText(this.materials[this.currentIndex].latinName);

            // The Latin name shows only when opt.isShowLatinScreen is on and it differs from the
            // name.
            if (!opt.isShowLatinScreen || this.materials[this.currentIndex].name.equals(this.materials[this.currentIndex].latinName))
                this.latinNameText.setVisibility(View.GONE);
            else
                this.latinNameText.setVisibility(View.VISIBLE);

            this.priceText.setText(BillingUtils.formatAmount(this.materials[this.currentIndex].price, false));

            this.notesText.setText(this.materials[this.currentIndex].notes);

            // Empty notes hide the notes view so it takes no space.
            if (this.materials[this.currentIndex].notes.equals(""))
                this.notesText.setVisibility(View.GONE);
            else
                this.notesText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1195", e);
        }
    }

    /**
     * Stops the refresh chain through visible and releases the LCD; the other views keep their
     * last content.
     */
    public final void dismiss() {
        try {
            ArbGlobal.addMes("AppPosScreen: dismiss");
            this.visible = false;
            if (this.lcdView != null)
                this.lcdView.destroy();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1198", e);
        }
    }

    /**
     * With no customer message the logo text shows the first line of the user's name, or the
     * resource string when that is empty; with a message the logo text is hidden.
     */
    public final void updateLogo() {
        try {
            if (opt.customerMes.equals("")) {
                String storeName = AppGlobal.userInfo.name;

                int pos = storeName.indexOf("\n");

                // Cuts only after at least one character: "Shop\nStreet" becomes "Shop", while a
                // name starting with a newline stays whole.
                if (pos > 0)
                    storeName = storeName.substring(0, pos);

                if (storeName.equals(""))
                    this.logoText.setText(AppGlobal.getResString(R.string.golden_accounting));
                else
                    this.logoText.setText(storeName);
            } else {
                this.logoText.setText("");
                this.logoText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc052", e);
        }
    }

    /**
     * Returning true consumes the long press; when show got no BaseScreen, nothing opens.
     */
    public final class MessageCloseListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (activity != null)
                activity.showMessageCloseWindow();
            return true;
        }
    }
}
