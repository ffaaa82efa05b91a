package app.ranking;

import com.seldaro.brainblockbattle.ranking.RankingActivity;

import app.battle.ranking.BattleAiRankingInfo;
import app.battle.ranking.PuzzleRankingInfo;
import app.puzzle.store.BaseActivity;

import common.util.ComparisonUtil;

import d.f.b.b.k.d_2;
import d.f.b.b.k.i;
import d.f.d.r.b;
import d.f.d.r.c;
import d.f.d.r.e;
import d.f.d.r.o;
import d.f.d.r.q;
import d.f.d.r.w.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads every user's stored progress, builds the top-50 puzzle and battle rankings, and writes
 * them back under "ranking" before asking the activity to reload.
 */
public final class RankingUpdater implements q {

    /**
     * A failed read is ignored, so the rankings are not rebuilt and the activity is not reloaded.
     */
    @Override
    public void a(c error) {
    }

    @Override
    public void b(b snapshot) {
        Iterable<b> children = snapshot.b();
        ArrayList<PuzzleRankingInfo> puzzleRankingInfoList = new ArrayList<>();
        ArrayList<BattleAiRankingInfo> battleRankingInfoList = new ArrayList<>();

        // Missing key, nickname, stage or score values become empty or zero, so one incomplete
        // user never stops the rebuild.
        for (b user : children) {
            String userKey = user.d();
            if (userKey == null) {
                userKey = "";
            }

            String nickname = d.f.d.r.u.a1.o.a.b(user.a("nickname").a_4.i.getValue(), String.class);
            if (nickname == null) {
                nickname = "";
            }
            Long puzzleStage = user.a("puzzle_stage_clear_info").a("stage_max").e(Long.TYPE);
            if (puzzleStage == null) {
                puzzleStage = (long) 0;
            }
            long puzzleBestStage = (long) puzzleStage;
            long puzzleTotalScore = 0L;

            // Stage scores are read from stage_1 upward and stop at the first absent stage, so a
            // gap hides every later stage from the total.
            int i = 1;
            while (true) {
                String stage_ = "stage_";
                b item = user.a("puzzle_stage_clear_info").a(stage_ + i);
                if (item.a_4.i.isEmpty()) {
                    break;
                }
                Long score = item.a("score").e(Long.TYPE);
                if (score == null) {
                    score = (long) 0;
                }
                puzzleTotalScore += (long) score;
                i++;
            }
            // Users with no puzzle score are left out of the puzzle ranking entirely.
            if (puzzleTotalScore > 0L) {
                puzzleRankingInfoList.add(new PuzzleRankingInfo(userKey, nickname, puzzleBestStage, puzzleTotalScore));
            }
            String battleBestStage = "";
            long battleTotalScore = 0L;

            // Battle stages run from 1-1 to 10-4: main 1..10 and small 1..4.
            int main = 1;
            int sub = 1;
            long sum = 0L;

            while (true) {
                if (main >= 11) {
                    break;
                }
                int small = 1;
                while (small < 5) {
                    Long wins = user.a("battle_stage_info")
                            .a(("stage_" + main + "-" + small))
                            .a("wins")
                            .e(Long.TYPE);
                    if (wins == null) {
                        wins = 0L;
                    }
                    long win = wins;
                    // Only sub-stages with at least one win add points; a stage with zero wins
                    // leaves the best stage unchanged.
                    if (win >= 1L) {
                        if (main == 1) {
                            sub = 1;
                        }
                        else if (main != 2) {
                            // Points per win: 1 for main 1, 5 for main 2, 10..70 for mains 3..9,
                            // and 100 for main 10. For example, main 5 gives (5-2)*10 = 30.
                            if (3 <= main && 9 >= main) {
                                sub = (main - 2) * 10;
                            }
                            else {
                                sub = (main == 10) ? 100 : 0;
                            }
                        }
                        else {
                            // stage 2 is worth 5 points per win
                            sub = 5;
                        }
                        // Sub-stages 3 and 4 double the per-win value, so 3 wins on 5-4 add 30*2*3
                        // = 180.
                        if (3 <= small && 4 >= small) {
                            sub *= 2;
                        }
                        sum = sub * win;
                        battleTotalScore += sum;
                        // Because the loops run in ascending order, this keeps the highest stage
                        // that has any win, not the one with the most points.
                        battleBestStage = "" + main + "-" + small;
                    }
                    small++;
                }
                main++;
            }
            // Users with no battle wins are left out of the battle ranking.
            if (battleTotalScore > 0L) {
                battleRankingInfoList.add(new BattleAiRankingInfo(userKey, nickname, battleBestStage, battleTotalScore));
            }
        }

        // The second sort runs after the first, so the order ends up by best stage, and ties keep
        // their total-score order only if sortWith is stable.
        if (puzzleRankingInfoList.size() > 1) {
            ComparisonUtil.sortWith(puzzleRankingInfoList, new RankingComparator<PuzzleRankingInfo>(0));
        }

        if (puzzleRankingInfoList.size() > 1) {
            ComparisonUtil.sortWith(puzzleRankingInfoList, new RankingComparator<PuzzleRankingInfo>(1));
        }

        if (battleRankingInfoList.size() > 1) {
            ComparisonUtil.sortWith(battleRankingInfoList, new RankingComparator<BattleAiRankingInfo>(2));
        }

        if (battleRankingInfoList.size() > 1) {
            ComparisonUtil.sortWith(battleRankingInfoList, new RankingComparator<BattleAiRankingInfo>(3));
        }


        // Both lists are cut to at most 50 entries; subList shares storage with the full list.
        List<PuzzleRankingInfo> totalUserPuzzleRankingInfoList = puzzleRankingInfoList.subList(0, Math.min(50, puzzleRankingInfoList.size()));

        List<BattleAiRankingInfo> totalUserBattleRankingInfoList = battleRankingInfoList.subList(0, Math.min(50, battleRankingInfoList.size()));

        // The update time is written on its own, without waiting for the ranking writes to finish.
        BaseActivity.database.g("ranking").g("update_time").k(o.a);

        // write the puzzle ranking, then the battle ranking, then reload the rankings
        e puzzleRankingRef = BaseActivity.database.g("ranking").g("puzzle");
        // The battle write starts only after the puzzle write completes, and the reload starts
        // only after the battle write completes. Neither callback checks for success, so the
        // reload also follows failed writes.
        puzzleRankingRef
                .m(totalUserPuzzleRankingInfoList, p.b(puzzleRankingRef.b_3, null), null)
                .b(new d_2<Void>() {
                    @Override
                    public final void a(i<Void> it) {
                        BaseActivity.database.g("ranking").g("battle_ai").k(totalUserBattleRankingInfoList)
                                .b(new d_2<Void>() {
                                    @Override
                                    public final void a(i<Void> t) {
                                        activity.loadRankings();
                                    }
                                });
                    }
                });
    }

    public final RankingActivity activity;

    /**
     * The activity is held so the rankings can be reloaded once both writes have finished.
     */
    public RankingUpdater(RankingActivity activity) {
        this.activity = activity;
    }

}
