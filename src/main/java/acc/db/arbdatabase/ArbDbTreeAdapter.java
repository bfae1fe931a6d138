/*
 * Feeds a ListView with an indented tree of LicenseInfo rows and turns a repeated tap on one row
 * into a callback. The constructor copies the caller's array, decodes three shared icon bitmaps
 * and installs the ListView click listener; the ListView then asks getCount and getView for rows.
 * getView reuses recycled row views through a ViewHolder. For each row it shows one of ten icon
 * slots and keeps the slots to its left invisible so they indent the row. The click listener and
 * getView share selectedPosition: a click stores it and calls refresh, and the repaint highlights
 * that row.
 */
package acc.db.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Adapter that shows tree rows (LicenseInfo: code = GUID, owner = code, email = name, seats = level, active = has children) in a ListView, indented by each item's level. The first click
 * on a row selects it; a second click on the same row passes its item to itemListener.
 */
public final class ArbDbTreeAdapter extends BaseAdapter {

    /**
     * Supplies the layout inflater, the resources for the bitmaps and the isUseRightAutoLang flag
     * read in getView.
     */
    public    ArbBaseActivity    activity;
    /**
     * Stays null if the constructor got a null array; slots that were null in the input stay null
     * and render as blank rows.
     */
    public    LicenseInfo[]                items;
    /**
     * Decoded once in the constructor and shared by every row: folderBitmap marks level 0,
     * parentBitmap an active item and docBitmap an inactive one at levels 1 and up.
     */
    public Bitmap folderBitmap;
    public Bitmap parentBitmap;
    public Bitmap docBitmap;
    public   ListView listView;
    /**
     * -1 means no row is selected, since no ListView position is negative; the click listener sets
     * it and getView compares against it.
     */
    public          int                selectedPosition=-1;
    /**
     * Overwritten in the constructor with the selected row's background color; stays -1 if the
     * array was null.
     */
    public          int    selectedColor=-1;
    /**
     * Fixed at construction to the input length, null slots included; assigning a new items array
     * without updating count makes getCount disagree with it.
     */
    public          int                count=0;
    /**
     * Callback for a row that is clicked while already selected; the item it receives may be null
     * for a slot that was null in the input.
     */
    public interface TreeItemListener {
        void onItem(LicenseInfo item);
    }

    /**
     * Null until a caller assigns it; the click listener checks for null, so without one a second
     * click only keeps the highlight.
     */
    public TreeItemListener itemListener;

