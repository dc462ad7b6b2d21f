/*
 * Takes a visibility flag and the speed zones, and replaces the speed-mode labels on the map. Old
 * markers are always removed; when the flag is on, each zone gets a marker at the centre of its
 * bounding box, whose icon is the shared speedMode text view rendered to a bitmap. The
 * marker-to-zone map in mapView.speedMarkers lets MarkerClickHandler show the matching description
 * toast.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.R
import online.lanvavex.app.TranslationTable

/**
 * Обновляет отображение текста скоростей на карте
 */
class SpeedMarkersUpdater(private val mapView: GoogleMapView) : (Pair<Boolean, List<Zone>>) -> Unit {

    private fun unspecifiedMeasureSpec(): Int {
        return View.MeasureSpec.makeMeasureSpec(
            0,
            View.MeasureSpec.UNSPECIFIED
        )
    }

    override operator fun invoke(speedModeData: Pair<Boolean, List<Zone>>) {
        val speedModesVisible = speedModeData.first
        val speedModes = speedModeData.second
        mapView.speedMarkers.keys.forEach { it.remove() }

        if (!speedModesVisible) {
            return
        }

        mapView.speedMarkers = speedModes.map { zone ->
            val builder = LatLngBounds.builder()
            // The centre is that of the bounding box, not of the polygon: points (0,0), (0,2) and
            // (4,0) span latitudes 0 to 4 and longitudes 0 to 2, giving centre (2,1). A zone needs
            // at least one point, since an empty builder cannot build bounds.
            zone.coordinates
                .forEach { builder.include(LatLng(mapView.toLatLng(it).latitude, mapView.toLatLng(it).longitude)) }
            val latLng = builder.build().center
            val textView = mapView.speedMode
            // Any other mode keeps the text left in the view from the previous zone.
            if (zone.speedMode == "Normal") {
                textView.text = TranslationTable.getString(R.string.speed_restriction_normal)
            } else if (zone.speedMode == "Eco") {
                textView.text = TranslationTable.getString(R.string.speed_restriction_eco)
            }
            textView.measure(unspecifiedMeasureSpec(), unspecifiedMeasureSpec())
            textView.layout(0, 0, textView.measuredWidth, textView.measuredHeight)
            val bitmap = Bitmap.createBitmap(
                textView.measuredWidth,
                textView.measuredHeight,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)
            textView.draw(canvas)
            val marker = mapView.map.addMarker(
                mapView.mapFactory.newMarkerOptions(
                    mapView.mapFactory.fromBitmap(bitmap),
                    mapView.mapFactory.newLatLng(latLng.latitude, latLng.longitude)
                )
            )
            marker to zone
        }.toMap()
    }
}
