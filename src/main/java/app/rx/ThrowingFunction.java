package app.rx;

import eo.k_2;

import te.o_2;

/**
 * Input and output share type E, so apply returns a replacement value of the same type.
 */
public interface ThrowingFunction<E> extends k_2<E, E> {

    @Override
    E apply(E originValue) throws o_2;
}