    /**
     * Makes the ListView request its rows again so getView repaints the highlight; any exception
     * is logged under its code rather than thrown.
     */
    public final void refresh() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addError("DB180",e);
        }
    }

    public ArbDbTreeAdapter(ArbBaseActivity activity, LicenseInfo[]    items, ListView listView){
        super();
        try {
            this.activity = activity;
            this.listView = listView;
            // With a null array the constructor returns before decoding bitmaps or installing the
            // click listener, so the adapter reports zero rows and clicks do nothing through it.
            if (items == null) {
                return;
            }
            this.folderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.arb_db_folder);
            this.parentBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.arb_db_parent);
            this.docBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.arb_db_doc);
            // Fixed color int that getView uses as the selected row's name background.
            this.selectedColor = -13395457;
            this.count=items.length;

            ArbGlobal.addMes("ArbDbTreeAdapter: "+Integer.toString(count));

            // The array is new, but each entry is the caller's own LicenseInfo object, not a copy.
            this.items = new LicenseInfo[count];

            // Only reports the index of the first null entry and stops; it changes nothing, and
            // nulls are handled later by the copy loop and getView.
            for (int i = 0; i< items.length; i++) {
                if (items[i]==null) {
                    ArbGlobal.addMes("ArbDbTreeAdapter Null: "+Integer.toString(i));
                    break;
                }
            }

            // A null entry is skipped, leaving its slot null so position i here still matches the
            // caller's index i.
            for (int i = 0; i < items.length; i++) {
                if (items[i]!=null) {
                    this.items[i] = new LicenseInfo();
                    this.items[i]=items[i];
                }
            }

            // Replaces any click listener already set on the ListView.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // a second click on the selected row opens it
                    if (selectedPosition == position) {
                        // The item may be null when the caller's entry at this index was null.
                        LicenseInfo item = ArbDbTreeAdapter.this.items[position];
                        if (itemListener!=null) itemListener.onItem(item);
                    }
                    // Storing the position after the check makes the first click only select;
                    // clicking another row moves the selection, and the old row loses its
                    // highlight on the repaint.
                    selectedPosition = position;
                    refresh();
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("DB176",e);
        }
    }

    @Override
    public int getCount(){
        return count;
    }

    /**
     * Returns the position, not the LicenseInfo.
     */
    @Override
    public Object getItem(int arg0) {
        // The position comes back boxed as an Integer; callers wanting the LicenseInfo must index
        // items with it.
        return arg0;
    }

    @Override
    public long getItemId(int arg0){
        // Ids are positions, so an item's id changes if the array order changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        try {

            LayoutInflater inflater = activity.getLayoutInflater();
            // A null convertView means the ListView has no recycled row; the new row's child views
            // are looked up once and kept in a ViewHolder on its tag, and reuse reads them back
            // from the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.arb_db_box_tree, null);

                holder.nameView = convertView.findViewById(R.id.textName);
                // Without the right-to-left option the name is left aligned; otherwise the gravity
                // from the layout stays.
                if (!activity.isUseRightAutoLang) {
                    holder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                AppDatabase.applyTextStyle(activity, holder.nameView);

                holder.layout0 = convertView.findViewById(R.id.layout00);
                holder.layout1 = convertView.findViewById(R.id.layout01);
                holder.layout2 = convertView.findViewById(R.id.layout02);
                holder.layout3 = convertView.findViewById(R.id.layout03);
                holder.layout4 = convertView.findViewById(R.id.layout04);
                holder.layout5 = convertView.findViewById(R.id.layout05);
                holder.layout6 = convertView.findViewById(R.id.layout06);
                holder.layout7 = convertView.findViewById(R.id.layout07);
                holder.layout8 = convertView.findViewById(R.id.layout08);
                holder.layout9 = convertView.findViewById(R.id.layout09);

                holder.icon0 = convertView.findViewById(R.id.image00);
                holder.icon1 = convertView.findViewById(R.id.image01);
                holder.icon2 = convertView.findViewById(R.id.image02);
                holder.icon3 = convertView.findViewById(R.id.image03);
                holder.icon4 = convertView.findViewById(R.id.image04);
                holder.icon5 = convertView.findViewById(R.id.image05);
                holder.icon6 = convertView.findViewById(R.id.image06);
                holder.icon7 = convertView.findViewById(R.id.image07);
                holder.icon8 = convertView.findViewById(R.id.image08);
                holder.icon9 = convertView.findViewById(R.id.image09);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Because rows are recycled, each branch below sets every slot's visibility again; a
            // slot left untouched would keep the state of whichever item used this view before.
            LicenseInfo item = items[position];
            
            // A null slot hides all ten slots with INVISIBLE, which keeps their width, and clears
            // the text.
            if (item==null){

                holder.layout0.setVisibility(View.INVISIBLE);
                holder.layout1.setVisibility(View.INVISIBLE);
                holder.layout2.setVisibility(View.INVISIBLE);
                holder.layout3.setVisibility(View.INVISIBLE);
                holder.layout4.setVisibility(View.INVISIBLE);
                holder.layout5.setVisibility(View.INVISIBLE);
                holder.layout6.setVisibility(View.INVISIBLE);
                holder.layout7.setVisibility(View.INVISIBLE);
                holder.layout8.setVisibility(View.INVISIBLE);
                holder.layout9.setVisibility(View.INVISIBLE);
                
                holder.nameView.setText("");
            } else {

                // With AppOptions.isShowCode the text is owner, a dash and email, so owner "12"
                // and email "Cash" show as "12- Cash".
                if (AppOptions.isShowCode) {
                    holder.nameView.setText(items[position].owner+ "- " + items[position].email);
                } else {
                    holder.nameView.setText(item.email);
                }

                // the item's level picks the indentation slot that shows its icon
                if (item.seats==0){
                    // Level 0 always uses the folder icon, whatever active is, and is the only
                    // level whose slot has no invisible slots before it.
                    holder.icon0.setImageBitmap(folderBitmap);
                    holder.layout0.setVisibility(View.VISIBLE);
                    holder.layout1.setVisibility(View.GONE);
                    holder.layout2.setVisibility(View.GONE);
                    holder.layout3.setVisibility(View.GONE);
                    holder.layout4.setVisibility(View.GONE);
                    holder.layout5.setVisibility(View.GONE);
                    holder.layout6.setVisibility(View.GONE);
                    holder.layout7.setVisibility(View.GONE);
                    holder.layout8.setVisibility(View.GONE);
                } else if (item.seats==1){
                    if (item.active){
                        holder.icon1.setImageBitmap(parentBitmap);
                    } else {
                        holder.icon1.setImageBitmap(docBitmap);
                    }
                    holder.layout0.setVisibility(View.INVISIBLE);
                    holder.layout1.setVisibility(View.VISIBLE);
                    holder.layout2.setVisibility(View.GONE);
                    holder.layout3.setVisibility(View.GONE);
                    holder.layout4.setVisibility(View.GONE);
                    holder.layout5.setVisibility(View.GONE);
                    holder.layout6.setVisibility(View.GONE);
                    holder.layout7.setVisibility(View.GONE);
                    holder.layout8.setVisibility(View.GONE);
                } else if (item.seats==2){
                    if (item.active){
                        holder.icon2.setImageBitmap(parentBitmap);
                    } else {
                        holder.icon2.setImageBitmap(docBitmap);
                    }
                    holder.icon0.setImageBitmap(folderBitmap);
                    holder.layout0.setVisibility(View.INVISIBLE);
                    holder.layout1.setVisibility(View.INVISIBLE);
                    holder.layout2.setVisibility(View.VISIBLE);
                    holder.layout3.setVisibility(View.GONE);
                    holder.layout4.setVisibility(View.GONE);
                    holder.layout5.setVisibility(View.GONE);
                    holder.layout6.setVisibility(View.GONE);
                    holder.layout7.setVisibility(View.GONE);
                    holder.layout8.setVisibility(View.GONE);
                } else if (item.seats==3){
                    if (item.active){
                        holder.icon3.setImageBitmap(parentBitmap);
                    } else {
                        holder.icon3.setImageBitmap(docBitmap);
                    }
                    holder.layout0.setVisibility(View.INVISIBLE);
                    holder.layout1.setVisibility(View.INVISIBLE);
                    holder.layout2.setVisibility(View.INVISIBLE);
                    holder.layout3.setVisibility(View.VISIBLE);
                    holder.layout4.setVisibility(View.GONE);
                    holder.layout5.setVisibility(View.GONE);
                    holder.layout6.setVisibility(View.GONE);
                    holder.layout7.setVisibility(View.GONE);
                    holder.layout8.setVisibility(View.GONE);
                } else if (item.seats==4){
                    if (item.active){
                        holder.icon4.setImageBitmap(parentBitmap);
                    } else {
                        holder.icon4.setImageBitmap(docBitmap);
                    }
                    holder.layout0.setVisibility(View.INVISIBLE);
                    holder.layout1.setVisibility(View.INVISIBLE);
                    holder.layout2.setVisibility(View.INVISIBLE);
                    holder.layout3.setVisibility(View.INVISIBLE);
                    holder.layout4.setVisibility(View.VISIBLE);
                    holder.layout5.setVisibility(View.GONE);
                    holder.layout6.setVisibility(View.GONE);
                    holder.layout7.setVisibility(View.GONE);
                    holder.layout8.setVisibility(View.GONE);
                } else if (item.seats==5){
                    if (item.active){
                        holder.icon5.setImageBitmap(parentBitmap);
                    } else {
                        holder.icon5.setImageBitmap(docBitmap);
                    }
                    holder.layout0.setVisibility(View.INVISIBLE);
                    holder.layout1.setVisibility(View.INVISIBLE);
                    holder.layout2.setVisibility(View.INVISIBLE);
                    holder.layout3.setVisibility(View.INVISIBLE);
                    holder.layout4.setVisibility(View.INVISIBLE);
                    holder.layout5.setVisibility(View.VISIBLE);
                    holder.layout6.setVisibility(View.GONE);
                    holder.layout7.setVisibility(View.GONE);
                    holder.layout8.setVisibility(View.GONE);
                } else if (item.seats==6){
                    if (item.active){
                        holder.icon6.setImageBitmap(parentBitmap);
                    } else {
                        holder.icon6.setImageBitmap(docBitmap);
                    }
                    holder.layout0.setVisibility(View.INVISIBLE);
                    holder.layout1.setVisibility(View.INVISIBLE);
                    holder.layout2.setVisibility(View.INVISIBLE);
                    holder.layout3.setVisibility(View.INVISIBLE);
                    holder.layout4.setVisibility(View.INVISIBLE);
                    holder.layout5.setVisibility(View.INVISIBLE);
                    holder.layout6.setVisibility(View.VISIBLE);
                    holder.layout7.setVisibility(View.GONE);
                    holder.layout8.setVisibility(View.GONE);
                } else if (item.seats==7){
                    if (item.active){
                        holder.icon7.setImageBitmap(parentBitmap);
                    } else {
                        holder.icon7.setImageBitmap(docBitmap);
                    }
                    holder.layout0.setVisibility(View.INVISIBLE);
                    holder.layout1.setVisibility(View.INVISIBLE);
                    holder.layout2.setVisibility(View.INVISIBLE);
                    holder.layout3.setVisibility(View.INVISIBLE);
                    holder.layout4.setVisibility(View.INVISIBLE);
                    holder.layout5.setVisibility(View.INVISIBLE);
                    holder.layout6.setVisibility(View.INVISIBLE);
                    holder.layout7.setVisibility(View.VISIBLE);
                    holder.layout8.setVisibility(View.GONE);
                } else if (item.seats==8){
                    if (item.active){
                        holder.icon8.setImageBitmap(parentBitmap);
                    } else {
                        holder.icon8.setImageBitmap(docBitmap);
                    }
                    holder.layout0.setVisibility(View.INVISIBLE);
                    holder.layout1.setVisibility(View.INVISIBLE);
                    holder.layout2.setVisibility(View.INVISIBLE);
                    holder.layout3.setVisibility(View.INVISIBLE);
                    holder.layout4.setVisibility(View.INVISIBLE);
                    holder.layout5.setVisibility(View.INVISIBLE);
                    holder.layout6.setVisibility(View.INVISIBLE);
                    holder.layout7.setVisibility(View.INVISIBLE);
                    holder.layout8.setVisibility(View.VISIBLE);
                } else if (item.seats>=9){
                    if (item.active){
                        holder.icon9.setImageBitmap(parentBitmap);
                    } else {
                        holder.icon9.setImageBitmap(docBitmap);
                    }
                    holder.layout0.setVisibility(View.INVISIBLE);
                    holder.layout1.setVisibility(View.INVISIBLE);
                    holder.layout2.setVisibility(View.INVISIBLE);
                    holder.layout3.setVisibility(View.INVISIBLE);
                    holder.layout4.setVisibility(View.INVISIBLE);
                    holder.layout5.setVisibility(View.INVISIBLE);
                    holder.layout6.setVisibility(View.INVISIBLE);
                    holder.layout7.setVisibility(View.INVISIBLE);
                    holder.layout8.setVisibility(View.INVISIBLE);
                    holder.layout9.setVisibility(View.VISIBLE);
                }

                // Slot 9 is set only in the branch for level 9 and up, so levels 0 to 8 hide it
                // here.
                if (item.seats>=0 && item.seats<9) {
                    holder.layout9.setVisibility(View.GONE);
                }
            }

            // Both colors are set in each branch so that a recycled row that was selected before
            // loses its highlight.
            if (selectedPosition == position) {
                holder.nameView.setBackgroundColor(selectedColor);
                holder.nameView.setTextColor(Color.WHITE);
            } else {
                holder.nameView.setBackgroundColor(Color.WHITE);
                holder.nameView.setTextColor(Color.BLACK);
            }


        } catch (Exception error) {
            // The error is logged and convertView is returned as it stands, possibly only partly
            // set up.
            ArbGlobal.addError("DB179",error);
        }
        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row; getView sets iconN in the same branch that
     * makes layoutN visible, so each index names one indentation slot.
     */
    public final class ViewHolder {
        public TextView nameView;

        public LinearLayout layout0;
        public LinearLayout layout1;
        public LinearLayout layout2;
        public LinearLayout layout3;
        public LinearLayout layout4;
        public LinearLayout layout5;
        public LinearLayout layout6;
        public LinearLayout layout7;
        public LinearLayout layout8;
        public LinearLayout layout9;

        public ImageView icon0;
        public ImageView icon1;
        public ImageView icon2;
        public ImageView icon3;
        public ImageView icon4;
        public ImageView icon5;
        public ImageView icon6;
        public ImageView icon7;
        public ImageView icon8;
        public ImageView icon9;

    }

}
