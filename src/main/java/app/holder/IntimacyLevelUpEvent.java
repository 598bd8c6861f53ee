package app.holder;

import bean.StatsBean;

/**
 * Event bus event: intimacy level up.
 */
public class IntimacyLevelUpEvent {
    public final StatsBean stats;

    public IntimacyLevelUpEvent(StatsBean stats) {
        this.stats = stats;
    }

    public StatsBean getStats() {
        return stats;
    }
}
