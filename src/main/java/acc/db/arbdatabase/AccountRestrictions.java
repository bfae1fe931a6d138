/*
 * Answers the restricted-user check by asking AppDatabase.isRestrictedUser.
 */
package acc.db.arbdatabase;

/** Whether the logged-in user works only with the accounts given to him. */
public final class AccountRestrictions {

    public static boolean isRestrictedAccount() {
        return AppDatabase.isRestrictedUser();
    }
}
