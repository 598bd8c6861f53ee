package app.api;

import io.reactivex.Single;

public interface FlagProvider {
    /**
     * The flag is exposed as a Single of Boolean.
     */
    Single<Boolean> getFlag();
}
