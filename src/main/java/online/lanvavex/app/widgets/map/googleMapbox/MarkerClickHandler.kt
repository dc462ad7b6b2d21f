/*
 * Handles a tap on a map marker by first passing it to the car cluster manager, then looking it up
 * in the fuel station, city and speed marker maps in that order. The first map holding the marker
 * decides the action: open the fuel station and zoom in, switch city, or explain the speed limit
 * in a toast.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.widget.Toast

import com.jakewharton.rxrelay2.BehaviorRelay

import online.lanvavex.app.R
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.presentation.presenter.MapPresenterKt
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper

class MarkerClickHandler(private val mapView: GoogleMapView,
                                  private val selectedCityRelay: BehaviorRelay<MapPresenterKt.City>) : (MarkerWrapper) -> Boolean {
  override fun invoke(marker: MarkerWrapper): Boolean {

    mapView.carsClusterManager.onMarkerClick(marker)

    if (mapView.fuelStations[marker] != null) {
      mapView.onCarClickListener?.onMarkerFuelStationClick(mapView.fuelStations[marker]!!)
      // Zooms to level 18 on the station's marker, with 10 passed as the animation argument.
      mapView.map.animateCamera(mapView.mapFactory.newLatLngZoomUpdate(marker.position, 18.0), 10)
    }
    else if (mapView.cityMarkers[marker] != null) {
      mapView.cityMarkers[marker]?.let {
        switchCity(mapView, selectedCityRelay, it)
      }
    }
    else if (mapView.speedMarkers[marker] != null) {
      // Modes other than "Normal" and "Eco" show nothing.
      if (mapView.speedMarkers[marker]!!.speedMode == "Normal") {
        Toast.makeText(
            mapView.activity.applicationContext,
            TranslationTable.getString(R.string.speed_restriction_normal_description),
            Toast.LENGTH_LONG
        ).show()
      }
      else if (mapView.speedMarkers[marker]!!.speedMode == "Eco") {
        Toast.makeText(mapView.activity.applicationContext,
            TranslationTable.getString(R.string.speed_restriction_eco_description),
            Toast.LENGTH_LONG
        ).show()
      }
    }

    // True is returned for every marker, including ones found in no map.
    return true
  }
}
