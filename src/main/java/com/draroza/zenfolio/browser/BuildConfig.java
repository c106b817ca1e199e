package com.draroza.zenfolio.browser;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  /** Whether debug logs may be stored to a file */
  public static final boolean FILE_LOGGING = false;
  /** Whether log messages are allowed to contain user content */
  public static final boolean USER_CONTENT = true;
  public static final int DATABASE_VERSION = 114;
  public static final String APPLICATION_ID = "com.draroza.zenfolio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myZenfolioProdBugreportOnJsonJackson";
  public static final int VERSION_CODE = 167;
  public static final String VERSION_NAME = "3.8.5";
  public static final String APPLICATION_NAME = "myZenfolio Android";
  public static final String BUGSEE_API_KEY = "YOUR_BUGSEE_API_KEY";
  public static final String FLAVOR_NAME = "MY_ZENFOLIO";
  /** Default backend URL  */
  public static final String WEB_SERVICE_URL = "https://api.zenfolio.com/api/private/2.0/zfapi.asmx/";
  public static final String ACRA_API_KEY = "YOUR_ACRA_API_KEY";
  public static final String FLAVOR_environment = "prod";
  public static final String FLAVOR_bugreport = "bugreportOn";
  public static final String FLAVOR_jsonlibrary = "jsonJackson";
  public static final String FLAVOR_product = "myZenfolio";
}
