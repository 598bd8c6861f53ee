package app.container;

import rx.disposables.Disposable;

/**
 * The Disposable that holds nothing and always reads as disposed.
 */
public enum EmptyDisposable implements Disposable {
    INSTANCE;

    @Override
    public boolean isDisposed() {
        return true;
    }

    @Override
    public void dispose() {
        // nothing to release
    }
}
