/*
 * Turns the PosTouchBase sale screen into a waiter screen. onCreate hides controls and, depending
 * on BillingUtils.accountMode, locks editing through setBlockedMode. loadHostSettings reads the
 * Hosts row for the current host and switches cancel, paid, delivery, printing and payment
 * options. loadBill locks any loaded bill again in mode 3. Some of these switches are static
 * SettingsActivity fields, so later readers of those fields see the host's values too.
 */
package acc.app.accapp;

import app.main.BillingUtils;

import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Waiter screen built on PosTouchBase. It hides bill navigation, totals, save and print controls,
 * and sets direct sale and edit access from BillingUtils.accountMode.
 */
public class PosWaiter extends PosTouchBase
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first, so the base layout and edit fields exist before anything is
        // hidden or made read-only.
        super.onCreate(savedInstanceState);

        try
        {
            //---
            if( BillingUtils.accountMode != 3 )
            {
                // The fifth bill panel stays visible only in account mode 3.
                findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
            }
            //---
            findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
            findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
            findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
            findViewById(R.id.layoutDelivery).setVisibility(View.GONE);
            findViewById(R.id.layoutGrid).setVisibility(View.GONE);
            findViewById(R.id.layoutNumber).setVisibility(View.GONE);
            findViewById(R.id.layoutNext).setVisibility(View.GONE);
            findViewById(R.id.layoutLast).setVisibility(View.GONE);
            findViewById(R.id.layoutPrior).setVisibility(View.GONE);
            findViewById(R.id.layoutFirst).setVisibility(View.GONE);
            findViewById(R.id.layoutTax).setVisibility(View.GONE);
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
            findViewById(R.id.layoutExtra).setVisibility(View.GONE);
            // Among the total lines only the net amount stays visible.
            findViewById(R.id.layoutNet).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutFirstPaymentBank).setVisibility(View.GONE);
            findViewById(R.id.layoutBillTotal).setVisibility(View.GONE);
            findViewById(R.id.layoutSave).setVisibility(View.GONE);
            findViewById(R.id.layoutPrint).setVisibility(View.GONE);

            // Print orders shows when either print access or order access is anything other than
            // Block.
            if( getPrintAccess() != AccessLevel.Block  ||  getOrderAccess() != AccessLevel.Block )
            {
                findViewById(R.id.layoutPrintOrders).setVisibility(View.VISIBLE);
            }

            // Mode 2 turns isDirectSale and isAddToList on, mode 3 turns both off and locks
            // non-admin users, and mode 6 locks every user. Other modes keep the base class
            // values.
            if( BillingUtils.accountMode == 2 )
            {
                posSettings.isDirectSale = true;
                posSettings.isAddToList = true;
            }

            if( BillingUtils.accountMode == 3 )
            {
                posSettings.isDirectSale = false;
                posSettings.isAddToList = false;
                if( AppDatabase.isAdmin == false )
                    setBlockedMode();
            }

            if( BillingUtils.accountMode == 6 )
                setBlockedMode();

            LinearLayout layoutTotalTax = (LinearLayout)findViewById(R.id.layout_total_tax);

            // A width of 0 with weight 1 makes the total-tax layout take its share of the row by
            // weight instead of by its content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            layoutTotalTax.setLayoutParams(params);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc1038", ex);
        }
    }


    /**
     * Makes the bill read-only: canEdit is cleared, the four access levels are blocked, the notes,
     * totals, right panel and New layouts are hidden, and both edits become read-only. Each step
     * only sets state, so a repeated call from loadBill sets the same state again.
     */
    public final void setBlockedMode()
    {
        try
        {
            canEdit = false;
            deleteAccess = addAccess = editAccess = discountAccess = AccessLevel.Block;
            findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
            findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
            findViewById(R.id.layoutNew).setVisibility(View.GONE);

            customersEdit.setReadOnly();
            materialsEdit.setReadOnly();
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc1037", ex);
        }
    }


    /**
     * Applies the Hosts row for AppDatabase.hostGuid. Without a row the three rec flags stay
     * false, so the print title is hidden and allowPayment keeps its earlier value.
     */
    @Override
    public final void loadHostSettings()
    {
        StringBuilder sqlHost = new StringBuilder();
        sqlHost.append("select * from Hosts ");
        sqlHost.append("where GUID = '" + AppDatabase.hostGuid + "'");

        ArbDbCursor dt = null;
        try
        {
            dt = AppDatabase.getDatabase().rawQuery(sqlHost.toString());
            dt.moveToFirst();


            boolean recIsPrint = false;
            boolean recIsClose = false;
            boolean recIsPayment = false;


            if( dt.isAfterLast() == false )
            {
                //---
                recIsPrint = dt.getBool("IsPrint");
                recIsClose = dt.getBool("IsClose");
                recIsPayment = dt.getBool("IsPayment");


                // The host can only narrow this option: IsCancelOrder false turns it off, but a
                // host cannot turn it back on once it is off.
                if( posSettings.allowCancelOrder == true )
                    posSettings.allowCancelOrder = dt.getBool("IsCancelOrder");


                // A static setting, so the value outlives this screen.
                SettingsActivity.allowModifyAfterPrinting = dt.getBool("IsEdit");

                posSettings.allowChangePrice = dt.getBool("IsChangePrice");


                // A delivery host stops adding to the list and sets billType to 3, which the bill
                // type spinner shows at the end.
                deliveryMode = dt.getBool("IsDelivery");
                if( deliveryMode == true )
                {
                    posSettings.isAddToList = false;
                    posSettings.billType = 3;
                }


                // A host that may not close loses close-after-drawer when the drawer button is
                // shown, and it also loses the paid button.
                if( recIsClose == false )
                {
                    if( SettingsActivity.closeAfterDrawer == true && SettingsActivity.showOpenDrawer == true )
                    {
                        SettingsActivity.closeAfterDrawer = false;
                    }

                    if( SettingsActivity.showButtonPaid == true )
                        SettingsActivity.showButtonPaid = false;
                }
            }

            //---
            dt.close();
            // Nulled after closing, so the finally block does not close the cursor a second time.
            dt = null;

            //---
            if( posSettings.allowCancelOrder == false )
                findViewById(R.id.layoutPosDelete).setVisibility(View.GONE);

            //---
            if( SettingsActivity.showButtonPaid == false )
                findViewById(R.id.layoutPosPaid).setVisibility(View.GONE);

            // The open drawer button stays hidden for this screen whatever the host allows.
            findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);

            // Print permission controls the waiter print button, which also needs IsClose; the
            // print title button, which also needs an active sync; and the payment panel.
            if( recIsPrint == true )
            {
                if( recIsClose == true )
                    findViewById(R.id.layoutPrintWaiter).setVisibility(View.VISIBLE);

                if( AppOptions.isSyncActive() == true )
                {
                    LinearLayout layoutPrint = (LinearLayout) findViewById(R.id.layoutPrintTitle);
                    layoutPrint.setVisibility(View.VISIBLE);
                    layoutPrint.setOnClickListener(new PrintTitleClickListener());
                }


                findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);


                if( recIsPayment == true )
                    findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);

                // allowPayment follows IsPayment only for hosts that may print; for other hosts it
                // keeps its earlier value.
                allowPayment = recIsPayment;
            }
            else
            {
                findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
            }

            // Brings the spinner in line with billType, which a delivery host has set to 3.
            if( typeBillSpinner != null )
                typeBillSpinner.setSelection(posSettings.billType);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc1156", ex);
        }
        finally
        {
            if( dt != null )
                dt.close();

            // The wait dialog is closed even when the query fails.
            closeDialogWait(null);
        }
    }


    @Override
    public final void loadBill(int type, String id)
    {
        super.loadBill(type, id);

        // In mode 3 every bill loaded with an id other than the all-zero one is locked after the
        // base class loads it. With the all-zero id the current lock state stays as it was.
        if( BillingUtils.accountMode == 3 )
        {
            if( id.equals("00000000-0000-0000-0000-000000000000") == false )
                setBlockedMode();
        }
    }
}
