/*
 * Maps the current BillingUtils.accountMode and storage settings to folder paths and database file
 * names, and holds fixed lookup tables of price levels, app names and sale-type string resources.
 * Every path method reads the static mode on each call and caches nothing, so results change as
 * soon as accountMode changes. getDbFolder builds the folder from the mode's program folder, the
 * storage prefix and, in connected mode, the database name; getPath and getDataPath return that
 * same value.
 */
package acc.db.arbdatabase;

import app.main.BillingUtils;

import com.taldavik.delivery.R;

import java.io.File;

public class DbPaths {
    /**
     * Same entries as PRICE_LEVELS plus two trailing ones, Last and LastCustom, so indexes 0 to 7
     * mean the same level in both arrays and only this array covers indexes 8 and 9.
     */
    public static final String[] PRICE_LEVELS_EXTENDED = {
            "PriceNull",
            "Wholesale",
            "WholesaleHalf",
            "Distributor",
            "Export",
            "Mafraq",
            "Consumer",
            "Offer",
            "Last",
            "LastCustom"};

    public static final String[] PRICE_LEVELS = {
            "PriceNull",
            "Wholesale",
            "WholesaleHalf",
            "Distributor",
            "Export",
            "Mafraq",
            "Consumer",
            "Offer"};

    /**
     * Names are looked up by array position, so inserting an entry shifts every later index.
     */
    public static final String[] APP_NAMES = {
            "None",
            "Windows",
            "Golden Accounting",
            "Business Accounting",
            "Golden POS",
            "Waiter",
            "Distribution System",
            "Delivery",
            "Catalogue",
            "Smart POS",
            "Administrator System",
            "Display Screen",
            "Orders Screen",
            "Simplified Accounting"
    };

    /**
     * Android string resource ids, not text; they must be resolved through a context before
     * display.
     */
    public final static int[] SALE_TYPE_NAMES = {
            R.string.sales,
            R.string.restaurant,
            R.string.rooms,
            R.string.saloon};

    /**
     * Starts and ends with the separator, e.g. /Android/db/, so a file name can be appended
     * directly.
     */
    public static final String DB_FOLDER_PATH = File.separator + "Android" + File.separator + "db" + File.separator;

    /**
     * Gives just the separator when AppSettings.documentExternal already contains the app folder
     * name, so the name is not repeated; otherwise it gives that folder name wrapped in
     * separators.
     */
    public static String getAppDataFolder() {
        if (AppSettings.documentExternal.contains("GoldenAccount")) {
            return File.separator;
        } else {
            return File.separator + "GoldenAccount" + File.separator;
        }
    }

    public static String getDbFolder() {
        String result;

        // Default for any mode not listed below, including modes 1, 4, 9, 10 and 13, which have
        // media file names but no program folder of their own.
        String programPath = "Account & POS";
        if (BillingUtils.accountMode == 12) {
            programPath = "Business";
        } else if (BillingUtils.accountMode == 15) {
            programPath = "Activation";
        } else if (BillingUtils.accountMode == 11) {
            programPath = "POS";
        } else if (BillingUtils.accountMode == 2) {
            programPath = "Waiter";
        } else if (BillingUtils.accountMode == 7) {
            programPath = "Distribution";
        } else if (BillingUtils.accountMode == 3) {
            programPath = "Delivery";
        } else if (BillingUtils.accountMode == 5) {
            programPath = "Catalogue";
        } else if (BillingUtils.accountMode == 8) {
            programPath = "Display Screen";
        } else if (BillingUtils.accountMode == 6) {
            programPath = "Orders Screen";
        } else if (BillingUtils.accountMode == 14) {
            programPath = "SmartPOS";
        }
        // Same prefix rule as getAppDataFolder. Example: mode 11, with documentExternal lacking
        // the app folder name, gives /<app folder>/POS/.
        if (AppSettings.documentExternal.contains("GoldenAccount")) {
            result = File.separator + programPath + File.separator;
        } else {
            result = File.separator + "GoldenAccount" + File.separator + programPath + File.separator;
        }
        // In connected mode each server database gets its own subfolder, so changing
        // AppDatabase.connection changes the path; the result always ends with a separator.
        if (AppDatabase.isConnectedMode()) {
            result += AppDatabase.connection.database + File.separator;
        }
        return result;
    }

    /** The program's data folder (getDbFolder under the names other screens use). */
    public static String getPath() {
        return getDbFolder();
    }

