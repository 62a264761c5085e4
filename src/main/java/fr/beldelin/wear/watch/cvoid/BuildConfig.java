package fr.beldelin.wear.watch.cvoid;

/**
 * Automatic generated BuildConfig class
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "fr.beldelin.wear.watch.cvoid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wear1";
  public static final int VERSION_CODE = 121031018;
  public static final String VERSION_NAME = "1.21.03.1018";
}
