package uni.UNIBB0820A;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNIBB0820A";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.185";
  public static final int VERSION_CODE = 11185;
}
