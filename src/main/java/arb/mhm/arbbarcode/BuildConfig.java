package arb.mhm.arbbarcode;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "arb.mhm.arbbarcode";
  public static final String BUILD_TYPE = "debug";
}
