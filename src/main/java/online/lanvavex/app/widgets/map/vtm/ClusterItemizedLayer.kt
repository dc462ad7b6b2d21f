package online.lanvavex.app.widgets.map.vtm

import online.lanvavex.app.widgets.map.vtm.marker.ClusterMarkerRenderer
import online.lanvavex.app.widgets.map.vtm.marker.ItemizedLayer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerItem
import org.oscim.core.MapPosition
import org.oscim.core.MercatorProjection
import org.oscim.core.Tile
import org.oscim.event.Event
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.marker.MarkerRendererFactory
import org.oscim.map.Map
import kotlin.math.floor

/**
 * A marker layer that, when its renderer is a ClusterMarkerRenderer, shows the items falling into one cell
 * of a screen grid as one cluster marker, regrouped at each zoom level.
 */
class ClusterItemizedLayer<T : MarkerItem>(
    map: Map,
    list: MutableList<T>,
    rendererFactory: MarkerRendererFactory,
    private val listener: OnClusterItemGestureListener<T>
) : ItemizedLayer<T>(map, rendererFactory), Map.UpdateListener {

    interface OnClusterItemGestureListener<T> {
        fun onClusterLongPress(index: Int, item: T): Boolean

        fun onItemLongPress(index: Int, item: T): Boolean

        fun onClusterSingleTap(index: Int, item: T): Boolean

        fun onItemSingleTapUp(index: Int, item: T): Boolean
    }

    /** A cluster marker, at the place of its first item. */
    private class ClusterItem<T : MarkerItem>(val items: List<T>) : MarkerItem("${items.size}", "", items.first().point)

    private val items = list
    private var zoomLevel = map.mapPosition.zoomLevel

    init {
        // VTM hands a tapped item on only while the layer has a listener.
        setOnItemGestureListener(object : org.oscim.layers.marker.ItemizedLayer.OnItemGestureListener<MarkerInterface> {
            override fun onItemSingleTapUp(index: Int, item: MarkerInterface) = tap(index, item, false)

            override fun onItemLongPress(index: Int, item: MarkerInterface) = tap(index, item, true)
        })
        regroup()
    }

    override fun addItem(item: MarkerInterface): Boolean = addItems(listOf(item))

    @Suppress("UNCHECKED_CAST")
    override fun addItems(items: Collection<MarkerInterface>): Boolean {
        this.items += items as Collection<T>
        regroup()
        return true
    }

    override fun removeAllItems() {
        items.clear()
        regroup()
    }

    override fun onMapEvent(e: Event, mapPosition: MapPosition) {
        if (mapPosition.zoomLevel != zoomLevel) {
            zoomLevel = mapPosition.zoomLevel
            regroup()
        }
    }

    private fun regroup() {
        val renderer = mMarkerRenderer as? ClusterMarkerRenderer
        val shown = if (renderer == null) items else {
            val cells = (Tile.SIZE shl zoomLevel).toDouble() / CELL_PX
            items.groupBy { floor(MercatorProjection.longitudeToX(it.point.longitude) * cells) to floor(MercatorProjection.latitudeToY(it.point.latitude) * cells) }
                .values.map { group -> if (group.size == 1) group.first() else ClusterItem(group).also { it.marker = renderer.clusterSymbol(group.size) } }
        }
        mItemList.clear()
        mItemList.addAll(shown)
        populate()
    }

    /** A tap on a cluster marker goes to the cluster callbacks with the cluster's first item. */
    @Suppress("UNCHECKED_CAST")
    private fun tap(index: Int, item: MarkerInterface, long: Boolean): Boolean = when {
        item is ClusterItem<*> && long -> listener.onClusterLongPress(index, item.items.first() as T)
        item is ClusterItem<*> -> listener.onClusterSingleTap(index, item.items.first() as T)
        long -> listener.onItemLongPress(index, item as T)
        else -> listener.onItemSingleTapUp(index, item as T)
    }

    private companion object {
        const val CELL_PX = 60.0
    }
}