    /**
     * Another alias of getDbFolder, so it also follows the current mode and connection.
     */
    public static String getDataPath() {
        return getDbFolder();
    }

    /**
     * Unlisted modes get momedia.db. Modes 4 and 11 both give pomedia.db, so they share one file
     * name.
     */
    public static String getMediaFileName() {
        String mediaFileName = "momedia.db";
        if (BillingUtils.accountMode == 1) {
            mediaFileName = "nomedia.db";
        } else if (BillingUtils.accountMode == 12) {
            mediaFileName = "bomedia.db";
        } else if (BillingUtils.accountMode == 15) {
            mediaFileName = "aomedia.db";
        } else if (BillingUtils.accountMode == 13) {
            mediaFileName = "eomedia.db";
        } else if (BillingUtils.accountMode == 11) {
            mediaFileName = "pomedia.db";
        } else if (BillingUtils.accountMode == 2) {
            mediaFileName = "womedia.db";
        } else if (BillingUtils.accountMode == 3) {
            mediaFileName = "deledia.db";
        } else if (BillingUtils.accountMode == 8) {
            mediaFileName = "domedia.db";
        } else if (BillingUtils.accountMode == 5) {
            mediaFileName = "camedia.db";
        } else if (BillingUtils.accountMode == 9) {
            mediaFileName = "cumedia.db";
        } else if (BillingUtils.accountMode == 7) {
            mediaFileName = "dimedia.db";
        } else if (BillingUtils.accountMode == 6) {
            mediaFileName = "pamedia.db";
        } else if (BillingUtils.accountMode == 10) {
            mediaFileName = "admedia.db";
        } else if (BillingUtils.accountMode == 4) {
            mediaFileName = "pomedia.db";
        }
        return mediaFileName;
    }

    /**
     * Builds info_<name>.ap from the mode. Example: mode 3 gives info_delivery.ap, and an unlisted
     * mode such as 13 gives info_info.ap.
     */
    public static String getInfoFileName() {
        String result = "info";
        if (BillingUtils.accountMode == 1) {
            result = "accounting";
        } else if (BillingUtils.accountMode == 12) {
            result = "business";
        } else if (BillingUtils.accountMode == 15) {
            result = "activation";
        } else if (BillingUtils.accountMode == 11) {
            result = "pos";
        } else if (BillingUtils.accountMode == 2) {
            result = "waiter";
        } else if (BillingUtils.accountMode == 7) {
            result = "distribution";
        } else if (BillingUtils.accountMode == 3) {
            result = "delivery";
        } else if (BillingUtils.accountMode == 5) {
            result = "catalogue";
        } else if (BillingUtils.accountMode == 8) {
            result = "displayscreen";
        } else if (BillingUtils.accountMode == 14) {
            result = "smartpos";
        } else if (BillingUtils.accountMode == 6) {
            result = "ordersscreen";
        }
        return "info_" + result + ".ap";
    }

    /**
     * Maps the mode to a name ending in _b.db, e.g. mode 2 gives womedia_b.db; unlisted modes,
     * including 8, get momedia_b.db.
     */
    public static String getMediaFileNameB() {
        String mediaFileName = "momedia_b.db";
        if (BillingUtils.accountMode == 1) {
            mediaFileName = "nomedia_b.db";
        } else if (BillingUtils.accountMode == 12) {
            mediaFileName = "bomedia_b.db";
        } else if (BillingUtils.accountMode == 15) {
            mediaFileName = "aomedia_b.db";
        } else if (BillingUtils.accountMode == 13) {
            mediaFileName = "eomedia_b.db";
        } else if (BillingUtils.accountMode == 11) {
            mediaFileName = "pomedia_b.db";
        } else if (BillingUtils.accountMode == 2) {
            mediaFileName = "womedia_b.db";
        } else if (BillingUtils.accountMode == 3) {
            mediaFileName = "deledia_b.db";
        } else if (BillingUtils.accountMode == 7) {
            mediaFileName = "dimedia_b.db";
        } else if (BillingUtils.accountMode == 9) {
            mediaFileName = "cumedia_b.db";
        } else if (BillingUtils.accountMode == 5) {
            mediaFileName = "camedia_b.db";
        } else if (BillingUtils.accountMode == 4) {
            mediaFileName = "pomedia_b.db";
        } else if (BillingUtils.accountMode == 10) {
            mediaFileName = "admedia_b.db";
        } else if (BillingUtils.accountMode == 6) {
            mediaFileName = "pamedia_b.db";
        }
        return mediaFileName;
    }
}
