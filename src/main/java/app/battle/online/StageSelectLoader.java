/*
 * Rebuilds the player's per-stage win and loss list from a snapshot, picks the stage to open from
 * it, and resets the stage pager to show that stage. The list covers 40 stages, levels 1 to 10
 * with four sub-stages each, stored as wins then losses, so stage n's wins sit at index 2n.
 */
package app.battle.online;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.seldaro.brainblockbattle.battle.BattleStageSelectActivity;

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
        // Clearing first makes a repeated data change replace the 80 entries rather than append to
        // them, and the index math below depends on that.
        this.activity.userBattleStageInfo.clear();
        for (int level = 1; level < 11; level++) {
            for (int subStage = 1; subStage < 5; subStage++) {
                String stageKey = "stage_" + level + '-' + subStage;
                Long wins = snapshot.child(stageKey).child("wins").getValue(Long.class);
                // A missing stage key counts as zero wins and zero losses. Counts are narrowed
                // from long to int.
                if (wins == null) {
                    wins = 0L;
                }
                this.activity.userBattleStageInfo.add(Integer.valueOf((int) wins.longValue()));
                Long loses = snapshot.child(stageKey).child("loses").getValue(Long.class);
                if (loses == null) {
                    loses = 0L;
                }
                this.activity.userBattleStageInfo.add(Integer.valueOf((int) loses.longValue()));
            }
        }
        // The current stage is the first one without a win; otherwise all stages are open.
        int stageIndex = 0;
        while (true) {
            // Among the first 20 stages, only sub-stages 1 and 2 of a level can stop the search
            // (index % 4 of 0 or 1). From stage 21 on, any winless stage stops it. For example, a
            // winless index 6 is passed over, while a winless index 8 sets stageCount to 8 / 4 + 1
            // = 3.
            if (stageIndex < 40) {
                Integer stageWins = this.activity.userBattleStageInfo.get(stageIndex * 2);
                if (stageIndex > 19) {
                    if (stageWins == null || stageWins.intValue() != 0) {
                        BattleStageSelectActivity battleStageSelectActivity = this.activity;
                        // If no stage stops the search, stageCount is left at maxStages.
                        battleStageSelectActivity.stageCount = battleStageSelectActivity.maxStages;
                        stageIndex++;
                    } else {
                        this.activity.stageCount = (stageIndex / 4) + 1;
                        break;
                    }
                } else if (stageWins == null || stageWins.intValue() != 0 || stageIndex % 4 > 1) {
                    BattleStageSelectActivity battleStageSelectActivity2 = this.activity;
                    battleStageSelectActivity2.stageCount = battleStageSelectActivity2.maxStages;
                    stageIndex++;
                } else {
                    this.activity.stageCount = (stageIndex / 4) + 1;
                    break;
                }
            } else {
                break;
            }
        }
        // A fresh adapter is built on each change so the pages read the new list, and the pager
        // then moves to stageCount.
        BattleStageSelectActivity.requireViewPager(this.activity).setAdapter(this.activity.new StagePagerAdapter(this.activity));
        RecyclerView.Adapter adapter = BattleStageSelectActivity.requireViewPager(this.activity).getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        BattleStageSelectActivity.requireViewPager(this.activity).setCurrentItem(this.activity.stageCount);
    }
}
