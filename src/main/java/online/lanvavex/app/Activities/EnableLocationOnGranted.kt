package online.lanvavex.app.Activities

import com.tbruyelle.rxpermissions2.Permission

/**
 * EnableLocationOnGranted enables the my-location layer and requests
 * the location once the location permission is granted in onStart.
 */
class EnableLocationOnGranted(
        private val activity: MapActivity,
        private val owner: MapActivityKt
) : (List<Permission>) -> Unit {
    /**
     * Steps run in this order: enable the my-location layer, request the location, then notify the
     * presenter. The list is ignored.
     */
    override fun invoke(list: List<Permission>) {
        activity.mMapViewWidget.setMyLocationEnabled()
        owner.requestLocation()
        activity.mapPresenter.onMyLocationClick()
    }
}
