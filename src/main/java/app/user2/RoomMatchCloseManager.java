/*
 * Makes the app leave its current channel and then post a RoomMatchClosedEvent on this manager's
 * bus. The single instance comes from getInstance, and its constructor registers it with
 * LoginManager both as a listener and as a subscriber on that manager's bus, which is how onLogout
 * receives LogoutEvent. On logout, handleRoomMatchClosed runs with null data, and any error is
 * logged rather than thrown.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.util.Log;

import app.holder.MessageEvent;
import app.holder.RoomMatchClosedEvent;
import app.holder.LogoutEvent;

import startup.AppInitializer;

import com.evdarex.datacenter.notify.RoomMatchRoomClosedNotify;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.user2.RoomMatchManager;

/**
 * Singleton that leaves the channel and then announces that a room match closed. onNotify handles
 * no types.
 */
public class RoomMatchCloseManager extends BaseCallManager implements NotifyListener {

    public static final String TAG = "gh";

    public volatile static RoomMatchCloseManager instance;

    public final RoomMatchManager helper = RoomMatchManager.getInstance();

    /**
     * Double-checked locking relies on instance being volatile, so the constructor's registrations
     * happen once for the shared instance.
     */
    public static RoomMatchCloseManager getInstance() {
        if (RoomMatchCloseManager.instance == null) {
            synchronized (RoomMatchCloseManager.class) {
                if (RoomMatchCloseManager.instance == null) {
                    RoomMatchCloseManager.instance = new RoomMatchCloseManager();
                }
            }
        }
        return RoomMatchCloseManager.instance;
    }

    /**
     * Each construction adds another registration with LoginManager, so use getInstance rather
     * than calling this directly.
     */
    public RoomMatchCloseManager() {
        LoginManager.getInstance().addListener(this);
        LoginManager.getInstance().getClient().register(this);
    }

    @Override
    public void onNotify(int type, MessageEvent e) {
    }

    /**
     * RoomMatchClosedEvent is posted only after leaveChannel succeeds. The result is always true.
     */
    public final Single<Boolean> handleRoomMatchClosed(RoomMatchRoomClosedNotify.RoomMatchRoomClosedData data) {
        // The post happens on the main thread. If leaveChannel fails, map is skipped, so no event
        // is posted and the error reaches the subscriber.
        return AppInitializer
                .getInstance()
                .getListener()
                .leaveChannel()
                .observeOn(AndroidSchedulers.mainThread())
                .map(b -> postRoomMatchClosed(data, b));
    }

    /**
     * The value emitted by leaveChannel is ignored.
     */
    private Boolean postRoomMatchClosed(RoomMatchRoomClosedNotify.RoomMatchRoomClosedData data, Boolean b) throws Exception {
        getClient().post(new RoomMatchClosedEvent(data));
        return true;
    }

    /**
     * The success value is discarded, and errors go to logLeaveRoomError under TAG.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onLogout(LogoutEvent e) {
        // Logout passes null data, so RoomMatchClosedEvent subscribers must handle a null payload.
        handleRoomMatchClosed(null).subscribe(Functions.emptyConsumer(), RoomMatchCloseManager::logLeaveRoomError);
    }

    public static void logLeaveRoomError(Throwable e) throws Exception {
        Log.e(TAG, "leaveRoom exception", e);
    }
}
