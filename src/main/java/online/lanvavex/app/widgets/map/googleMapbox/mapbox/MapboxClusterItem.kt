package online.lanvavex.app.widgets.map.googleMapbox.mapbox

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterItem

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

/**
 * A car in the Mapbox cluster manager. Its marker options are copied onto its marker when it is drawn.
 */
class MapboxClusterItem(val carData: CarData, val marker: MarkerOptionsWrapper) : ClusterItem {
    override val position get() = LatLng(carData.lat, carData.lon)
}
