/*
 * Holds the running edition, the logged-in user's session and permission rows, and the number,
 * date and words formats the screens show, all in static state read across the program. loadUser
 * fills the session, the powers map and the host's POS pattern; canView, getAccess and
 * accountScopeFilter read them afterwards, so before a login a non-admin is blocked everywhere.
 * The saving methods write bills, POS bills, bonds and entries by deleting the rows of a GUID and
 * inserting them again. Along the way they move posted quantities through MaterialCostHelper and
 * build entries through BillEntryBuilder and saveEntryItems. The assembly methods expand sold
 * assembled materials into their components and save both as a pair of posted bills.
 */
package app.main;

import android.content.Context;
import android.net.wifi.WifiManager;

import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.BillEntryBuilder;
import acc.db.arbdatabase.BillItemRecord;
import acc.db.arbdatabase.CodeGenerator;
import acc.db.arbdatabase.InvoiceLine;
import acc.db.arbdatabase.InvoiceTotals;
import acc.db.arbdatabase.ItemAmount;
import acc.db.arbdatabase.MaterialCostHelper;
import acc.db.arbdatabase.NumericState;
import acc.db.arbdatabase.RecordData;
import acc.db.arbdatabase.RecordData2;
import acc.db.arbdatabase.RecordInfo;
import acc.db.arbdatabase.SettingsData;
import acc.db.arbdatabase.ArbDBEditTotal;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The program's edition mode, the logged-in user's session and permissions, the number formats
 * every screen shows, and the saving of bills, bonds and their entries. Also named AccessRules by
 * screens of other versions.
 */
public class BillingUtils {

    private static final String ZERO = "00000000-0000-0000-0000-000000000000";

    /**
     * Factor of the unit a bill line was entered in (BillItems.Unity 0 the base unit, 1 to 4
     * Materials.Unit2Fact to Unit5Fact); quantities are stored in base units.
     */
    static final String UNIT_FACTOR = " case BillItems.Unity when 1 then Materials.Unit2Fact when 2 then Materials.Unit3Fact "
            + " when 3 then Materials.Unit4Fact when 4 then Materials.Unit5Fact else 1 end ";

    /**
     * Edition of the running program, chosen from the Main class's package at start (see
     * modeOfPackage): 1 accounts and POS, 2 waiter, 3 delivery, 4 pocket, 5 catalogue, 6 orders
     * screen, 7 distribution, 8 display, 9 customer, 10 admin, 11 POS, 12 business, 13 simplified,
     * 14 smart POS, 15 activation.
     */
    public static int accountMode = 1;
    /**
     * defaultAccountMode and appMode start equal to accountMode, and setAccountMode keeps all
     * three in step.
     */
    public static int defaultAccountMode = 1;
    public static int appMode = 1;
    /**
     * Every member shown here is static, so this shared instance carries no state of its own.
     */
    public static final BillingUtils current = new BillingUtils();

    /** Logged-in user's row (Users); user and userSettings are the same record. */
    public static SettingsData userSession = new SettingsData();
    /**
     * loadUser reassigns userSession, user and userSettings together, so a new login replaces the
     * record seen through each of the three names.
     */
    public static SettingsData user = userSession;
    public static SettingsData userSettings = userSession;
    /**
     * Set by loadUser. When true, every permission check below short-circuits to allowed and
     * accountScopeFilter adds no condition.
     */
    public static boolean isAdmin = false;
    /** Quoted, comma-separated POS pattern GUIDs in brackets the user may use, or "". */
    public static String posPatternGuids = "";
    /** Application id given to the OneDrive saver. */
    public static String appGuid = "";

    /** Decimals of amounts, prices and quantities as shown. */
    public static int amountDecimals = 2;
    public static int priceDecimals = 2;
    /**
     * formatPriceDecimals uses whichever of priceDecimals and qtyDecimals is larger.
     */
    public static int qtyDecimals = 3;

    /** The user's permission rows by key: IsView, AddID, ModifiedID, DeleteID, BrowseID. */
    private static final HashMap<String, int[]> powers = new HashMap<>();

    // ---------------------------------------------------------------- edition

    /** Mode of an edition's package, e.g. com.taldavik.delivery gives 3. */
    public static int modeOfPackage(String pkg) {
        // Keeps only the text after the last dot, so a name with no dot is compared whole; any
        // unlisted name falls to mode 1.
        String name = pkg.substring(pkg.lastIndexOf('.') + 1);
        switch (name) {
            case "waiter": return 2;
            case "delivery": return 3;
            case "pocketmoney": return 4;
            case "menu": return 5;
            case "orders": return 6;
            case "distribution": return 7;
            case "display": return 8;
            case "customer": return 9;
            case "admin": return 10;
            case "pos": return 11;
            case "business": return 12;
            case "simplifiedacc": return 13;
            case "smartpos": return 14;
            case "activation": return 15;
            default: return 1;
        }
    }

    /**
     * All three mode fields are set at once, so no screen sees a default or app mode left over
     * from an earlier edition.
     */
    public static void setAccountMode(int mode) {
        accountMode = mode;
        defaultAccountMode = mode;
        appMode = mode;
    }

    // ---------------------------------------------------------------- user and permissions

    /** Bound-value select on the company database. */
    static ArbDbCursor query(String sql, String... args) throws Exception {
        // Arguments are bound to the ? markers in order. Every caller here closes the returned
        // cursor in a finally block.
        return AppDatabase.getDb().rawQuery(sql, args);
    }

