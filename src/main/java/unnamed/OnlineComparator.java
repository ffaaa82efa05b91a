/*
 * Compares UserInfo elements by their isOnline values through ComparisonUtil.compareValues, with
 * order 1 swapping the arguments so the result is reversed.
 */
package unnamed;

import app.model.UserInfo;
import app.util.ComparisonUtil;

import java.util.Comparator;

public final class OnlineComparator<T> implements Comparator<T> {
    public final int order;

    /**
     * Only 0 and 1 are meaningful; the value is checked only in compare.
     */
    public OnlineComparator(int i) {
        this.order = i;
    }

    @Override
    public final int compare(T t, T t2) {
        switch (this.order) {
            case 0:
                return ComparisonUtil.compareValues(((UserInfo) t).isOnline(), ((UserInfo) t2).isOnline());
            case 1:
                return ComparisonUtil.compareValues(((UserInfo) t2).isOnline(), ((UserInfo) t).isOnline());
            default:
                // throw null raises a NullPointerException.
                throw null;
        }
    }
}
