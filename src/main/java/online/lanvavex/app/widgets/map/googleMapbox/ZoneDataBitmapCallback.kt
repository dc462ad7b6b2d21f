/*
 * Turns a loaded zone icon into marker options placed at the centre of the zone's bounding box,
 * and stores them on zoneData.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class ZoneDataBitmapCallback(val zoneData: GoogleMapView.ZoneData, private val mapView: GoogleMapView) : (Bitmap) -> Unit {
  override fun invoke(bitmap: Bitmap) {
    val builder = LatLngBounds.builder()
    zoneData.zone.coordinates.forEach {
      builder.include(LatLng(it.latitude, it.longitude))
    }
    val latLng = builder.build().center

    val factory = mapView.mapFactory
    zoneData.markerOptions = factory.newMarkerOptions(factory.fromBitmap(bitmap),
        factory.newLatLng(latLng.latitude, latLng.longitude),
        null,
        null,
        null,
        Pair(0.5f, 0.5f)
    )

    // The options are kept even when show_marker is off; a marker is added only when it is on.
    if (zoneData.show_marker) {
      zoneData.marker = mapView.map.addMarker(zoneData.markerOptions!!)
    }
  }
}
