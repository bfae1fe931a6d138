/*
 * Fills a fixed table of twenty currencies in the constructor and serves it to a list view, one
 * text row per entry. The constructor builds each CurrencyCard into the currencies array and only
 * then sets count, which getCount reports to the list. getView turns a position into a recycled
 * row whose label shows the Arabic or English name depending on AppSettings.runMode, and whose
 * colour depends on selectedIndex. The array, count and activity are shared by every call, so the
 * constructor must finish before the list asks for rows.
 */
package acc.db.arbdatabase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Adapter listing the predefined currencies.
 *
 */
public final class CurrencyAdapter extends BaseAdapter {

	/**
	 * Has 25 slots but only indexes 0 to 19 are filled; the rest stay null, and getView shows an
	 * empty label for a null slot.
	 */
	public CurrencyCard currencies[];
	public ArbBaseActivity activity;
	/**
	 * Stays 0 until the constructor has filled every entry, so if building the table throws, the
	 * list reports no rows rather than a partial table.
	 */
	public int count = 0;
	/**
	 * Final and set to -1 in the constructor; getView colours the row whose position equals it
	 * blue and every other row with defaultColor.
	 */
	public final int selectedIndex;
	public final int defaultColor;

	/**
	 * Keeps the row's label in the view's tag so a recycled row skips findViewById and the font
	 * setup.
	 */
	public final class ViewHolder {
		public TextView label;
	}

