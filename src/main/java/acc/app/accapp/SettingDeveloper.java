/*
 * Backs the developer settings screen, which runs maintenance SQL on the main database and edits a
 * few static options. onCreate inflates the layout, binds the widgets and calls loadSettings,
 * which copies the static SettingsActivity and AppOptions values into them. onSettingsSaved copies
 * them back. The click handlers each run a separate job: purging data before a chosen date,
 * removing assembly operations or customers, writing discounted offer prices, replaying update
 * scripts, undoing imported bills, and a logged test insert. Errors are caught and logged through
 * ArbGlobal.addError rather than thrown. deleteBeforeDate is bound in onCreate and read by
 * clickDeleteAll, so the handlers need onCreate to have finished.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbProcessorActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingDeveloper extends SettingsActivity {

    /**
     * These widgets stay null until onCreate binds them, and both loadSettings and onSettingsSaved
     * read them directly.
     */
    public ArbDBEditText maxBalance;
    public ArbDBEditText maxDay;
    public ArbDBEditText lastDay;
    public CheckBox hideTransfer;
    public CheckBox useDataServer;

    //-----------------------------------
    // الإعلانات
    //-----------------------------------
    public void clickAds(View v) {
        // When runMode is 1 the "hl=??" placeholder in the ads URL becomes "hl=ar"; in any other
        // mode the placeholder is replaced by "hl=" with no language code.
        AppContext.helper.openAdsUrl(AppOptions.adsUrl.replace("hl=??" , "hl=" + (AppOptions.runMode==1 ? "ar" : "")));
    }

    //-----------------------------------
    // حذف الكل
    //-----------------------------------
    public CalendarEdit deleteBeforeDate;
    /**
     * Purges dated transactions older than deleteBeforeDate and fully clears several other tables,
     * then opens the repair-database screen.
     */
    public void clickDeleteAll(View v) {
        try {

            if (AppDatabase.dbConfig.type != ArbSQLClass.TypeSQL.SQLite2 && !ArbDeveloper.isApp) return;
            if (!BillingUtils.isAdmin) return;

            // The date is compared as quoted text against each table's Date column, so only rows
            // whose Date sorts before it are removed.
            String date = deleteBeforeDate.getDate();

            AppDatabase.getMainDatabase().execSQL("delete from TransferOperation where Date <" + SqlText.quoteText(date));
            AppDatabase.getMainDatabase().execSQL("delete from AssembleOperation where Date <" + SqlText.quoteText(date));
            // Child rows are found through a subquery on Bills, so PaymentTerms, BillExtra and
            // BillItems must be deleted before Bills itself; reversing the order would leave them
            // behind as orphans.
            AppDatabase.getMainDatabase().execSQL("delete from PaymentTerms where RefGUID in (select GUID from Bills where Date  <" + SqlText.quoteText(date) + ")");
            AppDatabase.getMainDatabase().execSQL("delete from BillExtra where ParentGUID in (select GUID from Bills where Date  <" + SqlText.quoteText(date) + ")");
            AppDatabase.getMainDatabase().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where Date  <" + SqlText.quoteText(date) + ")");

            AppDatabase.getMainDatabase().execSQL("delete from Bills where Date  <" + SqlText.quoteText(date));
            // Same rule as for bills: the items are matched through EntryBonds, so they go before
            // their parent rows on the next line, and PosItems likewise precede Pos.
            AppDatabase.getMainDatabase().execSQL("delete from EntryBondsItems where ParentGUID in (select GUID from EntryBonds where Date  <" + SqlText.quoteText(date) + ")");
            AppDatabase.getMainDatabase().execSQL("delete from EntryBonds where Date  <" + SqlText.quoteText(date));

            AppDatabase.getMainDatabase().execSQL("delete from Bonds where Date  <" + SqlText.quoteText(date));
            AppDatabase.getMainDatabase().execSQL("delete from Permanences where Date  <" + SqlText.quoteText(date));

            // These tables and the web order tables below are emptied completely, whatever date
            // was chosen.
            AppDatabase.getMainDatabase().execSQL("delete from StoresInventory");
            AppDatabase.getMainDatabase().execSQL("delete from CurrencyBulletin");
            AppDatabase.getMainDatabase().execSQL("delete from Banknotes");
            AppDatabase.getMainDatabase().execSQL("delete from Reservations");

            AppDatabase.getMainDatabase().execSQL("delete from PosSeparate");
            AppDatabase.getMainDatabase().execSQL("delete from PosItems where ParentGUID in (select GUID from Pos where Date  <" + SqlText.quoteText(date) + ")");
            AppDatabase.getMainDatabase().execSQL("delete from Pos where Date  <" + SqlText.quoteText(date));
            AppDatabase.getMainDatabase().execSQL("delete from PosBonds where Date  <" + SqlText.quoteText(date));

            AppDatabase.getMainDatabase().execSQL("delete from OrdersWeb");
            AppDatabase.getMainDatabase().execSQL("delete from OrdersItemsWeb");
            AppDatabase.getMainDatabase().execSQL("delete from PaymentsWeb");

            // Stock quantities are zeroed rather than recalculated, because the movements that
            // produced them may have been deleted.
            AppDatabase.getMainDatabase().execSQL("update Materials set Qty = 0, QtyPos = 0");

            AppDatabase.getMainDatabase().execSQL("delete from UserStatus");
            AppDatabase.getMainDatabase().execSQL("delete from LocationUser");
            AppDatabase.getMainDatabase().execSQL("delete from Serial");
            AppDatabase.getMainDatabase().execSQL("delete from RoleSystem");

            AppContext.helper.showRepairDatabase(this);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc662", ex);
        }
    }

    //-----------------------------------
    // حذف عمليات التجميع
    //-----------------------------------
    public void clickDeleteAssemble(View v) {
        try {

            String guid;
            String billOutGuid;
            String billInGuid;

            // Reads every assembly operation and, for each one, deletes the row and then its input
            // and output bills through BillingUtils.deleteBill.
            ArbDbCursor c = AppDatabase.getMainDatabase().rawQuery("select GUID, BillOutGUID, BillInGUID from AssembleOperation ");
            c.moveToFirst();
            while (!c.isAfterLast()) {

                guid = c.getGuid("GUID");
                billOutGuid = c.getGuid("BillOutGUID");
                billInGuid = c.getGuid("BillInGUID");

                AppDatabase.getMainDatabase().execSQL("delete from AssembleOperation where GUID = '" + guid + "'");
                BillingUtils.deleteBill(billInGuid, "00000000-0000-0000-0000-000000000000", true);
                BillingUtils.deleteBill(billOutGuid, "00000000-0000-0000-0000-000000000000", true);

                c.moveToNext();
            }
            c.close();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc663", ex);
        }
    }

    //-----------------------------------
    // حذف العملاء وحساباتهم
    //-----------------------------------
    public void clickDeleteCustomers(View v) {
        try {

            String guid;
            String accountGuid;

            // The two fixed customer GUIDs are excluded from the query, so those customers and
            // their accounts are kept.
            ArbDbCursor c = AppDatabase.getMainDatabase().rawQuery("select GUID, AccountGUID from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492' and GUID <> 'E7F21F09-96BA-4784-BE91-9E13BB6A9499'");
            try {

                c.moveToFirst();
                while (!c.isAfterLast()) {

                    guid = c.getGuid("GUID");
                    accountGuid = c.getGuid("AccountGUID");

                    // Each customer row is deleted together with the Accounts row its AccountGUID
                    // points to. A customer whose account is already missing only loses its own
                    // row.
                    AppDatabase.getMainDatabase().execSQL("delete from Customers where GUID = " + SqlText.quoteGuid(guid));
                    AppDatabase.getMainDatabase().execSQL("delete from Accounts where GUID = " + SqlText.quoteGuid(accountGuid));

                    c.moveToNext();
                }

            } finally {
                // The finally block closes the cursor even when a delete throws part way through,
                // and the outer catch then logs the error.
                if (c != null)
                    c.close();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc663", ex);
        }
    }

    //-----------------------------------
    // تطبيق خصم على العروض مع تقريب السعر إلى عدد صحيح
    //-----------------------------------
    public void clickDiscountCorrect(View v) {
        // Passing true makes applyDiscount truncate each offer price to an integer instead of
        // formatting it as an amount.
        applyDiscount(true);
    }

    //-----------------------------------
    // تطبيق خصم على العروض
    //-----------------------------------
    public void clickDiscountMaterials(View v) {
        applyDiscount(false);
    }

    //-----------------------------------
    // إصلاح قاعدة البيانات
    //-----------------------------------
    public void clickFixDatabase(View v) {
        try {

            // رقم إصدار التطبيق الذي يجب الانتقال إليه
            int updateCode = ((ArbDBEditText)findViewById(R.id.editVersionCodeSetting)).getInt();

            // The update scripts are applied through a conversion chosen by the main database
            // type: SQLite2 and ClientSQL use MssqlToSqlite, MySQL and Web use MssqlToMySQL, and
            // MSSQL uses None. Any other type falls back to MssqlToSqlite.
            ArbSQLClass.ConvertFile convertFile;

            // نوع التحويل بحسب نوع قاعدة البيانات
            if (AppDatabase.getMainDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2 || AppDatabase.getMainDatabase().typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
                convertFile = ArbSQLClass.ConvertFile.MssqlToSqlite;
            else if (AppDatabase.getMainDatabase().typeSQL == ArbSQLClass.TypeSQL.MySQL || AppDatabase.getMainDatabase().typeSQL == ArbSQLClass.TypeSQL.Web)
                convertFile = ArbSQLClass.ConvertFile.MssqlToMySQL;
            else if (AppDatabase.getMainDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                convertFile = ArbSQLClass.ConvertFile.None;
            else
                convertFile = ArbSQLClass.ConvertFile.MssqlToSqlite;

                // Only when the entered version code is exactly 210000 are the two recovery
                // scripts run, and they run before update_mssql. Every other code runs
                // update_mssql alone.
                if (updateCode == 210000) {
                    AppDatabase.getMainDatabase().updateFile(R.raw.recovery_2022, updateCode, convertFile, false);
                    AppDatabase.getMainDatabase().updateFile(R.raw.recovery_2023, updateCode, convertFile, false);
                }
                AppDatabase.getMainDatabase().updateFile(R.raw.update_mssql, updateCode, convertFile, false);

                // The secondary database is updated only when it is SQLite2, and then always with
                // MssqlToSqlite, whatever the main database type is.
                if (AppDatabase.getSecondaryDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                    if (updateCode == 210000) {
                        AppDatabase.getSecondaryDatabase().updateFile(R.raw.recovery_2022, updateCode, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
                        AppDatabase.getSecondaryDatabase().updateFile(R.raw.recovery_2023, updateCode, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
                    }
                    AppDatabase.getSecondaryDatabase().updateFile(R.raw.update_mssql, updateCode, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
                }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc663", ex);
        }
    }

    //-----------------------------------
    // إعادة دمج فواتير الاستيراد
    //-----------------------------------
    public void clickReintegration(View v) {
        try {

            // حذف سندات الفاتورة
            AppDatabase.getMainDatabase().execSQL("delete from EntryBondsItems where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
            // Both entry deletes find their rows through Bills.EntryGUID, so they must run before
            // the imported bills are removed below; once the bills are gone those entries could no
            // longer be reached.
            AppDatabase.getMainDatabase().execSQL("delete from EntryBonds where GUID in (select EntryGUID from Bills where IsImport = 1)");

            // حذف أصناف الفواتير
            AppDatabase.getMainDatabase().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where IsImport = 1)");

            // حذف الفواتير
            AppDatabase.getMainDatabase().execSQL("delete from Bills where IsImport = 1 ");

            // إلغاء حالة التصدير لفواتير نقاط البيع
            AppDatabase.getMainDatabase().execSQL("update Pos set IsExport = 0, TaxID = 0");
            // Every POS invoice is reset, not only those tied to the deleted imports, so all of
            // them read as not exported with their TaxID and ExportGUID cleared.
            AppDatabase.getMainDatabase().execSQL("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' ");

        } catch (Exception ex) {
            ArbGlobal.addError("Acc663", ex);
        }
    }

    //-----------------------------------
    // اختبار الإدخال في قاعدة البيانات
    //-----------------------------------
    public void clickTest(View v) {

        try {

            // Counters are reset first so the processor messages shown at the end cover only this
            // test.
            ArbDbProcessorActivity.resetCounters();

            addMesLine();

            // The number is one above the current maximum in NotesCancel. If the maximum is 41,
            // the test row gets 42; the GUID is freshly generated.
            int number = AppDatabase.getMaxNumber("NotesCancel") + 1;
            String guid = ArbSQLGlobal.newGuid();
            String code = "Code";
            String name = "مرحبا";
            String latinName = "LatinName";
            String materialGUID = "00000000-0000-0000-0000-000000000000";
            String groupGUID = "00000000-0000-0000-0000-000000000000";
            String notes = "Notes";
            int ord = 100;
            int color = 0;
            int isView = 0;

            String modifiedDate = AppDatabase.getDateTimeNow();
            String userGUID = AppDatabase.userGuid;

            ArbGlobal.addMes("Number: " + Integer.toString(number));
            ArbGlobal.addMes("GUID: " + guid);
            ArbGlobal.addMes("Code: " + code);
            ArbGlobal.addMes("Name: " + name);
            ArbGlobal.addMes("LatinName: " + latinName);
            ArbGlobal.addMes("Notes: " + notes);
            ArbGlobal.addMes("ModifiedDate: " + modifiedDate);
            ArbGlobal.addMes("UserGUID: " + userGUID);

            // The statement is built by plain concatenation with quotes around the text and GUID
            // values, so the logged SQL is exactly what execSQL receives.
            String sql = " insert into NotesCancel  " +
                    "(Number, GUID, Code, Name, LatinName, MaterialGUID, GroupGUID, Notes, Ord, Color, IsView, ModifiedDate, UserGUID)" +
                    " values  (" +
                    Integer.toString(number) + ", '" +
                    guid + "', '" +
                    code + "', '" +
                    name + "', '" +
                    latinName + "', '" +
                    materialGUID + "', '" +
                    groupGUID + "', '" +
                    notes + "', " +
                    Integer.toString(ord) + ", " +
                    Integer.toString(color) + ", " +
                    Integer.toString(isView) + ", '" +
                    modifiedDate + "', '" +
                    userGUID + "')";

            ArbGlobal.addMes("------------");

            ArbGlobal.addMes(sql);

            ArbGlobal.addMes("------------");

            // If this insert fails, the catch below logs "Error" and shows the error message, and
            // showProcessorMes is not reached on that path.
            AppDatabase.getMainDatabase().execSQL(sql);

            ArbGlobal.addMes("Success");
            AppDatabase.showMessage(R.string.success);

            // عرض الرسائل
            showProcessorMes();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc661", ex);
            ArbGlobal.addMes("Error");
            AppDatabase.showMessage(R.string.acc_error);
        }

    }

    /**
     * Writes the marker line that starts each test's block in the message log.
     */
    private static void addMesLine() {
        ArbGlobal.addMes("-----------------------Test");
    }

    //-----------------------------------
    // عند حفظ الإعدادات
    //-----------------------------------
    @Override
    public final void onSettingsSaved() {

        // A failure here, such as an unparsable number in one of the edits, is logged, and any
        // values after the failing line are left unsaved.
        try {

            // Mirrors loadSettings. The useDataServer checkbox is stored in
            // AppOptions.isUseDataServer.
            SettingsActivity.maxActBalance = maxBalance.getDouble();
            SettingsActivity.maxActDay = maxDay.getInt();
            SettingsActivity.lastActDay = lastDay.getInt();
            SettingsActivity.actHideTransfer = hideTransfer.isChecked();
            AppOptions.isUseDataServer = useDataServer.isChecked();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    //-----------------------------------
    // تطبيق خصم على العروض
    //-----------------------------------
    public final void applyDiscount(boolean correct) {
        // Sets each material's Offer price to its Consumer price less the percentage in the
        // discount edit. The Consumer price itself is left unchanged.
        try {

            ArbDBEditText discountEdit;

            String guid;
            double price;
            double newPrice;
            double value;

            discountEdit = (ArbDBEditText) findViewById(R.id.editDiscountMaterials);
            value = discountEdit.getDouble();
            // A zero or negative percentage returns before any material is touched.
            if (value <= 0) return;

            ArbDbCursor c = AppDatabase.getMainDatabase().rawQuery("select GUID, Code, Name, Consumer from Materials ");
            try {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                guid = c.getGuid("GUID");
                price = c.getDouble("Consumer");

                // For example, a Consumer price of 250 at 10 percent gives 250 - 25 = 225.
                newPrice = price - (price * value / 100);
                // An exact zero, as at 100 percent, only raises a warning naming the material's
                // code and name; the zero offer is still written.
                if (newPrice == 0)
                    AppDatabase.showWarning(c.getStr("Code") + "-" + c.getStr("Name") + ": " + "0");

                // With correct set, the cast truncates toward zero: 99 at 15 percent gives 84.15,
                // which is stored as 84.
                if (correct)
                    AppDatabase.getMainDatabase().execSQL("update Materials set Offer = " + Integer.toString((int)newPrice) + " where GUID = '" + guid + "'");
                else
                    AppDatabase.getMainDatabase().execSQL("update Materials set Offer = " + BillingUtils.formatAmount(newPrice, true) + " where GUID = '" + guid + "'");

                c.moveToNext();
            }
            } finally {
                if (c != null)
                    c.close();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc661", ex);
        }
    }

    //-----------------------------------
    // تحميل الإعدادات
    //-----------------------------------
    public final void loadSettings() {

        // Must run after onCreate has bound the widgets. The balance is written with setDouble2
        // and the two day counts as integers.
        maxBalance.setDouble2(SettingsActivity.maxActBalance);
        maxDay.setInt(SettingsActivity.maxActDay);
        lastDay.setInt(SettingsActivity.lastActDay);
        hideTransfer.setChecked(SettingsActivity.actHideTransfer);

        useDataServer.setChecked(AppOptions.isUseDataServer);
    }

    //-----------------------------------
    // إنشاء الواجهة
    //-----------------------------------
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.setting_developer);

        try {

            ImageView img = (ImageView) findViewById(R.id.imageMenu);
            img.setOnClickListener(new MenuClickListener());

            TextView txt = (TextView) findViewById(R.id.textTitle);
            txt.setText(R.string.acc_setting);
            txt.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            txt.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());

            setLayoutColorAndLang();

            deleteBeforeDate = (CalendarEdit)findViewById(R.id.editDateDeleteAll);
            // The data source is set before setFirstDate, and the date chosen here is what
            // clickDeleteAll later reads as its cutoff.
            deleteBeforeDate.setDataSource(this);
            deleteBeforeDate.setFirstDate();

            maxBalance = (ArbDBEditText) findViewById(R.id.editMaxBalance);
            maxDay = (ArbDBEditText) findViewById(R.id.editMaxDay);
            lastDay = (ArbDBEditText) findViewById(R.id.editLastDay);
            hideTransfer = (CheckBox) findViewById(R.id.checkActHideTransfer);
            useDataServer = (CheckBox) findViewById(R.id.checkUseDataServer);

            // Called only after all five settings widgets are bound, because loadSettings writes
            // to each of them.
            loadSettings();

            // The activation section is shown only when an activation object exists and reports
            // activated; otherwise the layout's own visibility is kept.
            if (AppContext.activation != null && AppContext.activation.activated)
                findViewById(R.id.layoutActivationMain).setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            // Any failure while building the screen is logged and then closes the screen through
            // errorSettingClose.
            errorSettingClose();
        }
    }

}
