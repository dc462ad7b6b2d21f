/*
 * Exercises the OpenScienceMap backend under Robolectric. A map view built through
 * AbstractMapView.getFromMapType with OSM gets its camera and onCreate in the shared setup. Each
 * test then calls one draw method and finds the result in the engine's own layers. Layers are
 * picked by class and by their place in the layer list, so these lookups depend on the order in
 * which the map view adds them.
 */
package online.lanvavex.app.widgets.map

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.functions.Consumer
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.widgets.map.model.CameraInfo
import online.lanvavex.app.widgets.map.model.Route
import online.lanvavex.app.widgets.map.vtm.CarMarkerItem
import online.lanvavex.app.widgets.map.vtm.ClusterItemizedLayer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerItem
import online.lanvavex.app.widgets.map.vtm.ZoneVectorLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.locationtech.jts.geom.Polygon
import org.oscim.core.Box
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.vector.VectorLayer
import org.oscim.layers.vector.geometries.Drawable
import org.oscim.map.Map
import org.oscim.utils.SpatialIndex
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The OpenScienceMap engine runs here as on a device, but for its GL renderer: VTM's native matrices are
 * stood in for by ShadowGLMatrix, so layers fill as on a device while nothing is drawn or projected.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["org.oscim"], shadows = [ShadowGLMatrix::class])
class OpenScienceMapViewTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, container and
     * map.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val container = FrameLayout(activity).also(activity::setContentView)
    /**
     * Set by the ready callback; the first test finds it already true after construction and
     * onCreate, with no looper idling.
     */
    private var ready = false
    private val mapView = AbstractMapView.getFromMapType(activity, ConfigRepository.MapType.OSM, container, false) { ready = true }
    private val engineView get() = container.getChildAt(0) as org.oscim.android.MapView
    private val map: Map get() = engineView.map()

    init {
        mapView.cameraInfo = CameraInfo(55.75, 37.61, 4096.0)
        mapView.onCreate()
    }

    @Suppress("UNCHECKED_CAST")
    private fun VectorLayer.drawables(): List<Drawable> {
        // VectorLayer keeps its drawables in the private spatial index mDrawables. A search box of
        // ±1e9 on both axes covers every coordinate, so all of them come back.
        val index = VectorLayer::class.java.getDeclaredField("mDrawables").apply { isAccessible = true }.get(this) as SpatialIndex<Drawable>
        return index.search(Box(-1e9, -1e9, 1e9, 1e9), mutableListOf())
    }

    @Test
    fun theFactoryBuildsTheOpenScienceMapReadyAtOnceInItsContainer() {
        assertTrue(ready)
        assertTrue(mapView.isMapReady())
        mapView.cameraInfo.let {
            assertEquals(55.75, it.lat, 1e-9)
            assertEquals(37.61, it.lng, 1e-9)
            assertEquals(4096.0, it.zoom, 1e-9)
        }
    }

    @Test
    fun carsPassingTheFilterAreMarkedWithCloseOnesAsOneCluster() {
        val layer = map.layers().filterIsInstance<ClusterItemizedLayer<*>>().single()
        val car = { id: String, lat: Double -> CarData(id = id, brand = "Kia", model = "Rio", partnerName = "Drive", lat = lat, lon = 37.61) }
        // Of the four cars, only this VW Polo is left out by the KiaRioDrive filter.
        val hidden = CarData(id = "4", brand = "VW", model = "Polo", partnerName = "Drive", lat = 55.0, lon = 37.0)

        // Cars 1 and 2 are 0.0001° of latitude apart, about 11 m, and merge into one cluster; car
        // 3 is 0.15° further north and stays on its own.
        mapView.drawCarMarkers(listOf(car("1", 55.75), car("2", 55.7501), car("3", 55.9), hidden), listOf("KiaRioDrive"), false)

        // A cluster shows as a plain MarkerItem titled with its count, here 2, and a lone car as a
        // CarMarkerItem carrying its data; the cluster comes first.
        assertEquals(listOf("a cluster of 2", "3"), layer.itemList.map { (it as? CarMarkerItem)?.carData?.id ?: "a cluster of ${(it as MarkerItem).title}" })
    }

    @Test
    fun aNewWalkRouteReplacesTheLastOneWithItsTime() {
        // This is the app's own ItemizedLayer class, not VTM's, and the first such layer holds the
        // route labels.
        val labels = map.layers().filterIsInstance<online.lanvavex.app.widgets.map.vtm.marker.ItemizedLayer<*>>().first()
        val points = listOf(Coordinates(55.75, 37.61), Coordinates(55.76, 37.62))

        mapView.drawWalkRoute(Route(points, Coordinates(55.755, 37.615), "5 min"))
        mapView.drawWalkRoute(Route(points, Coordinates(55.755, 37.615), "4 min"))

        // The second route's label replaces the first instead of joining it.
        assertEquals(listOf("4 min"), labels.itemList.map { (it as MarkerItem).title })
    }

    @Test
    fun rentEndZonesAreHandedToTheEngineWithTheForbiddenZonesInsideAsHoles() {
        val rentEndLayer = map.layers().filterIsInstance<ZoneVectorLayer>().last()

        // A 10 by 10 rent-end square with a 2 by 2 forbidden square inside it; the forbidden one
        // comes back as a hole whose envelope has area 4.
        mapView.drawRentEndZones(listOf(Zone(Zone.ZoneType.RentEnd, square(0.0, 0.0, 10.0), "")), listOf(Zone(Zone.ZoneType.RentEnd, square(4.0, 4.0, 2.0), "")))

        val polygon = rentEndLayer.drawables().single().geometry as Polygon
        assertEquals(1, polygon.numInteriorRing)
        assertEquals(4.0, polygon.getInteriorRingN(0).envelopeInternal.area, 1e-9)
    }

    @Test
    fun theRadarCircleIsFilledAndOutlinedAsAskedAndWithGesturesOffATouchOnlyReportsWhereTheMapLooks() {
        // Compared by exact class, so subclasses such as ZoneVectorLayer are skipped; the last
        // plain VectorLayer holds the circle.
        val circleLayer = map.layers().last { it.javaClass == VectorLayer::class.java } as VectorLayer
        val moves = mutableListOf<CameraInfo>()

        mapView.drawCircle(Coordinates(55.75, 37.61), fillColor = 0x330000FF, radiusMeters = 1000, borderColor = 0xFF0000FF.toInt(), borderWidth = 2f, expressMode = false)

        val style = circleLayer.drawables().single().style
        assertEquals(0x330000FF, style.fillColor)
        assertEquals(0xFF0000FF.toInt(), style.strokeColor)
        // Drawing the circle also adds exactly one item to the plain VTM item layers, counted by
        // exact class so the app's subclasses are left out.
        assertEquals(1, map.layers().filter { it.javaClass == ItemizedLayer::class.java }.sumOf { (it as ItemizedLayer).size() })

        mapView.gesturesEnabled = false
        mapView.mapMoveListener = Consumer { moves += it }
        val touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        // With gestures off, the touch is still consumed, and its only effect is one report of the
        // current camera to the move listener.
        assertTrue(engineView.dispatchTouchEvent(touch))
        assertEquals(listOf(mapView.cameraInfo), moves)
    }
}
