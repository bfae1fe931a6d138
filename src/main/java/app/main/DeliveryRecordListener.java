package app.main;

import acc.app.accapp.MapDelivery;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;

/**
 * Turns a selected list row into a bill dialog, converting the string fields to numbers and the
 * day number to its name.
 */
public final class DeliveryRecordListener implements ItemSelectionAdapter.OnItemSelectedListener {

    public final MapDelivery delivery;

    public DeliveryRecordListener(MapDelivery mainActivity){
        delivery = mainActivity;
    }

    @Override
    public final void onItemSelected(RowData rowData){
        try {
            // The columns as MapDelivery.reloadBills names them: Extra0-2GUID the customer, host
            // and pattern, Hold1-6 the address, pay type, web order, name, phone and quantity,
            // Notes2 the day number. The numbers arrive as strings and go through StrToInt.
            String numberDay = AppContext.getDayName(ArbConvert.StrToInt(rowData.notes2));

            delivery.showBillDialog(
                    rowData.guid, rowData.extra0Guid, rowData.extra1Guid,
                    rowData.extra2Guid, Integer.toString(rowData.number),
                    ArbConvert.StrToInt(rowData.hold1), ArbConvert.StrToInt(rowData.hold2),
                    rowData.hold3, rowData.notes,
                    numberDay,
                    rowData.priceText, rowData.hold4, rowData.hold5, BillingUtils.formatPriceText(rowData.hold6));
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc481", ex);
        }
    }
}
