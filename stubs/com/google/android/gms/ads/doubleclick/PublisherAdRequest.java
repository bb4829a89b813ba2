// Stand-in for Google Mobile Ads' com.google.android.gms.ads.doubleclick.PublisherAdRequest: ad request with targeting.
package com.google.android.gms.ads.doubleclick;

/** An ad request; with no ad network behind it, its targeting goes nowhere. */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    /** Builds a {@link PublisherAdRequest}. */
    public static class Builder {

        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
