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
            // numberDay, payTypeId and typeBillId arrive as strings and go through StrToInt. The
            // total is shown as formatted price text.
            String numberDay = AppContext.getDayName(ArbConvert.StrToInt(rowData.numberDay));

            delivery.showBillDialog(
                    rowData.guid, rowData.customerName, rowData.address,
                    rowData.phone, Integer.toString(rowData.number),
                    ArbConvert.StrToInt(rowData.payTypeId), ArbConvert.StrToInt(rowData.typeBillId),
                    rowData.date, rowData.notes,
                    numberDay,
                    rowData.dateTime, rowData.latitude, rowData.longitude, BillingUtils.formatPriceText(rowData.total));
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc481", ex);
        }
    }
}
