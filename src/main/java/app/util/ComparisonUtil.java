package app.util;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

/**
 * The two comparison helpers the comparators and the ranking rebuild share: a null value sorts
 * first, and sortWith is a stable in-place sort.
 */
public final class ComparisonUtil {
    /**
     * Kotlin's compareValues puts a null argument before any non-null one.
     */
    public static <T extends Comparable<?>> int compareValues(T a, T b) {
        return ComparisonsKt.compareValues(a, b);
    }

    /**
     * Stability lets two passes form one order: sort by the minor key first, then by the major
     * key.
     */
    public static <T> void sortWith(List<T> list, Comparator<? super T> comparator) {
        CollectionsKt.sortWith(list, comparator);
    }
}
