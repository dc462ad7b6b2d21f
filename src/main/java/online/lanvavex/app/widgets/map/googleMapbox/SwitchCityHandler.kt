/*
 * Decides whether to move the app to the city the user is physically in. The city picked by
 * getCurrentCity is switched to only when it differs from the current city id and the location
 * lies inside its radius. If its url matches the config's base url the switch happens at once;
 * otherwise a dialog asks first and RegionSelectionCallback carries the answer.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.location.Location
import androidx.fragment.app.FragmentActivity
import com.jakewharton.rxrelay2.BehaviorRelay
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.location.DialogRegionSelection
import online.lanvavex.app.presentation.presenter.MapPresenterKt
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.widgets.DialogAndroidAlert

class SwitchCityHandler(val selectedCityRelay: BehaviorRelay<MapPresenterKt.City>,
                                 val mapView: GoogleMapView,
                                 val defaultCity: String) : (SwitchCityData) -> Unit {

  override fun invoke(switchCityData: SwitchCityData) {
    val (cities, locationWrapper, currentCityId, repository) = switchCityData
    if (cities.isEmpty()) {
      return
    }

    val currentCity = getCurrentCity(defaultCity, cities, locationWrapper, currentCityId)

    // distanceTo gives metres, so radius is compared in metres: a city 12000 m away with radius
    // 30000 qualifies. The location must be non-null here, and the distance is checked only when
    // the ids differ.
    if (currentCity.id != currentCityId && locationWrapper.value!!.distanceTo(getLocation(currentCity)) < currentCity.radius) {
      if (repository.baseUrl == currentCity.url) {
        // Same backend: the new id is saved to preferences and then published on the relay.
        Preferences.city = currentCity.id
        selectedCityRelay.accept(currentCity)
      } else {
        DialogRegionSelection.getDialogAlertAndroid(currentCity.name,
            mapView.activity.getString(R.string.yes), mapView.activity.getString(R.string.no),
            RegionSelectionCallback(currentCity, mapView, selectedCityRelay)
        ).show((mapView.activity as FragmentActivity).supportFragmentManager, null)
      }
    }
  }
}

/**
 * What the city switch looks at: the cities, the known location, the selected city's id and the config.
 */
data class SwitchCityData(
    val cities: List<MapPresenterKt.City>,
    val locationWrapper: NullableWrapper<Location>,
    val currentCityId: String,
    val repository: ConfigRepository
)

/**
 * The answer to "switch to the city you are in?": yes switches to it, no keeps the map as it is.
 */
class RegionSelectionCallback(
    private val currentCity: MapPresenterKt.City,
    private val mapView: GoogleMapView,
    private val selectedCityRelay: BehaviorRelay<MapPresenterKt.City>
) : DialogAndroidAlert.DelegateDialogAndroid {
    override fun onSuccess() = switchCity(mapView, selectedCityRelay, currentCity)

    override fun onCancel() {
    }
}
