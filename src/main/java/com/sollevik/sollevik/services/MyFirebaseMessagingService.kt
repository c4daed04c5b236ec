/*
 * Receives push messages from Firebase Cloud Messaging and turns each one into a system
 * notification that opens the message's URL. onMessageReceived pulls body, url and title from the
 * data payload and hands them to showNotification. showNotification builds a view intent, wraps it
 * in a PendingIntent, registers the notification channel and posts the notification. onNewToken
 * only logs the refreshed token.
 */
package com.sollevik.sollevik.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri

import androidx.core.app.NotificationCompat

import com.sollevik.sollevik.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * These hold resource ids, not text; they are resolved with getString each time a notification
     * is built.
     */
    private val notificationChannelId = R.string.default_notification_channel_id
    private val notificationChannelName = R.string.default_notification_channel_name

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("From: " + remoteMessage.from)
        Timber.d("Data: " + remoteMessage.data)

        // toString on a missing key yields the text "null", and the same holds for title below.
        val messageBody = remoteMessage.data["body"].toString()
        // Without a url, the intent gets Uri.EMPTY as its data.
        val messageUrl = remoteMessage.data["url"]?.let { Uri.parse(it) } ?: Uri.EMPTY
        val messageTitle = remoteMessage.data["title"].toString()
        showNotification(messageBody, messageUrl, messageTitle, this)
    }

    override fun onNewToken(token: String) {
        Timber.d("Refreshed token: $token")
    }

    fun showNotification(messageBody: String, messageUrl: Uri, messageTitle: String, context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = messageUrl
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // With request code 0 and FLAG_ONE_SHOT, the pending intent can be sent only once.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(context, getString(notificationChannelId))
                .setSmallIcon(R.drawable.ic_notification_icon_no_bg)
                .setColor(this.getColor(R.color.textColorDark))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // The channel is created on every message. Creating a channel with an id that already
        // exists does not add a second channel.
        val channel = NotificationChannel(getString(notificationChannelId), getString(notificationChannelName),
                NotificationManager.IMPORTANCE_DEFAULT)
        notificationManager.createNotificationChannel(channel)
        channel.enableLights(true)
        channel.enableVibration(true)

        // The fixed id 0 means a new message replaces any notification from this service still
        // showing.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }
}
