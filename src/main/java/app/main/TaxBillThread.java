/*
 * Thread that prints a tax bill. run builds a PreviewLabels whose text is the tax_bill string,
 * then calls PrintManager2.printDocument with the bill id as a decimal string, the bill number,
 * the header and reprint flags, the notes and that label. Any exception is logged through
 * ArbGlobal.addError instead of escaping run.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * وظيفة الكلاس توليد نص الطباعة وإرساله للطباعة.
 */
public final class TaxBillThread extends Thread {

    public final int billId;
    public final String billNumber;
    public final acc.db.arbdatabase.ArbBaseActivity db;
    public final acc.app.accapp.PrintManager2 activity;
    /**
     * Set to false by the constructor and passed as printDocument's flag argument.
     */
    public final boolean flag;
    public final boolean reprint;
    public final boolean showHeader;
    public final String notes;

    public TaxBillThread(acc.app.accapp.PrintManager2 activity, acc.db.arbdatabase.ArbBaseActivity db,
                   int billId, String billNumber, boolean showHeader, String notes, boolean reprint) {
        this.activity = activity;
        this.db = db;
        this.billId = billId;
        this.billNumber = billNumber;
        this.showHeader = showHeader;
        this.notes = notes;
        this.reprint = reprint;
        this.flag = false;
    }

    @Override
    public void run() {
    	try {
    		acc.db.arbdatabase.PreviewLabels label = new acc.db.arbdatabase.PreviewLabels(0);
    		label.text = acc.db.arbdatabase.AppDatabase.getText(R.string.tax_bill);
    		// printRemoteSystem is read when run executes, not when the thread is constructed.
    		acc.app.accapp.PrintManager2
                    .printDocument(activity, db, Integer.toString(billId),
                    billNumber, 10, showHeader, notes, acc.app.accapp.SettingsActivity.printRemoteSystem, reprint,
                    flag, label, 1);    		
    	}
    	catch (Exception c) {    		
            ArbGlobal.addError("Acc512", c);    		
    	}
    }
}
