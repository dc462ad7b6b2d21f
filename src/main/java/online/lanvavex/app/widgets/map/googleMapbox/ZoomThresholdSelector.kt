package online.lanvavex.app.widgets.map.googleMapbox

import online.lanvavex.app.DataModels.Global

/**
 * Same field as ParkingZoomThresholdSelector, so both always return equal values.
 */
object ZoomThresholdSelector : (Global) -> Int? {
    override fun invoke(global: Global) = global.locationsZoomLevelOnMap
}

/**
 * The zoom level from which cars show instead of city labels, 8 unless the server sets it.
 */
fun zoomThresholdOf(global: Global) = ZoomThresholdSelector(global) ?: 8
