/*
 * Carries the medal entry that was obtained, typed from the medal ConfigBean, to event
 * subscribers.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;

/**
 * Event bus event: medal gotten.
 */
public class MedalGottenEvent {
    public final ConfigBean.Medal medal;

    public MedalGottenEvent(ConfigBean.Medal medal) {
        this.medal = medal;
    }

    public ConfigBean.Medal getMedal() {
        return medal;
    }
}
