package com.qiniu.upd.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.qiniu.upd.core";
  public static final String BUILD_TYPE = "debug";
  // Field from default config.
  public static final String GIT_HASH = "3f77ec6b";
  // Field from default config.
  public static final boolean isDependsOnAgent = false;
}
