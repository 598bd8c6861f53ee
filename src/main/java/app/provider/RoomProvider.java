package app.provider;

import app.api.DeviceIdProvider;
import app.api.FlagProvider;
import app.inject.ServiceLocator;
import io.reactivex.Single;
import provider.DeviceIdFactory;
import startup.AppInitializer;

/**
 * The app's FlagProvider: getFlag makes the device known to the server before a login. It puts
 * the device id into AppInitializer's settings, which HeaderInterceptor sends with each request.
 */
public class RoomProvider implements FlagProvider {

    public static final String DEVICE_ID_HEADER = "deviceId";

    public static volatile RoomProvider instance;

    public static RoomProvider getInstance() {
        if (instance == null) {
            synchronized (RoomProvider.class) {
                if (instance == null) {
                    instance = new RoomProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Emits true once the device id header is set; a device without an id logs in without it.
     */
    @Override
    public Single<Boolean> getFlag() {
        DeviceIdProvider deviceIdProvider = ServiceLocator.get(DeviceIdProvider.class);
        if (deviceIdProvider == null) {
            ServiceLocator.register(DeviceIdProvider.class, DeviceIdFactory.create());
            deviceIdProvider = ServiceLocator.get(DeviceIdProvider.class);
        }
        return deviceIdProvider.getAndroidId()
                .map(deviceId -> {
                    AppInitializer.getInstance().putSetting(DEVICE_ID_HEADER, deviceId);
                    return true;
                })
                .onErrorReturnItem(true);
    }
}
