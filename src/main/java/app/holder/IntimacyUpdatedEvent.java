package app.holder;

import bean.StatsBean;

/**
 * Event bus event: one user's intimacy reached a higher level. It is the level-up event under the
 * name the repository posts it by, so the level-up dialog hears it.
 */
public class IntimacyUpdatedEvent extends IntimacyLevelUpEvent {
    public IntimacyUpdatedEvent(StatsBean stats) {
        super(stats);
    }
}
