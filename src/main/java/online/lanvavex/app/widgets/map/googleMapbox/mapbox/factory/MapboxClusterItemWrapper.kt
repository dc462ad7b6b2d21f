/*
 * Exposes a Mapbox cluster item to shared code, reading its car on each access rather than copying
 * it.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterItemWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxClusterItem

class MapboxClusterItemWrapper(val mapboxClusterItem: MapboxClusterItem) : ClusterItemWrapper {
    override val carData get() = mapboxClusterItem.carData
}
