/*
 * Covers both halves of push messaging. An incoming Firebase message becomes a notification whose
 * tap starts LoadingActivity. A signed-in session registers the device's push token with the
 * backend, and signing out removes it. The second test sets up the Firebase app and a stored token
 * by hand before opening the map, and clears the Firebase instances afterwards.
 */
package online.lanvavex.app.data.push

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.RemoteMessage
import com.google.android.material.navigation.NavigationView
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Activities.openMap
import online.lanvavex.app.R
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.waitOnMainThreadFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aMessageShowsANotificationWhoseTapOpensTheApp() {
        // setupService creates the service and runs its onCreate before the message is delivered,
        // as the system does.
        val service = Robolectric.setupService(LanvavexFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Radar")
            putString("gcm.n.body", "A car is free near you")
        }))

        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("A car is free near you", shadowOf(notification).contentText)
        notification.contentIntent.send()
        // Idling the main looper runs any work the send queued before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoadingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun signingInRegistersThePushTokenOnTheBackendAndSigningOutRemovesIt() {
        val server = startStandInBackend()
        // The Firebase project a real build takes from google-services.json, and the token FCM has issued to
        // this device (kept where FirebaseMessaging keeps it), as Google's servers would leave them.
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("lanvavex-test").setGcmSenderId("lanvavex-sender").build())
        try {
            // The stored token record carries the installed build's version code, read from the
            // package, together with the current time.
            val appVersion = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()
            app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|lanvavex-sender|*",
                    JSONObject().put("token", "fcm-token-1").put("appVersion", appVersion).put("timestamp", System.currentTimeMillis()).toString()).commit()

            // This lets the map open without the loading screen having run first.
            markLoadingScreenRun()
            val map = openMap("anna@example.org", "secret1")
            // The account is signed in by email, but the server keeps the token under the
            // account's phone number, so the test looks it up there.
            waitOnMainThreadFor { server.pushToken("79990000001") == "fcm-token-1" }

            // Choosing the log-out item goes through the same handler that a tap on the menu uses.
            map.onNavigationItemSelected(map.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_logout))
            // the token is removed in the session, which ends after it
            waitOnMainThreadFor { server.pushToken("79990000001") == null }
        } finally {
            FirebaseApp.clearInstancesForTest()
            server.stop()
        }
    }
}
