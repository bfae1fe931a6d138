package app.main;

import acc.app.accapp.PosBillScreen;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.TitledDialog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

// ═══════════════════════════════════════════════════════════════
// ★ مهايئ بيانات الأصناف — يعرض قائمة بكل الأصناف الموجودة في الفاتورة
//    كل صنف يحتوي على: الاسم، الوحدة، السعر، الكمية، الخصم، الإضافة، الضريبة، الكمية المضافة
//    يعرض الأصناف في قائمة مع إمكانية تحديد كميات إضافية لإضافتها للطلبية
// ═══════════════════════════════════════════════════════════════
public final class PosItemsAdapter extends ArbBaseAdapter
{
    // ★ الأصناف المحمّلة من الفاتورة
    public OrderItem[] items;

    /**
     * These flags are copied from AppSettings in the constructor. They are read only when a row is
     * first inflated, so changing them later leaves recycled rows unchanged.
     */
    public boolean showDiscount;
    public boolean showExtra;
    public boolean showVAT;

    public Dialog dialog;
    public PosBillScreen host;

    // ★ لون خلفية الصفوف الفردية، والصف المحدد ولونه
    public int backColor = 0;
    /**
     * -1 means no row is highlighted, because list positions start at 0.
     */
    public int selectedPosition = -1;
    /**
     * This stays -1 until the constructor loads the selection colour resource.
     */
    public int selectedColor = -1;

    /**
     * ★ نمط View Holder — نحفظ مراجع الـ Views للصف في كائن داخلي
     */
    public final class ViewHolder
    {
        public TextView nameView;
        public TextView unityView;
        public TextView qtyView;
        public TextView priceView;
        public TextView extraView;

        public TextView discView;
        public TextView vatView;
        public TextView addQtyView;

        // ★ نطبق لون الخلفية على كل الأعمدة مرة واحدة
        public void setRowColor(int color)
        {
            nameView.setBackgroundColor(color);
            unityView.setBackgroundColor(color);
            qtyView.setBackgroundColor(color);
            priceView.setBackgroundColor(color);
            extraView.setBackgroundColor(color);
            discView.setBackgroundColor(color);
            vatView.setBackgroundColor(color);
            addQtyView.setBackgroundColor(color);
        }

        // ★ نجعل لون النص أسود في كل الأعمدة
        public void setTextBlack()
        {
            nameView.setTextColor(Color.BLACK);
            unityView.setTextColor(Color.BLACK);
            qtyView.setTextColor(Color.BLACK);
            priceView.setTextColor(Color.BLACK);
            extraView.setTextColor(Color.BLACK);
            discView.setTextColor(Color.BLACK);
            vatView.setTextColor(Color.BLACK);
            addQtyView.setTextColor(Color.BLACK);
        }
    }

    /**
     * ★ كلاس يمثل صنفاً واحداً — يحفظ معلوماته الأساسية + الكمية المضافة للطلبية
     */
    public static final class OrderItem
    {
        public String guid = "";
        public String name = "";
        public String unityName = "";
        public int unityId = 0;
        public double qty = 0;
        public double price = 0;
        public double disc = 0;
        public double extra = 0;
        public double vat = 0;
        /**
         * Only items whose addQty is above 0 are sent to the bill by addSelectedToOrder.
         */
        public double addQty = 0;
        /**
         * A factor of 1 means the base unit, so dividing a quantity by it leaves the quantity
         * unchanged.
         */
        public double fact = 1;
    }

    // ★ عدد الأصناف المحمّلة
    public int count = 0;

    @Override
    public int getCount()
    {
        // The constructor sets count from the query row count and resets it to 0 on failure, so
        // the list can be emptied without touching items.
        return count;
    }

