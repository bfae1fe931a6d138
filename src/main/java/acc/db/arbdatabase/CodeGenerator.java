/*
 * Generates record codes. generateCode asks a stored procedure when AppOptions enables them.
 * Otherwise it reads the highest numeric Code under a filter, adds one with nextNumericCode and
 * moves past taken values with nextUniqueCode, and for grouped tables it can fall back to a code
 * built from the parent's code. moveToRecycleBin flags a row as recycled instead of deleting it.
 * Every method is static and queries AppDatabase.getDatabase() directly, and a generated code is
 * only checked against existing rows, not reserved.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFormat;
import arb.mhm.arbstandard.ArbGlobal;

import app.main.QueryHelper;

/**
 * Handles unique, mostly-numeric code generation for database records.
 * This includes automatic code assignment, recycle bin support, and grouping logic.
 */
public class CodeGenerator {

    /**
     * Finds the next available unique code based on an existing value.
     * @param table Target table name.
     * @param startCode Initial code value to increment.
     * @param additionalWhere Extra SQL filter.
     * @return A guaranteed unique code string.
     */
    public static String nextUniqueCode(String table, String startCode, String additionalWhere) throws Exception {
        // additionalWhere must not be null; an empty string means no extra filter, otherwise it is
        // joined to the code test with and.
        String where;

        // 1) Check startCode itself
        where = additionalWhere.equals("") ? "" : (additionalWhere + " and ");
        where = QueryHelper.concat4(where, "Code = '", escapeQuotes(startCode), "'");
        // startCode is returned exactly as given when no row in the filter has it, e.g. startCode
        // "5" with no row coded 5 returns "5".
        if (AppDatabase.getDatabase().getCount(table, where) == 0) {
            return startCode;
        }

        // 2) Increment by 1 until unused
        double n = ArbConvert.StrToDouble(startCode) + 1.0;
        where = additionalWhere.equals("") ? "" : (additionalWhere + " and ");
        where = where + "Code = '" + ArbFormat.Double(n) + "'";

        // Each candidate costs one query, so a run of k taken codes costs k queries; e.g. start 5
        // with rows 5 and 6 taken checks 5, then 6, then finds 7 free. Candidates after the first
        // are compared in ArbFormat.Double's text form, so they only match rows whose Code is
        // stored in that same form.
        while (AppDatabase.getDatabase().getCount(table, where) > 0) {
            n++;
            where = additionalWhere.equals("") ? "" : (additionalWhere + " and ");
            where = where + "Code = '" + ArbFormat.Double(n) + "'";
        }

        // The result is ArbFormat.Double's form of n, which may be written differently from
        // startCode.
        return ArbFormat.Double(n);
    }

    /**
     * Computes the next numeric code by scanning trailing digits.
     * Increments the last numeric segment found in the string.
     * @param currentCode The string to analyze and increment.
     * @return The incremented code string.
     */
    public static String nextNumericCode(String currentCode) {
        // Only the last run of digits counts: the result is that run's value plus one, and any
        // letters around it are dropped. E.g. "AB012" gives 13, "A12B" gives 13, "1A23" gives 24
        // and "ABC" gives 1.
        String trimmed = currentCode.trim();
        if (trimmed.equals("")) {
            return "1";
        }

        if (!trimmed.equals("")) {
            String closeValue = "";
            String newCode = trimmed;
            // num1 holds the index of the last digit and num2 the index of the first non-digit
            // before it; -1 means not found yet.
            double num1 = -1.0D;
            double num2 = -1.0D;

            for (int i = newCode.length() - 1; i >= 0; i--) {
                String character = newCode.substring(i, i + 1);

                // Check if numeric 0-9
                boolean isDigit = character.equals("0") || character.equals("1") || character.equals("2")
                        || character.equals("3") || character.equals("4") || character.equals("5")
                        || character.equals("6") || character.equals("7") || character.equals("8")
                        || character.equals("9");

                if (isDigit) {
                    if (num1 == -1.0D) {
                        num1 = i;
                    }
                    // Digits are prepended while scanning backward, so closeValue reads left to
                    // right; once num2 is set, any earlier digits are ignored.
                    if (num1 >= 0.0D && num2 == -1.0D) {
                        closeValue = QueryHelper.concat(character, closeValue);
                    }
                } else if (num1 > i && num2 == -1.0D) {
                    num2 = i;
                }
            }

            // With no digits, closeValue stays empty and value stays 0, so the result is 1.
            double value = 0.0D;
            if (!closeValue.equals("")) {
                value = ArbConvert.StrToDouble(closeValue, 0.0D);
            }

            value++;
            closeValue = ArbFormat.Double(value);
            return closeValue;
        }
        return "1";
    }

