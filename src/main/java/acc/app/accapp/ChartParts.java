/*
 * Builds a depth-first tree of every row in Parts, and opens the part card for the chosen entry.
 * buildNodes loads all parts into nodes, sized with one tree slot per row, and then calls addParts
 * from the root key. addParts appends each child in Code order and recurses into it, advancing the
 * shared lastIndex cursor.
 */
package acc.app.accapp;

import acc.db.arbdatabase.LicenseInfo;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.TreeActivity;

import android.content.Intent;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ChartParts extends TreeActivity {

    public final class PartRow{
        public String guid;
        public String code;
        public String name;
        public String parentGuid;
    }

    public PartRow[] nodes;
    /**
     * Next tree slot minus one; reset by buildNodes before each rebuild.
     */
    public int lastIndex = -1;

    @Override public final void onNodeSelected(LicenseInfo node){
        
        // Every entry opens CardParts, with the part GUID passed as the "GUID" extra.
        Intent intent = new Intent(this, CardParts.class);
        intent.putExtra("GUID", node.code);
        startActivity(intent);
        
    }

    @Override public final void buildNodes(){
        lastIndex = -1;
        TextView txtTitle = findViewById(R.id.textTitle);
        txtTitle.setText(AppUtil.getString(R.string.chart_parts));
        String q = " select GUID, Code, " + AppUtil.getLocalizedNameColumn() + " as Name, ParentGUID from Parts " +
                " order by Code ";
        
        try{
            
            ArbDbCursor c = AppUtil.getDatabase().rawQuery(q);
            nodes = new PartRow[c.getCountRow()];
            // Each tree entry comes from exactly one Parts row, so the row count bounds the number
            // of slots filled.
            treeNodes = new LicenseInfo[c.getCountRow()];
            int i = -1;
            try{
                c.moveToFirst();
                while(!c.isAfterLast()){
                    i += 1;
                    nodes[i] = new PartRow();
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
            ArbGlobal.addError("Acc776", ex);
        }
        
        // Top-level parts get level 0, and each child is one deeper.
        addParts(-1, "00000000-0000-0000-0000-000000000000");

    }

    /**
     * Appends every part whose parent is groupGuid, then recurses into it at seats+1, so
     * descendants directly follow their parent. Every entry is marked with active set to true.
     */
    public final void addParts(int seats, String groupGuid){
        try{
            for(int i=0; i<nodes.length; i++){
                if(nodes[i].parentGuid.equals(groupGuid)){

                    lastIndex += 1;
                    
                    treeNodes[lastIndex] = new LicenseInfo();
                    treeNodes[lastIndex].code = nodes[i].guid;
                    treeNodes[lastIndex].owner = nodes[i].code;
                    treeNodes[lastIndex].email = nodes[i].name;
                    treeNodes[lastIndex].seats = seats + 1;//level
                    treeNodes[lastIndex].active = true;//IsGroup

                    //add child parts
                    addParts(treeNodes[lastIndex].seats, treeNodes[lastIndex].code);
                }
            }
        }catch (Exception ex){
            ArbGlobal.addError("Acc553", ex);
        }
    }

}
