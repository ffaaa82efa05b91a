/*
 * Orders UserInfo elements by puzzle stage using ComparisonUtil.compareValues: order 0 passes the
 * pair as given and order 1 swaps it for the reverse ordering.
 */
package unnamed;

import app.model.UserInfo;
import app.util.ComparisonUtil;

import java.util.Comparator;

public final class PuzzleStageComparator<T> implements Comparator<T> {
    public final int order;

    /**
     * Any value other than 0 or 1 fails on the first comparison.
     */
    public PuzzleStageComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(T t, T t2) {
        switch (this.order) {
            case 0:
                return ComparisonUtil.compareValues(((UserInfo) t).getPuzzleStage(), ((UserInfo) t2).getPuzzleStage());
            case 1:
                return ComparisonUtil.compareValues(((UserInfo) t2).getPuzzleStage(), ((UserInfo) t).getPuzzleStage());
            default:
                // throw null throws a NullPointerException.
                throw null;
        }
    }
}
