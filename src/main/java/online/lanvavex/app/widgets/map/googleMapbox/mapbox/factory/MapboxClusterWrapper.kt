/*
 * Holds a Mapbox cluster of car items so shared click handlers can receive it for any engine.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.plugins.cluster.clustering.Cluster

import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxClusterItem

class MapboxClusterWrapper(val cluster: Cluster<MapboxClusterItem>) : ClusterWrapper
