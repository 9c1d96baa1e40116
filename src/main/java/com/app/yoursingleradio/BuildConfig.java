package com.app.yoursingleradio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.radioesperanzaonline";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "radioesperanzaonline";
  public static final String HOST = "http://app.streaming-host.example:3000";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "8.3.3";
  public static final String HOST_IMAGES = "http://app.streaming-host.example:3000";
  public static final int RADIO_ID = 708;
}
