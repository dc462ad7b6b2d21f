/*
 * As a data class, wrappers compare equal when their Mapbox Markers do; the position is re-read on
 * each access.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.annotations.Marker

import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper

data class MapboxMarkerWrapper(val marker: Marker) : MarkerWrapper {
    override val position get() = MapboxLatLngWrapper(marker.position)

    override fun remove() = marker.remove()
}
