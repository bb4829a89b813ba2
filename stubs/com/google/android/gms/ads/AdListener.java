// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: ad load callbacks.
package com.google.android.gms.ads;

/** Receives the outcome of an ad load; both callbacks do nothing by default. */
public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
