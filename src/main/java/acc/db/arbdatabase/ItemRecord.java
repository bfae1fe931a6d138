/*
 * Plain mutable holder for one item row: text fields, price and cost figures, image path and sort
 * order, plus a checked flag that starts false.
 */
package acc.db.arbdatabase;

/**
 * Holds the values of one item row.
 */
public final class ItemRecord {
    public String groupName;
    public String code;
    public String name;
    public String unit;
    public String description;
    public double price;
    public double cost;
    public String notes;
    public String barcode;
    public double total;
    public double discount;
    public double tax;
    public String imagePath;
    public int sortOrder;
    public boolean checked = false; // Selection state
}
