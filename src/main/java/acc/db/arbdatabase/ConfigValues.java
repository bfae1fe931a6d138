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
}
