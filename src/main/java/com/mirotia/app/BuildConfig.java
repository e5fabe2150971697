package com.mirotia.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.proxmaster.gemvp.org";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.070-playStore";
  public static final int VERSION_CODE = 3;
}
