/*
 * Maintains the Translation table of Name to Value pairs. reloadTree fills the list from a
 * TranslationAdapter built on a background thread, and tapping a row copies its name and value
 * into the two edit fields. The add button writes the pair back by first deleting any row with the
 * same Name and then inserting a fresh row, so saving an existing name replaces it. The
 * treeAdapter field is shared: reloadTree replaces it, and the item click handler indexes its
 * items.
 */
package acc.app.accapp;

import app.main.TranslationAdapter;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.AppDatabase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingRename extends ArbBaseActivity {
    public ListView treeList;
    public ArbDBEditText originEdit, contrastEdit;
    public TranslationAdapter treeAdapter;

    public final class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            reloadTree();
        }
    }

    public final class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                String origin = originEdit.getStr();
                String contrast = contrastEdit.getStr();

                // Both fields must be non-empty for anything to be written; otherwise nothing is
                // stored, yet the fields are still cleared and the list reloaded.
                if (!origin.equals("") && !contrast.equals("")) {
                    // Single quotes are doubled for the SQL literal, so it's becomes 'it''s'.
                    // Removing the same Name here is what turns the insert below into a
                    // replacement.
                    AppDatabase.getDatabase().execSQL("delete from Translation where Name = '" + origin.replace("'", "''") + "'");
                    // The new Number is one past the current maximum, e.g. 41 becomes 42.
                    int number = AppDatabase.getMaxNumber("Translation") + 1;
                    ArbDbStatement stmt = AppDatabase.getDatabase().compileStatement(
                            " insert into Translation " +
                                    " (Number, GUID, Name, Value," +
                                    "ModifiedDate, UserGUID) " +
                                    " values " +
                                    " (?, ?, ?, ?, ?, ?) ");

                    stmt.bindInt(1, number);
                    stmt.bindGuid(2, ArbSQLGlobal.newGuid());
                    stmt.bindStr(3, origin);
                    stmt.bindStr(4, contrast);
                    stmt.bindDateTime(5, AppDatabase.getDateTimeNow());
                    stmt.bindGuid(6, AppDatabase.userGUID);

                    stmt.executeInsert();
                }

                originEdit.clearText();
                contrastEdit.clearText();
                reloadTree();

            } catch (Exception e) {
                ArbGlobal.addError("Acc1176", e);
            }
        }
    }

    /***
     * Builds a new adapter on a background thread and shows it
     * in the listView.
     */
    public final void reloadTree() {

        // Shown on the calling thread before the worker starts; the finally block cancels it
        // whether the adapter build succeeds or throws.
        final Dialog progress = ProgressDialog.show(this, "",
                AppDatabase.getLangString(R.string.loading_please_wait), true);

        new Thread() {
            public void run() {
                try {
                    // The adapter is built off the UI thread, and only setAdapter is posted back
                    // through runOnUiThread, because Android views are touched on the UI thread.
                    treeAdapter = new TranslationAdapter(SettingRename.this);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            treeList.setAdapter(treeAdapter);
                        }
                    });

                } catch (Exception e) {
                    ArbGlobal.addError("Acc1175", e);

                } finally {
                    progress.cancel();
                }
            }
        }.start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_rename);

        try {
            setLayoutColorAndLang();

            ImageView menuImage = findViewById(R.id.imageMenu);
            menuImage.setOnClickListener(new CloseClickListener());

            ImageView refreshImage = findViewById(R.id.imageRefresh);
            refreshImage.setOnClickListener(new RefreshClickListener());

            TextView treeName = findViewById(R.id.textTitle);
            treeName.setText(getLang(R.string.acc_rename));
            treeName.setOnClickListener(new ProcessorClickListener());
            treeName.setOnLongClickListener(new ProcessorLongClickListener());

            treeList = findViewById(R.id.listTree);
            // Loading starts before the edit fields are bound; the worker touches only treeList
            // and treeAdapter, so those later bindings need not come first.
            reloadTree();

            originEdit = findViewById(R.id.editOrigin);
            contrastEdit = findViewById(R.id.editContrast);

            ArbDbButton addBut = findViewById(R.id.butAdd);
            addBut.setOnClickListener(new AddClickListener());

            treeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    try {
                        // Records the tapped row so the adapter can mark it, then copies its name
                        // and value into the edit fields for editing and re-adding.
                        treeAdapter.selectedPosition = position;
                        originEdit.setText(treeAdapter.items[position].name);
                        contrastEdit.setText((String) treeAdapter.items[position].value);

                        treeAdapter.refreshOnUiThread();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1174", e);
                    }
                }
            });

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

}
