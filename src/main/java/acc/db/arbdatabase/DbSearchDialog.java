/*
 * Shows a searchable list of rows from one table and reports the row the user picks.
 * showSearchDialog builds the dialog and calls loadResults. loadResults runs the SQL from
 * getSearchSql, which defaults to buildSearchQuery. That query joins a WHERE clause over the
 * configured name, code and filter columns with the column list from buildSelectColumns.
 * SearchTextWatcher reruns loadResults on each edit, and a tapped row goes to onItemSelected2
 * before the dialog closes. The dialog and listView fields are set by showSearchDialog and must
 * exist before loadResults runs. Subclasses narrow the query through getExtraCondition,
 * getExtraColumns and extraWhere.
 */
package acc.db.arbdatabase;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

public class DbSearchDialog extends FormActivity {
    /**
     * Stays null until addItemPair first appends.
     */
    public ArrayList<SearchItem> items;
    public ListView listView;
    public TitledDialog dialog;
    /**
     * Placed as written after FROM, so it must be set before any search.
     */
    public String tableName = "";
    /**
     * When a column field is empty, buildSelectColumns emits '' under the same alias. An empty
     * codeField also drops both code terms from the WHERE clause.
     */
    public String numberField = "Number";
    public final String guidField = "GUID";
    public String codeField = "Code";
    public String nameField = "Name";
    /**
     * Final and empty, so the select list always ends its fixed part with '' as Hold.
     */
    public final String holdField = "";
    /**
     * Raw SQL ANDed after the parenthesised OR group, so it restricts every match rather than
     * adding one.
     */
    public String extraWhere = "";
    public String defaultFilter = "";
    /**
     * When true, the search box is hidden and loadResults fills the list through createSearchTable
     * instead of SearchResultAdapter.
     */
    public boolean hideSearchBox = false;
    /**
     * The scan icon appears only when AppOptions.userRank is above 0; barcodeForced shows it
     * regardless of rank.
     */
    public boolean useBarcode = false;
    /**
     * Each non-empty filter field adds one exact-equality OR term against the escaped criteria.
     */
    public String filterField2 = "";
    public String filterField3 = "";
    public String filterField4 = "";
    public String filterField5 = "";
    public String filterField6 = "";
    public boolean barcodeForced = false;
    /**
     * Replaces nameField in search, sort and the Name column while AppOptions.isAccepting is set.
     */
    public String latinNameField = "LatinName";

    /**
     * Stores the text with an empty value.
     */
    public final void addItem(String text) {
        addItemPair(text, "");
    }

    /**
     * Creates the list on first use, then appends; equal entries are kept as separate items.
     */
    public final void addItemPair(String text, String value) {
        if (items == null) {
            items = new ArrayList<>();
        }

        SearchItem item = new SearchItem();
        item.text = text;
        item.value = value;
        items.add(item);
    }

    /**
     * Default does nothing; subclasses receive the tapped row's id and GUID here, just before the
     * dialog is dismissed.
     */
    public void onItemSelected2(int rowIndex, String guid) {
    }

    /**
     * Builds the full search SQL. The criteria is matched as a substring of the name and code
     * columns, exactly against the code-'-'-name expression, and exactly against each non-empty
     * filterField2..6. extraWhere is added after the filter-field terms, and getExtraCondition
     * after it.
     */
    /** The search list's query for criteria (screens may build their own). */
    public String getSearchSql(String criteria) {
        return buildSearchQuery(criteria);
    }

