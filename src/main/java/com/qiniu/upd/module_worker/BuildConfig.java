package com.qiniu.upd.module_worker;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.qiniu.upd.module_worker";
  public static final String BUILD_TYPE = "debug";
}
