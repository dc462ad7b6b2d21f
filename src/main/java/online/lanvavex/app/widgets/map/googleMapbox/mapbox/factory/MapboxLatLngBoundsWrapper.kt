/*
 * Feeds a list of coordinates, each of which must be a MapboxLatLngWrapper, into a Mapbox bounds
 * builder at construction; build() then yields the LatLngBounds covering them.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.geometry.LatLngBounds

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngBoundsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper

class MapboxLatLngBoundsWrapper(
    latLngs: List<LatLngWrapper>
) : LatLngBoundsWrapper {

    val builder = LatLngBounds.Builder().apply {
        latLngs.forEach {
            include((it as MapboxLatLngWrapper).latLng)
        }
    }

    fun build(): LatLngBounds =
        builder.build()
}
