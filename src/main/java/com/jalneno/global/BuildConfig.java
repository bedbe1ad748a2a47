package com.jalneno.global;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalneno.ru";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ru";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "4.7.0.49";
  // Fields from product flavor: ru
  public static final String KEY_FACTORY = "PBEWithMD5AndDES";
  public static final String CIPHER_FACTORY = "PBEWithMD5AndDES";
  public static final String ENVIRONMENT = "https://www.fleetprovider.example/Mobile/RU/AvailableCountries.prod.xml";
  public static final String SEARCH_AUTHORITY = "com.jalneno.ru.SearchProvider";
  public static final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";
}
