/*
 * Collects Disposables so they can be disposed together. The set is created on the first add, and
 * every read or change of it happens under synchronized(this). The volatile disposed flag is
 * checked once without the lock and again inside it. Once disposed, the container stays that way:
 * add disposes what it is given and returns false, delete returns false, and size returns 0.
 */
package rx.disposables;

import java.util.ArrayList;
import java.util.List;

import app.container.DisposableContainer;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * 可合成的 {@link Disposable}
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {
    /** 当前保存的 {@link Disposable} */
    public OpenHashSet<Disposable> pending;

    public volatile boolean disposed;

    @Override
    public boolean remove(Disposable disposable) {
        // Unlike delete, remove also disposes the item, but only when the item was actually held.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = pending;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        pending = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only once the container is disposed, so the incoming disposable is disposed at
        // once rather than kept.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposables is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            OpenHashSet<Disposable> set = pending;
            if (set != null && set.remove(disposable)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The flag is set and the set detached under the lock. The children are then disposed
            // after the lock is released.
            disposed = true;
            set = pending;
            pending = null;
        }

        disposeResources(set);
    }

    public void disposeResources(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        // keys() exposes the open-addressed backing array, whose empty slots are null, so the
        // instanceof check skips them.
        for (Object obj : set.keys()) {
            if (obj instanceof Disposable) {
                try {
                    ((Disposable)obj).dispose();
                }
                catch (Throwable ex) {
                    // Fatal errors are rethrown at once. Others are collected so the remaining
                    // children still get disposed; then a single error is rethrown alone, and two
                    // or more are thrown as one CompositeException.
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    /**
     * 返回此 {@link CompositeDisposable} 中当前保存的 {@link Disposable} 数量。
     * 如果  {@link CompositeDisposable} 已经被 {@link Disposable#dispose} 处理，则返回 {@code 0}。
     */
    public int size() {
        if (disposed) {
            return 0;
        }
        synchronized (this) {
            if (disposed) {
                return 0;
            }
            OpenHashSet<Disposable> set = pending;
            return set != null ? set.size() : 0;
        }
    }
}
