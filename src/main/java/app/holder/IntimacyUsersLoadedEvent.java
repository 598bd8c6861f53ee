package app.holder;

import bean.StatsBean;
import java.util.List;

/**
 * Event bus event: intimacy users loaded.
 */
public class IntimacyUsersLoadedEvent extends UserIntimacyInfoMemoryCacheChangedEvent {
    public IntimacyUsersLoadedEvent(List<StatsBean> intimacyInfos) {
        super(intimacyInfos);
    }
}
