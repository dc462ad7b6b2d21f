/*
 * Shows the my-location button and turns each click into a request for coarse and fine location.
 * If either is granted, the my-location layer is enabled and a location requested; errors are
 * logged.
 */
package online.lanvavex.app.Activities

import android.view.View
import io.reactivex.rxkotlin.addTo
import online.lanvavex.app.utils.loggedClicks

/** LocationButtonBinder shows the my-location button and binds its clicks in onStart. */
class LocationButtonBinder(
        private val activity: MapActivity,
        private val owner: MapActivityKt
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
            activity.mMyLocationButton.run {
                visibility = View.VISIBLE
                // switchMapSingle drops a pending permission request when a new click comes in.
                // addTo ties the subscription to startDisposable.
                loggedClicks(this)
                        .switchMapSingle(LocationPermissionRequest(owner))
                        .filter(AnyGranted)
                        .subscribe(
                                EnableLocationOnGranted(activity, owner),
                                PermissionErrorLogger
                        )
                        .addTo(activity.startDisposable)
            }
    }
}
