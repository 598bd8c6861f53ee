package app.api;

import yn.q_2;

/**
 * Each device identifier is exposed as a q_2 of String.
 */
public interface DeviceIdProvider {
    q_2<String> getImei();

    q_2<String> getAndroidId();

    q_2<String> getMac();

    q_2<String> getOAID();
}
