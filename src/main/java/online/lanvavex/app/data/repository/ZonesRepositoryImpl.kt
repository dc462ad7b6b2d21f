/*
 * Fetches one ZoneResponse from RestApi and keeps it in memory, serving the drive, rent-end and
 * rent-end-prohibited lists from it through a selector lambda. Constants.isRefreshZone forces the
 * cached response to be dropped, and an empty or missing list triggers a new fetch.
 */
package online.lanvavex.app.data.repository

import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.DataModels.zones.ZoneResponse
import online.lanvavex.app.data.net.RestApi

class ZonesRepositoryImpl(private val backendService: RestApi) : ZonesRepository {
    private var zoneResponse: ZoneResponse? = null
    override fun getDriveZones(callback: ZonesRepository.Callback) {
        getZones(callback) { it.drive }
    }

    override fun getRentEndZones(callback: ZonesRepository.Callback) {
        getZones(callback) { it.rent }
    }

    override fun getRentEndForbiddenZones(callback: ZonesRepository.Callback) {
        getZones(callback) { it.rentendProhibited }
    }

    private fun getZones(
        callback: ZonesRepository.Callback,
        zonesSelector: (ZoneResponse) -> List<Zone>?
    ) {
        // The flag is global and is reset here, so only the first getZones call after it is set
        // clears the cache.
        if (Constants.isRefreshZone) {
            zoneResponse = null
            Constants.isRefreshZone = false
        }
        // A null selector result counts as empty: if the cached response has no drive zones,
        // getDriveZones fetches again even though rent zones are cached.
        var zones = zoneResponse?.let(zonesSelector) ?: emptyList()
        if (zones.isEmpty()) {
            backendService.getZones(object : RestApi.ResponseCallback<ZoneResponse> {
                override fun onSuccess(response: ZoneResponse) {
                    this@ZonesRepositoryImpl.zoneResponse = response
                    // The selector's result is passed on as is, so a response lacking that list
                    // delivers null to the callback.
                    callback.onSuccess(zonesSelector(response))
                }

                // Nothing is done on failure, so the callback receives no call and the cache keeps
                // its previous value.
                override fun onDataNotAvailable(error: Int, errorMessage: String?) {}
            })
        } else {
            callback.onSuccess(zones)
        }
    }
}
