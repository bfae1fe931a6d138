package app.main;

/**
 * Adds one static initialized flag to BillingUtils.
 */
public final class SettingsHolder extends BillingUtils {
    public static boolean initialized;
}
