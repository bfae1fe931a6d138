/*
 * Builds the setup screen and the SQL for a report of sold quantities and totals from POS bills,
 * summed by material, group or part. startReport binds the filter widgets into the fields, and
 * onOptionsLoaded declares the output columns. saveAndApply then reads those fields, so
 * startReport must run first. It hides the columns that do not apply to the chosen breakdown,
 * stores the column layout, composes one grouped query from the filters and hands it to
 * PartsPreview through an Intent. The column names declared in onOptionsLoaded match the aliases
 * in the query, so a rename must be made in both places.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.GeneralReportActivity;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PartsReport extends GeneralReportActivity {
    /**
     * Widgets bound in startReport and read in saveAndApply; each is null until startReport has
     * run.
     */
    public PosPatternsEdit patternsEdit;
    public WaitersEdit waitersEdit;
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;
    public PartsEdit partsEdit;
    public StateBillSpinner stateSpinner;
    public CheckBox showIntegratedBills;
    public CheckBox showDaily;
    public RadioButton materialsRadio;
    public RadioButton groupsRadio;
    public RadioButton partsRadio;

    @Override
    public final int getLayoutId() {
        // The report key is set here as a side effect of the layout lookup, so it is in place
        // whenever the base class asks for the layout.
        reportKey = "bills_report";
        return R.layout.parts_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.parts_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        waitersEdit = (WaitersEdit) view.findViewById(R.id.editWaiters);
        waitersEdit.applyDefaults(this);
        groupsEdit = (GroupsEdit) view.findViewById(R.id.editGroups);
        groupsEdit.loadGroups(this, false);
        materialsEdit = (MaterialsEdit) view.findViewById(R.id.editMaterials);
        materialsEdit.loadMaterials(this, false);
        partsEdit = (PartsEdit) view.findViewById(R.id.editParts);
        partsEdit.loadParts(this);
        stateSpinner = (StateBillSpinner) view.findViewById(R.id.spinnerState);
        stateSpinner.fillStateItems(this, true);

        patternsEdit = (PosPatternsEdit) view.findViewById(R.id.editPatterns);
        patternsEdit.loadPosPatterns(this);
        patternsEdit.applyGuidFilter();
        showIntegratedBills = (CheckBox) view.findViewById(R.id.checkShowIntegratedBills);
        showDaily = (CheckBox) view.findViewById(R.id.checkShowDaily);

        materialsRadio = (RadioButton) view.findViewById(R.id.radioMaterials);
        groupsRadio = (RadioButton) view.findViewById(R.id.radioGroups);
        partsRadio = (RadioButton) view.findViewById(R.id.radioParts);
        // The query lists only groups with IsView = 1, ordered by Ord and then by name, and
        // loadItems turns them into checkable options under layout_options_add.
        String sqlGroups = " select GUID, " + AppDatabase.getNameField() +
                " as Name from Groups " +
                " where IsView = 1 " +
                " order by Ord, " + AppDatabase.getNameField();
        restartButtonMain();
        loadItems(AppDatabase.getDatabase(), sqlGroups, "", "", "",
                false, R.id.layout_options_add, R.string.groups);

        // The restaurant block stays visible only in session one; in other sessions its widgets
        // are still bound and read.
        if (!AppOptions.isSessionOne())
        {
            view.findViewById(R.id.layoutRestaurant).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onOptionsLoaded()
    {
        // Columns are added in display order, and each key matches an alias selected in
        // saveAndApply. Group, material and the user columns are width-weighted price options,
        // while Code and the GUID columns are plain labels.
        addPriceOption(1.5, R.string.group, "GroupName");
        // Outside session one, PartName is only a label, so part names still arrive in the rows
        // but are not offered as a priced column.
        if (AppOptions.isSessionOne())
        {
            addPriceOption(1.5, R.string.part, "PartName");
        }
        else
        {
            addLabelOption("PartName");
        }

        addSpecialOption(2, R.string.acc_date, "Date");
        addLabelOption("Code");
        addPriceOption(1, R.string.material, "Name");
        addFixedOption(R.string.qty,"Qty");
        addSwitchOption(R.string.price, "Price");
        addSwitchOption(R.string.total,"Total");
        // With fewer than two columns allowed, Unity becomes a label; otherwise it is an option
        // that starts hidden.
        if (AppOptions.getMaxColumns() < 2)
        {
            addLabelOption("Unity");
        }
        else
        {
            addPriceOption(1, R.string.unity, "Unity").visible = false;
        }
        addPriceOption(1, R.string.distributor, "EditorName").visible = false;
        addPriceOption(1, R.string.user, "UserName").visible = false;

        // Both GUIDs travel with each row. PosGUID is always the all-zero GUID in this query, and
        // MaterialGUID is real only in the by-material breakdown.
        addLabelOption("MaterialGUID");
        addLabelOption("PosGUID");

    }

    @Override
    public final void saveAndApply(boolean preview) {
        super.saveAndApply(preview);

        try
        {
            boolean integrated = showIntegratedBills.isChecked();
            boolean daily = showDaily.isChecked();
            boolean byMaterial = false;
            boolean byGroup = false;
            boolean byPart = false;
            byMaterial = materialsRadio.isChecked();
            byGroup = groupsRadio.isChecked();
            byPart = partsRadio.isChecked();
            String sPatternGUID = patternsEdit.getGUID();
            // Visibility is settled before storeRows so the stored layout matches. The hidden
            // columns are still selected as empty literals, which keeps the result shape the same
            // in every mode.
            if (!daily)
            {
                findOption("Date").visible = false;
            }
            if (!byGroup && !byMaterial)
            {
                findOption("GroupName").visible = false;
            }
            if (!byPart && !byMaterial)
            {
                findOption("PartName").visible = false;
            }
            if (!byMaterial)
            {
                findOption("Name").visible = false;
            }
            ReportPreview.storeRows(options);

            // This one flag controls the user joins, the two selected name columns and their
            // group-by terms, which must stay consistent with each other.
            boolean joinUser = isOptionChecked("EditorName") || isOptionChecked("UserName");

            String resultName = AppDatabase.getNameField();
            // The preview uses the alternate name field for every name column in the query.
            if (preview)
                resultName = AppDatabase.getAltNameField();
            dateFrom = startDateEdit.getDate();
            dateTo = endDateEdit.getDateEnd();
            String groupGUID = groupsEdit.getReportGUID();
            String materialGUID = materialsEdit.getGUID();
            String partGUID = partsEdit.getGUID();
            String userGUID = usersEdit.getGUID();
            int stateBill = stateSpinner.getIndex();
            String waiterGUID = waitersEdit.getGUID();

            applyMaterialFilter(groupsEdit, materialsEdit, waitersEdit, null);

            String sql = "";

            // In each dimension the query selects either the real column or an empty literal, so
            // the preview always receives the same column set.
            if (byGroup || byMaterial)
            {
                sql = " select  Groups." + resultName + " as GroupName, ";
            }
            else
                sql = " select  '' as GroupName, ";

            if (byPart || byMaterial)
            {
                sql += " Coalesce(Parts." + resultName + ", '') as PartName, ";
            }
            else
                sql += " '' as PartName, ";

            if (daily)
            {
                sql += " Pos.Date, ";
            }
            else
            {
                sql += " '' as Date, ";
            }

            if (byMaterial)
            {
                sql += " Materials.Code, Materials." + resultName + " as Name ";
            }
            else
            {
                sql += " '' as Code,";
                sql += " '' as Name ";
            }

            // Quantity is converted to the base unit by dividing by the unit factor, and it is
            // negated for patterns with TypeMerge 1. For example, Qty 24 in unit 1 with Unit2Fact
            // 12 gives 2, or -2 on a pattern with TypeMerge 1.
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
            // Price is always 0 in the result, because a sum over mixed prices has no single
            // price.
            sql += " , 0 as Price ";
            // Total applies the same unit conversion and sign, multiplied by the line price. For
            // example, 24 / 12 * 5.00 gives 10.00.
            sql += " , sum(( ";
            sql += "  PosItems.Qty / ";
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
            // Unity is the name of the unit the line was sold in, falling back to the material's
            // base unit.
            sql += " , Case PosItems.Unity ";
            sql += "     When 4 then Materials.Unit5 ";
            sql += "     When 3 then Materials.Unit4 ";
            sql += "     When 2 then Materials.Unit3 ";
            sql += "     When 1 then Materials.Unit2 ";
            sql += "     else Materials.Unity ";
            sql += "   end as Unity ";

            if (joinUser)
            {
                sql += " , Coalesce(Editor." + resultName + ", '') as EditorName ";
                sql += " , Coalesce(Users." + resultName + ", '') as UserName ";
            }
            else
            {
                sql += " , '' as EditorName ";
                sql += " , '' as UserName ";
            }
            if (byMaterial)
            {
                sql += " , Materials.GUID as MaterialGUID ";
            }
            else
                sql += " , '00000000-0000-0000-0000-000000000000' as MaterialGUID ";

            sql += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";
            sql += " from PosItems ";
            // The inner joins drop any item whose bill, pattern, material or group row is missing.
            // Parts is left-joined, so a material without a part yields an empty PartName through
            // Coalesce.
            sql +=		" inner join Pos on Pos.Guid = PosItems.ParentGUID "
                    + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  "
                    + " inner join Materials on Materials.Guid = PosItems.MaterialGUID "
                    + " inner join Groups on Groups.Guid = Materials.GroupGUID "
                    + " left join Parts on Parts.Guid = Materials.PartGUID "
                    + " left join Hosts on Hosts.Guid = Pos.HostGUID ";
            if (joinUser)
            {
                sql += " left join Users on Users.Guid = Pos.UserGUID "
                        + " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
            }

            // Both bounds are inclusive. endDateEdit supplies the end of the day, so bills on the
            // last date are included.
            String whereStr = " where Pos.Date >= '" + dateFrom + "'"
                    + " and Pos.Date <= '" + dateTo + "'";

            // Each picker adds its condition only when its GUID differs from the all-zero GUID.
            // The group value can hold several GUIDs, which toSqlList turns into an IN list.
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereStr += " and (Materials.GroupGUID in (" + AppContext.toSqlList(groupGUID) + ")) ";
            if (!partGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereStr += " and Materials.PartGUID = '" + partGUID + "' ";
            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereStr += " and PosItems.MaterialGUID = '" + materialGUID + "'";
            // The user filter matches a bill that the user either created or edited.
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereStr += " and (Pos.UserGUID = '" + userGUID + "' or Pos.EditorGUID = '" + userGUID + "')";
            if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereStr += " and Pos.HostGUID = '" + waiterGUID + "' ";

            if (!sPatternGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereStr += " and Pos.PosPatternsGUID = '" + sPatternGUID + "' ";
            whereStr += patternsEdit.getPatternFilter("Pos");

            // Spinner index 0 applies no state filter, and index n keeps StateBill = n - 1. For
            // example, index 2 keeps StateBill 1.
            if (stateBill > 0)
            {
                whereStr += " and Pos.StateBill = " + Integer.toString(stateBill - 1);
            }

            // Unless integrated bills are requested, only bills with IsExport = 0 are kept.
            if (!integrated)
            {
                whereStr += " and Pos.IsExport = 0 ";
            }
            whereStr += " and (Pos.IsRecycleBin = 0) ";
            // Account mode 7 limits the report to bills of the current user
            if (BillingUtils.accountMode == 7)
                whereStr += " and (Pos.UserGUID = '" + AppDatabase.userGuid + "' or Pos.EditorGUID = '" + AppDatabase.userGuid + "') ";

            // The groups checked in the option list add a second group restriction, joined with
            // AND to the one from groupsEdit.
            String groupFilter = getSelectedGroups();

            if (!groupFilter.equals(""))
            {
                groupFilter = " and Materials.GroupGUID in (" + groupFilter + ")";
                whereStr += groupFilter;
            }

            sql = sql + whereStr;
            // Grouping always includes the unit, so one material sold in two units gives two rows.
            // The remaining terms mirror the selected columns for the active breakdown, users and
            // daily mode.
            sql += " group by PosItems.Unity ";
            sql += " , Case PosItems.Unity ";
            sql += "     When 4 then Materials.Unit5 ";
            sql += "     When 3 then Materials.Unit4 ";
            sql += "     When 2 then Materials.Unit3 ";
            sql += "     When 1 then Materials.Unit2 ";
            sql += "     else Materials.Unity ";
            sql += "   end  ";
            if (byGroup || byMaterial)
                sql += " , Groups." + resultName ;
            if (byPart || byMaterial)
                sql += " , Parts." + resultName ;
            if (byMaterial)
                sql += " , Materials.Code, Materials." + resultName + ", Materials.GUID " ;

            if (joinUser)
            {
                sql = sql + " , Users." + resultName
                        + " , Editor." + resultName ;
            }
            if (daily)
            {
                sql += ", Pos.Date ";
            }

            // When no breakdown radio is checked, the query has no ORDER BY.
            if (byMaterial)
                sql = sql + " order by Materials." + resultName + "";
            else if (byGroup)
                sql = sql + " order by Groups." + resultName + "";
            else if (byPart)
                sql = sql + " order by Parts." + resultName + "";
            // The preview class receives the finished SQL, and putReportExtras adds the shared
            // report settings along with the preview flag.
            reportType = getLabel(R.string.parts_preview);
            Intent intent = new Intent(this, PartsPreview.class);
            intent.putExtra("sql", sql);
            putReportExtras(intent, preview);

        }
        catch (Exception e)
        {
            // Any failure while reading the widgets or building the query is logged under Acc288,
            // and the preview is not prepared.
            ArbGlobal.addError("Acc288", e);
        }
    }

}
