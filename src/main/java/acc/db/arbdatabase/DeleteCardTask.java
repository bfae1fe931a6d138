/*
 * Deletes the record open in a DbRecordEditor on a worker thread, after checking that nothing
 * still references it. When the database is ready, an attachment record must first pass
 * checkRecordUnchanged. Then each dependent table in card.items is queried for rows that point at
 * currentGuid, and the first table with a hit yields a list of the referencing entries, which is
 * shown instead of deleting. Otherwise the record is removed by deleteRecord2 inside a
 * transaction, and the form is reset on the UI thread. Every path that ends normally calls
 * closeDialogWait.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class DeleteCardTask extends Thread {
    public final DbRecordEditor card;

    public DeleteCardTask(DbRecordEditor card) {
        super();
        this.card = card;
    }

    @Override
    public void run() {
        String errorMessage = "";
        DbRecordEditor card = this.card;

        /* Check Database, if not ready return */
        if (AppDatabase.isReady(card)) {

            /* Check Usage, if it used then return */
            boolean deletable = true;

            try {
                // For an attachment whose currentGuid differs from the fixed default guid string,
                // a failed checkRecordUnchanged refuses the delete, and this task shows no message
                // of its own.
                if (!card.currentGuid.equals("00000000-0000-0000-0000-000000000000") && card.isAttachment) {
                    if (!card.checkRecordUnchanged(card.currentGuid)) {
                        deletable = false;
                    }
                }

                if (deletable && card.items != null) {
                    // Each item pairs a dependent table name (text) with the column in that table
                    // that holds the referencing guid (value).
                    for (int i = 0; i < card.items.size(); i++) {

                        String tbName = card.items.get(i).text;
                        String cName = card.items.get(i).value;
                        // An empty column name is derived from this card's table by dropping its
                        // last character and adding GUID; for example, tableName Materials gives
                        // MaterialGUID.
                        if (cName.equals("")) {
                            cName = card.tableName.substring(0, card.tableName.length() - 1) + "GUID";
                        }

                        String sqlQ = "select * from "
                                + tbName
                                + " where "
                                + cName
                                + " = '"
                                + card.currentGuid
                                + "'";
                        ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(sqlQ);
                        cursor.moveToFirst();
                        // Any matching row blocks the delete. For each row, a Name column is
                        // listed directly, while a ParentGUID column, or a row from Bills or Pos,
                        // adds a quoted guid to a comma-separated list for the follow-up query.
                        if (cursor.getCountRow() > 0) {
                            deletable = false;
                            String sGUID = "";
                            String masters = ": " + card.getLang(tbName);

                            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                                if (cursor.isFieldFound("Name")) {
                                    masters += "\n" + cursor.getStr("Name");
                                } else if (cursor.isFieldFound("ParentGUID")) {
                                    if (!sGUID.equals("")) sGUID += ",";
                                    sGUID += "'" + cursor.getGuid("parentGUID") + "'";
                                } else if (tbName.equals("Bills") || tbName.equals("Pos")) {
                                    if (!sGUID.equals("")) sGUID += ",";
                                    sGUID += "'" + cursor.getGuid("GUID") + "'";
                                }
                            }


                            if (!sGUID.equals("")) {
                                String sql2 = "";

                                // The collected guids are turned into pattern or document names
                                // with numbers by a second query chosen by table name; for any
                                // other table, sql2 stays empty and only the names already
                                // gathered are shown.
                                if (tbName.equals("Bills") || tbName.equals("BillItems")) {
                                    sql2 = " select BillsPatterns.Name, Bills.Number from Bills "
                                            + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                                            + " where Bills.GUID in (" + sGUID + ") ";
                                } else if (tbName.equals("Pos") || tbName.equals("PosItems")) {
                                    sql2 = " select PosPatterns.Name, Pos.Number from Pos "
                                            + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                                            + " where Pos.GUID in (" + sGUID + ")";
                                } else if (tbName.equals("EntryBondsItems")) {
                                    sql2 = " select '"
                                            + card.getLang("Entry Bond")
                                            + "' as Name, Number from EntryBonds "
                                            + " where GUID in (" + sGUID + ")";
                                } else if (tbName.equals("AssembleMaterial")) {
                                    sql2 = " select Name, 0 as Number from Materials "
                                            + " where GUID in (" + sGUID + ")";
                                }

                                if (!sql2.equals("")) {
                                    ArbDbCursor cursor1 = AppDatabase.getDatabase().rawQuery(sql2);
                                    cursor1.moveToFirst();

                                    while (!cursor1.isAfterLast()) {
                                        masters = masters + "\n" + cursor1.getStr("Name");
                                        // Numbers of 0 or less are left out, so the Materials
                                        // query, which selects 0 as Number, lists names only.
                                        if (cursor1.getInt("Number") > 0) {
                                            masters = masters + ":" + cursor1.getStr("Number");
                                        }
                                        cursor1.moveToNext();
                                    }
                                }
                            }

                            card.showMesDialog(card.getLang(R.string.meg_card_can_not_delete_used) + masters);
                            // Only the first referencing table is reported; the loop stops once
                            // its message has been shown.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A check that fails counts as in use, so nothing is deleted when the usage check
                // cannot finish.
                deletable = false;
                ArbGlobal.addError("DB457", e, card.tableName);
            }

            /* Delete Data */
            if (deletable) {
                boolean deleted = false;
                try {
                    // deleteRecord2 runs inside one transaction, so a failure part way through is
                    // rolled back in the catch below.
                    AppDatabase.getDatabase().transactionBegin();
                    card.deleteRecord2();
                    AppDatabase.getDatabase().transactionSuccess();
                    deleted = true;

                } catch (Exception e) {
                    AppDatabase.getDatabase().transactionRollback();
                    errorMessage = e.getMessage();
                    ArbGlobal.addError("DB207", e);
                    AppDatabase.isReady(card);

                } finally {
                    // The wait dialog is closed before the refresh is posted or the error is
                    // shown, whether or not the delete succeeded.
                    card.closeDialogWait(null);

                    if (deleted) {

                        /* Refresh Screen */
                        card.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    card.onPostLoad();
                                    card.resetForm();
                                    card.refreshView();
                                } catch (Exception e) {
                                    ArbGlobal.addError("DB009", e);
                                }

                            }
                        });

                    } else {
                        card.showMesDialog(R.string.meg_error_delete, errorMessage);
                    }
                }
            } else {
                // A refused delete still closes the wait dialog; any usage message was already
                // shown above.
                card.closeDialogWait(null);
            }

        } else {
            // When the database is not ready, the wait dialog is closed and no delete is
            // attempted.
            card.closeDialogWait(null);
        }
    }
}
