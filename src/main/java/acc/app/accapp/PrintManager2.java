/*
 * Turns bills, bonds, orders, reports and barcodes into printouts on receipt or page printers. The
 * public print methods start a background Thread that calls printBitmap or printOrderChild. These
 * either queue a Network row for another device through insertNetworkPrint, or load the printer's
 * Printers row into a PrinterConfig and build a BillPrinter renderer for the report type. That
 * renderer then opens a preview on the UI thread or renders bitmaps for a PrinterBase driver.
 * Drivers live in the shared printers array, reused by findOrCreatePrinter and released by
 * closeAll, and getPrinterGuid caches the last user-to-printer lookup. Most methods log exceptions
 * with ArbGlobal.addError instead of rethrowing them.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BarcodePrinter2;
import app.main.BillPrintTask;
import app.main.BillPrinter;
import app.main.BillReportPrinter;
import app.main.BillingUtils;
import app.main.BondPrinter;
import app.main.BondReceiptRenderer;
import app.main.CancelMigrationReport;
import app.main.EntryBondPrinter;
import app.main.EntryBondsAdapter;
import app.main.MovementFundReport;
import app.main.OrderItemsPrinter;
import app.main.PartsLoadTask;
import app.main.ReceiptBitmapLoader;
import app.main.TaxReport;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.LicenseManager;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ReportFormatUtils;
import acc.db.arbdatabase.SqlText;

import printer2.BixolonPrinter;
import printer2.EpsonPrinter;
import printer2.EpsonPrinter2;
import printer2.GoldenPrinter;
import printer2.PrintHelper;
import printer2.PrinterBase;
import printer2.SunmiPrinter;

import report.ExportMode;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PrintManager2 implements AppContext.Printing {
	    /**
	     * Holds printer settings after loadPrinterConfig has mapped the stored codes. The field
	     * defaults are what callers get when the row is missing or the query fails, so an unknown
	     * printer takes the companyType 1 (page printing) path of printBitmaps.
	     */
	    public static final class PrinterConfig {
	        public int footer = 3;
	        public boolean hasBuzzer = false;
	        /**
	         * Brand code 1 to 5 after mapping. 1 means page/A4 printing in printBitmaps, 3 builds
	         * an Epson driver, 4 Bixolon and 5 Sunmi or Golden; 2 falls through to Golden in
	         * findOrCreatePrinter.
	         */
	        public int companyType = 1;
	        public int model = 0;
	        /**
	         * Copied into the driver's waitBeforePrint when findOrCreatePrinter creates the
	         * driver.
	         */
	        public boolean openDrawerOnPrint = true;
	        /**
	         * Paper size handed to every renderer; loadPrinterConfig sets it to -1 for companyType
	         * 1.
	         */
	        public int size = 0;
	        public String server = "";
	        /**
	         * Connection code after mapping; the value 3 makes findOrCreatePrinter match drivers
	         * without comparing the server address.
	         */
	        public int contactType = 2;
	    }

	    /**
	     * Passed only to MovementFundReport, the fallback renderer in printBitmap.
	     */
	    public EntryBondsAdapter owner;
	    /**
	     * One-entry cache for getPrinterGuid, holding the last user GUID looked up and the printer
	     * GUID found for it. Both start as the all-zero GUID, which this class treats as "no
	     * value".
	     */
	    public String cachedUserGuid = "00000000-0000-0000-0000-000000000000";
	    public String cachedPrinterGuid = "00000000-0000-0000-0000-000000000000";
	    /**
	     * Driver pool of 25 slots, allocated lazily by findOrCreatePrinter and set back to null by
	     * closeAll.
	     */
	    public PrinterBase[] printers;

	    /**
	     * Reads one Printers row by GUID and translates its Company and Contact codes into the
	     * encoding used by findOrCreatePrinter and printBitmaps. On a missing row it shows a toast
	     * and returns the defaults. On an exception it logs Acc1184 and returns whatever was
	     * filled in so far, so callers always receive a non-null config. The finally block closes
	     * the cursor whenever the query returned one.
	     */
	    public static PrinterConfig loadPrinterConfig(final String printerGuid) {
	        final PrinterConfig config = new PrinterConfig();
	        try {
	            ArbDbCursor c = null;
	            try {
	                final String sql = "select GUID, Company, Model, Server, Contact, " + "IsBuzzer, IsOpenDrawer, Size, Footer from Printers where GUID = " + SqlText.quoteGuid(printerGuid);
	                c = AppDatabase.getDb().rawQuery(sql);
	                c.moveToFirst();
	                if (!c.isAfterLast()) {
	                    c.getGuid("GUID");
	                    int companyInt = c.getInt("Company");
	                    // The stored Company is shifted up by one, and any value outside 1 to 4
	                    // (for example 0) becomes 1. A stored 3 thus becomes companyType 4 and
	                    // gets a BixolonPrinter.
	                    if (companyInt == 1) companyInt = 2;
	                    else if (companyInt == 2) companyInt = 3;
	                    else if (companyInt == 3) companyInt = 4;
	                    else if (companyInt == 4) companyInt = 5;
	                    else companyInt = 1;
	                    config.companyType = companyInt;
	                    config.model = c.getInt("Model");
	                    config.server = c.getStr("Server");
	                    int contactInt = c.getInt("Contact");
	                    // Stored Contact 2 becomes 3, 1 becomes 2 and anything else becomes 1, so
	                    // only a stored 2 reaches the address-free match in findOrCreatePrinter.
	                    if (contactInt == 2) contactInt = 3;
	                    else if (contactInt == 1) contactInt = 2;
	                    else contactInt = 1;
	                    config.contactType = contactInt;
	                    config.hasBuzzer = c.getBool("IsBuzzer");
	                    config.openDrawerOnPrint = c.getBool("IsOpenDrawer");
	                    config.size = c.getInt("Size");
	                    config.footer = c.getInt("Footer");
	                    // For companyType 1 the stored Size is discarded and -1 is used instead.
	                    if (config.companyType == 1)
	                        config.size = -1;
	                } else {
	                    // With no row the defaults remain, including companyType 1, so a later
	                    // printBitmaps call goes to page printing.
	                    AppDatabase.showToast(R.string.mes_record_record_print);
	                }
	            } finally {
	                if (c != null) c.close();
	            }
	        } catch (final Exception ex) {
	            ArbGlobal.addError("Acc1184", ex);
	        }
	        return config;
	    }

	    /**
	     * Returns a cached driver matching the config, or builds one in the first free slot. The
	     * loops do not break, so when several slots match, the highest index wins. A driver is
	     * keyed only by connection/address, model and company. Drawer and buzzer flags changed
	     * later in the Printers table therefore do not reach an existing driver until closeAll
	     * empties the pool. The only call in this class runs inside the UI-thread runnable of
	     * printBitmaps.
	     */
	    public static PrinterBase findOrCreatePrinter(PrintManager2 self, final PrinterConfig config) {
	        if (self.printers == null) self.printers = new PrinterBase[25];

	        int existingIndex = -1;

	        // contact type 3 is matched by model and company, the others also by server address
	        if (config.contactType == 3) {
	            // A match is a stored driver with connectionType 3 whose modelIndex equals the
	            // config model and whose port equals the companyType.
	            for (int i = 0; i < self.printers.length; i++) {
	                if (self.printers[i] != null) {
	                    if (self.printers[i].connectionType == 3
	                        && self.printers[i].modelIndex == config.model
	                        && self.printers[i].port == config.companyType) {
	                        existingIndex = i;
	                    }
	                }
	            }
	        } else {
	            for (int i = 0; i < self.printers.length; i++) {
	                // Here a match needs the same server address first, then the same model and a
	                // port equal to companyType.
	                if (self.printers[i] != null && self.printers[i].address.equals(config.server)) {
	                    if (self.printers[i].modelIndex == config.model
	                        && self.printers[i].port == config.companyType) {
	                        existingIndex = i;
	                    }
	                }
	            }
	        }

	        // With no match, the code takes the lowest null slot, builds the brand's driver there
	        // and returns it.
	        if (existingIndex == -1) {
	            // first free slot
	            int newIndex = 0;
	            while (self.printers[newIndex] != null) newIndex++;

	            ArbGlobal.addMes("--------------------------------" + "CreateBase: " + Integer.toString(newIndex));
	            ArbGlobal.addMes("--------Server: " + config.server + " model: " + Integer.toString(config.model));
	            ArbGlobal.addMes("--------company: " + ReportFormatUtils.printerBrandName(config.companyType));

	            // Driver class by brand: 3 Epson, 4 Bixolon, 5 Sunmi, and 2 or any other value
	            // GoldenPrinter. Every constructor gets the server, model, contact and company
	            // codes.
	            if (config.companyType == 3) {
	                // EpsonPrinter2 is the older driver, as on the printer card and in the printers' test.
	                if (SettingsActivity.usePrinterEpsonOld) {
	                    self.printers[newIndex] = new EpsonPrinter2(AppContext.current,
	                        config.server, config.model, config.contactType, config.companyType);
	                } else {
	                    self.printers[newIndex] = new EpsonPrinter(AppContext.current,
	                        config.server, config.model, config.contactType, config.companyType);
	                }
	            } else if (config.companyType == 4) {
	                self.printers[newIndex] = new BixolonPrinter(AppContext.current,
	                    config.server, config.model, config.contactType, config.companyType);
	            } else if (config.companyType == 5) {
	                if (SettingsActivity.usePrinterSunmiOld) {
	                    // With the older Sunmi setting a GoldenPrinter is used instead, and the
	                    // model is first converted through SunmiPrinter.toCodePage rather than
	                    // passed as is.
	                    self.printers[newIndex] = new GoldenPrinter(AppContext.current,
	                        config.server, SunmiPrinter.toCodePage(config.model), config.contactType, config.companyType);
	                } else {
	                    self.printers[newIndex] = new SunmiPrinter(AppContext.current,
	                        config.server, config.model, config.contactType, config.companyType);
	                }
	            } else {
	                self.printers[newIndex] = new GoldenPrinter(AppContext.current,
	                    config.server, config.model, config.contactType, config.companyType);
	            }
	            // The drawer and buzzer flags are set only here, at creation, and
	            // openDrawerOnPrint is stored as waitBeforePrint.
	            self.printers[newIndex].waitBeforePrint = config.openDrawerOnPrint;
	            self.printers[newIndex].hasBuzzer = config.hasBuzzer;

	            PrinterBase.log("Base: open");
	            existingIndex = newIndex;
	        }

	        return self.printers[existingIndex];
	    }

	    /**
	     * Prints one document of the given reportType for refGuid. The printer is the given GUID,
	     * or the user's printer from getPrinterGuid when that GUID is all-zero, with isPrintImage
	     * choosing the default there. A Network row is queued when an update is available, the
	     * call is not threaded, the report is not a barcode (11) and the database is MSSQL.
	     * Otherwise the document is rendered locally when SettingsActivity.printBill or
	     * useThreading is set, and if neither holds nothing happens.
	     */
	    public static void printBitmap(final PrintManager2 self, final ArbBaseActivity context, final String refGuid,
	        final String printerGuid, final int reportType, final boolean isPrintImage,
	        final String userGuid, final boolean withRemote, final boolean useThreading, final boolean isOnline,
	        final PreviewLabels previewLabels, final int copies) {
	        final String executeFlag = printerGuid.equals("00000000-0000-0000-0000-000000000000") ? self.getPrinterGuid(userGuid, isPrintImage) : printerGuid;

	        if (AppOptions.isUpdateAvailable && !useThreading
	            && reportType != 11 && AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
	            String previewFlag;
	            // Picks the network key by report type. For a POS bill (1), account mode 5 with
	            // remote gives remote, remote alone gives pos_and_remote, and neither gives pos.
	            // Types without a key, such as 7, return here and print nothing.
	            if (reportType == 1)
	                previewFlag = BillingUtils.accountMode == 5 && withRemote
	                    ? "remote"
	                    : withRemote
	                    ? "pos_and_remote"
	                    : "pos";
	            else if (reportType == 2) previewFlag = "bill";
	            else if (reportType == 6) previewFlag = "marge";
	            else if (reportType == 3)  previewFlag = "bond";
	            else if (reportType == 4) previewFlag = "entrybond";
	            else if (reportType == 8) previewFlag = "bondpos";
	            else if (reportType == 5) previewFlag = "fund";
	            else if (reportType == 9) previewFlag = "transfer";
	            else if (reportType == 10) previewFlag = "taxID";
	            else return;
	            // refGuid goes into the PrintGUID column and the resolved printer into
	            // PrinterGUID. ExtraGUID is all-zero, and isPrintImage fills the isLatin position.
	            insertNetworkPrint(previewFlag, refGuid, executeFlag, "00000000-0000-0000-0000-000000000000", isPrintImage);
	        } else if (SettingsActivity.printBill || useThreading) {
	            try {
	                // One config read serves both the renderer's size and footer and, later, the
	                // driver choice in printBitmaps.
	                final PrinterConfig printerConfig = loadPrinterConfig(executeFlag);
	                BillPrinter printer;
	                // Chooses the renderer by type: 1 POS bill, 7 cancel report, and 2, 6 and 9
	                // bill report with 6 and 9 passed as flags. 10 is the tax report, 3 and 4 the
	                // two bond kinds, 8 the bond receipt and 11 barcode. 5 or any other value gets
	                // the fund movement report.
	                if (reportType == 1) {
	                    printer = BillingUtils.accountMode == 5 ? null
	                        : new BillPrintTask(printerConfig.size, isPrintImage, isOnline, printerConfig.footer, refGuid);
	                } else if (reportType == 7) {
	                    printer = new CancelMigrationReport(printerConfig.size, isPrintImage, isOnline, printerConfig.footer, refGuid);
	                } else if (reportType == 2 || reportType == 6 || reportType == 9) {
	                    printer = new BillReportPrinter(refGuid, isPrintImage, printerConfig.size, printerConfig.footer, reportType == 6, reportType == 9, isOnline);
	                } else if (reportType == 10) {
	                    // For the tax report refGuid carries a numeric user id rather than a GUID,
	                    // converted with ArbConvert.StrToInt.
	                    int userID = ArbConvert.StrToInt(refGuid);
	                    printer = new TaxReport(userID, isPrintImage, printerConfig.size, printerConfig.footer, isOnline);
	                } else if (reportType == 3) {
	                    printer = new BondPrinter(printerConfig.size, isPrintImage, isOnline, printerConfig.footer, refGuid);
	                } else if (reportType == 4) {
	                    printer = new EntryBondPrinter(printerConfig.size, isPrintImage, isOnline, printerConfig.footer, refGuid);
	                } else if (reportType == 8) {
	                    printer = new BondReceiptRenderer(printerConfig.size, isPrintImage, isOnline, printerConfig.footer, refGuid);
	                } else if (reportType == 11) {
	                    printer = new BarcodePrinter2(refGuid, isPrintImage, printerConfig.size);
	                } else {
	                    printer = new MovementFundReport(self.owner, refGuid, isPrintImage, printerConfig.size, printerConfig.footer, isOnline);
	                }
	                BillPrinter printProcess = printer;

	                // Preview mode hands the renderer and config to PreviewWindowRunnable on the
	                // UI thread instead of printing directly; copies is not passed on this path.
	                if (isRemotePrintMode(useThreading)) {
	                    PreviewWindowRunnable runnable = new PreviewWindowRunnable(self, context, executeFlag, printProcess, previewLabels, isOnline, reportType, withRemote, refGuid, printerConfig);
	                    context.runOnUiThread(runnable);
	                } else {
	                    // Prints directly as the master copy. Barcodes (11) take the product path
	                    // in printBitmaps, where copies become the driver's copyCount.
	                    self.printBitmaps(context, printProcess, printerConfig, true, copies, reportType == 11);
	                    // A POS bill sent with remote is followed by one non-master print of the
	                    // item list from ReceiptBitmapLoader, rendered with the same size and
	                    // footer.
	                    if (reportType == 1 && withRemote) {
	                        ReceiptBitmapLoader itemsLoaderTask = new ReceiptBitmapLoader(refGuid, printerConfig.size, printerConfig.footer, isOnline);
	                        self.printBitmaps(context, itemsLoaderTask, printerConfig, false, 1, false);
	                    }
	                }
	            } catch (final Exception ex) {
	                ArbGlobal.addError("Acc365", ex);
	            }
	        }
	    }

	    /**
	     * Opens the cash drawer on the user's printer; printersDef is the fallback because
	     * isServer is false. In the MSSQL update mode it only queues a cash_drawer Network row,
	     * with the printer GUID as both print and printer GUID. Otherwise it posts ProcessRunnable
	     * with the loaded config on the UI thread.
	     */
	    public final void openCashDrawer(final ArbBaseActivity context, final String userGuid) {
	        try {
	            final String printerGuid = getPrinterGuid(userGuid, false);
	            // This network shortcut checks only the update flag and MSSQL, not useThreading as
	            // printBitmap does.
	            if (AppOptions.isUpdateAvailable && AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
	                insertNetworkPrint("cash_drawer", printerGuid, printerGuid, "00000000-0000-0000-0000-000000000000", false);
	                return;
	            }
	            final PrinterConfig config = loadPrinterConfig(printerGuid);
	            try {
	                context.runOnUiThread(new ProcessRunnable(this, config));
	            } catch (Exception ex) {
	                ArbGlobal.addError("Acc1190", ex);
	            }
	        } catch (Exception ex) {
	            ArbGlobal.addError("Acc883", ex);
	        }
	    }

	    /**
	     * Renders printProcess and prints it mIteration times. companyType 1 goes to page
	     * printing: with isPrintImageA4 each generated page goes through PrintHelper once per
	     * copy, otherwise the renderer prints itself in ExportMode.General. Other brands need a
	     * non-empty bitmap array with no recycled bitmap, checked on the calling thread. The
	     * driver lookup and the printing then run on the UI thread.
	     */
	    public final void printBitmaps(
	        final ArbBaseActivity context,
	        final BillPrinter printProcess,
	        final PrinterConfig config,
	        final boolean isMaster,
	        final int mIteration,
	        final boolean isProduct) {
	        try {
	            // company type 1 prints through the page printing helper or as A4
	            if (config.companyType == 1) {
	                if (AppOptions.isPrintImageA4) {
	                    ArbGlobal.addMes("isPrintImageA4_00: " + AppOptions.isPrintImageA4);
	                    android.graphics.Bitmap[] pages = printProcess.generate();
	                    if (pages != null) {
	                        PrintHelper printHelper = new PrintHelper(context);
	                        // Each copy repeats the whole page set; for example, 2 copies of a
	                        // 3-page job print pages 0, 1, 2, 0, 1, 2.
	                        for (int copyIdx = 0; copyIdx < mIteration; copyIdx++) {
	                            try {
	                                for (int p = 0; p < pages.length; p++) {
	                                    printHelper.printBitmap("Page_" + p, pages[p]);
	                                }
	                            } catch (Exception ex) {
	                                // just stop printing in case of any failure
	                                return;
	                            }
	                        }
	                        return;
	                    }
	                } else {
	                    ArbGlobal.addMes("isPrintImageA4_01: " + AppOptions.isPrintImageA4);
	                    ArbGlobal.addMes("printA4");
	                    // The renderer is given the activity and a job name before print is
	                    // called.
	                    printProcess.context = context;
	                    printProcess.jobName = "Print";
	                    printProcess.print(ExportMode.General);
	                }
	                // Also reached when isPrintImageA4 is on but generate returned null; nothing
	                // is printed in that case.
	                return;
	            }

	            // Setup/generate the image
	            final Bitmap[] bitmaps = printProcess.generate();
	            // A null or empty array, or any recycled bitmap, stops the job silently before
	            // anything is posted to the UI thread.
	            if (bitmaps == null) return;
	            if (bitmaps.length == 0) return;
	            for (int i = 0; i < bitmaps.length; i++) {
	                if (bitmaps[i].isRecycled()) return;
	            }

	            // Device-specific way to print
	            context.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    try {
	                        for (int i = 0; i < bitmaps.length; i++) {
	                            // The config is the same on every pass, so each bitmap reaches the
	                            // same driver; the first pass may create it.
	                            final PrinterBase base = findOrCreatePrinter(PrintManager2.this, config);
	                            // Product (barcode) prints hand the copy count to the driver as
	                            // copyCount and print each bitmap once with isLogo set. Other
	                            // prints clear isLogo and pass mIteration to printCopies, so a
	                            // bill with countPrint 2 calls printCopies(bitmap, 2, isMaster).
	                            if (isProduct) {
	                                base.isLogo = true;
	                                base.copyCount = mIteration;
	                                base.printCopies(bitmaps[i], 1, isMaster);
	                            } else {
	                                base.isLogo = false;
	                                base.printCopies(bitmaps[i], mIteration, isMaster);
	                            }
	                        }
	                    } catch (Exception ex) {
	                        ArbGlobal.addError("Acc345", ex);
	                    }
	                }
	            });
	        } catch (final Exception ex) {
	            ArbGlobal.addError("Acc1185", ex);
	        }
	    }

	    /**
	     * Prints the whole unprinted order on AppOptions.masterPrinterGuid. It returns early when
	     * no master printer is set, or when the account has no PosItems with Printer = 0, meaning
	     * nothing is left unprinted. listItems is the one-element array that printOrderChild reads
	     * later for its update.
	     */
	    public final void printOrderMaster(
	        final ArbBaseActivity context, final String accountGuid,
	        final boolean isLatin, final String[] listItems,
	        final boolean useThreading, final boolean isOnline) {
	        try {
	            if (AppOptions.masterPrinterGuid.equals("00000000-0000-0000-0000-000000000000")) return;
	            if (AppDatabase.getSql().getCount("PosItems", "ParentGUID = " + SqlText.quoteGuid(accountGuid) + " and Printer = 0") == 0) return;
	            String masterPrinter = AppOptions.masterPrinterGuid;
	            AppDatabase.getStringRes(R.string.master);
	            final PrinterConfig config = loadPrinterConfig(masterPrinter);
	            int orderSize = config.size;
	            int orderFooter = config.footer;
	            BillPrinter printProcess;
	            // The all-zero part GUID here takes the place of the part GUID that
	            // printOrderPartGuid passes.
	            OrderItemsPrinter orderItemsTask = new OrderItemsPrinter(accountGuid, "00000000-0000-0000-0000-000000000000", isLatin, orderSize, orderFooter, listItems, isOnline);
	            printProcess = orderItemsTask;
	            if (isRemotePrintMode(useThreading)) {
	                // On the preview path, PrintJobRunnable opens the order preview with the
	                // master printer GUID as its name.
	                context.runOnUiThread(new PrintJobRunnable(orderItemsTask, context, masterPrinter, isOnline));
	            } else {
	                // On the direct path, SettingsActivity.countPrintOrder copies are printed as
	                // master.
	                printBitmaps(context, printProcess, config, true, SettingsActivity.countPrintOrder, false);
	            }
	        } catch (final Exception ex) {
	            ArbGlobal.addError("Acc311", ex);
	        }
	    }

	    /**
	     * Prints the items of one part (printItemsGuid) on the given printer. It uses the same
	     * preview/direct split and copy count as printOrderMaster, but PartsLoadTask for the
	     * preview.
	     */
	    public final void printOrderPartGuid(
	        final ArbBaseActivity context, final String accountGuid,
	        final boolean isLatin, final String printItemsGuid, final String printerGuid,
	        final String[] listItems,
	        final boolean useThreading, final boolean isOnline) {
	        try {
	            final PrinterConfig config = loadPrinterConfig(printerGuid);
	            int orderSize = config.size;
	            int orderFooter = config.footer;
	            BillPrinter printProcess;
	            OrderItemsPrinter orderItemsTask = new OrderItemsPrinter(accountGuid, printItemsGuid, isLatin, orderSize, orderFooter, listItems, isOnline);
	            printProcess = orderItemsTask;

	            if (isRemotePrintMode(useThreading)) {
	                context.runOnUiThread(new PartsLoadTask(orderItemsTask, context, printerGuid, isOnline));
	            } else {
	                printBitmaps(context, printProcess, config, true, SettingsActivity.countPrintOrder, false);
	            }
	        } catch (final Exception ex) {
	            ArbGlobal.addError("Acc116", ex);
	        }
	    }

	    /**
	     * Prints an order's unprinted items in three steps. First the whole order goes to the
	     * master printer, then each part among those items goes to the part's printer and to its
	     * child parts' printers. Finally the items are marked as printed and the callback runs.
	     * With network orders on MSSQL it queues one order row instead and returns without calling
	     * the callback. The callback also stays uncalled when an exception is logged.
	     */
	    public static void printOrderChild(
	        final PrintManager2 self, final ArbBaseActivity context, final String accountGuid,
	        final CompletionCallback callback, final boolean isLatin,
	        final boolean useThreading, final boolean isOnline) {
	        try {
	            if (AppOptions.isNetworkOrder && AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
	                // Queues a network row with the account as print GUID, all-zero printer and
	                // extra GUID, and the caller's isLatin rather than the inverted value.
	                insertNetworkPrint("order", accountGuid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", isLatin);
	                return;
	            }
	            // When printLatinOrderDef is on, the caller's language choice is inverted.
	            final boolean isLon = SettingsActivity.printLatinOrderDef ? !isLatin : isLatin;
	            // Shared out-array: every renderer of this order gets the same array, and its
	            // element is used below as the PosItems GUID list in the update.
	            final String[] listItems = {""};
	            // the master printer gets the whole order first
	            self.printOrderMaster(context, accountGuid, isLon, listItems, useThreading, isOnline);
	            // Part names come from the Latin column when isLon is set.
	            String nameColumn = AppDatabase.getNameColumn();
	            if (isLon) nameColumn = AppDatabase.getLatinNameColumn();

	            // Returns one row per distinct part among the account's items with Printer = 0,
	            // giving its GUID, printer and name.
	            String query = " select Parts.GUID as PartGUID, Parts.PrinterGUID, Parts." + nameColumn + " as PartName " + " from PosItems " + " inner join Materials on Materials.GUID = PosItems.MaterialGUID " + " inner join Parts on Parts.GUID = Materials.PartGUID "
	                + " where PosItems.ParentGUID = " + SqlText.quoteGuid(accountGuid) + " and PosItems.Printer = 0 " + " group by Parts.GUID, Parts.PrinterGUID, Parts." + nameColumn;
	            final ArbDbCursor cursor = AppDatabase.getSql().rawQuery(query);
	            try {
	                cursor.moveToFirst();
	                while (!cursor.isAfterLast()) {
	                    final String partGuid = cursor.getGuid("PartGUID");
	                    cursor.getStr("PartName");
	                    final String cPrinterGuid = cursor.getGuid("PrinterGUID");
	                    // childCount is the number of Parts rows whose ParentGUID is this part.
	                    final int childCount = AppDatabase.getDb().getCount("Parts", "ParentGUID = " + SqlText.quoteGuid(partGuid));

	                    // part with child parts: print on its own printer and on each child part's printer
	                    if (childCount > 0) {
	                        // The part's own printer prints first, when one is set.
	                        if (!cPrinterGuid.equals("00000000-0000-0000-0000-000000000000"))
	                            self.printOrderPartGuid(context, accountGuid, isLon, partGuid, cPrinterGuid,
	                                listItems, useThreading, isOnline);
	                        final String cPartGuid = partGuid;
	                        query = " select GUID as PartGUID, PrinterGUID, BranchGUID, " + nameColumn + " as PartName from Parts " + " where ParentGUID = " + SqlText.quoteGuid(cPartGuid);
	                        final ArbDbCursor itemCursor = AppDatabase.getDb().rawQuery(query);
	                        try {
	                            itemCursor.getCountRow();
	                            itemCursor.moveToFirst();
	                            // Each qualifying child printer prints the parent part (cPartGuid)
	                            // rather than the child's GUID, so one part can be printed several
	                            // times on different printers.
	                            while (!itemCursor.isAfterLast()) {
	                                itemCursor.getGuid("PartGUID");
	                                itemCursor.getStr("PartName");
	                                final String childPrinterGuid = itemCursor.getGuid("PrinterGUID");
	                                final String cBranchGuid = itemCursor.getGuid("BranchGUID");
	                                // A child printer is used only when it is set and its branch matches the
	                                // session branch, or when the session branch is all-zero.
	                                if (!childPrinterGuid.equals("00000000-0000-0000-0000-000000000000") && (AppDatabase.session.branchGuid.equals(cBranchGuid) || AppDatabase.session.branchGuid.equals("00000000-0000-0000-0000-000000000000"))) {
	                                    self.printOrderPartGuid(context, accountGuid, isLon, cPartGuid,
	                                        childPrinterGuid, listItems, useThreading, isOnline);
	                                }
	                                itemCursor.moveToNext();
	                            }
	                        } finally {
	                            itemCursor.close();
	                        }
	                    }
	                    // part without child parts: print on its own printer if any
	                    else {
	                        // A part without children prints only on its own printer, and is
	                        // skipped when that printer is all-zero.
	                        if (!cPrinterGuid.equals("00000000-0000-0000-0000-000000000000"))
	                            self.printOrderPartGuid(context, accountGuid, isLon, partGuid, cPrinterGuid, listItems, useThreading, isOnline);
	                    }

	                    // move to next part on the table
	                    cursor.moveToNext();
	                }
	            } finally {
	                cursor.close();
	            }

	            // Marking happens only after all printers are handled, so the Printer = 0 filters
	            // in printOrderMaster and the part query still saw these items. Afterwards the
	            // counter is 1 or more and the next call skips them. Nothing is updated while
	            // listItems[0] is still empty.
	            if (!listItems[0].equals("")) {
	                query = " update PosItems set " + " Printer = Printer + 1 " + " where GUID in (" + listItems[0] + ")";
	                AppDatabase.getSql().execSQL(query);
	            }

	            // The callback runs on the calling thread, which for printOrder is its background
	            // thread.
	            if (callback != null)
	                callback.onPrintCompleted();

	        } catch (Exception ex) {
	            ArbGlobal.addError("Acc116", ex);
	        }
	    }

	    /**
	     * Queues a print request for other devices. userGuid fills the print GUID column,
	     * printerGuid the printer and branchGuid the extra GUID, while the row's branch is the
	     * session branch. With stored procedures the values go to proAddNetwork in that order,
	     * followed by isLatin and isPrintBillServer. Otherwise a Network row is inserted directly
	     * with a new GUID, IsEnable 1 and the current time.
	     */
	    public static void insertNetworkPrint(final String networkKey, final String userGuid, String printerGuid, final String branchGuid, final boolean isLatin) {
	        try {
	            String mQuery;
	            String mBranchGUID = AppDatabase.session.branchGuid;

	            if (AppOptions.usesStoredProcs()) {
	                mQuery = "exec proAddNetwork " + SqlText.quoteUnicodeForDatabase(networkKey);
	                mQuery += ", " + SqlText.quoteUnicodeForDatabase("");
	                mQuery += ", " + SqlText.quoteGuid(userGuid);
	                mQuery += ", " + SqlText.quoteGuid(printerGuid);
	                mQuery += ", " + SqlText.quoteGuid(mBranchGUID);
	                mQuery += ", " + SqlText.quoteGuid(branchGuid);
	                mQuery += ", " + SqlText.booleanToSql(isLatin);
	                mQuery += ", " + SqlText.booleanToSql(AppOptions.isPrintBillServer);
	            } else {
	                // For the order and pos keys with isPrintBillServer, the branch comes from the
	                // customer's address: AddressID 1 uses the second address's branch and any
	                // other value the first. An all-zero result keeps the session branch. Only the
	                // direct insert path does this.
	                if (AppOptions.isPrintBillServer && (networkKey.equals("order") || networkKey.equals("pos"))) {
	                    String sqlQuery = "select  case AddressID " + "   when 1 then Coalesce(Addy2.BranchGUID, '00000000-0000-0000-0000-000000000000') " + "   else Coalesce(Addy1.BranchGUID, '00000000-0000-0000-0000-000000000000') end as BranchGUID " + " from Pos " + " inner join Customers on Pos.CustomerGUID = Customers.GUID " + " left join Addy as Addy1 on Customers.AddyGUID = Addy1.GUID " + " left join Addy as Addy2 on Customers.Addy2GUID = Addy2.GUID " + " where Pos.GUID = " + SqlText.quoteGuid(userGuid) + " ";
	                    final String mBranchCode = AppDatabase.getSql().getValueSQL(sqlQuery, "BranchGUID", "00000000-0000-0000-0000-000000000000");
	                    if (!mBranchCode.equals("00000000-0000-0000-0000-000000000000"))
	                        mBranchGUID = mBranchCode;
	                }
	                mQuery = " insert into Network " + " (GUID, KeyName, Name, PrintGUID, PrinterGUID, BranchGUID, ExtraGUID, IsLatin, IsEnable, ModifiedDate) " + " values " + " ('" + ArbSQLGlobal.newGuid() + "', '" + networkKey + "', '', " + SqlText.quoteGuid(userGuid) + ", " + SqlText.quoteGuid(printerGuid) + "," + SqlText.quoteGuid(mBranchGUID) + "," + SqlText.quoteGuid(branchGuid) + "," + " " + ArbConvert.BoolToSql(isLatin) + ", 1, " + "'" + AppDatabase.getDateTimeNow() + "') ";
	            }
	            // Both query forms run through the same execSQL; on failure the error is logged as
	            // Acc085 and the request is dropped.
	            AppDatabase.getSql().execSQL(mQuery);
	        } catch (final Exception ex) {
	            ArbGlobal.addError("Acc085", ex);
	        }
	    }

	    /**
	     * Decides between preview (true) and direct printing. Account mode 12 without a license
	     * always previews; otherwise the caller's useThreading decides.
	     */
	    public static boolean isRemotePrintMode(final boolean useThreading) {
	        if (BillingUtils.accountMode == 12 && LicenseManager.isUnlicensed()) {
	            return true;
	        }
	        return useThreading;
	    }

	    /**
	     * Releases every driver and drops the pool, so the next findOrCreatePrinter starts with a
	     * new 25-slot array and new drivers.
	     */
	    public final void closeAll() {
	        try {
	            ArbGlobal.addMes("closeAll Printer");
	            if (printers != null) {
	                for (int i = 0; i < printers.length; i++)
	                    if (printers[i] != null) printers[i].releasePrinter();
	                printers = null;
	            }
	        } catch (final Exception ex) {
	            ArbGlobal.addError("Acc893", ex);
	        }
	    }

	    /**
	     * Resolves the printer configured for a user, using a one-entry cache. A repeated user
	     * gets the cached printer without a query, or the default when that printer is all-zero. A
	     * new user is looked up in Users and cached even when no printer is set. For example, user
	     * A with no printer: the first call queries and returns the default, and the second
	     * returns the default without a query. An all-zero userGuid matches the initial cache and
	     * goes straight to the default.
	     */
	    public final String getPrinterGuid(final String userGuid, final boolean isServer) {
	        try {
	            if (cachedUserGuid.equals(userGuid)) {
	                if (!cachedPrinterGuid.equals("00000000-0000-0000-0000-000000000000"))
	                    return cachedPrinterGuid;
	            } else {
	                final String printerGuid = AppDatabase.getDb().getValueGuid("Users",
	                    "PrinterGUID", "GUID = " + SqlText.quoteGuid(userGuid));
	                cachedUserGuid = userGuid;
	                cachedPrinterGuid = printerGuid;
	                if (!printerGuid.equals("00000000-0000-0000-0000-000000000000"))
	                    return printerGuid;
	            }
	        } catch (final Exception ex) {
	            // If the query throws, the cache keeps its old values and the default is returned.
	            ArbGlobal.addError("Acc734", ex);
	        }
	        // The fallback depends on isServer: printerLatinBillsDef when it is true, printersDef
	        // otherwise.
	        return isServer ? AppOptions.printerLatinBillsDef : AppOptions.printersDef;
	    }

	    /**
	     * Prints a bill on a new background thread and returns before printing starts. isMarge
	     * selects report 6 and wins over isTransfer (report 9), and both print one copy. Otherwise
	     * report 2 prints SettingsActivity.countPrint copies. withRemote comes from
	     * SettingsActivity.printRemoteSystem.
	     */
	    public final void printBill(
	        final ArbBaseActivity context,
	        final String refGuid,
	        final String printerGuid,
	        final boolean isPrintImage,
	        final String userGuid,
	        final boolean isMarge,
	        final boolean isTransfer,
	        final boolean useThreading,
	        final boolean isOnline,
	        final PreviewLabels previewLabels) {
	        try {
	            new Thread() {
	                @Override
	                public void run() {
	                    try {
	                        if (isMarge) {
	                            printBitmap(PrintManager2.this, context, refGuid, printerGuid, 6, isPrintImage, userGuid, SettingsActivity.printRemoteSystem, useThreading, isOnline, previewLabels, 1);
	                        } else if (isTransfer) {
	                            printBitmap(PrintManager2.this, context, refGuid, printerGuid, 9, isPrintImage, userGuid, SettingsActivity.printRemoteSystem, useThreading, isOnline, previewLabels, 1);
	                        } else {
	                            printBitmap(PrintManager2.this, context, refGuid, printerGuid, 2, isPrintImage, userGuid, SettingsActivity.printRemoteSystem, useThreading, isOnline, previewLabels, SettingsActivity.countPrint);
	                        }
	                    } catch (Exception ex) {
	                        ArbGlobal.addError("Acc512", ex);
	                    }
	                }
	            }.start();
	        } catch (Exception ex) {
	            ArbGlobal.addError("Acc890", ex);
	        }
	    }

	    /**
	     * Prints a bond (report 3) as a single copy on a background thread.
	     */
	    public final void printBond(final ArbBaseActivity context, final String bondGuid, final String printerGuid, final boolean isPrintImage, final String userGuid, final boolean useThreading, final boolean isOnline, final PreviewLabels previewLabels) {
	        try {
	            new Thread() {
	                @Override
	                public void run() {
	                    try {
	                        printBitmap(PrintManager2.this, context, bondGuid, printerGuid, 3, isPrintImage, userGuid, SettingsActivity.printRemoteSystem, useThreading, isOnline, previewLabels, 1);
	                    } catch (Exception ex) {
	                        ArbGlobal.addError("Acc255", ex);
	                    }
	                }
	            }.start();
	        } catch (Exception ex) {
	            ArbGlobal.addError("Acc884", ex);
	        }
	    }

	    /**
	     * Runs printOrderChild on a background thread, so callback is invoked on that thread, not
	     * on the UI thread.
	     */
	    public final void printOrder(
	        final ArbBaseActivity context, final String accountGuid, final CompletionCallback callback,
	        final boolean isLatin, final boolean useThreading, final boolean isOnline) {
	        try {
	            new Thread() {
	                @Override
	                public void run() {
	                    try {
	                        printOrderChild(PrintManager2.this, context, accountGuid, callback, isLatin, useThreading, isOnline);
	                    } catch (Exception ex) {
	                        ArbGlobal.addError("Acc470", ex);
	                    }
	                }
	            }.start();
	        } catch (final Exception ex) {
	            ArbGlobal.addError("Acc879", ex);
	        }
	    }

	    /**
	     * Prints a POS bill (report 1, countPrint copies) on a background thread, then its order
	     * slips when isOrder, isOrderAll and a one-session setup all hold. In socket mode the
	     * slips are left to socketClient. Otherwise printOrderChild runs with isPrintImage as its
	     * isLatin argument and no callback. The slips start once printBitmap returns, which may be
	     * before its UI-thread printing has finished.
	     */
	    public final void printPOS(final ArbBaseActivity context, final String accountGuid, final String printerGuid, final boolean isOrder, final boolean isPrintImage, final String userGuid, final boolean withRemote, final boolean useThreading, final boolean isOnline, final boolean isOrderAll, final PreviewLabels previewLabels) {
	        try {
	            new Thread() {
	                @Override
	                public void run() {
	                    try {
	                        printBitmap(PrintManager2.this, context, accountGuid, printerGuid, 1, isPrintImage, userGuid, withRemote, useThreading, isOnline, previewLabels, SettingsActivity.countPrint);
	                        if (isOrder && isOrderAll && AppOptions.isSessionOne()) {
	                            if (AppContext.isSocketMode())
	                                AppContext.socketClient.setPrintOrderSocket(accountGuid);
	                            else
	                                printOrderChild(PrintManager2.this, context, accountGuid, null, isPrintImage, useThreading, isOnline);
	                        }
	                    } catch (Exception ex) {
	                        ArbGlobal.addError("Acc495", ex);
	                    }
	                }
	            }.start();
	        } catch (Exception ex) {
	            ArbGlobal.addError("Acc886", ex);
	        }
	    }
	
	    /** The POS print under the name the sync screens use; same arguments as printPOS. */
	    public final void printPosAsync(final ArbBaseActivity context, final String accountGuid, final String printerGuid, final boolean isOrder, final boolean isPrintImage, final String userGuid, final boolean withRemote, final boolean useThreading, final boolean isOnline, final boolean isOrderAll, final PreviewLabels previewLabels) {
	        printPOS(context, accountGuid, printerGuid, isOrder, isPrintImage, userGuid, withRemote, useThreading, isOnline, isOrderAll, previewLabels);
	    }

	    /** A plain bill (neither margins nor transfer) printed through printBill. */
	    public final void printBillAsync(final ArbBaseActivity context, final String refGuid, final String printerGuid, final boolean isPrintImage, final String userGuid, final boolean useThreading, final boolean isOnline, final PreviewLabels previewLabels) {
	        printBill(context, refGuid, printerGuid, isPrintImage, userGuid, false, false, useThreading, isOnline, previewLabels);
	    }

	    /** The order slips (kitchen parts) of a POS bill, printed through printOrder. */
	    public final void printPartsAsync(final ArbBaseActivity context, final String accountGuid, final PrintOptions options, final boolean isLatin, final boolean useThreading, final boolean isOnline) {
	        // No callback is passed, so completion of the order print is not reported to the
	        // caller.
	        printOrder(context, accountGuid, null, isLatin, useThreading, isOnline);
	    }

	    public final void closeAllPrinters() {
	        closeAll();
	    }

	    /** printBitmap under the name the print threads of the other screens use (same arguments). */
	    public static void printDocument(final PrintManager2 self, final ArbBaseActivity context, final String refGuid,
	        final String printerGuid, final int reportType, final boolean isPrintImage,
	        final String userGuid, final boolean withRemote, final boolean useThreading, final boolean isOnline,
	        final PreviewLabels previewLabels, final int copies) {
	        printBitmap(self, context, refGuid, printerGuid, reportType, isPrintImage, userGuid, withRemote, useThreading, isOnline, previewLabels, copies);
	    }

	    /** Queues a notice for the other devices in the same Network queue as insertNetworkPrint (key "change_tables"). */
	    public static void addTableChange(final String networkKey, final String tableName, final String printerGuid, final String branchGuid, final boolean isLatin) {
	        // tableName fills the print GUID position, printerGuid the PrinterGUID column and
	        // branchGuid the ExtraGUID column.
	        insertNetworkPrint(networkKey, tableName, printerGuid, branchGuid, isLatin);
	    }
}
