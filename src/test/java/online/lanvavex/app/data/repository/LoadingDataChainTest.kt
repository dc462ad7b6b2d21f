package online.lanvavex.app.data.repository

import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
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
        assertEquals(server.baseUrl(), config.configRepository.baseUrl)
        assertEquals(AuthMode.Sms, received!!.authentication.authenticationMode)
        assertSame(received, branding.cachedBrandingInfo)
        assertSame(received, branding.observable.blockingFirst().value)
    }
}
