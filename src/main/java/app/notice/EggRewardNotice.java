/*
 * Queue entry of base type 0 carrying a user, a room and a list of rewards, each pairing a
 * resolved gift config with an amount. NoticeQueue builds the reward list first and only then
 * constructs this notice.
 */
package app.notice;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.base.LantaRenBaseInfo;

import java.util.List;

public class EggRewardNotice extends QueuedNotice {

    public TUser user;
    public LantaRenBaseInfo room;
    /**
     * NoticeQueue only fills this with rewards whose gift id resolved; if any id fails, no notice
     * is built at all.
     */
    public List<Reward> rewards;

    public EggRewardNotice(TUser user, LantaRenBaseInfo room, List<Reward> rewards, long time) {
        super(0, time);
        this.user = user;
        this.room = room;
        this.rewards = rewards;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public LantaRenBaseInfo getRoom() {
        return room;
    }

    public TUser getUser() {
        return user;
    }

    /**
     * Mutable holder filled through setters; amount has no getter, so readers use the public
     * field.
     */
    public static class Reward {

        public ConfigBean.GiftBean gift;
        public int amount;

        public ConfigBean.GiftBean getGift() {
            return gift;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setGift(ConfigBean.GiftBean gift) {
            this.gift = gift;
        }

    }

}
