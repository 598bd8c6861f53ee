/*
 * Tracks the number of new visitors, fetched through VisitApi and kept in count, and tells a
 * single listener when it changes. observeCount maps each response on the Android main thread into
 * setCount, which calls the listener only when the value really changes. The constructor registers
 * the instance with the login manager's client, so onLogout is delivered on the main thread and
 * resets the count to zero.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.NewVisitorsBean;

import api.visit.VisitApi;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.holder.LogoutEvent;

import app.user2.LoginManager;

import io.reactivex.Single;

public class NewVisitorsCounter {
    public interface CountListener {
        void onCountChanged(NewVisitorsCounter counter, int count);
    }

    public int count;

    public CountListener listener;

    public static NewVisitorsCounter instance = null;

    public NewVisitorsCounter() {
        this.count = 0;
        LoginManager.getInstance().getClient().register(this);
    }

    /**
     * Not synchronized; the first call constructs the counter and registers it.
     */
    public static NewVisitorsCounter getInstance() {
        if (instance == null) {
            instance = new NewVisitorsCounter();
        }
        return instance;
    }

    public int getCount() {
        return this.count;
    }

    // Requests the new visitor count and keeps it as the current count.
    public Single<NewVisitorsBean> observeCount() {
        return VisitApi.getNewVisitors()
                .observeOn(AndroidSchedulers.mainThread())
                .map(newVisitorsBean -> {
                    this.setCount(newVisitorsBean.getNum());
                    return newVisitorsBean;
                });
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and null stops the callbacks.
     */
    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    public final void setCount(int count) {
        if (this.count == count) {
            return;
        }
        this.count = count;
        if (this.listener != null) {
            this.listener.onCountChanged(this, this.count);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent e) {
        // Going through setCount lets the listener hear about the reset, unless count was already
        // 0.
        this.setCount(0);
    }
}
