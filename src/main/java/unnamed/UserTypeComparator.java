/*
 * Compares UserInfo elements by user type through ComparisonUtil.compareValues; order 0 keeps the
 * argument order and order 1 swaps it, reversing the result.
 */
package unnamed;

import app.model.UserInfo;
import app.util.ComparisonUtil;

import java.util.Comparator;

public final class UserTypeComparator<T> implements Comparator<T> {
    public final int order;

    /**
     * No check is made here; an order outside 0 and 1 fails only when compare runs.
     */
    public UserTypeComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(T t, T t2) {
        switch (this.order) {
            case 0:
                return ComparisonUtil.compareValues(((UserInfo) t).getUserType(), ((UserInfo) t2).getUserType());
            case 1:
                return ComparisonUtil.compareValues(((UserInfo) t2).getUserType(), ((UserInfo) t).getUserType());
            default:
                // throw null throws a NullPointerException.
                throw null;
        }
    }
}
