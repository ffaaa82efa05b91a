// Stand-in for Google Mobile Ads (not served here): LoadAdError. The placeholder ads never fail to
// load, so none is made; the type is here for the load callback's signature.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    private LoadAdError() {
    }
}
