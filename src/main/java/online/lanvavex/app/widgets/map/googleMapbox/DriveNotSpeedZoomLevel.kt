package online.lanvavex.app.widgets.map.googleMapbox

import online.lanvavex.app.DataModels.Global

object DriveNotSpeedZoomLevel : (Global) -> Int? {
  /**
   * May return null when no zoom level is set, so callers must handle that case.
   */
  override fun invoke(global: Global): Int? {
    return global.locationsZoomLevelOnMap
  }
}

/**
 * The zoom level from which speed labels replace the drive zone markers, 18 unless the server sets it.
 */
fun driveNotSpeedOf(global: Global) = DriveNotSpeedZoomLevel(global) ?: 18
