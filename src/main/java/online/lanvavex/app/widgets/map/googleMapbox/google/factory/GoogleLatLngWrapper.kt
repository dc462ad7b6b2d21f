/*
 * Wraps a Google LatLng, or builds one from raw coordinates, and reads latitude and longitude
 * straight from it.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.LatLng

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper

class GoogleLatLngWrapper(val latLng: LatLng) : LatLngWrapper {
    constructor(latitude: Double, longitude: Double) : this(LatLng(latitude, longitude))

    override val latitude get() = latLng.latitude
    override val longitude get() = latLng.longitude
}
