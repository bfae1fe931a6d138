/*
 * needsReload takes indexLangPrint, or lastRunMode when that index is -1, and returns true when
 * the result differs from indexLangPrinter.
 */
package app.main;

import arb.mhm.arbstandard.ArbMenu;

public class MenuBase extends ArbMenu {

    public static boolean needsReload() {
        int target = acc.db.arbdatabase.AppOptions.indexLangPrint != -1 ? acc.db.arbdatabase.AppOptions.indexLangPrint : acc.db.arbdatabase.AppOptions.lastRunMode;
        return target != acc.db.arbdatabase.AppOptions.indexLangPrinter;
    }
}
