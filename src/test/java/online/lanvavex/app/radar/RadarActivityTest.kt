/*
 * Each test signs in through openMap, taps the map's radar button, and builds RadarActivity from
 * the intent the map started for a result. Once the radar finishes, handBack passes its result
 * code back to the map. openRadar and handBack go in pairs: the first only peeks at the map's
 * pending request and the second consumes it. Results that appear later, such as the GPS fix,
 * dialogs and the radar closing, are awaited with waitOnMainThreadFor.
 */
package online.lanvavex.app.radar

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Activities.openMap
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.R
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.waitOnMainThreadFor
import online.lanvavex.app.widgets.map.ShadowGLMatrix
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.backend.StandInServer

/**
 * The car radar, opened from the map screen's radar button, against the stand-in backend (its five
 * cars lie within about 500 m of the city centre). The OpenScienceMap engine comes ready here, so
 * the radar screen's map loads and takes the phone's position.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["org.oscim"], shadows = [ShadowGLMatrix::class])
class RadarActivityTest {
    private lateinit var server: StandInServer
    /**
     * Key under which the server reports the signed-in account's order state.
     */
    private val anna = "79990000001"

    @Before
    fun startServer() {
        server = startStandInBackend()
        markLoadingScreenRun()
        Injector.getInstance().provideConfigComponent().configRepository
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("androidMapType" to "osm"))
        // Robolectric's application denies permissions until they are granted, so this lets the
        // radar use the simulated GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun aRadarAskedToBookBooksAFreeCarWithinItsDistance() {
        val map = openMap("anna@example.org", "secret1")
        val radar = openRadar(map)
        // the phone's position, in the city centre
        val gps = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.752
            longitude = 37.6175
            time = System.currentTimeMillis()
        }
        // Delivers the fix through the shadow LocationManager of the radar screen.
        shadowOf(radar.getSystemService(LocationManager::class.java)).simulateLocation(gps)
        // Only the start of the latitude is compared, so the check does not depend on how many
        // digits the screen prints.
        waitOnMainThreadFor { radar.text(R.id.radarLocation).startsWith("55.752") }

        // Turning the switch on brings up the confirmAutoBooking dialog, which must be confirmed
        // before searching starts.
        radar.findViewById<SwitchCompat>(R.id.radarBookAutomaticallySwitch).isChecked = true
        radar.dialog("confirmAutoBooking").requireView().findViewById<View>(R.id.dialog_ok).performClick()
        radar.findViewById<View>(R.id.radarStartSearching).performClick()

        waitOnMainThreadFor { radar.isFinishing }
        // The toast is the assert message, so a mismatch shows what the radar said. The car name
        // and distance vary, hence the pattern.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches(Regex("Car \\w+ found \\d+ m away and booked for you")))
        // An order state of "Book" confirms the booking reached the server, not only the toast.
        assertEquals("Book", server.orderState(anna))
        handBack(map, radar)
        // The map learns of the order only once the result is handed back, so this waits for the
        // order to appear in the session's user data.
        waitOnMainThreadFor { map.mapPresenter.sessionRepository.userData?.order != null }
    }

    @Test
    fun aRadarWithNoCarInReachSearchesOnTheMapUntilTheUserStopsIt() {
        val map = openMap("anna@example.org", "secret1")
        val radar = openRadar(map)
        // Progress 10 reads as 10m, so none of the server's cars is in reach.
        radar.findViewById<AppCompatSeekBar>(R.id.radarDistanceSlider).progress = 10
        waitOnMainThreadFor { radar.text(R.id.radarDistanceText) == "10m" }
        // the time picker lists the operator's longest time (2 hours) first
        radar.findViewById<View>(R.id.radarTimeText).performClick()
        val times = radar.dialog("time").requireView()
        // Scrolls to the first item and runs the main looper so the list settles there before
        // Apply is tapped.
        times.findViewById<RecyclerView>(R.id.radarTimeSelection).scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        times.findViewById<View>(R.id.radarTimeApply).performClick()
        assertEquals("120 min", radar.text(R.id.radarTimeText))

        radar.findViewById<View>(R.id.radarStartSearching).performClick()
        waitOnMainThreadFor { radar.isFinishing }
        // With no car found, the radar closes and reports that it keeps searching for the chosen
        // time.
        assertEquals("The radar is searching for 120 minutes", ShadowToast.getTextOfLatestToast())
        handBack(map, radar)
        waitOnMainThreadFor { map.findViewById<View>(R.id.mainRadarTime).visibility == View.VISIBLE }
        // The countdown may already have ticked, so both 1:59 and 2:00 pass.
        assertTrue(map.text(R.id.mainRadarTime), map.text(R.id.mainRadarTime).matches(Regex("(1:59|2:00)")))
        assertEquals(null, server.orderState(anna))

        // the radar screen now shows the searching radar and stops it
        val searching = openRadar(map)
        // A running radar hides the start button and keeps its 120 min.
        assertEquals(View.GONE, searching.findViewById<View>(R.id.radarStartSearching).visibility)
        assertEquals("120 min", searching.text(R.id.radarTimeText))
        searching.findViewById<View>(R.id.radarStopSearching).performClick()
        waitOnMainThreadFor { searching.isFinishing }
        handBack(map, searching)
        waitOnMainThreadFor { map.findViewById<View>(R.id.mainRadarTime).visibility == View.GONE }
        // Stopping removes the radar from the user data the map holds.
        assertEquals(emptyList<Any>(), map.mapPresenter.sessionRepository.userData!!.carRadars)
    }

    @Test
    fun anOperatorWhoseSettingsDisableTheRadarShowsNoRadarButton() {
        openMap("anna@example.org", "secret1")
        val branding = Injector.getInstance().provideConfigComponent().brandingDataRepository.cachedBrandingInfo!!
        // Edits the cached branding in place through its private field, turning carRadar.enabled
        // off, so the map screen built next reads it.
        BrandingInfo::class.java.getDeclaredField("settings").apply { isAccessible = true }
            .set(branding, branding.settings.copy(carRadar = branding.settings.carRadar.copy(enabled = false)))

        val map = Robolectric.buildActivity(MapActivity::class.java).setup().get()

        assertEquals(View.GONE, map.findViewById<View>(R.id.mainRadarImage).visibility)
    }

    @Test
    fun aRadarScreenOpenedBeforeTheLoadingScreenHandsOverToItAndCloses() {
        // Clears LoadingActivity's static launched flag, using a null receiver, so the radar
        // behaves as if opened before the loading screen.
        LoadingActivity::class.java.getDeclaredField("launched").apply { isAccessible = true }.setBoolean(null, false)
        // as on a device, a screen that finishes in onCreate goes straight to onDestroy
        val controller = Robolectric.buildActivity(RadarActivity::class.java).create()
        assertTrue(controller.get().isFinishing)
        assertEquals(LoadingActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        // Destroys the finished screen, then sets the flag back so later tests are not redirected.
        controller.destroy()
        markLoadingScreenRun()
    }

    /**
     * Taps the map's radar button and opens the radar screen it asked for, once its place shows.
     */
    private fun openRadar(map: MapActivity): RadarActivity {
        // The radar button is tapped only once the map widget is ready.
        waitOnMainThreadFor { map.mMapViewWidget.isMapReady() }
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.mainRadarImage).visibility)
        map.findViewById<View>(R.id.mainRadarImage).performClick()
        waitOnMainThreadFor { shadowOf(map).peekNextStartedActivityForResult() != null }
        // Peeking leaves the request pending, so handBack can take it later with
        // nextStartedActivityForResult.
        val request = shadowOf(map).peekNextStartedActivityForResult()
        val radar = Robolectric.buildActivity(RadarActivity::class.java, request.intent).setup().get()
        waitOnMainThreadFor { radar.text(R.id.radarLocation).isNotEmpty() }
        return radar
    }

    private fun handBack(map: MapActivity, radar: RadarActivity) {
        // Only the radar's result code reaches the map; its result data is not passed on.
        val request = shadowOf(map).nextStartedActivityForResult
        shadowOf(map).receiveResult(request.intent, shadowOf(radar).resultCode, null)
    }

    private fun RadarActivity.dialog(tag: String): DialogFragment {
        // A shown DialogFragment gets its view only after its fragment transaction runs, so this
        // waits for it. The cast fails if the tag names another kind of fragment.
        waitOnMainThreadFor { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
}
