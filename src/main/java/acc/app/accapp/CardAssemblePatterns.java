/*
 * Lets the user edit one assembly or disassembly pattern, chosen by the "Type" extra, together
 * with the two bill patterns it links as its In and Out sides. onCreate loads the first
 * AssemblePatterns row of that type, joined to its Out bill pattern, into the edits, spinners and
 * checkboxes. It keeps the row's GUID and both linked bill pattern GUIDs in fields. The save
 * listener writes the name and view flag to the assemble row, then writes derived names and shared
 * settings to both bill patterns, finding them through that GUID. The In and Out buttons open
 * CardBillsPatterns for the GUIDs kept in the fields.
 */
package acc.app.accapp;

import app.main.OptionLabels;

import acc.app.acclib.PriceCostSpinner;
import acc.app.acclib.PriceSpinner;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbDBEditText;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class CardAssemblePatterns extends ArbBaseActivity {

    public ArbDBEditText nameEdit;
    public ArbDBEditText latinNameEdit;
    public PriceSpinner pricePriceSpinner;
    public PriceCostSpinner costPriceSpinner;

    public CheckBox unityCheck;
    public CheckBox priceCheck;
    public CheckBox viewCheck;

    /**
     * Replaced by the loaded row's GUID in onCreate; save uses it to find the assemble row and,
     * through that row's link columns, both bill patterns.
     */
    public String guid = "00000000-0000-0000-0000-000000000000";

    /**
     * Comes from the "Type" extra and filters the load query; 2 selects the disassembly title, and
     * any other value shows assembly.
     */
    public int type = 0;
    /**
     * The In and Out bill pattern GUIDs the two buttons open; they keep their initial value when
     * no row of this type is found.
     */
    public String inGuid = "00000000-0000-0000-0000-000000000000";
    public String outGuid = "00000000-0000-0000-0000-000000000000";

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assemble_patterns);

        try {
            setLayoutColorAndLang();

            type = getExtrasInt("Type");

            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new ProcessorClickListener());
            textTitle.setOnLongClickListener(new ProcessorLongClickListener());

            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new CloseClickListener());

            ImageView imageNew = findViewById(R.id.imageNew);
            imageNew.setOnClickListener(new SaveClickListener());
            // The "new" image is reused as the save button: its icon is swapped and its enclosing
            // layout made visible.
            imageNew.setImageResource(R.drawable.but_save);
            findViewById(R.id.layoutNew).setVisibility(View.VISIBLE);

            nameEdit = findViewById(R.id.editName);
            latinNameEdit = findViewById(R.id.editLatinName);
            pricePriceSpinner = findViewById(R.id.spinnerDefPrice);
            pricePriceSpinner.fillPriceItems(CardAssemblePatterns.this, false);
            costPriceSpinner = findViewById(R.id.spinnerDefCostPrice);
            // Filling the cost spinner has its own try, so a failure there is logged and the rest
            // of the screen still loads.
            try {
                costPriceSpinner.setItemsWithNumbers(CardAssemblePatterns.this, null, OptionLabels.costPrices);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }
            unityCheck = findViewById(R.id.checkUnity);
            priceCheck = findViewById(R.id.checkPrice);
            viewCheck = findViewById(R.id.checkIsView);

            Button buttontIn = findViewById(R.id.buttontIn);
            buttontIn.setOnClickListener(new InButtonClickListener());
            Button buttontOut = findViewById(R.id.buttontOut);
            buttontOut.setOnClickListener(new OutButtonClickListener());

            if (type == 2) {
                textTitle.setText(getLang(R.string.disassembly));
            } else {
                textTitle.setText(getLang(R.string.assembly));
            }

            // The join reads the unity, price and default price settings from the Out pattern
            // only, while save writes the same values to both In and Out patterns.
            String query = " select AssemblePatterns.GUID, PatternsInGUID, PatternsOutGUID, AssemblePatterns.Name, AssemblePatterns.LatinName, AssemblePatterns.IsView, BillsPatterns.IsUnity, BillsPatterns.IsPrice, BillsPatterns.DefPrice, BillsPatterns.DefCostPrice from AssemblePatterns   inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID  where AssemblePatterns.Type = " + type;

            ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(query);
            try {
                // Only the first matching row is used; when there is none, the fields keep their
                // defaults and the buttons keep their layout text.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    guid = cursor.getGuid("GUID");
                    nameEdit.setStr(cursor.getStr("Name"));
                    latinNameEdit.setStr(cursor.getStr("LatinName"));
                    pricePriceSpinner.setSelection(cursor.getInt("DefPrice"));
                    costPriceSpinner.setSelection(cursor.getInt("DefCostPrice"));
                    unityCheck.setChecked(cursor.getBool("IsUnity"));
                    priceCheck.setChecked(cursor.getBool("IsPrice"));
                    viewCheck.setChecked(cursor.getBool("IsView"));

                    inGuid = cursor.getGuid("PatternsInGUID");
                    outGuid = cursor.getGuid("PatternsOutGUID");
                    // Labels join the stored name with the localized word, e.g. a pattern named
                    // "Kit" gives "Kit:" followed by the In word.
                    buttontIn.setText(cursor.getStr("Name") + ":" + getLang("In"));
                    buttontOut.setText(cursor.getStr("Name") + ":" + getLang("Out"));
                }
            } finally {
                cursor.close();
            }

            gravityTextView(R.id.layoutCards);
            ((TextView) findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
        } catch (Exception e) {
            // Any failure during setup is logged and the screen closes through errorSettingClose.
            ArbGlobal.addError("Acc960", e);
            errorSettingClose();
        }
    }

    public final class SaveClickListener implements View.OnClickListener {
        @Override public final void onClick(View view) {
            try {
                // Both spinner indexes are read once and bound into both bill pattern updates, so
                // In and Out always get the same defaults.
                int pricePrice = pricePriceSpinner.getIndex();
                int costPrice = costPriceSpinner.getIndex();

                // The three updates run in order: the assemble row first, then the In and then the
                // Out bill pattern. Each one also stamps the current time and the signed-in user's
                // GUID.
                ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(
                        " update AssemblePatterns set " +
                                " Name = ?, LatinName = ?, IsView = ?, " +
                                " ModifiedDate = ?, UserGUID = ? " +
                                " where GUID = ? "
                );

                statement.bindStr(1, nameEdit.getStr());
                statement.bindStr(2, latinNameEdit.getStr());
                statement.bindBool(3, viewCheck.isChecked());
                statement.bindDateTime(4, AppDatabase.getDateTimeNow());
                statement.bindGuid(5, AppDatabase.userGuid);
                statement.bindGuid(6, guid);
                statement.executeUpdate();

                // The target is found with a subquery on PatternsInGUID of the assemble row rather
                // than the cached inGuid field, so the link stored in the database decides which
                // row changes.
                statement = AppDatabase.getDatabase().compileStatement(
                        " update BillsPatterns set " +
                                " Name = ?, LatinName = ?, DefPrice = ?, DefCostPrice = ?, IsUnity = ?, IsPrice = ?, IsView = ?, " +
                                " ModifiedDate = ?, UserGUID = ? " +
                                " where GUID in (select PatternsInGUID from AssemblePatterns where GUID = ?) "
                );

                // The name comes from the current edit text, e.g. Name "Kit" with LatinName "Kit"
                // gives the localized In word plus ":Kit" for both columns.
                statement.bindStr(1, buildPatternName(CardAssemblePatterns.this, true, false));
                statement.bindStr(2, buildPatternName(CardAssemblePatterns.this, true, true));
                statement.bindInt(3, pricePrice);
                statement.bindInt(4, costPrice);
                statement.bindBool(5, unityCheck.isChecked());
                statement.bindBool(6, priceCheck.isChecked());
                statement.bindBool(7, viewCheck.isChecked());
                statement.bindDateTime(8, AppDatabase.getDateTimeNow());
                statement.bindGuid(9, AppDatabase.userGuid);
                statement.bindGuid(10, guid);
                statement.executeUpdate();

                // The same update as above, but aimed at the pattern linked through
                // PatternsOutGUID and given Out names.
                statement = AppDatabase.getDatabase().compileStatement(
                        " update BillsPatterns set " +
                                " Name = ?, LatinName = ?, DefPrice = ?, DefCostPrice = ?, IsUnity = ?, IsPrice = ?, IsView = ?, " +
                                " ModifiedDate = ?, UserGUID = ? " +
                                " where GUID in (select PatternsOutGUID from AssemblePatterns where GUID = ?) "
                );

                statement.bindStr(1, buildPatternName(CardAssemblePatterns.this, false, false));
                statement.bindStr(2, buildPatternName(CardAssemblePatterns.this, false, true));
                statement.bindInt(3, pricePrice);
                statement.bindInt(4, costPrice);
                statement.bindBool(5, unityCheck.isChecked());
                statement.bindBool(6, priceCheck.isChecked());
                statement.bindBool(7, viewCheck.isChecked());
                statement.bindDateTime(8, AppDatabase.getDateTimeNow());
                statement.bindGuid(9, AppDatabase.userGuid);
                statement.bindGuid(10, guid);
                statement.executeUpdate();

                // Reached only after all three updates have run.
                showMes(R.string.meg_save_successfully);
            } catch (Exception e) {
                // On failure the error is logged and no success message appears; updates that ran
                // before the exception are not reversed here.
                ArbGlobal.addError("DB239", e);
            }
        }
    }

    public final class InButtonClickListener implements View.OnClickListener {
        @Override public final void onClick(View view) {
            try {
                Intent intent = new Intent(CardAssemblePatterns.this, CardBillsPatterns.class);
                // Passes the GUID captured at load time, so a pattern whose link was not loaded
                // opens with the field's initial value.
                intent.putExtra("GUID", inGuid);
                startActivity(intent);
            } catch (Exception e) {
                ArbGlobal.addError("Acc643", e);
            }
        }
    }

    public final class OutButtonClickListener implements View.OnClickListener {
        @Override public final void onClick(View view) {
            try {
                Intent intent = new Intent(CardAssemblePatterns.this, CardBillsPatterns.class);
                intent.putExtra("GUID", outGuid);
                startActivity(intent);
            } catch (Exception e) {
                ArbGlobal.addError("Acc643", e);
            }
        }
    }

    // Builds the In/Out bill pattern name; the latin form falls back to the local one when empty.
    public static String buildPatternName(CardAssemblePatterns activity, boolean isIn, boolean isLatin) {
        // Reads the edits live, so the result reflects unsaved typing and not the stored record.
        String name = activity.nameEdit.getStr();
        String latinName = activity.latinNameEdit.getStr();

        // An identical latin name is treated as absent, so it will later fall back to the prefixed
        // local name instead of getting the plain "In:" prefix.
        if (name.equals(latinName))
            latinName = "";

        if (isIn) {
            name = activity.getLang("In") + ":" + name;
            // The latin form gets the literal prefixes "In:" and "Out:", while the local form uses
            // the localized words from getLang.
            if (!latinName.equals(""))
                latinName = "In:" + latinName;
        } else {
            name = activity.getLang("Out") + ":" + name;
            if (!latinName.equals(""))
                latinName = "Out:" + latinName;
        }

        // Example: name "Kit", latin "" gives the Out local form, built from the Out word and
        // ":Kit", for both isLatin values. A latin name of "KitL" would instead give "Out:KitL".
        if (latinName.equals(""))
            latinName = name;

        return isLatin ? latinName : name;
    }
}
