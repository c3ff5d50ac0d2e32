/**
 * Automatically generated file (by the Android build, which this Maven build replaces). DO NOT MODIFY
 */
package com.eldevo.facilities;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eldevo.facilities";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "1.4.5";
}
