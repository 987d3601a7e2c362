package com.fenlelia.chat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.util.AppConstants

/**
 * Posts chat notifications on the app's default channel. A tap opens the recent chats tab, as a
 * "ChatMessage" push does. What the text may show is decided by the caller.
 */
object NotificationUtils {

    fun showInAppChatNotification(context: Context, notificationId: Int, title: String?, message: String?) {
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra(AppConstants.IS_TYPE, AppConstants.FRAGMENT_INBOX)
            putExtra(AppConstants.IS_DEEP, false)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        // The notification id doubles as the request code, so each message keeps its own intent.
        val pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags)

        val builder = NotificationCompat.Builder(context, AppConstants.default_notification_channel_id)
            .setSmallIcon(R.drawable.ic_app_notification)
            .setColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before notify on Oreo and later; creating it again is harmless.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    AppConstants.default_notification_channel_id,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        notificationManager.notify(notificationId, builder.build())
    }
}