    /**
     * Example: nameField "Name", codeField "Code", no filter fields and criteria ab'c. The
     * criteria becomes ab''c, and the WHERE group is (Name LIKE '%ab''c%') or (Code LIKE
     * '%ab''c%') or (X = 'ab''c'), where X is the expression from sumFieldString. The query then
     * reads " select <columns> from <tableName>  where ( ... ) order by Name". Any exception is
     * logged and "" is returned.
     */
    public String buildSearchQuery(String criteria) {
        try {
            String where;

            // escape quotes so the criteria stays inside the SQL literals
            if (criteria != null) {
                // Doubling each quote keeps the text inside the literal; for example O'Neil
                // becomes O''Neil.
                criteria = criteria.replace("'", "''");
            }

            // The same column is searched and sorted, so the list order matches what the user
            // searched.
            String nameColumn = nameField;

            // With isAccepting set and latinNameField non-empty, the Latin-name column is searched
            // and sorted instead of the name column.
            if (AppOptions.isAccepting && !latinNameField.equals("")) {
                nameColumn = latinNameField;
            }


            where = " (" + nameColumn + " LIKE '%" + criteria + "%') ";

            // With an empty codeField, both the LIKE term and the combined code-name term are
            // skipped.
            if (!codeField.equals("")) {
                where += " or (" + codeField + " LIKE '%" + criteria + "%') ";

                // The combined expression comes from the database object rather than being written
                // here.
                String clearedName = AppDatabase.getDatabase().sumFieldString(codeField, "'-'", nameColumn);

                where += " or (" + clearedName + " = '" + criteria + "') ";

            }

            if (!this.filterField2.equals("")) {
                where = where + " or (" + this.filterField2 + " = '" + criteria + "')";
            }

            if (!this.filterField3.equals("")) {
                where = where + " or (" + this.filterField3 + " = '" + criteria + "')";
            }

            if (!this.filterField4.equals("")) {
                where = where + " or (" + this.filterField4 + " = '" + criteria + "')";
            }

            if (!this.filterField5.equals("")) {
                where = where + " or (" + this.filterField5 + " = '" + criteria + "')";
            }

            if (!this.filterField6.equals("")) {
                where = where + " or (" + this.filterField6 + " = '" + criteria + "')";
            }

            where = " where ( " + where + " ) ";

            // Because the OR terms are already wrapped in parentheses, this AND applies to all of
            // them.
            if (!extraWhere.equals("")) {
                where += " and " + extraWhere;
            }

            // The column list always supplies the aliases Number, Code, Name, GUID and Hold.
            String selectQuery = " select " + buildSelectColumns() + " from " + tableName;

            String query = selectQuery + " " + where;

            // A second narrowing hook, ANDed after extraWhere; the default adds nothing.
            String extraCondition = getExtraCondition();

            if (!extraCondition.equals("")) {
                query += " and " + extraCondition;
            }

            // Sorting uses nameColumn, so the Latin-name column while accepting.
            query += " order by " + nameColumn;

            return query;
        } catch (Exception e) {
            // On failure the caller receives an empty query string.
            ArbGlobal.addError("DB175", e);
        }
        return "";
    }

    public String getExtraCondition() {
        return "";
    }

    /**
     * Always emits the five aliased columns in the fixed order Number, Code, Name, GUID, Hold. An
     * empty field becomes a '' literal, so each alias still exists. Because the first step always
     * makes the result non-empty, every later check adds " , ". Example: numberField "" and
     * codeField "Code" give "'' as Number , Code as Code , Name as Name  , GUID as GUID  , '' as
     * Hold".
     */
    public final String buildSelectColumns() {
        String numberField = this.numberField;
        String guidField = this.guidField;
        String codeField = this.codeField;
        String nameField = this.nameField;
        String holdField = this.holdField;
        String result = "";

        try {
            if (!numberField.equals("")) {
                result = result + numberField + " as Number";
            } else {
                result = result + "'' as Number";
            }

            if (!codeField.equals("")) {
                if (!result.equals("")) {
                    result = result + " , ";
                }

                result = result + codeField + " as Code";
            } else {
                if (!result.equals("")) {
                    result = result + " , ";
                }

                result = result + "'' as Code";
            }


            // Uses the same isAccepting test as buildSearchQuery, so the Name alias always holds
            // the column that was searched.
            if (AppOptions.isAccepting && !latinNameField.equals("")) {
                if (!result.equals("")) {
                    result = result + " , ";
                }

                result = result + latinNameField + " as Name ";
            } else {
                 if (!nameField.equals("")) {
                     if (!result.equals("")) {
                         result = result + " , ";
                     }

                     result = result + nameField + " as Name ";
                 } else {
                     if (!result.equals("")) {
                         result = result + " , ";
                     }

                     result = result + "'' as Name";
                 }
            }

            if (!guidField.equals("")) {
                if (!result.equals("")) {
                    result = result + " , ";
                }

                result = result + guidField + " as GUID ";
            } else {
                if (!result.equals("")) {
                    result = result + " , ";
                }

                result = result + "'' as GUID";
            }

            if (!holdField.equals("")) {
                if (!result.equals("")) {
                    result = result + " , ";
                }

                result = result + holdField + " as Hold ";
            } else {
                if (!result.equals("")) {
                    result = result + " , ";
                }

                result = result + "'' as Hold";
            }


            // Appended straight after the Hold column, so an override must begin with its own " ,
            // " separator.
            result += getExtraColumns();
        } catch (Exception e) {
            ArbGlobal.addError("DB023", e);
        }
        return result;
    }

    public String getExtraColumns() {
        return "";
    }

    /**
     * Rows are loaded with the show-code and image-card options. Taps are routed to a
     * RowSelectHandler for this dialog instead of the inline listener used in loadResults.
     */
    public DbRowAdapter createSearchTable(TitledDialog dialog, String query) {
        DbRowAdapter adapter = new DbRowAdapter();
        adapter.loadRows(null, dialog, AppDatabase.getDatabase(), query, AppOptions.isShowCode,
                DbPaths.getDbFolder(), this.nameField, -1, AppOptions.isShowImageCard);
        adapter.listener = new RowSelectHandler(this);
        return adapter;
    }

