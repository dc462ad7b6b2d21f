package online.lanvavex.app.widgets.map.googleMapbox

import online.lanvavex.app.DataModels.Global

/**
 * Same field as ParkingZoomThresholdSelector, so both always return equal values.
 */
object ZoomThresholdSelector : (Global) -> Int? {
    override fun invoke(g: Global) = g.locationsZoomLevelOnMap
}
