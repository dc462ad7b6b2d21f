/*
 * Checks the Mapbox backend under Robolectric in two ways. First, the map view from
 * AbstractMapView.getFromMapType is placed in the given container but never reports ready while
 * the native renderer does nothing. Second, MapboxMapFactory turns a translucent polygon with a
 * hole into Mapbox options. The first test calls onCreate, onStart and onResume in that order and
 * then drains the main looper, while the second reads only the options object the factory returns.
 */
package online.lanvavex.app.widgets.map

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxMapFactory
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxPolygonOptionsWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Mapbox's native code does nothing here (its package is instrumented), so its map view opens but never loads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.mapbox.mapboxsdk"])
class MapboxMapLayerTest {

    @Test
    fun mapboxMapOpensInItsContainerAndNeverLoadsWithoutItsRenderer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        // Set only by the ready callback handed to getFromMapType.
        var loaded = false

        val map = AbstractMapView.getFromMapType(activity, ConfigRepository.MapType.MAPBOX, container, true) { loaded = true }
        map.onCreate()
        map.onStart()
        map.onResume()
        // Runs every task queued on the main looper, so a load callback posted during the
        // lifecycle calls would already have fired before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(container.getChildAt(0) is com.mapbox.mapboxsdk.maps.MapView)
        assertFalse(loaded)
        assertFalse(map.isMapReady())
    }

    @Test
    fun aTranslucentZoneIsHandedToMapboxAsAnOpaqueColourWithAlphaAndOneOutlinePerRing() {
        val factory: MapFactory = MapboxMapFactory
        val outline = listOf(0.0 to 0.0, 0.0 to 1.0, 1.0 to 1.0, 1.0 to 0.0).map { factory.newLatLng(it.first, it.second) }
        val hole = listOf(0.4 to 0.4, 0.4 to 0.6, 0.6 to 0.6).map { factory.newLatLng(it.first, it.second) }

        val options = factory.newPolygonOptions(
            fillColor = 0x80FF0000.toInt(), coordinates = outline, strokeColor = Color.BLUE, lineWidth = 4f, holes = listOf(hole)
        ) as MapboxPolygonOptionsWrapper

        // 0x80FF0000 splits into alpha 0x80 (128) and red FF0000: the fill becomes opaque red,
        // 0xFFFF0000, and the 128 moves to the polygon's alpha as 128/255, about 0.502.
        assertEquals(Color.RED, options.polygonOptions.fillColor)
        assertEquals(128 / 255f, options.polygonOptions.alpha, 0.001f)
        assertEquals(outline.map { it.latitude to it.longitude }, options.polygonOptions.points.map { it.latitude to it.longitude })
        assertEquals(listOf(hole.size), options.polygonOptions.holes.map { it.size })
        // There is one line per ring, hole first, with 3 points then 4, the same counts as given.
        assertEquals(listOf(hole.size, outline.size), options.polylineOptions.map { it.points.size })
        // The 4f asked for comes out as width 2 on both lines.
        assertEquals(listOf(2f, 2f), options.polylineOptions.map { it.width })
    }
}