    @Override
    public Object getItem(int pos)
    {
        // This returns the position itself, not the OrderItem, so callers must index items
        // themselves.
        return pos;
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    /**
     * ★ بناء العرض لكل صف باستخدام ViewHolder
     *
     * المنطق:
     *   1. إذا كان convertView == null → نبني View جديد مع ViewHolder جديد
     *   2. إذا كان موجوداً → نعيد استخدامه مع الـ ViewHolder المحفوظ فيه
     *   3. نُعبئ البيانات من كائن OrderItem
     *   4. نطبق لون الصف المحدد أو الألوان المتناوبة (أبيض ولون خلفية الشبكة)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The array reference is read once so that every row reads from the same array during
        // binding.
        final OrderItem[] items = this.items;

        try
        {
            LayoutInflater inflator = dialog.getLayoutInflater();

            final ViewHolder holder;

            if (convertView == null)
            {
                // ★ إنشاء View جديد مع ViewHolder عندما لا يكون هناك View مُعاد استخدامه
                holder = new ViewHolder();
                // The layout is inflated without a parent, so the layout parameters on its root in
                // XML are not applied.
                convertView = inflator.inflate(R.layout.box_detailed_search, null);

                holder.nameView = convertView.findViewById(R.id.textName);
                AppDatabase.applyTextStyle(holder.nameView);

                holder.unityView = convertView.findViewById(R.id.textUnity);
                AppDatabase.applyTextStyle(holder.unityView);

                holder.priceView = convertView.findViewById(R.id.textPrice);
                AppDatabase.applyTextStyle(holder.priceView);

                holder.qtyView = convertView.findViewById(R.id.textQty);
                AppDatabase.applyTextStyle(holder.qtyView);

                holder.discView = convertView.findViewById(R.id.textDisc);
                AppDatabase.applyTextStyle(holder.discView);

                holder.extraView = convertView.findViewById(R.id.textExtra);
                AppDatabase.applyTextStyle(holder.extraView);

                holder.vatView = convertView.findViewById(R.id.textVAT);
                AppDatabase.applyTextStyle(holder.vatView);

                holder.addQtyView = convertView.findViewById(R.id.textAddQty);
                AppDatabase.applyTextStyle(holder.addQtyView);

                // Optional columns are hidden only when a view is created. Recycled views keep
                // that state, which holds because the flags are fixed per adapter.
                if (!showDiscount)
                    convertView.findViewById(R.id.layoutDisc).setVisibility(View.GONE);
                if (!showExtra)
                    convertView.findViewById(R.id.layoutExtra).setVisibility(View.GONE);
                if (!showVAT)
                    convertView.findViewById(R.id.layoutVAT).setVisibility(View.GONE);

                // The else branch casts this tag back, so every convertView must have been built
                // by this method.
                convertView.setTag(holder);
            }
            else
            {
                // ★ نسترد الـ ViewHolder المحفوظ في الـ View
                holder = (ViewHolder) convertView.getTag();
            }

            //-----------------------------
            // ★ ملء البيانات من الأصناف المحسوبة
            //-----------------------------
            if (items[position] != null)
            {
                holder.nameView.setText(items[position].name);
                holder.unityView.setText(items[position].unityName);
                holder.qtyView.setText(BillingUtils.formatPriceDecimals(items[position].qty, false));
                holder.priceView.setText(BillingUtils.formatAmount(items[position].price, false));
                holder.extraView.setText(BillingUtils.formatAmount(items[position].extra, false));
                holder.discView.setText(BillingUtils.formatAmount(items[position].disc, false));
                holder.vatView.setText(BillingUtils.formatAmount(items[position].vat, false));
                holder.addQtyView.setText(BillingUtils.formatAmount(items[position].addQty, false));
            }
            else
            {
                // An empty slot still blanks every column; otherwise a recycled row would keep
                // showing the previous item's text.
                holder.nameView.setText("");
                holder.unityView.setText("");
                holder.qtyView.setText("");
                holder.priceView.setText("");
                holder.extraView.setText("");
                holder.discView.setText("");
                holder.vatView.setText("");
                holder.addQtyView.setText("");
            }

            //-----------------------------
            // ★ تطبيق لون الخلفية: الصف المحدد بلونه، والزوجية بيضاء، والفردية بلون الشبكة
            //-----------------------------
            if (selectedPosition == position)
            {
                // The selected row overrides the stripes. Otherwise even positions are white and
                // odd ones use backColor, so position 3 gets backColor.
                holder.setRowColor(selectedColor);
            }
            else
            {
                if (position % 2 == 0)
                    holder.setRowColor(Color.WHITE);
                else
                    holder.setRowColor(backColor);
            }
            // Text is set to black on every bind, after the background is chosen.
            holder.setTextBlack();

        }
        catch (Exception ex)
        {
            // The error is only logged. If inflation failed, convertView may be returned as null.
            ArbGlobal.addError("Acc308", ex);
        }

        // ★ نستخدم الشاشة الحالية عندما لا توجد شاشة مالكة
        refreshSystem(host == null ? AppDatabase.currentActivity : host);

        return convertView;
    }

    /**
     * ★ مُنشئ المهايئ — يحمّل جميع أصناف الفاتورة مع معالجة التحويل بين الوحدات
     *
     * يعمل هذا الكود كما يلي:
     *   1. يبحث عن Pos في قاعدة البيانات (بـ guid)
     *   2. يربطه مع PosItems (الجدول الفرعي)
     *   3. يربطه مع Materials للحصول على اسم المادة والوحدات
     *   4. كل صنف يُخزن في OrderItem مع تفاصيله (الكمية، السعر، الخصم، ...)
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public PosItemsAdapter(final PosBillScreen parentScreen, final TitledDialog parentDialog, String posGuid, final AppSettings appSettings, ListView parentList)
    {
        try
        {
            // ★ قد يكون null، ويُعالج ذلك في getView
            host = parentScreen;

            // getColor(int) is the deprecated overload, which is why deprecation warnings are
            // suppressed.
            backColor = AppContext.instance.getResources().getColor(R.color.arb_db_back_grid);
            selectedColor = AppContext.instance.getResources().getColor(R.color.arb_db_select_row);

            showDiscount = appSettings.showDiscount;
            showExtra = appSettings.showExtra;
            showVAT = appSettings.showVAT;

            dialog = parentDialog;

            ArbDbCursor cursor = null;
            try
            {
                // ★ جملة SQL للحصول على جميع الأصناف في الفاتورة مع تفاصيل كاملة
                // ★ CASE: يختار اسم الوحدة ومعامل تحويلها (Fact) حسب وحدة السطر
                String sql = " select  it.VATInclusive, it.VATExclusive, it.VATCelsius, it.MaterialGUID as MaterialGUID, Materials." + AppDatabase.getNameColumn() + " as MaterialName, it.Price as Price, it.Qty as Qty,  it.Unity as UnityID," + "  case it.Unity" + "    When 1 then Materials.Unit2" + "    When 2 then Materials.Unit3" + "    When 3 then Materials.Unit4" + "    When 4 then Materials.Unit5" + "    else Materials.Unity" + "  end as UnityName," + "  case it.Unity" + "    When 1 then Materials.Unit2Fact" + "    When 2 then Materials.Unit3Fact" + "    When 3 then Materials.Unit4Fact" + "    When 4 then Materials.Unit5Fact" + "    else 1" + "  end as Fact," + "  it.Disc, it.Extra, it.BonusQty, " + " it.VatGUID, Materials.Type as MatType, it.Size as SizeItems " + " from Pos " + " inner join PosItems as it on it.ParentGUID = Pos.GUID " + " inner join Materials on Materials.GUID = it.MaterialGUID " + " where Pos.GUID = '" + String.valueOf(posGuid).replace("'", "''") + "' " + " order by it.Number ";

                // Single quotes in the GUID are doubled, so a'b is sent as a''b. The CASE maps
                // Unity 1 to 4 onto Unit2 to Unit5 and any other value onto the base unit with
                // factor 1.
                cursor = AppDatabase.getDatabase().rawQuery(sql);
                count = cursor.getCountRow();
                // The array is sized from the row count before reading. If the cursor yields more
                // rows, the index overflows and the outer catch sets count to 0.
                items = new OrderItem[count];

                int pos = -1;
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    pos++;
                    items[pos] = new OrderItem();

                    items[pos].guid = cursor.getGuid("MaterialGUID");
                    items[pos].unityName = cursor.getStr("UnityName");
                    items[pos].name = cursor.getStr("MaterialName");
                    items[pos].price = cursor.getDouble("Price");
                    // ★ تقسيم الكمية على معامل تحويل وحدة السطر
                    items[pos].qty = cursor.getDouble("Qty") / cursor.getDouble("Fact");
                    items[pos].disc = cursor.getDouble("Disc");
                    items[pos].extra = cursor.getDouble("Extra");
                    // VAT is stored as the difference of the two columns, so VATExclusive 5 and
                    // VATInclusive 0 give 5.
                    items[pos].vat = cursor.getDouble("VATExclusive") - cursor.getDouble("VATInclusive");
                    // The factor is kept with the line, so re-adding it uses the same unit. For
                    // example, Qty 24 with Fact 12 displays as 2.
                    items[pos].fact = cursor.getDouble("Fact");
                    items[pos].unityId = cursor.getInt("UnityID");

                    cursor.moveToNext();
                }
            }
            finally
            {
                // The cursor is closed even when reading fails; the exception then reaches the
                // outer catch.
                if (cursor != null)
                    cursor.close();
            }

            // ★ ربط حدث النقر على الأصناف
            parentList.setOnItemClickListener(new ItemClickListener(this));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc092", ex);
            // count goes back to 0 so a partly loaded items array is never shown.
            count = 0;
        }
    }

    /**
     * ★ دالة الإضافة الجماعية — تأخذ جميع الأصناف التي لها كمية إضافية
     * وتضيفها إلى الفاتورة عبر الشاشة المالكة
     *
     * @return true إذا تمت إضافة أي صنف
     */
    public boolean addSelectedToOrder()
    {
        boolean any = false;
        // This loops over items.length, not count. Every slot must be non-null and host must be
        // set, because nothing here checks either.
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].addQty > 0)
            {
                any = true;

                // ★ نوزع الخصم والإضافي حسب نسبة الكمية المضافة
                double tmpQty = items[i].addQty;
                double tmpDisc = items[i].disc;
                double tmpExtra = items[i].extra;
                // Discount and extra are scaled by the share of the quantity being added. For
                // example, disc 10 on qty 4 with addQty 2 gives 5. A qty of 0 yields Infinity or
                // NaN.
                tmpExtra = (tmpExtra / items[i].qty) * tmpQty;
                tmpDisc = (tmpDisc / items[i].qty) * tmpQty;

                // The unit id and factor of the source line are passed along so the added quantity
                // is counted in that same unit.
                host.addMaterialLine(items[i].guid, tmpQty, items[i].price, items[i].unityId, items[i].unityName, "", items[i].fact, "", "", true, true, 0, tmpDisc, tmpExtra);
            }
        }

        return any;
    }
}
