/*
 * A single shared listener that lets GuideActivity start ad initialization through
 * MobileAds.initialize without acting on its completion.
 */
package com.seldaro.brainblockbattle.guide;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// Ad initialization callback that ignores the result.
public final class EmptyAdListener implements OnInitializationCompleteListener {
    public static final EmptyAdListener INSTANCE = new EmptyAdListener();

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
    }
}
