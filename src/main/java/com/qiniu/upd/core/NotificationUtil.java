/*
 * Builds a placeholder foreground notification and starts services in the foreground, choosing the
 * platform API by SDK level. On Android O and later a notification channel is created first,
 * because a notification there must name a channel. A Notification passed in a start intent takes
 * precedence over the placeholder.
 */
package com.qiniu.upd.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

public class NotificationUtil {

    public static Notification createDefault(Context context) {
        // Uses a fixed channel id and name, so every caller of this overload shares one channel.
        return createDefault(context, "UPDService", "ForegroundService");
    }

    public static Notification createDefault(Context context, String channelId, String channelName) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(context, channelId, channelName);
            notification = new Notification.Builder(context, channelId).setContentTitle("UPD Title").setContentText("UPD Content").build();
        } else {
            notification = new Notification.Builder(context).setContentTitle("UPD Title").setContentText("UPD Content").build();
        }
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static String createNotificationChannel(Context context, String channelId, String channelName) {
        // Creating a channel whose id already exists does not change its importance.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(chan);
        return channelId;
    }

    public static void startForeground(Service service, Notification notification) {
        if (notification == null) {
            notification = createDefault(service);
        }

        try {
            // Uses the fixed notification id 1. Any failure to go foreground is printed and
            // swallowed, so the calling service keeps running.
            service.startForeground(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a Notification from the notificationConfig extra, using the typed getter on Tiramisu
     * and later. When the extra is absent, the null falls through to the default notification.
     */
    public static void startForeground(Service service, Intent intent) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notification = intent.getParcelableExtra("notificationConfig", Notification.class);
        } else {
            notification = intent.getParcelableExtra("notificationConfig");
        }
        startForeground(service, notification);
    }

    /**
     * Before O there is no startForegroundService, so a plain startService is used instead.
     */
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }
}
