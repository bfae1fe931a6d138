/*
 * Lists the material rows attached to one parent record in the AssembleMaterial table and lets the
 * user edit or delete them. loadRows queries the rows for parentGuid into the items array, and
 * getView draws them with striped and selected row colours. A first tap on a row selects it, and a
 * second tap on the same row opens the edit dialog; OK there goes through SaveDialogListener,
 * which inserts or updates, reloads the rows and redraws the list. Quantities are stored in base
 * units and shown divided by the factor of the row's unit. The dialog, its listeners and the save
 * path share selectedPosition, selectedUnityIndex and the dialog widgets, so showEditDialog must
 * set them up before a save reads them.
 */
package app.main;

import static acc.db.arbdatabase.DbGlobal.applyTextSize;
import static acc.db.arbdatabase.DbGlobal.countRecords;
import static acc.db.arbdatabase.DbGlobal.getDatabase;
import static acc.db.arbdatabase.DbGlobal.getDateTimeNow;
import static acc.db.arbdatabase.DbGlobal.getLatinNameColumn;
import static acc.db.arbdatabase.DbGlobal.getNameColumn;
import static acc.db.arbdatabase.DbGlobal.getOddRowColor;
import static acc.db.arbdatabase.DbGlobal.getSelectedRowColor;
import static acc.db.arbdatabase.DbGlobal.showMessage;
import static acc.db.arbdatabase.DbGlobal.userGuid;
import static acc.db.arbdatabase.DbGlobal.userStatus;
import static app.main.BillingUtils.trimTrailingZeros;
import static arb.mhm.arbstandard.ArbGlobal.addError;
import static arb.mhm.arbstandard.ArbGlobal.addMes;

import acc.app.accapp.CardMaterials;
import acc.app.acclib.MaterialsEdit;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.DocumentState;
import acc.db.arbdatabase.LineValues;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.TitledDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import com.taldavik.delivery.R;

public final class AssembledMaterialsAdapter extends BaseAdapter {

    /**
     * Owning screen, used for dialogs, localized strings, the layout inflater and posting redraws
     * to the UI thread.
     */
    public final CardMaterials activity;

    /**
     * Rows from the last loadRows, sized to itemCount and replaced whole on each reload; index i
     * holds display line i+1.
     */
    public DocumentState[] items;

    public int oddRowColor = -1;

    /**
     * Fixed at -1, which as an ARGB int is opaque white.
     */
    public final int evenRowColor = -1;

    /**
     * Row drawn with selectedRowColor and the row that edit and delete act on; -1 means no row is
     * selected.
     */
    public int selectedPosition = -1;

    public int selectedRowColor = -1;

    /**
     * Returned by getCount; stays 0 when parentGuid is the all-zero GUID, so the list requests no
     * rows while items is unset.
     */
    public int itemCount = 0;

    /**
     * Parent record whose AssembleMaterial rows are listed and to which new rows are attached.
     */
    public String parentGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Kept so showEditDialog can refuse to open a second dialog while one is showing, and so a
     * save can dismiss it.
     */
    public TitledDialog editDialog;

    public MaterialsEdit materialsEdit;

    public ArbDBEditText qtyEdit;

    public Spinner unitySpinner;

    /**
     * True while showEditDialog fills the dialog, so the spinner and material listeners ignore
     * selections made by the setup code; cleared only after the dialog is shown.
     */
    public boolean suppressEvents = true;

    /**
     * -1 means no unit was picked, which a save turns into unit id 0 with factor 1.
     */
    public int selectedUnityIndex = -1;//Unity index combo box

    /**
     * Unit selection is offered only when AppOptions reports more than one unit column; otherwise
     * the unit row is hidden and loadUnities returns at once.
     */
    public final boolean hasUnits;

    /**
     * Units of the material currently in the dialog; rebuilt by loadUnities whenever the material
     * changes and indexed by selectedUnityIndex on save.
     */
    public UnitAdapter unityList;

