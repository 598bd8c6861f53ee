/*
 * Event that carries the StatsBean entries of the intimacy memory cache; getIntimacyInfos and
 * getData return the same list reference.
 */
package app.holder;

import bean.StatsBean;
import java.util.List;

/**
 * Event bus event: user intimacy info memory cache changed.
 */
public class UserIntimacyInfoMemoryCacheChangedEvent {
    public final List<StatsBean> intimacyInfos;

    public UserIntimacyInfoMemoryCacheChangedEvent(List<StatsBean> intimacyInfos) {
        this.intimacyInfos = intimacyInfos;
    }

    public List<StatsBean> getIntimacyInfos() {
        return intimacyInfos;
    }

    /**
     * Alias of getIntimacyInfos.
     */
    public List<StatsBean> getData() {
        return intimacyInfos;
    }
}
