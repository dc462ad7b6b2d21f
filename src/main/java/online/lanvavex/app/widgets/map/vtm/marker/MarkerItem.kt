package online.lanvavex.app.widgets.map.vtm.marker

/**
 * A marker with a title, a description and a position; its own symbol, when set, replaces the layer's default.
 */
typealias MarkerItem = org.oscim.layers.marker.MarkerItem
