/*
 * Builds a Google PolygonOptions once, from platform-neutral points, colours and holes.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonOptionsWrapper

class GooglePolygonOptionsWrapper(
    fillColor: Int,
    points: List<LatLngWrapper>,
    strokeColor: Int,
    strokeWidth: Float,
    zIndex: Float?,
    holes: List<List<LatLngWrapper>>
) :
    PolygonOptionsWrapper {
    /**
     * All options are set at construction, so later changes to the source lists do not affect the
     * polygon.
     */
    val polygonOptions = PolygonOptions().apply {
        fillColor(fillColor)
        addAll(points.toLatLngs())
        strokeColor(strokeColor)
        strokeWidth(strokeWidth)
        if (zIndex != null) {
            zIndex(zIndex)
        }
        // Each inner list becomes one hole; an empty holes list leaves a solid polygon.
        holes.forEach {
            addHole(it.toLatLngs())
        }
    }

    /**
     * Every point must be a GoogleLatLngWrapper, or the cast throws.
     */
    private fun List<LatLngWrapper>.toLatLngs(): List<LatLng> = map { (it as GoogleLatLngWrapper).latLng }
}
