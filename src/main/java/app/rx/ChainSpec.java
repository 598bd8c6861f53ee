package app.rx;

import te.p_2;

import yn.j_2;

/**
 * Inputs for RxHelper.execute: the current value, the source to match against, and the transform.
 */
public interface ChainSpec<E> extends p_2 {

    /**
     * Null means not started, and execute throws before calling the function.
     */
    E getValue();

    j_2<E> getSource();

    ThrowingFunction<E> getFunction();
}
