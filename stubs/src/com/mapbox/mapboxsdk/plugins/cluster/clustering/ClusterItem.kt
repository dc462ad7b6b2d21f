// Stand-in for the Mapbox cluster plugin (mapbox-android-plugin-cluster-utils), which no registry serves:
// only what the app's Mapbox cluster classes call.
package com.mapbox.mapboxsdk.plugins.cluster.clustering

import com.mapbox.mapboxsdk.geometry.LatLng

/** A point on the map that may be grouped with its neighbours. */
interface ClusterItem {
    val position: LatLng
}
