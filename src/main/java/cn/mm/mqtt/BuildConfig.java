package cn.mm.mqtt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.mm.mqtt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dmapk";
  public static final int VERSION_CODE = 20017;
  public static final String VERSION_NAME = "1.0";
}
