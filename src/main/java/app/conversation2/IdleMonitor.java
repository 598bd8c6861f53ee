package app.conversation2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.user2.LoginManager;

/**
 * Tells whether the signed-in user is idle, i.e. free for background work such as auto greeting,
 * and tells listeners when that changes. Signing in makes the user idle and signing out ends it;
 * whatever keeps the user busy (a call) reports it through {@link #setIdle(boolean)}.
 */
public class IdleMonitor {

    /** Told on the main thread when the idle state changes. */
    public interface IdleListener {
        void onIdleChanged(IdleMonitor monitor, boolean idle);
    }

    public static IdleMonitor instance;

    public final List<IdleListener> listeners = new CopyOnWriteArrayList<>();
    public boolean loggedIn;
    public boolean idle;

    /**
     * Registering on LoginManager's bus is what delivers LoginEvent and LogoutEvent.
     */
    public IdleMonitor() {
        LoginManager.getInstance().getClient().register(this);
    }

    public static synchronized IdleMonitor getInstance() {
        if (instance == null) {
            instance = new IdleMonitor();
        }
        return instance;
    }

    public void addListener(IdleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IdleListener listener) {
        listeners.remove(listener);
    }

    public boolean isIdle() {
        return loggedIn && idle;
    }

    /** Sets whether the user is free; listeners hear of a change only while signed in. */
    public void setIdle(boolean idle) {
        boolean before = isIdle();
        this.idle = idle;
        notifyIfChanged(before);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        boolean before = isIdle();
        loggedIn = true;
        idle = true;
        notifyIfChanged(before);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        boolean before = isIdle();
        loggedIn = false;
        notifyIfChanged(before);
    }

    private void notifyIfChanged(boolean before) {
        boolean now = isIdle();
        if (now != before) {
            for (IdleListener listener : listeners) {
                listener.onIdleChanged(this, now);
            }
        }
    }
}
