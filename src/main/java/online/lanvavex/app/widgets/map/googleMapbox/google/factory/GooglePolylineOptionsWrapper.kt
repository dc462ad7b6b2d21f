/*
 * Builds a Google PolylineOptions once, from a width, a colour and wrapped points.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.PolylineOptions

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineOptionsWrapper

class GooglePolylineOptionsWrapper(width: Float, color: Int, points: List<LatLngWrapper>) : PolylineOptionsWrapper {
    val polylineOptions = PolylineOptions().apply {
        width(width)
        color(color)
        // Points are added in list order, and each one must be a GoogleLatLngWrapper.
        addAll(points.map { (it as GoogleLatLngWrapper).latLng })
    }
}