    /**
     * Does nothing while the dialog is already showing. The layout size depends on isBigScreenSearch.
     */
    public final void showSearchDialog() {
        try {
            if (dialog == null || !dialog.isShowing()) {
                // The big or small layout is chosen on each build, so a change to
                // isBigScreenSearch applies the next time the dialog opens.
                if (AppOptions.isBigScreenSearch) {
                    dialog = new TitledDialog(this, R.layout.arb_db_search_table_big, 0);
                } else {
                    dialog = new TitledDialog(this, R.layout.arb_db_search_table_small, 0);
                }

                if (hideSearchBox) {
                    try {
                        // A failure to set the input mode is ignored, so the box is still hidden
                        // below.
                        dialog.getWindow().setSoftInputMode(3);
                    } catch (Exception ex) {
                    }
                    dialog.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
                }

                // Either flag path ends in the same listener, which starts the scan with request
                // code 6.
                if (barcodeForced || (useBarcode && AppOptions.userRank > 0)) {
                    ImageView imageBarcode = (ImageView) dialog.findViewById(R.id.imageBarcode);
                    imageBarcode.setVisibility(View.VISIBLE);
                    imageBarcode.setOnClickListener(new BarcodeClickListener());
                }

                ArbDBEditText editText = (ArbDBEditText) dialog.findViewById(R.id.editArbSearch);
                // The box is cleared before the watcher is attached, so this clearing does not
                // trigger a reload.
                editText.setText("");
                listView = (ListView) dialog.findViewById(R.id.listArbSearch);
                editText.addTextChangedListener(new SearchTextWatcher((DbRecordEditor) this, editText));
                dialog.setCanceledOnTouchOutside(true);
                // The first load uses an empty criteria, so LIKE '%%' matches every row whose name
                // column is not null.
                int itemCount = loadResults("");
                // With no rows the dialog is never shown. The field is set to null so that the
                // next call builds a new dialog.
                if (itemCount > 0) {
                    dialog.show();
                    dialogOpen = true;
                    hideKeyboard();
                } else {
                    AppDatabase.showMessage(R.string.meg_no_details);
                    dialog.dismiss();
                    dialog = null;
                }

            }
        } catch (Exception e) {
            ArbGlobal.addError("DB490", e);
        }
    }

    /**
     * Returns the number of loaded rows, or 0 after an error, which is also shown to the user and
     * logged.
     */
    public final int loadResults(String criteria) {
        try {
            String query = getSearchSql(criteria);

            // The inline click listener exists only on this path; the hidden-box path relies on
            // the listener set in createSearchTable.
            if (!hideSearchBox) {
                SearchResultAdapter adapter = new SearchResultAdapter(dialog, AppDatabase.getDatabase(), query);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows are indexed by list position; a null slot makes the tap do nothing.
                        RowData row = adapter.rows[position];
                        if (row != null) {
                            try {
                                String guid = row.guid;
                                onItemSelected2(row.id, guid);
                                dialog.dismiss();
                            } catch (Exception ex) {
                                ArbGlobal.addError("DB025", ex);
                            }
                        }

                    }
                });
                // The initial call from showSearchDialog uses this count to decide whether to show
                // the dialog.
                return adapter.rowCount;
            } else {
                DbRowAdapter adapter = createSearchTable(dialog, query);
                listView.setAdapter(adapter);
                // In the hidden-box case the adapter's row count is returned, and
                // showSearchDialog opens the dialog only if it is above 0.
                return adapter.getCount();
            }
        } catch (Exception ex) {
            // The message includes the exception text so the user sees why the list is empty.
            showMes(" Error: " + ex.getMessage());
            ArbGlobal.addError("DB025", ex);
            return 0;
        }
    }

    /**
     * Handles the result of the scan started by BarcodeClickListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 matches the code that BarcodeClickListener passes to startBarcodeScan.
        if (requestCode == 6) {
            try {
                // In Android, -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; other result
                // codes are ignored.
                if (resultCode == -1) {
                    if (dialog == null) {
                        return;
                    }
                    ArbDBEditText editText = (ArbDBEditText) dialog.findViewById(R.id.editArbSearch);
                    // The scanned text is trimmed before parsing, and a missing extra throws into
                    // the catch below.
                    ReportFilter filter = AppDatabase.parseBarcode(data.getStringExtra("SCAN_RESULT").trim());
                    // Setting the text fires SearchTextWatcher, so the list reloads with the
                    // parsed filter.
                    editText.setText(filter.toText());
                    ArbGlobal.addMes("barcode: " + filter.barcode);
                    ArbGlobal.addMes("num: " + filter.number);
                    ArbGlobal.addMes("guid: " + filter.guid);
                } else if (resultCode == 0) {
                    AppDatabase.showMessage(R.string.cancel_barcode);
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB154", e);
            }
        }
    }


    /**
     * An inner class holding a text and value pair, each starting as "".
     */
    public final class SearchItem {
        public String text = "";
        public String value = "";

        SearchItem() {
        }
    }

    /**
     * Starts the barcode scan from this dialog with request code 6.
     */
    public final class BarcodeClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                AppDatabase.startBarcodeScan(DbSearchDialog.this, 6);
            } catch (Exception e) {
                ArbGlobal.addError("DB200", e);
            }
        }
    }
}
