package com.solrovex.pixelmonmod4;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pixelmon.mod.mcpe.buliguli";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.202";
  public static final int VERSION_CODE = 2;
}
