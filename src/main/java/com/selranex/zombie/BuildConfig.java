package com.selranex.zombie;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.xz.thelastking";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "jgg";
    public static final int VERSION_CODE = 30061;
    public static final String VERSION_NAME = "3.0.61";
}
