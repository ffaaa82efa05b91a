/*
 * Orders puzzle or battle ranking entries by one numeric key chosen by sortType. Every case passes
 * b's key before a's to ComparisonUtil.compareValues, and that swap is what reverses the order.
 */
package app.ranking;

import app.battle.ranking.BattleAiRankingInfo;
import app.battle.ranking.PuzzleRankingInfo;

import app.util.ComparisonUtil;

import java.util.Comparator;

// 0/1: puzzle rankings by total score / best stage, 2/3: battle rankings likewise; larger values first
public final class RankingComparator<T> implements Comparator<T> {
    public final int sortType;

    public RankingComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public final int compare(T a, T b) {
        switch (sortType) {
            case 0:
                return ComparisonUtil.compareValues(((PuzzleRankingInfo) b).getTotalScore(), ((PuzzleRankingInfo) a).getTotalScore());
            case 1:
                return ComparisonUtil.compareValues(((PuzzleRankingInfo) b).getPuzzleBestStage(), ((PuzzleRankingInfo) a).getPuzzleBestStage());
            case 2:
                return ComparisonUtil.compareValues(((BattleAiRankingInfo) b).getTotalScore(), ((BattleAiRankingInfo) a).getTotalScore());
            case 3:
                // The stage text loses its hyphen and gains a leading zero, so "3-4" becomes 34,
                // "10-1" becomes 101 and an empty stage becomes 0. Stage 10-1 therefore ranks
                // above 9-4 (94).
                return ComparisonUtil.compareValues(Long.parseLong("0" + ((BattleAiRankingInfo) b).getBattleBestStage().replace("-", "")),
                        Long.parseLong("0" + ((BattleAiRankingInfo) a).getBattleBestStage().replace("-", "")));
            default:
                // Throwing null raises a NullPointerException for any sortType other than 0 to 3.
                throw null;
        }
    }
}
