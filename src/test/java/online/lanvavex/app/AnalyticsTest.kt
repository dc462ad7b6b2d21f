/*
 * Checks that an analytics event reaches the test-device delivery path. The advertising ID comes
 * from `ShadowAdvertisingIdClient`. The remote-config defaults point the test analytics URL at the
 * server and name that ID as the test device. The event should then be recorded by the server in
 * the "name aaid=… val=… arg=…" form. The defaults are reset in `finally`.
 */
package online.lanvavex.app

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import online.lanvavex.app.presentation.di.Injector
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The shadow only replaces the client when its package is instrumented, hence
 * `instrumentedPackages`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdvertisingIdClient::class], instrumentedPackages = ["com.google.android.gms.ads.identifier"])
class AnalyticsTest {
    @Test
    fun anEventReachesTheRegisteredDelegatesAndTheTestDevicePostsItToTheTestUrl() {
        val server = startStandInBackend()
        try {
            // The advertising ID is loaded in the background; until it arrives, no event can be
            // matched to the test device.
            waitOnMainThreadFor { AdvertisingIdStorage.getAdvertisingId().isNotEmpty() }
            Injector.getInstance().provideConfigComponent().configRepository
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
                    "testAnalyticsUrl" to server.baseUrl() + "/api/analytics", "testAnalyticsAaid" to ShadowAdvertisingIdClient.ID))

            Analytics.event(Analytics.AnalyticsEvent.signin_phone_sent, "+79990000001", 1)

            // Delivery is asynchronous, so the test waits for the server to record something
            // before it checks the contents.
            waitOnMainThreadFor { server.analyticsEvents().isNotEmpty() }
            assertTrue(server.analyticsEvents().contains("signin_phone_sent aaid=${ShadowAdvertisingIdClient.ID} val=1 arg=+79990000001"))
        } finally {
            // The remote config is a single shared instance, so the defaults are cleared here to
            // keep later tests from posting to a stopped server.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("testAnalyticsUrl" to "", "testAnalyticsAaid" to ""))
            server.stop()
        }
    }
}
