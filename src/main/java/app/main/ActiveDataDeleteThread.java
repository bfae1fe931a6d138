/*
 * Runs on its own thread so the caller does not wait for the delete. It runs one parameterised
 * delete on the activates table for customerGuid, and any failure is logged with name as extra
 * detail.
 */
package app.main;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * When a customer card is deleted: deletes that customer's rows from the activation records, on
 * the activation manager's connection (nothing when there is none).
 */
public final class ActiveDataDeleteThread extends Thread {
    public final AppContext.Activation activation;
    public final String customerGuid;
    public final String name;

    public ActiveDataDeleteThread(AppContext.Activation activation, String customerGuid, String name) {
        this.activation = activation;
        this.customerGuid = customerGuid;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            // Both checks are needed, because AppContext.Activation keeps database null when there
            // are no activation records.
            if (activation == null || activation.database == null) return;
            ArbDbStatement st = activation.database.compileStatement(" delete from activates where CustomerGUID = ? ");
            st.bindGuid(1, customerGuid);
            st.executeUpdate();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1192", e, name);
        }
    }
}
