package startup;

import java.util.ArrayList;
import java.util.List;

import app.holder.ModuleForceLogoutEvent;

import yn.q_2;

abstract public class BaseEventSource {

    /**
     * volatile lets getConfig read this outside the lock and still see a fully built config.
     */
    public volatile er.c_2 config;

    public final List<gr.d_2> listeners = new ArrayList<>();

    public final Object lock = new Object();

    public final void addListener(gr.d_2 subscriberIndex) {
        listeners.add(subscriberIndex);
    }

    /**
     * The base always answers true, and subclasses override to change it.
     */
    public q_2<Boolean> needsLogin() {
        return q_2.n(true);
    }

    public q_2<Boolean> needsNetwork() {
        return q_2.n(true);
    }

    public q_2<Boolean> needsPrivacy() {
        return q_2.n(true);
    }

    /**
     * Built once. Listeners added after the first call are left out of the cached config.
     */
    public final er.c_2 getConfig() {
        if (config == null) {
            synchronized (lock) {
                if (config == null) {
                    er.d_2 builder = er.c_2.b()
                            .e(false)
                            .g(false)
                            .f(false);
                    for (gr.d_2 listener : listeners) {
                        builder.a( listener);
                    }
                    config = builder.b();
                }
            }
        }
        return config;
    }

    public final void notifyEvent(int code) {
        getConfig().k(new ModuleForceLogoutEvent(code));
    }

}
