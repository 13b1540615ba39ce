package com.soldalio.dtv.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldalio.dvbt2.eachnplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eachnDVBT2";
  public static final String SKU = "eachn_dvb_sub_01";
  public static final int VERSION_CODE = 235;
  public static final String VERSION_NAME = "2.0.235";
}
