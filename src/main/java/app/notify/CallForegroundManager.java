/*
 * Keeps a prioritised set of ongoing-status notifications, keyed by ids 0 to 5. While the app is
 * in the background, a foreground service shows the one with the highest id. Methods marked with
 * greenrobot's @Subscribe run on the main thread and add or remove entries as login, voice room,
 * match and call states change. addEntry and removeEntry keep the ids sorted and call showEntry or
 * resetService only when the top entry changes. showEntry records currentEntry, and the app-status
 * listener starts or stops the service whenever the app switches between foreground and
 * background.
 */
package app.notify;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.LantaRenService;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import app.model2.CallRecord;
import app.model2.CountWithExpiry;

import app.holder.AlwaysServiceOpenedChangedEvent;
import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.holder.MoLiaoCallStateChangedEvent;
import app.holder.MoLiaoCallVideoRoomStateChangedEvent;
import app.holder.MoLiaoCallLantaRenStateChangedEvent;
import app.holder.MoLiaoMatchStateChangedEvent;
import app.holder.LantaRenJoinedEvent;
import app.holder.LeaveRoomEvent;

import app.user2.CallManager;
import app.user2.CallRequestManager;
import app.user2.LoginManager;
import app.user2.MainRepository;
import app.user2.MatchCallManager;
import app.user2.MoLiaoCallManager;
import app.user2.RoomManager;

public class CallForegroundManager {
    /**
     * getInstance creates this lazily on first call, and the constructor registers listeners, so
     * that first call has side effects.
     */
    public static CallForegroundManager instance;

    public static CallForegroundManager getInstance() {
        if (instance == null) {
            instance = new CallForegroundManager();
        }
        return instance;
    }

    /**
     * Pairs a notification with the id that is both its key in the map and its priority: a higher
     * id wins.
     */
    public static class ForegroundEntry {
        public final int id;
        public final Notification notification;

        public ForegroundEntry(int id, Notification notification) {
            this.id = id;
            this.notification = notification;
        }

        public Notification getNotification() {
            return notification;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Holds an entry for every id in ids. Re-adding an id replaces its notification.
     */
    public final Map<Integer, ForegroundEntry> entries = new HashMap<>();
    /**
     * Ascending and without duplicates. The last element is the entry being shown.
     */
    public final List<Integer> ids = new LinkedList<>();

    /**
     * The entry last passed to showEntry, or null before any entry is shown and after
     * resetService. The app-status listener reads it to decide whether the service should run.
     */
    public ForegroundEntry currentEntry;

    public CallForegroundManager() {
        // The foreground service only runs while the app is in the background.
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                // Coming to the foreground stops the service but keeps currentEntry, so the next
                // switch to the background restarts it with the same notification.
                if (currentEntry != null) {
                    stopLantaRenService();
                }
            }

            @Override
            public void onBackground(Activity activity) {
                if (currentEntry != null) {
                    startLantaRenService(currentEntry.getNotification());
                }
            }
        });

