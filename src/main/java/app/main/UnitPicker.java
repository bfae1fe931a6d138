/*
 * Shows a dialog of up to five unit buttons for one material. When a button is tapped, it reads
 * that unit's price, factor and barcode from the Materials table and either adds a new bill line
 * or rewrites an existing one. showUnits builds the dialog and stores the bill screen in the
 * activity field, which both click listeners later use for the price column, the add call and the
 * item adapter. Each button carries a DocumentState tag holding the material GUID, the unit's
 * 0-based index in flagA, its label and the row index. A row index of -1 picks SelectUnitListener
 * and any other value picks EditUnitListener.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.app.accapp.PosMenu;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.DocumentState;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.TitledDialog;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Holds the one dialog and the bill screen between showUnits and the button clicks, so an instance
 * serves only one open picker at a time.
 */
public final class UnitPicker
{
    /**
     * Reused across calls; while it is showing, a further showUnits call returns without building
     * a new one.
     */
    public TitledDialog dialog;
    /**
     * Set on every showUnits call; the listeners use it for pricing and for the bill lines they
     * change.
     */
    public PosBillScreen activity;
    /**
     * Passed as the second argument of addMaterial when a unit is selected; nothing in this class
     * changes it from 1.0.
     */
    public double scale = 1.0;

    /**
     * Empty unit labels hide their row, so a material with two units shows two buttons. unitId is
     * the 0-based index of the unit already chosen and only decides which button is coloured;
     * dataIndex is -1 for a new line or the bill row to edit. A null label throws at its equals
     * call, is logged, and the dialog is then not shown.
     */
    public final void showUnits(PosBillScreen activity, PosMenu activity2, String guid,
    String materialName,String unit1,String unit2,String unit3,String unit4,String unit5,int unitId,int dataIndex)
    {
        try
        {
            this.activity = activity;
            // Keeps a second picker from stacking over one the user has not closed yet.
            if(dialog != null && dialog.isShowing())
                return;
            // When a menu screen is passed it owns the dialog, otherwise the bill screen does;
            // either way the listeners still act on the bill screen.
            if(activity2!=null)
                dialog = new TitledDialog(activity2, R.layout.option_unity, 0);
            else
                dialog = new TitledDialog(activity, R.layout.option_unity, 0);

            // The material name is used only as the title and is not stored in the tags.
            dialog.setTitleText(materialName);

            // The five blocks below differ only in the button, the layout row, the index stored in
            // flagA and the unitId that highlights it.
            if(!unit1.equals(""))
            {
                DocumentState tag = new DocumentState();
                tag.materialGuid=guid;
                // flagA is the unit index the listeners switch on: 0 for the first unit up to 4
                // for the fifth.
                tag.flagA=0;
                // The field named barcode carries the unit label here; the listeners read it back
                // as the name they pass on.
                tag.barcode = unit1;
                tag.rowIndex=dataIndex;
                Button btnApply = (Button) dialog.findViewById(R.id.butUnit1);
                btnApply.setText(unit1);
                btnApply.setTag(tag);
                // A dataIndex of -1 means adding a fresh line; any other value edits that row in
                // place.
                btnApply.setOnClickListener(dataIndex == -1 ? new SelectUnitListener() : new EditUnitListener());
                // Colours the button that matches the unit already in use, e.g. unitId 2 marks the
                // third button.
                if(unitId==0)
                    btnApply.setBackgroundColor(0xFF009FE3);
            }
            else
                dialog.findViewById(R.id.layoutUnit1).setVisibility(View.GONE);

            if(!unit2.equals(""))
            {
                DocumentState tag = new DocumentState();
                tag.materialGuid=guid;
                // The second unit maps to index 1, so its price, factor and barcode come from the
                // ...2 columns.
                tag.flagA=1;
                tag.barcode = unit2;
                Button btnApply = (Button) dialog.findViewById(R.id.butUnit2);
                btnApply.setText(unit2);
                tag.rowIndex=dataIndex;
                btnApply.setTag(tag);
                btnApply.setOnClickListener(dataIndex == -1 ? new SelectUnitListener() : new EditUnitListener());
                if(unitId==1)
                    btnApply.setBackgroundColor(0xFF009FE3);
            }
            else
                dialog.findViewById(R.id.layoutUnit2).setVisibility(View.GONE);

            if(!unit3.equals(""))
            {
                DocumentState tag = new DocumentState();
                tag.materialGuid=guid;
                tag.flagA=2;
                tag.barcode = unit3;
                Button btnApply = (Button) dialog.findViewById(R.id.butUnit3);
                btnApply.setText(unit3);
                tag.rowIndex=dataIndex;
                btnApply.setTag(tag);
                btnApply.setOnClickListener(dataIndex == -1 ? new SelectUnitListener() : new EditUnitListener());
                if(unitId==2)
                    btnApply.setBackgroundColor(0xFF009FE3);
            }
            else
                dialog.findViewById(R.id.layoutUnit3).setVisibility(View.GONE);

            if(!unit4.equals(""))
            {
                DocumentState tag = new DocumentState();
                tag.materialGuid=guid;
                tag.flagA=3;
                tag.barcode = unit4;
                Button btnApply = (Button) dialog.findViewById(R.id.butUnit4);
                btnApply.setText(unit4);
                tag.rowIndex=dataIndex;
                btnApply.setTag(tag);
                btnApply.setOnClickListener(dataIndex == -1 ? new SelectUnitListener() : new EditUnitListener());
                if(unitId==3)
                    btnApply.setBackgroundColor(0xFF009FE3);
            }
            else
                dialog.findViewById(R.id.layoutUnit4).setVisibility(View.GONE);


            if(!unit5.equals(""))
            {
                DocumentState tag = new DocumentState();
                tag.materialGuid=guid;
                tag.flagA=4;
                tag.barcode = unit5;
                Button btnApply = (Button) dialog.findViewById(R.id.butUnit5);
                btnApply.setText(unit5);
                tag.rowIndex=dataIndex;
                btnApply.setTag(tag);
                btnApply.setOnClickListener(dataIndex == -1 ? new SelectUnitListener() : new EditUnitListener());
                if(unitId==4)
                    btnApply.setBackgroundColor(0xFF009FE3);
            }
            else
                dialog.findViewById(R.id.layoutUnit5).setVisibility(View.GONE);

            // Tapping outside closes the picker without choosing, leaving the bill unchanged.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        catch (Exception ex)
        {
            // Any failure while building is logged and swallowed; the caller gets no signal.
            ArbGlobal.addError("Acc728", ex);
        }
    }

    /**
     * Adds a new bill line for the tapped unit, priced from the material record of the tag's GUID.
     */
    public final class SelectUnitListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            try
            {
                DocumentState tag = (DocumentState) v.getTag();
                String guid = tag.materialGuid;
                int unitId=tag.flagA;
                // The unit label stored in the tag travels on as the name argument of addMaterial.
                String materialName=tag.barcode;
                // showUnits never sets tag.unit, so this value only matters in the fallback branch
                // for an index outside 0 to 4.
                String barcode=tag.unit;

                // The bill screen chooses the price column; units 2 to 5 read the same name with a
                // digit suffix.
                String columnName = activity.priceColumnName();

                // For a base name P the query reads P, P2, P3, P4 and P5 as Price1 to Price5.
                // Single quotes in the GUID are doubled, so a'b becomes a''b inside the literal.
                String query = " select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +
                        columnName + " as Price1, " +
                        columnName + "2 as Price2, " +
                        columnName + "3 as Price3, " +
                        columnName + "4 as Price4, " +
                        columnName + "5 as Price5 " +
                        " from Materials  where GUID = '" + String.valueOf(guid).replace("'", "''") + "' ";

                // These defaults survive when the query throws or finds no row, so the line is
                // then added with price 0, factor 0 for units 2 to 5 and an empty barcode.
                double price1 = 0.0;
                double price2 = 0.0;
                double price3 = 0.0;
                double price4 = 0.0;
                double price5 = 0.0;
                double factor2 = 0.0;
                double factor3 = 0.0;
                double factor4 = 0.0;
                double factor5 = 0.0;
                ArbDbCursor cursor = null;
                String primaryBarcode="",barcode2="",barcode3="",barcode4="",barcode5="";
                try
                {
                    try
                    {
                        // Only the first returned row is read.
                        cursor = AppDatabase.getDatabase().rawQuery(query);
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast())
                        {
                            factor2 = cursor.getDouble("Unit2Fact");
                            factor3 = cursor.getDouble("Unit3Fact");
                            factor4 = cursor.getDouble("Unit4Fact");
                            factor5 = cursor.getDouble("Unit5Fact");
                            price1 = cursor.getDouble("Price1");
                            price2 = cursor.getDouble("Price2");
                            price3 = cursor.getDouble("Price3");
                            price4 = cursor.getDouble("Price4");
                            price5 = cursor.getDouble("Price5");
                            primaryBarcode = cursor.getStr("Barcode");
                            barcode2 = cursor.getStr("Barcode2");
                            barcode3 = cursor.getStr("Barcode3");
                            barcode4 = cursor.getStr("Barcode4");
                            barcode5 = cursor.getStr("Barcode5");
                        }
                    }
                    finally
                    {
                        // Closing in finally releases the cursor even when a getter throws; the
                        // outer catch then logs, and execution continues with whatever values were
                        // read.
                        if(cursor!=null) cursor.close();
                    }
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc024", ex);
                }

                // Picks the fetched values by unit index, and the first unit always has factor 1.
                // Example: flagA 3 gives price4, factor4 and barcode4.
                double price=0;
                double factor=1;
                String finalBarcode = materialName;
                if(tag.flagA == 0)
                {
                    price = price1;
                    factor = 1;
                    finalBarcode = primaryBarcode;
                }
                else if(tag.flagA == 1)
                {
                    price = price2;
                    factor = factor2;
                    finalBarcode = barcode2;
                }
                else if(tag.flagA == 2)
                {
                    price = price3;
                    factor = factor3;
                    finalBarcode = barcode3;
                }
                else if(tag.flagA == 3)
                {
                    price = price4;
                    factor = factor4;
                    finalBarcode = barcode4;
                }
                else if(tag.flagA == 4)
                {
                    price = price5;
                    factor = factor5;
                    finalBarcode = barcode5;
                }
                else
                {
                    // For an index outside 0 to 4, price and factor fall back to 1 and the barcode
                    // to tag.unit.
                    price = 1;
                    factor = 1;
                    finalBarcode = barcode;
                }

                // Split billing: use the branch price when a user is logged in
                if(AppOptions.isSplitBill)
                {
                    if(!BillingUtils.userSession.userGuid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        // Replaces the unit price with the branch price for the bill screen's
                        // price column and this unit index, passing the price chosen so far as the
                        // last argument.
                        price = MaterialCostHelper.getBranchPrice(guid, activity.priceColumnIndex(), tag.flagA, price);
                    }
                }
                // The dialog closes only after this call returns, so an exception here leaves it
                // open for another tap.
                activity.addMaterial(guid, scale, price, unitId, materialName, finalBarcode, factor, "", "", false);
                dialog.dismiss();
            }
            catch (Exception ex)
            {
                // The failure is only logged; nothing on the bill changes.
                ArbGlobal.addError("Acc1163", ex);
            }
        }
    }

    /**
     * Changes the unit of an existing bill row instead of adding a line, reading the same columns
     * plus the five unit names.
     */
    public final class EditUnitListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            try
            {
                DocumentState tag = (DocumentState) v.getTag();
                String guid = tag.materialGuid;
                String materialName=tag.barcode;
                String barcode = tag.unit;

                String columnName = activity.priceColumnName();

                // This is the same query as the add path with Unity and Unit2 to Unit5 added, so
                // the row can take the chosen unit's name.
                String query = " select Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Barcode, Barcode2, Barcode3, Barcode4, Barcode5, " +
                        columnName + " as Price1, " +
                        columnName + "2 as Price2, " +
                        columnName + "3 as Price3, " +
                        columnName + "4 as Price4, " +
                        columnName + "5 as Price5 " +
                        " from Materials  where GUID = '" + String.valueOf(guid).replace("'", "''") + "' ";

                double price1 = 0.0;
                double price2 = 0.0;
                double price3 = 0.0;
                double price4 = 0.0;
                double price5 = 0.0;
                double factor2 = 0.0;
                double factor3 = 0.0;
                double factor4 = 0.0;
                double factor5 = 0.0;
                ArbDbCursor cursor = null;
                String primaryBarcode="",barcode2="",barcode3="",barcode4="",barcode5="";
                // Unit names default to empty, so a failed lookup writes an empty name into the
                // row.
                String unity="",unit2="",unit3="",unit4="",unit5="";
                try
                {
                    try
                    {
                        cursor = AppDatabase.getDatabase().rawQuery(query);
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast())
                        {
                            //get values
                            factor2 = cursor.getDouble("Unit2Fact");
                            factor3 = cursor.getDouble("Unit3Fact");
                            factor4 = cursor.getDouble("Unit4Fact");
                            factor5 = cursor.getDouble("Unit5Fact");
                            price1 = cursor.getDouble("Price1");
                            price2 = cursor.getDouble("Price2");
                            price3 = cursor.getDouble("Price3");
                            price4 = cursor.getDouble("Price4");
                            price5 = cursor.getDouble("Price5");
                            primaryBarcode = cursor.getStr("Barcode");
                            barcode2 = cursor.getStr("Barcode2");
                            barcode3 = cursor.getStr("Barcode3");
                            barcode4 = cursor.getStr("Barcode4");
                            barcode5 = cursor.getStr("Barcode5");
                            unity = cursor.getStr("Unity");
                            unit2 = cursor.getStr("Unit2");
                            unit3 = cursor.getStr("Unit3");
                            unit4 = cursor.getStr("Unit4");
                            unit5 = cursor.getStr("Unit5");

                        }
                    }
                    finally
                    {
                        if(cursor!=null) cursor.close();
                    }
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc024", ex);
                }

                double price=0;
                double factor=1;
                String finalBarcode = materialName;
                // finalUnit follows the same index as price and barcode; e.g. flagA 1 takes unit2
                // from the Unit2 column.
                String finalUnit = unity;
                if(tag.flagA == 0)
                {
                    price = price1;
                    factor = 1;
                    finalBarcode = primaryBarcode;
                    finalUnit = unity;
                }
                else if(tag.flagA == 1)
                {
                    price = price2;
                    factor = factor2;
                    finalBarcode = barcode2;
                    finalUnit = unit2;
                }
                else if(tag.flagA == 2)
                {
                    price = price3;
                    factor = factor3;
                    finalBarcode = barcode3;
                    finalUnit = unit3;
                }
                else if(tag.flagA == 3)
                {
                    price = price4;
                    factor = factor4;
                    finalBarcode = barcode4;
                    finalUnit = unit4;
                }
                else if(tag.flagA == 4)
                {
                    price = price5;
                    factor = factor5;
                    finalBarcode = barcode5;
                    finalUnit = unit5;
                }
                else
                {
                    // Outside 0 to 4 the tag values are used: tag.unit as the barcode and the
                    // tag's label as the unit name.
                    price = 1;
                    factor = 1;
                    finalBarcode = barcode;
                    finalUnit = materialName;
                }

                // Split billing: use the branch price when a user is logged in
                if(AppOptions.isSplitBill)
                {
                    if(!BillingUtils.userSession.userGuid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        price = MaterialCostHelper.getBranchPrice(guid, activity.priceColumnIndex(), tag.flagA, price);
                    }
                }

                // rowIndex is the dataIndex passed to showUnits and must be a valid index into
                // items. Otherwise the write throws, the error is logged below and the dialog
                // stays open.
                int rowIndex=tag.rowIndex;
                // flagA records which of the five units the row now uses, and rate takes that
                // unit's conversion factor.
                activity.itemAdapter.items[rowIndex].flagA =tag.flagA;
                activity.itemAdapter.items[rowIndex].rate = factor;
                // The row's barcode field receives the unit name, and its unit field receives the
                // barcode value.
                activity.itemAdapter.items[rowIndex].barcode = finalUnit;
                activity.itemAdapter.items[rowIndex].unit = finalBarcode;
                // The unit price is divided by the bill screen's quantity scale before it is
                // stored; with price 12 and a scale of 4 the field holds 3.
                activity.itemAdapter.items[rowIndex].totalDiscount = price/activity.getQuantityScale();
                // Recomputes the row with the adapter's VAT and cost flags once the new rate and
                // price are in place, so it must follow the assignments above.
                activity.itemAdapter.items[rowIndex].applyAdjustment(activity.itemAdapter.vatNotApplicable, activity.itemAdapter.costAutoFill);
                // Redraws the list so the edited row shows its new unit and totals before the
                // dialog closes.
                activity.itemAdapter.refresh();
                dialog.dismiss();
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("Acc1162", ex);
            }
        }
    }

}
