package app.api;

import io.reactivex.Single;

/**
 * Each device identifier is exposed as a Single of String.
 */
public interface DeviceIdProvider {
    Single<String> getImei();

    Single<String> getAndroidId();

    Single<String> getMac();

    Single<String> getOAID();
}
