package com.evdarex.sliao;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Foreground service that keeps the app alive in the background while a room, call or match is
 * active. It shows the notification it is started with; each new start replaces it.
 */
public class LantaRenService extends Service {
    public static final String EXTRA_NOTIFICATION = "notification";
    /**
     * The id of the service's foreground notification, apart from the message notification ids
     * (1 up) and the persistent one (-2).
     */
    public static final int NOTIFICATION_ID = -3;

    /**
     * The start arguments that carry the notification to show.
     */
    public static Bundle buildNotificationArgs(Notification notification) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_NOTIFICATION, notification);
        return args;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = intent == null ? null : intent.getParcelableExtra(EXTRA_NOTIFICATION);
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
