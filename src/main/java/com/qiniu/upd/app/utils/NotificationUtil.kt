/*
 * Builds two notifications: an ongoing one for a foreground service that opens WorkerActivity when
 * tapped, and an ongoing app-update one. On Android 8.0 (API 26) and later, each method first
 * registers its own channel, because a notification sent to a channel that does not exist is not
 * shown. Earlier versions ignore the channel id.
 */
package com.qiniu.upd.app.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.qiniu.upd.app.R
import com.qiniu.upd.module_worker.WorkerActivity

object NotificationUtil {
    /**
     * 创建前台服务使用的通知
     * @param context
     * @return Notification
     */
    fun createUPDNotification(context: Context): Notification {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannelId = "notification_channel_id_01"
        // Creating a channel whose id already exists does not change its importance, lights or
        // vibration, so edits to these settings only reach fresh installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Foreground Service Notification"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel =
                NotificationChannel(notificationChannelId, name, importance)
            mChannel.description = "Channel description"
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            // The vibration pattern is in milliseconds: wait 0, vibrate 1000, pause 500, vibrate
            // 1000.
            mChannel.vibrationPattern =
                longArrayOf(0, 1000, 500, 1000)
            mChannel.enableVibration(true)
            notificationManager.createNotificationChannel(mChannel)
        }
        val builder = NotificationCompat.Builder(context, notificationChannelId)
        // setOngoing(true) keeps the notification from being swiped away while the service runs.
        builder.setOngoing(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.app_name) + "正在运行")
            .setWhen(System.currentTimeMillis())

        val activityIntent = Intent(context, WorkerActivity::class.java)
        // Request code 123 tells this PendingIntent apart from others that have an equal intent.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val activityPendingIntent = PendingIntent.getActivity(
            context,
            123,
            activityIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        builder.setContentIntent(activityPendingIntent)
        return builder.build()
    }


    fun createAppUpdateNotification(activity: Context): Notification {
        val update_channel_id = "APPUpdate"
        val update_channel_name = "APPUpdateChannel"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(
                    update_channel_id,
                    update_channel_name,
                    NotificationManager.IMPORTANCE_HIGH
                )
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationManager =
                activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(activity, update_channel_id)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(activity.getString(com.ikongji.android.oem.R.string.update_notification_title))
            .setContentText(activity.getString(com.ikongji.android.oem.R.string.update_notification_tips))
            .setAutoCancel(false)
            .setOngoing(true)

        val result = builder.build()
        // The flags are OR-ed after build, so the returned notification carries FLAG_AUTO_CANCEL
        // even though the builder was given setAutoCancel(false).
        result.flags = result.flags or Notification.FLAG_AUTO_CANCEL
        return result
    }
}
