/*
 * Builds Mapbox PolylineOptions once, at construction, from a width, a color and wrapped points;
 * each point must be a MapboxLatLngWrapper or the cast throws.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.PolylineOptions

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineOptionsWrapper

class MapboxPolylineOptionsWrapper(
    width: Float,
    color: Int,
    latLngs: List<LatLngWrapper>
) : PolylineOptionsWrapper {
    val polylineOptions = PolylineOptions().apply {
        width(width)
        color(color)
        addAll(latLngs.map { (it as MapboxLatLngWrapper).latLng })
    }
}
