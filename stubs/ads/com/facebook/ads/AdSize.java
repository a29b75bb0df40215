// Stand-in for the Facebook Audience Network SDK (4.x API): it never loads an ad.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize();

    private AdSize() {
    }
}
