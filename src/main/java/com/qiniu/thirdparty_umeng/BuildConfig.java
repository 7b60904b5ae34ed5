package com.qiniu.thirdparty_umeng;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static final String LIBRARY_PACKAGE_NAME = "com.qiniu.thirdparty_umeng";

    public static final String BUILD_TYPE = "debug";
}
