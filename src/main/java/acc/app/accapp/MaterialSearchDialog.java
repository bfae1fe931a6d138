/*
 * Shows a modal material picker whose list is rebuilt from a newly composed SQL query on every
 * edit of the search box and every change of search mode. The constructor stores the filter
 * inputs, wires four mode buttons plus OK and Cancel through one tag-driven click handler, and
 * shows the dialog. It then restores the last-used mode from settings. That restore calls
 * setSearchMode, which calls loadMaterials, so the first list appears right after show(). Tapping
 * a row hands its guid to the listener and closes the dialog, and the chosen mode is saved per
 * user as a list position.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;

import acc.app.acclib.GroupsEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SettingsData;
import acc.db.arbdatabase.TitledDialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

import java.math.BigDecimal;

import com.taldavik.delivery.R;

public final class MaterialSearchDialog {

  /**
   * Receives the guid of the tapped material row; it is called before the dialog is dismissed.
   */
  public interface OnMaterialSelectedListener {
    void onSelected(String materialGuid);
  }

  public TitledDialog dialog = null;
  public ListView materialList;
  public Button codeButton;
  public Button nameButton;
  public Button barcodeButton;
  public Button priceButton;
  public ArbDBEditText searchEdit;
  public GroupsEdit groupsEdit;
  /**
   * Can stay null, in which case tapping a row only closes the dialog.
   */
  public OnMaterialSelectedListener listener;
  public String storeGuid = null;
  public String groupGuid = null;
  public boolean stockOnly = false;
  /**
   * Spliced into the SQL as the Price column, unless isExchangeMaterialsPOS replaces it with
   * PriceNull.
   */
  public String priceColumn = "";
  /**
   * The modes are 2 for code, 3 for name, 4 for barcode and 5 for price; any other value adds no
   * text filter in loadMaterials.
   */
  public int searchMode = 3;
  public ArbBaseActivity store;

  /**
   * Reads the Integer tag set in the constructor. Tags 2 to 5 switch the mode, and every other tag
   * closes the dialog. A missing or non-Integer tag throws, and the exception is caught and
   * logged.
   */
  public final class SearchButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      try {
        int mode = (Integer) view.getTag();
        switch (mode) {
          case 2:
            setSearchMode(2);
            break;
          case 3:
            setSearchMode(3);
            break;
          case 4:
            setSearchMode(4);
            break;
          case 5:
            setSearchMode(5);
            break;
          // OK and Cancel both only dismiss; a material is chosen by tapping a row, not by
          // pressing OK.
          case 0:
            dialog.dismiss();
            break;
          case 1:
            dialog.dismiss();
            break;
          default:
            dialog.dismiss();
            break;
        }
      } catch (Exception error) {
        ArbGlobal.addError("Acc300", error);
      }
    }
  }

  public MaterialSearchDialog(ArbBaseActivity store, String priceColumn,
                              String storeGuid, String groupGuid, boolean stockOnly) {
    try {
      this.storeGuid = storeGuid;
      this.stockOnly = stockOnly;
      this.store = store;
      this.priceColumn = priceColumn;
      this.groupGuid = groupGuid;
      if (dialog != null && dialog.isShowing())
        return;
      dialog = new TitledDialog(store, R.layout.search_materials, 0);
      materialList = (ListView) dialog.findViewById(R.id.listMaterial);
      codeButton = (Button) dialog.findViewById(R.id.butCode);
      codeButton.setTag(Integer.valueOf(2));
      codeButton.setOnClickListener(new SearchButtonClickListener());

      nameButton = (Button) dialog.findViewById(R.id.butName);
      nameButton.setTag(Integer.valueOf(3));
      nameButton.setOnClickListener(new SearchButtonClickListener());

      barcodeButton = (Button) dialog.findViewById(R.id.butBarcode);
      barcodeButton.setTag(Integer.valueOf(4));
      barcodeButton.setOnClickListener(new SearchButtonClickListener());

      priceButton = (Button) dialog.findViewById(R.id.butPrice);
      priceButton.setTag(Integer.valueOf(5));
      priceButton.setOnClickListener(new SearchButtonClickListener());

      Button okButton = (Button) dialog.findViewById(R.id.buttonOK);
      okButton.setTag(Integer.valueOf(0));
      okButton.setOnClickListener(new SearchButtonClickListener());

      Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
      cancelButton.setTag(Integer.valueOf(1));
      cancelButton.setOnClickListener(new SearchButtonClickListener());

      searchEdit = (ArbDBEditText) dialog.findViewById(R.id.editSearch);
      // Each edit runs a full new query and replaces the list adapter.
      searchEdit.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          String text = searchEdit.getStr();
          loadMaterials(text);
        }
      });

      groupsEdit = (GroupsEdit) dialog.findViewById(R.id.editGroups);
      groupsEdit.loadGroups(store, true);
      groupsEdit.addTextChangedListener(new EmptyTextWatcher());

      dialog.setCanceledOnTouchOutside(false);
      dialog.show();

      // Maps the saved list position back to a mode, as the inverse of setSearchMode: 0 gives code
      // (2), 2 gives barcode (4), 3 gives price (5), and anything else, including 1, gives name
      // (3).
      int saved = SettingsActivity.defSearchMaterialPos;
      if (saved == 0)
        setSearchMode(2);
      else if (saved == 2)
        setSearchMode(4);
      else if (saved == 3)
        setSearchMode(5);
      else
        setSearchMode(3);
    } catch (Exception error) {
      ArbGlobal.addError("Acc298", error);
    }
  }

  /**
   * Composes the query from the stored filters and the current mode, then installs a new adapter
   * and item-click listener on each call. If anything throws before setAdapter, the error is
   * logged and the previous list stays in place.
   */
  public void loadMaterials(String text) {
    final ListView list = materialList;
    String store = storeGuid;
    String priceCol = priceColumn;
    try {
      if (AppOptions.isExchangeMaterialsPOS) {
        priceCol = "PriceNull";
      }
      // Qty is the sum of the chosen store's inventory and POS quantities, each coalesced to 0.
      // For example, 5 in StoresInventory and no StoresPos row shows 5.
      String sql = "select Materials.GUID, Materials.Code, "
          + "Materials." + AppDatabase.getNameColumn() + " as Name, "
          + "Materials." + priceCol + " as Price, "
          + "Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Qty  from Materials ";
      // The store condition sits inside the left join, so a material with no row for this store is
      // kept with zero quantity instead of being dropped.
      sql = sql + " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + store + "') ";
      sql = sql + " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + store + "') ";
      sql = sql + " where (Materials.IsView = 1) and (Materials.IsViewPos = 1) ";
      // Group lists apply unless both the settings default and groupGuid are the all-zero GUID. A
      // groupGuid other than that value takes precedence. Otherwise the default list from settings
      // is used, as an exclusion when notShowGroups is set and as an inclusion when it is not.
      if (!(SettingsActivity.groupsPosDefault.equals("00000000-0000-0000-0000-000000000000") && groupGuid.equals("00000000-0000-0000-0000-000000000000"))) {
        if (!groupGuid.equals("00000000-0000-0000-0000-000000000000"))
          sql = sql + " and (GroupGUID in (" + AppContext.toSqlList(groupGuid) + "))";
        else {
          if (SettingsActivity.notShowGroups)
            sql = sql + " and (GroupGUID not in (" + AppContext.toSqlList(SettingsActivity.groupsPosDefault) + "))";
          else
            sql = sql + " and (GroupGUID in (" + AppContext.toSqlList(SettingsActivity.groupsPosDefault) + "))";
        }
      }
      SettingsData session = ((BillingUtils) null).userSession;
      // For a locked session of a non-admin user, materials are further limited to the groups
      // listed in the session's priceGuid, unless that is the all-zero GUID.
      if (session.isLocked && !((BillingUtils) null).isAdmin) {
        if (!session.priceGuid.equals("00000000-0000-0000-0000-000000000000"))
          sql = sql + " and (GroupGUID in (" + AppContext.toSqlList(((BillingUtils) null).userSession.priceGuid) + "))";
      }
      // When isWarehouseHidden() is true and stockOnly is false, only materials with a positive
      // combined quantity remain. For example, inventory 2 and POS -2 gives 0, so that material is
      // dropped.
      if (SettingsActivity.isWarehouseHidden() && !stockOnly) {
        sql = sql + " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) ";
      }
      // The group picked inside the dialog adds an exact-match filter on top of any group lists
      // above.
      String selectedGroup = groupsEdit.getGUID();
      if (!selectedGroup.equals("00000000-0000-0000-0000-000000000000"))
        sql = sql + " and (GroupGUID = '" + selectedGroup + "') ";
      // Empty text adds no text condition, so every material passing the other filters is listed.
      if (!text.equals("")) {
        // quotes are doubled so the text stays inside the SQL string literal
        String escaped = text.replace("'", "''");
        // Code and name use substring LIKE matching, while barcode mode needs an exact match in
        // any of the five barcode columns.
        if (searchMode == 2)
          sql = sql + " and (Code like '%" + escaped + "%') ";
        if (searchMode == 3)
          sql = sql + " and (" + AppDatabase.getNameColumn() + " like '%" + escaped + "%') ";
        if (searchMode == 4)
          sql = sql + " and (Barcode = '" + escaped + "' or Barcode2 = '" + escaped + "' or Barcode3 = '"
              + escaped + "' or Barcode4 = '" + escaped + "' or Barcode5 = '" + escaped + "') ";
        // Price mode compares the parsed number without quotes. For example, " 12.50 " becomes
        // 12.50, while "abc" yields 1 = 0, which gives an empty list rather than an SQL error.
        if (searchMode == 5) {
          String price = toNumericLiteral(text);
          if (price != null)
            sql = sql + " and (" + priceCol + " = " + price + ") ";
          else
            sql = sql + " and (1 = 0) ";
        }
      }
      // The adapter runs the query immediately, inside its constructor.
      final MaterialsAdapter adapter = new MaterialsAdapter(this.store, dialog, sql);
      list.setAdapter(adapter);
      list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // A null slot in rows ignores the tap and leaves the dialog open.
          MaterialsAdapter.MaterialRow row = adapter.rows[position];
          if (row != null) {
            String guid = row.guid;
            try {
              // An exception from the listener is logged, and the dialog is still dismissed
              // afterwards.
              if (listener != null)
                listener.onSelected(guid);
            } catch (Exception error) {
              ArbGlobal.addError("Acc300", error);
            }
            dialog.dismiss();
          }
        }
      });
    } catch (Exception error) {
      ArbGlobal.addError("Acc103", error);
    }
  }

  /**
   * Returns the trimmed text in plain BigDecimal form, so "1E+2" gives "100". It returns null for
   * anything BigDecimal rejects, which leaves only a sign, digits and a point in any non-null
   * result.
   */
  private static String toNumericLiteral(String text) {
    try {
      return new BigDecimal(text.trim()).toPlainString();
    } catch (NumberFormatException error) {
      return null;
    }
  }

  /**
   * Disables the button of the active mode so it shows as selected, reloads the list with the
   * current search text, and then records the mode as a list position.
   */
  public void setSearchMode(int mode) {
    try {
      codeButton.setEnabled(mode != 2);
      nameButton.setEnabled(mode != 3);
      barcodeButton.setEnabled(mode != 4);
      priceButton.setEnabled(mode != 5);
      searchMode = mode;
      loadMaterials(searchEdit.getStr());
      // Positions are code 0, name 1, barcode 2 and price 3; any mode other than 2, 4 or 5 maps to
      // 1.
      int position;
      if (mode == 2) {
        position = 0;
      } else if (mode == 4) {
        position = 2;
      } else if (mode == 5) {
        position = 3;
      } else {
        position = 1;
      }
      // The option is written only when the position changes, so reselecting the same mode stores
      // nothing.
      if (SettingsActivity.defSearchMaterialPos != position) {
        SettingsActivity.defSearchMaterialPos = position;
        AppOptions.setIntOptionForUser("defSearchMaterialPOS", position);
      }
    } catch (Exception error) {
      ArbGlobal.addError("Acc299", error);
    }
  }
}
