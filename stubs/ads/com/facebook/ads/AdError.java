// Stand-in for the Facebook Audience Network SDK (4.x API): it never loads an ad.
package com.facebook.ads;

public class AdError {
}