    /**
     * Copied from the user status at construction; it blocks delete, the edit dialog and so every
     * write from this adapter.
     */
    public final boolean readOnly;

    /**
     * Material last handled by the material listener, used to skip repeat notifications for the
     * same material.
     */
    public String selectedMaterialGuid = "00000000-0000-0000-0000-000000000000";


    /**
     * Holds the child views of one inflated row, stored in the row's tag so getView looks them up
     * once per inflated view.
     */
    public final class ViewHolder {

        public TextView numberView;

        public TextView materialView;

        public TextView qtyView;

        public TextView unityView;

        public LinearLayout removeLayout;

        public ImageView removeIcon;


        /**
         * Paints every cell and the remove area, so the whole row shows one colour.
         */
        public final void setRowColor(int color) {

            removeLayout.setBackgroundColor(color);
            numberView.setBackgroundColor(color);
            materialView.setBackgroundColor(color);
            qtyView.setBackgroundColor(color);
            unityView.setBackgroundColor(color);
        }
    }


    /**
     * Attached to both the remove icon and its layout; the view tag carries the row position set
     * in getView.
     */
    public final class DeleteRowListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {

            try {
                if (readOnly) {
                    return;
                }
                // The tag is the Integer position from getView; a view without a tag throws here
                // and the error is logged.
                int position = (Integer) view.getTag();

                if (position < 0) {
                    return;
                }

                if (items[position] == null) {
                    return;
                }

                // Rows whose GUID is empty or all-zero are skipped without a prompt.
                if (items[position].guid.equals("") || items[position].guid.equals("00000000-0000-0000-0000-000000000000")) {
                    return; //guid is null
                }

                // Selecting and redrawing first highlights the row that the confirmation prompt is
                // about.
                selectedPosition = position;
                refresh();
                confirmDelete(items[position].guid);
            }
            catch (Exception e) {
               addError("Acc217", e);
            }
        }
    }


    /**
     * Asks for confirmation; OK deletes the AssembleMaterial record with this GUID, then reloads
     * and redraws, while cancel leaves the data as it is.
     */
    public final void confirmDelete(String guid) {
          final String trxGuid = guid;

          CardMaterials activity = this.activity;
          try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getLang(R.string.mes_sure_delete_selected_record));
                // Not cancelable, so only the two buttons close the prompt.
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {

                   @Override
                   public final void onClick(DialogInterface dialog, int id) {
                        try {
                            getDatabase().execSQL("delete from AssembleMaterial where GUID = '" + trxGuid + "'");
                            // Reloading before the redraw makes getCount and items reflect the
                            // deletion when the list asks for rows again.
                            loadRows();
                            refresh();
                        }
                        catch (Exception e) {
                             addError("Acc217", e);
                        }
                   }
                });
                builder.setNegativeButton(activity.getLang(R.string.acc_cancel), new CancelDialogListener());
                builder.create().show();
          }
          catch (Exception e) {
               addError("DB029", e);
          }
    }


    /**
     * Runs notifyDataSetChanged on the UI thread: at once if called there, otherwise queued, so
     * listeners on other threads may call it.
     */
    public final void refresh() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        addError("Acc345", e);
                    }
                }
            });
        } catch (Exception e) {
            addError("Acc218", e);
        }
    }


    /**
     * Reads colours and options, loads the rows for listGuid and installs the tap handler on the
     * given list; it does not set itself as that list's adapter.
     */
    public AssembledMaterialsAdapter(CardMaterials activity, ListView listViewExtraQty, String listGuid) {

        this.activity = activity;
        oddRowColor = getOddRowColor();
        selectedRowColor = getSelectedRowColor();
        selectedPosition = -1;

        // Must be set before loadRows, which filters by it.
        parentGuid = listGuid;
        hasUnits = AppOptions.getMaxColumns() > 1;
        readOnly = userStatus.readOnly;

        loadRows();

        listViewExtraQty.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The first tap on a row selects it; tapping the row that is already
                            // selected opens the edit dialog, unless the user is read-only.
                            if (selectedPosition != position) {
                                selectedPosition = position;
                                refresh();
                            } else if (!readOnly) {
                                showEditDialog(false);
                            }
                        } catch (Exception e) {
                            addError("Acc041", e);
                        }
                    }
                }
        );
    }


    /**
     * Replaces items and itemCount with the AssembleMaterial rows under parentGuid, ordered by
     * Number; query errors are logged, not thrown.
     */
    public final void loadRows() {

        // No parent: report an empty list without querying.
        if (parentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            itemCount = 0;
            return;
        }

        try {
            String sql = " select it.GUID, it.Unity as UnityID, it.IsFlexible, it.IsRequired, it.Qty, it.Number as Number, it.MaterialGUID as MaterialGUID, Materials.Code as MaterialCode, Materials." + getNameColumn() + " as MaterialName, Materials." + getLatinNameColumn() + " as MaterialLatinName ";

            // Fact is the conversion factor of the row's unit: Unity 1 to 4 pick Unit2Fact to
            // Unit5Fact, and any other value, including 0, gives 1.
            sql = sql + " ,case it.Unity  " + "  When 1 then Materials.Unit2Fact  " + "  When 2 then Materials.Unit3Fact  " + "  When 3 then Materials.Unit4Fact  " + "  When 4 then Materials.Unit5Fact  " + "  else 1  end as Fact ";

            // UnityName uses the same mapping and falls back to Materials.Unity for 0 or any other
            // value.
            sql = sql + " ,case it.Unity  " + "  When 1 then Materials.Unit2  " + "  When 2 then Materials.Unit3  " + "  When 3 then Materials.Unit4  " + "  When 4 then Materials.Unit5  " + "  else Materials.Unity  end as UnityName ";

            sql = sql + " from AssembleMaterial as it ";

            sql = sql + " inner join Materials on Materials.GUID = MaterialGUID ";

            sql = sql + " where it.ParentGUID = '" + parentGuid + "' ";

            sql = sql + " order by it.Number ";

            ArbDbCursor cur = null;

            try {
                cur = getDatabase().rawQuery(sql);

                // The array is sized from the row count before the loop fills it in cursor order.
                itemCount = cur.getCountRow();
                items = new DocumentState[itemCount];

                int i = -1;

                cur.moveToFirst();

                while (!cur.isAfterLast()) {
                    i++;

                    items[i] = new DocumentState();

                    // lineType holds the 1-based display position, not the stored Number column.
                    items[i].lineType = i + 1;
                    items[i].guid = cur.getGuid("GUID");
                    // Existing DocumentState fields carry other data here: reference is the
                    // material GUID, note the name, barcode the unit name, and rate the factor.
                    items[i].reference = cur.getGuid("MaterialGUID");
                    items[i].note = cur.getStr("MaterialName");
                    items[i].barcode = cur.getStr("UnityName");

                    double fact = cur.getDouble("Fact");

                    // A zero factor would divide by zero, so it is treated as 1.
                    if (fact == 0) {
                        fact = 1;
                    }

                    // Qty is stored in base units; for example, Qty 24 with Fact 12 is shown as 2.
                    items[i].quantity = cur.getDouble("Qty") / fact;
                    items[i].rate = fact;

                    cur.moveToNext();
                }
            } finally {
                // The cursor is closed on both success and failure.
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            addError("Acc264", e);
        }
    }


    /**
     * Inflates box_assembled when no view is passed in and reuses convertView otherwise; each call
     * rebinds the texts, the position tags used by DeleteRowListener, and the row colour.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.box_assembled, null);

                holder.numberView = convertView.findViewById(R.id.textNumberAdapter);
                applyTextSize(holder.numberView);

                holder.materialView = convertView.findViewById(R.id.textMaterialAdapter);
                applyTextSize(holder.materialView);

                holder.qtyView = convertView.findViewById(R.id.textQtyAdapter);
                applyTextSize(holder.qtyView);

                holder.unityView = convertView.findViewById(R.id.textUnityAdapter);
                applyTextSize(holder.unityView);

                holder.removeIcon = convertView.findViewById(R.id.imageRemoveAdapter);
                holder.removeLayout = convertView.findViewById(R.id.linearRemoveAdapter);

                holder.removeIcon.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                //Get the holder from the view
                holder = (ViewHolder) convertView.getTag();
            }

            DocumentState item = items[position];

            if (item != null) {
                holder.numberView.setText(Integer.toString(item.lineType));

                holder.materialView.setText(items[position].note);

                holder.qtyView.setText(trimTrailingZeros(items[position].quantity));

                holder.unityView.setText(items[position].barcode);

                // The position is tagged so the shared delete listener knows which row was tapped;
                // new listeners are attached on every bind.
                holder.removeLayout.setTag(position);
                holder.removeLayout.setOnClickListener(new DeleteRowListener());

                holder.removeIcon.setTag(position);
                holder.removeIcon.setOnClickListener(new DeleteRowListener());

                holder.numberView.setTextColor(Color.BLACK);
                holder.materialView.setTextColor(Color.BLACK);
                holder.qtyView.setTextColor(Color.BLACK);
                holder.unityView.setTextColor(Color.BLACK);
            } else {
                holder.numberView.setText("");
                holder.materialView.setText("");
                holder.qtyView.setText("");

                holder.removeLayout.setTag(position);
                holder.removeLayout.setOnClickListener(new DeleteRowListener());

                holder.removeIcon.setTag(position);
                holder.removeIcon.setOnClickListener(new DeleteRowListener());
            }

            int defaultColor;

            // The selection takes precedence over striping; for example, unselected position 3
            // gets oddRowColor and position 4 gets evenRowColor.
            if (selectedPosition == position) {
                defaultColor = selectedRowColor;
            } else if (position % 2 == 0) {
                defaultColor = evenRowColor;
            } else {
                defaultColor = oddRowColor;
            }

            holder.setRowColor(defaultColor);
        } catch (Exception e) {
            addError("Acc036", e);
        }

        // On an error the view is still returned, possibly partly bound, and the error is logged.
        return convertView;
    }


    @Override
    public final int getCount() {

        return itemCount;
    }


    @Override
    public final Object getItem(int position) {

        return position;
    }


    @Override
    public final long getItemId(int position) {

        return position;
    }


    /**
     * Builds and shows the add or edit dialog. In edit mode it needs a valid selectedPosition and
     * fills the material, quantity and unit from that row. Listeners are wired while
     * suppressEvents is true, so the setup code does not trigger them.
     */
    public final void showEditDialog(boolean addMode) {
        CardMaterials activity = this.activity;

        if (readOnly) {
            return;
        }

        try {
            suppressEvents = true;

            // Only one dialog at a time: a call while one is showing does nothing.
            if (editDialog != null && editDialog.isShowing()) {
                return;
            }

            editDialog = new TitledDialog(activity, R.layout.edit_details_assembled, R.string.details);
            editDialog.alignForLocale();

            materialsEdit = (MaterialsEdit) editDialog.findViewById(R.id.editMaterials);
            materialsEdit.infoLabel = (TextView) editDialog.findViewById(R.id.textMaterial);
            materialsEdit.loadMaterials(activity, false);
            qtyEdit = (ArbDBEditText) editDialog.findViewById(R.id.editQty);
            // The tag starts at 1 and is set to the factor of the selected unit by the spinner
            // listener.
            qtyEdit.setTag(1);
            // Reset so that a save sees no unit picked and the material listener treats the first
            // material as a change.
            selectedUnityIndex = -1;
            selectedMaterialGuid = "00000000-0000-0000-0000-000000000000";
            unitySpinner = (Spinner) editDialog.findViewById(R.id.spinnerUnity);

	        if (hasUnits) {
		          unitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			          @Override
			          public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				          // During setup selections are ignored; afterwards only a real change of
				          // unit records the new index and puts its factor in the quantity field's
				          // tag.
				          if (suppressEvents) {
					          return;
				          }

				          if (selectedUnityIndex != pos) {
					          if (unityList != null) {
						          selectedUnityIndex = pos;
						          LineValues line = unityList.units[pos];
						          double qty = line.factor;
						          qtyEdit.setTag(qty);
					          }
				          }
			          }


			          @Override
			          public final void onNothingSelected(AdapterView<?> arg0) {
			          }
		          }
		          );
        }
   else {
      // Without units the unit row is hidden and selectedUnityIndex stays -1, so saves use unit 0
      // and factor 1.
      View layoutUnity = editDialog.findViewById(R.id.layoutUnity);
      layoutUnity.setVisibility(View.GONE);
   }

		  materialsEdit.setOnSetGuid(new DbSearchField.OnGuidSetListener() {

      @Override
      public final void onGuidChanged(RowData row, String guid) {
          // Material set by setup code is ignored; after that, a new material resets the quantity
          // to 1, reloads its units and selects the unit whose id equals the guid argument.
          if (suppressEvents) {
              return;
          }

          addMes("changeMaterial: " + row.guid);

          String newMaterialGuid = row.guid;

          // The same material again keeps the user's quantity and unit.
          if (selectedMaterialGuid.equals(newMaterialGuid)) {
              return;
          }

          selectedMaterialGuid = newMaterialGuid;

          // A unit index from the previous material would not fit the new unit list.
          selectedUnityIndex = -1;

	         try {
              qtyEdit.setText(trimTrailingZeros(1));
              qtyEdit.setTag(1);

		            loadUnities(newMaterialGuid);

              if (hasUnits) {
                  if (unityList != null) {
									     for (int i = 0; i < unityList.count; i++) {
										        LineValues line = unityList.units[i];
										        if (line.unit.equals(guid)) {
											           unitySpinner.setSelection(i);
											           break;
                            }
                        }
                    }
                }

            }
            catch (Exception e) {
                addError("Acc491", e);
            }
        }
    }
    );


		  // The OK tag tells SaveDialogListener to insert (1) or update (2); Cancel uses 0.
		  Button btnOK = (Button) editDialog.findViewById(R.id.buttonOK);

		  if (addMode) {
			     btnOK.setTag(1);
		  }
    else {
			     btnOK.setTag(2);
		  }

		  btnOK.setOnClickListener(new SaveDialogListener());

		  Button btnCancel = (Button) editDialog.findViewById(R.id.buttonCancel);
		  btnCancel.setTag(0);
		  btnCancel.setOnClickListener(new SaveDialogListener());

		  if (!addMode) {
			     // Runs while events are muted, so the material listener does not reset the
			     // quantity to 1.
			     materialsEdit.setGUID(items[selectedPosition].reference);
			     qtyEdit.setText(trimTrailingZeros(items[selectedPosition].quantity));

			     if (hasUnits) {
				        loadUnities(items[selectedPosition].reference);

				        // Matches the stored unit by its name text, because rows keep the unit
				        // name and not its index; with no break, the last match wins.
				        for (int i = 0; i < unityList.count; i++) {
					           if (unityList.units[i].text.equals(items[selectedPosition].barcode)) {
						              selectedUnityIndex = i;
						              unitySpinner.setSelection(i);
					           }
				        }
			     }
      }

		  editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();

        // From here on the listeners react to user input only.
        suppressEvents = false;
        }
        catch (Exception e) {
            addError("Acc701", e);
        }
    }


    /**
     * Replaces the spinner's adapter with the units of the given material and selects its default
     * unit; it returns at once when units are disabled.
     */
    public final void loadUnities(String materialGuid) {

        if (!hasUnits) {
            return;
        }

        try {
            unityList = new UnitAdapter(activity, materialGuid, "PriceNull", "00000000-0000-0000-0000-000000000000");
            unitySpinner.setAdapter(unityList);

            int defaultUnitIndex = unityList.defaultUnitIndex;

            // After setAdapter the spinner starts at index 0, so only other defaults need an
            // explicit selection.
            if (defaultUnitIndex != 0) {
                unitySpinner.setSelection(defaultUnitIndex);
            }
        } catch (Exception e) {
            addError("Acc510", e);
        }
    }


    /**
     * Handles OK and Cancel. OK validates the input, writes the row with the quantity converted to
     * base units, reloads and redraws, then closes the dialog; Cancel (tag 0) only closes it.
     */
    public final class SaveDialogListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {

            // tag: 1 = add, 2 = edit, 0 = cancel
            int tag = 0;
            try {
                // A missing or non-Integer tag stops here without closing the dialog.
                tag = (Integer) v.getTag();
            } catch (Exception e) {
                addError("Acc765", e);
                return;
            }

            try {
                if (tag == 1 || tag == 2) {
                    String materialGuid = materialsEdit.getGUID();

                    double quantity = qtyEdit.getDouble();

                    int unityID = 0;
                    double fact = 1;

                    // With no unit picked the row gets unit 0 and factor 1; otherwise the unit's
                    // count field becomes the stored Unity id and its factor scales the quantity.
                    if (selectedUnityIndex == -1) {
                        unityID = 0;
                        fact = 1;
                    }
                    else {
                        LineValues line = unityList.units[selectedUnityIndex];
                        unityID = line.count;
                        fact = line.factor;
                    }
                    addMes("unityID: " + unityID);
                    addMes("fact: " + fact);

                    // Failed checks return before dismiss, so the dialog stays open for
                    // correction.
                    if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        showMessage(R.string.meg_check_material);
                        return;
                    }

                    // Only zero is rejected; negative quantities pass.
                    if (quantity == 0) {
                        showMessage(R.string.meg_check_qty);
                        return;
                    }

                    if (tag == 1) {
                        String where = "ParentGUID = '" + parentGuid + "'";
                        // New rows are numbered after the existing ones: if 3 rows match the
                        // parent, the new row gets Number 4.
                        int number = countRecords("AssembleMaterial", where) + 1;

                        ArbDbStatement statement = getDatabase().compileStatement(" insert into AssembleMaterial  (Number, GUID, MaterialGUID, Qty, Unity, ModifiedDate, UserGUID, ParentGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?)");

                        int index = 1;

                        statement.bindInt(index, number);
                        statement.bindGuid(++index, ArbSQLGlobal.newGuid());
                        statement.bindGuid(++index, materialGuid);
                        // Stored in base units: 2 entered with factor 12 is saved as 24, and
                        // loadRows divides it back to 2.
                        statement.bindDouble(++index, quantity * fact);
                        statement.bindInt(++index, unityID);

                        statement.bindDateTime(++index, getDateTimeNow());
                        statement.bindGuid(++index, userGuid);
                        statement.bindGuid(++index, parentGuid);

                        statement.executeInsert();
                    }
                    else {
                        // Updates the selected row by its GUID, so selectedPosition must still
                        // point at the row the dialog was opened for.
                        ArbDbStatement statement = getDatabase().compileStatement(" update AssembleMaterial set  MaterialGUID = ?, Qty = ?, Unity = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ");

                        int index = 0;

                        statement.bindGuid(++index, materialGuid);
                        statement.bindDouble(++index, quantity * fact);
                        statement.bindInt(++index, unityID);
                        statement.bindDateTime(++index, getDateTimeNow());
                        statement.bindGuid(++index, userGuid);
                        statement.bindGuid(++index, items[selectedPosition].guid);
                        statement.executeUpdate();
                    }

                    // Reloading before the redraw makes the list show the saved values.
                    loadRows();
                    refresh();
                    refresh();
                }

                // Reached after a save or a cancel; failed checks returned earlier.
                editDialog.dismiss();

                if (activity != null) {
                    activity.hideKeyboard();
                }
            } catch (Exception e) {
                addError("Acc765", e);
            }
        }
    }
}
