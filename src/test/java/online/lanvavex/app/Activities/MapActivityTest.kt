/*
 * Robolectric tests of the map screen against a test server, with remote config choosing the osm
 * engine so that VTM's layers fill as on a device. Each test starts a server, marks the loading
 * screen as run and sets that config default before opening MapActivity, and @After stops the
 * server. The helpers read the engine's state straight from its layers: car ids and marker bitmaps
 * from the single ClusterItemizedLayer, the LocationLayer's enabled flag, the zone layers'
 * drawables and the animator's goal, the last two through private fields. Taps are real
 * MotionEvents, with the main looper idled past the double-tap timeout.
 */
package online.lanvavex.app.Activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.time.Duration
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.R
import online.lanvavex.app.answerOf
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.markLoadingScreenRun
import online.lanvavex.app.startStandInBackend
import online.lanvavex.app.waitOnMainThreadFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import online.lanvavex.app.widgets.map.ShadowGLMatrix
import online.lanvavex.app.widgets.map.model.CameraInfo
import online.lanvavex.app.widgets.map.vtm.CarMarkerItem
import online.lanvavex.app.widgets.map.vtm.ClusterItemizedLayer
import online.lanvavex.app.widgets.map.vtm.ZoneVectorLayer
import android.view.ViewGroup
import org.oscim.core.Box
import org.oscim.core.MapPosition
import org.oscim.core.MercatorProjection
import org.oscim.layers.LocationLayer
import org.oscim.layers.vector.VectorLayer
import org.oscim.layers.vector.geometries.Drawable
import org.oscim.map.Animator
import org.oscim.utils.SpatialIndex
import standin.backend.StandInServer

