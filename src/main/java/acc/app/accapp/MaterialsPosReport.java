/*
 * Builds a sales-by-material report over point-of-sale bills and hands the finished SQL to a
 * preview screen. startReport binds the filter widgets and hides some of them depending on the
 * session and account mode. onOptionsLoaded declares the report columns, which depend on the same
 * conditions. saveAndApply reads the widgets, then either builds an EXECUTE call to a stored
 * procedure or writes an aggregated SELECT, and puts the SQL into an Intent for
 * MaterialsPosPreview. The column keys declared in onOptionsLoaded must match the aliases in that
 * SELECT, so a renamed alias needs a matching option change.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.AppContext;
import app.main.GeneralReportActivity;
import app.main.QueryHelper;

import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.TablesEdit;
import acc.app.acclib.TimeEdit;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.SqlText;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class MaterialsPosReport extends GeneralReportActivity {

    /**
     * Filter widgets are bound in startReport and only read in saveAndApply, so calling
     * saveAndApply before startReport would hit null fields.
     */
    public MaterialsEdit materialsEdit;
    public PartsEdit partsEdit;
    public StateBillSpinner stateBillSpinner;
    public CheckBox detailsBillCheck;
    public CheckBox integratedBillsCheck;
    public CheckBox canceledMaterialCheck;
    public CheckBox dailyCheck;
    public TimeEdit startTimeEdit;
    public TimeEdit endTimeEdit;
    public TablesEdit tablesEdit;
    public CustomersEdit customersEdit;
    public WaitersEdit waitersEdit;
    public GroupsEdit groupsEdit;
    public static final int ZERO = 0;
    /**
     * Bound to the editor layout; its GUID becomes editorGUID in saveAndApply, while the user
     * filter comes from the inherited usersEdit.
     */
    public UsersEdit usersEdit2;

    @Override
    public void startReport(View view) {
        // The superclass call comes first; saveAndApply later reads startDateEdit, endDateEdit and
        // usersEdit, which this class never assigns itself.
        super.startReport(view);
        startTimeEdit = view.findViewById(R.id.editStartTime);
        startTimeEdit.setConnection(this);
        // The default range covers the whole day; saveAndApply combines these times with the
        // chosen dates, for example 00:00 on the start date through 23:59 on the end date.
        startTimeEdit.setTime("00:00");
        endTimeEdit = view.findViewById(R.id.editEndTime);
        endTimeEdit.setConnection(this);
        endTimeEdit.setTime("23:59");
        tablesEdit = view.findViewById(R.id.editTables);
        tablesEdit.loadTables(this);
        customersEdit = view.findViewById(R.id.editCustomers);
        customersEdit.loadCustomers(this);
        // The customer editor starts at the same all-zero GUID string that saveAndApply compares
        // against, so by default no customer condition is written into the WHERE clause.
        customersEdit.setGUID("00000000-0000-0000-0000-000000000000");
        //waiters
        waitersEdit = view.findViewById(R.id.editWaiters);
        waitersEdit.applyDefaults(this);
        groupsEdit = view.findViewById(R.id.editGroups);
        groupsEdit.loadGroups(this, false);
        materialsEdit = view.findViewById(R.id.editMaterials);
        materialsEdit.loadMaterials(this, false);
        partsEdit = view.findViewById(R.id.editParts);
        partsEdit.loadParts(this);
        usersEdit2 = view.findViewById(R.id.editEditor);
        usersEdit2.loadUsers(this);
        stateBillSpinner = view.findViewById(R.id.spinnerState);
        stateBillSpinner.fillStateItems(this, true);
        integratedBillsCheck = view.findViewById(R.id.checkShowIntegratedBills);
        dailyCheck = view.findViewById(R.id.checkShowDaily);
        canceledMaterialCheck = view.findViewById(R.id.checkShowCanceledMaterial);
        detailsBillCheck = view.findViewById(R.id.checkDetailsBill);
        detailsBillCheck.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // intentionally left empty
                                                }
                                            }
        );

        // Outside session one the restaurant and parts layouts are hidden; onOptionsLoaded
        // likewise turns the table and waiter columns into label options then.
        if (!AppOptions.isSessionOne()) {
            QueryHelper.setViewsVisibility(view,
                    R.id.layoutRestaurant, View.GONE,
                    R.id.layoutParts, View.GONE
            );
        }
        // Account mode 7 hides parts, restaurant, users, editor and bill state; saveAndApply also
        // overrides the editor filter with the current user in this mode.
        if (BillingUtils.accountMode == 7) {
            QueryHelper.setViewsVisibility(view,
                    R.id.layoutParts, View.GONE,
                    R.id.layoutRestaurant, View.GONE
            );
            QueryHelper.setViewsVisibility(view,
                    R.id.layoutUsers, View.GONE,
                    R.id.layoutEditor, View.GONE
            );
            view.findViewById(R.id.layoutState).setVisibility(View.GONE);
        }
        // Account mode 14 hides most filters, and onOptionsLoaded also swaps several columns to
        // label or filter options in this mode.
        if (BillingUtils.accountMode == 14) {
            QueryHelper.setViewsVisibility(view,
                    R.id.layoutCustomer, View.GONE,
                    R.id.layoutState, View.GONE
            );
            QueryHelper.setViewsVisibility(view,
                    R.id.layoutWaiter, View.GONE,
                    R.id.layoutTable, View.GONE
            );
            QueryHelper.setViewsVisibility(view,
                    R.id.layoutParts, View.GONE,
                    R.id.layoutUsers, View.GONE
            );

            QueryHelper.setViewsVisibility(view,
                    R.id.layoutShowIntegratedBills, View.GONE,
                    R.id.layoutShowCanceledMaterial, View.GONE
            );
        }
        addSourcesReport("", false, false, true, false, false);

    }

    @Override
    public final int getLayoutId() {
        // reportKey is assigned as a side effect each time the layout id is requested, not in
        // startReport.
        reportKey = "materials_report";

        return R.layout.materials_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.materials_report;
    }

    @Override
    public final void onOptionsLoaded() {
        // Every key passed here matches a column alias produced by the SQL in saveAndApply, for
        // example "Number", "MaterialName" and "Qty".
        addPriceOption(1.0D, R.string.bill_number, "Number");
        addPriceOption(1.0D, R.string.no_daily, "NumberDay");
        addSpecialOption(2.0D, R.string.acc_date, "Date");
        addPriceOption(2.0D, R.string.customer, "CustomerName");
        // Table and waiter columns are only offered when the matching restaurant layout stays
        // visible, that is in session one and in neither account mode 14 nor 7.
        if (AppOptions.isSessionOne() && BillingUtils.accountMode != 14 && BillingUtils.accountMode != 7) {
            addPriceOption(1.0D, R.string.table, "TableName");
            addPriceOption(1.0D, R.string.waiter, "HostName");
        } else {
            addLabelOption("TableName");
            addLabelOption("HostName");
        }
        // The material code column is declared but left unchecked by default.
        addPriceOption(1.5D, R.string.material_code, "MaterialCode").checked = false;
        addPriceOption(2.0D, R.string.material, "MaterialName");
        addFixedOption(R.string.qty, "Qty");
        addSwitchOption(R.string.price, "Price");
        // In account mode 14, Total, VAT and VAT rate become filter options, while discount,
        // extra, unit, editor and user become label options.
        if (BillingUtils.accountMode == 14) {
            addLabelOption("Disc");
            addLabelOption("Extra");
            addFilterOption(1.0D, R.string.total, "Total");
            addFilterOption(1.0D, R.string.vat, "VAT").checked = false;
            addFilterOption(1.0D, R.string.vat_rate, "VATRate").checked = false;
            addLabelOption("Unity");
            addLabelOption("EditorName");
            addLabelOption("UserName");
        } else {
            addSwitchOption(R.string.discount, "Disc").checked = false;
            addSwitchOption(R.string.acc_extra, "Extra").checked = false;
            addSwitchOption(R.string.total, "Total");
            addSwitchOption(R.string.vat, "VAT").checked = false;
            addSwitchOption(R.string.vat_rate, "VATRate").checked = false;
            // The unit column is only selectable when getMaxColumns is 2 or more; otherwise it is
            // a label option.
            if (AppOptions.getMaxColumns() < 2) {
                addLabelOption("Unity");
            } else {
                addPriceOption(1.0D, R.string.unity, "Unity").checked = false;
            }
            addPriceOption(1.0D, R.string.distributor, "EditorName").checked = false;
            addPriceOption(1.0D, R.string.user, "UserName").checked = false;
        }
        // These three keys match the MaterialGUID, PosGUID and Fact columns, which the inline
        // query returns every time.
        addLabelOption("MaterialGUID");
        addLabelOption("PosGUID");
        addLabelOption("Fact");
    }

    @Override
    public final void saveAndApply(boolean save) {
        super.saveAndApply(save);
        try {
            // When checkSourcesSelected returns true the method stops here, so no SQL or Intent is
            // produced.
            if (checkSourcesSelected()) {
                return;
            }
            boolean integratedBills = integratedBillsCheck.isChecked();
            boolean daily = dailyCheck.isChecked();
            boolean billDetails = detailsBillCheck.isChecked();
            boolean canceledMaterial = canceledMaterialCheck.isChecked();
            String sql;
            // Decides whether the query joins Users and Editor and selects and groups by their
            // names; when neither option is checked those columns come back as empty strings.
            boolean showHosts = isOptionChecked("EditorName") || isOptionChecked("UserName");
            boolean showVATRate;


            // Without bill details the bill-level columns are unchecked and stored through
            // ReportPreview.storeRows, matching the empty strings the query returns for them.
            if (!billDetails) {
                findOption("Number").checked = false;
                findOption("NumberDay").checked = false;
                findOption("Date").checked = false;
                findOption("CustomerName").checked = false;
                findOption("TableName").checked = false;
                findOption("HostName").checked = false;
                ReportPreview.storeRows(this.options);
            }
            // Read after the unchecking step above; VATRate is not among the columns reset there.
            showVATRate = isOptionChecked("VATRate");

            // A save request switches every name column used in the query to the translated
            // column.
            String ColName = AppDatabase.getNameColumn();

            if (save) {
                ColName = AppDatabase.getTranslatedNameColumn();
            }

            // The start time is joined to the start date and the end time to getDateEnd, giving
            // the inclusive bounds applied to Pos.DateTime later.
            dateFrom = startTimeEdit.toDateTimeStart(startDateEdit.getDate());
            dateTo = endTimeEdit.toDateTimeEnd(endDateEdit.getDateEnd());
            String tableGUID = tablesEdit.getGUID();
            String customerGUID = customersEdit.getGUID();
            String groupGUID = groupsEdit.getReportGUID();
            String materialGUID = materialsEdit.getGUID();
            String partGUID = partsEdit.getGUID();
            String editorGUID = usersEdit2.getGUID();
            String userGUID = usersEdit.getGUID();
            String hostGUID;
            // Index 0 of the state spinner leads to no state condition in the inline query; higher
            // indexes are shifted down by one before use.
            int stateBill = stateBillSpinner.getIndex();
            hostGUID = waitersEdit.getGUID();
            applyMaterialFilter(groupsEdit, materialsEdit, waitersEdit, tablesEdit);

            // In account mode 7 whatever editor was picked is replaced by
            // AppDatabase.currentUserGUID.
            if (BillingUtils.accountMode == 7)
                editorGUID = AppDatabase.currentUserGUID;

            applyCustomerFilter(customersEdit, null, null, null);
            // The procedure's arguments are positional, so their order here must stay in step with
            // the parameter list of proMaterialsReport; several slots are fixed values such as
            // false, true, -1 and 0.
            if (useStoredProcedure) {
                sql = "EXECUTE proMaterialsReport '" + dateFrom + "', '" + dateTo + "' ";
                sql += (", " + SqlText.fromBoolean(integratedBillsCheck.isChecked()));
                sql += (", " + SqlText.fromBoolean(detailsBillCheck.isChecked()));
                sql += (", " + SqlText.fromBoolean(dailyCheck.isChecked()));
                sql += (", " + SqlText.fromBoolean(false));
                sql += (", " + SqlText.fromBoolean(canceledMaterialCheck.isChecked()));
                sql += (", " + SqlText.fromBoolean(isOptionChecked("Unity")));
                sql += (", " + SqlText.fromBoolean(showHosts));
                sql += (", " + SqlText.fromBoolean(false));
                sql += (", " + SqlText.fromInt(-1));
                sql += (", " + SqlText.fromGUID(customerGUID));
                sql += (", " + SqlText.fromGUID(tableGUID));
                sql += (", " + SqlText.fromGUID(groupGUID));
                sql += (", " + SqlText.fromGUID(materialGUID));
                sql += (", " + SqlText.fromGUID(waitersEdit.getGUID()));
                sql += (", " + SqlText.fromGUID(userGUID));
                sql += (", " + SqlText.fromGUID(editorGUID));
                sql += (", " + SqlText.fromGUID("00000000-0000-0000-0000-000000000000"));
                // The index is shifted the same way as the inline filter: index 2 sends 1, and
                // index 0 sends -1.
                sql += (", " + SqlText.fromSmallInt(stateBill - 1));
                sql += (", " + SqlText.fromBoolean(false));
                // Localized labels for the four bill states are passed as strings.
                sql += (", " + SqlText.fromString(getLang(R.string.open)));
                sql += (", " + SqlText.fromString(getLang(R.string.hold)));
                sql += (", " + SqlText.fromString(getLang(R.string.close)));
                sql += (", " + SqlText.fromString(getLang(R.string.delete)));
                sql += (", " + SqlText.fromBoolean(save));
                sql += (", " + SqlText.fromBoolean(this.previewPrices));
                sql += (", " + SqlText.fromBoolean(true));
                sql += (", " + SqlText.fromDecimals(getDecimalPlaces()));
                sql += (", " + SqlText.fromInt(0));
                sql += (", " + SqlText.fromInt(0));
            } else {
                // Three heads share one body: bill details select real bill fields, daily keeps
                // only Pos.Date, and the summary case blanks all six columns.
                if (billDetails) {
                    sql = " select ";
                    sql += " Pos.Number, ";
                    sql += "Pos.NumberDay, ";
                    sql += "Pos.Date, ";
                    sql += "Coalesce(Customers." + ColName + ", '') as CustomerName, ";
                    sql += "Coalesce(Tables." + ColName + ", '') as TableName, ";
                    sql += "Coalesce(Hosts." + ColName + ", '') as HostName, ";
                } else if (daily) {
                    sql = " select ";
                    sql += " '' as Number, ";
                    sql += "'' as NumberDay, ";
                    sql += "Pos.Date, ";
                    sql += "'' as CustomerName, ";
                    sql += "'' as TableName, ";
                    sql += "'' as HostName, ";
                } else {
                    sql = " select ";
                    sql += " '' as Number, ";
                    sql += "'' as NumberDay, ";
                    sql += "'' as Date, ";
                    sql += "'' as CustomerName, ";
                    sql += "'' as TableName, ";
                    sql += "'' as HostName, ";
                }

                sql += " Materials.Code as MaterialCode, ";
                sql += "Materials." + ColName + " as MaterialName ";
                // Quantity is turned into base units by dividing by the factor of the unit used;
                // Qty 6 in unit index 2 with Unit3Fact 12 gives 0.5, and a pattern with TypeMerge
                // 1 makes it -0.5.
                sql += " , sum(( ";
                sql += "  PosItems.Qty / ";
                sql += "   Case PosItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end) *  case PosPatterns.TypeMerge ";
                sql += "   when 1 then -1 ";
                sql += "   else 1 ";
                sql += " end) as Qty ";
                // Price is always returned as 0 by this query; only the totals carry money values.
                sql += " , 0 as Price ";
                sql += " ,sum(PosItems.Disc *  case PosPatterns.TypeMerge ";
                sql += "   when 1 then -1 ";
                sql += "   else 1 ";
                sql += " end) as Disc ";
                sql += " ,sum(PosItems.Extra *  case PosPatterns.TypeMerge ";
                sql += "   when 1 then -1 ";
                sql += "   else 1 ";
                sql += " end) as Extra ";
                // Total uses the same unit factor times the item price; 0.5 base units at price 10
                // add 5, or -5 when TypeMerge is 1.
                sql += " , sum( ";
                sql += "  (PosItems.Qty / ";
                sql += "   Case PosItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end) * PosItems.Price *  case PosPatterns.TypeMerge ";
                sql += "   when 1 then -1 ";
                sql += "   else 1 ";
                sql += " end) as Total ";
                sql += " ,sum(PosItems.VAT *  case PosPatterns.TypeMerge ";
                sql += "   when 1 then -1 ";
                sql += "   else 1 ";
                sql += " end) as VAT ";
                // The real VAT rate is selected only when its column is checked; the GROUP BY adds
                // PosItems.VATCelsius under the same condition, so rows then split by rate.
                if (showVATRate)
                    sql += " , PosItems.VATCelsius as VATRate ";
                else
                    sql += " , 0 as VATRate ";
                // The unit name is chosen by the same Unity index as the factor, so each row shows
                // the unit its quantities were sold in.
                sql += " , Case PosItems.Unity ";
                sql += "     When 4 then Materials.Unit5 ";
                sql += "     When 3 then Materials.Unit4 ";
                sql += "     When 2 then Materials.Unit3 ";
                sql += "     When 1 then Materials.Unit2 ";
                sql += "     else Materials.Unity ";
                sql += "   end as Unity ";

                if (showHosts) {
                    sql += " , Coalesce(Editor." + ColName + ", '') as EditorName ";
                    sql += " , Coalesce(Users." + ColName + ", '') as UserName ";
                } else {
                    sql += " , '' as EditorName ";
                    sql += " , '' as UserName ";
                }

                sql += " , Materials.GUID as MaterialGUID ";
                // PosGUID is a real bill GUID only with bill details, where rows are also grouped
                // per bill.
                if (billDetails)
                    sql += " , Pos.GUID as PosGUID ";
                else
                    sql += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";

                // Fact exposes the divisor used for Qty and Total so the preview can read it per
                // row.
                sql += ",Case PosItems.Unity " +
                        "  When 4 then Materials.Unit5Fact " +
                        "        When 3 then Materials.Unit4Fact " +
                        "        When 2 then Materials.Unit3Fact " +
                        "        When 1 then Materials.Unit2Fact " +
                        "        else 1 " +
                        "     end as Fact ";

                // Inner joins drop items whose bill, pattern or material row is absent; left joins
                // keep bills that have no customer, table or host and let Coalesce return ''.
                sql += " from PosItems ";
                sql += " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
                sql += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
                sql += " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
                sql += " left join Customers on Customers.Guid = Pos.CustomerGUID ";
                sql += " left join Tables on Tables.Guid = Pos.TableGUID ";
                sql += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
                // The Users and Editor joins exist only when showHosts is true, matching the
                // select and GROUP BY, which reference them only then.
                if (showHosts) {
                    sql += " left join Users on Users.Guid = Pos.UserGUID ";
                    sql += " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
                }
                String sqlWhere = "";
                // Both bounds are inclusive and come from the date and time editors.
                sqlWhere += " where Pos.DateTime >= '" + dateFrom + "'";
                sqlWhere += " and Pos.DateTime <= '" + dateTo + "'";
                if (!tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and Pos.TableGUID = '" + tableGUID + "'";
                }
                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and Pos.CustomerGUID = '" + customerGUID + "'";
                }
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // The chosen group is expanded by AppContext.getGroupsInList into an IN list
                    // of group GUIDs.
                    sqlWhere += " and (Materials.GroupGUID in (" + AppContext.getGroupsInList(groupGUID) + ")) ";
                }
                if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and Materials.PartGUID = '" + partGUID + "' ";
                }
                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and PosItems.MaterialGUID = '" + materialGUID + "'";
                }
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    // The user filter matches bills where that user is either the creator or the
                    // editor.
                    sqlWhere += " and (Pos.UserGUID = '" + userGUID + "' or Pos.EditorGUID = '" + userGUID + "')";
                }
                if (!hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and Pos.HostGUID = '" + hostGUID + "' ";
                }
                if (stateBill > 0) {
                    sqlWhere += " and Pos.StateBill = " + Integer.toString(stateBill - 1) + "";
                }
                // Unless integrated bills are requested, exported bills (IsExport not 0) are left
                // out.
                if (!integratedBills) {
                    sqlWhere += " and Pos.IsExport = 0 ";
                }

                // Canceled-material mode keeps only lines with a negative quantity.
                if (canceledMaterial)
                    sqlWhere += " and (PosItems.Qty < 0) ";

                // Bills flagged IsRecycleBin are excluded in every case.
                sqlWhere += " and (Pos.IsRecycleBin = 0) ";

                // An empty pattern list adds no condition, so bills of every pattern are counted.
                String patternGUIDs = getPatternGUIDs();
                if (!patternGUIDs.equals("")) {
                    sqlWhere += " and Pos.PosPatternsGUID in (" + patternGUIDs + ")";
                }
                if (!editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlWhere += " and Pos.EditorGUID = '" + editorGUID + "' ";
                }
                sql += sqlWhere;

                // Every non-aggregated select expression must appear here; grouping by
                // PosItems.Unity keeps each unit in its own row, so a material sold in two units
                // yields two rows.
                sql += " group by Materials.Code, PosItems.Unity, Materials." + ColName + ", Materials.GUID ";
                sql += " , Case PosItems.Unity ";
                sql += "     When 4 then Materials.Unit5 ";
                sql += "     When 3 then Materials.Unit4 ";
                sql += "     When 2 then Materials.Unit3 ";
                sql += "     When 1 then Materials.Unit2 ";
                sql += "     else Materials.Unity ";
                sql += "   end  ";
                sql += " , Case PosItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end  ";

                // These additions mirror the optional select columns; removing one while its
                // select column stays would make the grouping invalid.
                if (showHosts) {
                    sql += " , Users." + ColName + "";
                    sql += " , Editor." + ColName + "";
                }
                if (showVATRate)
                    sql += " , PosItems.VATCelsius ";
                // With bill details, rows are grouped per bill as well; in daily mode, per date.
                if (billDetails) {
                    sql += ", Pos.GUID";
                    sql += ", Pos.Number";
                    sql += ", Pos.NumberDay";
                    sql += ", Pos.Date";
                    sql += ", Customers." + ColName + "";
                    sql += ", Tables." + ColName + "";
                    sql += ", Hosts." + ColName + " ";
                } else if (daily) {
                    sql += ", Pos.Date ";
                }
                // Detailed rows are ordered by bill number, then daily number, date and material
                // name; summary rows only by material name.
                if (billDetails) {
                    sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Materials." + ColName + "";
                } else {
                    sql += " order by Materials." + ColName + "";
                }
                sql += "";
            }
            // The SQL from either branch goes into the Intent under "sql", and putReportExtras
            // receives the Intent together with the save flag.
            reportType = getLabel(R.string.materials_preview);
            Intent intent = new Intent(this, MaterialsPosPreview.class);
            intent.putExtra("sql", sql);
            this.putReportExtras(intent, save);
        } catch (Exception ex) {
            // Any exception while reading widgets or building the query goes to ArbGlobal.addError
            // with this code instead of propagating.
            ArbGlobal.addError("Acc289", ex);
        }
    }


    @Override
    public final void setEndHistory() {
        // After the superclass runs, a guid other than the all-zero string is placed into the
        // material editor, so the next run filters on that material.
        super.setEndHistory();
        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
            materialsEdit.setGUID(guid);
        }
    }

}
