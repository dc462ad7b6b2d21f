/*
 * Maps a City to its id as a plain (City) -> String.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import online.lanvavex.app.presentation.presenter.MapPresenterKt.City

object CityIdSelector : (City) -> String {
    override fun invoke(city: City) = city.id
}
