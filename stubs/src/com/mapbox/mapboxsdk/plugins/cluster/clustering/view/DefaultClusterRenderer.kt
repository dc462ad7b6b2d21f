// Stand-in for the Mapbox cluster plugin (mapbox-android-plugin-cluster-utils), which no registry serves:
// draws each group of the cluster manager as one marker with its count, and lone items as their own markers.
package com.mapbox.mapboxsdk.plugins.cluster.clustering.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.cluster.clustering.Cluster
import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterItem
import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterManagerPlugin

open class DefaultClusterRenderer<T : ClusterItem>(
    private val context: Context,
    private val map: MapboxMap,
    private val clusterManager: ClusterManagerPlugin<T>
) {
    private val clusterMarkers = mutableMapOf<Marker, Cluster<T>>()
    private val itemMarkers = mutableMapOf<Marker, T>()

    /**
     * This stub removes every old marker and adds the new ones at once on the calling thread,
     * unlike the library's renderer, which works out the change off the main thread and animates
     * markers between clusters.
     */
    internal fun render(clusters: List<Cluster<T>>) {
        clear()
        clusters.forEach { cluster ->
            if (shouldRenderAsCluster(cluster)) {
                val options = MarkerOptions().position(cluster.position)
                onBeforeClusterRendered(cluster, options)
                clusterMarkers[map.addMarker(options)] = cluster
            } else {
                cluster.items.forEach { item ->
                    val options = MarkerOptions().position(item.position)
                    onBeforeClusterItemRendered(item, options)
                    itemMarkers[map.addMarker(options)] = item
                }
            }
        }
    }

    internal fun clear() {
        (clusterMarkers.keys + itemMarkers.keys).forEach { it.remove() }
        clusterMarkers.clear()
        itemMarkers.clear()
    }

    internal fun onMarkerClick(marker: Marker): Boolean {
        itemMarkers[marker]?.let { return clusterManager.onClusterItemClickListener?.onClusterItemClick(it) ?: false }
        clusterMarkers[marker]?.let { return clusterManager.onClusterClickListener?.onClusterClick(it) ?: false }
        return false
    }

    protected open fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean = cluster.size >= MIN_CLUSTER_SIZE

    protected open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {
    }

    /** A circle in the cluster's colour with its count. */
    protected open fun onBeforeClusterRendered(cluster: Cluster<T>, markerOptions: MarkerOptions) {
        val density = context.resources.displayMetrics.density
        val size = (CIRCLE_DP * density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getColor(cluster.size) }
        Canvas(bitmap).apply {
            drawCircle(size / 2f, size / 2f, size / 2f, paint)
            paint.color = Color.WHITE
            paint.textSize = TEXT_DP * density
            paint.textAlign = Paint.Align.CENTER
            drawText(getClusterText(getBucket(cluster)), size / 2f, (size - paint.ascent() - paint.descent()) / 2, paint)
        }
        markerOptions.icon(IconFactory.getInstance(context).fromBitmap(bitmap))
    }

    /** Bigger clusters get a colour further from blue towards red. */
    protected open fun getColor(clusterSize: Int): Int =
        Color.HSVToColor(floatArrayOf(BLUE_HUE * (1 - minOf(clusterSize, BUCKETS.last()).toFloat() / BUCKETS.last()), 0.7f, 0.8f))

    /** The count shown: exact below the first bucket, else rounded down to a bucket. */
    protected open fun getBucket(cluster: Cluster<T>): Int =
        if (cluster.size < BUCKETS.first()) cluster.size else BUCKETS.last { it <= cluster.size }

    protected open fun getClusterText(bucket: Int): String = if (bucket < BUCKETS.first()) "$bucket" else "$bucket+"

    private companion object {
        const val MIN_CLUSTER_SIZE = 4
        const val CIRCLE_DP = 40
        const val TEXT_DP = 14
        const val BLUE_HUE = 220f
        val BUCKETS = listOf(10, 20, 50, 100, 200, 500, 1000)
    }
}
