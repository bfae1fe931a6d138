/*
 * An activity base that keeps the GUID of the bill on screen and routes its print, document sync,
 * order sync and socket requests. Most work is posted to the UI thread through runOnUiThread,
 * either as a task object or as a Runnable that starts a sync thread. sendDocumentLog,
 * startDocumentSync, startOrderSync and sendOrderSocket do nothing while billGuid is still the
 * all-zero default. printBill and printTicket pass it on regardless. The later methods forward
 * other names to the record screen's own operations.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.app.accapp.PrintManager2;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.UserStatusLogger;

import arb.mhm.arbstandard.ArbGlobal;

public class SyncActivity2 extends UserStatusLogger {

    /** The bill on the screen (set by the POS screens and the bill screens). */
    public String billGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * billGuid is read now, when the task is built, not when the UI thread runs it.
     */
    public final void printBill(boolean isAddedNow, String text, boolean invoiceOnly, boolean cp, PreviewLabels parentActivity) {
        runOnUiThread(new DeliveryTask(this, billGuid, isAddedNow, text, invoiceOnly, cp, parentActivity));
    }

    public final void sendPrintRequest(String machine, String printerIp, boolean invoiceOnly, boolean invoiceAndOrder,
                                       String configPrint, boolean insiderPos, boolean portableSys, boolean isCreateOrder, PreviewLabels helperActivity) {
        // Account mode 7 outside session one always prints more than the invoice.
        if (((BillingUtils) null).accountMode == 7 && !AppOptions.isSessionOne())
            invoiceOnly = false;
        try {
            // With socket printing on a SQL client, the request goes to the socket client and
            // local printing is skipped. If this check throws, the code falls through to local
            // printing.
            if (AppOptions.isPrintSocket && AppDatabase.getDatabase().connection.isClientSQL()) {
                AppContext.socketClient.setPrintPosSocket(machine, configPrint,
                        invoiceOnly && isCreateOrder,
                        ((BillingUtils) null).accountMode == 2);
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc989", e);
        }

        // invoiceOnly may be reassigned above, so it is copied to a final local for the anonymous
        // Runnable.
        final boolean finalInvoiceOnly = invoiceOnly;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isRemoteSystem = SettingsActivity.printRemoteSystem;
                    // Account mode 5 forces remote printing whatever the setting says.
                    if (((BillingUtils) null).accountMode == 5) {
                        isRemoteSystem = true;
                    }

                    AppContext.printManager.printPosAsync(SyncActivity2.this, machine, printerIp,
                            finalInvoiceOnly, invoiceAndOrder, configPrint,
                            isRemoteSystem, insiderPos, portableSys,
                            isCreateOrder, helperActivity);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc988", e);
                }
            }
        });
    }

    public final void printTicket(boolean isAddedNow, String text, boolean cp, PreviewLabels reportActivity) {
        // Same as printBill but posts DeliveryTaskNoCheck, without the invoice-only flag.
        runOnUiThread(new DeliveryTaskNoCheck(this, billGuid, isAddedNow, text, cp, reportActivity));
    }

    public final void sendDocumentLog(boolean p1, String p2, boolean p3, boolean p4, final PreviewLabels label) {
        if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
            // The GUID is captured before posting, so a later change to billGuid does not redirect
            // the queued work.
            final String guid = billGuid;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppContext.printManager.printBillAsync(SyncActivity2.this, guid,
                            "00000000-0000-0000-0000-000000000000", p1,
                            p2, p3, p4, label);
                }
            });
        }
    }

    public final void startDocumentSync(boolean p1, String p2, boolean p3, boolean p4, final PreviewLabels label) {
        if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
            final String guid = billGuid;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrintManager2 printManager = (PrintManager2) AppContext.printManager;
                    try {
                        // The sync runs on its own thread, started from the UI thread; start
                        // failures are only logged.
                        new DocumentSyncThread(printManager, SyncActivity2.this, guid, p1, p2, p3, p4, label).start();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc891", e);
                    }
                }
            });
        }
    }

    public final void startOrderSync(boolean p1, String p2, boolean p3, boolean p4, final PreviewLabels label) {
        if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
            final String guid = billGuid;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrintManager2 printManager = (PrintManager2) AppContext.printManager;
                    try {
                        new OrderSyncThread(printManager, SyncActivity2.this, guid, p1, p2, p3, p4, label).start();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc884", e);
                    }
                }
            });
        }
    }

    @Override
    public void startSetting() {
        super.startSetting();
    }

    public final void sendOrderSocket(PosBillScreen p1, boolean p2, boolean p3, boolean posSocketLocal) {
        if (billGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }

        final String guid = billGuid;
        // A socket client sends just the GUID; otherwise ShowItemTask runs on the UI thread with
        // the screen and flags.
        if (AppContext.isSocketClient()) {
            try {
                AppContext.socketClient.setPrintOrderSocket(guid);
            } catch (Exception e) {
                ArbGlobal.addError("Acc990", e);
            }
        } else {
            runOnUiThread(new ShowItemTask(this, guid, p1, p2, p3, posSocketLocal));
        }
    }

    // ---- the record screen's actions under the names the screens of another version call them

    public boolean insertRecord(boolean realTime, boolean ifNeeded) throws Exception {
        // Forwards both flags to insertDocument and rethrows its exceptions, unlike showRecord
        // which logs them.
        return insertDocument(realTime, ifNeeded);
    }

    public boolean updateRecord(boolean realTime, boolean ifNeeded) throws Exception {
        return updateDocument(realTime, ifNeeded);
    }

    public final void logChange(int number, String guid, int state, double total, int records) {
        // Passes the save result (number, GUID, state, total, record count) on to afterSave
        // unchanged.
        afterSave(number, guid, state, total, records);
    }

    public void clearForm(boolean isNew) {
        // clearForm, beginNewRecord and resetRecord all end in clearFields; resetRecord always
        // passes true.
        clearFields(isNew);
    }

    /** Starts a new record on the screen. */
    public void beginNewRecord(boolean isNew) {
        clearFields(isNew);
    }

    public void startNew() {
        // startNew and reloadView both reset the form through resetFormOnUi.
        resetFormOnUi();
    }

    public void resetRecord() {
        clearFields(true);
    }

    public void refreshViews() {
        // refreshViews and refreshLayout both call refreshForm.
        refreshForm();
    }

    public void reloadView() {
        resetFormOnUi();
    }

    public void refreshLayout() {
        refreshForm();
    }

    /** Shows the record of the GUID (its position idx in the list). */
    public void showRecord(int idx, String guid) {
        try {
            // loadRecordById takes the GUID first and the index second, the reverse of this
            // method's order; failures are logged, not thrown.
            loadRecordById(guid, idx);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1196", e);
        }
    }

    public void reloadRecord(int idx, String guid) {
        // Same as showRecord, with errors logged there.
        showRecord(idx, guid);
    }
}
