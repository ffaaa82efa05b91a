package app.battle.online;

import com.seldaro.brainblockbattle.battle.BattlePlayActivity;

/**
 * Ad callback for the battle screen; only c() acts, clearing the held interstitial and loading a
 * new one so the next show has a fresh ad.
 */
public final class BattleAdListener extends d.f.b.b.a.j {
    public final BattlePlayActivity.BattleAdHolder host;

    public BattleAdListener(BattlePlayActivity.BattleAdHolder battleAdHolder) {
        this.host = battleAdHolder;
    }

    @Override
    public void c() {
        BattlePlayActivity battlePlayActivity = this.host.activity;
        battlePlayActivity.interstitialAd = null;
        battlePlayActivity.loadInterstitialAd();
    }

    @Override
    public void a() {
    }

    @Override
    public void b(d.f.b.b.a.a error) {
    }
}
