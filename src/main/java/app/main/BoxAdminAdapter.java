/*
 * Shows per-user payment amounts in a list. The constructor keeps only records whose seven amount
 * fields are not all zero. getView fills nine text columns from one record and colors the row, and
 * sumAmounts totals the same seven fields over unselected records. Columns are hidden by
 * accountMode and the AppOptions payment switches only when a row view is first inflated, so
 * recycled views keep the layout they were built with.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.RecordData;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class BoxAdminAdapter extends BaseAdapter
{
	/**
	 * Caches the nine TextViews of one inflated row and is stored as the view's tag, so recycled
	 * views skip findViewById.
	 */
	public final class BoxAdminViewHolder
	{
		public TextView userText;
		public TextView boxText;
		public TextView bondText;
		public TextView bankText;
		public TextView futuresText;
		public TextView cardText;
		public TextView giftText;
		public TextView paypalText;
		public TextView totalText;
		public final void setRowColor(int color)
		{
			userText.setBackgroundColor(color);
			boxText.setBackgroundColor(color);
			bondText.setBackgroundColor(color);
			bankText.setBackgroundColor(color);
			futuresText.setBackgroundColor(color);
			cardText.setBackgroundColor(color);
			giftText.setBackgroundColor(color);
			paypalText.setBackgroundColor(color);
			totalText.setBackgroundColor(color);
		}
		/**
		 * getView calls this after every bind, setting all nine columns back to black text.
		 */
		public final void resetTextColor()
		{
			int textColor = Color.BLACK;
			userText.setTextColor(textColor);
			boxText.setTextColor(textColor);
			bondText.setTextColor(textColor);
			bankText.setTextColor(textColor);
			futuresText.setTextColor(textColor);
			cardText.setTextColor(textColor);
			giftText.setTextColor(textColor);
			paypalText.setTextColor(textColor);
			totalText.setTextColor(textColor);
		}
	}
	/**
	 * Filtered records with at least one non-zero amount, in input order; each index is a list
	 * position.
	 */
	public RecordData[] rows;
	/**
	 * Reported by getCount; stays 0 when values is null, which leaves rows null.
	 */
	public int count = 0;
	public ArbBaseActivity activity;
	public int gridColor = 0;
	/**
	 * -1 matches no position, so no row takes selectedColor until this field is set from outside
	 * the class.
	 */
	public int selectedPosition = -1;
	public int selectedColor = -1;
	/**
	 * Adds price, discount, total, tax, quantity, balance and weight of each record whose selected
	 * flag is false. Example: unselected records with price 10 and tax 2, and with price 5, give
	 * 17, while a selected record adds nothing. If an exception occurs, the sum gathered so far is
	 * returned.
	 */
	public final double sumAmounts()
	{
		double amounts = 0.0;
		try {
			RecordData row;
			for (int i = 0; i < count; i++)
			{
				row = rows[i];
				if(!row.selected)
					amounts += row.price + row.discount + row.total + row.tax + 
							row.quantity + row.balance + row.weight;
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc734", ex);
		}
		return amounts;
	}
	@Override
	public final int getCount()
	{
		return count;
	}
	@Override
	public final Object getItem(int position)
	{
		return position;
	}
	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		RecordData[] myRows = this.rows;
		BoxAdminViewHolder holder;
		try {
			ArbBaseActivity activity = this.activity;
			LayoutInflater inflater = activity.getLayoutInflater();
			if(convertView == null)
			{
				holder = new BoxAdminViewHolder();
				convertView = inflater.inflate(R.layout.box_admin, null);
				holder.userText = (TextView) convertView.findViewById(R.id.textUser); AppDatabase.applyTextStyle(holder.userText);
				holder.boxText = (TextView) convertView.findViewById(R.id.textBoxPOS); AppDatabase.applyTextStyle(holder.boxText);
				holder.bondText = (TextView) convertView.findViewById(R.id.textBondPOS); AppDatabase.applyTextStyle(holder.bondText);
				holder.bankText = (TextView) convertView.findViewById(R.id.textBankPOS); AppDatabase.applyTextStyle(holder.bankText);
				holder.futuresText = (TextView) convertView.findViewById(R.id.textFuturesPOS); AppDatabase.applyTextStyle(holder.futuresText);
				holder.cardText = (TextView) convertView.findViewById(R.id.textCardPOS); AppDatabase.applyTextStyle(holder.cardText);
				holder.giftText = (TextView) convertView.findViewById(R.id.textGiftPOS); AppDatabase.applyTextStyle(holder.giftText);
				holder.paypalText = (TextView) convertView.findViewById(R.id.textPaypalPOS); AppDatabase.applyTextStyle(holder.paypalText);
				holder.totalText = (TextView) convertView.findViewById(R.id.textTotal); AppDatabase.applyTextStyle(holder.totalText);
				// With accountMode 14, only the box and bank payment columns stay, besides user
				// and total.
				if(BillingUtils.accountMode == 14)
				{
					convertView.findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);
					convertView.findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);
					convertView.findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
					convertView.findViewById(R.id.layoutFuturesPOS).setVisibility(View.GONE);
					convertView.findViewById(R.id.layoutBondPOS).setVisibility(View.GONE);
				}
				// These switches hide columns independently of accountMode; hiding a layout that
				// is already gone has no further effect.
				if(!AppOptions.isShowPayCreditCard)
					convertView.findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
				if(!AppOptions.isShowPayGiftCard)
					convertView.findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);
				if(!AppOptions.isShowPayPaypal)
					convertView.findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (BoxAdminViewHolder)convertView.getTag();
			}
			// Each column reads a fixed field: box shows price, bond tax, bank discount, futures
			// total, card quantity, gift balance and paypal weight, and the total column adds all
			// seven.
			if(myRows[position] != null)
			{
				holder.userText.setText(myRows[position].name);
				holder.boxText.setText(BillingUtils.formatAmount( myRows[position].price, false));
				holder.bondText.setText(BillingUtils.formatAmount( myRows[position].tax, false));
				holder.bankText.setText(BillingUtils.formatAmount( myRows[position].discount, false));
				holder.futuresText.setText(BillingUtils.formatAmount( myRows[position].total, false));
				holder.cardText.setText(BillingUtils.formatAmount( myRows[position].quantity, false));
				holder.giftText.setText(BillingUtils.formatAmount( myRows[position].balance, false));
				holder.paypalText.setText(BillingUtils.formatAmount( myRows[position].weight, false));
				holder.totalText.setText(BillingUtils.formatAmount(((myRows[position].price + myRows[position].discount + myRows[position].total +
						myRows[position].tax + myRows[position].quantity + myRows[position].balance + myRows[position].weight)), false));
			} else {
				// A null entry blanks every column, so a recycled view does not keep the previous
				// row's values.
				holder.userText.setText("");
				holder.boxText.setText("");
				holder.bondText.setText("");
				holder.bankText.setText("");
				holder.futuresText.setText("");
				holder.cardText.setText("");
				holder.giftText.setText("");
				holder.paypalText.setText("");
				holder.totalText.setText("");
			}
			// Color priority: a record's selected flag gives a fixed highlight, then
			// selectedPosition gives selectedColor, then rows stripe white on even positions and
			// gridColor on odd ones. For example, unselected position 3 gets gridColor.
			if(myRows[position] != null && myRows[position].selected)
				holder.setRowColor(0xFFC5F4C5);
			else {
				if(selectedPosition == position)
					holder.setRowColor(selectedColor);
				else {
					if(position % 2 == 0)
						holder.setRowColor(Color.WHITE);
					else
						holder.setRowColor(gridColor);
				}
				 
			}
			holder.resetTextColor();
		} catch (Exception ex) { ArbGlobal.addError("Acc324" , ex); }
		return convertView;
	}

	/**
	 * Builds rows in two passes: the first counts records with any non-zero amount, the second
	 * copies those records in order into an array of exactly that size. Example: three records
	 * where only the middle one is all zero give count 2, with rows holding the first and third.
	 * The colors are read from resources last, so they stay 0 and -1 if filtering throws.
	 */
	public BoxAdminAdapter(ArbBaseActivity activity, RecordData[] values)
	{
		try {
			// With null input, activity, rows and the colors stay unset, and only getCount is
			// usable.
			if(values == null)
			{
				count = 0;
				return;
			}
			selectedPosition = -1;
			this.activity = activity;
			count = 0;
			for(int i = 0; i < values.length; i++)
			{
				RecordData valueHolder = values[i];
				if(valueHolder.price == 0 && valueHolder.discount == 0 && valueHolder.total == 0 &&
						valueHolder.tax == 0 && valueHolder.quantity == 0 && valueHolder.balance == 0 &&
								valueHolder.weight == 0)
					continue;
				count++;
			}
			RecordData valueHolder;
			rows = new RecordData[count];
			int countRecords = -1;
			for(int i = 0; i < values.length; i++)
			{
				valueHolder = values[i];
				if(valueHolder.price == 0 && valueHolder.discount == 0 && valueHolder.total == 0 &&
						valueHolder.tax == 0 && valueHolder.quantity == 0 && valueHolder.balance == 0 &&
						valueHolder.weight == 0)
					continue;
				rows[++countRecords] = values[i];
			}
			gridColor = activity.getResources().getColor(R.color.arb_db_back_grid);
			selectedColor = activity.getResources().getColor(R.color.arb_db_select_row);
		} catch (Exception ex) { ArbGlobal.addError("Acc417" , ex); }
	}

}
