package online.lanvavex.app.widgets.map.googleMapbox

import online.lanvavex.app.DataModels.Global

/**
 * Reads the same field as ZoomThresholdSelector; null passes straight through.
 */
object ParkingZoomThresholdSelector : (Global) -> Int? {
    override fun invoke(g: Global) = g.locationsZoomLevelOnMap
}