        // Registers with each manager's client so the @Subscribe methods below receive that
        // manager's events.
        LoginManager.getInstance().getClient().register(this);
        MainRepository.getInstance().getClient().register(this);
        RoomManager.getInstance().getClient().register(this);
        CallRequestManager.getInstance().getClient().register(this);
        MatchCallManager.getInstance().getClient().register(this);
        MoLiaoCallManager.getInstance().getClient().register(this);
        CallManager.getInstance().getClient().register(this);
    }

    public final Intent createServiceIntent() {
        return new Intent(Utils.getApp(), LantaRenService.class);
    }

    // Ids are kept in ascending order; the entry with the highest id is the one shown.
    public final void addEntry(ForegroundEntry newEntry) {
        // A linear scan stops at an equal id, which adds nothing, or inserts before the first
        // larger id; otherwise the id is appended. Example: with ids [0,2], adding 1 inserts at
        // index 1, giving [0,1,2], while adding 3 appends, giving [0,2,3].
        boolean find = false;
        for (int i = 0, size = ids.size(); i < size; i++) {
            int id = ids.get(i);
            if (id == newEntry.getId()) {
                find = true;
                break;
            } else if (id > newEntry.getId()) {
                ids.add(i, newEntry.getId());
                find = true;
                break;
            }
        }
        if (!find) {
            ids.add(newEntry.getId());
        }

        // Done even for an existing id, so a repeated event updates the notification stored for
        // that id.
        entries.put(newEntry.getId(), newEntry);

        // Only a new top id changes what is shown. With [0,2], adding 1 is stored but shows
        // nothing until 2 is removed, while re-adding 2 shows its new notification at once.
        boolean currentChange = ids.get(ids.size() - 1) == newEntry.getId();
        if (currentChange) {
            showEntry(newEntry);
        }
    }

    public final void startLantaRenService(Notification notification) {
        Intent intent = createServiceIntent();
        // Android 8.0 and later require startForegroundService for a service that must run in the
        // foreground from the background; older versions use startService.
        intent.putExtras(LantaRenService.buildNotificationArgs(notification));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utils.getApp().startForegroundService(intent);
        } else {
            Utils.getApp().startService(intent);
        }
    }

    public final void showEntry(ForegroundEntry entry) {
        // Set even when the service is not started, so the background callback can show this entry
        // later.
        currentEntry = entry;
        // In the foreground the service is not started here; the background callback starts it
        // later.
        if (!AppUtils.isAppForeground()) {
            startLantaRenService(entry.getNotification());
        }
    }

    public final void removeEntry(int id) {
        if (ids.isEmpty()) {
            return;
        }
        // Removing an id that is absent does nothing, so repeated "ended" events are harmless.
        int index = ids.indexOf(id);
        if (index == -1) {
            return;
        }
        // Computed before removal because afterwards the indices shift. With [0,1,3], removing 3
        // (index 2) shows entry 1, while removing 0 changes nothing visible.
        boolean currentChange = index == ids.size() - 1;
        ids.remove(index);
        entries.remove(id);

        if (currentChange) {
            if (ids.isEmpty()) {
                // No entries remain, so the service stops and currentEntry is cleared.
                resetService();
            } else {
                showEntry(entries.get(ids.get(ids.size() - 1)));
            }
        }
    }

    public final void stopLantaRenService() {
        Intent intent = createServiceIntent();
        Utils.getApp().stopService(intent);
    }

    public final void resetService() {
        // Clearing currentEntry first keeps the background callback from restarting the service.
        currentEntry = null;
        stopLantaRenService();
    }

    /**
     * Id 0, the lowest priority, is the general "running" status. It is added only if the MQTT
     * connection is up, and it is removed when the setting turns off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlwaysServiceOpenedChanged(AlwaysServiceOpenedChangedEvent event) {
        if (!event.isOpened()) {
            removeEntry(0);
        } else if (LoginManager.getInstance().isMqttConnected()) {
            Notification notification = NotificationHelper.getInstance().buildLocalNotification(Utils.getApp(), "calling", null, Utils.getApp().getString(R.string.app_notification_body_running), true);
            addEntry(new ForegroundEntry(0, notification));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Only id 0 is removed. Entries for rooms, matches or calls stay until their own events
        // remove them.
        removeEntry(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // Re-adds the running entry after login, but only when isAutoSpeakEnabledOnce returns
        // true.
        if (MainRepository.getInstance().isAutoSpeakEnabledOnce()) {
            Notification notification = NotificationHelper.getInstance().buildLocalNotification(Utils.getApp(), "calling", null, Utils.getApp().getString(R.string.app_notification_body_running), true);
            addEntry(new ForegroundEntry(0, notification));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLantaRenJoined(LantaRenJoinedEvent event) {
        Notification notification = NotificationHelper.getInstance().buildLocalNotification(Utils.getApp(), "calling", null, Utils.getApp().getString(R.string.app_notification_body_voice_room), true);
        // Id 1 ranks above the running entry and below matching and calls.
        addEntry(new ForegroundEntry(1, notification));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLantaRenLeaved(LeaveRoomEvent event) {
        removeEntry(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMatchStateChanged(MoLiaoMatchStateChangedEvent event) {
        // State 0 removes id 3 and state 1 adds it. Any other state is ignored.
        switch (event.getState()) {
            case 0: {
                removeEntry(3);
                break;
            }
            case 1: {
                CountWithExpiry matchInfo = MatchCallManager.getInstance().getMatch();
                // A match type of 1 selects the voice-matching text, and every other type selects
                // video matching.
                Notification notification = NotificationHelper.getInstance().buildLocalNotification(Utils.getApp(), "calling", null, Utils.getApp().getString(
                        matchInfo.getType() == 1 ? R.string.app_notification_body_voice_matching : R.string.app_notification_body_video_matching
                ), true);
                addEntry(new ForegroundEntry(3, notification));
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallStateChanged(MoLiaoCallStateChangedEvent event) {
        switch (event.getState()) {
            case 0: {
                removeEntry(2);
                break;
            }
            case 1: {
                // The call record is read from CallRequestManager at this moment. Type 1 gives the
                // voice-calling text, and anything else gives video calling.
                CallRecord callRecord = CallRequestManager.getInstance().getCallRecord();
                Notification notification = NotificationHelper.getInstance().buildLocalNotification(Utils.getApp(), "calling", null, Utils.getApp().getString(
                        callRecord.getType() == 1 ? R.string.app_notification_body_voice_calling : R.string.app_notification_body_video_calling
                ), true);
                addEntry(new ForegroundEntry(2, notification));
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallLantaRenStateChanged(MoLiaoCallLantaRenStateChangedEvent event) {
        switch (event.getState()) {
            case 0: {
                removeEntry(4);
                break;
            }
            // States 1 and 2 both post the same voice-calling entry. The second one only replaces
            // the stored notification.
            case 1:
            case 2: {
                Notification notification = NotificationHelper.getInstance().buildLocalNotification(Utils.getApp(), "calling", null, Utils.getApp().getString(R.string.app_notification_body_voice_calling), true);
                addEntry(new ForegroundEntry(4, notification));
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVideoRoomStateChanged(MoLiaoCallVideoRoomStateChangedEvent event) {
        switch (event.getState()) {
            case 0: {
                removeEntry(5);
                break;
            }
            // Id 5 is the highest priority, so this entry is shown over every other while it is
            // present.
            case 1:
            case 2: {
                Notification notification = NotificationHelper.getInstance().buildLocalNotification(Utils.getApp(), "calling", null, Utils.getApp().getString(R.string.app_notification_body_video_calling), true);
                addEntry(new ForegroundEntry(5, notification));
                break;
            }
        }
    }
}
