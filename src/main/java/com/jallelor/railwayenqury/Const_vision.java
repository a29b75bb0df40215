/*
 * Holds shared constants: an album title, store and privacy links, Facebook placement ids and an
 * AdMob switch. FareMainActivity_rpi reads isActive_adMob to decide whether to load its
 * interstitial.
 */
package com.jallelor.railwayenqury;

public class Const_vision {

    public static final String PHOTO_ALBUM = "PNR Status & Indian Rail Info";

    public static String MORE_APP="https://play.google.com/store/apps/developer?id=Example+Developer";

    public static String PRIVACY_POLICY2="http://privacy.example/policy.html";

    public static String FB_BANNER_PUB_ID="YOUR_FACEBOOK_BANNER_PLACEMENT_ID";

    public static String FB_INTRESTITIAL_AD_PUB_ID="YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

    public static String FB_NATIVE_PUB_ID="YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";

    public static boolean isActive_adMob=true;
}
