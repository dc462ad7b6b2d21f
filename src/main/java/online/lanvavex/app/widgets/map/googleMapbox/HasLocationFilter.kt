package online.lanvavex.app.widgets.map.googleMapbox

object HasLocationFilter : (SwitchCityData) -> Boolean {
  override fun invoke(p1: SwitchCityData): Boolean {
    // Passes only data with a location, which SwitchCityHandler dereferences with !!.
    return p1.locationWrapper.value != null
  }
}
