/*
 * Takes a car id paired with a list of cars and selects the car whose id matches on the map
 * activity, using the presenter's branding info; when nothing matches it logs a
 * GuidNotFoundException that carries the id.
 */
package online.lanvavex.app.Activities

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.utils.KotlinUtils

internal class CarSelectionHandler(private val activity: MapActivity) :
    Function1<Pair<String, List<CarData>>, Unit> {
    override fun invoke(pair: Pair<String, List<CarData>>) {
        val carId = pair.first
        val carsNearby = pair.second
        // When ids repeat, the first match wins; an empty list gives null.
        val nearestCar: CarData? = carsNearby.firstOrNull { it.id == carId }
        if (nearestCar != null) {
            activity.selectCar(activity.mapPresenter.brandingInfo, nearestCar, true)
        } else {
            KotlinUtils.logException(MapActivityKt.GuidNotFoundException("guid: $carId"))
        }
    }
}
