/*
 * Holds a Google cluster of car items so shared click handlers can receive it for any engine.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.maps.android.clustering.Cluster

import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleClusterItem

class GoogleClusterWrapper(val cluster: Cluster<GoogleClusterItem>) : ClusterWrapper
