/*
 * Creates the app's three notification channels and builds notifications whose tap opens
 * LocalNotificationActivity. showMessageNotification posts each message under a fresh id taken
 * from the counter. It records these ids in pendingIds so the foreground listener can cancel them
 * all at once. Persistent messages use the fixed id -2, the same id cancelCallNotification
 * cancels. Callers choose a channel by passing its string id: "calling", "message" or
 * "call_order".
 */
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

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.notification.LocalNotificationActivity;
import com.xiayueapp.love.R;

import java.util.LinkedList;
import java.util.List;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {
    public static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Ids posted by showMessageNotification that have not yet been cleared. The list is emptied
     * each time the app comes to the foreground.
     */
    public final List<Integer> pendingIds = new LinkedList<>();

    /**
     * Starts at 1 and only increases, so counter ids stay apart from the fixed id -2.
     */
    public int nextId;

    public NotificationHelper() {
        nextId = 1;
        // Notification channels exist only on Android 8.0 and later; older versions ignore the
        // channel id passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            // The "calling" channel is low importance, with no badge, sound, lights or vibration,
            // which suits the ongoing status that CallForegroundManager shows.
            channel = new NotificationChannel("calling", Utils.getApp().getString(R.string.app_notification_channel_name_calling), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            NotificationManagerCompat.from(Utils.getApp()).createNotificationChannel(channel);
            channel = new NotificationChannel("message", Utils.getApp().getString(R.string.app_notification_channel_name_message), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            // The sound is a raw app resource addressed by an android.resource URI built from the
            // package name and resource id.
            channel.setSound(Uri.parse("android.resource://" + Utils.getApp().getPackageName() + "/" + R.raw.message), new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .build());
            channel.enableLights(true);
            channel.enableVibration(true);
            // A pattern of 0 ms delay followed by 300 ms of vibration.
            channel.setVibrationPattern(new long[]{0, 300});
            NotificationManagerCompat.from(Utils.getApp()).createNotificationChannel(channel);
            channel = new NotificationChannel("call_order", Utils.getApp().getString(R.string.app_notification_channel_name_call_order), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setSound(Uri.parse("android.resource://" + Utils.getApp().getPackageName() + "/" + R.raw.call_order), new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST)
                    .build());
            channel.enableLights(true);
            channel.enableVibration(true);
            // Starts at once, then vibrates 1000 ms, pauses 1000, vibrates 2000, pauses 2000 and
            // vibrates 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000, 1000, 2000, 2000, 1000});
            NotificationManagerCompat.from(Utils.getApp()).createNotificationChannel(channel);
        }

        // Clear the message notifications once the app comes to the foreground.
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                cancelPendingNotifications();
            }

            @Override
            public void onBackground(Activity activity) {

            }
        });
    }

    public boolean isEnabled() {
        return NotificationManagerCompat.from(Utils.getApp()).areNotificationsEnabled();
    }

    public Notification buildNotification(Context context, Intent intent, String channelId, String title, String body, boolean ongoing) {
        // Request code 0 is shared, so equal intents resolve to the same PendingIntent. The flag
        // is FLAG_IMMUTABLE on Android 6.0 and later, and FLAG_UPDATE_CURRENT before.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setOngoing(ongoing)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_ic_launcher))
                .setSmallIcon(R.mipmap.app_ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * title may be null, as CallForegroundManager passes it.
     */
    public Notification buildLocalNotification(Context context, String channelId, String title, String body, boolean ongoing) {
        Intent intent = LocalNotificationActivity.createIntent(context);
        return buildNotification(context, intent, channelId, title, body, ongoing);
    }

    public final int nextNotificationId() {
        // Post-increment returns the current value, then advances it: the first call returns 1,
        // the next 2.
        return nextId++;
    }

    public final void cancelPendingNotifications() {
        // Cancels every tracked id, then clears the list, so a second call does nothing.
        for (int id : pendingIds) {
            NotificationManagerCompat.from(Utils.getApp()).cancel(id);
        }
        pendingIds.clear();
    }

    public void cancelCallNotification() {
        NotificationManagerCompat.from(Utils.getApp()).cancel(-2);
    }

    public int showMessageNotification(String title, String body) {
        Notification notification = buildLocalNotification(Utils.getApp(), "message", title, body, false);
        int notificationId = nextNotificationId();
        // Tracked before posting, so the next foreground switch cancels this notification. The
        // returned id lets a caller cancel just this one.
        pendingIds.add(notificationId);
        NotificationManagerCompat.from(Utils.getApp()).notify(notificationId, notification);
        return notificationId;
    }

    public void showPersistentMessageNotification(String title, String body) {
        Notification notification = buildLocalNotification(Utils.getApp(), "message", title, body, true);
        // The fixed id means repeated calls replace a single ongoing notification instead of
        // stacking them. It is not added to pendingIds, so coming to the foreground leaves it
        // showing.
        NotificationManagerCompat.from(Utils.getApp()).notify(-2, notification);
    }
}
