package com.sollanex.util;

/**
 * Settings, most of them replaced by the remote configuration that StickerPackListActivity
 * fetches on each resume (the JSON key is named beside each field).
 */
public class AppConfig {
    /** Where the remote configuration is fetched from. */
    public static String configUrl = "https://api.example/index_config/";
    /** The page that WebActivity shows to pick images from. */
    public static String webUrl = "https://api.example/";
    /** The app's own version; a higher remote "version" brings the update dialog. */
    public static int appVersion = 1;

    /** "rate_open": the rate prompt is off while this is 0. */
    public static int rateOpen = 0;
    /** "rate_times": the rate prompt comes on every rateTimes-th resume. */
    public static int rateTimes = 5;
    /** "versionCode" */
    public static String versionCode = "";
    /** "ad_open": no interstitial shows while this is 0. */
    public static int adOpen = 0;
    /** "ad_span": an interstitial shows on every adSpan-th resume. */
    public static int adSpan = 3;
    /** "app_id" */
    public static String adAppId = "";
    /** "pub_cha_id": the interstitial's ad unit id. */
    public static String interstitialAdUnitId = "";
}
