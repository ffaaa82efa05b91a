/*
 * Rebuilds the stored puzzle and battle rankings from a snapshot of all users and writes them back
 * to the database. For each user, onDataChange sums the puzzle stage scores and the weighted
 * battle wins, and keeps only users whose total is positive. It then sorts each list and trims it
 * to the top 50. Finally it writes the update time, the puzzle list and the battle list in that
 * order, then asks the RankingActivity given to the constructor to reload.
 */
package app.ranking;

import com.seldaro.brainblockbattle.ranking.RankingActivity;

import app.battle.ranking.BattleAiRankingInfo;
import app.battle.ranking.PuzzleRankingInfo;
import app.puzzle.store.BaseActivity;

import app.util.ComparisonUtil;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public final class RankingUpdater implements ValueEventListener {

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Iterable<DataSnapshot> children = snapshot.getChildren();
        ArrayList<PuzzleRankingInfo> puzzleRankingInfoList = new ArrayList<>();
        ArrayList<BattleAiRankingInfo> battleRankingInfoList = new ArrayList<>();

        for (DataSnapshot user : children) {
            String userKey = user.getKey();
            // Missing keys and nicknames become empty strings, so ranking entries never hold null
            // there.
            if (userKey == null) {
                userKey = "";
            }

            String nickname = user.child("nickname").getValue(String.class);
            if (nickname == null) {
                nickname = "";
            }
            Long puzzleStage = user.child("puzzle_stage_clear_info").child("stage_max").getValue(Long.class);
            if (puzzleStage == null) {
                puzzleStage = 0L;
            }
            long puzzleBestStage = puzzleStage;
            long puzzleTotalScore = 0L;

            // Scores are summed from stage_1 upward and stop at the first missing stage. With
            // stage_1, stage_2 and stage_4 present, only the first two count. A stage with no
            // score adds 0.
            int i = 1;
            while (true) {
                DataSnapshot item = user.child("puzzle_stage_clear_info").child("stage_" + i);
                if (!item.exists()) {
                    break;
                }
                Long score = item.child("score").getValue(Long.class);
                if (score == null) {
                    score = 0L;
                }
                puzzleTotalScore += score;
                i++;
            }
            if (puzzleTotalScore > 0L) {
                puzzleRankingInfoList.add(new PuzzleRankingInfo(userKey, nickname, puzzleBestStage, puzzleTotalScore));
            }
            String battleBestStage = "";
            long battleTotalScore = 0L;

            int main = 1;
            int pointsPerWin = 1;
            long stagePoints = 0L;

            // Visits battle stages 1-1 through 10-4 in ascending order: main runs from 1 to 10 and
            // small from 1 to 4.
            while (true) {
                if (main >= 11) {
                    break;
                }
                int small = 1;
                while (small < 5) {
                    Long wins = user.child("battle_stage_info")
                            .child(("stage_" + main + "-" + small))
                            .child("wins")
                            .getValue(Long.class);
                    if (wins == null) {
                        wins = 0L;
                    }
                    long win = wins;
                    // Only stages with at least one win add points; a stage with zero wins
                    // leaves the best stage unchanged.
                    if (win >= 1L) {
                        // Points per win are 1 for stage 1, 5 for stage 2, (main - 2) * 10 for
                        // stages 3 to 9 and 100 for stage 10, doubled for sub-stages 3 and 4.
                        // Stage 4-3 with 2 wins gives 20 * 2 * 2 = 80 points.
                        if (main == 1) {
                            pointsPerWin = 1;
                        }
                        else if (main != 2) {
                            if (3 <= main && 9 >= main) {
                                pointsPerWin = (main - 2) * 10;
                            }
                            else {
                                pointsPerWin = (main == 10) ? 100 : 0;
                            }
                        }
                        else {
                            // stage 2 is worth 5 points per win
                            pointsPerWin = 5;
                        }
                        if (3 <= small && 4 >= small) {
                            pointsPerWin *= 2;
                        }
                        stagePoints = pointsPerWin * win;
                        battleTotalScore += stagePoints;
                        // Stages are visited in ascending order, so the best stage ends as the
                        // last stage with a win; 7-2 replaces an earlier 3-4.
                        battleBestStage = "" + main + "-" + small;
                    }
                    small++;
                }
                main++;
            }
            if (battleTotalScore > 0L) {
                battleRankingInfoList.add(new BattleAiRankingInfo(userKey, nickname, battleBestStage, battleTotalScore));
            }
        }

        if (puzzleRankingInfoList.size() > 1) {
            ComparisonUtil.sortWith(puzzleRankingInfoList, new RankingComparator<PuzzleRankingInfo>(0));
        }

        // The second sort sets the final order by best stage. The earlier sort by total score only
        // orders users with the same best stage if sortWith keeps equal entries in their current
        // order. The battle sorts at 377 and 381 work the same way.
        if (puzzleRankingInfoList.size() > 1) {
            ComparisonUtil.sortWith(puzzleRankingInfoList, new RankingComparator<PuzzleRankingInfo>(1));
        }

        if (battleRankingInfoList.size() > 1) {
            ComparisonUtil.sortWith(battleRankingInfoList, new RankingComparator<BattleAiRankingInfo>(2));
        }

        if (battleRankingInfoList.size() > 1) {
            ComparisonUtil.sortWith(battleRankingInfoList, new RankingComparator<BattleAiRankingInfo>(3));
        }


        // subList keeps at most the first 50 entries; a list of 12 stays at 12.
        List<PuzzleRankingInfo> totalUserPuzzleRankingInfoList = puzzleRankingInfoList.subList(0, Math.min(50, puzzleRankingInfoList.size()));

        List<BattleAiRankingInfo> totalUserBattleRankingInfoList = battleRankingInfoList.subList(0, Math.min(50, battleRankingInfoList.size()));

        // ServerValue.TIMESTAMP lets the server fill in its own time, and this write is not waited
        // on.
        BaseActivity.database.child("ranking").child("update_time").setValue(ServerValue.TIMESTAMP);

        // write the puzzle ranking, then the battle ranking, then reload the rankings
        DatabaseReference puzzleRankingRef = BaseActivity.database.child("ranking").child("puzzle");
        puzzleRankingRef
                .setValue(totalUserPuzzleRankingInfoList)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public final void onComplete(Task<Void> it) {
                        // The battle write starts only when the puzzle write completes. onComplete
                        // runs on failure as well as success, so a failed puzzle write still leads
                        // to the battle write and the reload.
                        BaseActivity.database.child("ranking").child("battle_ai").setValue(totalUserBattleRankingInfoList)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public final void onComplete(Task<Void> t) {
                                        activity.loadRankings();
                                    }
                                });
                    }
                });
    }

    public final RankingActivity activity;

    public RankingUpdater(RankingActivity activity) {
        this.activity = activity;
    }

}
