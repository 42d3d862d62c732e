// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): a request for a banner.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
