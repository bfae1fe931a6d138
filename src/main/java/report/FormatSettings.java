package report;

/**
 * Prefix, suffix, ratio, decimals and limit, unused unless enabled.
 */
public final class FormatSettings {
    public boolean enabled = false;
    public String prefix = "";
    public String suffix = "";
    public double ratio = 0;
    public int decimals = 2;
    public int limit = 100;
}
