/*
 * Carrier of one list row. Every value has a default, so lists and screens can read any field
 * without a null check. Empty text and a zeroed GUID stand for "not set".
 */
package acc.db.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One row of a search or pick list (DbRowAdapter, SearchListAdapter2 …): its number, code, name and
 * GUID, the extra Hold/Addition columns the list shows, and the values the screens read back from
 * the row the user picked. Values read from the database are kept as text.
 */
public class RowData {
	/**
	 * Both numbers start at 0 and mean nothing until a list fills them.
	 */
	public int id = 0;
	public int number = 0;
	/**
	 * Default row colour when a list sets nothing else.
	 */
	public int color = Color.WHITE;
	/** A row colour a list sets over color (0: none). */
	public int backgroundColor = 0;
	/** The price column a price row shows, and its caption. */
	public int columnIndex = 0;
	/**
	 * Starts empty.
	 */
	public String label = "";
	/**
	 * No picture until a list loads one.
	 */
	public Bitmap image = null;
	public String guid = "00000000-0000-0000-0000-000000000000";
	public String code = "", name = "", text = "", notes = "", notes2 = "";
	public String hold1 = "", hold2 = "", hold3 = "", hold4 = "", hold5 = "", hold6 = "";
	public String addition1 = "", addition2 = "", addition3 = "";
	public String extra0Guid = "00000000-0000-0000-0000-000000000000", extra1Guid = "00000000-0000-0000-0000-000000000000",
			extra2Guid = "00000000-0000-0000-0000-000000000000";
	public String costGuid = "00000000-0000-0000-0000-000000000000", finalGuid = "00000000-0000-0000-0000-000000000000",
			patternsGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Dates, times, amounts and ids below are text, so a reader parses them where it needs a
	 * number.
	 */
	public String date = "", dateText = "", time = "", timeText = "", dateTime = "", numberDay = "";
	public String priceText = "", qtyText = "", fact = "", unityId = "", unityName = "";
	public String amount = "", quantity = "", price = "", priceLevel = "", unit = "", unitFactor = "", total = "";
	public String customerName = "", address = "", phone = "", latitude = "", longitude = "";
	public String payTypeId = "", typeBillId = "", isForceCostCenter = "";
}
