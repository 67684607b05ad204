package com.zalmefen.radiohtml;

/**
 * Automatic generated build config class
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "caxiashost.moral.fm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "caxiashost";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.0.1";
}
