/*
 * Writes a "locations" JSON default to Firebase Remote Config with Gson. It then asks
 * MapPresenterKt, built on the map component's presenter, for the cities of the config repository,
 * once with false and once with true.
 */
package online.lanvavex.app.presentation.presenter

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.StandInServer

/**
 * The cities the map labels come from the "locations" setting; test cities only in beta.
 */
@RunWith(RobolectricTestRunner::class)
class MapPresenterKtTest {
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
    fun citiesOfTheSettingsWithTestCitiesInBetaOnly() {
        val config = Injector.getInstance().provideConfigComponent().configRepository
        // Each city has per-language names, a url and a debugUrl, and debug marks a test city. The
        // English name is the id capitalised, so riverside becomes Riverside.
        val city = { id: String, debug: Boolean ->
            mapOf("id" to id, "name" to mapOf("en" to id.capitalize(), "ru" to id), "url" to "http://$id", "debugUrl" to "http://beta.$id", "debug" to debug)
        }
        val locations = mapOf("showLocationsOnMap" to true, "countries" to listOf(mapOf("id" to "r", "name" to mapOf("en" to "R"),
            "locations" to listOf(city("riverside", false), city("testtown", true)))))
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("locations" to Gson().toJson(locations)))
        val presenterKt = MapPresenterKt(Injector.getInstance().provideMapComponent().mapPresenter)

        // With false, only the non-debug city is listed, with its English name and its url.
        assertEquals(listOf("Riverside" to "http://riverside"), presenterKt.getCities(config, false).second.map { it.name to it.url })
        // With true, both cities are listed and each one takes its debugUrl instead of its url.
        assertEquals(listOf("http://beta.riverside", "http://beta.testtown"), presenterKt.getCities(config, true).second.map { it.url })
    }
}
