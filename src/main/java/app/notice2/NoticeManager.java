/*
 * Keeps the queue of notices to show, filled from the server list and from pushed system notices.
 * requestNotices feeds the fetched list to applyNotices, which drops old cycle notices, cancels
 * timers and queues each notice whose window holds now. pollNotice removes the head and, for a
 * cycle notice still in its window, starts a timer that queues it again after its interval. Bus
 * handlers refetch on login or on a cycle change and reset on logout, and each add notifies every
 * listener.
 */
package app.notice2;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.NoticeListBean;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.ShopManager;

import app.holder.LoginEvent;
import app.holder.LogoutEvent;

import app.inject.ServiceLocator;

import app.api.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class NoticeManager {
    public static NoticeManager instance;
    public final List<NoticeListener> listeners = new LinkedList<>();
    public List<Notice> notices = new LinkedList<>();
    /**
     * Holds the latest server list, so pollNotice can look up a cycle notice's interval and window
     * by id.
     */
    public List<NoticeListBean.NoticeBean> noticeBeans = new LinkedList<>();
    public List<CountDownTimer> timers = new LinkedList<>();

    /**
     * Registers this instance with the login event bus, so the handlers marked with Subscribe below get
     * events.
     */
    public NoticeManager() {
        LoginManager.getInstance().getClient().register(this);
    }

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    public interface NoticeListener {
        void onNoticeAdded();
    }

    private void onNoticesLoaded(NoticeListBean resp) throws Exception {
        applyNotices(Arrays.asList(resp.getNotices()));
    }

    public final void addNotice(Notice notice) {
        notices.add(notice);
        // Iterating a copy lets a listener add or remove listeners from inside onNoticeAdded
        // without a ConcurrentModificationException on the LinkedList.
        List<NoticeListener> listenersCopy = new ArrayList<>(listeners);
        for (NoticeListener l : listenersCopy) {
            l.onNoticeAdded();
        }
    }

    public void addListener(NoticeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @SuppressLint("CheckResult")
    public final void requestNotices() {
        ShopManager.getInstance()
                .getNoticeList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNoticesLoaded, ServiceLocator.get(Logger.class)::error);
    }

    public void removeListener(NoticeListener listener) {
        listeners.remove(listener);
    }

    /**
     * 清理旧的循环公告，并添加当前生效的公告
     */
    public final void applyNotices(List<NoticeListBean.NoticeBean> newNotices) {
        //清理旧的循环公告
        for (int i = notices.size() - 1; i >= 0; i--) {
            // Walking backwards keeps the indices still to visit valid after a removal. Only cycle
            // notices are removed, so pushed system notices stay queued.
            if (notices.get(i).isCycle()) {
                notices.remove(i);
            }
        }
        // Timers are cancelled first so that timers from the old list cannot queue notices again
        // after the list is replaced.
        for (CountDownTimer timer : timers) {
            timer.cancel();
        }
        timers = new LinkedList<>();

        noticeBeans = newNotices;
        long curTimeSec = ConfigManager.getInstance().getServerTime();
        for (NoticeListBean.NoticeBean noticeBean : noticeBeans) {
            // Both bounds are inclusive: with start 100 and end 200, a server time of 200 queues
            // the notice and 201 skips it. Notices that start later are not scheduled here.
            if (noticeBean.getStartTime() <= curTimeSec && noticeBean.getEndTime() >= curTimeSec) {
                //不用起timer，直接添加一条渲染
                addNotice(new Notice(noticeBean.getId(), true, noticeBean.getContent()));
            }
        }
    }

    public Notice pollNotice() {
        Notice notice = null;
        if (notices.size() > 0) {
            notice = notices.remove(0);
        }
        if (notice != null) {
            if (notice.isCycle()) {
                // Only the first bean with the same id is used. If no bean matches, or its window
                // has closed, the notice is not queued again.
                for (NoticeListBean.NoticeBean bean : noticeBeans) {
                    if (bean.getId() == notice.getId()) {
                        long curTimeSec = ConfigManager.getInstance().getServerTime();
                        if (bean.getStartTime() <= curTimeSec && bean.getEndTime() >= curTimeSec) {
                            // The interval is in seconds, e.g. 30 gives a 30000 ms countdown, and
                            // the long literal keeps the product in long arithmetic. onTick does
                            // nothing.
                            CountDownTimer timer = new CountDownTimer(bean.getInterval() * 1000L, bean.getInterval() * 1000L) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    // The finished timer removes itself from the list before
                                    // re-queuing the notice. The window is checked again only when
                                    // this copy is polled.
                                    timers.remove(this);
                                    addNotice(new Notice(bean.getId(), true, bean.getContent()));
                                }
                            };
                            timer.start();
                            timers.add(timer);
                        }
                        break;
                    }
                }
            }
        }
        return notice;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCycleSystemNoticeChanged(CycleSystemNoticeChangedNotify notify) {
        requestNotices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent evt) {
        requestNotices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent evt) {
        notices = new LinkedList<>();
        noticeBeans = new LinkedList<>();
        for (CountDownTimer timer : timers) {
            timer.cancel();
        }
        timers = new LinkedList<>();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotice(SystemNoticeNotify notify) {
        // Pushed notices get id 0 and are not cycle notices, so they are shown once and survive
        // the cleanup in applyNotices.
        addNotice(new Notice(0, false, notify.getData().getContent()));
    }
}
