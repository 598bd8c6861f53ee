/*
 * Keeps one shared EventBus builder with no-subscriber and subscriber-exception logging turned
 * off; added indexes accumulate on it, and each getEventBus call builds a new bus, so add indexes
 * first.
 */
package app.common;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public final class EventBusHolder {

    public static final EventBusBuilder defaultConfig = EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .logSubscriberExceptions(false);

    /**
     * 添加订阅者索引
     */
    public static void addIndex(SubscriberInfoIndex index){
        defaultConfig.addIndex(index);
    }

    /**
     * 用默认配置构建EventBus
     */
    public static EventBus getEventBus(){
        return defaultConfig.build();
    }
}
