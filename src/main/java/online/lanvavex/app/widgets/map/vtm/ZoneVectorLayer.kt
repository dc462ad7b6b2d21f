/*
 * Draws zone polygons on a VTM map and maps each drawable back to its zone; on a tap or long press
 * it turns the screen point into map coordinates, finds a zone whose geometry contains that point,
 * and hands the zone to the listener.
 */
package online.lanvavex.app.widgets.map.vtm

import online.lanvavex.app.DataModels.Zone
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.oscim.event.Gesture
import org.oscim.event.MotionEvent
import org.oscim.layers.vector.VectorLayer
import org.oscim.layers.vector.geometries.Drawable
import org.oscim.layers.vector.geometries.PolygonDrawable
import org.oscim.map.Map

/**
 * Zone polygons; a tap or long press inside one reaches the listener with its zone.
 */
class ZoneVectorLayer(map: Map) : VectorLayer(map) {

    interface OnGestureListener {
        fun onItemLongPress(data: Zone): Boolean

        fun onItemSingleTapUp(data: Zone): Boolean
    }

    var onGestureListener: OnGestureListener? = null

    /**
     * Kept in step with the layer's drawables, since addZone and remove update both together.
     */
    private val zones = mutableMapOf<Drawable, Zone>()

    fun addZone(drawable: PolygonDrawable, zone: Zone) {
        zones[drawable] = zone
        add(drawable)
    }

    override fun remove(drawable: Drawable) {
        zones.remove(drawable)
        super.remove(drawable)
    }

    override fun onGesture(g: Gesture, e: MotionEvent): Boolean {
        if (g !is Gesture.Tap && g !is Gesture.LongPress) return false
        val point = mMap.viewport().fromScreenPoint(e.x, e.y)
        // Drawables keep longitude as x and latitude as y.
        val tapped = GeometryFactory().createPoint(Coordinate(point.longitude, point.latitude))
        // mutableMapOf keeps insertion order, so where zones overlap the one added first wins;
        // with no hit, or no listener, the gesture is not consumed.
        val zone = zones.entries.firstOrNull { it.key.geometry.contains(tapped) }?.value ?: return false
        val listener = onGestureListener ?: return false
        return if (g is Gesture.Tap) listener.onItemSingleTapUp(zone) else listener.onItemLongPress(zone)
    }
}
