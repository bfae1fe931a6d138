/*
 * Lists the saved database connections whose IsView flag is 1 and lets the user pick, open or
 * remove one. The constructor reads the db table once into entries and sets count. getView then
 * draws each row from that array and colors the selected row. selectedPosition is shared by the
 * list's item taps, the per-row select and remove listeners, and updateButtonState, which enables
 * the action button from it. Taps and the delete confirmation call back into the DatabaseDialog
 * listener to show details, open the chosen entry or reload the list after a row is hidden.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class DatabaseListAdapter extends ArbBaseAdapter {
    public AppContext activity;
    /**
     * Filled in the constructor in the query's Number order, so index i is list position i.
     */
    public DatabaseEntry[] entries;
    public Button actionButton;
    /**
     * Ends as the number of rows actually read by the constructor's loop; getCount reports it.
     */
    public int count = 0;
    public int backColor = 0;
    /**
     * Both colors are replaced from resources in the constructor.
     */
    public int selectedColor = -1;
    /**
     * Index of the row drawn in the select color, which updateButtonState also reads; -1 means
     * nothing is selected.
     */
    public int selectedPosition = -1;
    public DatabaseDialog listener;

    /**
     * Caches a row's views in the row view's tag, so a recycled row needs no findViewById lookups.
     */
    public final class ViewHolder {
        public TextView numberView,nameView;
        public ImageView modifiedImage,removeImage;
        public LinearLayout modifiedLayout,removeLayout;

        /**
         * Paints all four cells, so the whole row shows one color.
         */
        public final void setRowColor(int color) {
            numberView.setBackgroundColor(color);
            nameView.setBackgroundColor(color);
            modifiedLayout.setBackgroundColor(color);
            removeLayout.setBackgroundColor(color);
        }
    }

    /**
     * Handles a tap on a row's modified area; the row index comes from the tag that getView sets
     * on that area.
     */
    public final class SelectClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            try {
                int rowSelected=(Integer)view.getTag();
                // Rows whose slot holds no entry are ignored.
                if(rowSelected>=0 && entries[rowSelected]!=null) {
                    selectedPosition = rowSelected;
                    // Separate try blocks let showInfo still run if the redraw fails.
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("DB166", e);
                    }
                    try {
                        listener.showInfo(rowSelected);
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB047",ex);
                    }
                }
            } catch(Exception e) {
                ArbGlobal.addError("DB168",e);
            }
        }
    }

    /**
     * Handles a tap on a row's remove area by selecting the row first, so it is highlighted while
     * the confirmation is shown.
     */
    public final class RemoveClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            try {
                final int rowSelected=(Integer)view.getTag();
                if(rowSelected>=0 && entries[rowSelected]!=null){
                    selectedPosition = rowSelected;
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("DB166", e);
                    }
                    confirmDelete(rowSelected);
                }
            } catch(Exception e) {
                ArbGlobal.addError("DB167",e);
            }
        }
    }

    @Override
    public final int getCount() {
        return count;
    }

    /**
     * getView reads entries directly, so the item for a position is just the position itself.
     */
    @Override
    public final Object getItem(int index) {
        return index;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * One saved connection as read from the db table; rowNumber is its 1-based place in the list,
     * and number is the table's Number minus one.
     */
    public static final class DatabaseEntry {
        public String guid ="",database="",name="",server="",username="",password="";
        public int rowNumber=0,number=0,port=0;
        /**
         * Defaults to SQLite2, the same type that unknown Type codes map to.
         */
        public TypeSQL type=TypeSQL.SQLite2;

        public DatabaseEntry() {
            guid = "";
            rowNumber = 0;
            number = 0;
            database = "";
            name = "";
            server = "";
            username = "";
            password = "";
            port=0;
            type=TypeSQL.SQLite2;
	    }
    }

    /**
     * Reuses convertView when one is given; otherwise it inflates the row and stores a ViewHolder
     * in its tag. Any exception is logged as DB283 and the view is still returned.
     */
    @SuppressLint("InflateParams")
    @Override
	public final View getView(int position, View convertView,ViewGroup parent) {
        final DatabaseEntry[] entriesList = entries;
        final AppContext activity = this.activity;

		try {
            LayoutInflater layoutInflater =activity.getLayoutInflater();
			ViewHolder holder=null;

			if(convertView==null){
				holder = new ViewHolder();

				convertView = layoutInflater.inflate(R.layout.arb_db_box_database_management, null);

				holder.numberView = (TextView)convertView.findViewById(R.id.textNumber);
				AppDatabase.applyStyle(activity,holder.numberView);

				holder.nameView = (TextView)convertView.findViewById(R.id.textName);
				AppDatabase.applyStyle(activity,holder.nameView);

                holder.modifiedLayout =(LinearLayout) convertView.findViewById(R.id.linearModified);
                holder.removeLayout =(LinearLayout) convertView.findViewById(R.id.linearRemove);

                holder.modifiedImage = (ImageView)convertView.findViewById(R.id.imageModified);
                holder.removeImage = (ImageView)convertView.findViewById(R.id.imageRemove);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

            // A null slot only clears the two texts.
            if(entriesList[position]!=null) {
                holder.numberView.setText(Integer.toString(entriesList[position].rowNumber));
                holder.nameView.setText(entriesList[position].name);
                holder.modifiedImage.setVisibility(LinearLayout.VISIBLE);
                holder.removeImage.setVisibility(LinearLayout.VISIBLE);

                // Tags and listeners are set on every bind, so a recycled row reports its current
                // position.
                holder.modifiedLayout.setTag(position);
                holder.modifiedLayout.setOnClickListener(new SelectClickListener());

                holder.removeLayout.setTag(position);
                holder.removeLayout.setOnClickListener(new RemoveClickListener());
            } else {
				holder.numberView.setText("");
				holder.nameView.setText("");
            }

            // Selection overrides striping; otherwise even positions are white and odd ones use
            // backColor. For example, position 2 is white and position 3 is backColor.
            if(selectedPosition==position) {
                holder.setRowColor(selectedColor);
            } else {
                if(position%2==0) {
                    holder.setRowColor(Color.WHITE);
                } else {
                    holder.setRowColor(backColor);
                }
            }

            holder.numberView.setTextColor(Color.BLACK);
			holder.nameView.setTextColor(Color.BLACK);
		} catch(Exception e) {
			ArbGlobal.addError("DB283",e);
		}
		// Runs on every row draw, falling back to AppDatabase.defaultContext when activity is
		// null.
		refreshSystem(activity!=null?activity:AppDatabase.defaultContext);
		return convertView;
	}

    /**
     * Loads entries, wires item taps and sets the initial selection. A load failure is logged as
     * DB163, and the item listener is still installed afterwards.
     */
    public DatabaseListAdapter(AppContext activity,ListView listView, DatabaseDialog listener,Button actionButton) {
        count=0;
        int index=-1;
        try {
            this.listener = listener;
            this.actionButton = actionButton;
            // Starts from the selection index remembered in AppOptions.
            selectedPosition = AppOptions.indexSelectDB;
            this.activity =activity;
            backColor=activity.getResources().getColor(R.color.arb_db_back_grid);
            selectedColor=activity.getResources().getColor(R.color.arb_db_select_row);
            // load the visible database entries
            ArbDbCursor sqlCursor=null;
            try {
                // Only entries with IsView=1 are listed; confirmDelete clears that flag rather
                // than deleting the row.
                sqlCursor = AppDatabase.database.rawQuery(" select " +
                        "Number, GUID, Text, Server, Database, Username, Password, Date, Type, Port from db where (IsView=1) order by Number");
                count=sqlCursor.getCountRow();
                entries = new DatabaseEntry[count];
                sqlCursor.moveToFirst();
                while (!sqlCursor.isAfterLast()) {
                    index++;
                    entries[index]=new DatabaseEntry();
                    entries[index].rowNumber=index+1;
                    entries[index].guid=sqlCursor.getStr("GUID");
                    entries[index].name=sqlCursor.getStr("Text");
                    entries[index].server=sqlCursor.getStr("Server");
                    entries[index].database=sqlCursor.getStr("Database");
                    entries[index].username=sqlCursor.getStr("Username");
                    entries[index].password=sqlCursor.getStr("Password");
                    TypeSQL type;
                    // Type codes map as 1 MySQL, 2 MSSQL, 3 Web and 4 ClientSQL; any other value
                    // becomes SQLite2.
                    int dbType = sqlCursor.getInt("Type");
                    if(dbType==3){
                        type=TypeSQL.Web;
                    } else if(dbType==2){
                        type=TypeSQL.MSSQL;
                    } else if(dbType==1){
                        type=TypeSQL.MySQL;
                    } else if(dbType == 4){
                        type=TypeSQL.ClientSQL;
                    } else {
                        type=TypeSQL.SQLite2;
                    }
                    entries[index].type=type;

                    entries[index].number=sqlCursor.getInt("Number")-1;
                    entries[index].port=sqlCursor.getInt("Port");

                    sqlCursor.moveToNext();
                }
            }  catch (Throwable e) {
                if(sqlCursor!=null){
                    sqlCursor.close();
                }
                throw e;
            }
            sqlCursor.close();
            // Three rows read leave index at 2, so count becomes 3; with no rows, index stays -1
            // and count is 0.
            count=index+1;
        } catch(Exception ex) {
            ArbGlobal.addError("DB163", ex);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, final int rowSelected, long id) {
                try {
                    // The first tap on a row only selects it and refreshes the button. A second
                    // tap on the already selected row asks the listener to open it.
                    if(selectedPosition!=rowSelected) {
                        selectedPosition = rowSelected;
                        try {
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            ArbGlobal.addError("DB166", e);
                        }
                        updateButtonState();
                    } else {
                        listener.openSelected();
                    }
                } catch(Exception e) {
                    ArbGlobal.addError("DB281",e);
                }
            }
        });
        // With a single entry, that entry is selected whatever AppOptions held.
        if(count==1) {
            selectedPosition = 0;
        }
        updateButtonState();
    }

    /**
     * Asks for confirmation before hiding entries[pos]. The dialog is not cancelable by back or
     * outside taps, so one of its two buttons must be chosen.
     */
    public final void confirmDelete(final int pos) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppDatabase.defaultContext);
            builder.setMessage(arb.mhm.arbstandard.R.string.arb_meg_delete_record);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.acc_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Sets IsView to 0 for the entry's GUID, so the row drops out of the next
                        // query, then reloads through the listener; the dialog is cancelled in
                        // finally either way.
                        String str="update db set IsView = 0 where GUID = '" + entries[pos].guid + "' ";
                        AppDatabase.database.execSQL(str);
                        listener.refreshList(false,false);
                    } catch(Exception e) {
                        ArbGlobal.addError("DB236",e);
                    } finally {
                        dialog.cancel();
                    }
                }
            });
            builder.setNegativeButton(R.string.acc_cancel, new DeleteCancelListener());
            AlertDialog alert = builder.create();
            alert.show();
        } catch(Exception e) {
            ArbGlobal.addError("DB046",e);
        }
    }

    /**
     * Enabled only when a row is selected, the list is not empty and the selected entry is not
     * SQLite2; a selected MySQL row, for example, enables it. Errors are logged as DB395.
     */
    public final void updateButtonState() {
        try {
            actionButton.setEnabled(selectedPosition != -1 && count != 0 && entries[selectedPosition].type != TypeSQL.SQLite2);
        } catch (Exception ex) {
            ArbGlobal.addError("DB395",ex);
        }
    }
}
