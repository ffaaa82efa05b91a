/*
 * Sorts UserInfo elements by nickname with ComparisonUtil.compareValues, and order 1 swaps the
 * arguments to reverse the order given by order 0.
 */
package unnamed;

import app.model.UserInfo;
import app.util.ComparisonUtil;

import java.util.Comparator;

public final class NicknameComparator<T> implements Comparator<T> {
    public final int order;

    /**
     * Order must be 0 or 1, though it is not checked until compare runs.
     */
    public NicknameComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(T t, T t2) {
        switch (this.order) {
            case 0:
                return ComparisonUtil.compareValues(((UserInfo) t).getNickname(), ((UserInfo) t2).getNickname());
            case 1:
                return ComparisonUtil.compareValues(((UserInfo) t2).getNickname(), ((UserInfo) t).getNickname());
            default:
                // Other orders throw a NullPointerException.
                throw null;
        }
    }
}
