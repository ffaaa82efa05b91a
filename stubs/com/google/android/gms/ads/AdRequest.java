// Stand-in for Google Mobile Ads (not served here): AdRequest and its Builder (no targeting: the
// placeholder ads need none).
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
