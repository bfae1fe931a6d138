package app.main;

/**
 * BillingUtils as the settings screens of another version name it (accountMode, canModify ...).
 */
public class AppFunctions extends BillingUtils {
}
