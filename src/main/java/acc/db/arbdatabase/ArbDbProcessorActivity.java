/*
 * Shows database diagnostics and lets the user run SQL by hand. onCreate builds two tabs, writes
 * cursor, bitmap and connection counters into ArbGlobal's message log, shows that log next to each
 * connection's mesSQL text, then wires the buttons, whose integer tags choose the action in the
 * listener classes. A tap runs the editor text on AppUtil.getMainSql(), a long press runs it on
 * AppUtil.getServerSql(), and a scanned barcode's text goes through executeFile from
 * onActivityResult. The static helpers write into resultText, which is assigned near the end of
 * onCreate, so they need onCreate to have got that far.
 */
package acc.db.arbdatabase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import com.taldavik.delivery.R;

public class ArbDbProcessorActivity extends ArbBaseActivity {
    /**
     * Output area shared by every action; assigned from R.id.textMesSQL near the end of onCreate.
     */
    public TextView resultText;
    /**
     * Holds the SQL the user types; prefilled from the saved "select_sql_last" option when a main
     * connection exists.
     */
    public ArbDBEditText sqlEditText;

    /**
     * Runs a statement that returns no rows on the given connection. On success the localized
     * success text is shown; on any exception it is logged as DB018 and the message is shown
     * followed by the statement, so the user sees which text failed.
     */
    public static void executeSql(ArbDbProcessorActivity activity, ArbDbSQL conAll, String select) {
        try {
            conAll.execSQL(select);
            activity.resultText.setText(activity.getLang(R.string.successfully));
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
            activity.resultText.setText(ex.getMessage() + "\n" + select);
        }
    }

