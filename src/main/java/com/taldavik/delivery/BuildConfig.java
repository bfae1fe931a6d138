package com.taldavik.delivery;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.taldavik.delivery";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2414103;
    public static final String VERSION_NAME = "24.1.4.103";
}
