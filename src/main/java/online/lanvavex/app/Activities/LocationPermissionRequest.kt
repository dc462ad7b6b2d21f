package online.lanvavex.app.Activities

import android.Manifest
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.SingleSource

/** LocationPermissionRequest requests the location permissions on a location button click in onStart. */
class LocationPermissionRequest(private val owner: MapActivityKt) : (Unit) -> SingleSource<out List<Permission>> {
    /**
     * requestEach emits one Permission per name. toList gathers both into one list once the
     * request completes.
     */
    override fun invoke(it: Unit) = owner.rxPermissions.requestEach(
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    ).toList()
}
