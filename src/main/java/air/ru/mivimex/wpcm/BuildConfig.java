package air.ru.mivimex.wpcm;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "air.ru.mivimex.wpcm";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 33400140;
  public static final String VERSION_NAME = "3.34.0.140";
}
