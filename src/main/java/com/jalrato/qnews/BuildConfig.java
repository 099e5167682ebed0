package com.jalrato.qnews;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.jalrato.qnews";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final boolean IS_ANALYTICS_ENABLE = true;
    public static final boolean IS_LOG_MODE = false;
    public static final String SERVER_URL = "https://www.newsportal.example/";
    public static final boolean STAGING = false;
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "7.0";
}