    /**
     * Moves a record to the recycle bin instead of deleting it.
     */
    public static void moveToRecycleBin(String tableName, String guid) throws Exception {
        // With stored procedures, the per-table procedure proSend<table>RecycleBin gets the record
        // GUID, the user GUID, the device ID and the activity ID, with quotes in both GUIDs
        // doubled.
        if (AppOptions.usesStoredProcs()) {
            AppDatabase.getDatabase().execSQL("exec proSend" + tableName + "RecycleBin '" + escapeQuotes(guid) + "', '" + escapeQuotes(AppDatabase.currentUserGUID) + "', " + AppDatabase.getDeviceId() + ", " + AppOptions.activityID);
        } else {
            String query = " set ";
            query += " IsRecycleBin = ?, ";
            query += " DeviceSave = ?, ";
            query += " DeviceID = ?,";
            query += " ModifiedDate = ?, ";
            query += " UserGUID = ? ";
            query += " where GUID = ? ";
            // tableName goes into the statement text as-is; only the values are bound as
            // parameters.
            query = QueryHelper.concat3(" update ", tableName, query);
            ArbDbStatement dbStatement = AppDatabase.getDatabase().compileStatement(query);
            // Parameters are bound by position, so this order must follow the placeholders:
            // DeviceSave gets the device ID and DeviceID gets AppOptions.activityID.
            dbStatement.bindBool(1, true);
            dbStatement.bindInt(2, AppDatabase.getDeviceId());
            dbStatement.bindInt(3, AppOptions.activityID);
            dbStatement.bindDateTime(4, AppDatabase.getDateTimeNow());
            dbStatement.bindGuid(5, AppDatabase.currentUserGUID);
            dbStatement.bindGuid(6, guid);
            dbStatement.executeUpdate();
        }
    }

    /**
     * Generates a code that is potentially unique within a filtered subset.
     */
    public static String generateCodeWhere(String tableName, String whereClause) {
        // Grouping is off, so the local path filters only by whereClause; the stored-procedure
        // path still passes the parent value down.
        return generateCode(tableName, "00000000-0000-0000-0000-000000000000", whereClause, false);
    }

