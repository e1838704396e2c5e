package cl.telsarel.mobile;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "cl.telsarel.mobile";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 24;

  public static final String VERSION_NAME = "24.0";
}
