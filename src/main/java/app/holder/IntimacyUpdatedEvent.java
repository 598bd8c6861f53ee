package app.holder;

import bean.StatsBean;

/**
 * Event bus event: intimacy updated.
 */
public class IntimacyUpdatedEvent {
    public final StatsBean stats;

    public IntimacyUpdatedEvent(StatsBean stats) {
        this.stats = stats;
    }

    public StatsBean getStats() {
        return stats;
    }
}
