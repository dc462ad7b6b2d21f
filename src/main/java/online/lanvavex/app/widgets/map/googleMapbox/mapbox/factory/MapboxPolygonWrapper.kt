package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Polygon
import com.mapbox.mapboxsdk.annotations.Polyline

import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonWrapper

/**
 * Mapbox draws a polygon's outline as separate lines, which go with it.
 */
class MapboxPolygonWrapper(private val polygon: Polygon, private val polylines: List<Polyline>) : PolygonWrapper {
    override fun remove() {
        polygon.remove()
        polylines.forEach { it.remove() }
    }

    override fun hashCode() = polygon.hashCode()
}
