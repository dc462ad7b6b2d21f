/*
 * Removes a Google polygon and reports its hash code, so it matches the GooglePolygonKey of a
 * click on it.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.Polygon

import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonWrapper

class GooglePolygonWrapper(private val polygon: Polygon) : PolygonWrapper {
    override fun remove() = polygon.remove()

    override fun hashCode() = polygon.hashCode()
}
