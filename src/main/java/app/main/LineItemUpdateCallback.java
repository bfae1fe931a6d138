/*
 * Callback for a yes/no question about one invoice line. An accepted answer writes values built
 * from the captured numbers into that line's item, then tells the adapter its data changed.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class LineItemUpdateCallback implements acc.db.arbdatabase.DialogActivity.QuestionListener {
    public final InvoiceItemAdapter owner;
    public final int rowIndex;
    public final double price;
    public final double quantity;
    public final double rate;
    public final double discount;

    public LineItemUpdateCallback(InvoiceItemAdapter owner, int rowIndex, double price,
                            double quantity, double rate, double discount) {
        this.owner = owner;
        this.rowIndex = rowIndex;
        this.price = price;
        this.quantity = quantity;
        this.rate = rate;
        this.discount = discount;
    }

    @Override
    public void onAnswer(int tag, boolean accepted) {
        // A rejected answer, or one whose tag names another row, leaves every item untouched.
        if (accepted && tag == rowIndex) {
            try {
                owner.items[rowIndex].totalDiscount = price;
                // For example, quantity 2 and rate 1.5 store 3.0. netTotal likewise multiplies the
                // captured discount by rate.
                owner.items[rowIndex].totalTax = quantity * rate;
                owner.items[rowIndex].netTotal = discount * rate;
                owner.onDataChanged();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1154", e);
            }
        }
    }
}
