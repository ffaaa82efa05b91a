package app.battle.online;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.seldaro.brainblockbattle.battle.BattleStageSelectActivity;

/**
 * Loads this user's per-stage wins and losses, then picks the starting page.
 */
public final class StageSelectLoader implements ValueEventListener {
    public final BattleStageSelectActivity activity;

    public StageSelectLoader(BattleStageSelectActivity battleStageSelectActivity) {
        this.activity = battleStageSelectActivity;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        this.activity.userBattleStageInfo.clear();
        for (int i = 1; i < 11; i++) {
            for (int i2 = 1; i2 < 5; i2++) {
                String str = "stage_" + i + '-' + i2;
                Long wins = snapshot.child(str).child("wins").getValue(Long.class);
                if (wins == null) {
                    wins = 0L;
                }
                this.activity.userBattleStageInfo.add(Integer.valueOf((int) wins.longValue()));
                Long loses = snapshot.child(str).child("loses").getValue(Long.class);
                if (loses == null) {
                    loses = 0L;
                }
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
                        battleStageSelectActivity.stageCount = battleStageSelectActivity.maxStages;
                        i3++;
                    } else {
                        // Four stages per group, so index 21 gives group 6.
                        this.activity.stageCount = (i3 / 4) + 1;
                        break;
                    }
                } else if (num == null || num.intValue() != 0 || i3 % 4 > 1) {
                    BattleStageSelectActivity battleStageSelectActivity2 = this.activity;
                    battleStageSelectActivity2.stageCount = battleStageSelectActivity2.maxStages;
                    i3++;
                } else {
                    this.activity.stageCount = (i3 / 4) + 1;
                    break;
                }
            } else {
                break;
            }
        }
        // A fresh adapter is set on each update before jumping to the current page.
        BattleStageSelectActivity.requireViewPager(this.activity).setAdapter(this.activity.new StagePagerAdapter(this.activity));
        RecyclerView.Adapter adapter = BattleStageSelectActivity.requireViewPager(this.activity).getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        BattleStageSelectActivity.requireViewPager(this.activity).setCurrentItem(this.activity.stageCount);
    }
}
