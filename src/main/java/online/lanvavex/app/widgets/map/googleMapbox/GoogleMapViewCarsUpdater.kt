/*
 * Rebuilds the map view's car cluster markers from a triple, ignoring its Boolean and highlighting
 * the selected car.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import online.lanvavex.app.DataModels.CarData

class GoogleMapViewCarsUpdater(private val mapView: GoogleMapView) :
    (Triple<Boolean, CarData?, List<CarData>>) -> Unit {

    override fun invoke(triple: Triple<Boolean, CarData?, List<CarData>>) {
        val (_, selectedCar, cars) = triple
        val mgr = mapView.carsClusterManager
        // Clearing first makes each call a full replace, so cars missing from the new list vanish.
        mgr.clearItems()
        mgr.addItems(cars.map { car ->
            with(mapView) {
                // The highlight is matched by id, so a null selected car highlights none.
                mapFactory.newCarClusterItemWrapper(
                    car,
                    mapFactory.newMarkerOptions(
                        bitmapDescriptor = getMarkerBitmapDescriptor(car, car.id == selectedCar?.id),
                        latLng = mapFactory.newLatLng(car.lat, car.lon),
                        title = "${car.brand} ${car.model}",
                        zIndex = 2f,
                        anchor = Pair(0.5f, 0.5f)
                    )
                )
            }
        })
        // Re-clusters after the item swap so the new markers get grouped and drawn.
        mgr.cluster()
    }

}
