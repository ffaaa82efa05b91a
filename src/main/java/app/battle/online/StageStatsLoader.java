/*
 * Fills the activity's overall stage statistics from a snapshot as 80 entries, wins then losses
 * for each stage from stage_1-1 to stage_10-4. It only stores the numbers and updates no view.
 */
package app.battle.online;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.seldaro.brainblockbattle.battle.BattleStageSelectActivity;

public final class StageStatsLoader implements ValueEventListener {
    public final BattleStageSelectActivity activity;

    public StageStatsLoader(BattleStageSelectActivity battleStageSelectActivity) {
        this.activity = battleStageSelectActivity;
    }

    /**
     * A cancelled read leaves the list as it was.
     */
    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Cleared first, so each change replaces the list rather than adding to it.
        this.activity.totalBattleStageInfo.clear();
        for (int level = 1; level < 11; level++) {
            for (int subStage = 1; subStage < 5; subStage++) {
                String stageKey = "stage_" + level + '-' + subStage;
                Long wins = snapshot.child(stageKey).child("wins").getValue(Long.class);
                if (wins == null) {
                    // A missing key counts as zero, and counts are narrowed from long to int.
                    wins = 0L;
                }
                this.activity.totalBattleStageInfo.add(Integer.valueOf((int) wins.longValue()));
                Long loses = snapshot.child(stageKey).child("loses").getValue(Long.class);
                if (loses == null) {
                    loses = 0L;
                }
                this.activity.totalBattleStageInfo.add(Integer.valueOf((int) loses.longValue()));
            }
        }
    }
}
