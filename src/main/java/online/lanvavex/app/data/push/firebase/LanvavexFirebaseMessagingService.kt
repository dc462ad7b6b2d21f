/*
 * Receives Firebase Cloud Messaging callbacks and routes each incoming message. A notification
 * payload becomes a system notification, while a data-only payload carrying a uniqueKey entry is
 * handed to the Mindbox push wrapper. After routing, the data map is checked for a car-found
 * message type, which triggers a user data refresh, and for a non-empty capcha value, which is
 * published on a shared relay. New tokens go to the injected push service, Mindbox and AppsFlyer.
 * Injection happens in the initializer, before any callback can run.
 */
package online.lanvavex.app.data.push.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat

import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import javax.inject.Inject

import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.R
import online.lanvavex.app.data.push.PushService
import online.lanvavex.app.data.push.mindbox.MindboxPushService
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector

class LanvavexFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Dereferenced with !! when a car-found message arrives, so injection must supply it.
     */
    @Inject
    @JvmField
    var sessionRepository: SessionRepository? = null

    /**
     * Used null-safely, so a missing binding only skips backend token registration.
     */
    @Inject
    @JvmField
    var pushService: PushService? = null

    /**
     * Runs at construction, so the session component must already exist when the system creates
     * this service.
     */
    init {
        Injector.getInstance().provideSessionComponent().inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        printLogs(remoteMessage)

        Log.d("lanvavex", "${LanvavexFirebaseMessagingService::class.java.simpleName} From: ${remoteMessage.from}")

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            val simpleName = LanvavexFirebaseMessagingService::class.java.simpleName
            Log.d("lanvavex", "${simpleName}Message Notification Body: ${remoteMessage.notification!!.body}")
            sendNotification(remoteMessage.notification!!)
        } else {
            // Check if message contains a data payload.
            if (remoteMessage.data.isNotEmpty()) {
                // Data-only messages without a uniqueKey entry show nothing; onPushReceived also
                // rejects a key whose value is empty.
                if (remoteMessage.data.containsKey("uniqueKey")) {
                    Log.d("lanvavex", "${LanvavexFirebaseMessagingService::class.java.simpleName}Message data payload: ${remoteMessage.data}")
                    sendNotification(remoteMessage)
                }
            }
        }

        // Checked for every message, so a notification carrying this type also refreshes user
        // data.
        if (remoteMessage.data["messageType"] == "Radar.CarFound") {
            sessionRepository!!.refreshUserData()
        }

        // Empty values are skipped; a PublishRelay does not replay, so only subscribers attached
        // at this moment receive the captcha.
        val capcha = remoteMessage.data["capcha"]
        if (capcha != null && capcha.isNotEmpty()) {
            captchaRelay.accept(capcha)
        }
    }

    private fun sendNotification(message: RemoteMessage) {
        // Does nothing while the Mindbox wrapper's instance is null, which is the case when no
        // construction had a non-empty endpoint.
        MindboxPushService.instance?.onPushReceived(message)
    }

    /**
     * Writes the message metadata and payload to the debug log as one multi-line entry.
     */
    private fun printLogs(message: RemoteMessage) {
        var logsMsg = "_________ Firebase Remote Message Info ______________"
        logsMsg += "\n"
        logsMsg += "\ncollapseKey: ${message.collapseKey}"
        logsMsg += "\nfrom: ${message.from}"
        logsMsg += "\nmessageId: ${message.messageId}"
        logsMsg += "\ntype: ${message.messageType}"
        logsMsg += "\noriginalPriority: ${message.originalPriority}"
        logsMsg += "\npriority: ${message.priority}"
        logsMsg += "\nsenderId: ${message.senderId}"
        logsMsg += "\nsentTime ms: ${message.sentTime}"
        logsMsg += "\nto: ${message.to}"
        logsMsg += "\nttl: ${message.ttl}"
        if (message.notification != null) {
            logsMsg += "\nnotification.title: ${message.notification!!.title}"
            logsMsg += "\nnotification.body: ${message.notification!!.body}"
            logsMsg += "\nnotification.channelId: ${message.notification!!.channelId}"
            logsMsg += "\nnotification.tag: ${message.notification!!.tag}"
        } else logsMsg += "\nnotification is null"
        if (message.data != null) logsMsg += "\ndata: ${message.data}" else logsMsg += "\ndata: is null"
        Log.d("RemoteMessageLog", "RemoteMessageLog: $logsMsg")
    }

    private fun sendNotification(notification: RemoteMessage.Notification) {
        // A null or empty body means nothing is shown.
        if (notification.body.isNullOrEmpty()) return

        val intent = LoadingActivity.newIntent()
        // Together these flags start LoadingActivity in a fresh task and clear the app's existing
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_ONE_SHOT lets the intent launch only once; Android 12 and later require an explicit
        // mutability flag such as FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val channelID = getString(R.string.notification_channel_id_default)
        val notificationBuilder =
            NotificationCompat.Builder(this, channelID)
                .setSmallIcon(R.drawable.ic_directions_car)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this@LanvavexFirebaseMessagingService.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setContentTitle(notification.title)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentText(notification.body)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(NotificationCompat.BigTextStyle())
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8.0; re-creating an existing channel with this id keeps
        // the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelID,
                getString(R.string.notification_channel_name_main),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 means each new notification replaces the one shown before.
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * The same token goes to the backend push service, Mindbox and AppsFlyer uninstall tracking;
     * the first two are skipped when absent.
     */
    override fun onNewToken(token: String) {
        Log.d("lanvavex", "Refreshed token: $token")
        pushService?.registerToken(token)
        MindboxPushService.instance?.updatePushToken(applicationContext, token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
    }

    /**
     * Process-wide relays that other components subscribe to; onMessageReceived feeds
     * captchaRelay.
     */
    companion object {
        var captchaRelay: PublishRelay<String> = PublishRelay.create()
        var carFoundRelay: BehaviorRelay<String> = BehaviorRelay.create()
    }
}
