/*
 * Follows the order the loading screen needs. The config cache is updated first, and branding is
 * requested only from that update's success callback, so it is fetched against the newly set base
 * URL. The second test gives the Firebase config repository a connectivity service that reports
 * online while the platform has no active network, and expects the update to end in
 * onDataNotAvailable.
 */
package online.lanvavex.app.data.repository

import android.net.ConnectivityManager
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.NetworkConnectivityService
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.waitOnMainThreadFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.StandInServer

/**
 * What the loading screen asks of the data layer: fresh settings, then the operator's branding.
 */
@RunWith(RobolectricTestRunner::class)
class LoadingDataChainTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandInBackend()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun settingsThenBrandingFromTheBackend() {
        val config = Injector.getInstance().provideConfigComponent()
        val branding = config.brandingDataRepository
        var received: BrandingInfo? = null
        config.configRepository.updateCache(object : ConfigRepository.UpdateCacheCallback {
            override fun onSuccess() {
                // Requesting branding inside onSuccess makes it run only after the settings,
                // including the base URL, are in place.
                branding.requestBrandingInfo(object : BrandingDataRepository.LoadBrandingInfoCallback {
                    override fun onResult(brandingInfo: BrandingInfo) {
                        received = brandingInfo
                    }

                    override fun onDataNotAvailable() {}
                })
            }

            override fun onDataNotAvailable() {}
        })

        waitOnMainThreadFor { received != null }
        // The base URL is the tech address that startStandInBackend stored.
        assertEquals(server.baseUrl(), config.configRepository.baseUrl)
        assertEquals(AuthMode.Sms, received!!.authentication.authenticationMode)
        // The cached branding and the emitted branding must be the same object as the one
        // delivered, not an equal copy.
        assertSame(received, branding.cachedBrandingInfo)
        // blockingFirst takes the observable's first emission, which has to be the branding just
        // received.
        assertSame(received, branding.observable.blockingFirst().value)
    }

    @Test
    fun aFetchThatFailsWhileOnlineIsReported() {
        val app = RuntimeEnvironment.getApplication()
        // the phone has a network, but Remote Config's fetch gets through to nothing
        val online = object : NetworkConnectivityService {
            // This service reports the phone as online, while the platform below reports no active
            // network, so the failure can only come from the fetch itself.
            override val isConnected = true
        }
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        var failed = false
        ConfigRepositoryFirebaseImpl(app, online, Injector.getInstance().provideApplicationComponent().userSettingsRepository)
            .updateCache(object : ConfigRepository.UpdateCacheCallback {
                override fun onSuccess() {}

                override fun onDataNotAvailable() {
                    failed = true
                }
            })
        waitOnMainThreadFor { failed }
    }
}
