package online.lanvavex.app.widgets.map.vtm

import online.lanvavex.app.widgets.map.vtm.marker.ClusterMarkerRenderer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerSymbol
import org.oscim.layers.marker.MarkerLayer

/**
 * The car layer's cluster renderer.
 */
class ExtendedClusterMarkerRenderer(markerLayer: MarkerLayer, defaultSymbol: MarkerSymbol, style: ClusterMarkerRenderer.ClusterStyle) :
    ClusterMarkerRenderer(markerLayer, defaultSymbol, style)
