/*
 * Wraps a Google Maps Utils ClusterManager of GoogleClusterItem bound to the given map and exposes
 * it through the ClusterManagerWrapper interface. Wrappers passed in are cast down to their Google
 * types. Library callbacks are rewrapped before they reach the shared listeners.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import android.content.Context

import com.google.maps.android.clustering.ClusterManager

import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterItemWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleClusterItem
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleCustomClusterRenderer

class GoogleClusterManagerWrapper(
    context: Context,
    mapWrapper: GoogleMapWrapper
) : ClusterManagerWrapper {

    val clusterManager = ClusterManager<GoogleClusterItem>(context, mapWrapper.map)

    override fun onMarkerClick(markerWrapper: MarkerWrapper) {
        // Throws ClassCastException unless the marker came from the Google backend.
        clusterManager.onMarkerClick((markerWrapper as GoogleMarkerWrapper).marker)
    }

    override fun setOnClusterItemClickListener(onClusterItemClickListener: (ClusterItemWrapper) -> Boolean) {
        // A new GoogleClusterItemWrapper is made for every click. The listener's Boolean goes
        // straight back to the library as its handled flag.
        clusterManager.setOnClusterItemClickListener { googleClusterItem ->
            onClusterItemClickListener(
                GoogleClusterItemWrapper(googleClusterItem)
            )
        }
    }

    override fun onCameraIdle() {
        return clusterManager.onCameraIdle()
    }

    override fun setRenderer(clusterRendererWrapper: ClusterRendererWrapper) {
        // Requires the renderer wrapper to have been built with GoogleMapFactory; otherwise the
        // cast fails.
        return clusterManager.setRenderer(
            clusterRendererWrapper.customClusterRenderer as GoogleCustomClusterRenderer
        )
    }

    override fun setOnClusterClickListener(onClusterClickListener: (ClusterWrapper) -> Boolean) {
        clusterManager.setOnClusterClickListener {
            onClusterClickListener(GoogleClusterWrapper(it))
        }
    }

    override fun clearItems() {
        // Changing items does not redraw the map by itself; call cluster afterwards.
        clusterManager.clearItems()
    }

    override fun addItems(clusterItems: List<ClusterItemWrapper>) {
        clusterManager.addItems(clusterItems.map { (it as GoogleClusterItemWrapper).googleClusterItem })
    }

    override fun cluster() {
        clusterManager.cluster()
    }

}
