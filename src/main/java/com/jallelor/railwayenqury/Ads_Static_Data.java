/*
 * Holds the Facebook placement ids, the AdMob interstitial unit id, the developer id and the
 * is_Ads_Active switch that both activities read.
 */
package com.jallelor.railwayenqury;

public class Ads_Static_Data {

    public static String ADMOB_INTERSTITIAL_1 = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static String FACEBOOK_INTERSTITIAL_1 = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

    public static String FACEBOOK_NATIVE_1 = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";

    public static String DEVELOPER_ID = "example_developer";

    /**
     * When false, Ads_Close_Activity creates neither the native ad nor the interstitial.
     */
    public static boolean is_Ads_Active=true;
}
