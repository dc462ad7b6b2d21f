/*
 * Starts the radar screen through RxActivityResult and emits its result when that screen returns.
 * The intent is built from the activity's car-radar settings and the map's current camera.
 */
package online.lanvavex.app.Activities

import io.reactivex.ObservableSource
import online.lanvavex.app.radar.RadarActivity
import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

internal class RadarIntentStarter(private val activity: MapActivity) :
    Function1<Boolean, ObservableSource<out Result<MapActivity>>> {
    override fun invoke(it: Boolean): ObservableSource<out Result<MapActivity>> {
        // The Boolean input is ignored, and mBrandingInfo must already be set or the non-null
        // assertion throws.
        return RxActivityResult.on(activity)
            .startIntent(
                RadarActivity.newIntent(
                    activity.mBrandingInfo!!.settings.carRadar,
                    activity.mMapViewWidget.cameraInfo
                )
            )
    }
}
