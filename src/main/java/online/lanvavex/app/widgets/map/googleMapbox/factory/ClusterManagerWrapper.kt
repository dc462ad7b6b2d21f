package online.lanvavex.app.widgets.map.googleMapbox.factory

import online.lanvavex.app.widgets.map.googleMapbox.ClusterRendererWrapper

/**
 * Groups the car markers of one map engine. Items added show after cluster().
 */
interface ClusterManagerWrapper {
    fun onMarkerClick(markerWrapper: MarkerWrapper)

    fun setOnClusterItemClickListener(onClusterItemClickListener: (ClusterItemWrapper) -> Boolean)

    fun onCameraIdle()

    fun setRenderer(clusterRendererWrapper: ClusterRendererWrapper)

    fun setOnClusterClickListener(onClusterClickListener: (ClusterWrapper) -> Boolean)

    fun clearItems()

    fun addItems(clusterItems: List<ClusterItemWrapper>)

    fun cluster()
}
