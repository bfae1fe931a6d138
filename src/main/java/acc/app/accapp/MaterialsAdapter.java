/*
 * List adapter for the material picker. It runs the given SQL once in its constructor, copies
 * every result row into an array of MaterialRow holders, and serves those rows to a ListView. Each
 * row shows code, name, quantity and price in black text on alternating white and grid-coloured
 * backgrounds. If building the rows fails, the error is logged and count is forced to 0, so the
 * list shows nothing.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.TitledDialog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class MaterialsAdapter extends ArbBaseAdapter {

  // Row data holder
  public static final class MaterialRow {
    /**
     * Each field is filled from the result column of the same name (GUID, Code, Name, Price, Qty),
     * so any query passed in must alias its columns that way.
     */
    public String guid = "";
    public String name = "";
    public String code = "";
    public double qty = 0;
    public double price = 0;
  }

  /**
   * Cached in the row view's tag, so a recycled view reuses its TextViews without another
   * findViewById.
   */
  public final class RowViewHolder {
    public TextView codeView;
    public TextView nameView;
    public TextView qtyView;
    public TextView priceView;

    public void setRowColor(int color) {
      codeView.setBackgroundColor(color);
      nameView.setBackgroundColor(color);
      qtyView.setBackgroundColor(color);
      priceView.setBackgroundColor(color);
    }

  }

  public ArbBaseActivity store;
  public MaterialRow[] rows;
  public Dialog dialog;
  public int backColor = 0;
  public final int selectedRow = -1;
  public int selectedColor = -1;
  /**
   * getCount reports this value; it is set from the cursor's row count and reset to 0 on failure.
   */
  public int count = 0;

  public MaterialsAdapter(ArbBaseActivity store, TitledDialog dialog, String sql) {
    try {
      this.store = store;
      backColor = AppContext.instance
          .getResources().getColor(R.color.arb_db_back_grid);
      selectedColor = AppContext.instance
          .getResources().getColor(R.color.arb_db_select_row);
      this.dialog = dialog;
      int idx = 0;
      ArbDbCursor cur = null;
      try {
        cur = AppDatabase.getConnection().rawQuery(sql);
        // The array is sized before iterating. If the cursor yields fewer rows, the trailing slots
        // stay null, and getView shows them blank. If it yields more, the index overflow reaches
        // the outer catch, which sets count to 0.
        count = cur.getCountRow();
        rows = new MaterialRow[count];
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
          rows[idx] = new MaterialRow();
          rows[idx].guid = cur.getGuid("GUID");
          rows[idx].code = cur.getStr("Code");
          rows[idx].name = cur.getStr("Name");
          rows[idx].price = cur.getDouble("Price");
          rows[idx].qty = cur.getDouble("Qty");
          cur.moveToNext();
          ++idx;
        }
      } finally {
        // Runs even when reading a column throws, so the cursor is always closed before the outer
        // handler logs the error.
        if (cur != null) {
          cur.close();
        }
      }
    } catch (Exception error) {
      ArbGlobal.addError("Acc092", error);
      count = 0;
    }
  }

  @Override
  public int getCount() {
    return count;
  }

  /**
   * Returns the position rather than the row; callers read rows[position] directly, as
   * MaterialSearchDialog does.
   */
  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    try {
      LayoutInflater inflater = dialog.getLayoutInflater();

      RowViewHolder holder;
      // Inflates and styles the views only when no recycled view is supplied; otherwise the holder
      // comes from the tag.
      if (convertView == null) {
        holder = new RowViewHolder();
        convertView = inflater.inflate(R.layout.box_details_search, null);
        holder.codeView = (TextView) convertView.findViewById(R.id.textCode);
        AppDatabase.styleText(holder.codeView);
        holder.nameView = (TextView) convertView.findViewById(R.id.textName);
        AppDatabase.styleText(holder.nameView);
        holder.priceView = (TextView) convertView.findViewById(R.id.textPrice);
        AppDatabase.styleText(holder.priceView);
        holder.qtyView = (TextView) convertView.findViewById(R.id.textQty);
        AppDatabase.styleText(holder.qtyView);
        convertView.setTag(holder);
      } else {
        holder = (RowViewHolder) convertView.getTag();
      }
      MaterialRow row = rows[position];
      // A null slot clears all four texts, so a recycled view does not show the previous row's
      // data.
      if (row != null) {
        holder.codeView.setText(row.code);
        holder.nameView.setText(rows[position].name);
        holder.qtyView.setText(BillingUtils.formatPriceDecimals(rows[position].qty, false));
        holder.priceView.setText(BillingUtils.formatAmount(rows[position].price, false));
      } else {
        holder.codeView.setText("");
        holder.nameView.setText("");
        holder.qtyView.setText("");
        holder.priceView.setText("");
      }
      if (selectedRow == position) {
        holder.setRowColor(selectedColor);
      } else if (position % 2 == 0) {
        holder.setRowColor(Color.WHITE);
      } else {
        holder.setRowColor(backColor);
      }
      holder.codeView.setTextColor(Color.BLACK);
      holder.nameView.setTextColor(Color.BLACK);
      holder.qtyView.setTextColor(Color.BLACK);
      holder.priceView.setTextColor(Color.BLACK);
    } catch (Exception error) {
      ArbGlobal.addError("Acc308", error);
    }
    // refreshSystem runs on every getView, even when building the row threw. It receives store, or
    // AppDatabase.defaultContext when store is null.
    ArbBaseActivity context = store;
    if (context == null) context = AppDatabase.defaultContext;
    refreshSystem(context);
    return convertView;
  }
}
