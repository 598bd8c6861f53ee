/*
 * Builds a Completable that finishes when a stream reaches a target value. execute reads the
 * spec's current value, applies its function to get the target, then watches the spec's source. A
 * Comparable target completes on the first item at or past it; any other target completes on the
 * first equal item. For example, a current value of 2 mapped to 5, over a source emitting 2, 3 and
 * 6, completes at 6: the first item is skipped and 6 compares above 5.
 */
package app.rx;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.Comparator;

import com.uber.autodispose.AutoDisposePlugins;
import com.uber.autodispose.OutsideScopeException;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;

public final class RxHelper {

    public static <E> CompletableSource execute(ChainSpec<E> spec) throws OutsideScopeException {
        return execute(spec, true);
    }

    /**
     * A null value throws. A function error becomes a io.reactivex.Completable.error result, except
     * LifecycleEndedException when suppression is on.
     */
    public static <E> CompletableSource execute(ChainSpec<E> spec, boolean suppressLifecycleErrors) throws OutsideScopeException {
        E value = spec.getValue();
        ThrowingFunction<E> function = spec.getFunction();
        if (value == null)
            throw new LifecycleNotStartedException();
        
        E newValue;
        try {
            newValue = function.apply(value);
        } catch (Exception e) {
            // Only with suppression enabled; otherwise an ended exception becomes a
            // io.reactivex.Completable.error result like any other error.
            if (suppressLifecycleErrors && (e instanceof LifecycleEndedException)) {
                // 生命周期已结束时交给全局处理器，未设置处理器则直接抛出
                Consumer consumer = AutoDisposePlugins.getOutsideScopeHandler();
                if (consumer == null) {
                    // With no handler set, the LifecycleEndedException is thrown from execute
                    // rather than returned in a Completable.
                    throw e;
                }

                // If the consumer handles it, io.reactivex.Completable.complete() is returned; if the consumer throws, that
                // exception becomes the result.
                try {
                    consumer.accept((LifecycleEndedException) e);
                    return io.reactivex.Completable.complete();
                } catch (Exception e1) {
                    return io.reactivex.Completable.error(e1);
                }
            }

            return io.reactivex.Completable.error(e);
        }
        
        return emitValue(spec.getSource(), newValue);
    }

    public static <E> CompletableSource emitValue(Observable<E> source, E value) {
        Comparator<E> comparator = null;
        // Comparable targets use natural order, so a stream that jumps past the target still
        // completes.
        if (value instanceof Comparable) {
            // noinspection unchecked
            comparator = (Comparator<E>) NATURAL_ORDER;
        }
        return emitFirstMatch(source, value, comparator);
    }

    public static <E> CompletableSource emitFirstMatch(Observable<E> source, E value, Comparator<E> comparator) {
        Predicate<E> filter;
        if (comparator != null) {
            filter = item -> isAtLeast(comparator, value, item);
        } else {
            filter = item -> isEqual(value, item);
        }
        // skip(1) ignores the first item even if it matches; takeUntil completes on the matching
        // item, and ignoreElements drops the items themselves.
        return source.skip(1).takeUntil(filter).ignoreElements();
    }

    public static final Comparator<Comparable<Object>> NATURAL_ORDER = Comparable::compareTo;

    public static boolean isAtLeast(Comparator comparator, Object value, Object item) throws Exception {
        // Compares item against value, so true means the item is at or beyond the target.
        return comparator.compare(item, value) >= 0;
    }

    public static boolean isEqual(Object value, Object item) throws Exception {
        return item.equals(value);
    }
}
