/*
 * Builds the account tree shown by the base TreeActivity from Accounts rows with IsView = 1,
 * ordered by Code. buildNodes reads the rows into accountNodes. flattenChildren walks them
 * depth-first from the all-zero parent GUID into flatNodes with a depth and an expanded flag, and
 * the result is copied into treeNodes. Each LicenseInfo reuses its fields: code holds the account
 * GUID, owner the account code, email the name, seats the depth minus one and active whether the
 * account has children. Selecting a node opens CardAccounts for that GUID.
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

public class ChartAccounts extends TreeActivity
{
    /****************************************************************************
     ************************* Database Variable ********************************
     ****************************************************************************/

    public AccountNode[] accountNodes;
    public FlatAccountNode[] flatNodes;
    /**
     * Index of the last filled flatNodes slot, with -1 for none; buildNodes resets it before each
     * flatten because flattenChildren appends after it.
     */
    public int lastFlatIndex = -1;

    /****************************************************************************
     ********************** Overridden Function Variable ************************
     ****************************************************************************/

    @Override
    public final void onNodeSelected(LicenseInfo ownerApp)
    {
        // A null selection is ignored instead of opening a card.
        if(ownerApp == null)
        {
            return;
        }

        try
        {
            Intent intent = new Intent(this, CardAccounts.class);
            intent.putExtra("GUID", ownerApp.code);

            this.startActivity(intent);
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc553", e);
        }
    }

    @Override
    public final void buildNodes()
    {
        lastFlatIndex = -1;

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(AppUtil.getString(R.string.chart_accounts));

        String sqlText = " select GUID, Code, " + AppUtil.getNameField() + " as Name, ParentGUID from Accounts " +
                " where IsView = 1 " +
                " order by Code ";

        ArbDbCursor dtAccounts = null;

        try
        {
            dtAccounts = AppUtil.getReadDb().rawQuery(sqlText);

            try
            {
                accountNodes = new AccountNode[dtAccounts.getCountRow()];
                // flatNodes is sized to every row, but only accounts reached from the root are
                // flattened, so its used length is lastFlatIndex + 1.
                flatNodes = new FlatAccountNode[dtAccounts.getCountRow()];

                int i = -1;
                dtAccounts.moveToFirst();

                while (!dtAccounts.isAfterLast())
                {
                    i++;
                    accountNodes[i] = new AccountNode();
                    accountNodes[i].guid = dtAccounts.getGuid("GUID");
                    accountNodes[i].code = dtAccounts.getStr("Code");
                    accountNodes[i].name = dtAccounts.getStr("Name");
                    accountNodes[i].parentGuid = dtAccounts.getGuid("ParentGUID");

                    dtAccounts.moveToNext();
                }
            }
            finally
            {
                // The cursor is closed even when reading a row fails.
                dtAccounts.close();
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc486", e);
        }

        // Depth 0 is passed so the root's direct children get depth 1; if nothing is flattened,
        // lastFlatIndex stays -1 and the method returns below without building treeNodes.
        flattenChildren(0, "00000000-0000-0000-0000-000000000000");

        try
        {
            if(lastFlatIndex == -1)
            {
                return;
            }

            // treeNodes is sized to the flattened count, not the row count, so unreached rows
            // leave no empty slots.
            treeNodes = new LicenseInfo[lastFlatIndex + 1];

            int treeIndex = -1;

            // Each top-level account is followed by the nodes that come after it up to the next top-level one
            for (int i = 0; i < treeNodes.length; i++)
            {
                // flatNodes is already depth-first, so this regrouping keeps its order: for A(1),
                // A1(2), A2(2), B(1) the pass at i = 0 copies A, A1 and A2, i = 1 and 2 are
                // skipped as not top-level, and i = 3 copies B, ending with treeIndex 3.
                if(flatNodes[i].depth == 1)
                {
                    treeIndex++;

                    treeNodes[treeIndex] = new LicenseInfo();
                    treeNodes[treeIndex].code = flatNodes[i].guid;
                    // seats holds depth minus one, so top-level accounts are level 0.
                    treeNodes[treeIndex].seats = flatNodes[i].depth - 1;
                    treeNodes[treeIndex].owner = flatNodes[i].code;
                    treeNodes[treeIndex].email = flatNodes[i].name;
                    treeNodes[treeIndex].active = flatNodes[i].expanded;

                    boolean childCheck = true;

                    for (int j = i + 1; j < treeNodes.length; j++)
                    {
                        if(childCheck)
                        {
                            if(flatNodes[j].depth == 1)
                            {
                                childCheck = false;
                                break;
                            }

                            treeIndex++;

                            treeNodes[treeIndex] = new LicenseInfo();
                            treeNodes[treeIndex].code = flatNodes[j].guid;
                            treeNodes[treeIndex].seats = flatNodes[j].depth - 1;
                            treeNodes[treeIndex].owner = flatNodes[j].code;
                            treeNodes[treeIndex].email = flatNodes[j].name;
                            treeNodes[treeIndex].active = flatNodes[j].expanded;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc484", e);
        }
    }

    // Appends the children of parentGuid depth-first; returns whether any child was found
    public final boolean flattenChildren(int depth, String parentGuid)
    {
        boolean result = false;

        try
        {
            // Each call scans the whole accountNodes array, so the rows' order by Code decides
            // sibling order.
            for (int i = 0; i < accountNodes.length; i++)
            {
                if(accountNodes[i].parentGuid.equals(parentGuid))
                {
                    lastFlatIndex++;
                    // The slot is kept in a local because the recursive call below moves
                    // lastFlatIndex on.
                    int flatIndex = lastFlatIndex;
                    flatNodes[flatIndex] = new FlatAccountNode();
                    flatNodes[flatIndex].guid = accountNodes[i].guid;
                    flatNodes[flatIndex].code = accountNodes[i].code;
                    flatNodes[flatIndex].name = accountNodes[i].name;
                    flatNodes[flatIndex].depth = depth + 1;

                    // The recursion appends this account's descendants right after it, and a true
                    // result marks it expanded because it has children.
                    if(flattenChildren(flatNodes[flatIndex].depth, flatNodes[flatIndex].guid))
                    {
                        flatNodes[flatIndex].expanded = true;
                    }

                    result = true;
                }
            }

            return result;
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc552", e);
        }

        // After a logged exception the method reports no children.
        return false;
    }

    /****************************************************************************
     ****************************  Internal Classes *****************************
     ****************************************************************************/

    public final class AccountNode
    {
        /**
         * One Accounts row as read, before flattening.
         */
        public String guid;
        public String code;
        public String name;
        public String parentGuid;
    }

    public final class FlatAccountNode
    {
        /**
         * Defaults for a flattened entry; flattenChildren sets the depth to 1 for a direct child
         * of the root and one more per level below.
         */
        public String guid = "00000000-0000-0000-0000-000000000000";
        public String code = "";
        public String name = "";
        public boolean expanded = false;
        public int depth = 0;
    }
}
