/*
 * Handles taps on the report preview list. A first tap on a row only marks it selected. A tap on
 * the row that is already selected builds a dialog of actions for that row's linked records,
 * unless accountMode is 7. Each action is wired only when its GUID is neither the zero GUID
 * literal nor empty and its canView permission and mode checks pass; otherwise its layout is
 * hidden. The dialog is kept in adapter.loadingDialog and is not rebuilt while it is showing.
 * Every path ends by recording the tapped position and redrawing the list.
 */
package app.main;

import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.GuidRecord;
import acc.db.arbdatabase.LicenseManager;
import acc.db.arbdatabase.TitledDialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ItemClickListener2 implements AdapterView.OnItemClickListener {
    /**
     * Adapter whose rows, selection fields and dialog this listener reads and updates; it also
     * supplies the inner ClickListener type given to every button.
     */
    public final ReportPreviewAdapter adapter;

    public ItemClickListener2(ReportPreviewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Local alias only; all the state this method changes lives on the adapter, so other users
        // of the adapter see the new selection and dialog.
        ReportPreviewAdapter adapter = this.adapter;
        // A second click on the already selected row opens the preview dialog
        if (adapter.selectedRow == position) {
            // Any exception while reading the row or building the dialog is logged under Acc744
            // and swallowed, so the selection update after this block still runs.
            try {
                // In mode 7 the second tap builds nothing and only re-marks the selection below.
                if (BillingUtils.accountMode != 7) {
                    // selectedIndex records the row the dialog is being opened for, while
                    // selectedRow is the field compared above for the second-tap test.
                    adapter.selectedIndex = position;
                    // An out-of-range position or a null row throws here, and a null GUID field
                    // throws at its first equals call below; the catch logs either case.
                    GuidRecord guidTable1 = adapter.rows[position];
                    String accountGuid = guidTable1.accountGuid;
                    String customerGuid = guidTable1.customerGuid;
                    String noteGuid = guidTable1.noteGuid;
                    String materialGuid = guidTable1.materialGuid;
                    String groupGuid = guidTable1.groupGuid;
                    String billGuid = guidTable1.billGuid;
                    String bondGuid = guidTable1.bondGuid;
                    String posGuid = guidTable1.posGuid;
                    String orderGuid = guidTable1.orderGuid;
                    String tableGuid = guidTable1.tableGuid;
                    String partGuid = guidTable1.partGuid;
                    String entryGuid = guidTable1.entryGuid;
                    String hostGuid = guidTable1.hostGuid;
                    // A nonzero version alone is enough to open the dialog, even when every GUID
                    // is the zero literal, and it is also required for the activation buttons.
                    int version = guidTable1.version;
                    // Rows whose links are all the empty GUID have nothing to open
                    if (version != 0
                            || !materialGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !accountGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !customerGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !noteGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !partGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !tableGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !groupGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !billGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !entryGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !hostGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !bondGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !posGuid.equals("00000000-0000-0000-0000-000000000000")
                            || !orderGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        if (version == 0 && materialGuid.equals("") && accountGuid.equals("")
                                && customerGuid.equals("")) {
                            noteGuid.equals("");
                        }
                        // A new dialog is built only when none exists or the previous one is no
                        // longer showing, so repeated second taps while it is open add nothing but
                        // the re-selection.
                        if (adapter.loadingDialog == null
                                || !adapter.loadingDialog.isShowing()) {
                            // The dialog comes from the source_preview layout; each section below
                            // either wires its button or hides its enclosing layout, so only the
                            // actions that apply to this row remain.
                            adapter.loadingDialog =
                                    new TitledDialog(adapter.reportView, R.layout.source_preview, R.string.resources);
                            // The two activation sections need a nonzero version, the
                            // activation_options permission and a pending activation; unlike the
                            // other sections, both branches set their layouts' visibility
                            // explicitly.
                            if (version != 0
                                    && BillingUtils.canView("activation_options")
                                    && LicenseManager.isActivationPending()) {
                                Button butMainActive = (Button) adapter.loadingDialog.findViewById(R.id.butMainActive);
                                // Each button gets a distinct numeric tag and its own
                                // ClickListener instance; the tag is the only per-button value
                                // handed to the listener, so tags must stay unique within this
                                // dialog.
                                butMainActive.setTag(16);
                                butMainActive.setOnClickListener(adapter.new ClickListener());
                                adapter.loadingDialog.findViewById(R.id.layoutMainActive).setVisibility(View.VISIBLE);
                                Button butRecordActive = (Button) adapter.loadingDialog.findViewById(R.id.butRecordActive);
                                butRecordActive.setTag(21);
                                butRecordActive.setOnClickListener(adapter.new ClickListener());
                                adapter.loadingDialog.findViewById(R.id.layoutRecordActive).setVisibility(View.VISIBLE);
                            } else {
                                adapter.loadingDialog.findViewById(R.id.layoutMainActive).setVisibility(View.GONE);
                                adapter.loadingDialog.findViewById(R.id.layoutRecordActive).setVisibility(View.GONE);
                            }
                            // The same test is repeated for every section: GUID not the zero
                            // literal, GUID not empty, permission key passing canView, and for
                            // some sections a mode bar. Example: a row with groupGuid set but
                            // accountMode 10 hides layoutEntryBonds.
                            if (!groupGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !groupGuid.equals("")
                                    && BillingUtils.canView("entry_bonds")
                                    && BillingUtils.accountMode != 10) {
                                Button butEntryBonds = (Button) adapter.loadingDialog.findViewById(R.id.butEntryBonds);
                                butEntryBonds.setTag(1);
                                butEntryBonds.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutEntryBonds).setVisibility(View.GONE);
                            // customerGuid drives three sections, trial balance, ledger and card
                            // accounts, each with its own permission key; only card accounts is
                            // also barred in mode 10.
                            if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !customerGuid.equals("")
                                    && BillingUtils.canView("trial_balance")) {
                                Button butTrialBalance = (Button) adapter.loadingDialog.findViewById(R.id.butTrialBalance);
                                butTrialBalance.setTag(2);
                                butTrialBalance.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutTrialBalance).setVisibility(View.GONE);
                            if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !customerGuid.equals("")
                                    && BillingUtils.canView("report_ledger")) {
                                Button butLedgerReport = (Button) adapter.loadingDialog.findViewById(R.id.butLedgerReport);
                                butLedgerReport.setTag(3);
                                butLedgerReport.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutLedgerReport).setVisibility(View.GONE);
                            if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !customerGuid.equals("")
                                    && BillingUtils.canView("card_accounts")
                                    && BillingUtils.accountMode != 10) {
                                Button butCardAccounts = (Button) adapter.loadingDialog.findViewById(R.id.butCardAccounts);
                                butCardAccounts.setTag(4);
                                butCardAccounts.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutCardAccounts).setVisibility(View.GONE);
                            // Reconciliation depends only on noteGuid and has no permission or
                            // mode check.
                            if (!noteGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !noteGuid.equals("")) {
                                Button butReconciliation = (Button) adapter.loadingDialog.findViewById(R.id.butReconciliation);
                                butReconciliation.setTag(15);
                                butReconciliation.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutReconciliation).setVisibility(View.GONE);
                            // Field customization is hidden for every row, whatever its GUIDs.
                            adapter.loadingDialog.findViewById(R.id.layoutFieldCustomize).setVisibility(View.GONE);
                            // tableGuid gates the employees card and partGuid the appointments
                            // card; both are also barred in mode 10.
                            if (!tableGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !tableGuid.equals("")
                                    && BillingUtils.canView("card_employees")
                                    && BillingUtils.accountMode != 10) {
                                Button butCardEmployees = (Button) adapter.loadingDialog.findViewById(R.id.butCardEmployees);
                                butCardEmployees.setTag(11);
                                butCardEmployees.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutCardEmployees).setVisibility(View.GONE);
                            if (!partGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !partGuid.equals("")
                                    && BillingUtils.canView("appointments")
                                    && BillingUtils.accountMode != 10) {
                                Button butCardPermanence = (Button) adapter.loadingDialog.findViewById(R.id.butCardPermanence);
                                butCardPermanence.setTag(12);
                                butCardPermanence.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutCardPermanence).setVisibility(View.GONE);
                            // materialGuid drives the customer card and customer statement buttons
                            // together, and modes 10, 11 and 14 hide both. Example: accountMode 11
                            // with materialGuid set still takes the else branch.
                            if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !materialGuid.equals("")
                                    && BillingUtils.canView("card_customers")
                                    && BillingUtils.accountMode != 10
                                    && BillingUtils.accountMode != 11
                                    && BillingUtils.accountMode != 14) {
                                Button butCardCustomers = (Button) adapter.loadingDialog.findViewById(R.id.butCardCustomers);
                                butCardCustomers.setTag(9);
                                butCardCustomers.setOnClickListener(adapter.new ClickListener());
                                Button butCustomerAccountStatement = (Button) adapter.loadingDialog.findViewById(R.id.butCustomerAccountStatement);
                                butCustomerAccountStatement.setTag(17);
                                butCustomerAccountStatement.setOnClickListener(adapter.new ClickListener());

                                // The activation report is shown only with its own permission and
                                // a pending activation; if either fails, its layout is not touched
                                // in this branch and keeps its layout-defined visibility.
                                if (BillingUtils.canView("activation_report")
                                        && LicenseManager.isActivationPending()) {
                                    Button butActivationReport = (Button) adapter.loadingDialog.findViewById(R.id.butActivationReport);
                                    butActivationReport.setTag(22);
                                    butActivationReport.setOnClickListener(adapter.new ClickListener());
                                    adapter.loadingDialog.findViewById(R.id.layoutActivationReport).setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The else branch hides all three customer layouts, including the
                                // activation report nested under the same condition above.
                                adapter.loadingDialog.findViewById(R.id.layoutCardCustomers).setVisibility(View.GONE);
                                adapter.loadingDialog.findViewById(R.id.layoutCustomerAccountStatement).setVisibility(View.GONE);
                                adapter.loadingDialog.findViewById(R.id.layoutActivationReport).setVisibility(View.GONE);
                            }
                            // accountGuid drives three sections: the materials card is barred only
                            // in mode 10, while the inventory and movement reports below are
                            // barred in modes 11 and 14 but allowed in mode 10.
                            if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !accountGuid.equals("")
                                    && BillingUtils.canView("card_materials")
                                    && BillingUtils.accountMode != 10) {
                                Button butCardMaterials = (Button) adapter.loadingDialog.findViewById(R.id.butCardMaterials);
                                butCardMaterials.setTag(5);
                                butCardMaterials.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutCardMaterials).setVisibility(View.GONE);
                            // The bill button depends on bondGuid and the POS button further down
                            // on billGuid; neither checks a permission, and only the bill button
                            // is barred in mode 10.
                            if (!bondGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !bondGuid.equals("")
                                    && BillingUtils.accountMode != 10) {
                                Button butBill = (Button) adapter.loadingDialog.findViewById(R.id.butBill);
                                butBill.setTag(6);
                                butBill.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutBill).setVisibility(View.GONE);
                            if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !accountGuid.equals("")
                                    && BillingUtils.canView("materials_inventory_report")
                                    && BillingUtils.accountMode != 11
                                    && BillingUtils.accountMode != 14) {
                                Button butMaterialsInventory = (Button) adapter.loadingDialog.findViewById(R.id.butMaterialsInventory);
                                butMaterialsInventory.setTag(7);
                                butMaterialsInventory.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutMaterialsInventory).setVisibility(View.GONE);
                            if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !accountGuid.equals("")
                                    && BillingUtils.canView("article_movement_report")
                                    && BillingUtils.accountMode != 11
                                    && BillingUtils.accountMode != 14) {
                                Button butArticleMovementReport = (Button) adapter.loadingDialog.findViewById(R.id.butArticleMovementReport);
                                butArticleMovementReport.setTag(10);
                                butArticleMovementReport.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutArticleMovementReport).setVisibility(View.GONE);
                            if (!billGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !billGuid.equals("")) {
                                Button butPOS = (Button) adapter.loadingDialog.findViewById(R.id.butPOS);
                                butPOS.setTag(8);
                                butPOS.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutPOS).setVisibility(View.GONE);
                            // The POS bond button depends only on orderGuid, with no permission or
                            // mode check.
                            if (!orderGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !orderGuid.equals("")) {
                                Button butPosBond = (Button) adapter.loadingDialog.findViewById(R.id.butPosBond);
                                butPosBond.setTag(13);
                                butPosBond.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutPosBond).setVisibility(View.GONE);
                            // Record state needs SQLite available and at least one of billGuid,
                            // bondGuid, posGuid or orderGuid set; the conditions are all joined by
                            // OR. Example: SQLite available with only orderGuid set shows the
                            // button; SQLite unavailable hides it whatever the GUIDs.
                            if (AppOptions.isSqliteAvailable()
                                    && ((!billGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !billGuid.equals(""))
                                    || (!bondGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !bondGuid.equals(""))
                                    || (!posGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !posGuid.equals("")
                                    || (!orderGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !orderGuid.equals(""))))) {
                                Button butRecordState = (Button) adapter.loadingDialog.findViewById(R.id.butRecordState);
                                butRecordState.setTag(14);
                                butRecordState.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutRecordState).setVisibility(View.GONE);
                            // entryGuid and hostGuid each gate one recycle bin button, neither
                            // with a permission or mode check.
                            if (!entryGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !entryGuid.equals("")) {
                                Button butRecycleBinBill = (Button) adapter.loadingDialog.findViewById(R.id.butRecycleBinBill);
                                butRecycleBinBill.setTag(19);
                                butRecycleBinBill.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutRecycleBinBill).setVisibility(View.GONE);
                            if (!hostGuid.equals("00000000-0000-0000-0000-000000000000")
                                    && !hostGuid.equals("")) {
                                Button butRecycleBinBond = (Button) adapter.loadingDialog.findViewById(R.id.butRecycleBinBond);
                                butRecycleBinBond.setTag(20);
                                butRecycleBinBond.setOnClickListener(adapter.new ClickListener());
                            } else
                                adapter.loadingDialog.findViewById(R.id.layoutRecycleBinBond).setVisibility(View.GONE);
                            // Touching outside dismisses the dialog, after which isShowing is
                            // false and the next second tap builds a fresh one.
                            adapter.loadingDialog.setCanceledOnTouchOutside(true);
                            adapter.loadingDialog.show();
                        }
                    }
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc744", ex);
            }
        }
        // Runs after every tap, including ones that failed or opened nothing. Example: with
        // selectedRow 1, tapping row 3 only selects it; tapping row 3 again then opens the dialog.
        // notifyDataSetChanged redraws the list with the new selection.
        adapter.selectedRow = position;
        adapter.notifyDataSetChanged();
    }
}
