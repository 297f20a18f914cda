package com.renvivex.sports.draftkit;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renvivex.sports.draftkit";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.1.0+1";
    public static final String PRODUCT_ID = "com.cbssports.draftkit.premiumservices2015";
    public static final String PLAYER_OUTLOOKS_UPDATE_SINCE_DATE = "20150601";
    public static final String OMNITURE_RSID = "YOUR_OMNITURE_RSID";
}
