/*
 * Event that carries the TimedFlagBean entries of the online memory cache; getOnlineInfos and
 * getData return the same list reference.
 */
package app.holder;

import bean.TimedFlagBean;
import java.util.List;

/**
 * Event bus event: user online info memory cache changed.
 */
public class UserOnlineInfoMemoryCacheChangedEvent {
    public final List<TimedFlagBean> onlineInfos;

    public UserOnlineInfoMemoryCacheChangedEvent(List<TimedFlagBean> onlineInfos) {
        this.onlineInfos = onlineInfos;
    }

    public List<TimedFlagBean> getOnlineInfos() {
        return onlineInfos;
    }

    /**
     * Alias of getOnlineInfos.
     */
    public List<TimedFlagBean> getData() {
        return onlineInfos;
    }
}
