package online.lanvavex.app.data.repository

import online.lanvavex.app.DataModels.Zone

/**
 * The map's zones: where one may drive, where a rent may end and where it may not.
 */
interface ZonesRepository {
    fun getDriveZones(callback: Callback)

    fun getRentEndZones(callback: Callback)

    fun getRentEndForbiddenZones(callback: Callback)

    interface Callback {
        fun onSuccess(zones: List<Zone>?)
    }
}
