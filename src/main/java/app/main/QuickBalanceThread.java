/*
 * Runs the proUpdateQuickBalance stored procedure on its own thread, passing the three constructor
 * flags in order as SQL booleans. Any exception is logged under code Acc528, and the thread ends
 * without rethrowing it.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.SqlText;

import arb.mhm.arbstandard.ArbGlobal;

public final class QuickBalanceThread extends Thread {

    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;

    public QuickBalanceThread(final boolean flagOne, final boolean flagTwo, final boolean flagThree) {
        super();
        this.firstFlag = flagOne;
        this.secondFlag = flagTwo;
        this.thirdFlag = flagThree;
    }

    @Override
    public final void run() {

        try {

            // The flags are positional procedure arguments, so their order must match the
            // procedure's parameter list.
            final String sql = "execute proUpdateQuickBalance " +
                    SqlText.booleanToSql(firstFlag) + "," +
                    SqlText.booleanToSql(secondFlag) + "," +
                    SqlText.booleanToSql(thirdFlag);

            AppDatabase.getDatabase().execSQL(sql);

        } catch (final Exception err) {
            ArbGlobal.addError("Acc528", err);
        }
    }

}
