package com.obmemex.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.obmemex.app";

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "4.8.13";

    public static final int VERSION_CODE = 493;
}
