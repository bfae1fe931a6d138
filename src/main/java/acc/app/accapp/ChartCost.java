/*
 * Builds the cost tree for the base TreeActivity from every Cost row, ordered by Code. buildNodes
 * reads the rows into costNodes and sizes treeNodes to the row count. flattenChildren then walks
 * from the all-zero parent GUID and writes each row straight into treeNodes in depth-first order.
 * Each LicenseInfo holds the cost GUID in code, the cost code in owner, the name in email and the
 * level in seats, with active always true. Selecting a node opens CardCost for its GUID.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.LicenseInfo;
import acc.db.arbdatabase.TreeActivity;

import android.content.Intent;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ChartCost extends TreeActivity
{
    /****************************************************************************
     ************************* Database Variable ********************************
     ****************************************************************************/

    public CostNode[] costNodes;
    /**
     * Index of the last written treeNodes slot, reset to -1 at the start of each build.
     */
    public int lastIndex = -1;

    /****************************************************************************
     ********************** Overridden Function Variable ************************
     ****************************************************************************/

    @Override
    public final void onNodeSelected(LicenseInfo ownerApp)
    {
        Intent intent = new Intent(this, CardCost.class);
        intent.putExtra("GUID", ownerApp.code);

        this.startActivity(intent);
    }

    @Override
    public final void buildNodes()
    {
        lastIndex = -1;

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(AppUtil.getString(R.string.chart_cost));

        String sqlText = " select GUID, Code, " + AppUtil.getNameField() + " as Name, ParentGUID from Cost " +
                " order by Code ";

        try
        {
            ArbDbCursor dtCost = AppUtil.getReadDb().rawQuery(sqlText);
            costNodes = new CostNode[dtCost.getCountRow()];
            // treeNodes is sized to all rows before flattening, and flattenChildren fills its
            // slots in depth-first order from index 0.
            treeNodes = new LicenseInfo[dtCost.getCountRow()];

            try
            {
                int i = -1;
                dtCost.moveToFirst();

                while (!dtCost.isAfterLast())
                {
                    i++;
                    costNodes[i] = new CostNode();
                    costNodes[i].guid = dtCost.getGuid("GUID");
                    costNodes[i].code = dtCost.getStr("Code");
                    costNodes[i].name = dtCost.getStr("Name");
                    costNodes[i].parentGuid = dtCost.getGuid("ParentGUID");

                    dtCost.moveToNext();
                }
            }
            finally
            {
                dtCost.close();
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc771", e);
        }

        // Starting at -1 gives the root's direct children level 0, the same level numbering that
        // the accounts chart gets from depth minus one.
        flattenChildren(-1, "00000000-0000-0000-0000-000000000000");
    }

    // Appends the children of parentGuid to the tree depth-first
    public final void flattenChildren(int depth, String parentGuid)
    {
        try
        {
            for (int i = 0; i < costNodes.length; i++)
            {
                if(costNodes[i].parentGuid.equals(parentGuid))
                {
                    lastIndex++;
                    treeNodes[lastIndex] = new LicenseInfo();
                    treeNodes[lastIndex].code = costNodes[i].guid;
                    treeNodes[lastIndex].owner = costNodes[i].code;
                    treeNodes[lastIndex].email = costNodes[i].name;
                    // For a root C with child C1, C gets seats 0 and C1, written right after it,
                    // gets seats 1.
                    treeNodes[lastIndex].seats = depth + 1;
                    treeNodes[lastIndex].active = true;

                    // The arguments are read from the entry just written, before the recursive
                    // call moves lastIndex on, so the children follow their parent directly.
                    flattenChildren(treeNodes[lastIndex].seats, treeNodes[lastIndex].code);
                }
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc553", e);
        }
    }

    /****************************************************************************
     ****************************  Internal Classes *****************************
     ****************************************************************************/

    public final class CostNode
    {
        public String guid;
        public String code;
        public String name;
        public String parentGuid;
    }
}
