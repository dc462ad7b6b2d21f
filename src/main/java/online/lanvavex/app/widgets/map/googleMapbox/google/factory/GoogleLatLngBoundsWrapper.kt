/*
 * Collects the given points into a LatLngBounds builder at construction. build() returns the
 * smallest bounds enclosing them and throws if the list was empty.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.LatLngBounds

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngBoundsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper

class GoogleLatLngBoundsWrapper(latLngs: List<LatLngWrapper>) : LatLngBoundsWrapper {

    val builder = LatLngBounds.builder().apply {
        latLngs.forEach {
            include((it as GoogleLatLngWrapper).latLng)
        }
    }

    fun build(): LatLngBounds = builder.build()

}
