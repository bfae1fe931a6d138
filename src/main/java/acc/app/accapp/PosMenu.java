/*
 * Shows visible material groups in one list and the chosen group's materials, with prices, in a
 * second list, and places one unit of a tapped material on a bill. onCreate reads the intent
 * extras, wires both list click handlers, then calls loadGroups, which fills the group list and
 * loads the first group's materials. Both lists are filled through fill, which keeps a GUID list
 * in step with the displayed names so a row position maps straight to a GUID. A pick goes to the
 * static callerActivity when one is set, or else into the database bill built from the pattern,
 * table and bill GUIDs. finish clears callerActivity.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;

import app.main.BaseScreen;
import app.main.BillingUtils;
import app.main.CartIconUpdater;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * Material menu (catalogue) by group. Opened from a POS bill (callerActivity set by PosTouchMenu)
 * a picked material goes on that bill; opened for a table (account mode 5, from MapTable) it goes
 * on the table's open bill in the database.
 */
public class PosMenu extends BaseScreen {

    public static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";

    /** The bill screen that opened the menu; set before startActivity and cleared on finish. */
    public static PosBillScreen callerActivity;

    /**
     * Each of these keeps its initial value unless the matching intent extra is present, and all
     * three are passed to addMaterialToBill when there is no caller screen.
     */
    public String patternGuid = NULL_GUID;
    public String tableGuid = NULL_GUID;
    /**
     * Replaced by the bill GUID that addMaterialToBill returns, so every later pick on this screen
     * goes to that same bill.
     */
    public String billGuid2 = NULL_GUID;
    public int typeMenu = 0;
    /**
     * Increased only after a pick has been placed on a bill; a pick taken by handleMenu is not
     * counted.
     */
    public int pickedCount = 0;
    public ListView groupsList, materialsList;
    /**
     * Row i of each list view matches index i here, because fill appends the GUID and its label
     * together for each row.
     */
    public final ArrayList<String> groupGuids = new ArrayList<String>();
    public final ArrayList<String> materialGuids = new ArrayList<String>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pos_menu);
        try {
            Intent intent = getIntent();
            // Checking for null first means an absent extra keeps the default rather than putting
            // null into the field.
            if (intent.getStringExtra("PatternsGUID") != null)
                patternGuid = intent.getStringExtra("PatternsGUID");
            if (intent.getStringExtra("TableGUID") != null)
                tableGuid = intent.getStringExtra("TableGUID");
            if (intent.getStringExtra("GUID") != null)
                billGuid2 = intent.getStringExtra("GUID");
            typeMenu = intent.getIntExtra("TypeMenu", 0);
            setLayoutColorAndLang();
            favoritesImage = (ImageView) findViewById(R.id.imageFavorites);
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.arb_menu));
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            groupsList = (ListView) findViewById(R.id.listMenu);
            materialsList = (ListView) findViewById(R.id.listMaterial);
            groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    loadMaterials(groupGuids.get(position));
                }
            });
            materialsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pickMaterial(materialGuids.get(position));
                }
            });
            // Runs last because loadGroups and loadMaterials set adapters on both list views and
            // read the GUID lists used by the click handlers.
            loadGroups();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1501", ex);
        }
    }

    public final void loadGroups() {
        ArrayList<String> names = new ArrayList<String>();
        // fill only appends, so the old GUIDs must be cleared or the positions would drift from
        // the new rows.
        groupGuids.clear();
        fill(" select GUID, " + AppDatabase.getNameColumn() + " as Name from Groups where IsView = 1 order by Code ",
                groupGuids, names, false);
        groupsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        // With no visible groups, no material query runs and the material list keeps whatever it
        // held before.
        if (!groupGuids.isEmpty())
            loadMaterials(groupGuids.get(0));
    }

    public final void loadMaterials(String groupGuid) {
        ArrayList<String> names = new ArrayList<String>();
        materialGuids.clear();
        // Passing true makes each label the name, two spaces, then the Consumer price formatted by
        // BillingUtils.
        fill(" select GUID, " + AppDatabase.getNameColumn() + " as Name, Consumer from Materials "
                + " where IsView = 1 and GroupGUID = ? order by Code ", materialGuids, names, true, groupGuid);
        materialsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Runs sql with args bound to its ? markers and appends one GUID and one label per row. If an
     * error occurs, it is logged as Acc1502, the rows read so far stay in the lists, and the
     * cursor is still closed in finally.
     */
    public static void fill(String sql, ArrayList<String> guids, ArrayList<String> names, boolean withPrice, String... args) {
        ArbDbCursor cursor = null;
        try {
            cursor = AppDatabase.getDb().rawQuery(sql, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                guids.add(cursor.getGuid("GUID"));
                names.add(withPrice ? cursor.getStr("Name") + "  " + BillingUtils.formatAmount(cursor.getDouble("Consumer"), false)
                        : cursor.getStr("Name"));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1502", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** Puts one of the material on the caller's bill, or on the table's bill when opened for a table. */
    public final void pickMaterial(String materialGuid) {
        try {
            // handleMenu gets the first chance at the pick; when it returns true, nothing below
            // runs, including the pick count and the cart update.
            if (callerActivity != null && callerActivity.handleMenu(this, materialGuid, 1.0, -1))
                return;
            if (callerActivity != null) {
                double price = 0.0;
                // The price column comes from the caller, so the price matches that bill's
                // pricing. If no material row is found, the price stays 0.0.
                ArbDbCursor cursor = AppDatabase.getDb().rawQuery(" select " + callerActivity.priceColumnName()
                        + " as Price from Materials where GUID = ? ", materialGuid);
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast())
                        price = cursor.getDouble("Price");
                } finally {
                    cursor.close();
                }
                callerActivity.addMaterial(materialGuid, 1, price, 0, "", "", 1, "", "", true);
            } else {
                // The transaction makes addMaterialToBill's writes commit or roll back together.
                // The rethrown exception reaches the outer catch, which logs it and shows the
                // saving-error dialog.
                AppDatabase.getDb().transactionBegin();
                try {
                    billGuid2 = PosTouchBase.addMaterialToBill(billGuid2, patternGuid, tableGuid, NULL_GUID, materialGuid,
                            getDefaultScale(), true, 0);
                    AppDatabase.getDb().transactionSuccess();
                } catch (Exception ex) {
                    AppDatabase.getDb().transactionRollback();
                    throw ex;
                }
            }
            pickedCount++;
            // The cart icon refresh is posted to the UI thread through CartIconUpdater.
            runOnUiThread(new CartIconUpdater(this));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1503", ex);
            showMesDialog(R.string.meg_error_saving, String.valueOf(ex.getMessage()));
        }
    }

    @Override
    public void finish() {
        // Clearing the static reference drops the bill screen, so the next opening without a
        // caller uses the table path.
        callerActivity = null;
        super.finish();
    }
}
