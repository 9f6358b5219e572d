package app.kai.colornote;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "app.kai.colornote";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 399;
  public static final String VERSION_NAME = "3.9.9";
}
