/*
 * Collects gift, reward, game box and club notifications into one bounded list of display notices,
 * ordered by descending time. The constructor registers the single instance with the login client,
 * so its annotated handlers run on the main thread. Each handler first resolves the gift by id
 * from the local shop config; if that fails, it shows an error and drops the event, and otherwise
 * it wraps the data in a notice and calls enqueue. enqueue re-sorts the list, trims it to
 * queueSize and tells every listener. Consumers then take entries from the front with poll.
 */
package app.notice;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.event.BlackOPTEvent;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.ClubCreatedNotify;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameBoxCreatedNotify;
import com.evdarex.datacenter.notify.LuckyGiftPondRewardNotify;
import com.evdarex.datacenter.notify.LuckyGiftRewardNotify;
import com.evdarex.datacenter.notify.RoomGiftSentNotify;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.LoginManager;
import app.user2.ShopManager;

import app.holder.LogoutEvent;

import util.CommonUtil;

public class NoticeQueue {

    /**
     * Creates the queue on the first call. Because the constructor registers the instance for
     * events, later calls return the same subscriber.
     */
    public static NoticeQueue getInstance() {
        if (instance == null) {
            instance = new NoticeQueue();
        }
        return instance;
    }

    public static NoticeQueue instance;

    /**
     * Listeners are kept in insertion order, and duplicates are allowed.
     */
    public final List<QueueListener> listeners = new LinkedList<>();

    /**
     * Stays sorted by descending time and never holds more than queueSize entries after an
     * enqueue.
     */
    public final List<QueuedNotice> notices = new LinkedList<>();

    /**
     * Read once from the local config at construction; a config change made later does not resize
     * the queue.
     */
    public final int queueSize;

    public NoticeQueue() {
        queueSize = CommonUtil.configOf(ShopManager.getInstance().getLocalConfig()).getNoticeQueueSize();
        LoginManager.getInstance().getClient().register(this);
    }

    /**
     * Compares in reverse order so that larger times come first. For example, with n1 time 5 and
     * n2 time 9, Long.compare(9, 5) returns 1, so n1 sorts after n2.
     */
    public static int compareNotices(QueuedNotice n1, QueuedNotice n2) {
        return Long.compare(n2.getTime(), n1.getTime());
    }

    public final void enqueue(QueuedNotice notice) {
        //将队列以从大到小排序  这样设置了权重的数值高的会排在前面
        notices.add(notice);
        // Collections.sort is stable, so notices with equal times keep their arrival order, and
        // the earlier one stays in front.
        Collections.sort(notices, (n1, n2) -> compareNotices(n1, n2));
        // Trims from the tail, which holds the lowest times. With queueSize 3 and times 9, 7, 5,
        // 2, the notice with time 2 is dropped, even if it was just added; with queueSize 0, the
        // list is emptied every time.
        while (notices.size() > queueSize) {
            notices.remove(notices.size() - 1);
        }
        // Iterates over a copy so a listener can add or remove listeners during the callback.
        // Listeners are told even when the new notice was trimmed away.
        for (QueueListener listener : new ArrayList<>(listeners)) {
            listener.onQueueChanged();
        }
    }

    /**
     * A null listener is ignored; adding the same listener twice makes it fire twice per change.
     */
    public void addListener(QueueListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * getIds hands out this set itself, so every caller shares and changes the same instance.
     */
    public Set<Long> ids = new HashSet<>();

    public Set<Long> getIds() {
        return ids;
    }

    public void removeListener(QueueListener listener) {
        // Removes only the first matching entry, so a listener added twice stays registered once.
        listeners.remove(listener);
    }

    /**
     * Returns the entry with the highest time, or null when the list is empty. Listeners are not
     * told about removals.
     */
    public QueuedNotice poll() {
        if (notices.size() > 0) {
            return notices.remove(0);
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyGiftReward(LuckyGiftRewardNotify notify) {
        // The gift comes from the local shop config by id, not from the notify payload, so the
        // notice carries the full local gift bean.
        ConfigBean.GiftBean gift = ShopManager.getInstance().getLocalConfig().getGiftById(notify.getData().getGift().getId());
        if (gift == null) {
            CommonUtil.showError(Utils.getApp().getString(R.string.app_common_gift_analysis_error));
            return;
        }
        // The notify's priority becomes the notice time and so decides the position in the queue.
        enqueue(new LuckyGiftNotice(notify.getData().getUser(), notify.getData().getRoom(), gift, notify.getData().getLottery(), notify.getData().getPriority()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLuckyGiftPondReward(LuckyGiftPondRewardNotify notify) {
        ConfigBean.GiftBean gift = ShopManager.getInstance().getLocalConfig().getGiftById(notify.getData().getGift().getId());
        if (gift == null) {
            CommonUtil.showError(Utils.getApp().getString(R.string.app_common_gift_analysis_error));
            return;
        }
        enqueue(new LuckyPondNotice(notify.getData().getUser(), notify.getData().getRoom(), gift, notify.getData().getDiamond(), notify.getData().getPriority()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomGiftSent(RoomGiftSentNotify notify) {
        ConfigBean.GiftBean gift = ShopManager.getInstance().getLocalConfig().getGiftById(notify.getData().getGift().getId());
        if (gift == null) {
            CommonUtil.showError(Utils.getApp().getString(R.string.app_common_gift_analysis_error));
            return;
        }
        // The gift count comes from the notify's getNum.
        enqueue(new RoomGiftNotice(notify.getData().getUser(), notify.getData().getRoom(), gift, notify.getData().getNum(), notify.getData().getPriority()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameReward(EggRewardNotify notify) {
        List<EggRewardNotice.Reward> rewards = new LinkedList<>();
        ConfigBean config = ShopManager.getInstance().getLocalConfig();
        // One unresolved reward id shows the error and returns, discarding the rewards built so
        // far. An empty reward list still produces a notice.
        for (EggRewardNotify.EggRewardData.Reward reward : notify.getData().getRewards()) {
            ConfigBean.GiftBean gift = config.getGiftById(reward.getId());
            if (gift == null) {
                CommonUtil.showError(Utils.getApp().getString(R.string.app_common_gift_analysis_error));
                return;
            }
            EggRewardNotice.Reward r = new EggRewardNotice.Reward();
            r.setGift(gift);
            r.setAmount(reward.getAmount());
            rewards.add(r);
        }
        enqueue(new EggRewardNotice(notify.getData().getUser(), notify.getData().getRoom(), rewards, notify.getData().getPriority()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubCreated(ClubCreatedNotify notify) {
        // No gift lookup is needed here. Long.MAX_VALUE places the club notice first, and with the
        // tail trim it is dropped last.
        enqueue(new ClubCreatedNotice(notify.getData().getUser(), notify.getData().getClub(), Long.MAX_VALUE));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameBoxCreated(GameBoxCreatedNotify notify) {
        ConfigBean.GiftBean gift = ShopManager.getInstance().getLocalConfig().getGiftById(notify.getData().getGift().getId());
        if (gift == null) {
            CommonUtil.showError(Utils.getApp().getString(R.string.app_common_gift_analysis_error));
            return;
        }
        enqueue(new GameBoxNotice(notify.getData().getUser(), notify.getData().getRoom(), gift, notify.getData().getNum(), notify.getData().getPriority()));
    }

    public interface QueueListener {
        void onQueueChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInBlack(BlackOPTEvent event) {
        if (event != null) {
            event.getData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Empties the notices but keeps the listeners, and does not call onQueueChanged.
        notices.clear();
    }

}
