package app.battle.online;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.seldaro.brainblockbattle.battle.BattlePlayActivity;

/**
 * Ad callback for the battle screen; only onAdShowedFullScreenContent() acts, clearing the held interstitial and loading a
 * new one so the next show has a fresh ad.
 */
public final class BattleAdListener extends FullScreenContentCallback {
    public final BattlePlayActivity host;

    public BattleAdListener(BattlePlayActivity playActivity) {
        this.host = playActivity;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        BattlePlayActivity battlePlayActivity = this.host;
        battlePlayActivity.interstitialAd = null;
        battlePlayActivity.loadInterstitialAd();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
