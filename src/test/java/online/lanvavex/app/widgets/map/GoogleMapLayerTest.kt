/*
 * Creates the GOOGLE map type through AbstractMapView.getFromMapType inside a container and runs
 * its lifecycle. Under Robolectric the Play services map shows a message instead of a map, so the
 * load callback never fires and the view never becomes ready.
 */
package online.lanvavex.app.widgets.map

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import online.lanvavex.app.data.repository.ConfigRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleMapLayerTest {

    @Test
    fun googleMapOpensInItsContainerAndWaitsForPlayServices() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        var loaded = false

        val map = AbstractMapView.getFromMapType(activity, ConfigRepository.MapType.GOOGLE, container, true) { loaded = true }
        map.onCreate()
        map.onStart()
        map.onResume()
        // Idles the main looper so work posted during the lifecycle calls runs before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        val mapView = container.getChildAt(0) as com.google.android.gms.maps.MapView
        assertTrue(texts(mapView).any { "Google Play services" in it })
        assertFalse(loaded)
        assertFalse(map.isMapReady())
    }
}

/**
 * Collects the texts of every TextView under view, depth first in child order; other views add
 * nothing.
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
