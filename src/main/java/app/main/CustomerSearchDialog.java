/*
 * Dialog for finding an earlier bill by GUID or by bill number, listing its items and showing its
 * customer, then handing both to the PosBillScreen. The constructor builds and shows the dialog.
 * When billGuid is not the all-zero GUID, it searches for that bill at once. Later searches come
 * from the search key of the edit box through SearchEditorListener. Each search sets selectedGuid
 * and adapter, which SearchButtonListener uses when OK is pressed.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.TitledDialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class CustomerSearchDialog {
    public PosBillScreen activity;
    public TitledDialog dialog;
    public ListView listView;
    public ArbDBEditText searchEdit;
    public CustomersEdit customerEdit;
    public AppSettings settings;
    public PosItemsAdapter adapter;
    /**
     * GUID of the bill found by the last search, or the all-zero GUID when nothing matched.
     */
    public String selectedGuid;

    public CustomerSearchDialog(final PosBillScreen activity, final AppSettings settings, final String billGuid) {
        // Set before the try block, so the field holds the no-bill value even if building the
        // dialog fails.
        selectedGuid = "00000000-0000-0000-0000-000000000000";

        try {
            this.activity = activity;
            this.settings = settings;
            if ((dialog == null) || (!dialog.isShowing())) {
                dialog = new TitledDialog(activity, R.layout.detailed_search, 0);

                listView = ((ListView) dialog.findViewById(R.id.listMaterial));

                Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
                // Tags 0 and 1 let SearchButtonListener tell OK from Cancel.
                buttonOK.setTag(Integer.valueOf(0));
                buttonOK.setOnClickListener(new SearchButtonListener());

                Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                buttonCancel.setTag(Integer.valueOf(1));
                buttonCancel.setOnClickListener(new SearchButtonListener());

                searchEdit = ((ArbDBEditText) dialog.findViewById(R.id.editSearch));
                searchEdit.setOnEditorActionListener(new SearchEditorListener());

                customerEdit = ((CustomersEdit) dialog.findViewById(R.id.editCustomer));
                customerEdit.loadCustomers(activity);
                // Disabled because the customer comes from the bill that was found, not from a
                // user choice.
                customerEdit.setEnabled(false);

                ArbGlobal.addMes("isShowDiscTable01: " + settings.isShowDiscTable);
                ArbGlobal.addMes("isShowExtraTable01: " + settings.isShowExtraTable);
                ArbGlobal.addMes("isFieldVAT01: " + settings.isFieldVAT);
                // 8 is View.GONE; each section is removed from the layout when its setting turns
                // it off.
                if (!settings.isDiscVisible) {
                    dialog.findViewById(R.id.layoutDisc).setVisibility(8);
                }
                if (!settings.isExtraVisible) {
                    dialog.findViewById(R.id.layoutExtra).setVisibility(8);
                }
                if (!settings.isFieldVAT) {
                    dialog.findViewById(R.id.layoutVAT).setVisibility(8);
                }

                // The dialog closes only through its buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // For example, opening with a bill's GUID lists that bill's items without the user
                // typing anything.
                if (!billGuid.equals("00000000-0000-0000-0000-000000000000"))
                    applySearch(billGuid);
            }
        } catch (final Exception localException) {
            ArbGlobal.addError("Acc298", localException);
        }
    }

    // Accepts either a bill GUID or a bill number
    public final void applySearch(String searchText) {
        try {
            // Trimming keeps surrounding spaces from failing the GUID and integer checks.
            searchText = searchText.trim();
            boolean bool1;
            // bool1 ends up true when there is no bill to show. A GUID is taken as it is, without
            // checking the Pos table. A number such as 42 is looked up with Number = 42. Any other
            // text clears the selection.
            if (ArbSQLGlobal.isValueGUID(searchText)) {
                selectedGuid = searchText;
                bool1 = selectedGuid.equals("00000000-0000-0000-0000-000000000000");
            }
            else if (ArbSQLGlobal.isValueInt(searchText)) {
                selectedGuid = AppDatabase.getDB().getValueGuid("Pos", "GUID", "Number = " + searchText);
                bool1 = selectedGuid.equals("00000000-0000-0000-0000-000000000000");
            }
            else {
                selectedGuid = "00000000-0000-0000-0000-000000000000";

                bool1 = selectedGuid.equals("00000000-0000-0000-0000-000000000000");
            }
            if (!bool1) {
                // Each search builds a new adapter for the found bill. The customer field is then
                // set from that bill's CustomerGUID.
                adapter = new PosItemsAdapter(activity, dialog, selectedGuid, settings, listView);

                customerEdit.setGUID(AppDatabase.getDB().getValueGuid("Pos", "CustomerGUID", "GUID = '" + selectedGuid + "'"));
            }
            else {
                // A null adapter empties the list, and the customer field is cleared to match.
                adapter = null;
                customerEdit.clearValue();
            }

            listView.setAdapter(adapter);
        } catch (Exception localException) {
            ArbGlobal.addError("Acc103", localException);
        }
    }

    /**
     * OK (tag 0) first asks the adapter to add the selected items to the order. If that returns
     * false, the dialog stays open. Otherwise it records the found bill as originalBillGuid, loads
     * its name and passes on the shown customer, then dismisses. Cancel only dismisses.
     */
    public final class SearchButtonListener
            implements View.OnClickListener {
        @Override
        public final void onClick(View view)
        {
            CustomerSearchDialog localCustomerSearchDialog = CustomerSearchDialog.this;
            try {
                int i = ((Integer) view.getTag()).intValue();
                TitledDialog localTitledDialog;
                if (i == 0) {
                    if (!adapter.addSelectedToOrder()) {
                        return;
                    }
                    activity.originalBillGuid = localCustomerSearchDialog.selectedGuid;
                    activity.loadBillName(activity.originalBillGuid);

                    activity.onCustomerChosen(customerEdit.getGUID());

                    localTitledDialog = dialog;
                } else {
                    localTitledDialog = dialog;
                }
                localTitledDialog.dismiss();
            } catch (Exception localException) {
                ArbGlobal.addError("Acc300", localException);
            }
        }
    }

    /**
     * Action id 3 is EditorInfo.IME_ACTION_SEARCH. That action runs a search and consumes the
     * event. Other actions return false, so the default handling still runs.
     */
    public final class SearchEditorListener
            implements TextView.OnEditorActionListener {
        @Override
        public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == 3) {
                try {
                    applySearch(searchEdit.getStr());
                    return true;
                } catch (Exception localException) {
                    ArbGlobal.addError("Acc298", localException);
                }
            }
            return false;
        }
    }
}
