package com.melrotec;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.melrotec";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "government1_0";
    public static final int VERSION_CODE = 18;
    public static final String VERSION_NAME = "V1.1.5";
}
