/*
 * Supplies one material's selectable units to an Android adapter view. The constructor reads the
 * material's row from Materials: up to five unit names, factors and barcodes, the currency, and
 * one price per unit chosen by the consumer argument. It packs the defined units into LineValues
 * entries. getView shows each entry's text and colours the default unit blue, and getFactor turns
 * a position back into a conversion factor. If construction fails, the error is logged and count
 * stays 0.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.LineValues;
import acc.db.arbdatabase.MaterialCostHelper;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class UnitAdapter extends BaseAdapter {
    /**
     * Holds the text view of a recycled row, so getView can skip findViewById when it reuses a
     * view.
     */
    public final class ViewHolder {
        public TextView nameText;
    }
    
    public ArbBaseActivity host;
	/**
	 * Packed unit entries: text is the display name, count the unit's original slot from 0 to 4,
	 * factor its conversion factor, total its price and unit its barcode.
	 */
	public LineValues[] units;
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Stays 1.0 unless the material row supplies CurrencyVal.
     */
    public double currencyValue = 1.0;
	/**
	 * Taken from DefUnit and reset to 0 when it points past the units that were built.
	 */
	public int defaultUnitIndex = 0;
	/**
	 * The number of rows reported to the adapter view; it stays 0 after the early return or a
	 * failed construction.
	 */
	public int count = 0;
	
	public UnitAdapter(ArbBaseActivity ac, String guid, String consumer, String billGuid) {
		try {
			host = ac;
			// A guid equal to this fixed value returns with no units built, which leaves units
			// null.
			if (guid.equals("00000000-0000-0000-0000-000000000000")) {
				count = 0;
				return;
			}
            double price1 = 0;
            double price2 = 0;
            double price3 = 0;
            double price4 = 0;
            double price5 = 0;
            double factor2 = 0;
            double factor3 = 0;
            double factor4 = 0;
            double factor5 = 0;
            String barcode1 = "";
            String barcode2 = "";
            String barcode3 = "";
            String barcode4 = "";
            String barcode5 = "";
            String unit1 = "";
            String unit2 = "";
            String unit3 = "";
            String unit4 = "";
            String unit5 = "";
            int unitCount = 0;
            String sql;

            // For "0" or "PriceNull" every price is a constant zero. Any other consumer is used as
            // a column prefix, so a consumer X reads X, X2, X3, X4 and X5 as Price1 to Price5. The
            // consumer columns are always read as well, under the Hold aliases.
            if (consumer.equals("0") || consumer.equals("PriceNull")) 
            	sql = " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit,  0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
            else 
            	sql = " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit, " + consumer + " as Price1, " + consumer + "2 as Price2, " + consumer + "3 as Price3, " + consumer + "4 as Price4, " + consumer + "5 as Price5 ";

            sql += " , Barcode, Barcode2, Barcode3, Barcode4, Barcode5, CurrencyGUID, CurrencyVal from Materials ";
            // Single quotes in guid are doubled before it is placed in the where clause.
            sql += " where GUID = '" + guid.replace("'", "''") + "' ";

            ArbDbCursor cursor = null;
            try {
                cursor = AppDatabase.getDatabase().rawQuery(sql);
                cursor.moveToFirst();
                // Only the first row is read; if no row matches, every local keeps its empty
                // default.
                if (!cursor.isAfterLast()) {
                	defaultUnitIndex = cursor.getInt("DefUnit");

                	unit1 = cursor.getStr("Unity");
                    unit2 = cursor.getStr("Unit2");
                    unit3 = cursor.getStr("Unit3");
                    unit4 = cursor.getStr("Unit4");
                    unit5 = cursor.getStr("Unit5");

                    factor2 = cursor.getDouble("Unit2Fact");
                    factor3 = cursor.getDouble("Unit3Fact");
                    factor4 = cursor.getDouble("Unit4Fact");
                    factor5 = cursor.getDouble("Unit5Fact");

                    price1 = cursor.getDouble("Price1");
                    price2 = cursor.getDouble("Price2");
                    price3 = cursor.getDouble("Price3");
                    price4 = cursor.getDouble("Price4");
                    price5 = cursor.getDouble("Price5");

                    barcode1 = cursor.getStr("Barcode");
                    barcode2 = cursor.getStr("Barcode2");
                    barcode3 = cursor.getStr("Barcode3");
                    barcode4 = cursor.getStr("Barcode4");
                    barcode5 = cursor.getStr("Barcode5");

                    currencyGuid = cursor.getGuid("CurrencyGUID");
                    currencyValue = cursor.getDouble("CurrencyVal");

					// Last
					if (consumer.toUpperCase().equals("LAST")) {
						// The LAST match ignores case. Each other unit's price is the last
						// purchase cost times its factor, so a cost of 2.5 with Unit2Fact 12 gives
						// price2 30.
						price1 = MaterialCostHelper.getLastPurchaseCost(guid, "", false, true);
						price2 = price1 * factor2;
						price3 = price1 * factor3;
						price4 = price1 * factor4;
						price5 = price1 * factor5;
						ArbGlobal.addMes("LAST"+Double.toString(price1));
					}

					// LastCustom
					if (consumer.toUpperCase().equals("LASTCUSTOM") && !billGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        // This runs only when billGuid is not the fixed value, and it fetches the
                        // customer's last price for each unit slot from 0 to 4.
                        price1 = MaterialCostHelper.getCustomerLastPrice(0, guid, billGuid);
                        price2 = MaterialCostHelper.getCustomerLastPrice(1, guid, billGuid);
                        price3 = MaterialCostHelper.getCustomerLastPrice(2, guid, billGuid);
                        price4 = MaterialCostHelper.getCustomerLastPrice(3, guid, billGuid);
                        price5 = MaterialCostHelper.getCustomerLastPrice(4, guid, billGuid);
                        ArbGlobal.addMes("LastCustom"+Double.toString(price1));
                        // Fall back to the stored consumer prices where no customer price exists
                        if (price1 == 0.0)
                            price1 = cursor.getDouble("ConsumerHold");
                        if (price2 == 0.0)
                            price2 = cursor.getDouble("Consumer2Hold");
                        if (price3 == 0.0)
                            price3 = cursor.getDouble("Consumer3Hold");
                        if (price4 == 0.0)
                            price4 = cursor.getDouble("Consumer4Hold");
                        if (price5 == 0.0)
                            price5 = cursor.getDouble("Consumer5Hold");
					}

					// Count the defined units
					unitCount = 1;

					// The first unit counts even when its name is empty, and each named unit from
					// 2 to 5 adds one. With Unity and Unit3 set and Unit2 empty, unitCount is 2.
					if (!unit2.equals(""))
						unitCount++;
					if (!unit3.equals(""))
						unitCount++;
					if (!unit4.equals(""))
						unitCount++;
					if (!unit5.equals(""))
						unitCount++;
				}
			} finally {
                if (cursor != null)
                    cursor.close();
            }

            // DefUnit is checked against the packed count, so DefUnit 3 with only 2 units falls
            // back to 0.
            if (defaultUnitIndex >= unitCount)
                defaultUnitIndex = 0;

            units = new LineValues[unitCount];
            // Slot 0 is filled in both branches. An unnamed first unit gets the generic first-unit
            // label only when other units exist, and an empty label otherwise.
            if (!unit1.equals("")){
                units[0] = new LineValues();
                units[0].text = unit1;
                units[0].count = 0;
                units[0].factor = 1.0;
                units[0].total = price1;
                units[0].unit = barcode1;
            }
            else{
                units[0] = new LineValues();
                units[0].text = unitCount > 1? AppDatabase.getString(R.string.first_unit) : "";
                units[0].count = 0;
                units[0].factor = 1.0;
                units[0].total = price1;
                units[0].unit = barcode1;
            }
            int l;
            // Units 2 to 5 are packed without gaps, and l tracks the last filled index. With Unit2
            // empty and Unit3 set, unit 3 lands at index 1 while its count field keeps 2.
            if (!unit2.equals("")) {
                l = 1;
                units[l] = new LineValues();
                units[l].text = unit2;
                units[l].count = 1;
                units[l].factor = factor2;
                units[l].total = price2;
                units[l].unit = barcode2;
            }
            else
                l = 0;
            if (!unit3.equals("")) {
                l++;
                units[l] = new LineValues();
                units[l].text = unit3;
                units[l].count = 2;
                units[l].factor = factor3;
                units[l].total = price3;
                units[l].unit = barcode3;
            }
            if (!unit4.equals("")) {
                l++;
                units[l] = new LineValues();
                units[l].text = unit4;
                units[l].count = 3;
                units[l].factor = factor4;
                units[l].total = price4;
                units[l].unit = barcode4;
            }
            if (!unit5.equals("")) {
                l++;
                units[l] = new LineValues();
                units[l].text = unit5;
                units[l].count = 4;
                units[l].factor = factor5;
                units[l].total = price5;
                units[l].unit = barcode5;
            }
            // This equals unitCount, because every named unit advanced l by exactly one.
            this.count = l + 1;
        } catch (Exception ex){
			ArbGlobal.addError("Acc494", ex);
		}
	}

	/**
	 * Returns 0.0 when no units were built and the stored factor for an index inside the array. An
	 * index past the end gets 1.0, and so does a negative index, since it throws and is logged.
	 */
	public final double getFactor(int index) { 
		try {
			if (units == null)
				return 0.0;
            if (index < units.length)
            	return units[index].factor;
		} catch (Exception ex){
			ArbGlobal.addError("Acc031", ex);
		}
		return 1.0;
	}
	
	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup view) {
		try {
            LayoutInflater inflater = host.getLayoutInflater();
            ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.box_units,
						null);
                viewHolder.nameText = convertView
						.findViewById(R.id.textName);
                AppDatabase.applyTextSize(viewHolder.nameText);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

			// The bounds and null checks show an empty label instead of throwing when position is
			// beyond the units that were built.
			if (this.units.length > position && this.units[position] != null)
                viewHolder.nameText.setText(this.units[position].text);
            else
            	viewHolder.nameText.setText("");
            // The comparison uses the packed position, the same index space as defaultUnitIndex.
            if (defaultUnitIndex == position)
            	viewHolder.nameText.setTextColor(Color.BLUE);
            else
            	viewHolder.nameText.setTextColor(Color.BLACK);
        } catch (Exception ex) {
			// The position is logged for context, and convertView is still returned even though it
			// may be null if inflation failed.
			ArbGlobal.addError("Acc936", ex, "position: " + Integer.toString(position));
		}
		return convertView;
	}
}
