/*
 * Checks zone loading and the choice of base URL. The zones repository fetches once and answers
 * later zone lists from that fetch, which the test shows by stopping the server before asking for
 * the drive and forbidden zones. For the base URL, the region address comes first, then the
 * tech-mode address, then the stored setting. The test restores the shared DevConfig and Constants
 * values in finally.
 */
package online.lanvavex.app.data.repository

import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.DevConfig
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZonesAndAddressTest {

    /**
     * Returns the first list the callback passes, or null if none arrives within 10 seconds.
     */
    private fun zonesOf(request: (ZonesRepository.Callback) -> Unit): List<Zone>? {
        val answers = LinkedBlockingQueue<List<Zone>>()
        request(object : ZonesRepository.Callback {
            override fun onSuccess(zones: List<Zone>?) {
                answers.add(zones)
            }
        })
        return answers.poll(10, TimeUnit.SECONDS)
    }

    @Test
    fun oneFetchServesEveryZoneList() {
        val server = startStandInBackend()
        val zones = ZonesRepositoryImpl(Injector.getInstance().provideConfigComponent().backendService)

        val rentEnd = zonesOf { zones.getRentEndZones(it) }!!
        // The rent-end answer has two zones, and only the second carries a bonus.
        assertEquals(listOf(false, true), rentEnd.map { it.hasBonus })
        server.stop()

        assertEquals(1, zonesOf { zones.getDriveZones(it) }!!.size)
        assertEquals(1, zonesOf { zones.getRentEndForbiddenZones(it) }!!.size)
    }

    @Test
    fun aRegionsAddressWinsOverTechModeWhichWinsOverTheSetting() {
        val config = Injector.getInstance().provideConfigComponent().configRepository
        assertTrue(config.baseUrl.startsWith("http://localhost"))
        try {
            DevConfig.setTechModeEnabled(true)
            DevConfig.baseUrl = "http://tech.test"
            assertEquals("http://tech.test", config.baseUrl)
            Constants.isUseRegionSelection = true
            // Region selection wins even though tech mode is still switched on.
            Constants.baseUrl = "http://city.test"
            assertEquals("http://city.test", config.baseUrl)
        } finally {
            DevConfig.setTechModeEnabled(false)
            Constants.isUseRegionSelection = false
            Constants.baseUrl = ""
        }
    }
}
