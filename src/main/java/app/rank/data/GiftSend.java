/*
 * Models one gift send event: the sender, a receiver that may be null, the gift with its price, a
 * bonus gift, a dress, and a key built from the sender, gift and receiver ids. The identity fields
 * are final, while the combo state (count, comboCount, level, lastTime, anonymous) stays mutable.
 * The count is mirrored into a MutableLiveData so observers learn of increases made through
 * addCount. clone gives each copy its own LiveData, so a copy and its source do not notify each
 * other's observers.
 */
package app.rank.data;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.Objects;

/**
 * Describe: 礼物发送消息，包含了发送者，接收者，礼物信息等
 */
public class GiftSend implements Cloneable {
    public final TUser sender;//发送者
    public final TUser receiver;//接收者
    public final String key;//用户送人某个礼物的key
    public final long sendTime;//发送礼物时间
    public final ConfigBean.GiftBean gift;//礼物
    public final double price;//礼物的价钱
    public int count;//礼物数量
    public int comboCount;//当前连击数
    public MutableLiveData<Integer> countData;//礼物数量的可观察数据
    public boolean anonymous;//是否匿名
    public int level;//连击所处层级
    public long lastTime;//上次请求时间


    public final ConfigBean.GiftBean bonusGift;//中奖礼物
    public final ConfigBean.DressBean dress;


    /**
     * @param sendTime   发送礼物时间
     * @param sender     发送者
     * @param receiver   接收者
     * @param gift       礼物
     * @param price      礼物价格
     * @param count      礼物数量
     * @param comboCount 礼物连击数
     * @param lastTime   上次请求时间
     * @param level      连击所处层级
     * @param anonymous  是否匿名礼物
     * @param bonusGift  中奖礼物
     * @param dress      装扮
     */
    public GiftSend(long sendTime, TUser sender, TUser receiver, ConfigBean.GiftBean gift, double price, int count, int comboCount, long lastTime, int level, boolean anonymous, ConfigBean.GiftBean bonusGift, ConfigBean.DressBean dress) {
        // Builds senderId_giftId_receiverId, with -1 standing in for a null receiver. For example,
        // sender 7 sending gift 3 with no receiver gives "7_3_-1". sender and gift are
        // dereferenced here, so neither may be null.
        this.key = "" + sender.getUserId() + "_" + gift.getGiftId() + "_" + (receiver == null ? -1 : receiver.getUserId());
        this.sendTime = sendTime;
        this.sender = sender;
        this.receiver = receiver;
        this.gift = gift;
        this.price = price;
        this.count = count;
        // Seeded with the starting count, so an observer attached right away reads it at once.
        this.countData = new MutableLiveData<>(count);
        this.comboCount = comboCount;
        this.lastTime = lastTime;
        this.level = level;
        this.anonymous = anonymous;
        this.bonusGift = bonusGift;
        this.dress = dress;
    }

    /**
     * Adds to count and posts the new total. postValue delivers on the main thread later, so
     * several quick calls may reach observers as one latest value. A negative addCount lowers the
     * count, and a sum past Integer.MAX_VALUE wraps. Writing the public count field directly skips
     * the post.
     */
    public void addCount(int addCount) {
        this.count += addCount;
        countData.postValue(this.count);

    }

    @Override
    public GiftSend clone() throws CloneNotSupportedException {
        GiftSend giftSend = (GiftSend) super.clone();
        giftSend.countData = new MutableLiveData<>(giftSend.count);
        return giftSend;
    }

    public int getCount() {
        return count;
    }

    public MutableLiveData<Integer> getCountData() {
        return countData;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GiftSend giftSend = (GiftSend) o;
        return sendTime == giftSend.sendTime && Double.compare(giftSend.price, price) == 0 && count == giftSend.count && comboCount == giftSend.comboCount && lastTime == giftSend.lastTime && level == giftSend.level && anonymous == giftSend.anonymous && Objects.equals(key, giftSend.key) && Objects.equals(sender, giftSend.sender) && Objects.equals(receiver, giftSend.receiver) && Objects.equals(gift, giftSend.gift) && Objects.equals(bonusGift, giftSend.bonusGift) && Objects.equals(dress, giftSend.dress);
    }

    public int getComboCount() {
        return comboCount;
    }

    public ConfigBean.DressBean getDress() {
        return dress;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, sendTime, sender, receiver, gift, price, count, comboCount, lastTime, level, anonymous, bonusGift, dress);
    }

    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public double getPrice() {
        return price;
    }

    public String getKey() {
        return key;
    }

    public long getLastTime() {
        return lastTime;
    }

    public int getLevel() {
        return level;
    }

    public TUser getReceiver() {
        return receiver;
    }

    public TUser getSender() {
        return sender;
    }

    public ConfigBean.GiftBean getBonusGift() {
        return bonusGift;
    }

    public void setComboCount(int comboCount) {
        this.comboCount = comboCount;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
