/*
 * Base for event sources that each own one EventBus, built on first use from the subscriber
 * indexes handed in through addListener. notifyEvent posts a ModuleForceLogoutEvent with the given
 * code on that bus. The three needs checks return true unless a subclass overrides them.
 */
package startup;

import java.util.ArrayList;
import java.util.List;

import app.holder.ModuleForceLogoutEvent;

import io.reactivex.Single;

abstract public class BaseEventSource {

    /**
     * Volatile for the double-checked build in getConfig, which guards creation with lock.
     */
    public volatile org.greenrobot.eventbus.EventBus config;

    public final List<org.greenrobot.eventbus.meta.SubscriberInfoIndex> listeners = new ArrayList<>();

    public final Object lock = new Object();

    public final void addListener(org.greenrobot.eventbus.meta.SubscriberInfoIndex subscriberIndex) {
        listeners.add(subscriberIndex);
    }

    public Single<Boolean> needsLogin() {
        return Single.just(true);
    }

    public Single<Boolean> needsNetwork() {
        return Single.just(true);
    }

    public Single<Boolean> needsPrivacy() {
        return Single.just(true);
    }

    /**
     * The bus is built once, so indexes added after the first call are never picked up.
     */
    public final org.greenrobot.eventbus.EventBus getConfig() {
        if (config == null) {
            synchronized (lock) {
                if (config == null) {
                    // Turns off log lines and NoSubscriberEvent posts for events that have no
                    // subscriber, and stops logging exceptions that subscribers throw.
                    org.greenrobot.eventbus.EventBusBuilder builder = org.greenrobot.eventbus.EventBus.builder()
                            .logNoSubscriberMessages(false)
                            .sendNoSubscriberEvent(false)
                            .logSubscriberExceptions(false);
                    for (org.greenrobot.eventbus.meta.SubscriberInfoIndex listener : listeners) {
                        builder.addIndex( listener);
                    }
                    config = builder.build();
                }
            }
        }
        return config;
    }

    public final void notifyEvent(int code) {
        getConfig().post(new ModuleForceLogoutEvent(code));
    }

}
