/*
 * Adapts the Mapbox cluster plugin's default renderer to the shared ClusterRendererWrapper: most
 * hooks first let the plugin compute its own answer, then pass that answer or the marker options
 * to the wrapper. The constructor casts the map and cluster manager to their Mapbox types, so
 * wrappers made by the Google factory fail here with a cast exception.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox

import android.content.Context

import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.plugins.cluster.clustering.Cluster
import com.mapbox.mapboxsdk.plugins.cluster.clustering.view.DefaultClusterRenderer

import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.CustomClusterRenderer
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxMapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxMarkerOptionsWrapper

/**
 * The Mapbox side of GoogleCustomClusterRenderer: the map and cluster manager must be the Mapbox ones.
 */
class MapboxCustomClusterRenderer(
    context: Context,
    map: MapWrapper,
    private val clusterRendererWrapper: ClusterRendererWrapper,
    clusterManager: ClusterManagerWrapper
) : DefaultClusterRenderer<MapboxClusterItem>(
    context,
    (map as MapboxMapWrapper).map,
    (clusterManager as MapboxClusterManagerWrapper).clusterManager
), CustomClusterRenderer {

    /**
     * The plugin's own item rendering is skipped; the item's prepared marker options and the
     * options about to be drawn both go to the wrapper, to be copied onto the drawn marker.
     */
    override fun onBeforeClusterItemRendered(item: MapboxClusterItem, markerOptions: MarkerOptions) =
        clusterRendererWrapper.onBeforeClusterItemRendered(item.marker, MapboxMarkerOptionsWrapper(markerOptions))

    override fun onBeforeClusterRendered(cluster: Cluster<MapboxClusterItem>, markerOptions: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions)
        // super fills in the default cluster icon first; the wrapper then gets the plugin's label
        // for the cluster's size bucket and may change the options.
        clusterRendererWrapper.onBeforeClusterRendered(getClusterText(getBucket(cluster)), MapboxMarkerOptionsWrapper(markerOptions))
    }

    /**
     * Here and in getColor the wrapper receives the plugin's own decision or colour and may keep
     * or override it.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<MapboxClusterItem>) =
        clusterRendererWrapper.shouldRenderAsCluster(super.shouldRenderAsCluster(cluster))

    override fun getColor(clusterSize: Int) = clusterRendererWrapper.getColor(super.getColor(clusterSize))
}
