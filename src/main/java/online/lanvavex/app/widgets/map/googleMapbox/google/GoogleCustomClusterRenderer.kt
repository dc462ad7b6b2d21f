/*
 * Adapts the Google Maps Utils DefaultClusterRenderer to the shared ClusterRendererWrapper. Each
 * overridden library hook runs, and the wrapper gets the final say on icons, anchors, clustering
 * and color. The constructor unwraps the map and cluster manager by casting, so it accepts only
 * the Google wrapper implementations.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google

import android.content.Context

import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.view.DefaultClusterRenderer

import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.CustomClusterRenderer
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleMapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleMarkerOptionsWrapper

class GoogleCustomClusterRenderer(
    context: Context,
    map: MapWrapper,
    clusterManager: ClusterManagerWrapper,
    private val clusterRendererWrapper: ClusterRendererWrapper
) : DefaultClusterRenderer<GoogleClusterItem>(
    context,
    (map as GoogleMapWrapper).map,
    (clusterManager as GoogleClusterManagerWrapper).clusterManager
), CustomClusterRenderer {

    override fun onBeforeClusterItemRendered(
        item: GoogleClusterItem,
        markerOptions: MarkerOptions
    ) {
        // The anchor is taken from the item's own marker options before the wrapper copies those
        // options into the library's options.
        markerOptions.anchor(item.marker.iconAnchor().first, item.marker.iconAnchor().second)
        return clusterRendererWrapper.onBeforeClusterItemRendered(
            item.marker,
            GoogleMarkerOptionsWrapper(markerOptions)
        )
    }

    override fun onBeforeClusterRendered(
        cluster: Cluster<GoogleClusterItem>,
        markerOptions: MarkerOptions
    ) {
        // super runs first, so the library's default cluster icon is already set; the wrapper
        // replaces it only when custom icons are enabled.
        super.onBeforeClusterRendered(cluster, markerOptions)
        // The label is the library's bucketed count text, not the exact cluster size.
        return clusterRendererWrapper.onBeforeClusterRendered(
            getClusterText(getBucket(cluster)),
            GoogleMarkerOptionsWrapper(markerOptions)
        )
    }

    override fun shouldRenderAsCluster(cluster: Cluster<GoogleClusterItem>): Boolean {
        return clusterRendererWrapper.shouldRenderAsCluster(super.shouldRenderAsCluster(cluster))
    }

    override fun getColor(defaultColor: Int): Int {
        // The incoming argument goes to the library's own getColor, and that result is only a
        // fallback the wrapper may override.
        return clusterRendererWrapper.getColor(super.getColor(defaultColor))
    }
}
