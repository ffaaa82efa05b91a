package app.battle.online;

import com.seldaro.brainblockbattle.battle.BattleStageSelectActivity;

/**
 * Loads total win and loss counts for all 40 stages, stages 1-1 to 10-4.
 */
public final class StageStatsLoader implements d.f.d.r.q {
    public final BattleStageSelectActivity activity;

    public StageStatsLoader(BattleStageSelectActivity battleStageSelectActivity) {
        this.activity = battleStageSelectActivity;
    }

    @Override
    public void a(d.f.d.r.c error) {
        v.j.b.e.d(error, "error");
    }

    @Override
    public void b(d.f.d.r.b snapshot) {
        v.j.b.e.d(snapshot, "snapshot");
        this.activity.totalBattleStageInfo.clear();
        for (int i = 1; i < 11; i++) {
            for (int i2 = 1; i2 < 5; i2++) {
                String str = "stage_" + i + '-' + i2;
                Long wins = snapshot.a(str).a("wins").e(Long.TYPE);
                if (wins == null) {
                    wins = 0L;
                }
                v.j.b.e.c(wins, "snapshot.child(key).chil…ue(Long::class.java) ?: 0");
                // Stored as wins then losses per stage, so stage index s has wins at 2s and losses
                // at 2s+1; missing values count as 0.
                this.activity.totalBattleStageInfo.add(Integer.valueOf((int) wins.longValue()));
                Long loses = snapshot.a(str).a("loses").e(Long.TYPE);
                if (loses == null) {
                    loses = 0L;
                }
                v.j.b.e.c(loses, "snapshot.child(key).chil…ue(Long::class.java) ?: 0");
                this.activity.totalBattleStageInfo.add(Integer.valueOf((int) loses.longValue()));
            }
        }
    }
}
