package acc.db.arbdatabase;

/**
 * Plain mutable settings holder. Defaults are 0 ratio, 0 count, an empty label, precision 2 and
 * enabled.
 */
public final class ConfigValues {
  public double ratio = 0;
  public int count = 0;
  public String label = "";
  public int precision = 2;
  public boolean enabled = true;
  /** As a report column (GeneralReportActivity): shown, printed, formatted, totalled, and its option box. */
  public boolean visible = true;
  public boolean isEnabled = true;
  public boolean printed = true;
  public boolean formatted = true;
  public boolean avg = true;
  public boolean checked = true;
  public boolean enableOption = true;
}
