/*
 * Passes only city-switch data whose location wrapper holds a non-null location.
 */
package online.lanvavex.app.widgets.map.googleMapbox

object HasLocationFilter : (SwitchCityData) -> Boolean {
  override fun invoke(switchCityData: SwitchCityData): Boolean {
    return switchCityData.locationWrapper.value != null
  }
}
