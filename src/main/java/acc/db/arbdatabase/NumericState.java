/*
 * Mutable holder of one flag, one count and five double amounts, all starting at false or zero.
 */
package acc.db.arbdatabase;

public final class NumericState
{
    public boolean flag = false;
    public double amount = 0;
    public int count = 0;
    public double discount = 0;
    public double tax = 0;
    public double total = 0;
    public double balance = 0;
}