    /**
     * Loads the user's record and permission rows after a login; an admin may do everything.
     */
    public static void loadUser(String guid, boolean admin) {
        // The new record is built apart and published to the session only after the Users and
        // UserPower queries. When no Users row matches, the session gets a record with just
        // userGuid set.
        SettingsData s = new SettingsData();
        s.userGuid = guid;
        isAdmin = admin;
        // Cleared first so the permissions of a previous login never survive into this one, even
        // when the UserPower query fails.
        powers.clear();
        ArbDbCursor c = null;
        try {
            c = query(" select * from Users where GUID = ? ", guid);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                s.name = c.getStr("Name");
                s.altName = c.getStr("LatinName");
                s.code = c.getStr("Code");
                // the screens read the session GUID as the user's store (ManualInventory, StoresEdit)
                s.guid = s.storeGuid = c.getGuid("StoreGUID");
                s.costGuid = c.getGuid("CostGUID");
                s.branchGuid = c.getGuid("BranchGUID");
                // Locked for every non-admin; accountScopeFilter narrows accounts only for locked
                // users.
                s.isLocked = !admin;
                s.isActive = true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1101", e);
        } finally {
            if (c != null) c.close();
        }
        try {
            c = query(" select PowerKey, IsView, AddID, ModifiedID, DeleteID, BrowseID from UserPower where ParentGUID = ? ", guid);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Keys are lowercased with the root locale, as power() does for lookups, so keys
                // differing only in case find one row; a duplicate key keeps the last row read.
                // The array order (view, add, modify, delete, browse) gives the slots getAccess
                // reads.
                powers.put(c.getStr("PowerKey").toLowerCase(Locale.ROOT), new int[]{c.getInt("IsView"), c.getInt("AddID"),
                        c.getInt("ModifiedID"), c.getInt("DeleteID"), c.getInt("BrowseID")});
                c.moveToNext();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1102", e);
        } finally {
            if (c != null) c.close();
        }
        userSession = user = userSettings = s;
        // Reset on each login; nothing shown here fills it again.
        posPatternGuids = "";
        // The user's host (waiter or driver, Card waiters' user) and its POS pattern; the user's default pattern without one.
        AppDatabase.hostGuid = ZERO;
        AppDatabase.posPatternsGuid = acc.app.accapp.SettingsActivity.posPatternsDefault;
        try {
            c = query(" select GUID, PosPatternsGUID from Hosts where UserBillGUID = ? ", guid);
            c.moveToFirst();
            // Only the first Hosts row is used. Without one, the ZERO host and the default pattern
            // set just above stay in place.
            if (!c.isAfterLast()) {
                AppDatabase.hostGuid = c.getGuid("GUID");
                AppDatabase.posPatternsGuid = c.getGuid("PosPatternsGUID");
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1101", e);
        } finally {
            if (c != null) c.close();
        }
    }

    private static int[] power(String key) {
        // A null key finds nothing, so canView and getAccess then refuse a non-admin.
        return key == null ? null : powers.get(key.toLowerCase(Locale.ROOT));
    }

    /** An admin sees everything; any other user only what a UserPower row allows. */
    public static boolean canView(String key) {
        // Only the view flag is checked here; the add, modify, delete and browse levels are read
        // through getAccess.
        if (isAdmin) return true;
        int[] p = power(key);
        return p != null && p[0] != 0;
    }

    public static boolean canAdd(String key) {
        // Any level other than Block counts as allowed.
        return getAccess("AddID", key) != AccessLevel.Block;
    }

    public static boolean canModify(String key) {
        return getAccess("ModifiedID", key) != AccessLevel.Block;
    }

    /** Level stored in column (AddID, ModifiedID, DeleteID or BrowseID) of the key's row. */
    public static AccessLevel getAccess(String column, String key) {
        if (isAdmin) return AccessLevel.Allow;
        int[] p = power(key);
        // A key the user cannot view blocks every action on it, whatever its add or modify columns
        // hold.
        if (p == null || p[0] == 0) return AccessLevel.Block;
        // Maps the column name to the slot loadUser filled; any name not matched reads slot 4,
        // BrowseID. For example, ModifiedID reads slot 2, and a stored 1 there gives
        // AccessLevel.values()[1].
        int i = column.equals("AddID") ? 1 : column.equals("ModifiedID") ? 2 : column.equals("DeleteID") ? 3 : 4;
        AccessLevel[] levels = AccessLevel.values();
        // Stored numbers are AccessLevel ordinals; one below 0 or past the last constant blocks.
        return p[i] >= 0 && p[i] < levels.length ? levels[p[i]] : AccessLevel.Block;
    }

    /** Extra condition on Accounts for a user kept to his own accounts or cost centre, or "". */
    public static String accountScopeFilter() {
        // The result starts with " and" so callers append it to an existing where clause. Admins
        // and unlocked users get no extra condition.
        if (isAdmin || !userSession.isLocked) return "";
        String where = "";
        // The two conditions add up: a user with both limits sees only his own accounts that are
        // also in his cost centre.
        if (userSession.limitToUserAccounts) {
            where += " and (GUID in (select AccountGUID from UserAcc where UserGUID = '" + AppDatabase.userGuid + "'))";
        }
        if (!userSession.costGuid.equals(ZERO)) {
            where += " and (CostGUID = '" + userSession.costGuid + "')";
        }
        return where;
    }

    /**
     * A discount needs the allow_discount permission, and may not pass the user's MaxDiscRate
     * unless he is an admin.
     */
    public static boolean checkDiscountAuthority(double total, double disc, double discPercent) {
        // A zero discount never needs the permission or the rate check.
        if (isAdmin || disc == 0) return true;
        if (!canView("allow_discount")) return false;
        try {
            double max = 0;
            ArbDbCursor c = query(" select MaxDiscRate from Users where GUID = ? ", AppDatabase.userGuid);
            try {
                c.moveToFirst();
                if (!c.isAfterLast()) max = c.getDouble("MaxDiscRate");
            } finally {
                c.close();
            }
            // A MaxDiscRate of 0 or below, or no Users row, sets no ceiling.
            if (max <= 0) return true;
            // A given percent is compared as it is; otherwise the rate is derived. For example, 30
            // off 200 gives 15, which fails against a MaxDiscRate of 10. A zero total gives rate
            // 0.
            double rate = discPercent != 0 ? discPercent : (total == 0 ? 0 : 100 * disc / total);
            if (rate > max) {
                AppDatabase.showToastText(AppDatabase.translate("Discount exceeds the allowed rate") + ": " + formatAmount(max, true) + "%");
                return false;
            }
        } catch (Exception e) {
            // A failing query is logged and the method falls through to true.
            ArbGlobal.addError("Acc1103", e);
        }
        return true;
    }

    public static String getCompanyLabel() {
        return AppDatabase.companyInfo.name;
    }

    public static String getCompanyAltLabel() {
        return AppDatabase.companyInfo.taxNumber;
    }

    // ---------------------------------------------------------------- formats

    private static String format(double value, int decimals, boolean showZero, boolean grouping) {
        // Rounds to the given decimals before formatting: 1234.567 at 2 decimals becomes 123456.7,
        // rounds to 123457 and gives 1234.57, printed "1,234.57" with grouping.
        double factor = Math.pow(10, decimals);
        double rounded = Math.round(value * factor) / factor;
        // Small values and negative zero take this branch alike. They give "" when showZero is
        // false, or a plain 0 so the output never reads "-0".
        if (rounded == 0) {
            if (!showZero) return "";
            rounded = 0;
        }
        // The '#' decimal places drop trailing zeros, so 2.50 prints "2.5" and 2.00 prints "2";
        // grouping adds a comma every three digits.
        StringBuilder pattern = new StringBuilder(grouping ? "#,##0" : "0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) pattern.append('#');
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(rounded);
    }

    /** Amount with thousands separators; a zero amount gives "" unless showZero. */
    public static String formatAmount(double value, boolean showZero) {
        return format(value, amountDecimals, showZero, true);
    }

    /**
     * Same decimals as formatAmount but without separators, for edit fields whose text is parsed
     * again.
     */
    public static String formatAmountField(double value, boolean showZero) {
        return format(value, amountDecimals, showZero, false);
    }

    public static String formatAmountPlain(double value) {
        // A zero amount always prints "" here.
        return format(value, amountDecimals, false, false);
    }

    public static String formatAmountPlain(double value, boolean showZero) {
        return format(value, amountDecimals, showZero, false);
    }

    public static String formatTotal(double value, boolean showZero) {
        return formatAmount(value, showZero);
    }

    /** Reformats amount text read from a cell or column. */
    public static String formatAmountText(String text) {
        return formatAmount(toDouble(text), false);
    }

    public static String formatAmountString(String text) {
        // Like formatAmountText, except that a zero or unreadable value prints "0".
        return formatAmount(toDouble(text), true);
    }

    public static String formatPrice(double value, boolean showZero) {
        return format(value, priceDecimals, showZero, true);
    }

    public static String formatPrice(double value) {
        return formatPrice(value, true);
    }

    public static String formatPriceNone(double value, boolean showZero) {
        return format(value, priceDecimals, showZero, false);
    }

    public static String formatPriceDecimals(double value, boolean showZero) {
        // Taking the larger of the two decimal counts keeps unit prices derived from quantities
        // from being cut short.
        return format(value, Math.max(priceDecimals, qtyDecimals), showZero, true);
    }

    public static String formatPriceText(String text) {
        return formatPrice(toDouble(text), false);
    }

    public static String formatQty(double value, boolean showZero) {
        return format(value, qtyDecimals, showZero, true);
    }

    public static String formatNumber(double value, boolean showZero) {
        // formatNumber and trimTrailingZeros both drop separators; trimTrailingZeros also always
        // shows a zero.
        return format(value, qtyDecimals, showZero, false);
    }

    /** Quantity for an edit field: 2.0 gives "2", 2.50 gives "2.5". */
    public static String trimTrailingZeros(double value) {
        return format(value, qtyDecimals, true, false);
    }

    private static double toDouble(String text) {
        try {
            // Commas are removed as thousands separators before parsing, matching format's English
            // symbols. Null, blank or unparseable text all give 0, so "1,234.50" reads as 1234.5
            // and "abc" as 0.
            return text == null || text.trim().equals("") ? 0 : Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "2024-05-01 13:45:10" gives "13:45". */
    public static String extractTime(String dateTime) {
        if (dateTime == null) return "";
        int i = dateTime.indexOf(' ');
        // Takes what follows the first space, or the whole text when there is none, then at most
        // its first five characters, the hours and minutes.
        String t = i >= 0 ? dateTime.substring(i + 1) : dateTime;
        return t.length() >= 5 ? t.substring(0, 5) : t;
    }

    /** "2024-05-01 13:45:10" gives "2024-05-01". */
    public static String truncateDate(String dateTime) {
        if (dateTime == null) return "";
        dateTime = dateTime.trim();
        int i = dateTime.indexOf(' ');
        // Cuts at the first space, else at an ISO 'T', so both date-time forms give the date part;
        // text with neither comes back trimmed but whole.
        if (i < 0) i = dateTime.indexOf('T');
        return i >= 0 ? dateTime.substring(0, i) : dateTime;
    }

    public static String formatDate(String date) {
        return truncateDate(date);
    }

    public static String normalizeDateTime(String dateTime) {
        return truncateDate(dateTime);
    }

    /** "2024-05-01 13:45:10" gives "2024-05-01T13:45:10Z". */
    public static String toIsoUtc(String dateTime) {
        if (dateTime == null) return "";
        String s = dateTime.trim().replace(' ', 'T');
        // A date-only value of ten characters gets midnight appended. Anything past nineteen
        // characters, such as fractions of a second, is cut off before the Z is added.
        if (s.length() == 10) s += "T00:00:00";
        if (s.length() > 19) s = s.substring(0, 19);
        return s + "Z";
    }

    // Border value of a report cell: bit 1 bottom, 2 left, 4 right, 8 top.
    public static boolean isCurrencyGroupOne(int border) {
        // Each of these tests reads one bit of the border mask, so a value of 9 is true for the
        // first and fourth tests only.
        return (border & 1) != 0;
    }

    public static boolean isCurrencyGroupTwo(int border) {
        return (border & 2) != 0;
    }

    public static boolean isCurrencyGroupThree(int border) {
        return (border & 4) != 0;
    }

    public static boolean isCurrencyGroupFour(int border) {
        return (border & 8) != 0;
    }

    private static final String[] EN_ONES = {"", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
            "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
    private static final String[] EN_TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};
    private static final String[] AR_ONES = {"", "واحد", "اثنان", "ثلاثة", "أربعة", "خمسة", "ستة", "سبعة", "ثمانية", "تسعة", "عشرة",
            "أحد عشر", "اثنا عشر", "ثلاثة عشر", "أربعة عشر", "خمسة عشر", "ستة عشر", "سبعة عشر", "ثمانية عشر", "تسعة عشر"};
    private static final String[] AR_TENS = {"", "", "عشرون", "ثلاثون", "أربعون", "خمسون", "ستون", "سبعون", "ثمانون", "تسعون"};
    private static final String[] AR_HUNDREDS = {"", "مائة", "مائتان", "ثلاثمائة", "أربعمائة", "خمسمائة", "ستمائة", "سبعمائة", "ثمانمائة", "تسعمائة"};

    private static String words(long n, boolean latin) {
        // Zero is handled here because the group loop below writes nothing for it.
        if (n == 0) return latin ? "zero" : "صفر";
        String and = latin ? " " : " و";
        long[] scales = {1000000000L, 1000000L, 1000L, 1L};
        String[] en = {" billion", " million", " thousand", ""};
        String[] ar = {" مليار", " مليون", " ألف", ""};
        StringBuilder out = new StringBuilder();
        for (int s = 0; s < scales.length; s++) {
            // Splits n into three-digit groups from billions down. For example, 1234005 gives the
            // groups 1, 234 and 5, written "one million two hundred thirty-four thousand five" in
            // English, while Arabic joins the groups with " و".
            int part = (int) (n / scales[s] % 1000);
            // Empty groups are skipped, so 1000005 has no "zero thousand".
            if (part == 0) continue;
            if (out.length() > 0) out.append(and);
            out.append(hundreds(part, latin)).append(latin ? en[s] : ar[s]);
        }
        return out.toString().trim();
    }

    private static String hundreds(int n, boolean latin) {
        StringBuilder out = new StringBuilder();
        // h picks the hundreds word and r holds the rest below 100.
        int h = n / 100, r = n % 100;
        if (h > 0) out.append(latin ? EN_ONES[h] + " hundred" : AR_HUNDREDS[h]);
        if (r > 0) {
            if (out.length() > 0) out.append(latin ? " " : " و");
            // Numbers under 20 have their own words. Above that, English writes the tens and then
            // the ones with a hyphen ("forty-two"), while Arabic writes the ones first, then " و"
            // and the tens.
            if (r < 20) out.append(latin ? EN_ONES[r] : AR_ONES[r]);
            else if (latin) out.append(EN_TENS[r / 10]).append(r % 10 > 0 ? "-" + EN_ONES[r % 10] : "");
            else out.append(r % 10 > 0 ? AR_ONES[r % 10] + " و" : "").append(AR_TENS[r / 10]);
        }
        return out.toString();
    }

    /**
     * The amount in words followed by the currency, e.g. 120.5 dollars gives "one hundred twenty
     * dollars and 50/100". currency is a Currency GUID or a currency name.
     */
    public static String currencyToWords(String currency, double total, boolean isLatin) {
        String name = currency == null ? "" : currency;
        try {
            // Only text shaped like a GUID (36 characters with a dash at index 8) is looked up in
            // Currency. Any other text is used as the currency name itself, and an unknown GUID
            // gives no name.
            if (name.length() == 36 && name.charAt(8) == '-') {
                ArbDbCursor c = query(" select Name, LatinName from Currency where GUID = ? ", name);
                try {
                    c.moveToFirst();
                    name = c.isAfterLast() ? "" : c.getStr(isLatin ? "LatinName" : "Name");
                } finally {
                    c.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1104", e);
            name = "";
        }
        boolean negative = total < 0;
        // Rounds to cents once so the whole part and the fraction agree. For example, 120.5 gives
        // 12050 cents, whole part 120 and fraction 50, written "50/100"; a fraction of 0 adds
        // nothing.
        long cents = Math.round(Math.abs(total) * 100);
        long whole = cents / 100;
        int fraction = (int) (cents % 100);
        String text = words(whole, isLatin);
        if (!name.equals("")) text += " " + name;
        if (fraction != 0) text += (isLatin ? " and " : " و") + fraction + "/100";
        // The sign is dropped before the words are built and put back as a leading word.
        if (negative) text = (isLatin ? "minus " : "سالب ") + text;
        return text;
    }

    // ---------------------------------------------------------------- totals

    /**
     * Bill totals from the line totals (lines.total the rows' net amounts, lines.tax their VAT,
     * lines.amount their quantities) and the footer fields. A percent field holds a rate of the
     * lines' total, e.g. 10 on 200 gives 20. vatFactor scales the lines' VAT.
     */
    public static InvoiceTotals computeInvoiceTotals(NumericState lines, ArbDBEditTotal discEdit, ArbDBEditTotal extraEdit,
                                                     ArbDBEditTotal taxEdit, ArbDBEditTotal cashEdit, ArbDBEditTotal bankEdit,
                                                     ArbDBEditTotal pointsEdit, boolean discIsPercent, boolean extraIsPercent,
                                                     boolean taxIsPercent, double vatFactor) {
        InvoiceTotals t = new InvoiceTotals();
        // Worked example: lines total 200 and a 10 percent discount gives 20. A fixed extra of 5
        // and a 15 percent tax on 200-20+5 gives 27.75, so totalWithoutVat is 212.75. Lines' VAT
        // of 30 with vatFactor 1 then makes totalWithVat 242.75.
        double mats = lines.total;
        double vat = lines.tax * vatFactor;
        t.qtyItems = lines.amount;
        t.totalMats = mats;
        double d = value(discEdit), x = value(extraEdit), tx = value(taxEdit);
        t.discPercent = discIsPercent ? d : 0;
        t.disc = discIsPercent ? mats * d / 100 : d;
        t.extraPercent = extraIsPercent ? x : 0;
        t.extra = extraIsPercent ? mats * x / 100 : x;
        t.taxPercent = taxIsPercent ? tx : 0;
        // A percent tax is taken after the discount and extra, while a percent discount or extra
        // is a rate of the lines' total only.
        t.tax = taxIsPercent ? (mats - t.disc + t.extra) * tx / 100 : tx;
        // t.total keeps the lines' total alone; the totals with discount, extra and taxes are held
        // in the fields below.
        t.total = mats;
        t.totalWithoutVat = mats - t.disc + t.extra + t.tax;
        t.totalWithVat = t.totalWithoutVat + vat;
        t.totalFinal = t.totalWithVat;
        t.payCash = value(cashEdit);
        t.payBank = value(bankEdit);
        t.payPoints = value(pointsEdit);
        // totalNet is what is left unpaid after cash, bank and points; it goes negative when the
        // payments exceed the bill.
        t.totalNet = t.totalFinal - t.payCash - t.payBank - t.payPoints;
        return t;
    }

    private static double value(ArbDBEditTotal edit) {
        try {
            // A missing field, or one whose text cannot be read, counts as 0.
            return edit == null ? 0 : edit.getDouble();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Today's POS sales, returns and bonds for each user, for the admin box screen. */
    public static ItemAmount buildSalesSummary() throws Exception {
        ItemAmount result = new ItemAmount();
        ArrayList<RecordData> rows = new ArrayList<>();
        // Compares against the date part of now, so only Pos rows whose Date equals that text are
        // counted.
        String today = truncateDate(AppDatabase.getDateTimeNow());
        ArbDbCursor c = query(" select Users.GUID, Users.Name, "
                + " sum(case when PosPatterns.Type = 0 then Pos.TotalFinal else 0 end) as Sales, "
                + " sum(case when PosPatterns.Type <> 0 then Pos.TotalFinal else 0 end) as Returns, "
                + " sum(Pos.Disc) as Disc, sum(Pos.Tax) as Tax "
                + " from Pos inner join Users on Users.GUID = Pos.UserGUID "
                + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                + " where Pos.Date = ? group by Users.GUID, Users.Name order by Users.Name ", today);
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                RecordData r = new RecordData();
                r.guid = c.getGuid("GUID");
                r.name = c.getStr("Name");
                // RecordData fields are reused: price holds sales, meas returns, and net their
                // difference. For example, sales 500 and returns 50 give 450, which is added to
                // result.total.
                r.price = c.getDouble("Sales");
                r.dis = c.getDouble("Disc");
                r.tax = c.getDouble("Tax");
                r.meas = c.getDouble("Returns");
                r.net = r.price - r.meas;
                r.isActive = true;
                result.total += r.net;
                rows.add(r);
                c.moveToNext();
            }
        } finally {
            c.close();
        }
        result.lines = rows.toArray(new RecordData[0]);
        return result;
    }

    /**
     * Next Number of the POS pattern (within the branch when one is given) as number, and next
     * NumberDay of that date as kind.
     */
    public static RecordInfo getBillNumbers(String patternGuid, String date, boolean withNumber, boolean withDay,
                                            int current, String branchGuid, boolean global) throws Exception {
        RecordInfo info = new RecordInfo();
        // With a ZERO branch the condition is empty; otherwise Number is limited to the patterns
        // of that branch, which is bound as the second argument.
        String branch = ZERO.equals(branchGuid) ? "" : " and PosPatternsGUID in (select GUID from PosPatterns where BranchGUID = ?)";
        if (withNumber) {
            ArbDbCursor c = branch.equals("")
                    ? query(" select max(Number) as Num from Pos where " + (global ? "1 = 1" : "PosPatternsGUID = ?"), global ? new String[0] : new String[]{patternGuid})
                    : query(" select max(Number) as Num from Pos where PosPatternsGUID = ?" + branch, patternGuid, branchGuid);
            try {
                c.moveToFirst();
                // The next number is the highest found plus one, so 41 gives 42.
                info.number = (c.isAfterLast() ? 0 : c.getInt("Num")) + 1;
            } finally {
                c.close();
            }
        }
        if (withDay) {
            // NumberDay is counted over every Pos row of that date, whatever its pattern or
            // branch.
            ArbDbCursor c = query(" select max(NumberDay) as Num from Pos where Date = ? ", truncateDate(date));
            try {
                c.moveToFirst();
                info.kind = (c.isAfterLast() ? 0 : c.getInt("Num")) + 1;
            } finally {
                c.close();
            }
        }
        // A higher current number wins, so a number already shown is never lowered: current 50
        // with a computed 42 returns 50.
        if (current > info.number) info.number = current;
        return info;
    }

    public static String getLocalIpAddress(Context context) {
        try {
            // Takes the first non-loopback IPv4 address of any interface, in the order the system
            // lists them.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) return a.getHostAddress();
                }
            }
            // Reached only when no interface gave an address.
            if (context != null) {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int ip = wifi.getConnectionInfo().getIpAddress();
                // The Wi-Fi address int holds the first octet in its lowest byte, so the bytes are
                // read from low to high.
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1105", e);
        }
        // "" when nothing is found or a lookup fails.
        return "";
    }

    // ---------------------------------------------------------------- saving

    private static String guidOrNew(String guid) {
        // null, "" and ZERO all get a fresh GUID, so the save makes a new record. Any other value
        // is kept, and the save replaces the rows of that GUID.
        return guid == null || guid.equals("") || guid.equals(ZERO) ? ArbSQLGlobal.newGuid() : guid;
    }

    /**
     * Writes a bill header and its lines (the old ones of the same GUID are replaced) and returns
     * its GUID. Totals are worked out from the lines. isAutoWarehouses (the pattern posts to the
     * warehouses) posts the bill and moves its quantities as BillScreen.insertBill does, and
     * isAutoEntry makes its entry as Bills does.
     */
    public static String saveBill(Object host, String guid, boolean isAutoEntry, String patternGuid, String date, String dateTime,
                                  String notes, int payType, String customerGuid, String accountGuid, String storeGuid,
                                  double disc, double extra, double tax, double payCash, double payBank, boolean isPosted,
                                  String editorGuid, String currencyGuid, double currencyVal, List<InvoiceLine> items,
                                  boolean isAutoWarehouses) throws Exception {
        guid = guidOrNew(guid);
        ArbDbSQL db = AppDatabase.getDb();
        // The old lines' posted quantities are taken back before the lines are written again, as BillScreen.updateBill does.
        if (isAutoWarehouses) applyBillQty(guid, true);
        // Read before the header is deleted, so a resaved bill keeps its entry GUID and
        // saveEntryBond below replaces that entry rather than adding one.
        String entryGuid = isAutoEntry ? guidOrNew(entryOf("Bills", guid)) : ZERO;
        int oldNumber = 0;
        // The old Number is likewise read before the delete so a resaved bill keeps its number; a
        // new bill takes the highest Number plus one.
        ArbDbCursor nc = query(" select Number from Bills where GUID = ? ", guid);
        try {
            nc.moveToFirst();
            if (!nc.isAfterLast()) oldNumber = nc.getInt("Number");
        } finally {
            nc.close();
        }
        // Lines are deleted before the header, and both are then rewritten whole from items.
        deleteRows(db, " delete from BillItems where ParentGUID = ? ", guid);
        deleteRows(db, " delete from Bills where GUID = ? ", guid);
        double qty = 0, mats = 0;
        int number = 0;
        ArbDbStatement st = db.compileStatement(" insert into BillItems (Number, GUID, MaterialGUID, StoreGUID, CostGUID, Price, Qty, "
                + " Unity, VAT, Disc, Extra, BonusQty, Notes, ParentGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        for (InvoiceLine line : items) {
            number++;
            // A unit factor of 0 counts as 1. Quantities and bonus are stored in base units, so 2
            // boxes of factor 12 are written as Qty 24. Price, VAT, discount and extra are
            // multiplied by currencyVal.
            double factor = line.unitFactor == 0 ? 1 : line.unitFactor;
            st.bindInt(1, number);
            st.bindGuid(2, ArbSQLGlobal.newGuid());
            st.bindGuid(3, line.itemGuid);
            // With isAutoWarehouses every line goes to the header's store, so applyBillQty moves
            // all the quantities through one store. Otherwise a line keeps its own store unless
            // that store is ZERO.
            st.bindGuid(4, isAutoWarehouses || ZERO.equals(line.storeGuid) ? storeGuid : line.storeGuid);
            st.bindGuid(5, line.costCenterGuid);
            st.bindDouble(6, line.price * currencyVal);
            st.bindDouble(7, line.quantity * factor);
            st.bindInt(8, line.status);
            st.bindDouble(9, line.taxAmount * currencyVal);
            st.bindDouble(10, line.discountAmount * currencyVal);
            st.bindDouble(11, line.extraCharge * currencyVal);
            st.bindDouble(12, line.bonusAmount * factor);
            st.bindStr(13, line.note);
            st.bindGuid(14, guid);
            st.executeInsert();
            // QtyItems sums the quantities as entered, before the unit factor.
            qty += line.quantity;
            mats += line.getTotal() * currencyVal;
        }
        // Header discount, extra and tax are used as given. For example, mats 300, disc 20 and tax
        // 42 give TotalFinal 322, and with 100 paid in cash TotalNet is 222.
        double total = mats - disc + extra + tax;
        st = db.compileStatement(" insert into Bills (Number, GUID, Date, DateTime, BillsPatternsGUID, PayType, Notes, CustAccGUID, "
                + " CustGUID, StoreGUID, QtyItems, TotalMats, Total, TotalFinal, TotalNet, Disc, Extra, Tax, PayCash, PayBank, "
                + " CurrencyGUID, CurrencyVal, IsPosted, EditorGUID, ModifiedDate, UserGUID, EntryGUID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        st.bindInt(1, oldNumber > 0 ? oldNumber : db.getValueMax("Bills", "Number", "") + 1);
        st.bindGuid(2, guid);
        st.bindDate(3, date);
        st.bindDateTime(4, dateTime);
        st.bindGuid(5, patternGuid);
        st.bindInt(6, payType);
        st.bindStr(7, notes);
        st.bindGuid(8, accountGuid);
        st.bindGuid(9, customerGuid);
        st.bindGuid(10, storeGuid);
        st.bindDouble(11, qty);
        st.bindDouble(12, mats);
        st.bindDouble(13, mats);
        st.bindDouble(14, total);
        st.bindDouble(15, total - payCash - payBank);
        st.bindDouble(16, disc);
        st.bindDouble(17, extra);
        st.bindDouble(18, tax);
        st.bindDouble(19, payCash);
        st.bindDouble(20, payBank);
        st.bindGuid(21, currencyGuid);
        // A currency rate of 0 is stored as 1.
        st.bindDouble(22, currencyVal == 0 ? 1 : currencyVal);
        // isAutoWarehouses forces IsPosted, which applyBillQty checks before it moves any
        // quantity.
        st.bindBool(23, isPosted || isAutoWarehouses);
        st.bindGuid(24, editorGuid);
        st.bindDateTime(25, AppDatabase.getDateTimeNow());
        st.bindGuid(26, AppDatabase.userGuid);
        st.bindGuid(27, entryGuid);
        st.executeInsert();
        // Runs after the insert because applyBillQty reads the store, the posted flag and the
        // pattern side from the new header row.
        if (isAutoWarehouses) applyBillQty(guid, false);
        if (isAutoEntry) {
            // Writes the entry header with the bill's date, notes and currency, and
            // BillEntryBuilder then writes its lines; host must therefore be an ArbBaseActivity
            // whenever isAutoEntry is set.
            saveEntryBond(2, entryGuid, date, dateTime, notes, currencyGuid, currencyVal, 0, true, editorGuid, ZERO, ZERO);
            new BillEntryBuilder(db).build((ArbBaseActivity) host, guid);
        }
        return guid;
    }

    /** Replaces the item rows of a bill with the given records. */
    public static void saveBillItems(String billGuid, List<BillItemRecord> items, boolean isNew, boolean isOrder) throws Exception {
        ArbDbSQL db = AppDatabase.getDb();
        // A new bill skips the delete since it has no rows yet; lines are numbered from 1 in list
        // order.
        if (!isNew) deleteRows(db, " delete from BillItems where ParentGUID = ? ", billGuid);
        ArbDbStatement st = db.compileStatement(" insert into BillItems (Number, GUID, MaterialGUID, StoreGUID, CostGUID, Price, Qty, "
                + " Unity, VAT, VATCelsius, Disc, DiscCelsius, Extra, ExtraCelsius, BonusQty, VatGUID, Notes, ParentGUID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        int number = 0;
        for (BillItemRecord r : items) {
            number++;
            st.bindInt(1, number);
            // A record's own GUID is kept so rewritten lines keep their identities; only records
            // without one get a new GUID.
            st.bindGuid(2, guidOrNew(r.guid));
            st.bindGuid(3, r.materialGuid);
            st.bindGuid(4, r.storeGuid);
            st.bindGuid(5, r.costGuid);
            st.bindDouble(6, r.price);
            st.bindDouble(7, r.qty);
            st.bindInt(8, r.unitIndex);
            // VAT is stored as a single signed figure, positive minus negative.
            st.bindDouble(9, r.positiveVat - r.negativeVat);
            st.bindDouble(10, r.vatPercent);
            st.bindDouble(11, r.discount);
            st.bindDouble(12, r.discPercent);
            st.bindDouble(13, r.extra);
            st.bindDouble(14, r.extraPercent);
            st.bindDouble(15, r.bonusQty);
            st.bindGuid(16, r.taxGuid);
            st.bindStr(17, r.notes);
            st.bindGuid(18, billGuid);
            st.executeInsert();
        }
    }

    /** Replaces the item rows of a POS bill with the given lines. */
    public static void savePosItems(String posGuid, List<InvoiceLine> items, boolean isNew, boolean priceLocked, String defaultGuid) throws Exception {
        ArbDbSQL db = AppDatabase.getDb();
        if (!isNew) deleteRows(db, " delete from PosItems where ParentGUID = ? ", posGuid);
        ArbDbStatement st = db.compileStatement(" insert into PosItems (Number, GUID, MaterialGUID, Price, Qty, Unity, "
                + " VAT, Disc, Extra, Notes, ParentGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        int number = 0;
        for (InvoiceLine line : items) {
            number++;
            st.bindInt(1, number);
            st.bindGuid(2, ArbSQLGlobal.newGuid());
            st.bindGuid(3, line.itemGuid);
            st.bindDouble(4, line.price);
            // Same base-unit conversion as saveBill, but no currency rate is applied to prices
            // here.
            st.bindDouble(5, line.quantity * (line.unitFactor == 0 ? 1 : line.unitFactor));
            st.bindInt(6, line.status);
            st.bindDouble(7, line.taxAmount);
            st.bindDouble(8, line.discountAmount);
            st.bindDouble(9, line.extraCharge);
            st.bindStr(10, line.note);
            st.bindGuid(11, posGuid);
            st.executeInsert();
        }
    }

    private static String entryOf(String table, String guid) throws Exception {
        // The table name is put into the text and the GUID is bound. ZERO is returned when no row
        // matches.
        ArbDbCursor c = query(" select EntryGUID from " + table + " where GUID = ? ", guid);
        try {
            c.moveToFirst();
            return c.isAfterLast() ? ZERO : c.getGuid("EntryGUID");
        } finally {
            c.close();
        }
    }

    /** Runs a statement with one bound GUID. */
    private static void deleteRows(ArbDbSQL db, String sql, String guid) throws Exception {
        // Runs any statement with one ? marker, so endSaveBill and endSavePos also use it for
        // updates.
        ArbDbStatement st = db.compileStatement(sql);
        st.bindGuid(1, guid);
        st.executeUpdate();
    }

    /**
     * Deletes a bill and its lines. A posted bill's lines first take their quantities back out of
     * the stores, as BillScreen.updateBill does (isInput: the bill brought them in).
     */
    public static void deleteBill(String guid, String storeGuid, boolean isInput) {
        try {
            // A null or ZERO GUID returns without touching anything; errors are logged, not
            // thrown.
            if (guid == null || guid.equals(ZERO)) return;
            ArbDbSQL db = AppDatabase.getDb();
            ArbDbCursor c = query(" select IsPosted from Bills where GUID = ? ", guid);
            boolean posted;
            try {
                c.moveToFirst();
                // A missing bill reads as not posted.
                posted = !c.isAfterLast() && c.getBool("IsPosted");
            } finally {
                c.close();
            }
            // The store and direction come from the caller, not from the bill. Quantities are
            // taken back while the lines still exist, before they are deleted.
            if (posted) MaterialCostHelper.applyBillItemQty("BillItems", guid, storeGuid, isInput, false);
            deleteRows(db, " delete from BillItems where ParentGUID = ? ", guid);
            deleteRows(db, " delete from Bills where GUID = ? ", guid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1106", e);
        }
    }

    /** A restored posted bill puts its quantities back into its store, as its delete took them out. */
    public static void restoreBillQty(String guid) throws Exception {
        // Passes back as false, the same direction a fresh save uses.
        applyBillQty(guid, false);
    }

    /**
     * Moves a posted bill's quantities by its pattern's side: into its lines' stores for an input
     * bill, out otherwise; back moves them the other way.
     */
    static void applyBillQty(String guid, boolean back) throws Exception {
        ArbDbCursor c = query(" select Bills.StoreGUID, Bills.IsPosted, BillsPatterns.IsInput from Bills inner join BillsPatterns"
                + " on BillsPatterns.GUID = Bills.BillsPatternsGUID where Bills.GUID = ? ", guid);
        try {
            c.moveToFirst();
            // An unposted bill, or a bill whose pattern row is missing, moves nothing.
            if (!c.isAfterLast() && c.getBool("IsPosted"))
                MaterialCostHelper.applyBillItemQty("BillItems", guid, c.getGuid("StoreGUID"), back == c.getBool("IsInput"), false);
        } finally {
            c.close();
        }
    }

    /** Deletes a bill with its lines and the entry made for it. */
    public static void deleteBillAndEntry(String guid, String storeGuid, boolean isInput) {
        try {
            if (guid == null || guid.equals(ZERO)) return;
            // The entry GUID is read before deleteBill removes the header that holds it. A failure
            // here is logged and the bill is still deleted.
            String entry = entryOf("Bills", guid);
            if (entry != null && !entry.equals("") && !entry.equals(ZERO)) deleteEntryBond(entry);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1107", e);
        }
        deleteBill(guid, storeGuid, isInput);
    }

    /**
     * Writes an entry header (the old one of the same GUID is replaced) and returns its GUID.
     */
    public static String saveEntryBond(int type, String guid, String date, String dateTime, String notes, String currencyGuid,
                                       double currencyVal, int securityId, boolean isPosted, String editorGuid,
                                       String branchGuid, String referenceGuid) throws Exception {
        guid = guidOrNew(guid);
        ArbDbSQL db = AppDatabase.getDb();
        // Replacing deletes the old lines too, so callers rewrite them afterwards with
        // saveEntryItems or BillEntryBuilder.
        deleteRows(db, " delete from EntryBondsItems where ParentGUID = ? ", guid);
        deleteRows(db, " delete from EntryBonds where GUID = ? ", guid);
        ArbDbStatement st = db.compileStatement(" insert into EntryBonds (Number, Type, Date, DateTime, Notes, CurrencyGUID, CurrencyVal, "
                + " SecurityID, IsPosted, EditorGUID, BranchGUID, ReferenceGUID, GUID, ModifiedDate, UserGUID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        // Number is always the highest plus one, even when an existing entry is rewritten, so a
        // resaved entry moves to the end of the numbering.
        st.bindInt(1, db.getValueMax("EntryBonds", "Number", "") + 1);
        st.bindInt(2, type);
        st.bindDate(3, date);
        st.bindDateTime(4, dateTime);
        st.bindStr(5, notes);
        st.bindGuid(6, currencyGuid);
        st.bindDouble(7, currencyVal == 0 ? 1 : currencyVal);
        st.bindInt(8, securityId);
        st.bindBool(9, isPosted);
        st.bindGuid(10, editorGuid);
        st.bindGuid(11, branchGuid);
        st.bindGuid(12, referenceGuid);
        st.bindGuid(13, guid);
        st.bindDateTime(14, AppDatabase.getDateTimeNow());
        st.bindGuid(15, AppDatabase.userGuid);
        st.executeInsert();
        return guid;
    }

    /**
     * Writes the entry lines. Each record holds the debit account in parentGuid, the contra
     * account in unitGuid, the debit in quantity, the credit in price, the currency in storeGuid
     * with its rate, the text in name, the cost centre in accountGuid (see BillEntryBuilder) and a
     * voucher line's VAT in additionalValue with the VAT account in tieGuid (see BondEntryAdapter).
     * mergeMode: 2 merges lines of one account and cost without contra accounts, 4 merges and
     * keeps them, 3 keeps them without merging, 1 and 5 neither.
     */
    public static void saveEntryItems(Object host, String entryGuid, List<?> records, boolean isBill, boolean isBond, int mergeMode) throws Exception {
        boolean merge = mergeMode == 2 || mergeMode == 4;
        boolean contra = mergeMode == 3 || mergeMode == 4 || mergeMode == 1;
        ArrayList<RecordData2> lines = new ArrayList<>();
        for (Object o : records) {
            // Records of any other type are skipped without notice.
            if (!(o instanceof RecordData2)) continue;
            RecordData2 r = (RecordData2) o;
            RecordData2 into = null;
            if (merge) {
                for (RecordData2 l : lines) {
                    // Lines merge when the debit account, cost centre and currency match, and,
                    // while contra accounts are kept, the contra account as well. Merged amounts
                    // are added into the first matching record, which is one of the caller's own
                    // objects.
                    if (l.parentGuid.equals(r.parentGuid) && l.accountGuid.equals(r.accountGuid) && l.storeGuid.equals(r.storeGuid)
                            && (!contra || l.unitGuid.equals(r.unitGuid))) {
                        into = l;
                        break;
                    }
                }
            }
            if (into != null) {
                into.quantity += r.quantity;
                into.price += r.price;
            } else {
                lines.add(r);
            }
        }
        ArbDbSQL db = AppDatabase.getDb();
        ArbDbStatement st = db.compileStatement(" insert into EntryBondsItems (Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, "
                + " CurrencyGUID, CurrencyVal, CostGUID, ParentGUID, GUID, ParentVatGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        int number = 0;
        for (RecordData2 r : lines) {
            double debit = r.quantity, credit = r.price;
            // Only merged lines are netted: debit 100 and credit 30 on one account become a debit
            // of 70, and debit 30 with credit 100 a credit of 70.
            if (merge && debit > 0 && credit > 0) {
                double net = debit - credit;
                debit = net > 0 ? net : 0;
                credit = net < 0 ? -net : 0;
            }
            // Lines left at zero on both sides are not written and take no number.
            if (debit == 0 && credit == 0) continue;
            // The record's GUID is kept so a VAT line can point back to it through ParentVatGUID.
            String guid = guidOrNew(r.guid);
            insertEntryLine(st, ++number, r, r.parentGuid, contra, debit, credit, entryGuid, guid, ZERO);
            // A line's VAT (additionalValue) follows it on the VAT account (tieGuid), on the line's
            // side, linked to it by ParentVatGUID.
            if (r.additionalValue != 0 && !r.tieGuid.equals(ZERO))
                insertEntryLine(st, ++number, r, r.tieGuid, contra, debit != 0 ? r.additionalValue : 0,
                        credit != 0 ? r.additionalValue : 0, entryGuid, ArbSQLGlobal.newGuid(), guid);
        }
        // The entry's accounts, with their balances, go through the balance and nature warnings
        // (AccountQueries.checkAccountLimits), as proGenerateEntryBill returns them on MSSQL.
        if (host instanceof ArbBaseActivity) {
            // Balances sum every entry line of each account outside the recycle bin, including the
            // lines just written for this entry.
            ArbDbCursor c = query(" select GUID as AccGUID, Name as AccName, MaxBalance, WarnBalance, TypeBalance, "
                    + " (select coalesce(sum(Debit - Credit), 0) from EntryBondsItems where AccountGUID = Accounts.GUID "
                    + " and ParentGUID not in (select GUID from EntryBonds where IsRecycleBin = 1)) as AccBalance "
                    + " from Accounts where GUID in (select AccountGUID from EntryBondsItems where ParentGUID = ?) ", entryGuid);
            try {
                AccountQueries.checkAccountLimits((ArbBaseActivity) host, c);
            } finally {
                c.close();
            }
        }
    }

    /** One EntryBondsItems row of saveEntryItems: r's text, currency and cost on account. */
    private static void insertEntryLine(ArbDbStatement st, int number, RecordData2 r, String account, boolean contra, double debit,
            double credit, String entryGuid, String guid, String parentVatGuid) throws Exception {
        st.bindInt(1, number);
        st.bindGuid(2, account);
        // Without contra accounts the ContraAccGUID column gets ZERO.
        st.bindGuid(3, contra ? r.unitGuid : ZERO);
        st.bindDouble(4, debit);
        st.bindDouble(5, credit);
        st.bindStr(6, r.name);
        st.bindGuid(7, r.storeGuid);
        // A rate of 0 is stored as 1.
        st.bindDouble(8, r.rate == 0 ? 1 : r.rate);
        st.bindGuid(9, r.accountGuid);
        st.bindGuid(10, entryGuid);
        st.bindGuid(11, guid);
        st.bindGuid(12, parentVatGuid);
        st.executeInsert();
    }

    /** Deletes an entry with its lines. */
    public static void deleteEntryBond(String guid) {
        try {
            ArbDbSQL db = AppDatabase.getDb();
            // Lines are removed before the header, and both rows go at once, unlike
            // deleteEntryBondRecord, which keeps them in the recycle bin.
            deleteRows(db, " delete from EntryBondsItems where ParentGUID = ? ", guid);
            deleteRows(db, " delete from EntryBonds where GUID = ? ", guid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1108", e);
        }
    }

    /** Moves an entry (its GUID, as deleteEntryBond takes it) to the recycle bin. */
    public static void deleteEntryBondRecord(String guid) {
        try {
            CodeGenerator.moveToRecycleBin("EntryBonds", guid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1109", e);
        }
    }

    /**
     * Writes a bond with its lines and its entry (debit account in parentGuid, credit account in
     * unitGuid as for saveEntryItems) and returns the bond's GUID.
     */
    public static String saveBond(Object host, String guid, String patternGuid, String date, String dateTime, String notes,
                                  String currencyGuid, String editorGuid, List<RecordData2> records) throws Exception {
        guid = guidOrNew(guid);
        ArbDbSQL db = AppDatabase.getDb();
        // Each call writes a new entry, since ZERO makes saveEntryBond take a fresh GUID, with the
        // bond's GUID as its ReferenceGUID. It is written first so the bond row can store its
        // EntryGUID.
        String entryGuid = saveEntryBond(2, ZERO, date, dateTime, notes, currencyGuid, 1, 0, true, editorGuid, ZERO, guid);
        ArbDbStatement st = db.compileStatement(" insert into Bonds (Number, GUID, Date, DateTime, BondsPatternsGUID, Notes, "
                + " CurrencyGUID, CurrencyVal, EntryGUID, EditorGUID, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        // The bond takes the highest Number plus one, and the currency rate is fixed at 1 both
        // here and in its entry.
        st.bindInt(1, db.getValueMax("Bonds", "Number", "") + 1);
        st.bindGuid(2, guid);
        st.bindDate(3, date);
        st.bindDateTime(4, dateTime);
        st.bindGuid(5, patternGuid);
        st.bindStr(6, notes);
        st.bindGuid(7, currencyGuid);
        st.bindDouble(8, 1);
        st.bindGuid(9, entryGuid);
        st.bindGuid(10, editorGuid);
        st.bindDateTime(11, AppDatabase.getDateTimeNow());
        st.bindGuid(12, AppDatabase.userGuid);
        st.executeInsert();
        // Mode 3 keeps each record as a separate line with its contra account.
        saveEntryItems(host, entryGuid, records, false, true, 3);
        return guid;
    }

    /**
     * After a bill is saved: posts it (IsPosted) when saveEnabled and recomputes its totals from
     * its lines. With printEnabled (a warning of the Default page for the bill's direction) or
     * saveEnabled (no sale without stock) its lines' materials are checked by
     * MaterialCostHelper.checkMaterialAlerts, which warns or throws.
     */
    public static void endSaveBill(Object host, String guid, boolean printEnabled, boolean saveEnabled, int orderParam,
                                   int pointsParam, int purchaseAlert) throws Exception {
        try {
            // TotalMats is rebuilt from the lines as price times quantity over the unit factor,
            // the same case as UNIT_FACTOR. For example, Price 60 with a stored Qty of 24 on a
            // factor-12 unit gives 120; a bill with no lines gets 0.
            deleteRows(AppDatabase.getDb(), " update Bills set TotalMats = (select coalesce(sum(BillItems.Price * BillItems.Qty / (" + UNIT_FACTOR + ")), 0) "
                    + " from BillItems inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                    + " where BillItems.ParentGUID = Bills.GUID) where GUID = ? ", guid);
            // Posting only sets the flag here; this method moves no quantities.
            if (saveEnabled) deleteRows(AppDatabase.getDb(), " update Bills set IsPosted = 1 where GUID = ? ", guid);
        } catch (Exception e) {
            // Failures of the two updates are logged so that the stock checks below still run.
            ArbGlobal.addError("Acc1110", e);
        }
        if ((printEnabled || saveEnabled) && host instanceof ArbBaseActivity) {
            // The price and purchase alert columns are fixed at 0 in this query; each row carries
            // the line's quantity, its material's balance and limits, and the pattern side.
            ArbDbCursor c = query(" select BillItems.MaterialGUID as MatGUID, Materials.Name as MatName, Materials.Qty as MatBalance, "
                    + " BillItems.Qty as MatQty, Materials.Type as MatType, Materials.MinLimit, Materials.MaxLimit, Materials.OrderLimit, "
                    + " BillsPatterns.IsInput, BillItems.Price as MatPrice, 0 as AlertPrice, 0 as BanPrice, 0 as AlertPurchase "
                    + " from BillItems inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                    + " inner join Bills on Bills.GUID = BillItems.ParentGUID "
                    + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID where BillItems.ParentGUID = ? ", guid);
            try {
                // An exception thrown here reaches the caller after the bill's totals and posted
                // flag are already written.
                MaterialCostHelper.checkMaterialAlerts((ArbBaseActivity) host, c);
            } finally {
                c.close();
            }
        }
    }

    /** After a POS bill is saved: recomputes its total from its lines and closes it. */
    public static void endSavePos(Object host, String guid, boolean print, boolean openDrawer, boolean keep, int orderParam, int pointsParam) {
        try {
            // The Unity case is rewritten to PosItems columns so POS lines are converted the same
            // way as bill lines.
            deleteRows(AppDatabase.getDb(), " update Pos set Total = (select coalesce(sum(PosItems.Price * PosItems.Qty / ("
                    + UNIT_FACTOR.replace("BillItems.", "PosItems.") + ")), 0) from PosItems "
                    + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                    + " where PosItems.ParentGUID = Pos.GUID) where GUID = ? ", guid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1111", e);
        }
    }

    /** Average purchase cost of one base unit of the material up to the date. */
    public static double materialCost(String materialGuid, String date) throws Exception {
        // Each purchase price is divided by its unit's factor, so 60 per box of 12 gives 5. Only
        // bills of input patterns dated on or before the date count, and every line weighs the
        // same whatever its quantity.
        ArbDbCursor c = query(" select avg(BillItems.Price / (" + UNIT_FACTOR + ")) as Cost "
                + " from BillItems inner join Bills on Bills.GUID = BillItems.ParentGUID "
                + " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                + " where BillItems.MaterialGUID = ? and BillsPatterns.IsInput = 1 and Bills.Date <= ? ", materialGuid, truncateDate(date));
        try {
            c.moveToFirst();
            return c.isAfterLast() ? 0 : c.getDouble("Cost");
        } finally {
            c.close();
        }
    }

    /**
     * Material costs of the lines on the given date: defaultCostPrice 0 takes the last purchase
     * price, any other value the average of purchases up to the date.
     */
    public static void computeAssemblyCosts(List<InvoiceLine> lines, String date, int defaultCostPrice) throws Exception {
        for (InvoiceLine line : lines) {
            // With no aggregate, newest-first ordering makes the first row the latest purchase;
            // with avg there is no ordering.
            String agg = defaultCostPrice == 0 ? "" : "avg";
            String order = defaultCostPrice == 0 ? " order by Bills.Date desc, Bills.DateTime desc " : "";
            ArbDbCursor c = query(" select " + agg + "(BillItems.Price / (" + UNIT_FACTOR + ")) as Cost "
                    + " from BillItems inner join Bills on Bills.GUID = BillItems.ParentGUID "
                    + " inner join Materials on Materials.GUID = BillItems.MaterialGUID "
                    + " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
                    + " where BillItems.MaterialGUID = ? and BillsPatterns.IsInput = 1 and Bills.Date <= ? " + order, line.itemGuid, truncateDate(date));
            try {
                c.moveToFirst();
                // The base-unit cost is scaled back to the line's unit, so a base cost of 5 on a
                // line of factor 12 gives 60; with no purchase the price is 0.
                line.price = c.isAfterLast() ? 0 : c.getDouble("Cost") * (line.unitFactor == 0 ? 1 : line.unitFactor);
            } finally {
                c.close();
            }
        }
    }

    /**
     * The components of each assembled material (AssembleMaterial rows under it, Qty in the unit
     * Unity of the component), their quantities multiplied by the line's, each costed on the date.
     */
    public static ArrayList<InvoiceLine> expandAssemblyItems(List<InvoiceLine> lines, String date, int defaultCostPrice) throws Exception {
        ArrayList<InvoiceLine> out = new ArrayList<>();
        for (InvoiceLine line : lines) {
            ArbDbCursor c = query(" select MaterialGUID, Qty, Unity from AssembleMaterial where ParentGUID = ? ", line.itemGuid);
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    InvoiceLine part = new InvoiceLine();
                    // Components are numbered in one sequence across all the lines.
                    part.rowNumber = out.size() + 1;
                    part.itemGuid = c.getGuid("MaterialGUID");
                    // A component's Qty is per assembled unit, so 3 per unit on a line of 4 gives
                    // 12.
                    part.quantity = c.getDouble("Qty") * line.quantity;
                    part.unitFactor = 1;
                    // The component's unit index is carried in status, which saveBill writes to
                    // Unity, while unitFactor 1 leaves the quantity as read.
                    part.status = c.getInt("Unity");
                    part.storeGuid = line.storeGuid;
                    part.costCenterGuid = line.costCenterGuid;
                    part.note = line.note;
                    out.add(part);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        }
        // Costs are looked up once all components are gathered, each on the given date.
        computeAssemblyCosts(out, date, defaultCostPrice);
        return out;
    }

    /**
     * Assembles (type 1) or disassembles (type 2) the assembled materials sold in the exported POS
     * bills (exportGuids, quoted and comma separated), as a pair of bills of the given pattern.
     */
    public static void runAssemblyOperations(int type, Object host, String exportGuids, String patternGuid) {
        // exportGuids goes straight into the in (...) list, so it must already be quoted and comma
        // separated; an empty value returns at once.
        if (exportGuids == null || exportGuids.equals("")) return;
        try {
            ArrayList<InvoiceLine> lines = new ArrayList<>();
            // Only materials of Type 2 count, with quantities summed per material and per store of
            // the POS pattern.
            ArbDbCursor c = AppDatabase.getDb().rawQuery(" select PosItems.MaterialGUID, sum(PosItems.Qty) as Qty, PosPatterns.StoreGUID "
                    + " from PosItems inner join Pos on Pos.GUID = PosItems.ParentGUID "
                    + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                    + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                    + " where Materials.Type = 2 and Pos.ExportGUID in (" + exportGuids + ") "
                    + " group by PosItems.MaterialGUID, PosPatterns.StoreGUID ");
            ArrayList<String> stores = new ArrayList<>();
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    InvoiceLine l = new InvoiceLine();
                    l.itemGuid = c.getGuid("MaterialGUID");
                    l.quantity = c.getDouble("Qty");
                    l.storeGuid = c.getGuid("StoreGUID");
                    if (!stores.contains(l.storeGuid)) stores.add(l.storeGuid);
                    lines.add(l);
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
            // When no such material was sold, no bills are written.
            if (lines.isEmpty()) return;
            String date = truncateDate(AppDatabase.getDateTimeNow());
            String now = AppDatabase.getDateTimeNow();
            // Assembled lines get their last purchase cost because defaultCostPrice is 0; their
            // unitFactor of 0 is read as 1.
            computeAssemblyCosts(lines, date, 0);
            String note = AppDatabase.translate(type == 1 ? "Assembly" : "Disassembly");
            // One pair of bills per store, each holding only that store's lines and their
            // components.
            for (String store : stores) {
                ArrayList<InvoiceLine> storeLines = new ArrayList<>();
                for (InvoiceLine l : lines) if (l.storeGuid.equals(store)) storeLines.add(l);
                ArrayList<InvoiceLine> parts = expandAssemblyItems(storeLines, date, 0);
                // Type 1 puts the assembled materials in the first bill and their components in
                // the second, while type 2 swaps them. Both use the same pattern, are posted, move
                // quantities through applyBillQty and make no entry.
                saveBill(host, ZERO, false, patternGuid, date, now, note, 0, ZERO, ZERO, store, 0, 0, 0, 0, 0, true,
                        AppDatabase.userGuid, AppDatabase.defaultCurrency.guid, 1, type == 1 ? storeLines : parts, true);
                saveBill(host, ZERO, false, patternGuid, date, now, note, 0, ZERO, ZERO, store, 0, 0, 0, 0, 0, true,
                        AppDatabase.userGuid, AppDatabase.defaultCurrency.guid, 1, type == 1 ? parts : storeLines, true);
            }
        } catch (Exception e) {
            // Any failure is logged; bills already saved for earlier stores stay in place.
            ArbGlobal.addError("Acc1112", e);
        }
    }
}
