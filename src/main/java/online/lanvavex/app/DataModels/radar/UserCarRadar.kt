package online.lanvavex.app.DataModels.radar

import online.lanvavex.app.data.net.BackendServiceKt
import org.joda.time.DateTime

/**
 * A search for a free car around a point; the backend books one when asked to.
 */
data class UserCarRadar(val isSearchingNow: Boolean = false, val carRadarParams: CarRadarParams) {
    data class CarRadarParams(
        val centerLat: Double,
        val centerLon: Double,
        val radiusMeters: Int,
        val bookCarWhenFound: Boolean,
        val timeToSearch: RadarTime,
        val radarId: String? = null,
        val endTime: DateTime = DateTime(0),
        val timeLeft: String = ""
    ) : BackendServiceKt.Payload
}