    /**
     * Runs a query and prints every row into resultText; errors are logged as DB018 and only the
     * message is shown.
     */
    public static void selectSql(ArbDbProcessorActivity activity, ArbDbSQL conAll, String select) {
        try {
            // Cleared first because each row is appended to whatever the view already holds.
            activity.resultText.setText("");
            ArbDbCursor cursor = conAll.rawQuery(select);
            try {
                String text;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    text = "";
                    // Columns are joined with "\t|\t", added only once text is non-empty. Columns
                    // 5 and "Cash" give "5\t|\tCash", but a leading empty column adds no
                    // separator, so "" and "Cash" give just "Cash".
                    for (int r1 = 0; r1 < cursor.getColumnCount(); r1++) {
                        if (!text.equals("")) text += "\t|\t";
                        text += cursor.getStr(r1);
                    }
                    // Rows are separated by a blank line, e.g. "5\t|\tCash\n\n6\t|\tBank"; a row
                    // that joins to an empty string adds nothing.
                    if (!text.equals("")) {
                        String textValue = activity.resultText.getText().toString();
                        if (!textValue.equals("")) {
                            textValue += "\n\n" + text;
                            activity.resultText.setText(textValue);
                        } else {
                            activity.resultText.setText(text);
                        }
                    }
                    // Without this step the loop never reaches isAfterLast and does not end.
                    cursor.moveToNext();
                }
            } finally {
                // Runs even when reading a row throws, so the cursor is closed before the outer
                // catch reports the error.
                if (cursor != null) cursor.close();
            }
            // Saved only after the whole result was read without an exception, so a failing query
            // does not replace the text restored on the next open.
            AppOptions.setStr("select_sql_last", select);
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
            activity.resultText.setText(ex.getMessage());
        }
    }

    /**
     * Zeroes the message buffers and counters that onCreate reports, on the main connection and,
     * only when a sync connection exists and the POS record is not local-only, on the sync
     * connection too. This is the same condition onCreate uses to show the offline panel. Any
     * exception is logged as DB146.
     */
    public static void resetCounters() {
        try {
            ArbGlobal.messageMain = "";
            DbSearchField.queryCount = 0;
            ArbGlobal.indexOpenCloseCursor = 0;

            if (AppUtil.getMainSql() != null) {
                AppUtil.getMainSql().mesSQL = "";
                AppUtil.getMainSql().indexProcessorTotal = 0;
                AppUtil.getMainSql().indexProcessorExecute = 0;
                AppUtil.getMainSql().indexProcessorQuery = 0;
                AppUtil.getMainSql().indexProcessorSelect = 0;
                AppUtil.getMainSql().indexProcessorStatement = 0;
                AppUtil.getMainSql().indexTransactionBegin = 0;
                AppUtil.getMainSql().indexTransactionSuccessful = 0;
                AppUtil.getMainSql().indexTransactionRollback = 0;
            }

            if (AppUtil.syncSql != null && !AppUtil.posRecord.isLocalOnly) {
                AppUtil.syncSql.mesSQL = "";
                AppUtil.syncSql.indexProcessorTotal = 0;
                AppUtil.syncSql.indexProcessorExecute = 0;
                AppUtil.syncSql.indexProcessorQuery = 0;
                AppUtil.syncSql.indexProcessorSelect = 0;
                AppUtil.syncSql.indexProcessorStatement = 0;
                AppUtil.syncSql.indexTransactionBegin = 0;
                AppUtil.syncSql.indexTransactionSuccessful = 0;
                AppUtil.syncSql.indexTransactionRollback = 0;
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB146", ex);
        }
    }

    /**
     * Builds the screen; every step sits in a try so that a failure is logged as DB153 and never
     * stops the activity from opening.
     */
    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_db_processor);

        // Tabs are built in their own try so a failure there still lets the counters and buttons
        // below load.
        try {
            final TabHost tabHost = findViewById(R.id.tab_host);
            tabHost.setup();
            TabHost.TabSpec tabSpec = tabHost.newTabSpec("tabProcessor");
            tabSpec.setIndicator(getLang(R.string.main));
            tabSpec.setContent(R.id.tabProcessor);
            tabHost.addTab(tabSpec);
            tabSpec = tabHost.newTabSpec("tabSQL");
            tabSpec.setIndicator(getLang(R.string.sql));
            tabSpec.setContent(R.id.tabSQL);
            tabHost.addTab(tabSpec);
        } catch (Exception ex) {
            ArbGlobal.addError("DB153", ex);
        }

        try {
            // Read as a dimension resource and logged only as the "Dimens" line.
            float density = AppUtil.context.getResources().getDimension(arb.mhm.arbstandard.R.dimen.arb_dimens);
            ArbGlobal.addMes("----------------------------------------------");
            ArbGlobal.addMes("Dimens: " + Float.toString(density));
            ArbGlobal.addMes("indexOpenCloseCursor: " + Integer.toString(ArbGlobal.indexOpenCloseCursor));

            if (AppUtil.getMainSql() != null) {
                ArbGlobal.addMes("IndexBmpPrint: " + Integer.toString(printer2.PrinterBase.printCount));
                ArbGlobal.addMes("IndexBmpRecycle: " + Integer.toString(printer2.PrinterBase.recycledCount));
                // Bitmaps printed minus bitmaps recycled; for example 10 printed and 7 recycled
                // logs 3.
                ArbGlobal.addMes("IndexBmpMemory: " + Integer.toString(printer2.PrinterBase.printCount - printer2.PrinterBase.recycledCount));

                ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(AppUtil.getMainSql().getTotalProcessor()));
                ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(DbSearchField.queryCount));
                ArbGlobal.addMes("ProcessorExecute: " + Integer.toString(AppUtil.getMainSql().indexProcessorExecute));
                ArbGlobal.addMes("ProcessorQuery: " + Integer.toString(AppUtil.getMainSql().indexProcessorQuery));
                ArbGlobal.addMes("ProcessorSelect: " + Integer.toString(AppUtil.getMainSql().indexProcessorSelect));
                ArbGlobal.addMes("ProcessorStatement: " + Integer.toString(AppUtil.getMainSql().indexProcessorStatement));

                ArbGlobal.addMes("TransactionBegin: " + Integer.toString(AppUtil.getMainSql().indexTransactionBegin));
                ArbGlobal.addMes("TransactionSuccessful: " + Integer.toString(AppUtil.getMainSql().indexTransactionSuccessful));
                ArbGlobal.addMes("TransactionRollback: " + Integer.toString(AppUtil.getMainSql().indexTransactionRollback));

                // The offline panel is made visible and filled only when a sync connection exists
                // and the POS record is not local-only; otherwise it keeps the layout's
                // visibility.
                if (AppUtil.syncSql != null && !AppUtil.posRecord.isLocalOnly) {
                    findViewById(R.id.scrollOffline).setVisibility(View.VISIBLE);
                    ArbGlobal.addMes("ProcessorSyncTotal: " + Integer.toString(AppUtil.syncSql.getTotalProcessor()));
                    ArbGlobal.addMes("ProcessorSyncExecute: " + Integer.toString(AppUtil.syncSql.indexProcessorExecute));
                    ArbGlobal.addMes("ProcessorSyncQuery: " + Integer.toString(AppUtil.syncSql.indexProcessorQuery));
                    ArbGlobal.addMes("ProcessorSyncSelect: " + Integer.toString(AppUtil.syncSql.indexProcessorSelect));
                    ArbGlobal.addMes("ProcessorSyncStatement: " + Integer.toString(AppUtil.syncSql.indexProcessorStatement));

                    String mes = "Message Sync _ Count: " + Integer.toString(AppUtil.syncSql.getTotalProcessor()) + "\n" + AppUtil.syncSql.mesSQL;
                    TextView textMes = findViewById(R.id.textOffline);
                    textMes.setText(mes);
                }

                String mesSql = "Message SQL _ Count: " + Integer.toString(AppUtil.getMainSql().getTotalProcessor()) + "\n" + AppUtil.getMainSql().mesSQL;
                TextView textMes = findViewById(R.id.textSql);
                textMes.setText(mesSql);
            } else {
                ArbGlobal.addMes("con Master: NULL");
            }

            // Set after all the addMes calls above, so the shown log already includes this
            // screen's counters.
            TextView textMes = findViewById(R.id.textMes);
            textMes.setText(ArbGlobal.messageMain);

            // Tag values must match the branches in both listeners: 7 shares the result, 6 runs
            // the text as a file, 5 executes, 4 selects, 3 scans, 2 shares the logs and resets, 1
            // resets, 0 closes.
            Button butShareSQL = findViewById(R.id.butShareSQL);
            butShareSQL.setTag( 7 );
            butShareSQL.setOnClickListener(new ButtonClickListener());

            Button buttonFileSQL = findViewById(R.id.buttonFileSQL);
            buttonFileSQL.setTag( 6 );
            buttonFileSQL.setOnClickListener(new ButtonClickListener());
            buttonFileSQL.setOnLongClickListener(new ButtonLongClickListener());

            Button buttonExecuteSQL = findViewById(R.id.buttonExecuteSQL);
            buttonExecuteSQL.setTag( 5 );
            buttonExecuteSQL.setOnClickListener(new ButtonClickListener());
            buttonExecuteSQL.setOnLongClickListener(new ButtonLongClickListener());

            Button buttonSelectSQL = findViewById(R.id.buttonSelectSQL);
            buttonSelectSQL.setTag( 4 );
            buttonSelectSQL.setOnClickListener(new ButtonClickListener());
            buttonSelectSQL.setOnLongClickListener(new ButtonLongClickListener());

            ImageView imageFer = findViewById(R.id.imageBarcode);
            imageFer.setTag( 3 );
            imageFer.setOnClickListener(new ButtonClickListener());

            Button butShare = findViewById(R.id.butShare);
            butShare.setTag( 2 );
            butShare.setOnClickListener(new ButtonClickListener());

            Button butClear = findViewById(R.id.butClear);
            butClear.setTag( 1 );
            butClear.setOnClickListener(new ButtonClickListener());

            Button buttonCancel = findViewById(R.id.buttonCancel);
            buttonCancel.setTag( 0 );
            buttonCancel.setOnClickListener(new ButtonClickListener());
            // A long press on cancel opens the base activity's message dialog instead of using the
            // tag listeners.
            buttonCancel.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            ImageView imageMenu = findViewById(R.id.imageMenu);
            // The menu image closes the screen through CloseClickListener, without any tag
            // dispatch.
            imageMenu.setOnClickListener(new CloseClickListener());

            resultText = findViewById(R.id.textMesSQL);
            sqlEditText = findViewById(R.id.textSelectSql);
            // The saved query is restored only when a main connection exists; otherwise the editor
            // keeps the layout's text.
            if (AppUtil.getMainSql() != null) {
                sqlEditText.setText(AppOptions.getStr("select_sql_last", "select * from Groups"));
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB153", ex);
        }
    }

    /**
     * Runs the text through the connection's executeFileStr. messageError is cleared first so that
     * any text set during the call is shown instead of the success message; on an exception the
     * error is logged as DB018 and whatever messageError holds is shown.
     */
    public final void executeFile(ArbDbSQL conAll, String select) {
        try {
            ArbGlobal.messageError = "";
            conAll.executeFileStr(select);
            resultText.setText(ArbGlobal.messageError.equals("") ? getLang(R.string.successfully) : ArbGlobal.messageError);
        } catch (Exception ex) {
            ArbGlobal.addError("DB018", ex);
            resultText.setText(ArbGlobal.messageError);
        }
    }

    /**
     * Dispatches on the tag set in onCreate; the cast needs an Integer tag, and a view without one
     * throws, which is caught and logged as DB084.
     */
    public final class ButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                int tag = (int) v.getTag();
                // Tags 7 down to 3 return and keep the screen open so the result can be read; tags
                // 2, 1 and 0 fall through to finish().
                if (tag == 7) {
                    ArbInternet.shareText(AppUtil.context, "", resultText.getText().toString());
                    return;
                } else if (tag == 6) {
                    executeFile(AppUtil.getMainSql(), sqlEditText.getText().toString());
                    return;
                } else if (tag == 5) {
                    executeSql(ArbDbProcessorActivity.this, AppUtil.getMainSql(), sqlEditText.getText().toString());
                    return;
                } else if (tag == 4) {
                    selectSql(ArbDbProcessorActivity.this, AppUtil.getMainSql(), sqlEditText.getText().toString());
                    return;
                } else if (tag == 3) {
                    // Request code 6 is the one onActivityResult checks before running the scanned
                    // text.
                    AppUtil.startScan(ArbDbProcessorActivity.this, 6);
                    return;
                } else if (tag == 2) {
                    TextView textMes = findViewById(R.id.textMes);
                    TextView textSql = findViewById(R.id.textSql);
                    TextView textOffline = findViewById(R.id.textOffline);
                    ArbInternet.shareText(AppUtil.context, "", textMes.getText().toString());
                    ArbInternet.shareText(AppUtil.context, "", textSql.getText().toString());
                    // The offline text is shared only under the same sync condition under which
                    // onCreate filled it.
                    if (AppUtil.syncSql != null && !AppUtil.posRecord.isLocalOnly) {
                        ArbInternet.shareText(AppUtil.context, "", textOffline.getText().toString());
                    }
                    // Counters are reset only after sharing, so the shared text still carries the
                    // old values.
                    resetCounters();
                } else if (tag == 1) {
                    resetCounters();
                }

                finish();
            } catch (Exception ex) {
                ArbGlobal.addError("DB084", ex);
            }
        }
    }

    /**
     * Handles only request code 6 from the barcode tap: on RESULT_OK the "SCAN_RESULT" text is run
     * through executeFile on the main connection, on cancel a message is shown; errors are logged
     * as DB018.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    executeFile(AppUtil.getMainSql(), contents);
                } else if (resultCode == RESULT_CANCELED) {
                    showMes(AppUtil.getLang(R.string.cancel_barcode));
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB018", ex);
            }
        }
    }

    /**
     * Same tags 6, 5 and 4 as a tap, but run on the server connection; other tags do nothing.
     */
    public final class ButtonLongClickListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick(View v) {
            try {
                int tag = (int) v.getTag();
                if (tag == 6) {
                    executeFile(AppUtil.getServerSql(), sqlEditText.getText().toString());
                } else if (tag == 5) {
                    executeSql(ArbDbProcessorActivity.this, AppUtil.getServerSql(), sqlEditText.getText().toString());
                } else if (tag == 4) {
                    selectSql(ArbDbProcessorActivity.this, AppUtil.getServerSql(), sqlEditText.getText().toString());
                }

                // Returning true consumes the long press, so Android does not also fire the click
                // listener and run the same text again on the main connection.
                return true;
            } catch (Exception ex) {
                ArbGlobal.addError("DB084", ex);
                return true;
            }
        }
    }

}
