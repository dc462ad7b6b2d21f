/*
 * Turns on the my-location layer of the activity's map widget and ignores the incoming permission
 * pair.
 */
package online.lanvavex.app.Activities

import com.tbruyelle.rxpermissions2.Permission

internal class LocationPermissionHandler(private val activity: MapActivity) :
    Function1<Pair<Permission, Unit>, Unit> {
    override fun invoke(pair: Pair<Permission, Unit>) {
        activity.mMapViewWidget.setMyLocationEnabled()
    }
}