/**
 * The map screen against the stand-in backend: the cars on the map, the car filter, the nearest
 * car and the free-booking countdown. (The side menu has its own test.) The settings pick the
 * OpenScienceMap engine, whose layers fill here as on a device (ShadowGLMatrix stands in for its
 * native matrices); Google's map never comes ready without Play services.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["org.oscim"], shadows = [ShadowGLMatrix::class])
class MapActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandInBackend()
        markLoadingScreenRun()
        // Reading configRepository makes sure the injector's config component exists before the
        // default is set.
        Injector.getInstance().provideConfigComponent().configRepository
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("androidMapType" to "osm"))
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun aSignedInUserSeesTheServersCarsEachWithItsMarker() {
        signIn()
        val map = openMap()

        // Five is the seed's car count, and waiting on it lets the cars arrive and be drawn before
        // the ids are compared.
        waitOnMainThreadFor { drawnCarIds(map).size == 5 }
        assertEquals(setOf("car-1", "car-2", "car-3", "car-4", "car-5"), drawnCarIds(map).toSet())
        // Each car needs a marker bitmap of its own, and the id serves as the failure message.
        drawnCarIds(map).forEach { assertTrue(it, markerOf(map, it) != null) }
        assertEquals(View.GONE, map.findViewById<View>(R.id.mapLoading).visibility)
        // the zones: where to drive, and where a rent may end (the forbidden square cut out of them)
        waitOnMainThreadFor { zoneLayers(map).all { it.isNotEmpty() } }
    }

    @Test
    fun aTapOnACarsMarkerOpensItsCardAndATapOnTheMapClosesItUnlessTheCarIsBooked() {
        signIn()
        val map = openMap()
        waitOnMainThreadFor { drawnCarIds(map).size == 5 }
        // carName is a lambda, so each call reads the card's current text.
        val sheet = BottomSheetBehavior.from(map._BottomSheet)
        val carName = { map.carCard.cardView.findViewById<TextView>(R.id.vehicleNameTextView).text.toString() }

        tapOnCar(map, 55.7545, 37.6231) // car-3
        waitOnMainThreadFor { sheet.state != BottomSheetBehavior.STATE_HIDDEN && carName() == "Kappa Hatch" }
        assertEquals("car-3", map.mapPresenter.selectedCar?.id)

        // Point (1, 1) is a corner far from the centred car, so the tap hits empty map and must
        // clear the selection and hide the sheet.
        tap(map, 1f, 1f) // no car there
        assertEquals(null, map.mapPresenter.selectedCar)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)

        // the booked car's card stays
        book("car-2")
        // Booking car-2 through the helper opens its card, and a tap on empty map must then leave
        // it open.
        waitOnMainThreadFor { sheet.state != BottomSheetBehavior.STATE_HIDDEN && carName() == "Kappa Sedan" }
        tap(map, 1f, 1f)
        assertTrue(sheet.state != BottomSheetBehavior.STATE_HIDDEN)
        assertEquals("Kappa Sedan", carName())
    }

    @Test
    fun aGuestLooksAroundOnlyInPreviewMode() {
        // Without signIn, the preview-mode extra keeps the map open. The menu then offers login
        // and hides logout, cards, profile and the header.
        val preview = openMap(Intent(RuntimeEnvironment.getApplication(), MapActivity::class.java).putExtra("preview-mode", true))
        waitOnMainThreadFor { drawnCarIds(preview).size == 5 }
        val menu = preview.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigationView).menu
        assertTrue(menu.findItem(R.id.nav_login).isVisible)
        assertFalse(menu.findItem(R.id.nav_logout).isVisible)
        assertFalse(menu.findItem(R.id.nav_bank_cards).isVisible)
        assertFalse(menu.findItem(R.id.nav_profile).isVisible)
        assertEquals(View.GONE, preview.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigationView).getHeaderView(0).visibility)
        preview.onNavigationItemSelected(menu.findItem(R.id.nav_login))
        assertEquals(LoadingActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)

        // With neither a session nor the extra, create alone makes the map finish and start the
        // loading screen.
        val guest = Robolectric.buildActivity(MapActivity::class.java).create().get()
        assertTrue(guest.isFinishing)
        assertEquals(LoadingActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFilterListsTheServersModelsAndShowsOnlyTheTickedOnes() {
        signIn()
        val map = openMap()
        waitOnMainThreadFor { drawnCarIds(map).size == 5 }

        map.findViewById<View>(R.id.carFilterButton).performClick()
        // The filter fragment is shown by a transaction on the main looper, so the looper is idled
        // before the fragment is found by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val filter = map.supportFragmentManager.findFragmentByTag("carFilter") as CarFilterFragment
        val list = filter.requireView().findViewById<ListView>(R.id.carFilterList)
        val show = filter.requireView().findViewById<Button>(R.id.carFilterShow)
        // There is one row per model, three for the five cars, and Show counts the cars of the
        // ticked models.
        assertEquals(listOf("Kappa Hatch", "Kappa Sedan", "Volt Scooter"), (0 until list.adapter.count).map { row(list, it).first })
        assertEquals("Show (5)", show.text.toString())

        // unticking the sedans leaves the hatches and the scooter
        row(list, 1).second.performClick()
        // Row 1 is the sedan model, and unticking it drops car-1 and car-2: 5 − 2 = 3 cars left.
        assertEquals("Show (3)", show.text.toString())
        show.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("car-3", "car-4", "car-5"), drawnCarIds(map).toSet())

        // the filter holds when the cars are loaded again
        map.mapPresenter.refreshData("test")
        waitOnMainThreadFor { drawnCarIds(map).size == 3 }
    }

    @Test
    fun removeAllUnticksEveryModelAndCancelKeepsTheFilterShown() {
        signIn()
        val map = openMap()
        waitOnMainThreadFor { drawnCarIds(map).size == 5 }
        map.findViewById<View>(R.id.carFilterButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val view = (map.supportFragmentManager.findFragmentByTag("carFilter") as CarFilterFragment).requireView()
        val selectAll = view.findViewById<TextView>(R.id.carFilterSelectAll)
        assertEquals("Remove all", selectAll.text.toString())

        selectAll.performClick()
        assertEquals("Select all", selectAll.text.toString())
        assertEquals("Show (0)", view.findViewById<Button>(R.id.carFilterShow).text.toString())
        // Remove all already clears the map before Show is pressed.
        assertTrue(drawnCarIds(map).isEmpty())

        view.findViewById<View>(R.id.carFilterCancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After Cancel, all 5 cars are drawn again.
        assertEquals(5, drawnCarIds(map).size)
    }

    @Test
    fun theNearestCarIsSelectedAndTheWayToItShown() {
        signIn()
        // From this spot, car-1, at about 55.7531, 37.616, is the nearest car.
        standAt(55.7530, 37.6158) // by car-1
        val map = openMap()

        waitOnMainThreadFor { map.mapPresenter.selectedCar != null && drawnCarIds(map).size == 5 }
        assertEquals("car-1", map.mapPresenter.selectedCar!!.id)
        // The request to pick the nearest car is cleared once a car has been chosen.
        assertFalse(map.mapPresenter.needSelectNearestCar)
        // the map draws the selected car apart from the other sedan
        assertTrue(markerOf(map, "car-1") !== markerOf(map, "car-2"))
        // and shows the way from the user to it
        assertEquals((55.7530 + 55.7531) / 2, cameraGoal(map).first, 1e-4)
        // The camera heads to the midpoint of user and car: (55.7530 + 55.7531) / 2 = 55.75305 and
        // (37.6158 + 37.616) / 2 = 37.6159, each within 1e-4.
        assertEquals((37.6158 + 37.616) / 2, cameraGoal(map).second, 1e-4)
    }

    @Test
    fun myLocationButtonAsksForTheLocationAndShowsTheWayToTheNearestCar() {
        signIn()
        val map = openMap()
        waitOnMainThreadFor { drawnCarIds(map).size == 5 }
        val button = map.findViewById<View>(R.id.myLocationButton)
        assertEquals(View.VISIBLE, button.visibility)

        // The location layer stays off until the button is pressed.
        assertFalse(myLocationShown(map))

        standAt(55.7495, 37.6130) // by car-4
        button.performClick()
        // The wait holds until the goal reaches 55.7497, the midpoint of the user's 55.7495 and
        // car-4's 55.7499, not only until the layer is on.
        waitOnMainThreadFor { myLocationShown(map) && Math.abs(cameraGoal(map).first - 55.7497) < 1e-4 }
        assertEquals((55.7495 + 55.7499) / 2, cameraGoal(map).first, 1e-4)
        assertEquals((37.6130 + 37.6138) / 2, cameraGoal(map).second, 1e-4)
    }

    @Test
    fun theToolbarCountsTheFreeBookingDown() {
        signIn()
        val map = openMap()
        waitOnMainThreadFor { drawnCarIds(map).size == 5 }
        val toolbar = map.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // With no booking, the title is the app name.
        assertEquals("LanvaVex", toolbar.title.toString())

        val restApi = Injector.getInstance().provideConfigComponent().backendService
        // Books car-2 straight through the backend service, so the screen learns of it only
        // through updateUserData.
        assertTrue(answerOf<CarBookingResponseData> { restApi.bookCar("car-2", "", "Android", null, null, null, it) } is CarBookingResponseData)
        map.mapPresenter.updateUserData()
        // 900 s, less the seconds (whole minutes shown, rounded down) that pass before the app asks
        waitOnMainThreadFor { toolbar.title.toString().matches(Regex("Free booking ends in: 1[45] min")) }

        // The server's clock moves 850 s, so at most 50 of the 900 s remain and are shown in
        // seconds. 60 more pass the end, and the title returns to the app name.
        server.advanceClock(850)
        map.mapPresenter.updateUserData()
        waitOnMainThreadFor { toolbar.title.toString().matches(Regex("Free booking ends in: \\d+ s")) }

        server.advanceClock(60)
        map.mapPresenter.updateUserData()
        waitOnMainThreadFor { toolbar.title.toString() == "LanvaVex" }
    }

    @Test
    fun theDebtWarningNeedsADebtAndTheSetting() {
        signIn()
        val sessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository
        // A copy of the session whose only change is a balance of -120.0.
        val inDebt = sessionRepository.sessionData!!.let { it.copy(user = it.user!!.copy(customersBalance = -120.0)) }
        val map = openMap()
        waitOnMainThreadFor { drawnCarIds(map).size == 5 }

        // The first push has the debt but not the setting, so no dialog may show.
        sessionRepository.sessionData = inDebt
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().isEmpty())

        // With showDebtAlert on and the warning flag set, the same debt must bring up the dialog
        // titled You have a debt.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("showDebtAlert" to true))
        sessionRepository.setIsNeedToShowNegativeBalanceWarning()
        sessionRepository.sessionData = inDebt
        shadowOf(Looper.getMainLooper()).idle()
        val warning = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(warning.isShowing)
        assertEquals("You have a debt", warning.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
    }

    private fun signIn() {
        val config = Injector.getInstance().provideConfigComponent()
        var branding: BrandingInfo? = null
        // Requests branding, then signs in as the seed user. The failure callbacks do nothing, so
        // a failing step shows up as the wait timing out.
        config.brandingDataRepository.requestBrandingInfo(object : BrandingDataRepository.LoadBrandingInfoCallback {
            override fun onResult(brandingInfo: BrandingInfo) {
                branding = brandingInfo
            }

            override fun onDataNotAvailable() {}
        })
        var signedIn: SessionData? = null
        Injector.getInstance().provideSessionComponent().sessionRepository.signIn("anna@example.org", "secret1",
            object : SessionRepository.SignInCallback {
                override fun onSignInSuccess(sessionData: SessionData) {
                    signedIn = sessionData
                }

                override fun onError(errorCode: Int, errorMessage: String?) {}
            })
        waitOnMainThreadFor { branding != null && signedIn != null }
    }

    private fun standAt(lat: Double, lon: Double) {
        val app = RuntimeEnvironment.getApplication()
        // Grants both location permissions and enables GPS, then sets a last known fix stamped
        // with the current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            time = System.currentTimeMillis()
        }
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /**
     * Opens the map close enough for the seed's cars, 100 m and more apart, not to be grouped.
     */
    private fun openMap(intent: Intent? = null): MapActivity =
        Robolectric.buildActivity(MapActivity::class.java, intent).setup().get().also {
            // The scale is 2^18 = 262144, centred at 55.752, 37.6175.
            it.mMapViewWidget.cameraInfo = CameraInfo(55.752, 37.6175, (1 shl 18).toDouble())
            // No GL renderer ends the engine's frames here: one frame ran while the screen opened,
            // so end it as the renderer would, and the layers hear of the new camera.
            engine(it).doneFrame(false)
        }

    /**
     * Puts the camera on the car and taps the screen's centre. The engine's projections are meaningless here
     * (ShadowGLMatrix): it finds the markers by the camera, and places the one under it at the centre.
     */
    private fun tapOnCar(map: MapActivity, lat: Double, lon: Double) {
        // This is the same 2^18 scale as openMap, now centred on the car, so the car's marker is
        // the one placed at the view's centre.
        map.mMapViewWidget.cameraInfo = CameraInfo(lat, lon, (1 shl 18).toDouble())
        engine(map).doneFrame(false)
        val view = map.findViewById<ViewGroup>(R.id.mapContainer).getChildAt(0)
        tap(map, view.width / 2f, view.height / 2f)
    }

    /**
     * A finger's tap on the map view, which the engine's gesture detector confirms once no second tap follows.
     */
    private fun tap(map: MapActivity, x: Float, y: Float) {
        val view = map.findViewById<ViewGroup>(R.id.mapContainer).getChildAt(0)
        val time = SystemClock.uptimeMillis()
        // Down and up at one point, 50 ms apart, with meta state 0, make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Idling the double-tap timeout plus 100 ms lets the detector's single-tap confirmation
        // run before the test reads the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100L))
    }

    /**
     * A filter row's car name and check box.
     */
    private fun row(list: ListView, position: Int): Pair<String, CheckBox> {
        // Asks the adapter for a new row with no recycled view, so the list needs no layout.
        // Clicks on the returned check box are what tick or untick the model.
        val row = list.adapter.getView(position, null, list)
        return row.findViewById<TextView>(R.id.name_car_filter).text.toString() to row.findViewById(R.id.check_car_filter)
    }

    /**
     * The map engine behind the first child of mapContainer, which must be VTM's MapView.
     */
    private fun engine(map: MapActivity) = (map.findViewById<ViewGroup>(R.id.mapContainer).getChildAt(0) as org.oscim.android.MapView).map()

    /**
     * Exactly one cluster layer must exist, and only its CarMarkerItems count.
     */
    private fun carItems(map: MapActivity) =
        engine(map).layers().filterIsInstance<ClusterItemizedLayer<*>>().single().itemList.filterIsInstance<CarMarkerItem>()

    private fun drawnCarIds(map: MapActivity) = carItems(map).map { it.carData.id }

    /**
     * Null when the car's item has no marker of its own.
     */
    private fun markerOf(map: MapActivity, carId: String) = carItems(map).single { it.carData.id == carId }.marker?.bitmap

    /**
     * Where the camera is going: the middle of what was asked to be shown. VTM's animator keeps
     * where it started and, as its endPosition, the way from there, so the goal is their sum.
     */
    private fun cameraGoal(map: MapActivity) = engine(map).animator().let { animator ->
        val start = Animator::class.java.getDeclaredField("mStartPos").apply { isAccessible = true }.get(animator) as MapPosition
        // Both positions are in Mercator units, so start plus endPosition gives the goal,
        // converted back to latitude and longitude.
        MercatorProjection.toLatitude(start.y + animator.endPosition.y) to MercatorProjection.toLongitude(start.x + animator.endPosition.x)
    }

    /**
     * The single LocationLayer's enabled flag is taken as whether the user's location is shown.
     */
    private fun myLocationShown(map: MapActivity) = engine(map).layers().filterIsInstance<LocationLayer>().single().isEnabled

    @Suppress("UNCHECKED_CAST")
    private fun zoneLayers(map: MapActivity) = engine(map).layers().filterIsInstance<ZoneVectorLayer>().map { layer ->
        val index = VectorLayer::class.java.getDeclaredField("mDrawables").apply { isAccessible = true }.get(layer) as SpatialIndex<Drawable>
        index.search(Box(-1e9, -1e9, 1e9, 1e9), mutableListOf())
    }
}
