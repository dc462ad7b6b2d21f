package online.lanvavex.app.widgets.map.googleMapbox

import online.lanvavex.app.DataModels.Global

/**
 * Reads the same field as ZoomThresholdSelector; null passes straight through.
 */
object ParkingZoomThresholdSelector : (Global) -> Int? {
    override fun invoke(global: Global) = global.locationsZoomLevelOnMap
}

/**
 * The zoom level from which rent-end zone markers show, 8 unless the server sets it.
 */
fun zoomParkingThresholdOf(global: Global) = ParkingZoomThresholdSelector(global) ?: 8
