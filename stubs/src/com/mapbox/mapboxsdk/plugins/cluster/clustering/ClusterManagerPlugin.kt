// Stand-in for the Mapbox cluster plugin (mapbox-android-plugin-cluster-utils), which no registry serves:
// only what the app's Mapbox cluster classes call. It groups the items that fall into one cell of a screen
// grid at the camera's zoom and hands the groups to the renderer, which puts the markers on the map.
package com.mapbox.mapboxsdk.plugins.cluster.clustering

import android.content.Context
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.cluster.clustering.view.DefaultClusterRenderer
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class ClusterManagerPlugin<T : ClusterItem>(context: Context, private val map: MapboxMap) {

    fun interface OnClusterClickListener<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }

    fun interface OnClusterItemClickListener<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
    }

    private val items = mutableListOf<T>()
    private var renderer = DefaultClusterRenderer(context, map, this)
    private var clusteredZoom: Double? = null
    internal var onClusterClickListener: OnClusterClickListener<T>? = null
    internal var onClusterItemClickListener: OnClusterItemClickListener<T>? = null

    fun setRenderer(renderer: DefaultClusterRenderer<T>) {
        this.renderer.clear()
        this.renderer = renderer
    }

    fun setOnClusterClickListener(listener: OnClusterClickListener<T>) {
        onClusterClickListener = listener
    }

    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>) {
        onClusterItemClickListener = listener
    }

    fun addItems(items: Collection<T>) {
        this.items += items
    }

    fun clearItems() {
        items.clear()
    }

    /** Regroups the items at the current zoom and redraws them. */
    fun cluster() {
        val zoom = map.cameraPosition.zoom
        clusteredZoom = zoom
        val cells = WORLD_PX * 2.0.pow(zoom) / CELL_PX
        renderer.render(items.groupBy { cell(it.position, cells) }.values.map { Cluster(it) })
    }

    fun onCameraIdle() {
        if (map.cameraPosition.zoom != clusteredZoom) cluster()
    }

    /** Hands a click on one of the renderer's markers to the item or cluster listener. */
    fun onMarkerClick(marker: Marker): Boolean = renderer.onMarkerClick(marker)

    /** The grid cell (Web Mercator, as the map shows it) of a position, with `cells` cells across the world. */
    private fun cell(position: LatLng, cells: Double): Pair<Long, Long> {
        val x = (position.longitude + 180) / 360
        val latitude = Math.toRadians(position.latitude)
        val y = (1 - ln(tan(latitude) + 1 / Math.cos(latitude)) / PI) / 2
        return floor(x * cells).toLong() to floor(y * cells).toLong()
    }

    private companion object {
        const val WORLD_PX = 512.0
        const val CELL_PX = 100.0
    }
}
