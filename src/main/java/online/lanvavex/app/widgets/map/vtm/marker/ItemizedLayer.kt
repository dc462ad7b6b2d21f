/*
 * Adapts the VTM itemized marker layer to marker items of one type T. The list constructor gives
 * the engine a copy of the items and a forwarding listener, and the other two constructors pass
 * their arguments straight to the base layer. Taps reach the typed listener through forward, which
 * casts each engine item back to T and returns the listener's Boolean as the handled flag.
 */
package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.marker.MarkerRendererFactory
import org.oscim.map.Map

/**
 * A layer of markers of one item type, whose taps reach the listener with the tapped item.
 */
open class ItemizedLayer<T : MarkerItem> : org.oscim.layers.marker.ItemizedLayer {

    interface OnItemGestureListener<T> {
        fun onItemSingleTapUp(index: Int, item: T): Boolean

        fun onItemLongPress(index: Int, item: T): Boolean
    }

    constructor(map: Map, defaultMarker: MarkerSymbol) : super(map, defaultMarker)

    /**
     * ArrayList(list) copies the items, so adding to the caller's list afterwards does not change
     * the layer.
     */
    constructor(map: Map, list: MutableList<T>, defaultMarker: MarkerSymbol, listener: OnItemGestureListener<T>) :
        super(map, ArrayList<MarkerInterface>(list), defaultMarker, forward(listener))

    constructor(map: Map, rendererFactory: MarkerRendererFactory) : super(map, rendererFactory)

    private companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T> forward(listener: OnItemGestureListener<T>) =
            object : org.oscim.layers.marker.ItemizedLayer.OnItemGestureListener<MarkerInterface> {
                override fun onItemSingleTapUp(index: Int, item: MarkerInterface) = listener.onItemSingleTapUp(index, item as T)

                override fun onItemLongPress(index: Int, item: MarkerInterface) = listener.onItemLongPress(index, item as T)
            }
    }
}
