/*
 * Translates report text through two ArbLang tables that are built on first use and kept in static
 * fields. translateText builds secondaryLang from AppOptions.indexLangPrinter. translateTextAlt
 * builds primaryLang from indexLangPrint, or from lastRunMode when that is -1. Both load the
 * lang_en and lang_ar raw resources plus a language file picked by the mode, and pass the result
 * through toDisplayText. A table that has already been built is not rebuilt when the options
 * change.
 */
package report;

import app.main.AppContext;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

public final class Translator {
    /**
     * Used only by translateTextAlt.
     */
    public static ArbLang primaryLang;
    /**
     * Used only by translateText.
     */
    public static ArbLang secondaryLang;

    /**
     * Uses AppOptions.indexLangPrinter as the mode: 2 or more selects EngToLat, 1 selects EngToArb,
     * anything else None. The object is assigned before load, so a failed load is not retried.
     */
    public static String translateText(String text) {
        if (secondaryLang == null) {
            AppContext context = AppDatabase.appContext;
            int runMode = AppOptions.indexLangPrinter;
            try {
                secondaryLang = new ArbLang(context);
                int itemEn = ArbFile.getRawID(context, "lang_en");
                int itemAr = ArbFile.getRawID(context, "lang_ar");
                // The language file is looked up from the same mode that selects the conversion
                // type below.
                int itemClass = ArbInfo.getFileLang(context, runMode);
                ArbLang.TConvertType convertType;
                if (runMode >= 2)
                    convertType = ArbLang.TConvertType.EngToLat;
                else if (runMode == 1)
                    convertType = ArbLang.TConvertType.EngToArb;
                else
                    convertType = ArbLang.TConvertType.None;
                secondaryLang.load(itemEn, itemAr, itemClass, convertType);
            } catch (Exception ex) {
                ArbGlobal.addError("DB067", ex);
            }
        }
        // On a failed construction the field stays null and the text is returned unchanged.
        if (secondaryLang == null) return text;
        text = secondaryLang.getLang(text);
        return AppDatabase.toDisplayText(text);
    }

    /**
     * A indexLangPrint of -1 means lastRunMode. When the target mode equals lastRunMode the text
     * goes through plainText only, without lookup.
     */
    public static String translateTextAlt(String text) {
        int runMode = AppOptions.indexLangPrint;
        if (runMode == -1) runMode = AppOptions.lastRunMode;
        // When the target language equals the running one, no table is built or consulted.
        if (runMode == AppOptions.lastRunMode) return AppDatabase.plainText(text);
        if (primaryLang == null) {
            AppContext context = AppDatabase.appContext;
            // Recomputed the same way as above, so the mode here never equals lastRunMode.
            runMode = AppOptions.indexLangPrint;
            if (runMode == -1) runMode = AppOptions.lastRunMode;
            try {
                primaryLang = new ArbLang(context);
                int itemEn = ArbFile.getRawID(context, "lang_en");
                int itemAr = ArbFile.getRawID(context, "lang_ar");
                int itemClass = ArbInfo.getFileLang(context, runMode);
                ArbLang.TConvertType convertType;
                if (runMode >= 2)
                    convertType = ArbLang.TConvertType.EngToLat;
                else if (runMode == 1)
                    convertType = ArbLang.TConvertType.EngToArb;
                else
                    convertType = ArbLang.TConvertType.None;
                primaryLang.load(itemEn, itemAr, itemClass, convertType);
            } catch (Exception ex) {
                ArbGlobal.addError("DB067", ex);
            }
        }
        if (primaryLang == null) return text;
        // Looked-up text is converted for display just as in translateText.
        text = primaryLang.getLang(text);
        return AppDatabase.toDisplayText(text);
    }
}
