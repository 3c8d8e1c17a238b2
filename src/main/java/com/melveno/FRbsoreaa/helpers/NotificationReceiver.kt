/*
 * Turns each alarm broadcast into a reminder notification, but only while the app's process is not
 * in the foreground. onReceive first checks isAppRunning, then logs an analytics event. It then
 * builds a notification whose tap opens MainActivity with a boolean extra, registers the channel
 * on Android O and later, and posts the notification. Any exception inside is caught and printed,
 * so a failure drops that notification without crashing the receiver.
 */
package com.melveno.FRbsoreaa.helpers

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.melveno.FRbsoreaa.MainActivity
import com.melveno.FRbsoreaa.R

class NotificationReceiver : BroadcastReceiver() {

    companion object {
        /**
         * The channel ID ties notifications to the user's settings for that channel, and changing
         * it registers a separate channel.
         */
        private const val channelId = "LearnEveryDay"
        private const val channelName = "LearnEveryDayNotification"
        private const val requestCode = 7
    }

    /**
     * Running means in the foreground, as the alarm itself wakes the process in the background. A
     * null context or process list counts as not running.
     */
    private fun isAppRunning(context: Context?): Boolean {
        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val procInfos = activityManager?.runningAppProcesses
        if (procInfos != null) {

            for (processInfo in procInfos) {
                // The name must match the package name exactly, so only a process named just like
                // the package can count as running.
                if (processInfo.processName == context?.packageName &&
                    processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return true
            }

        }
        return false
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // The analytics event and the notification both happen only when no process named
            // after this package is listed in the foreground.
            if (context != null && !isAppRunning(context)) {
                val analytics = FirebaseAnalytics.getInstance(context)
                analytics.logEvent("localNotificationReceived", null)
                val notificationIntent = Intent(context, MainActivity::class.java)
                // The extra marks the launch intent as coming from this notification.
                notificationIntent.putExtra("LearnEveryDayNotification", true)

                val contentIntent =
                        PendingIntent.getActivity(context, requestCode, notificationIntent, 0)

                val mBuilder = NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_notification_small)
                        .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                        .setContentTitle("تعلم كل يوم")
                        .setContentText("تعلم كلمات و عبارات انجليزية جديدة")
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(false)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary))


                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                    // Creating a channel with an existing ID only updates its name, so calling
                    // this on every broadcast is harmless.
                    notificationManager?.createNotificationChannel(channel)
                    mBuilder.setChannelId(channelId)
                }


                // The fixed ID 1 means a new notification replaces one that is still showing
                // instead of stacking beside it.
                notificationManager?.notify(1, mBuilder.build())
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
