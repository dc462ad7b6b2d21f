package online.lanvavex.app.widgets.map.googleMapbox.google

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

/**
 * A car in the Google cluster manager. Its marker options, title included, are copied onto its marker when
 * it is drawn.
 */
class GoogleClusterItem(val carData: CarData, val marker: MarkerOptionsWrapper) : ClusterItem {
    override fun getPosition() = LatLng(carData.lat, carData.lon)

    override fun getTitle(): String? = null

    override fun getSnippet(): String? = null
}
