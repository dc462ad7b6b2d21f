package online.lanvavex.app.widgets.map.vtm.marker

/**
 * Draws each marker of a layer with its own symbol, or the layer's default one.
 */
typealias MarkerRenderer = org.oscim.layers.marker.MarkerRenderer
