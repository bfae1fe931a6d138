package app.main;

/**
 * Adds one static initialized flag to AccessRules.
 */
public final class SettingsHolder extends AccessRules {
    public static boolean initialized;
}
