package online.lanvavex.app.widgets.map.vtm.marker

import org.oscim.backend.canvas.Bitmap

/**
 * A marker image with the point of it that sits on the marker's position.
 */
class MarkerSymbol(bitmap: Bitmap, hotspot: HotspotPlace) :
    org.oscim.layers.marker.MarkerSymbol(bitmap, org.oscim.layers.marker.MarkerSymbol.HotspotPlace.valueOf(hotspot.name)) {

    enum class HotspotPlace {
        CENTER, BOTTOM_CENTER
    }
}
