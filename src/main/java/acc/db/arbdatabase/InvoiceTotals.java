/*
 * Plain holder of the invoice sums, with no logic, so the code that fills it decides what each
 * field means. A new object starts with every total, percentage and payment at zero.
 */
package acc.db.arbdatabase;

/**
 * Totals of an invoice, with and without VAT.
 */
public class InvoiceTotals {
	public double disc = 0;
	public double discPercent = 0;
	public double extra = 0;
	public double extraPercent = 0;
	public double payBank = 0;
	public double payCash = 0;
	public double payPoints = 0;
	public double qtyItems = 0;
	public double tax = 0;
	public double taxPercent = 0;
	public double total = 0;
	public double totalFinal = 0;
	public double totalMats = 0;
	public double totalNet = 0;
	public double totalWithVat = 0;
	public double totalWithoutVat = 0;
}
