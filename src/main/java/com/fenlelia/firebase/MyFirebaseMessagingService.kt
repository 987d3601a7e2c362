/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open a screen
 * chosen from the message data, but only while the stored logged-in flag is true.
 * onMessageReceived reads the title, body and optional image URL. If there is an image, it
 * downloads it with getBitmapFromUrl and calls the sendNotification overload that takes a large
 * icon; otherwise it calls the plain overload. Both overloads ask getPendingIntent to map the
 * data's "type" and "content" values to an Intent, build the notification on one shared channel
 * and draw ids from the companion counter. onNewToken stores each refreshed token in
 * AppPreferenceStorage.
 */
package com.fenlelia.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.MatchesSearchActivity
import com.fenlelia.activity.PlanListActivity
import com.fenlelia.activity.UpdateProfileActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.SearchDTO
import com.fenlelia.util.AppPreferenceStorage

import java.net.HttpURLConnection
import java.net.URL

/**
 * Extends FirebaseMessagingService, so the Firebase library calls onMessageReceived for each
 * delivered message and onNewToken when the registration token changes.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * A message without a notification part (data only) is still shown, with no title or text;
     * its data picks the screen as usual.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)

        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        Log.d(TAG, "Notification Message TITLE: " + remoteMessage.notification?.title)
        Log.d(TAG, "Notification Message BODY: " + remoteMessage.notification?.body)

        Log.d(TAG, "Notification Message DATA: " + remoteMessage.data.toString())

        // This is null when the message has no notification part, so data-only messages always
        // take the overload without a large icon.
        val imageUrl = remoteMessage.notification?.imageUrl

        // A null flag is treated like false, so nothing is posted unless the stored value is
        // exactly true; the logging before and after still runs.
        if (AppPreferenceStorage.getUserLoggedIn() != null) {
            if (AppPreferenceStorage.getUserLoggedIn()!!) {
                if (imageUrl != null) {
                    //bitmap image
                    val largeIcon = getBitmapFromUrl(imageUrl.toString())

                    sendNotification(remoteMessage.notification?.title, remoteMessage.notification?.body, largeIcon, remoteMessage.data)
                } else {
                    sendNotification(remoteMessage.notification?.title, remoteMessage.notification?.body, remoteMessage.data)
                }
            }
        }

        val notification = remoteMessage.notification
        if (notification != null) {
            Log.d(TAG, "Message Notification Body: " + notification.body)
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        // The new token is saved first, then the change flag is recorded as false.
        AppPreferenceStorage.saveFCMToken(token)
        AppPreferenceStorage.saveIsFCMTokenChange(false)
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private fun sendNotification(messageTitle: String?, messageBody: String?, data: Map<String, String>) {
        // A missing "type" or "content" key gives null here; a null type falls to
        // getPendingIntent's else branch, which opens the home screen.
        val intent = getPendingIntent(data["type"], data["content"])

        // If the target activity is already in the task, the activities above it are closed rather
        // than another copy being stacked on top.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // PendingIntents are matched on the Intent without its extras, so a repeated request code
        // would reuse an earlier intent's extras; for example, with count at N this post uses N
        // here and N+1 as the notification id. FLAG_ONE_SHOT lets the intent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, count++, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        var notificationBuilder: NotificationCompat.Builder? = null
        // Both branches build the same notification; only Android O and later also get the accent
        // color, set through the builder's setColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = NotificationCompat.Builder(this, defaultChannelId)
            notificationBuilder.setSmallIcon(R.drawable.ic_app_notification).color = ContextCompat.getColor(this, R.color.colorAccent)
        } else {
            notificationBuilder = NotificationCompat.Builder(this, defaultChannelId)
            notificationBuilder.setSmallIcon(R.drawable.ic_app_notification)
        }

        // BigTextStyle lets a long body expand past one line, and auto-cancel removes the
        // notification when it is tapped.
        notificationBuilder.setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel whose id already exists does not add a second one, so repeating this
        // on every post is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(defaultChannelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT))
        }

        notificationManager.notify(count++, notificationBuilder.build())
    }

    /**
     * Every branch sets is_from_deep_linking to false. For example, type "profileView" with
     * content "123" gives UserProfileDetailsActivity carrying a ProfileDTO whose profileId is
     * "123", at position 0.
     */
    private fun getPendingIntent(type: String?, content: String?): Intent {
        when(type) {
            "ChatMessage" -> {
                return Intent(this, MainActivity::class.java).apply {
                    putExtra("is_type", "fragment_chat_recent")
                    putExtra("is_from_deep_linking", false)
                }
            }
            "newUserJoin" -> {
                // The search model carries only the education field, filled with the recent-joined
                // hint text.
                val preferenceChoiceModel = SearchDTO()

                preferenceChoiceModel.education = this.getString(R.string.hint_recent_joined)

                return Intent(this, MatchesSearchActivity::class.java).apply {
                    putExtra("model", preferenceChoiceModel)
                    putExtra("is_from_deep_linking", false)
                    putExtra("is_type", "fragment_home")
                }
            }
            "profileView", "connectionAccept", "connectionRequest" -> {

                val profileDTO = ProfileDTO()
                // For these three types, content is read as a profile id; if the key is absent,
                // profileId is null.
                profileDTO.profileId = content

                return Intent(this, UserProfileDetailsActivity::class.java).apply {
                    putExtra("model", profileDTO)
                    putExtra("position", 0)
                    this.putExtra("is_from_deep_linking", false)
                }
            }
            "paymentInprogress" -> {
                return Intent(this, PlanListActivity::class.java).apply {
                    // The content value is passed on unchanged, null included.
                    putExtra("content", content)
                    this.putExtra("is_from_deep_linking", false)
                }
            }
            "profileIncomplete" -> {
                return Intent(this, UpdateProfileActivity::class.java).apply {
                    this.putExtra("is_from_deep_linking", false)
                }
            }
            else -> {
                return Intent(this, MainActivity::class.java).apply {
                    putExtra("is_type", "fragment_home")
                    this.putExtra("is_from_deep_linking", false)
                }
            }
        }
    }

    companion object {
        /**
         * Seeds both PendingIntent request codes and notification ids. Each post takes two values,
         * so notifications never replace one another. It lives here and starts from the clock, so a
         * recreated service or a restarted process goes on past the values already used.
         */
        private var count = System.currentTimeMillis().toInt()
        private val TAG = "MyFirebaseMsgService"
        /**
         * The builders and the channel creation must use this same id, or notifications on Android
         * O and later would target a channel that was never created.
         */
        private const val defaultChannelId = "fcm_default_channel"
    }

    private fun sendNotification(
        messageTitle: String?,
        messageBody: String?,
        largeIcon: Bitmap?,
        data: Map<String, String>
    ) {

        // It works like the plain overload, and the counter advances by two here as well.
        val intent = getPendingIntent(data["type"], data["content"])

        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        //Create new PendingIntent and pass intent to it
        val pendingIntent = PendingIntent.getActivity(this, count++, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        var notificationBuilder: NotificationCompat.Builder? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = NotificationCompat.Builder(this, defaultChannelId)
            notificationBuilder.setSmallIcon(R.drawable.ic_app_notification).color = ContextCompat.getColor(this, R.color.colorAccent)
        } else {
            notificationBuilder =  NotificationCompat.Builder(this, defaultChannelId)
            notificationBuilder.setSmallIcon(R.drawable.ic_app_notification)
        }

        // setLargeIcon is the only step that differs from the plain overload.
        notificationBuilder.setLargeIcon(largeIcon)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        // Since android Oreo notification channel is needed.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(defaultChannelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(count++, notificationBuilder.build())
    }


    /*
     *To get a Bitmap image from the URL received
     * */
    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        // Any exception, such as a malformed URL or a network failure, is printed and turned into
        // null. decodeStream also returns null when the bytes are not a decodable image.
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            return BitmapFactory.decodeStream(input)

        } catch (e: Exception) {
            e.printStackTrace()
            return null

        }
    }
}
