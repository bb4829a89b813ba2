// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: an ad's size.
package com.google.android.gms.ads;

/** The size of an ad slot; only the standard banner is used. */
public final class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
