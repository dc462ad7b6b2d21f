/*
 * As a data class, wrappers compare equal when their Google Markers do; the position is re-read on
 * each access.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.Marker

import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper

data class GoogleMarkerWrapper(val marker: Marker) : MarkerWrapper {
    override val position get() = GoogleLatLngWrapper(marker.position)

    override fun remove() = marker.remove()
}
