/*
 * Fetches an EventBus from EventBusHolder on the first getClient call and reuses it afterwards.
 */
package core;

import org.greenrobot.eventbus.EventBus;

import app.common.EventBusHolder;

/**
 * 懒初始化持有者模式，带双重检查锁定
 */
public class LazyClientHolder {
    public volatile EventBus client;
    public final Object lock = new Object();

    public EventBus getClient() {
        if (client == null) {
            synchronized (lock) {
                // The second check under the lock stops two threads that both saw null from
                // fetching twice.
                if (client == null) {
                    client = EventBusHolder.getEventBus();
                }
            }
        }
        return client;
    }
}
