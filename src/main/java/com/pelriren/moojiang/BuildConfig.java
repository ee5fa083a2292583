package com.pelriren.moojiang;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.joyscon.moojiang.play";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MooJiang";
  public static final int VERSION_CODE = 80;
  public static final String VERSION_NAME = "1.6.2.10";
}
