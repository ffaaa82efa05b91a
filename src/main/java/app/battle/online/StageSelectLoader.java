package app.battle.online;

import androidx.recyclerview.widget.RecyclerView;

import com.seldaro.brainblockbattle.battle.BattleStageSelectActivity;

/**
 * Loads this user's per-stage wins and losses, then picks the starting page.
 */
public final class StageSelectLoader implements d.f.d.r.q {
    public final BattleStageSelectActivity activity;

    public StageSelectLoader(BattleStageSelectActivity battleStageSelectActivity) {
        this.activity = battleStageSelectActivity;
    }

    @Override
    public void a(d.f.d.r.c error) {
        v.j.b.e.d(error, "error");
    }

    @Override
    public void b(d.f.d.r.b snapshot) {
        v.j.b.e.d(snapshot, "snapshot");
        this.activity.userBattleStageInfo.clear();
        for (int i = 1; i < 11; i++) {
            for (int i2 = 1; i2 < 5; i2++) {
                String str = "stage_" + i + '-' + i2;
                Long wins = snapshot.a(str).a("wins").e(Long.TYPE);
                if (wins == null) {
                    wins = 0L;
                }
                v.j.b.e.c(wins, "snapshot.child(key).chil…ue(Long::class.java) ?: 0");
                this.activity.userBattleStageInfo.add(Integer.valueOf((int) wins.longValue()));
                Long loses = snapshot.a(str).a("loses").e(Long.TYPE);
                if (loses == null) {
                    loses = 0L;
                }
                v.j.b.e.c(loses, "snapshot.child(key).chil…ue(Long::class.java) ?: 0");
                this.activity.userBattleStageInfo.add(Integer.valueOf((int) loses.longValue()));
            }
        }
        // The current stage is the first one without a win; otherwise all stages are open.
        int i3 = 0;
        while (true) {
            if (i3 < 40) {
                Integer num = this.activity.userBattleStageInfo.get(i3 * 2);
                if (i3 > 19) {
                    if (num == null || num.intValue() != 0) {
                        BattleStageSelectActivity battleStageSelectActivity = this.activity;
                        battleStageSelectActivity.currentStage = battleStageSelectActivity.maxStages;
                        i3++;
                    } else {
                        // Four stages per group, so index 21 gives group 6.
                        this.activity.currentStage = (i3 / 4) + 1;
                        break;
                    }
                } else if (num == null || num.intValue() != 0 || i3 % 4 > 1) {
                    BattleStageSelectActivity battleStageSelectActivity2 = this.activity;
                    battleStageSelectActivity2.currentStage = battleStageSelectActivity2.maxStages;
                    i3++;
                } else {
                    this.activity.currentStage = (i3 / 4) + 1;
                    break;
                }
            } else {
                break;
            }
        }
        // A fresh adapter is set on each update before jumping to the current page.
        BattleStageSelectActivity.requireViewPager(this.activity).setAdapter(this.activity.new StageAdapter(this.activity));
        RecyclerView.d_2 adapter = BattleStageSelectActivity.requireViewPager(this.activity).getAdapter();
        if (adapter != null) {
            adapter.a_4.b();
        }
        BattleStageSelectActivity.requireViewPager(this.activity).setCurrentItem(this.activity.currentStage);
    }
}
