package com.termux.shared;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.termux.shared";
  public static final String BUILD_TYPE = "debug";
  public static final String TERMUX_PACKAGE_VARIANT = "apt-android-7";
}
