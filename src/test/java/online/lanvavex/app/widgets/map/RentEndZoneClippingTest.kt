/*
 * Tests AbstractMapView.subtractHoles, which returns a rent-end outline with forbidden zones cut
 * away plus the zones that became holes, or null when nothing is left. Corners are compared as
 * sets, so ring order, start point and direction do not matter.
 */
package online.lanvavex.app.widgets.map

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.data.repository.ConfigRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * How forbidden zones are taken out of a rent-end zone before it is drawn (the polygon clipper at work).
 */
@RunWith(RobolectricTestRunner::class)
class RentEndZoneClippingTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val mapView = AbstractMapView.getFromMapType(activity, ConfigRepository.MapType.GOOGLE, FrameLayout(activity), false) {}
    private val rentZone = square(0.0, 0.0, 10.0)

    private fun List<Coordinates>.corners() = map { it.latitude to it.longitude }.toSet()

    @Test
    fun innerForbiddenZonesBecomeHolesEdgeOnesAreCutAwayAndTheRestIsDropped() {
        val inner = square(2.0, 2.0, 2.0)
        val insideTheInner = square(2.5, 2.5, 1.0)
        val outside = square(20.0, 20.0, 1.0)
        val acrossTheTop = listOf(Coordinates(8.0, -1.0), Coordinates(8.0, 11.0), Coordinates(12.0, 11.0), Coordinates(12.0, -1.0))
        // Inside the zone at first; on its edge once the top is cut away.
        val belowTheTop = square(7.0, 5.0, 2.0)

        // Inner lies wholly inside and becomes the only hole, insideTheInner adds nothing, and
        // outside is dropped. AcrossTheTop cuts the zone down to latitudes 0 to 8, so belowTheTop
        // notches the new top edge at (8,7), (7,7), (7,5) and (8,5).
        val (outline, holes) = mapView.subtractHoles(rentZone, listOf(inner, insideTheInner, outside, acrossTheTop, belowTheTop))!!

        assertEquals(setOf(inner.corners()), holes.map { it.corners() }.toSet())
        assertEquals(setOf(0.0 to 0.0, 0.0 to 10.0, 8.0 to 10.0, 8.0 to 7.0, 7.0 to 7.0, 7.0 to 5.0, 8.0 to 5.0, 8.0 to 0.0), outline.corners())
    }

    @Test
    fun aRentZoneCoveredByForbiddenZonesIsLeftOut() {
        // The forbidden square runs from -1 to 11 and covers 0 to 10 entirely, so null comes back.
        assertNull(mapView.subtractHoles(rentZone, listOf(square(-1.0, -1.0, 12.0))))
        assertEquals(rentZone.corners(), mapView.subtractHoles(rentZone, emptyList())!!.first.corners())
    }
}
