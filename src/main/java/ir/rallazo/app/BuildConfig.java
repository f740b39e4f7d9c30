package ir.rallazo.app;

public final class BuildConfig {

    public static final String APPLICATION_ID = "ir.rallazo.app.debug";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "bazaar";
    public static final String MARKET = "bazaar";
    public static final String SITE_URL = "https://app-site.example";
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "2.0.0";

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