	/**
	 * selectedIndex and defaultColor are assigned before the try, so they hold even when an
	 * exception while building the table is logged under DB061 and count is left at 0.
	 */
	public CurrencyAdapter(ArbBaseActivity activity) {
		selectedIndex =-1;
		defaultColor= Color.BLACK;
		try {
			currencies = new CurrencyCard[25];
			this.activity = activity;
			currencies[0] = new CurrencyCard();
			currencies[0].symbol = "$";
			currencies[0].englishName = "US Dollar";
			currencies[0].arabicName = "دولار أمريكي";
			currencies[0].subunit = "Cent";
			currencies[0].arabicSubunit = "سنت";
			// subunitFactor is the number of subunits in one unit: here 100 cents make a dollar,
			// while the dinar entries use 1000, so 2.5 units is 250 subunits here and 2500 there.
			currencies[0].subunitFactor = 100;

			currencies[1] = new CurrencyCard();
			currencies[1].symbol = "€";
			currencies[1].englishName = "Euro";
			currencies[1].arabicName = "يورو";
			currencies[1].subunit = "Cent";
			currencies[1].arabicSubunit = "سنت";
			currencies[1].subunitFactor = 100;

			currencies[2] = new CurrencyCard();
			currencies[2].symbol = "ر.س.";
			currencies[2].englishName = "Saudi Riyal";
			currencies[2].arabicName = "ريال سعودي";
			currencies[2].subunit = "Halalat";
			currencies[2].arabicSubunit = "هللة";
			currencies[2].subunitFactor = 100;

			currencies[3] = new CurrencyCard();
			currencies[3].symbol = "ل.ت";
			currencies[3].englishName = "Turkish Lira";
			currencies[3].arabicName = "ليرة تركية";
			currencies[3].subunit = "Piasters";
			currencies[3].arabicSubunit = "قرش";
			currencies[3].subunitFactor = 100;

			currencies[4] = new CurrencyCard();
			currencies[4].symbol = "د.ع";
			currencies[4].englishName = "Iraq Dinar";
			currencies[4].arabicName = "دينار عراقي";
			currencies[4].subunit = "Fils";
			currencies[4].arabicSubunit = "فلس";
			currencies[4].subunitFactor = 1000;

			currencies[5] = new CurrencyCard();
			currencies[5].symbol = "د.أ";
			currencies[5].englishName = "Jordanian Dinar";
			currencies[5].arabicName = "دينار أردني";
			currencies[5].subunit = "Fils";
			currencies[5].arabicSubunit = "فلس";
			currencies[5].subunitFactor = 1000;

			currencies[6] = new CurrencyCard();
			currencies[6].symbol = "د.هـ.";
			currencies[6].englishName = "UAE Dirham";
			currencies[6].arabicName = "درهم إماراتي";
			currencies[6].subunit = "Fils";
			currencies[6].arabicSubunit = "فلس";
			currencies[6].subunitFactor = 100;

			currencies[7] = new CurrencyCard();
			currencies[7].symbol = "ل.س.";
			currencies[7].englishName = "Syrian Pound";
			currencies[7].arabicName = "ليرة سورية";
			currencies[7].subunit = "Piasters";
			currencies[7].arabicSubunit = "قرش";
			currencies[7].subunitFactor = 100;

			currencies[8] = new CurrencyCard();
			currencies[8].symbol = "ل.ل";
			currencies[8].englishName = "Lebanon Pound";
			currencies[8].arabicName = "ليرة لبنانية";
			currencies[8].subunit = "Piastres";
			currencies[8].arabicSubunit = "قرش";
			currencies[8].subunitFactor = 100;

			currencies[9] = new CurrencyCard();
			currencies[9].symbol = "ر.ي.";
			currencies[9].englishName = "Yemen Riyal";
			currencies[9].arabicName = "ريال يمني";
			currencies[9].subunit = "Fils";
			currencies[9].arabicSubunit = "هللة";
			currencies[9].subunitFactor = 100;

			currencies[10] = new CurrencyCard();
			currencies[10].symbol = "جـ.م.";
			currencies[10].englishName = "Egypt Pound";
			currencies[10].arabicName = "جنيه مصري";
			currencies[10].subunit = "Piasters";
			currencies[10].arabicSubunit = "قرش";
			currencies[10].subunitFactor = 100;

			currencies[11] = new CurrencyCard();
			currencies[11].symbol = "ر.ع.";
			currencies[11].englishName = "Omani Rial";
			currencies[11].arabicName = "ريال عماني";
			currencies[11].subunit = "baizas";
			currencies[11].arabicSubunit = "بيسة";
			currencies[11].subunitFactor = 1000;

			currencies[12] = new CurrencyCard();
			currencies[12].symbol = "د.ك.";
			currencies[12].englishName = "Kuwait Dinar";
			currencies[12].arabicName = "دينار كويتي";
			currencies[12].subunit = "Fils";
			currencies[12].arabicSubunit = "فلس";
			currencies[12].subunitFactor = 1000;

			currencies[13] = new CurrencyCard();
			currencies[13].symbol = "د.ب";
			currencies[13].englishName = "Bahrain Dinar";
			currencies[13].arabicName = "دينار بحريني";
			currencies[13].subunit = "Fils";
			currencies[13].arabicSubunit = "فلس";
			currencies[13].subunitFactor = 1000;

			currencies[14] = new CurrencyCard();
			currencies[14].symbol = "ر.ق.";
			currencies[14].englishName = "Qatar Riyal";
			currencies[14].arabicName = "ريال قطري";
			currencies[14].subunit = "Dirhams";
			currencies[14].arabicSubunit = "هللة";
			currencies[14].subunitFactor = 100;

			currencies[15] = new CurrencyCard();
			currencies[15].symbol = "MYR";
			currencies[15].englishName = "Malaysian ringgit";
			currencies[15].arabicName = "رينجت ماليزي";
			currencies[15].subunit = "Sen";
			currencies[15].arabicSubunit = "سن";
			currencies[15].subunitFactor = 100;

			currencies[16] = new CurrencyCard();
			currencies[16].symbol = "₹";
			currencies[16].englishName = "Indian rupee";
			currencies[16].arabicName = "روبية هندية";
			currencies[16].subunit = "Paise";
			currencies[16].arabicSubunit = "بايز";
			currencies[16].subunitFactor = 100;

			currencies[17] = new CurrencyCard();
			currencies[17].symbol = "MAD";
			currencies[17].englishName = "Moroccan Dirham";
			currencies[17].arabicName = "درهم مغربي";
			currencies[17].subunit = "Paise";
			currencies[17].arabicSubunit = "فلس";
			currencies[17].subunitFactor = 100;

			currencies[18] = new CurrencyCard();
			currencies[18].symbol = "MAD";
			currencies[18].englishName = "Moroccan dirham";
			currencies[18].arabicName = "درهم مغربي";
			currencies[18].subunit = "Paise";
			currencies[18].arabicSubunit = "فلس";
			currencies[18].subunitFactor = 100;

			currencies[19] = new CurrencyCard();
			currencies[19].symbol = "DZD";
			currencies[19].englishName = "Algerian dinar";
			currencies[19].arabicName = "دينار جزائري";
			currencies[19].subunit = "Paise";
			currencies[19].arabicSubunit = "فلس";
			currencies[19].subunitFactor = 100;
			// Set last, after the final entry is built, so getCount never exposes an index the
			// constructor did not reach.
			this.count = 20;
		} catch (Exception e) {
			ArbGlobal.addError("DB061", e);
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself as an Integer, not the CurrencyCard, so a caller that wants
		// the card must index currencies with it.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		try {
			ViewHolder holder;
			LayoutInflater inflater = activity.getLayoutInflater();
			// A new row is inflated and given a holder only when the list passes no view to reuse;
			// otherwise the holder stored in the tag is read back.
			if (view == null) {
				view = inflater.inflate(R.layout.arb_db_box_adapter, null);
				holder = new ViewHolder();
				holder.label = view.findViewById(R.id.textName);
				AppDatabase.applyFont(activity, holder.label);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			CurrencyCard currency = currencies[position];
			if (currency != null) {
				// runMode 1 selects arabicName; any other value selects englishName.
				holder.label
						.setText(AppSettings.runMode == 1 ? currency.arabicName
								: currency.englishName);
			} else {
				holder.label.setText("");
			}
			// Both branches set the colour so a recycled row never keeps the colour of the
			// position it showed before.
			if (selectedIndex == position) {
				holder.label.setTextColor(Color.BLUE);

			} else {
				holder.label.setTextColor(defaultColor);

			}
		} catch (Exception e) {
			// A failure is logged under DB366 and the view is still returned, which is null if
			// there was no view to reuse and inflation itself failed.
			ArbGlobal.addError("DB366", e);
		}
		return view;

	}

}
