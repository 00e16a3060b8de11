package com.example.kostas.iqtaxi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "gr.iqs.leadertaxi_client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "leaderTaxi";
  public static final int VERSION_CODE = 826;
  public static final String VERSION_NAME = "8.2.6";
  public static final Integer SPLASH_CUSTOM = 0;
  public static final Integer SPLASH_DELAY = 2000;
  public static final Integer SPLASH_ZOOM_FIT = 0;
}