    /**
     * Generates a new unique code for a table, optionally grouping by parentGUID.
     * Uses stored procedures if enabled, otherwise performs local logic.
     */
    public static String generateCode(String tableName, String parentGuid, String whereClause, boolean isGrouped) {

        // Errors are logged as DB506, DB507 or DB508 and never rethrown; a failed lookup usually
        // leaves the returned code empty.
        boolean tableChecked = false;
        String newCode = "";
        String nextCode = "";
        int pageSizeDefault = 0;
        String checkValue = "";
        String deletedSQL = "";
        String filterWhere = whereClause;

        if (AppOptions.usesStoredProcs()) {
            try {
                // 1) Build the WHERE to pass down
                String newWhere = "";
                // The filter is quote-doubled and prefixed with and because it travels inside a
                // quoted text argument of the procedure call.
                if (!filterWhere.equals("")) {
                    newWhere = " and " + filterWhere.replace("'", "''");
                    filterWhere = newWhere;
                } else {
                    filterWhere = newWhere;
                }

                // 2) Build proGenerateCode call
                String newQuery = "";
                // The arguments go in this fixed order: table name, parent GUID, grouped flag,
                // account code length, other code length, the constant 2, the filter text and
                // true.
                newQuery = "exec proGenerateCode " + SqlText.quoteUnicodeForDatabase(tableName);
                newQuery = newQuery + ", " + SqlText.quoteGuid(parentGuid);
                newQuery = newQuery + ", " + SqlText.booleanToSql(isGrouped);
                newQuery = newQuery + ", " + Integer.toString(AppOptions.codeLengthAccounts);
                newQuery = newQuery + ", " + Integer.toString(AppOptions.codeLengthOthers);
                newQuery = newQuery + ", " + Integer.toString(2);
                newQuery = newQuery + ", " + SqlText.quoteGuidOrEmpty(filterWhere);
                newQuery = newQuery + ", " + SqlText.booleanToSql(true);

                // 3) Execute and read back from cursor
                ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(newQuery);

                try {
                    cursor.moveToFirst();

                    // When no row comes back, nextCode stays empty and so does the result; this
                    // path never reaches the per-group fallback below.
                    if (!cursor.isAfterLast()) {
                        nextCode = cursor.getStr("NewCode");
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                newCode = nextCode;
            } catch (Exception e) {
                ArbGlobal.addError("DB506", e, false);
            }

        } else {
            try {
                // 1) Normalize / augment WHERE clause
                if (isGrouped) {
                    // When grouped, the caller's filter is joined to a parent condition: Materials
                    // are matched on GroupGUID, other tables on ParentGUID.
                    if (!whereClause.equals("")) {
                        filterWhere = whereClause + " and ";
                    }

                    // Add parent filter depending on table
                    if (tableName.equals("Materials")) {
                        filterWhere = filterWhere + " (GroupGUID = '" + escapeQuotes(parentGuid) + "') ";
                    } else {
                        filterWhere = filterWhere + " (ParentGUID = '" + escapeQuotes(parentGuid) + "') ";
                    }
                }

                // 2) Base query
                newCode = " select Code from " + tableName + " where ";

                // 3) Engine-specific "MAX(Code)" subquery
                if (AppDatabase.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    // The inner query finds the largest Code read as a number and the outer query
                    // fetches that row, so codes 3, 7 and 10 give 10, not the text maximum 7.
                    // MySQL and Web engines use CONVERT to UNSIGNED; MSSQL and any other engine
                    // use CAST to bigint.
                    newCode = newCode + " (CAST([Code] as bigint) = (SELECT Max(COALESCE(CAST([Code] as bigint), 0)) ";
                } else if (AppDatabase.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MySQL &&
                        AppDatabase.getDatabase().typeSQL != ArbSQLClass.TypeSQL.Web) {
                    newCode = newCode + " (CAST([Code] as bigint) = (SELECT Max(COALESCE(CAST([Code] as bigint), 0)) ";
                } else {
                    newCode = newCode + " (CONVERT(Code, UNSIGNED INTEGER) = (SELECT Max(COALESCE(CONVERT(Code, UNSIGNED INTEGER), 0)) ";
                }

                newCode = newCode + " from " + tableName + " ";
                if (!filterWhere.equals("")) {
                    newCode = newCode + " where " + filterWhere;
                }

                newCode = newCode + " )) ";

                // 4) Apply the same filter to the outer query
                if (!filterWhere.equals("")) {
                    // The filter is repeated outside so that the fetched row also belongs to the
                    // filtered set, not just to any row sharing the numeric maximum.
                    newCode = newCode + " and " + filterWhere;
                }

                // 5) Read the highest existing code
                checkValue = AppDatabase.getDatabase().getValueSQL(newCode, "Code", "");

                // When no coded row matches, the largest Number under the same filter becomes the
                // starting point instead.
                if (checkValue.equals("")) {
                    checkValue = Integer.toString(AppDatabase.getDatabase().getValueMax(tableName, "Number", filterWhere));
                }

                // Logs the value read here and, below, the incremented code as progress messages.
                ArbGlobal.addMes("code00:" + checkValue);

                // 6) Increment numeric tail (Code + 1) and ensure uniqueness under the same local filter
                newCode = nextNumericCode(checkValue);

                ArbGlobal.addMes("code01:" + newCode);

                // --- uniqueness pass ---
                // After generating next numeric code, ensure it's unique within the current WHERE
                newCode = nextUniqueCode(tableName, newCode, filterWhere);

            } catch (Exception e) {
                // On any failure the code is cleared, which lets the grouped fallback below try
                // instead.
                ArbGlobal.addError("DB507", e);
                newCode = "";
            }

            // Optional per-group numbering if still empty and grouping enabled
            if (isGrouped) {
                // The fallback runs when there is nothing usable: an empty result, or "1", which
                // nextNumericCode returns for a zero start or one without digits.
                if (newCode.equals("") || newCode.equals("1")) {
                    try {
                        // Digit count of the child part of the code
                        if (tableName.equals("Accounts")) {
                            pageSizeDefault = AppOptions.codeLengthAccounts;
                        } else {
                            pageSizeDefault = AppOptions.codeLengthOthers;
                        }
                        // The width is the configured length plus one, at least 3; e.g. a length
                        // of 1 or 2 gives 3, and a length of 4 gives 5.
                        pageSizeDefault++;

                        if (pageSizeDefault < 3) {
                            pageSizeDefault = 3;
                        }

                        if (tableName.equals("Materials")) {
                            // Materials take the parent group's code from Groups, pad it on the
                            // right with zeros to the width and append 1; e.g. group code 5 with
                            // width 3 gives 5001. No uniqueness check is made here.
                            checkValue = AppDatabase.getDatabase().getValueStr("Groups", "Code", " GUID = '" + escapeQuotes(parentGuid) + "'", "");

                            while (checkValue.length() < pageSizeDefault) {
                                checkValue = checkValue + "0";
                            }
                            checkValue = checkValue + "1";
                            newCode = checkValue;
                        } else {
                            // Other tables take the parent row's own code from the same table and
                            // append a zero-padded counter, trying 1, 2 and so on until no row in
                            // the whole table has that code, since whereClause is not applied;
                            // e.g. parent code 12 with width 3 tries 12001, then 12002.
                            deletedSQL = "select Code from " + tableName + " where GUID = '" + escapeQuotes(parentGuid) + "'";
                            checkValue = AppDatabase.getDatabase().getValueSQL(deletedSQL, "Code", "");
                            int i = 1;

                            tableChecked = true;
                            while (tableChecked) {
                                nextCode = Integer.toString(i);

                                while (nextCode.length() < pageSizeDefault) {
                                    nextCode = "0" + nextCode;
                                }

                                newCode = checkValue + nextCode;

                                if (AppDatabase.getDatabase().getCount(tableName, "Code = '" + escapeQuotes(newCode) + "'") == 0) {
                                    tableChecked = false;
                                }
                                i++;
                            }
                        }
                    } catch (Exception eee) {
                        ArbGlobal.addError("DB508", eee);
                    }
                }
            }
        }

        return newCode;
    }

    /** Doubles single quotes so a value can stand inside a quoted SQL literal. */
    private static String escapeQuotes(String value) {
        // A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /** Names of the database tables. */
    public static final String[] TABLE_NAMES = new String[]{"Users", "Currency", "Accounts", "Customers", "Hosts", "Tables", "Showrooms", "Printers", "Prices", "Parts", "Groups", "Materials", "Cost", "Stores", "Notes", "NotesCancel", "Gallery", "Taxes", "Serial", "BillsPatterns", "BondsPatterns", "PosPatterns", "PosBondsPatterns", "EntryBonds", "EntryBondsItems", "Bills", "BillItems", "Pos", "PosItems", "PosBonds", "Bonds", "TransferPatterns", "TransferOperation", "UserPower", "Patients", "Appointments", "TypeApp", "Reviews", "SalarySystems", "Shifts", "Jobs", "HrParts", "Employees", "Permanences", "OrdersWeb", "OrdersItemsWeb", "PaymentsWeb", "CurrencyBulletin", "UserStatus", "Options", "UserAcc", "Network", "StoresInventory", "StoresPos", "LocationUser", "OffersForm", "OffersFormItems", "OffersFormWithout", "OffersFormSource", "Branchs", "AssemblePatterns", "Fav", "PriceBranch", "Addy", "AssembleMaterial", "Reservations", "BillExtra", "Subscriptions", "SubscriptionBonds", "SubscriptionBondItems", "SubscriptionSystem", "PosSeparate", "AssembleOperation", "BarcodeMat", "Banknotes", "CostItems", "BalanceReconciliation", "RoleSystem", "PaymentTerms", "ListOptions", "Translation", "AccountItems", "PartItems", "Property", "PropertyItems", "InventoryStore"};

}
