// Stand-in for Google Mobile Ads (not served here): AdError. The placeholder ads never fail, so
// none is made; the type is here for the callbacks' signatures.
package com.google.android.gms.ads;

public class AdError {
    AdError() {
    }
}
