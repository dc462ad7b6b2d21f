/*
 * Adapts the backend-neutral cluster manager interface to a Mapbox ClusterManagerPlugin built on
 * the map held by the given MapboxMapWrapper. Incoming markers, items and renderers are cast to
 * their Mapbox wrapper types and unwrapped before they reach the plugin. Plugin callbacks are
 * wrapped back into neutral types before the caller's listeners see them. A wrapper from another
 * map backend fails at the cast with a ClassCastException.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import android.content.Context

import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterManagerPlugin

import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterItemWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxClusterItem
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxCustomClusterRenderer

class MapboxClusterManagerWrapper(
    context: Context,
    mapWrapper: MapboxMapWrapper
) : ClusterManagerWrapper {

    /**
     * Created once per wrapper; every call below delegates to this one plugin instance.
     */
    val clusterManager = ClusterManagerPlugin<MapboxClusterItem>(
        context,
        mapWrapper.map
    )

    override fun onMarkerClick(markerWrapper: MarkerWrapper) {
        clusterManager.onMarkerClick((markerWrapper as MapboxMarkerWrapper).marker)
    }

    override fun setOnClusterItemClickListener(onClusterItemClickListener: (ClusterItemWrapper) -> Boolean) {
        clusterManager.setOnClusterItemClickListener {
            // The listener's Boolean result is returned to the plugin unchanged, so the caller
            // decides whether the click counts as handled.
            onClusterItemClickListener(MapboxClusterItemWrapper(it))
        }
    }

    override fun onCameraIdle() {
        clusterManager.onCameraIdle()
    }

    override fun setRenderer(clusterRendererWrapper: ClusterRendererWrapper) {
        clusterManager.setRenderer(clusterRendererWrapper.customClusterRenderer as MapboxCustomClusterRenderer)
    }

    override fun setOnClusterClickListener(onClusterClickListener: (ClusterWrapper) -> Boolean) {
        clusterManager.setOnClusterClickListener {
            onClusterClickListener(MapboxClusterWrapper(it))
        }
    }

    override fun clearItems() {
        clusterManager.clearItems()
    }

    override fun addItems(clusterItems: List<ClusterItemWrapper>) {
        clusterManager.addItems(clusterItems.map { (it as MapboxClusterItemWrapper).mapboxClusterItem })
    }

    override fun cluster() {
        clusterManager.cluster()
    }
}
