/*
 * Turns incoming Firebase Cloud Messaging data messages into visible system notifications that
 * open the app at its splash screen. Each message's data map is wrapped in a NotificationModel,
 * and its title and message fill a high-priority, expandable notification. On Android O and later
 * the notification goes to the channel named by CHANNEL_ONE_ID, which createChannels registers
 * when the service receives a new token. The NotificationManager is looked up once and cached in a
 * field for later calls.
 */
package com.cv.ProfitmartLms.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.SplashActivity;
import com.cv.ProfitmartLms.xApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificationService extends FirebaseMessagingService {

    private static final String CHANNEL_ONE_ID = "ProfitmartLms.ONE";
    private static final String CHANNEL_ONE_NAME = "ProfitmartLms_Channel_One";
    /**
     * Cached system service, filled lazily by getManager.
     */
    private NotificationManager notifManager;
    private AudioAttributes soundAttributes;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        handleMessage(remoteMessage);
    }

    /**
     * Any exception while wrapping or posting the message is caught and printed, so a malformed
     * message is dropped instead of crashing the service.
     */
    private void handleMessage(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            NotificationModel model = new NotificationModel(data);
            sendNotification(xApplication.getContext(), model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(Context context, NotificationModel model) {
        // Tapping the notification opens SplashActivity with its declared parent stack, so back
        // navigation behaves as if the user came through the app.
        Intent intent = new Intent(this, SplashActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place rather than duplicated.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder objectBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            objectBuilder = new NotificationCompat.Builder(context, CHANNEL_ONE_ID);
        } else {
            // Channels do not exist before O, so vibration is set directly: wait 100 ms, vibrate
            // 100 ms, pause 100 ms, vibrate 100 ms.
            objectBuilder = new NotificationCompat.Builder(context);
            objectBuilder.setVibrate(new long[]{100, 100, 100, 100});
        }
        objectBuilder.setContentTitle(model.getTitle());
        objectBuilder.setContentText(model.getMsg());
        objectBuilder.setAutoCancel(true);
        objectBuilder.setDefaults(Notification.DEFAULT_ALL);
        objectBuilder.setContentIntent(pendingIntent);
        objectBuilder.setSmallIcon(R.drawable.lms_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            objectBuilder.setColor(Color.argb(255, 44, 80, 142));
        }
        NotificationManager notificationManager = getManager();
        // Big-text style lets a long message expand past one line, with the title repeated as the
        // summary.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(model.getMsg());
        bigStyle.setSummaryText(model.getTitle());
        objectBuilder.setStyle(bigStyle);
        objectBuilder.setPriority(Notification.PRIORITY_HIGH);

        // The cast keeps the low 32 bits of the current time, so notifications posted in different
        // milliseconds get different IDs and stack up; two posted in the same millisecond share an
        // ID and the later replaces the earlier.
        int notificationId = (int) System.currentTimeMillis();
        notificationManager.notify(notificationId, objectBuilder.build());
    }

    /**
     * Registers the channel that sendNotification uses on O and later; registering the same ID
     * again does not add a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannels() {
        // Create a notification channel
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
        );
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(notificationChannel);
    }

    private NotificationManager getManager() {
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }

    private AudioAttributes getSoundAttributes() {
        if (soundAttributes == null) {
            soundAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
        }
        return soundAttributes;
    }
}
