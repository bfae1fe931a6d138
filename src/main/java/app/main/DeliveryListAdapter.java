/*
 * Lists a delivery's contact entries and acts on a tap. The constructor copies entries with a
 * non-empty label into new holders and installs a click listener on the given ListView. getView
 * shows each entry's text and label. Depending on the entry's ContactType, the listener turns a
 * tap into an SMS screen, a map link or a clipboard copy, then redraws the list so the tapped row
 * shows as selected.
 */
package app.main;

import acc.app.accapp.MapDelivery;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ContactType;
import acc.db.arbdatabase.ValueHolder;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;

import com.taldavik.delivery.R;

public final class DeliveryListAdapter extends ArbBaseAdapter
{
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
		ValueHolder[] myRows = this.rows;
		MapDelivery activity = this.activity;
		DeliveryViewHolder holder;
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			if(convertView == null)
			{
				holder = new DeliveryViewHolder();
				convertView = inflater.inflate(R.layout.box_delivery, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.textName); AppDatabase.applyTextStyle(holder.nameView);
				holder.messageView = (TextView) convertView.findViewById(R.id.textMessage); AppDatabase.applyTextStyle(holder.messageView);
				convertView.setTag(holder);
			} else {
				holder = (DeliveryViewHolder)convertView.getTag();
			}
			if(myRows[position] != null)
			{
				holder.nameView.setText(myRows[position].text);
				holder.messageView.setText(rows[position].label);
			} else {
				holder.nameView.setText("");
				holder.messageView.setText("");
			}

			// The tapped position takes selectedColor; the other rows alternate white on even
			// positions and gridColor on odd ones.
			if(selectedPosition == position)
				holder.setRowColor(selectedColor);
			else {
				if(position % 2 == 0)
					holder.setRowColor(Color.WHITE);
				else
					holder.setRowColor(gridColor);
			}
			 
			holder.nameView.setTextColor(Color.BLACK);
			holder.messageView.setTextColor(Color.BLACK);
		} catch (Exception ex) { ArbGlobal.addError("Acc324" , ex); }
		// refreshSystem runs after every row bind, even when the bind failed.
		refreshSystem(activity);
		return convertView;
	}

	public final class DeliveryViewHolder
	{
		public TextView nameView;
		public TextView messageView;

		public final void setRowColor(int color)
		{
			nameView.setBackgroundColor(color);
			messageView.setBackgroundColor(color);
		}
	}
	public MapDelivery activity;
	public int count = 0;
	public int gridColor = 0;
	public int selectedPosition = -1;
	public int selectedColor = -1;
	/**
	 * Copies of the kept entries in input order, with value cast to ContactType while copying.
	 */
	public ValueHolder[] rows;

	/**
	 * Makes two passes over values: the first counts entries whose label is not empty, the second
	 * copies text, label and value of those entries. Example: labels a, empty and b give count 2,
	 * with rows for the first and third. The listener is set outside the try, so it is installed
	 * even if copying fails.
	 */
	public DeliveryListAdapter(final MapDelivery activity, ListView list, ValueHolder[] values)
	{
		try {
			int countRecords = 0;
			for(int i = 0; i < values.length; i++)
			{
				String valStr = values[i].label;
				if(valStr.equals(""))
					continue;
				countRecords++;
			}
			selectedPosition = -1;
			this.activity = activity;
			gridColor = activity.getResources().getColor(R.color.arb_db_back_grid);
			selectedColor = activity.getResources().getColor(R.color.arb_db_select_row);
			count = countRecords;
			rows = new ValueHolder[countRecords];
			countRecords = -1;
			for(int i = 0; i < values.length; i++)
			{
				if(values[i].label.equals(""))
					continue;
				ValueHolder valueHolder = new ValueHolder();
				rows[++countRecords] = valueHolder;
				valueHolder.text = values[i].text;
				valueHolder.label = values[i].label;
				valueHolder.value = (ContactType) values[i].value;
			}
		} catch (Exception ex) { ArbGlobal.addError("Acc417" , ex); }
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// A second tap on the selected row does nothing, so it does not reopen the SMS or
				// map screen.
				if(selectedPosition == position)
					return;
				selectedPosition = position;
				ValueHolder holder = rows[position];
				ContactType type = (ContactType)holder.value;
				final MapDelivery activity = DeliveryListAdapter.this.activity;
				if(type == ContactType.Mobile || type == ContactType.Phone)
				{
					try {
						// The label is trimmed and checked, so a number made only of spaces opens
						// nothing; the sms: scheme opens a message addressed to the number.
						String number = holder.label.trim();
						if(!number.equals(""))
							activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("sms:".concat(number))));
					} catch (Exception ex) { ArbGlobal.addError("Acc466", ex); }
				}
				else if(type == ContactType.Address)
				{
					try {
						ArbInternet.openURL(activity, "http://maps.google.com/maps?q=loc:" + holder.label);
					} catch (Exception ex) { ArbGlobal.addError("Acc466", ex); }
				}
				else if(type == ContactType.Notes)
				{
					try {
						ArbSystem.copyToClipboard(activity, holder.label);
					} catch (Exception ex) { ArbGlobal.addError("Acc754", ex); }
				}
				try {
					// Repaints so getView moves the highlight to the new selectedPosition; this
					// runs for every ContactType, including types with no action.
					DeliveryListAdapter.this.notifyDataSetChanged();
				} catch (Exception ex) { ArbGlobal.addError("Acc325", ex); }
			}
		});
	}
}
