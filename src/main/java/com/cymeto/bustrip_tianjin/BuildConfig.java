package com.cymeto.bustrip_tianjin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cymeto.bustrip_tianjin";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String VERSION_NAME = "2.4.29";
  public static final int VERSION_CODE = 454;
}
