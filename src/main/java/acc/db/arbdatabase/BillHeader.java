/*
 * A plain holder whose empty strings and 0 stand for a header not yet read.
 */
package acc.db.arbdatabase;

/**
 * Number, name, date and time of a bill, as read from its row.
 */
public class BillHeader {
	public String date = "";
	public String dateTime = "";
	public String name = "";
	public int number = 0;
	public String time = "";
}
