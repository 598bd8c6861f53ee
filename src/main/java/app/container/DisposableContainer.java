package app.container;

import rx.disposables.Disposable;

/**
 * A holder of Disposables that can take them in and give them out.
 */
public interface DisposableContainer {

    /**
     * Adds a Disposable; when the container is already disposed the argument is disposed instead.
     */
    boolean add(Disposable disposable);

    /**
     * Removes the Disposable and disposes it.
     */
    boolean remove(Disposable disposable);

    /**
     * Removes the Disposable without disposing it.
     */
    boolean delete(Disposable disposable);
}
