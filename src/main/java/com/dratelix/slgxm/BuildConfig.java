package com.dratelix.slgxm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sqw.cztx";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.70";
  public static final int VERSION_CODE = 70;
}
