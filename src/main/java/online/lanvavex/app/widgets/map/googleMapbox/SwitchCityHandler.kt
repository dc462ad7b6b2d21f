package online.lanvavex.app.widgets.map.googleMapbox

import com.jakewharton.rxrelay2.BehaviorRelay

import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.location.DialogRegionSelection
import online.lanvavex.app.presentation.presenter.MapPresenterKt

class SwitchCityHandler(val selectedCityRelay: BehaviorRelay<MapPresenterKt.City>,
                                 val mapView: GoogleMapView,
                                 val defaultCity: String) : (SwitchCityData) -> Unit {

  override fun invoke(p1: SwitchCityData) {
    val (cities, locationWrapper, currentCityId, repository) = p1
    if (cities.isEmpty()) {
      return
    }

    val currentCity = getCurrentCity(defaultCity, cities, locationWrapper, currentCityId)

    // Switches only when the chosen city differs from the stored id and the location lies within
    // its radius, both measured in metres.
    if (currentCity.id != currentCityId && locationWrapper.value!!.distanceTo(getLocation(currentCity)) < currentCity.radius) {
      // A city on the same backend URL switches at once. Otherwise the user is asked first.
      if (repository.baseUrl == currentCity.url) {
        Preferences.city = currentCity.id
        selectedCityRelay.accept(currentCity)
      } else {
        DialogRegionSelection.getDialogAlertAndroid(currentCity.name,
            mapView.activity.getString(R.string.yes), mapView.activity.getString(R.string.no),
            RegionSelectionCallback(currentCity, mapView, selectedCityRelay)
        )
      }
    }
  }
}
