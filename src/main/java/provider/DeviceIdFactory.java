package provider;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;

import app.api.DeviceIdProvider;
import io.reactivex.Single;

/**
 * Creates the DeviceIdProvider that the splash registers. The ids are read from the system
 * through utilcode; an id the system refuses (no permission, or no such hardware) ends in an error.
 */
public class DeviceIdFactory {

    public static DeviceIdProvider create() {
        return new SystemDeviceIdProvider();
    }

    /**
     * Reads each id when it is subscribed.
     */
    public static class SystemDeviceIdProvider implements DeviceIdProvider {

        @Override
        public Single<String> getImei() {
            return Single.fromCallable(PhoneUtils::getIMEI);
        }

        @Override
        public Single<String> getAndroidId() {
            return Single.fromCallable(DeviceUtils::getAndroidID);
        }

        @Override
        public Single<String> getMac() {
            return Single.fromCallable(() -> DeviceUtils.getMacAddress());
        }

        /**
         * The OAID needs the vendors' MSA SDK, which this build does not have, so it is empty.
         */
        @Override
        public Single<String> getOAID() {
            return Single.just("");
        }
    }
}
