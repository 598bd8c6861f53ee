package app.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.b_2;
import com.blankj.utilcode.util.j_2;
import com.evdarex.sliao.notification.LocalNotificationActivity;
import com.xiayueapp.love.R;

import java.util.LinkedList;
import java.util.List;

import z0.s_2;
import z0.v0_2;

public class NotificationHelper {
    public static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public final List<Integer> pendingIds = new LinkedList<>();

    public int nextId;

    public NotificationHelper() {
        nextId = 1;
        // Channels exist only from API 26 (O); below that none of these channel ids are registered
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            // The "calling" channel is low importance, silent, with no badge, lights or vibration,
            // because CallForegroundManager uses it for its ongoing notifications.
            channel = new NotificationChannel("calling", j_2.a().getString(R.string.app_notification_channel_name_calling), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            v0_2.e(j_2.a()).d(channel);
            channel = new NotificationChannel("message", j_2.a().getString(R.string.app_notification_channel_name_message), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            // Once a channel exists on a device, the platform ignores later changes to its sound,
            // vibration and importance. Editing these settings affects only new installs unless
            // the channel id changes.
            channel.setSound(Uri.parse("android.resource://" + j_2.a().getPackageName() + "/" + R.raw.message), new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .build());
            channel.enableLights(true);
            channel.enableVibration(true);
            // The pattern alternates wait and buzz times in ms: 0 ms wait, then 300 ms buzz.
            channel.setVibrationPattern(new long[]{0, 300});
            v0_2.e(j_2.a()).d(channel);
            channel = new NotificationChannel("call_order", j_2.a().getString(R.string.app_notification_channel_name_call_order), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setSound(Uri.parse("android.resource://" + j_2.a().getPackageName() + "/" + R.raw.call_order), new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST)
                    .build());
            channel.enableLights(true);
            channel.enableVibration(true);
            // Here the phone waits 0, buzzes 1000, pauses 1000, buzzes 2000, pauses 2000 and
            // buzzes 1000, for 7000 ms in total.
            channel.setVibrationPattern(new long[]{0, 1000, 1000, 2000, 2000, 1000});
            v0_2.e(j_2.a()).d(channel);
        }

        // Clear the message notifications once the app comes to the foreground.
        b_2.n(new j_2.c_2() {
            @Override
            public void a(Activity activity) {
                cancelPendingNotifications();
            }

            @Override
            public void b(Activity activity) {

            }
        });
    }

    public boolean isEnabled() {
        return v0_2.e(j_2.a()).a();
    }

    public Notification buildNotification(Context context, Intent intent, String channelId, String title, String body, boolean ongoing) {
        // Every notification uses request code 0, so intents that compare equal share one
        // PendingIntent. From API 23 it is immutable; before that, FLAG_UPDATE_CURRENT replaces
        // the extras of an existing match.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        return new s_2.e_2(context, channelId)
                .p(title)
                .o(body)
                .u(ongoing)
                .t(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_ic_launcher))
                .w(R.mipmap.app_ic_launcher)
                .n(pendingIntent)
                .a();
    }

    public Notification buildLocalNotification(Context context, String channelId, String title, String body, boolean ongoing) {
        Intent intent = LocalNotificationActivity.createIntent(context);
        return buildNotification(context, intent, channelId, title, body, ongoing);
    }

    /**
     * Post-increment returns 1 on the first call, then 2, 3 and so on. This keeps message ids
     * apart from the fixed id -2.
     */
    public final int nextNotificationId() {
        return nextId++;
    }

    /**
     * This runs on every foreground transition. The list is emptied afterwards, so a repeat call
     * does nothing more, and id -2 is never in it.
     */
    public final void cancelPendingNotifications() {
        for (int id : pendingIds) {
            v0_2.e(j_2.a()).b(id);
        }
        pendingIds.clear();
    }

    /**
     * Id -2 is the fixed id that showPersistentMessageNotification posts under.
     */
    public void cancelCallNotification() {
        v0_2.e(j_2.a()).b(-2);
    }

    public int showMessageNotification(String title, String body) {
        Notification notification = buildLocalNotification(j_2.a(), "message", title, body, false);
        int notificationId = nextNotificationId();
        // The id is recorded before posting so cancelPendingNotifications can reach it when the
        // app returns to the foreground.
        pendingIds.add(notificationId);
        v0_2.e(j_2.a()).g(notificationId, notification);
        return notificationId;
    }

    public void showPersistentMessageNotification(String title, String body) {
        Notification notification = buildLocalNotification(j_2.a(), "message", title, body, true);
        // This always uses id -2 and skips pendingIds, so the foreground callback leaves this
        // notification in place.
        v0_2.e(j_2.a()).g(-2, notification);
    }
}
