/*
 * Builds a depth-first tree of visible material groups and the visible materials inside them, and
 * opens the matching card when an entry is picked. buildNodes first loads every visible group into
 * nodes. It then calls addGroups, which walks that array recursively from the root key. For each
 * group it appends the group, then its subgroups, then that group's materials through
 * addMaterials. Both methods share the lastIndex write cursor into treeNodes. In developer builds,
 * it logs any visible group or material that ended up outside the tree.
 */
package acc.app.accapp;

import acc.db.arbdatabase.LicenseInfo;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.TreeActivity;

import android.content.Intent;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ChartMaterials extends TreeActivity {

    /**
     * Holds one row of the visible Groups query, so addGroups can find a group's children by
     * parentGuid without querying again for each level.
     */
    public final class MaterialRow{
        public String guid;
        public String code;
        public String name;
        public String parentGuid;
    }

    public MaterialRow[] nodes;
    /**
     * Shared write cursor for addGroups and addMaterials, where -1 means nothing is written yet;
     * buildNodes resets it so a rebuild starts again at slot 0.
     */
    public int lastIndex = -1;

    @Override public final void buildNodes(){
        lastIndex = -1;
        TextView txtTitle = findViewById(R.id.textTitle);
        txtTitle.setText(AppUtil.getString(R.string.chart_materials));
        // Rows are sorted by Code, and addGroups scans nodes in array order, so sibling groups
        // appear in the tree in Code order.
        String q = " select GUID, Code, " + AppUtil.getLocalizedNameColumn() + " as Name, ParentGUID from Groups " +
                " Where IsView = 1 " +
                " order by Code ";
       
        try{
            
            ArbDbCursor c = AppUtil.getDatabase().rawQuery(q);
            nodes = new MaterialRow[c.getCountRow()];
            
            // room for all visible groups plus the visible materials inside them or at the root
            int fullData = c.getCountRow() + AppUtil.getDatabase().getCount("Materials" , "IsView = 1 and (GroupGUID in (select GUID from Groups Where IsView = 1) or GroupGUID = '00000000-0000-0000-0000-000000000000')");
            ArbGlobal.addMes("fullData: " + Integer.toString(fullData));
            // One slot for each visible group and each visible material in a visible group or at the root.
            // Entries are written in depth-first order, and lastIndex marks the last filled slot.
            treeNodes = new LicenseInfo[fullData];

            // Starts at -1 and is incremented before each write, so the first row lands in slot 0
            // and nodes, sized to the row count, is filled exactly.
            int i = -1;
            try{
                c.moveToFirst();
                while(!c.isAfterLast()){
                    i += 1;
                    nodes[i] = new MaterialRow();
                    nodes[i].guid = c.getGuid("GUID");
                    nodes[i].code = c.getStr("Code");
                    nodes[i].name = c.getStr("Name");
                    nodes[i].parentGuid = c.getGuid("ParentGUID");
                    c.moveToNext();
                }
            }finally {
                c.close();
            }

        }catch (Exception ex){
            ArbGlobal.addError("Acc772", ex);
        }
        
        // Top-level groups get level -1+1 = 0, and each nesting adds one, so a subgroup of a top
        // group is level 1.
        addGroups(-1, "00000000-0000-0000-0000-000000000000");
        // Root materials are appended after every group subtree, at level 0+1 = 1, which places
        // them one step below the top-level groups.
        addMaterials(0, "00000000-0000-0000-0000-000000000000");

        // Developer-only consistency check: a visible row whose GUID is absent from the filled
        // tree slots is logged with its Code and Name.
        if(ArbDeveloper.isApp){

            ArbDbCursor c;

            //check groups
            try{
                String sql = " select GUID, Code, Name from Groups where IsView = 1 ";
                c = AppUtil.getDatabase().rawQuery(sql);
                try{
                    c.moveToFirst();
                    while (!c.isAfterLast()){

                        String guid = c.getGuid("GUID");

                        boolean found = false;
                        // Only slots 0 to lastIndex were written, and each slot keeps the row's
                        // GUID in code, so this loop compares GUIDs.
                        for(int i=0; i<=lastIndex; i++){
                            if(treeNodes[i].code.equals(guid)){
                                found = true;
                            }
                        }
                        if(!found){
                            ArbGlobal.addMes("Groups: " + c.getStr("Code") + '-' + c.getStr("Name"));
                        }

                        c.moveToNext();
                    }
                }finally {
                    if(c != null){ c.close(); }
                }

            }catch (Exception ex){
                ArbGlobal.addError("Acc773", ex);
            }
            
            //check materials
            try{
                String sql = " select GUID, Code, Name from Materials where IsView = 1 ";
                c = AppUtil.getDatabase().rawQuery(sql);
                try{
                    c.moveToFirst();
                    while (!c.isAfterLast()){

                        String guid = c.getGuid("GUID");

                        boolean found = false;
                        for(int i=0; i<=lastIndex; i++){
                            if(treeNodes[i].code.equals(guid)){
                                found = true;
                            }
                        }
                        if(!found){
                            ArbGlobal.addMes("Materials: " + c.getStr("Code") + '-' + c.getStr("Name"));
                        }

                        c.moveToNext();
                    }
                }finally {
                    if(c != null){ c.close(); }
                }

            }catch (Exception ex){
                ArbGlobal.addError("Acc774", ex);
            }

        }
        
    }

    /**
     * The active flag is true for groups and false for materials, which picks the card to open;
     * the card receives the GUID through the "GUID" extra.
     */
    @Override public final void onNodeSelected(LicenseInfo node){
        if(node == null){ return; }
        try{
            Intent intent;
            if(node.active){
                //Group
                intent = new Intent(this, CardGroups.class);
            }else{
                //Material
                intent = new Intent(this, CardMaterials.class);
            }
            intent.putExtra("GUID", node.code);
            startActivity(intent);
        }catch (Exception ex){
            ArbGlobal.addError("Acc553", ex);
        }
    }

    /**
     * Appends the visible materials of one group in Code order at level seats+1, as non-group
     * entries. Because addGroups calls it after the recursive subgroup call, a group's materials
     * follow all of its subgroups.
     */
    public final void addMaterials(int seats, String groupGuid){
        String sql = " select GUID, Code, " + AppUtil.getLocalizedNameColumn() + " as Name from Materials " +
                " where GroupGUID = '" + groupGuid + "' and IsView = 1 " +
                " order by Code ";
        
        try{
            
            ArbDbCursor c = AppUtil.getDatabase().rawQuery(sql);
            try{
                c.moveToFirst();
                while(!c.isAfterLast()){

                    lastIndex += 1;
                    
                    // Only writes while the cursor is inside the array sized in buildNodes; a row
                    // past the end advances lastIndex but fills no slot.
                    if(lastIndex < treeNodes.length){
                        
                        treeNodes[lastIndex] = new LicenseInfo();
                        treeNodes[lastIndex].code = c.getGuid("GUID");
                        treeNodes[lastIndex].owner = c.getStr("Code");
                        treeNodes[lastIndex].email = c.getStr("Name");
                        treeNodes[lastIndex].seats = seats + 1;//level
                        treeNodes[lastIndex].active = false;//IsGroup
                        
                    }

                    c.moveToNext();
                }
            }finally {
                c.close();
            }

        }catch (Exception ex){
            ArbGlobal.addError("Acc873", ex);
        }
        
    }

    /**
     * Recursive depth-first walk over nodes. Given group A containing subgroup B and material m,
     * it writes A at level 0, then B at level 1, then B's materials at level 2, then m at level 1.
     */
    public final void addGroups(int seats, String groupGuid){
        try{
            for(int i=0; i<nodes.length; i++){
                if(nodes[i].parentGuid.equals(groupGuid)){

                    lastIndex += 1;
                    // The slot is copied because the recursive calls below advance lastIndex; the
                    // later reads of treeNodes[index] must still point at this group.
                    int index = lastIndex;

                    treeNodes[index] = new LicenseInfo();
                    treeNodes[index].code = nodes[i].guid;
                    treeNodes[index].owner = nodes[i].code;
                    treeNodes[index].email = nodes[i].name;
                    treeNodes[index].seats = seats + 1;//level
                    treeNodes[index].active = true;//IsGroup

                    //add children groups
                    addGroups(treeNodes[index].seats, treeNodes[index].code);
                    //add materials under node
                    addMaterials(treeNodes[index].seats, treeNodes[index].code);
                    
                }
            }
        }catch (Exception ex){
            ArbGlobal.addError("Acc553", ex);
        }
    }

}
