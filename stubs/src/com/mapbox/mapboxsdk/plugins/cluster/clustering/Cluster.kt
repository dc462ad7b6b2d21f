// Stand-in for the Mapbox cluster plugin (mapbox-android-plugin-cluster-utils), which no registry serves.
package com.mapbox.mapboxsdk.plugins.cluster.clustering

import com.mapbox.mapboxsdk.geometry.LatLng

/** Items drawn as one marker, placed at their mean position. */
class Cluster<T : ClusterItem>(val items: List<T>) {
    val size get() = items.size
    val position = LatLng(items.map { it.position.latitude }.average(), items.map { it.position.longitude }.average())
}
