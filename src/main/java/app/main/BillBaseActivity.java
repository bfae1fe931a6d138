/*
 * Holds the behaviour shared by bill and bond record screens: it starts the StylePrint activity
 * for a report, and it deletes the current bond row either permanently or into the recycle bin. It
 * also builds the SQL for the record search list over Bonds joined to Accounts, and starts a
 * TotalTextLoader thread to fill the balance label. Subclasses supply the report file name and the
 * preview and printing click handlers, which are empty here. printReport and onActivityResult both
 * read the report name through getReportFileName.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.app.accapp.StylePrint;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.BillState;
import acc.db.arbdatabase.CodeGenerator;
import acc.db.arbdatabase.DbRecordEditor;
import acc.db.arbdatabase.ReportStorage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BillBaseActivity extends SyncActivity2
{
    /**
     * The preview and printing click handlers from here through printingWithout do nothing in this
     * class, so a screen that offers these buttons must override them.
     */
    public void previewA4(View view)
    {
    }

    public void previewA4Latin(View view)
    {
    }

    public void previewBill(View view)
    {
    }

    public void previewLatin(View view)
    {
    }

    public void previewWithout(View view)
    {
    }

    public void printingLatin(View view)
    {
    }

    public void printingWithout(View view)
    {
    }

    /**
     * Returns an empty name here. Subclasses override it, because printReport passes the result as
     * the fileReport extra and onActivityResult imports a report under it.
     */
    public String getReportFileName(boolean isLatin)
    {
        return "";
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onPrepareReport()
    {
    }

    public final void printReport(boolean isLatin)
    {
        // While AppOptions.isUseLatinPrintAll is set, the requested layout is inverted before the
        // file name and the isLatin extra are chosen.
        if (AppOptions.isUseLatinPrintAll)
        {
            isLatin = !isLatin;
        }

        try
        {
            // Example: with isUseLatinPrintAll set, printReport(false) calls
            // getReportFileName(true) and sends isLatin true, so the file name and the isLatin
            // extra always agree.
            Intent intent = new Intent(this, StylePrint.class);
            intent.putExtra("typeReport", "Bill");
            intent.putExtra("fileReport", getReportFileName(isLatin));
            intent.putExtra("isLatin", isLatin);

            startActivity(intent);
        }
        catch (Exception ex)
        {
            // A failure while building or starting the intent is logged under Acc259 and is not
            // passed to the caller.
            ArbGlobal.addError("Acc259", ex);
        }
    }

    @Override
    public void deleteRecord2() throws Exception
    {
        // deleteDirectly removes rows permanently; otherwise the bond goes to the recycle bin. In
        // read-only mode only the entry is handled, through BillingUtils.
        if (recycleState.deleteDirectly)
        {
            if (isReadOnly)
            {
                // The current GUID itself is handed over here, with no EntryGUID lookup and no
                // Bonds row deleted.
                BillingUtils.deleteEntryBond(currentGuid);
            }
            else
            {
                String bondGuid = currentGuid;

                // With stored procedures enabled, proDeleteBond receives only the bond GUID, and
                // no entry is looked up here.
                if (AppOptions.usesStoredProcs())
                {
                    AppDatabase.getDb().execSQL("exec proDeleteBond '" + bondGuid + "'");
                }
                else
                {
                    // EntryGUID is read before the bond row is deleted, because a lookup by that
                    // GUID would find nothing afterwards.
                    String entryGuid = AppDatabase.getDb().getValueGuid(
                            "Bonds", "EntryGUID", "GUID = '" + bondGuid + "'");

                    String mySQL = "delete from Bonds where GUID = '" + bondGuid + "'";

                    AppDatabase.getDb().execSQL(mySQL);

                    BillingUtils.deleteEntryBond(entryGuid);
                }
            }
        }
        else if (isReadOnly)
        {
            // Read-only recycling calls deleteEntryBondRecord with the current GUID instead of the
            // recycle bin calls below.
            BillingUtils.deleteEntryBondRecord(currentGuid);
        }
        else
        {
            String bondGuid = currentGuid;

            // Without stored procedures, the bond's entry goes to the recycle bin with it.
            if (!AppOptions.usesStoredProcs())
            {
                CodeGenerator.moveToRecycleBin("EntryBonds", AppDatabase.getDb().getValueGuid(
                        "Bonds", "EntryGUID", "GUID = '" + bondGuid + "'"));
            }

            CodeGenerator.moveToRecycleBin("Bonds", bondGuid);
        }

        // Reached only when no step above threw, since exceptions propagate out of deleteRecord2.
        DbRecordEditor.refreshList("");
    }

    /**
     * Switches deleteRecord2 to the entry-only paths and drops the NumberRegester match from
     * getSearchSql.
     */
    public boolean isReadOnly = false;

    public String accountGuid = "00000000-0000-0000-0000-000000000000";
    public String Account2Guid = "00000000-0000-0000-0000-000000000000";
    /**
     * Its deleteDirectly flag decides in deleteRecord2 between permanent deletion and the recycle
     * bin.
     */
    public final BillState recycleState = new BillState();

    /**
     * Chooses the layout whose file name onActivityResult uses when it imports a report.
     */
    public boolean isLatinPrint = false;

    /**
     * Adds one to the Printer column of the row whose GUID is billGuid, in the table named by
     * tableName. No row changes if none matches, and database errors reach the caller.
     */
    public final void incrementPrinterCount(String billGuid)
            throws Exception
    {
        String mySQL;
        mySQL = " update " + this.tableName + " set  Printer = Printer + 1 ";
        mySQL += " where GUID = '" + billGuid + "'";

        AppDatabase.getDb().execSQL(mySQL);
    }

    /**
     * Passes an empty intro label, which the two-argument overload replaces with the
     * current_balance text.
     */
    public final void changeBalance(String accountGuid)
    {
        changeBalance(accountGuid, "");
    }

    public final void changeBalance(String accountGuid, String introLabel)
    {
        // Nothing is looked up or shown unless SettingsActivity.printBalanceAcc is set.
        if (!SettingsActivity.printBalanceAcc)
        {
            return;
        }

        ArbGlobal.addMes("changeBalance");

        try
        {
            // The customer GUID comes from the secondary database, matched on the account, and is
            // passed to the loader together with the account GUID.
            String userGuid = AppDatabase.getSecondaryDb().getValueGuid("Customers", "GUID", "AccountGUID = '" + accountGuid +
                    "'");

            //---------------- top -----------------------------------------

            TextView textBalanceTop = (TextView) findViewById(R.id.textBalanceTop);

            // For the zero GUID the label is hidden and no loader starts.
            if (accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                textBalanceTop.setVisibility(View.INVISIBLE);
            }
            else
            {
                if (introLabel.equals(""))
                {
                    introLabel = getLang(R.string.current_balance);
                }

                // The balance is filled in on a separate thread, so changeBalance returns before
                // the label has its text.
                TotalTextLoader runThread = new TotalTextLoader(this, accountGuid, userGuid,
                        textBalanceTop, introLabel);

                runThread.start();
            }
        }
        catch (Exception ex)
        {
            // Lookup or view errors are logged under Acc1121 rather than thrown.
            ArbGlobal.addError("Acc1121", ex);
        }
    }

    //region parentClassAll
    @Override
    public final String getRecycleFilter()
    {
        // Returns the recycleFilter field unchanged; getSearchSql qualifies its column itself.
        return recycleFilter;
    }

    @Override
    public String getSearchSql(String search)
    {
        // The value returned by the base method is not used; this method builds its own query.
        super.getSearchSql(search);

        String mySQL = "";

        try
        {
            // The filter's IsRecycleBin is qualified with Bonds because the query also joins
            // Accounts.
            String recycle = recycleFilter.replace("IsRecycleBin", "Bonds.IsRecycleBin");

            String searchExtra = "";

            // Example: the search 12 on MSSQL, not read-only, gives ((Bonds.Notes LIKE '%12%') or
            // (Bonds.NumberRegester = '12') or (CONVERT(varchar, Bonds.Number) = '12')).
            if (!search.equals(""))
            {
                // Quotes are doubled so the search text stays inside the SQL literals
                String searchText = search.replace("'", "''");

                searchExtra += " ((Bonds.Notes LIKE '%" + searchText + "%') ";

                if (!isReadOnly)
                {
                    searchExtra += " or (Bonds.NumberRegester = '" + searchText + "') ";
                }

                if (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                {
                    // CONVERT turns the number into text so it compares with the quoted search
                    // string.
                    searchExtra += " or (CONVERT(varchar, Bonds.Number) = '" + searchText + "') ";
                }
                else
                {
                    searchExtra += " or (Bonds.Number = '" + searchText + "') ";
                }

                searchExtra += ") ";
            }

            mySQL = " select ";

            // The row cap uses TOP on MSSQL and a trailing LIMIT, after ORDER BY, elsewhere; both
            // use AppOptions.showMaxSearch.
            if (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            {
                mySQL = " select  top " + Integer.toString(AppOptions.showMaxSearch);
            }

            // Code is blank, Name repeats the bond number, and Notes holds the account name, or
            // blank when no account joins.
            mySQL += " Bonds.Number, Bonds.GUID, '' as Code, Bonds.Number as Name, Bonds.Date as Date, ";
            mySQL += " coalesce(Accounts." + AppDatabase.getNameField() + ", '') as Notes, ";
            mySQL += " Bonds.Notes as Notes2 from Bonds as Bonds ";
            mySQL += " left join Accounts on Accounts.GUID = Bonds.AccountGUID ";

            // The recycle filter is joined with and after the search clause, or stands alone as
            // the where clause when no search clause was built.
            if (!searchExtra.equals(""))
            {
                mySQL += " where " + searchExtra;

                if (!recycle.equals(""))
                {
                    mySQL += " and " + recycle;
                }
            }
            else if (!recycle.equals(""))
            {
                mySQL += " where " + recycle;
            }

            // Newest dates come first, and within one date the highest number comes first.
            mySQL += " order by Bonds.Date DESC, Bonds.Number DESC";

            if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
            {
                mySQL += " LIMIT " + Integer.toString(AppOptions.showMaxSearch);
            }
        }
        catch (Exception ex)
        {
            // On failure the partly built SQL is logged and still returned.
            ArbGlobal.addError("Acc259", ex);

            ArbGlobal.addMes(mySQL);
        }

        return mySQL;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 15 with RESULT_OK imports. The file name is taken from isLatinPrint as
        // it stands when the result arrives.
        if (requestCode == 15)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    ReportStorage.importReport(this, data, getReportFileName(isLatinPrint), AppDatabase.getReportsFolder());
                }
                catch (Exception e)
                {
                    // Import errors are logged under Acc527.
                    ArbGlobal.addError("Acc527", e);
                }
            }
        }
    }

    @Override
    public void startSetting()
    {
        super.startSetting();

        // Set after the base setup, so this value replaces whatever super.startSetting assigned.
        isDocumentForm = true;
    }
    //endregion

    // ---- the record screen's actions under the names the screens of another version call them

    public boolean insertBond(boolean realTime, boolean ifNeeded) throws Exception {
        // Passes its arguments and result straight through to insertDocument; updateBond does the
        // same with updateDocument.
        return insertDocument(realTime, ifNeeded);
    }

    public boolean updateBond(boolean realTime, boolean ifNeeded) throws Exception {
        return updateDocument(realTime, ifNeeded);
    }

    /** Prints the voucher on the screen. */
    public void printRecord(boolean latin, String userGuid, boolean preview, boolean barcode, acc.db.arbdatabase.PreviewLabels labels) {
        printVoucher(latin, userGuid, preview, barcode, labels);
    }

    /** Shows the voucher of guid again, loaded from the database, after it was changed elsewhere. */
    public void reloadBonds(boolean silent, int database, boolean isNew, boolean print, String guid) {
        try {
            // Reloads the record for guid with the current id, then redraws the form. Errors are
            // logged under Acc1195.
            loadRecordById(guid, currentId);
            refreshForm();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1195", e);
        }
    }
}
