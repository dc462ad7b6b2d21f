/*
 * Wraps a Mapbox LatLng, or builds one from raw coordinates, and reads latitude and longitude
 * straight from it.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.geometry.LatLng

import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper

class MapboxLatLngWrapper(val latLng: LatLng) : LatLngWrapper {
    constructor(latitude: Double, longitude: Double) : this(LatLng(latitude, longitude))

    override val latitude get() = latLng.latitude
    override val longitude get() = latLng.longitude
}
