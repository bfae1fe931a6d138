/*
 * Edits one Cost record on a GeneralCardActivity card: its parent cost center, debit, credit and
 * type value. setupLayout calls startSetting, which finds the controls, registers the tables that
 * refer to a cost center through CostGUID, and wires a button that opens ChartCost. prepareCard,
 * loadExtraValues and bindOrderParam handle ParentGUID, Debit, Credit and Type in that same order.
 */
package acc.app.accapp;

import app.main.QueryHelper;

import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.GeneralCardActivity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardCost extends GeneralCardActivity {    
    /**
     * Loaded from the Type column, reset to 0 in clearFields and written back unchanged; no
     * control on this card edits it.
     */
    public int type = 0;
    
    public CostEdit costEdit;
    public ArbDBEditText debitEdit, creditEdit;

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_cost);
        startSetting();
    }

    @Override
    public final void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_cost));

        tableName = "Cost";
        setCardKey("cost_center_card", false, false);

        linkCheckEnabled = true;
        // Accounts, Materials, BillItems, Bills and EntryBondsItems each point at a cost center
        // through their CostGUID column.
        addLinkedTable("Accounts", "CostGUID");
        addLinkedTable("Materials", "CostGUID");
        addLinkedTable("BillItems", "CostGUID");
        addLinkedTable("Bills", "CostGUID");
        addLinkedTable("EntryBondsItems", "CostGUID");

        debitEdit = (ArbDBEditText) findViewById(R.id.editDebit);
        creditEdit = (ArbDBEditText) findViewById(R.id.editCredit);
        // costEdit holds the ParentGUID column, not this record's own GUID.
        costEdit = (CostEdit)findViewById(R.id.editCostCenter);
        costEdit.loadCosts(this);
        
        ((ArbDbButton)findViewById(R.id.buttonChartCost)).setOnClickListener(new ChartOpenListener());
        controlsReady = true;
        
        super.startSetting();
    }
    
    @Override
    public final void clearFields(boolean keepGuid) {
        super.clearFields(true);
        try {
            costEdit.clearValue();
            debitEdit.clearValue();
            creditEdit.clearValue();
            type = 0;
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }

    }
    
    @Override
    public final void prepareCard() {
        addExtraField (  "ParentGUID");
        addExtraField (  "Debit");
        addExtraField (  "Credit");
        addExtraField (  "Type");
    }

    @Override
    public final void loadExtraValues(ArbDbCursor mainCursor) throws Exception {
        costEdit.setGUID( mainCursor.getGuid ("ParentGUID"));
        debitEdit.setPrice( mainCursor.getDouble ("Debit"));
        creditEdit.setPrice( mainCursor.getDouble ("Credit"));
        type = mainCursor.getInt ("Type");
    }
    
    @Override
    public final int bindOrderParam(ArbDbStatement sqlStatement, int orderIndex) throws SQLException {
        // The parent GUID is bound one past the incoming index, then debit and credit go through
        // QueryHelper, then Type goes at the index QueryHelper returns; that Type slot is the
        // returned value.
        orderIndex++;
        sqlStatement.bindGuid(orderIndex,  costEdit.getGUID());
        orderIndex++;
        orderIndex = QueryHelper.bindDouble(debitEdit, sqlStatement, orderIndex, orderIndex, 1);
        orderIndex = QueryHelper.bindDouble( creditEdit,sqlStatement, orderIndex, orderIndex, 1);
        sqlStatement.bindInt(orderIndex, type);
        return orderIndex;
    }
    
    public final class ChartOpenListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Starts ChartCost with no extras.
            startActivity(new Intent(CardCost.this, ChartCost.class));
        }
    }
}
