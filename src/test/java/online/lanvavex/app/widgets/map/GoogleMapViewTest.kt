/*
 * Each test builds its own GoogleMapView through a factory that forwards everything to
 * GoogleMapFactory except getMapAsync. That call answers at once with a GoogleMapWrapper around
 * engine's map. Tests call the view's drawing and focus methods, then read what engine kept: drawn
 * options, camera moves, padding, gesture settings and calls. Zoom-dependent layers change only
 * when zoomTo sets engine's camera and fires the camera idle listener the view registered, so
 * tests zoom after setting data.
 */
package online.lanvavex.app.widgets.map

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import io.reactivex.functions.Consumer
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.FuelStationData
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Location
import online.lanvavex.app.DataModels.Place
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.MapPresenterKt
import online.lanvavex.app.widgets.map.googleMapbox.GoogleMapView
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapViewWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleMapFactory
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleMapWrapper
import online.lanvavex.app.widgets.map.model.CameraInfo
import online.lanvavex.app.widgets.map.model.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * GoogleMapView on Google's factory, with the map handed over as Play services would hand it on a device; what it
 * draws is read off the engine's side of that map.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleMapViewTest {
    /**
     * Records what the view does to the map. drawn<T>() lists the options of kind T still on it,
     * fire and tap call the listener the view set under that name, and camera sets what the map
     * reports.
     */
    private val engine = RecordingGoogleMap()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val config = Injector.getInstance().provideConfigComponent().configRepository

    /**
     * Lazy, so the view is built on first use inside a test, after the fields above exist.
     */
    private val mapView by lazy {
        val factory = object : MapFactory by GoogleMapFactory {
            override fun newMapViewWrapper(activity: Activity, container: ViewGroup): MapViewWrapper =
                object : MapViewWrapper by GoogleMapFactory.newMapViewWrapper(activity, container) {
                    // Calls back right away on the calling thread instead of waiting for Play
                    // services.
                    override fun getMapAsync(callback: (MapWrapper) -> Unit) = callback(GoogleMapWrapper(engine.map))
                }
        }
        GoogleMapView(activity, FrameLayout(activity).also(activity::setContentView), {}, factory, false).apply { onCreate(null) }
    }

    private fun zoomTo(zoom: Float) {
        engine.camera = CameraPosition(LatLng(55.75, 37.61), zoom, 0f, 0f)
        // The view redraws its zoom-dependent layers when the camera comes to rest.
        engine.fire("setOnCameraIdleListener")
    }

    @Test
    fun carsGoToTheClusterManagerFilteredAndOnlyFromTheCityThresholdUp() {
        val kia = CarData(id = "1", brand = "Kia", model = "Rio X", partnerName = "Drive", lat = 55.75, lon = 37.61)
        val polo = CarData(id = "2", brand = "VW", model = "Polo", partnerName = "Drive", lat = 55.76, lon = 37.62)
        // Reads the cars held by the cluster manager's algorithm; the cast assumes Google's
        // wrapper.
        val clustered = { (mapView.carsClusterManager as GoogleClusterManagerWrapper).clusterManager.algorithm.items.map { it.carData } }
        mapView.setConfig(emptyList(), Global(), config)
        // The filter lists only kia's kind, so polo is left out at any zoom.
        mapView.drawCarMarkers(listOf(kia, polo), listOf("KiaRioXDrive"), false)

        zoomTo(12f)
        // At zoom 12 kia is clustered; at zoom 5, below the threshold, no car is.
        assertEquals(listOf(kia), clustered())
        zoomTo(5f)
        assertEquals(emptyList<CarData>(), clustered())
    }

    @Test
    fun withoutCitiesTheInitialFocusLeavesTheCameraWhereItIs() {
        mapView.setConfig(emptyList(), Global(), config)
        mapView.focusInitial(listOf(Coordinates(55.75, 37.61)))

        // With no cities there is nothing to focus on, so the camera is not moved at all.
        assertEquals(emptyList<List<Any?>>(), engine.cameraMoves)
    }

    @Test
    fun myLocationIsShownOnceAsked() {
        mapView.setMyLocationEnabled()

        // Reaches the map as a setMyLocationEnabled call.
        assertTrue("setMyLocationEnabled" in engine.calls)
    }

    @Test
    fun rentEndZonesAreCutByForbiddenZonesKeepInnerOnesAsHolesAndReportTaps() {
        var tapped: Zone? = null
        mapView.setOnZoneClickListener(object : AbstractMapView.ZoneClickListener {
            override fun onZoneClick(zone: Zone) {
                tapped = zone
            }
        })
        val bonusZone = Zone(Zone.ZoneType.RentEnd, square(0.0, 0.0, 10.0), "", hasBonus = true)
        val inside = Zone(Zone.ZoneType.RentEnd, square(4.0, 4.0, 2.0), "")
        val acrossTheTop = Zone(Zone.ZoneType.RentEnd, listOf(Coordinates(8.0, -1.0), Coordinates(8.0, 11.0), Coordinates(12.0, 11.0), Coordinates(12.0, -1.0)), "")
        val farAway = Zone(Zone.ZoneType.RentEnd, square(50.0, 50.0, 1.0), "")

        // The first list holds the zones to draw; the second holds those cut out of them. inside
        // lies wholly within bonusZone and becomes a hole. acrossTheTop covers bonusZone from
        // latitude 8 to 10 and cuts it there. farAway misses it and adds nothing, so a single
        // polygon remains.
        mapView.drawRentEndZones(listOf(bonusZone), listOf(inside, acrossTheTop, farAway))

        val polygon = engine.drawn<PolygonOptions>().single()
        // The bonus zone keeps its bonus fill colour.
        assertEquals(ContextCompat.getColor(activity, R.color.rent_end_bonus_fill), polygon.fillColor)
        assertEquals(8.0, polygon.points.maxOf { it.latitude }, 1e-9)
        // square(4, 4, 2) gives exactly these corners. A set is compared so the hole's start point
        // and order do not matter.
        assertEquals(setOf(4.0 to 4.0, 4.0 to 6.0, 6.0 to 6.0, 6.0 to 4.0), polygon.holes.single().map { it.latitude to it.longitude }.toSet())
        engine.tap("setOnPolygonClickListener", polygon)
        // The tap reports the drawn zone, here the bonus one.
        assertTrue(tapped!!.hasBonus)
    }

    @Test
    fun driveZonesAreOutlinedAndFromTheSpeedLevelUpSpeedZonesAreLabelledWithATipOnTap() {
        val ecoZone = Zone(Zone.ZoneType.Drive, square(0.0, 0.0, 1.0), "", speedMode = "Eco")
        mapView.drawDriveZones(listOf(ecoZone, Zone(Zone.ZoneType.Drive, square(5.0, 5.0, 1.0), "")))

        // Both drive zones are outlined, with or without a speed mode.
        assertEquals(2, engine.drawn<PolygonOptions>().size)
        zoomTo(17f)
        // No label at zoom 17. At 18 only the Eco zone gets one, at the centre of its square from
        // 0 to 1.
        assertTrue(engine.drawn<MarkerOptions>().isEmpty())
        zoomTo(18f)
        val label = engine.drawn<MarkerOptions>().single()
        assertEquals(LatLng(0.5, 0.5), label.position)

        engine.tap("setOnMarkerClickListener", label)
        // Tapping the label toasts the Eco speed description.
        assertEquals(activity.getString(R.string.speed_restriction_eco_description), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theRadarCircleIsFilledAndOutlinedAsAskedAroundItsMarkedCentreAndTheCameraFollowsIt() {
        val centre = Coordinates(55.75, 37.61)
        val moves = mutableListOf<CameraInfo>()
        mapView.gesturesEnabled = false
        mapView.mapMoveListener = Consumer { moves += it }

        mapView.drawCircle(centre, fillColor = 0x330000FF, radiusMeters = 1000, borderColor = 0xFF0000FF.toInt(), borderWidth = 2f, expressMode = true)

        // The circle is drawn as a polygon whose points all lie 1000 m from the centre, within 10
        // m.
        val circle = engine.drawn<PolygonOptions>().single()
        assertEquals(0x330000FF, circle.fillColor)
        assertEquals(0xFF0000FF.toInt(), circle.strokeColor)
        val centreLocation = android.location.Location("").apply { latitude = centre.latitude; longitude = centre.longitude }
        circle.points.forEach {
            val point = android.location.Location("").apply { latitude = it.latitude; longitude = it.longitude }
            assertEquals(1000f, centreLocation.distanceTo(point), 10f)
        }
        val marker = engine.drawn<MarkerOptions>().single()
        assertEquals(LatLng(centre.latitude, centre.longitude), marker.position)
        // source maps the icon back to its drawable; the marker marks the circle's centre.
        assertEquals(R.drawable.radar_location_google_pink, RecordingGoogleMap.source(marker.icon))
        // Setting gesturesEnabled to false before drawing reached the map exactly once.
        assertEquals(listOf(false), engine.gestures)

        engine.fire("setOnCameraMoveListener")
        // The camera, not set in this test, reports 55.75, 37.61 at zoom 12, and the move reaches
        // mapMoveListener as a CameraInfo.
        assertEquals(listOf(CameraInfo(55.75, 37.61, 12.0)), moves)

        mapView.focusPoint(centre, AbstractMapView.ZoomLevel.RADAR)
        // RADAR focus zooms to 13 on the point.
        assertEquals(listOf("newLatLngZoom", LatLng(centre.latitude, centre.longitude), 13f), engine.cameraMoves.last())
        mapView.focusCircle()
        // Only the command and its padding of 10 are compared, not the bounds.
        assertEquals(listOf("newLatLngBounds", 10), engine.cameraMoves.last().let { listOf(it[0], it[2]) })
    }

    @Test
    fun fuelStationsAreMarkedAndATapOnOneReportsItAndZoomsToIt() {
        val station = FuelStationData("Station", 55.7, 37.5)
        val heard = mutableListOf<Any>()
        mapView.setOnCarMarkerClickListener(object : AbstractMapView.MarkerClickListener {
            override fun onMarkerClick(carData: CarData) {
                heard += carData
            }

            override fun onMarkerFuelStationClick(fuelStationData: FuelStationData) {
                heard += fuelStationData
            }

            override fun onLoadingFuelStation() {
                heard += "loaded"
            }
        })

        mapView.drawFuelStationsMarkers(listOf(station))
        val marker = engine.drawn<MarkerOptions>().single()
        assertEquals(LatLng(55.7, 37.5), marker.position)
        // Drawing reports onLoadingFuelStation once; no click has been heard yet.
        assertEquals(listOf<Any>("loaded"), heard)

        engine.tap("setOnMarkerClickListener", marker)
        assertEquals(listOf("loaded", station), heard)
        // A tap reports the station and zooms to 18 on it.
        assertEquals(listOf("newLatLngZoom", LatLng(55.7, 37.5), 18f), engine.cameraMoves.last())
    }

    @Test
    fun placesAreMarkedByTheirTypeAndEachCallReplacesThem() {
        mapView.drawPlaceMarkers(listOf(Place(Place.PlaceType.Parking, 55.7, 37.5, "P1", "Free")))
        mapView.drawPlaceMarkers(listOf(Place(Place.PlaceType.Hotel, 55.8, 37.6, "Hotel", null)))

        // The second call replaced the parking marker, leaving only the hotel with its type's
        // icon.
        val marker = engine.drawn<MarkerOptions>().single()
        assertEquals(R.drawable.marker_hotel, RecordingGoogleMap.source(marker.icon))
        assertEquals("Hotel", marker.title)
        assertEquals(LatLng(55.8, 37.6), marker.position)
    }

    @Test
    fun theWalkRouteIsALineWithItsTimeAtItsCentreUntilRemoved() {
        val points = listOf(Coordinates(55.75, 37.61), Coordinates(55.76, 37.62))
        mapView.drawWalkRoute(Route(points, Coordinates(55.755, 37.615), "5 min"))

        assertEquals(points.map { LatLng(it.latitude, it.longitude) }, engine.drawn<PolylineOptions>().single().points)
        // The time label sits at the centre passed in the Route.
        assertEquals(LatLng(55.755, 37.615), engine.drawn<MarkerOptions>().single().position)

        mapView.removeWalkRoute()
        // drawn<Any>() covers every kind, so removal leaves neither line nor label.
        assertTrue(engine.drawn<Any>().isEmpty())
    }

    @Test
    fun aRouteFocusedUnderAHeaderLeavesTheHeadersHeightFreeAtTheTop() {
        mapView.focusRoute(listOf(Coordinates(55.75, 37.61), Coordinates(55.76, 37.62)), 120)

        // Padding is recorded as left, top, right, bottom, the order GoogleMap.setPadding takes.
        // Only the top gets the header's 120.
        assertEquals(listOf(0, 120, 0, 0), engine.padding)
        assertEquals("newLatLngBounds", engine.cameraMoves.last()[0])
    }

    @Test
    fun belowTheCarThresholdCitiesAreLabelledAndATapOnOneOnThisBackendSelectsIt() {
        // Both cities point at config.baseUrl, the backend in use, so a tap on one selects it
        // here.
        val here = MapPresenterKt.City(Location(id = "msk", name = mapOf("en" to "Moscow"), url = config.baseUrl, lat = 55.75, lon = 37.61), false)
        val there = MapPresenterKt.City(Location(id = "spb", name = mapOf("en" to "Saint Petersburg"), url = config.baseUrl, lat = 59.93, lon = 30.34), false)
        Preferences.city = "msk"
        mapView.setConfig(listOf(here, there), Global(), config)

        zoomTo(5f)
        val labels = engine.drawn<MarkerOptions>()
        // At zoom 5, below the car threshold, each city gets a label at its coordinates, in list
        // order.
        assertEquals(listOf(LatLng(55.75, 37.61), LatLng(59.93, 30.34)), labels.map { it.position })

        engine.tap("setOnMarkerClickListener", labels[1])
        assertEquals("spb", Preferences.city)
        // The tap stores spb as the city and zooms to 9 on it.
        assertEquals(listOf("newLatLngZoom", LatLng(59.93, 30.34), 9f), engine.cameraMoves.last())
    }
}

/** A square of the given side from its south-west corner, in degrees. */
fun square(latitude: Double, longitude: Double, side: Double) = listOf(
    Coordinates(latitude, longitude),
    Coordinates(latitude, longitude + side),
    Coordinates(latitude + side, longitude + side),
    Coordinates(latitude + side, longitude)
)
