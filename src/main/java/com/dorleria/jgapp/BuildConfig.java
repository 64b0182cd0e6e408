package com.dorleria.jgapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorleria.jgapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 381500;
  public static final String VERSION_NAME = "3.8.15";
  // Fields from default config.
  public static final boolean LOG_DEBUG = false;
}
