/*
 * Orders elements, cast to UserInfo, by app version code: order 0 passes the pair to
 * ComparisonUtil.compareValues as given, and order 1 swaps them to reverse that ordering.
 */
package unnamed;

import app.model.UserInfo;
import app.util.ComparisonUtil;

import java.util.Comparator;

public final class AppVersionCodeComparator<T> implements Comparator<T> {
    /**
     * Must be 0 or 1; any other value throws on the first comparison.
     */
    public final int order;

    public AppVersionCodeComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(T t, T t2) {
        switch (this.order) {
            case 0:
                return ComparisonUtil.compareValues(((UserInfo) t).getAppVersionCode(), ((UserInfo) t2).getAppVersionCode());
            case 1:
                return ComparisonUtil.compareValues(((UserInfo) t2).getAppVersionCode(), ((UserInfo) t).getAppVersionCode());
            default:
                // throw null throws a NullPointerException.
                throw null;
        }
    }
}
