/*
 * Builds a trial balance for a report preview from the rows already in the adapter plus a
 * per-account query. setAdapter reads the filter flags and the start account from the extras. It
 * then either formats and totals the adapter cells as they are, or calls loadTrialBalance to
 * rebuild them. loadTrialBalance fills queryRows, builds the account rows in balanceRows, rolls
 * each account's amounts into its ancestor group rows, and nets each debit/credit pair. It then
 * filters the rows into filteredRows and copies them back into the adapter with colors and
 * debtor/creditor totals. The public arrays are working state that one call fills in that order.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.GuidRecord;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class TrialBalancePreview extends ReportPreview {

    /**
     * Filter flags: "main" keeps group rows, "child" keeps non-group rows, and "empty" keeps rows
     * whose final debit and credit columns both parse to zero.
     */
    public boolean showChildAccounts = false;
    public boolean showMainAccounts = false;
    public boolean showEmptyAccounts = false;
    /**
     * GUID of the account the report starts from. It is embedded in a SQL literal with single
     * quotes doubled.
     */
    public String accountGuid;
    
    /**
     * queryRows holds the sql2 result column-major, as [column][row]. Column 0 is matched against
     * account GUIDs, and columns 1 and 2 are the two amounts.
     */
    public String[][] queryRows;
    /**
     * balanceRows and filteredRows follow the adapter's column layout: 0 code, 1 name, 2–7 three
     * amount pairs, 8 account GUID.
     */
    public String[][] balanceRows;
    public String[][] filteredRows;
    /**
     * Indexed like the rows of balanceRows. isGroupRow comes from the node's isDefault flag, and
     * rowLevels from its number.
     */
    public boolean[] isGroupRow;
    /**
     * One entry per kept row in filteredRows, true when that row is a group row.
     */
    public boolean[] includedRows;
    public String[] rowNames;
    public int[] rowLevels;    

    @Override
    public final void setAdapter(final ReportPreviewAdapter adapter) {
        
        try {
            showChildAccounts = getExtrasBool("isChildAccounts"); 
            showMainAccounts = getExtrasBool("isMainAccounts"); 
            showEmptyAccounts = getExtrasBool("isEmptyAccounts");
            accountGuid = getExtrasStr("AccountGUID");
            
            // The inherited rtlLayout flag selects the path: true only formats and totals the
            // cells the adapter already holds; false rebuilds them from the database.
            if (rtlLayout) {
                computeTotals(adapter);
            }
            else {
                loadTrialBalance(adapter);
            }
        } catch (Exception ex) {
            // Any failure in either path is logged under this code and leaves the adapter as far
            // as it got.
            ArbGlobal.addError("Acc1067", ex);
        }
    }
    
    public final void computeTotals(ReportPreviewAdapter adapter){
        
        adapter.setRowColors(9, 10);
        double totalDebtorBalance = 0, totalCreditorBalance = 0;
        double totalDebtor = 0, totalCreditor = 0;
        
        // Formats amount columns 2–7 in place and links each row to the GUID in column 8.
        for(int i = 0; i < adapter.cells[0].length; i++) {
            adapter.cells[2][i] = BillingUtils.formatAmountText(adapter.cells[2][i]);
            adapter.cells[3][i] = BillingUtils.formatAmountText(adapter.cells[3][i]);
            adapter.cells[4][i] = BillingUtils.formatAmountText(adapter.cells[4][i]);
            adapter.cells[5][i] = BillingUtils.formatAmountText(adapter.cells[5][i]);
            adapter.cells[6][i] = BillingUtils.formatAmountText(adapter.cells[6][i]);
            adapter.cells[7][i] = BillingUtils.formatAmountText(adapter.cells[7][i]);
            adapter.rows[i].customerGuid = adapter.cells[8][i];
            
            // Only rows whose column 11 reads as zero feed the totals.
            if (ArbConvert.StrToInt(adapter.cells[11][i]) == 0) {
                totalDebtor += ArbConvert.StrToDouble(adapter.cells[6][i]);
                totalCreditor += ArbConvert.StrToDouble(adapter.cells[7][i]);
            }
        }
        
        // Only the larger side keeps a balance. For example, debtor 500 and creditor 200 give a
        // debtor balance of 300 and a creditor balance of 0. Equal sums fall to the creditor side
        // as 0.
        if (totalDebtor > totalCreditor){
            totalDebtorBalance = totalDebtor - totalCreditor;
        }
        else{
            totalCreditorBalance = totalCreditor - totalDebtor;
        }
        
        this.setTotal(0, getLang(R.string.last_balance_debtor) + ": " + BillingUtils.formatAmount(totalDebtorBalance, true));
        this.setTotal(1, getLang(R.string.last_balance_creditor) + ": " + BillingUtils.formatAmount(totalCreditorBalance, true));
    }
    
    public final void loadTrialBalance(final ReportPreviewAdapter adapter) {
        // Load the per-account debit and credit totals of the report query
        ArbDbCursor c = null;

        try {
            try {
                // sql2 is inherited; its columns are read by name, so their order in the result
                // does not matter.
                c = AppDatabase.getQueryDb().rawQuery(sql2);
                int colCount = c.getColumnCount();
                String[] columnNames = new String[colCount];

                for (int k = 0; k < colCount; k++) {
                    columnNames[k] = c.getColumnName(k);
                }

                // One slot per result row. u is advanced before each store, so the first row lands
                // at index 0.
                queryRows = new String[colCount][c.getCountRow()];

                c.moveToFirst();
                int u = -1;

                while (!c.isAfterLast()) {
                    u++;

                    for (int k = 0; k < colCount; k++) {
                        queryRows[k][u] = c.getStr(columnNames[k]);
                    }

                    c.moveToNext();
                }

            } catch (Throwable ex) {
                // Closes the cursor on failure too, then rethrows so the outer catch logs the
                // error.
                if (c != null) {
                    c.close();
                }
                throw ex;
            }

            c.close();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc027", ex);
        }

        // Background color for group rows, applied when the rows are colored at the end.
        int showExceptions = AppDatabase.getGroupColor();

        
        // The width matches the adapter's incoming column count, so it needs at least nine columns
        // for the GUID in column 8. Only the first u+1 rows are used later.
        balanceRows = new String[adapter.cells.length][10000];

        isGroupRow = new boolean[10000];
        rowNames = new String[10000];
        rowLevels = new int[10000];

        // Cells start as empty strings rather than null, because the later loops call equals and
        // parse on them.
        for (int i = 0; i < balanceRows[1].length; i++) {

            for (int j = 0; j < balanceRows.length; j++) {
                balanceRows[j][i] = "";
                isGroupRow[i] = false;
                rowNames[i] = "";
                rowLevels[i] = 0;
            }
        }

        // Load the account tree below the selected account, or the single selected account with its children
        AccountQueries a = new AccountQueries();

        // When accountGuid equals this constant, the tree is loaded through loadChildNodes at
        // level 0. Otherwise the selected account becomes a level-1 node and its children are
        // loaded at level 1.
        if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            a.loadChildNodes(0, accountGuid);
        }
        else{
            try {
                if (a.nodes == null) {
                    // The node array gets one slot per row in Accounts when loadChildNodes has not
                    // created it.
                    a.nodes = new GuidRecord[AppDatabase.getDb().getCount("Accounts")];
                }

                String sql = " select GUID, Name, Code, LatinName from Accounts  where GUID = '" + accountGuid.replace("'", "''")
                        + "'  order by Code ";
                ArbDbCursor accountCursor = AppDatabase.getDb().rawQuery(sql);

                try {
                    accountCursor.moveToFirst();

                    while (!accountCursor.isAfterLast()) {
                        // lastIndex is pre-incremented, so this node takes the next free slot
                        // after any already filled.
                        int index = ++a.lastIndex;
                        a.nodes[index] = new GuidRecord(0);
                        a.nodes[index].guid = accountCursor.getGuid("GUID");
                        a.nodes[index].code = accountCursor.getStr("Code");
                        a.nodes[index].name = accountCursor.getStr("Name");
                        a.nodes[index].latinName = accountCursor.getStr("LatinName");
                        a.nodes[index].number = 1;

                        // A true result marks the node isDefault, which becomes isGroupRow below.
                        if (a.loadChildNodes(1, a.nodes[index].guid)) {
                            a.nodes[index].isDefault = true;
                        }

                        accountCursor.moveToNext();
                    }

                } catch (Throwable ex) {
                    if (accountCursor != null) {
                        accountCursor.close();
                    }
                    throw ex;
                }

                accountCursor.close();

            } catch (Exception ex) {
                ArbGlobal.addError("DB342", ex);
            }
        }
            
        int u = -1;

        // Copies the non-null nodes in array order into consecutive rows. Afterwards u is the
        // index of the last account row, or -1 if there are none.
        for (int o = 0; o < a.nodes.length; o++) {

            if (a.nodes[o] != null) {

                u++;

                // The Latin name is shown only when AppSettings.isAccepting is set and the Latin
                // name is non-empty.
                if (AppSettings.isAccepting && !a.nodes[o].latinName.equals("")) {
                    balanceRows[1][u] = a.nodes[o].latinName;

                } else {
                    balanceRows[1][u] = a.nodes[o].name;
                }

                balanceRows[0][u] = a.nodes[o].code;
                balanceRows[8][u] = a.nodes[o].guid;
                isGroupRow[u] = a.nodes[o].isDefault;
                rowLevels[u] = a.nodes[o].number;
            }
        }

        int q;
        double cmp1, cmp2;

        // Add each account's movement to its row and to its parent group rows
        for (int i = 0; i < adapter.cells[0].length; i++) {

            for (int k = 0; k <= u; k++) {
                // The account's own row gets only the net, placed crosswise. With column 4 = 100
                // and column 5 = 30, column 5 gains 70. Its groups below gain the raw amounts
                // crosswise: column 4 + 30 and column 5 + 100. Netting later leaves 70 in column 5
                // for both.
                if (balanceRows[8][k].equals(adapter.cells[8][i])) {
                    cmp1 = ArbConvert.StrToDouble(adapter.cells[4][i]);
                    cmp2 = ArbConvert.StrToDouble(adapter.cells[5][i]);

                    if (cmp1 > cmp2) {
                        balanceRows[5][k] = Double.toString(ArbConvert.StrToDouble(balanceRows[5][k]) + (cmp1 - cmp2));

                    } else {
                        balanceRows[4][k] = Double.toString(ArbConvert.StrToDouble(balanceRows[4][k]) + (cmp2 - cmp1));
                    }

                    boolean isSociteted = false;
                    // For an account at level 3, q starts at 2. The nearest group row at level 2
                    // is credited and q becomes 1. The nearest group at level 1 above it is
                    // credited, q reaches 0, and the walk stops.
                    q = rowLevels[k] - 1;

                    // Walks upward from the account and credits the nearest group row one level
                    // above it, then the nearest group row one level above that, stopping after a level 1 group. This
                    // relies on every account's ancestor groups appearing above it in node order,
                    // with their levels counting down to 1.
                    for (int j = k - 1; j >= 0 && !isSociteted; j--) {

                        if (isGroupRow[j]) {

                            // q is -1 only when the account's level is 0. In that case the first
                            // group row found is credited whatever its level, and the walk
                            // continues from that level.
                            if (q == -1 || rowLevels[j] == q) {

                                if (q == -1) {
                                    q = rowLevels[j];
                                }

                                balanceRows[4][j] = Double.toString(ArbConvert.StrToDouble(balanceRows[4][j]) + cmp2);
                                balanceRows[5][j] = Double.toString(ArbConvert.StrToDouble(balanceRows[5][j]) + cmp1);

                                q--;

                                if (q == 0) {
                                    isSociteted = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Same roll-up as the loop above, but it takes queryRows columns 1 and 2 into balanceRows
        // columns 3 and 2.
        for (int i = 0; i < queryRows[0].length; i++) {

            for (int k = 0; k <= u; k++) {

                if (balanceRows[8][k].equals(queryRows[0][i])) {
                    cmp1 = ArbConvert.StrToDouble(queryRows[1][i]);
                    cmp2 = ArbConvert.StrToDouble(queryRows[2][i]);

                    if (cmp1 > cmp2) {
                        balanceRows[3][k] = Double.toString(ArbConvert.StrToDouble(balanceRows[3][k]) + (cmp1 - cmp2));

                    } else {
                        balanceRows[2][k] = Double.toString(ArbConvert.StrToDouble(balanceRows[2][k]) + (cmp2 - cmp1));
                    }

                    boolean isSociteted = false;
                    q = rowLevels[k] - 1;

                    for (int j = k - 1; j >= 0 && !isSociteted; j--) {

                        if (isGroupRow[j]) {

                            if (q == -1 || rowLevels[j] == q) {

                                if (q == -1) {
                                    q = rowLevels[j];
                                }

                                balanceRows[2][j] = Double.toString(ArbConvert.StrToDouble(balanceRows[2][j]) + cmp2);
                                balanceRows[3][j] = Double.toString(ArbConvert.StrToDouble(balanceRows[3][j]) + cmp1);

                                q--;

                                if (q == 0) {
                                    isSociteted = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Nets each pair so that only the larger side keeps the difference. Columns 2 = 50 and 3 =
        // 80 become "" and 30. Equal values leave 0 on the second column.
        for (int i = 0; i <= u; i++) {
            cmp1 = ArbConvert.StrToDouble(balanceRows[2][i]);
            cmp2 = ArbConvert.StrToDouble(balanceRows[3][i]);

            if (cmp1 > cmp2) {
                balanceRows[2][i] = Double.toString(cmp1 - cmp2);
                balanceRows[3][i] = "";

            } else {
                balanceRows[2][i] = "";
                balanceRows[3][i] = Double.toString(cmp2 - cmp1);
            }

            cmp1 = ArbConvert.StrToDouble(balanceRows[4][i]);
            cmp2 = ArbConvert.StrToDouble(balanceRows[5][i]);

            if (cmp1 > cmp2) {
                balanceRows[4][i] = Double.toString(cmp1 - cmp2);
                balanceRows[5][i] = "";

            } else {
                balanceRows[4][i] = "";
                balanceRows[5][i] = Double.toString(cmp2 - cmp1);
            }

            // Columns 6 and 7 add the two netted pairs and are then netted again. They are the
            // values that the filter and the totals use.
            balanceRows[6][i] = Double.toString(ArbConvert.StrToDouble(balanceRows[2][i]) + ArbConvert.StrToDouble(balanceRows[4][i]));
            balanceRows[7][i] = Double.toString(ArbConvert.StrToDouble(balanceRows[3][i]) + ArbConvert.StrToDouble(balanceRows[5][i]));

            cmp1 = ArbConvert.StrToDouble(balanceRows[6][i]);
            cmp2 = ArbConvert.StrToDouble(balanceRows[7][i]);

            if (cmp1 > cmp2) {
                balanceRows[6][i] = Double.toString(cmp1 - cmp2);
                balanceRows[7][i] = "";

            } else {
                balanceRows[6][i] = "";
                balanceRows[7][i] = Double.toString(cmp2 - cmp1);
            }
        }

        // Sized for every account row. w counts the rows actually kept, so only indices 0..w are
        // filled.
        filteredRows = new String[balanceRows.length][u + 1];
        includedRows = new boolean[u + 1];

        int w = -1;
        for (int i = 0; i < filteredRows[1].length; i++) {

            double debit = ArbConvert.StrToDouble(balanceRows[6][i]);
            double credit = ArbConvert.StrToDouble(balanceRows[7][i]);
            
            // With showEmptyAccounts off, rows that net to zero are dropped before the group/child
            // test.
            if (!showEmptyAccounts && debit == 0 && credit == 0)
                continue;
            
            // A row is kept if it is a group row and main accounts are shown, or a non-group row
            // and child accounts are shown. If both flags are off, nothing is kept.
            if (isGroupRow[i] && showMainAccounts || !isGroupRow[i] && showChildAccounts) {
                w++;

                for (int k = 0; k < filteredRows.length; k++) {
                    filteredRows[k][w] = balanceRows[k][i];
                }
                
                includedRows[w] = isGroupRow[i];
            }
        }

        // Replaces the adapter's cells with exactly the kept rows. With none kept, the column
        // arrays have length zero and the loops below do nothing.
        adapter.cells = new String[filteredRows.length][w + 1];
        for (int i = 0; i < adapter.cells[1].length; i++) {

            for (int k = 0; k < adapter.cells.length; k++) {
                adapter.cells[k][i] = filteredRows[k][i];
            }
        }

        // Row objects must exist before customerGuid, noteGuid and the color arrays are set below.
        adapter.initialize(adapter.cells[1].length);
        double totalDebtor = 0;
        double totalCreditor = 0;

        for (int i = 0; i < adapter.cells[1].length; i++) {

            adapter.cells[2][i] = BillingUtils.formatAmountText(adapter.cells[2][i]);
            adapter.cells[3][i] = BillingUtils.formatAmountText(adapter.cells[3][i]);
            adapter.cells[4][i] = BillingUtils.formatAmountText(adapter.cells[4][i]);
            adapter.cells[5][i] = BillingUtils.formatAmountText(adapter.cells[5][i]);
            adapter.cells[6][i] = BillingUtils.formatAmountText(adapter.cells[6][i]);
            adapter.cells[7][i] = BillingUtils.formatAmountText(adapter.cells[7][i]);
            // The totals sum the shown rows; group rows count only when child rows are hidden.
            if (!includedRows[i] || !showChildAccounts) {
                totalDebtor += ArbConvert.StrToDouble(adapter.cells[6][i]);
                totalCreditor += ArbConvert.StrToDouble(adapter.cells[7][i]);
            }

            adapter.rows[i].customerGuid = adapter.cells[8][i];

            // Non-group rows also carry their account GUID as noteGuid.
            if (!includedRows[i]) {
                adapter.rows[i].noteGuid = adapter.rows[i].customerGuid;
            }
        }

        int[] colors = adapter.textColors;

        for (int i = 0; i < adapter.cells[1].length; i++) {
            // Group rows get the database group color and a dark green text color. Other rows get
            // fixed values.
            colors[i] = -1;

            if (includedRows[i]) {
                adapter.backgroundColors[i] = showExceptions;
                colors[i] = -16744447; // FF008001 Dark green      
            } else {
                adapter.backgroundColors[i] = -2;
                colors[i] = -16777216;
            }
        }

        // These totals are the sums from the loop above, not netted against each other.
        this.setTotal(0, getLang(R.string.last_balance_debtor) + ": " + BillingUtils.formatAmount(totalDebtor, true));
        this.setTotal(1, getLang(R.string.last_balance_creditor) + ": " + BillingUtils.formatAmount(totalCreditor, true));
    }
}
