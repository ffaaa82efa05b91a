/*
 * Sorts UserInfo elements by battle stage through ComparisonUtil.compareValues, with order 1
 * swapping the two arguments to give the reverse of order 0.
 */
package unnamed;

import app.model.UserInfo;
import app.util.ComparisonUtil;

import java.util.Comparator;

public final class BattleStageComparator<T> implements Comparator<T> {
    public final int order;

    /**
     * Only 0 and 1 are valid; anything else fails inside compare rather than here.
     */
    public BattleStageComparator(int i) {
        this.order = i;
    }

    @Override
    public final int compare(T t, T t2) {
        switch (this.order) {
            case 0:
                return ComparisonUtil.compareValues(((UserInfo) t).getBattleStage(), ((UserInfo) t2).getBattleStage());
            case 1:
                return ComparisonUtil.compareValues(((UserInfo) t2).getBattleStage(), ((UserInfo) t).getBattleStage());
            default:
                // throw null raises a NullPointerException.
                throw null;
        }
    }
}
