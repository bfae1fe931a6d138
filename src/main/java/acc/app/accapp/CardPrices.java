/*
 * Edits a record of the Prices table, which holds fifteen numeric price columns, Price0 through
 * Price14, each shown in its own edit field. prepareCard registers the columns, loadExtraValues
 * fills the fields from a row, clearFields empties them, and bindOrderParam writes them back into
 * a statement in the same order. startSetting looks up every field in the card_prices layout,
 * which setupLayout sets first.
 */
package acc.app.accapp;

import app.main.QueryHelper;

import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardPrices extends GeneralCardActivity {

    /**
     * Each field matches the PriceN column with the same number.
     */
    public ArbDBEditText price0Edit;
    public ArbDBEditText price1Edit;
    public ArbDBEditText price2Edit;
    public ArbDBEditText price3Edit;
    public ArbDBEditText price4Edit;
    public ArbDBEditText price5Edit;
    public ArbDBEditText price6Edit;
    public ArbDBEditText price7Edit;
    public ArbDBEditText price8Edit;
    public ArbDBEditText price9Edit;
    public ArbDBEditText price10Edit;
    public ArbDBEditText price11Edit;
    public ArbDBEditText price12Edit;
    public ArbDBEditText price13Edit;
    public ArbDBEditText price14Edit;

    @Override
    public final int bindOrderParam(ArbDbStatement ps, int paramIndex) throws SQLException {
        int n;
        n = QueryHelper.bindDoubleText(price0Edit, ps, ++paramIndex, paramIndex, 1);
        n = QueryHelper.bindDoubleText(price1Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price2Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price3Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price4Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price5Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price6Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price7Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price8Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price9Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price10Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price11Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price12Edit, ps, n, n, 1);
        n = QueryHelper.bindDoubleText(price13Edit, ps, n, n, 1);
        // Price14 takes its value from the edit's own getDouble and goes in the slot that the
        // Price13 helper returned.
        ps.bindDouble(n, price14Edit.getDouble());
        return n;
    }


    @Override
    public final void clearFields(boolean clearCustom) {
        super.clearFields(true);
        try {
            price0Edit.setText("");
            price1Edit.setText("");
            price2Edit.setText("");
            price3Edit.setText("");
            price4Edit.setText("");
            price5Edit.setText("");
            price6Edit.setText("");
            price7Edit.setText("");
            price8Edit.setText("");
            price9Edit.setText("");
            price10Edit.setText("");
            price11Edit.setText("");
            price12Edit.setText("");
            price13Edit.setText("");
            price14Edit.setText("");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }


    @Override
    public final void loadExtraValues(ArbDbCursor rs) throws Exception {
        price0Edit.setPrice(rs.getDouble("Price0"));
        price1Edit.setPrice(rs.getDouble("Price1"));
        price2Edit.setPrice(rs.getDouble("Price2"));
        price3Edit.setPrice(rs.getDouble("Price3"));
        price4Edit.setPrice(rs.getDouble("Price4"));
        price5Edit.setPrice(rs.getDouble("Price5"));
        price6Edit.setPrice(rs.getDouble("Price6"));
        price7Edit.setPrice(rs.getDouble("Price7"));
        price8Edit.setPrice(rs.getDouble("Price8"));
        price9Edit.setPrice(rs.getDouble("Price9"));
        price10Edit.setPrice(rs.getDouble("Price10"));
        price11Edit.setPrice(rs.getDouble("Price11"));
        price12Edit.setPrice(rs.getDouble("Price12"));
        price13Edit.setPrice(rs.getDouble("Price13"));
        price14Edit.setPrice(rs.getDouble("Price14"));
    }

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_prices);
        startSetting();
    }

    @Override
    public final void prepareCard() {
        addExtraField("Price0");
        addExtraField("Price1");
        addExtraField("Price2");
        addExtraField("Price3");
        addExtraField("Price4");
        addExtraField("Price5");
        addExtraField("Price6");
        addExtraField("Price7");
        addExtraField("Price8");
        addExtraField("Price9");
        addExtraField("Price10");
        addExtraField("Price11");
        addExtraField("Price12");
        addExtraField("Price13");
        addExtraField("Price14");
    }


    @Override
    public final void startSetting() {
        ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_prices));
        tableName = "Prices";
        setupPermissions("card_prices", false, false);

        price0Edit = (ArbDBEditText) findViewById(R.id.editPrice0);
        price1Edit = (ArbDBEditText) findViewById(R.id.editPrice1);
        price2Edit = (ArbDBEditText) findViewById(R.id.editPrice2);
        price3Edit = (ArbDBEditText) findViewById(R.id.editPrice3);
        price4Edit = (ArbDBEditText) findViewById(R.id.editPrice4);
        price5Edit = (ArbDBEditText) findViewById(R.id.editPrice5);
        price6Edit = (ArbDBEditText) findViewById(R.id.editPrice6);
        price7Edit = (ArbDBEditText) findViewById(R.id.editPrice7);
        price8Edit = (ArbDBEditText) findViewById(R.id.editPrice8);
        price9Edit = (ArbDBEditText) findViewById(R.id.editPrice9);
        price10Edit = (ArbDBEditText) findViewById(R.id.editPrice10);
        price11Edit = (ArbDBEditText) findViewById(R.id.editPrice11);
        price12Edit = (ArbDBEditText) findViewById(R.id.editPrice12);
        price13Edit = (ArbDBEditText) findViewById(R.id.editPrice13);
        price14Edit = (ArbDBEditText) findViewById(R.id.editPrice14);
        isReady = true;
        super.startSetting();
    }

}
