package app.rx;

import eo.e_2;
import eo.m_2;

import java.util.Comparator;

import te.g_2;
import te.o_2;

import yn.f_2;
import yn.j_2;

public final class RxHelper {

    public static <E> f_2 execute(ChainSpec<E> spec) throws o_2 {
        return execute(spec, true);
    }

    /**
     * A null value throws. A function error becomes a yn.b_2.e result, except
     * LifecycleEndedException when suppression is on.
     */
    public static <E> f_2 execute(ChainSpec<E> spec, boolean suppressLifecycleErrors) throws o_2 {
        E value = spec.getValue();
        ThrowingFunction<E> function = spec.getFunction();
        if (value == null)
            throw new LifecycleNotStartedException();
        
        E newValue;
        try {
            newValue = function.apply(value);
        } catch (Exception e) {
            // Only with suppression enabled; otherwise an ended exception becomes a yn.b_2.e
            // result like any other error.
            if (suppressLifecycleErrors && (e instanceof LifecycleEndedException)) {
                // 生命周期已结束时交给全局处理器，未设置处理器则直接抛出
                e_2 consumer = g_2.a();
                // With no consumer set, the exception is rethrown to the caller rather than
                // wrapped.
                if (consumer == null) {
                    throw e;
                }

                // If the consumer handles it, yn.b_2.b() is returned; if the consumer throws, that
                // exception becomes the result.
                try {
                    consumer.accept((LifecycleEndedException) e);
                    return yn.b_2.b();
                } catch (Exception e1) {
                    return yn.b_2.e(e1);
                }
            }

            return yn.b_2.e(e);
        }
        
        return emitValue(spec.getSource(), newValue);
    }

    public static <E> f_2 emitValue(j_2<E> source, E value) {
        Comparator<E> comparator = null;
        // Comparable values match the first item ordered at or after them; other values need an
        // equals match.
        if (value instanceof Comparable) {
            // noinspection unchecked
            comparator = (Comparator<E>) NATURAL_ORDER;
        }
        return emitFirstMatch(source, value, comparator);
    }

    public static <E> f_2 emitFirstMatch(j_2<E> source, E value, Comparator<E> comparator) {
        m_2<E> filter;
        if (comparator != null) {
            filter = item -> isAtLeast(comparator, value, item);
        } else {
            filter = item -> isEqual(value, item);
        }
        return source.q(1).u(filter).k();
    }

    public static final Comparator<Comparable<Object>> NATURAL_ORDER = Comparable::compareTo;

    /**
     * The item is compared against the value, so a value of 3 matches an item of 5 but not an item
     * of 2.
     */
    public static boolean isAtLeast(Comparator comparator, Object value, Object item) throws Exception {
        return comparator.compare(item, value) >= 0;
    }

    /**
     * item.equals is called, so a null item throws here while a null value just fails to match.
     */
    public static boolean isEqual(Object value, Object item) throws Exception {
        return item.equals(value);
    }
}
